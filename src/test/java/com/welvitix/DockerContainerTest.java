/*
 * Checks DockerContainer in three ways. p4 runs its main as a separate program, with the stubs
 * folder first on PATH, and then reads the record kept under WELVITIX_DOCKER_STUB_DIR for the
 * container welvitixTesting. l26 only builds command arrays and compares them joined by spaces, so
 * no program runs. l27 covers ImportLog, NewProjectItems, ImportFileSpec and Protocol in memory
 * and in one temporary file.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
 * P4: DockerContainer's main creates the test container through the wsl and docker stand-ins in stubs/;
 * L26: docker command lines; L27: the small records.
 */
public class DockerContainerTest {

    @Test
    public void p4CreatesTheTestContainer(@TempDir Path work, @TempDir Path state) throws Exception {
        Map<String, String> env = new HashMap<>();
        // The stubs folder goes before the inherited PATH, so a lookup of wsl or docker finds
        // those programs first. The path is made absolute because the child runs in the work
        // folder, where the relative name stubs would point elsewhere.
        env.put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        env.put("WELVITIX_DOCKER_STUB_DIR", state.toString());
        ProgramRunner run = ProgramRunner.run(work.toFile(), env, "com.welvitix.DockerContainer");
        assertEquals(0, run.exitCode, run.err);

        // The record is named after the container, and its lines come in a fixed order (id, image,
        // source, target, state), so the checks below read them by position.
        List<String> container = Files.readAllLines(state.resolve("welvitixTesting"), StandardCharsets.UTF_8);
        // The id must be exactly 64 lowercase hex digits, the length of a full docker container
        // id.
        assertTrue(container.get(0).matches("id=[0-9a-f]{64}"), container.toString());
        assertEquals("image=" + WELVITIXPreferences.getLAMMPSDockerImageName(), container.get(1));
        // Not on Windows, the main's j:\ path stays a relative file name under the working folder.
        String source = container.get(2);
        // Only the two ends of the source are fixed: the work folder joined by File.separator to a
        // name that begins with j:\ and ends with the CH4 DeePMD folder.
        assertTrue(source.startsWith("source=" + work.toFile() + File.separator + "j:\\") && source.endsWith("\\CH4 DeePMD"), source);
        assertEquals("target=" + DockerContainer.MOUNT_POINT, container.get(3));
        assertEquals("state=running", container.get(4));
    }

    /**
     * The pieces are joined with single spaces, so an argument that itself holds a space would
     * look the same as two arguments.
     */
    private static String line(String[] command) {
        return String.join(" ", command);
    }

    @Test
    public void l26CommandLines() {
        // The one-argument constructor gives commands that go through wsl -e, while passing false
        // gives bare docker commands; both put welvitix before the name.
        DockerContainer wsl = new DockerContainer("Run1");
        DockerContainer plain = new DockerContainer("Run2", false);
        assertEquals("welvitixRun1", wsl.getContainerName());

        File work = new File("/data/job");
        assertEquals("wsl -e docker run -d -it --name welvitixRun1 --mount type=bind,source=/data/job,target=/WELVITIX image:1",
                line(wsl.getCreateContainerCommand("image:1", work)));
        assertEquals("docker run -d -it --name welvitixRun2 image:1", line(plain.getCreateContainerCommand("image:1", null)));

        // 4 processes wrap the call in mpirun -np 4, and 2 GPUs add -sf gpu -pk gpu 2; with 1
        // process and 0 GPUs the next check shows neither part.
        assertEquals("docker exec -w /WELVITIX welvitixRun2 mpirun -np 4 lmp -sf gpu -pk gpu 2 -in in.lin",
                String.join(" ", plain.getExecuteLAMMPSCommand("lmp", "in.lin", 4, 2)));
        assertEquals("wsl -e docker exec -w /WELVITIX welvitixRun1 lmp -in in.lin",
                String.join(" ", wsl.getExecuteLAMMPSCommand("lmp", "in.lin", 1, 0)));

        // The thread count 3 fills all three thread variables, and the MPI settings and working
        // folder come before the container name for both dp commands.
        String env = "-e OMP_NUM_THREADS=3 -e TF_INTRA_OP_PARALLELISM_THREADS=3 -e TF_INTER_OP_PARALLELISM_THREADS=3"
                + " -e OMPI_MCA_plm=^rsh -e OMPI_ALLOW_RUN_AS_ROOT=1 -e OMPI_ALLOW_RUN_AS_ROOT_CONFIRM=1 -w /WELVITIX welvitixRun2";
        assertEquals("docker exec " + env + " dp train input.json",
                String.join(" ", plain.getExecuteDPTrainingCommand("input.json", 3)));
        assertEquals("docker exec " + env + " dp freeze -o graph.pb",
                String.join(" ", plain.getExecuteDPFreezeCommand("graph.pb", 3)));

        assertEquals("wsl -e docker exec -e OMPI_MCA_plm=^rsh welvitixRun1 lmp -help", line(wsl.getQueryLAMMPSCommand("lmp")));
        assertEquals("docker exec welvitixRun2", line(plain.getExecPrefix()));
        assertEquals("wsl -e docker stop welvitixRun1", line(wsl.getStopContainerCommand()));
        assertEquals("docker remove welvitixRun2", line(plain.getRemoveContainerCommand()));
        assertEquals("wsl -e docker images --format {{.Repository}}:{{.Tag}}", line(DockerContainer.getDockerImagesCommand(true)));
    }

    @Test
    public void l27ImportLogSaveAndRecords(@TempDir Path dir) throws Exception {
        // save replaces what the file held, and the other log's messages follow this log's own.
        ImportLog log = new ImportLog();
        log.addMessage("first");
        ImportLog other = new ImportLog();
        other.addMessage("second");
        log.addMessages(other);
        File saved = dir.resolve("import.log").toFile();
        Files.writeString(saved.toPath(), "old content that is replaced\n");
        log.save(saved);
        assertEquals(List.of("first", "second"), Files.readAllLines(saved.toPath()));

        NewProjectItems items = new NewProjectItems();
        assertNull(items.getFirstItem());
        // The second item has the same file but another type and is not added, so the first item's
        // MOLECULE type is kept.
        items.add(new NewProjectItem(new File("a.csf"), DocumentType.MOLECULE), true);
        items.add(new NewProjectItem(new File("a.csf"), DocumentType.MAP), true);
        assertEquals(1, items.size());
        assertEquals(DocumentType.MOLECULE, items.getFirstItem().getItemType());

        // The base name is kept and only the last extension becomes csf, so x.y.mol2 gives x.y.csf
        // in the output folder.
        assertEquals(new File("/out/x.csf"), new ImportFileSpec(new File("/in/x.pdb"), CACheFileType.CSF, items).getImported(new File("/out")));
        assertEquals(new File("/out/x.y.csf"), new ImportFileSpec(new File("/in/x.y.mol2"), CACheFileType.TRIPOS,
                CACheFileType.CSF, items).getImported(new File("/out")));

        assertEquals(Protocol.STRICTQUEUE, Protocol.forPrefix("strictqueue://"));
        assertNull(Protocol.forPrefix("SSH://"));
        assertTrue(Protocol.PLGRID.isQueueBased() && !Protocol.SSH.isQueueBased());
    }
}
