/*
 * Checks that WELVITIXPreferences finds engine programs by looking in folders given through its
 * setters, so only empty files made in the @TempDir folder decide what is found. Each test starts
 * from a cleared preference store and gets the earlier keys back afterwards through
 * PreferenceStoreSnapshot, so paths stored by other runs can't make a lookup pass.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welvitix.install.KnownEngines;

/**
 * L5: engines are found from empty stand-in files in a temporary folder set through the setters.
 */
public class EngineDiscoveryTest {

    /**
     * Taken in freshStore before each test and restored in restoreStore after it, so each test has
     * its own snapshot.
     */
    private PreferenceStoreSnapshot snapshot;

    @TempDir
    Path dir;

    @BeforeEach
    public void freshStore() throws Exception {
        snapshot = PreferenceStoreSnapshot.takeAndClear();
    }

    @AfterEach
    public void restoreStore() throws Exception {
        snapshot.restore();
    }

    /**
     * createFile fails if the name already exists, so each name can be made once per test.
     */
    private File touch(String name) throws Exception {
        return Files.createFile(dir.resolve(name)).toFile();
    }

    @Test
    public void l5EnginesAreFoundThroughTheStoredPaths() throws Exception {
        String[] mopac = KnownEngines.SUPPORTED_MOPAC;
        // The last supported MOPAC name is created before the second one, yet the getter must
        // return the second, so an earlier entry in SUPPORTED_MOPAC wins over a later one whatever
        // the order of creation.
        touch(mopac[mopac.length - 1]);
        File preferredMopac = touch(mopac[1]);
        WELVITIXPreferences.setMOPACDirPath(dir.toString());
        assertEquals(preferredMopac.getAbsolutePath(), WELVITIXPreferences.getMOPACExePath());

        touch("rungms");
        File gamess = touch("gamess.01.x");
        WELVITIXPreferences.setGAMESSExePath(gamess.getPath());
        assertEquals(gamess.getPath(), WELVITIXPreferences.getGAMESSExePath());
        // The version 01 is the part between the two dots of gamess.01.x, and rungms is found in
        // the same folder as the executable.
        assertEquals("01", WELVITIXPreferences.getGAMESSVersion());
        assertEquals(new File(dir.toFile(), "rungms").getAbsolutePath(), WELVITIXPreferences.getGAMESSRungmsPath());

        File vina = touch("vina");
        assertTrue(WELVITIXPreferences.isAutoDockVinaExePathValid(vina));
        WELVITIXPreferences.setAutoDockVinaExePath(vina.getPath());
        assertEquals(vina.getPath(), WELVITIXPreferences.getAutoDockVinaExePath());

        File tools = Files.createDirectory(dir.resolve("AutoDockTools")).toFile();
        assertTrue(WELVITIXPreferences.isAutoDockToolsDirPathValid(tools));
        // An empty folder named AutoDockTools passes, while the temp folder, which holds the other
        // files, fails.
        assertFalse(WELVITIXPreferences.isAutoDockToolsDirPathValid(dir.toFile()));
        WELVITIXPreferences.setAutoDockToolsDirPath(tools.getPath());
        assertEquals(tools.getPath(), WELVITIXPreferences.getAutoDockToolsDirPath());

        touch("lmp_g++");
        // A file named lmp_g++ is enough for the LAMMPS home check; the second test shows that the
        // same folder fails without it.
        assertTrue(WELVITIXPreferences.isLAMMPSHomeValid(dir.toFile()));
        WELVITIXPreferences.setLAMMPSHomePath(dir.toString());
        assertEquals(dir.toString(), WELVITIXPreferences.getLAMMPSHomePath());
    }

    @Test
    public void storedPathsWithoutTheEngineAreNotUsed() throws Exception {
        // Nothing is created here, so each stored path names an empty folder or a missing file,
        // and every lookup must come back empty.
        WELVITIXPreferences.setMOPACDirPath(dir.toString());
        assertNull(WELVITIXPreferences.getMOPACNonDefaultDir());
        WELVITIXPreferences.setAutoDockVinaExePath(dir.resolve("vina").toString());
        assertNull(WELVITIXPreferences.getAutoDockVinaExePath());
        assertFalse(WELVITIXPreferences.isLAMMPSHomeValid(dir.toFile()));
    }

    // names with fewer than two dots keep the stored GAMESS version
    @Test
    public void gamessNamesWithoutVersionKeepTheStoredVersion() throws Exception {
        // Each path is stored, as the raw preference read below shows, yet the version taken from
        // gamess.2019.x outlives the two later names.
        WELVITIXPreferences.setGAMESSExePath(dir.resolve("gamess.2019.x").toString());
        WELVITIXPreferences.setGAMESSExePath(dir.resolve("gamess.x").toString());
        WELVITIXPreferences.setGAMESSExePath(dir.resolve("gamess").toString());
        assertEquals(dir.resolve("gamess").toString(), WELVITIXPreferences.getPreference(WELVITIXPreferences.GAMESS_EXE_PATH, WELVITIXPreferences.WORKSPACE));
        assertEquals("2019", WELVITIXPreferences.getGAMESSVersion());
    }
}
