package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * P4: DockerContainer's main creates the test container through the wsl and docker stand-ins in stubs/.
 */
public class DockerContainerTest {

    @Test
    public void p4CreatesTheTestContainer(@TempDir Path work, @TempDir Path state) throws Exception {
        Map<String, String> env = new HashMap<>();
        env.put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        env.put("WELVITIX_DOCKER_STUB_DIR", state.toString());
        ProgramRunner run = ProgramRunner.run(work.toFile(), env, "com.welvitix.DockerContainer");
        assertEquals(0, run.exitCode, run.err);

        List<String> container = Files.readAllLines(state.resolve("welvitixTesting"), StandardCharsets.UTF_8);
        assertTrue(container.get(0).matches("id=[0-9a-f]{64}"), container.toString());
        assertEquals("image=" + WELVITIXPreferences.getLAMMPSDockerImageName(), container.get(1));
        // Not on Windows, the main's j:\ path stays a relative file name under the working folder.
        assertEquals("source=" + new File(work.toFile(), "j:\\SCIGRESS Projects\\LAMMPS ML\\CH4 DeePMD"), container.get(2));
        assertEquals("target=" + DockerContainer.MOUNT_POINT, container.get(3));
        assertEquals("state=running", container.get(4));
    }
}
