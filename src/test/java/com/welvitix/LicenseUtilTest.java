/*
 * Runs LicenseUtil's main as a separate program for every command, so each call reads the
 * preference store anew and sees what earlier calls wrote. The first test sets, lists and resets
 * an online key and a server. The second checks that wrong input only prints a message and exits
 * 0, leaving the stored key untouched. The third writes preferences directly to find the order in
 * which list chooses among per-user and system-wide settings, flushing before each run so the
 * child sees them.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.prefs.Preferences;

import com.welvitix.workspace.WorkspacePrefs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * P1: the licence settings tool, run as its users run it.
 */
public class LicenseUtilTest {

    /**
     * No working folder and no extra environment are passed, so the child runs with what
     * ProgramRunner uses for null.
     */
    private static ProgramRunner licenseUtil(String... args) throws Exception {
        return ProgramRunner.run(null, null, "com.welvitix.LicenseUtil", args);
    }

    @Test
    public void p1CommandsStoreAndListTheSettings() throws Exception {
        ProgramRunner usage = licenseUtil();
        assertEquals(0, usage.exitCode);
        // Run with no arguments, the tool prints its usage and still exits 0.
        assertTrue(usage.out.contains("core.jar com.welvitix.LicenseUtil list"), usage.out);

        // The key is five groups of five characters; the last check drops one character and gets
        // the length message instead.
        assertEquals(0, licenseUtil("setOnlineKey", "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY").exitCode);
        assertTrue(licenseUtil("list").out.contains("per-user online key: ABCDE-FGHIJ-KLMNO-PQRST-UVWXY"));

        assertEquals(0, licenseUtil("setFloatingLicenseServer", "127.0.0.1").exitCode);
        assertTrue(licenseUtil("list").out.contains("floating license server (per-user): 127.0.0.1"));

        // reset clears both the key and the server, since list afterwards mentions neither.
        licenseUtil("reset");
        String listed = licenseUtil("list").out;
        assertTrue(!listed.contains("online key") && !listed.contains("license server"), listed);

        assertTrue(licenseUtil("setOnlineKey", "ABCDE-FGHIJ-KLMNO-PQRST-UVWX").out
                .contains("Incorrect length of online key"));
    }

    /** P1: each mistake prints its message, exits 0 and stores nothing of the mistaken value. */
    @Test
    public void p1HarmlessMistakes(@TempDir Path dir) throws Exception {
        String key = "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY";
        licenseUtil("setOnlineKey", key);
        String[][] keyKept = {
            {"Online key not specified", "setOnlineKey"},
            {"Specified license file does not exist", "setLicenseFile", dir.resolve("missing.l4j").toString()},
            {"License file not specified", "setLicenseFile"},
            {"hostname not specified", "setFloatingLicenseServer"},
        };
        for (String[] mistake : keyKept) {
            // The first element of each row is the expected message, and the rest of the row is
            // the command with its arguments.
            ProgramRunner run = licenseUtil(Arrays.copyOfRange(mistake, 1, mistake.length));
            assertEquals(0, run.exitCode, run.err);
            assertEquals(mistake[0], run.out.trim());
        }
        // After four wrong commands the key set at the start is still listed, so none of them
        // cleared or replaced it.
        assertTrue(licenseUtil("list").out.contains("per-user online key: " + key));

        // names resolve through a hosts file alone, so the unknown host is never asked of a DNS server
        File hosts = dir.resolve("hosts").toFile();
        Files.writeString(hosts.toPath(), "127.0.0.1 localhost\n");
        // JAVA_TOOL_OPTIONS is read by the child JVM at start, which is how the hosts-file
        // property reaches it through ProgramRunner's environment.
        ProgramRunner unknown = ProgramRunner.run(null, Map.of("JAVA_TOOL_OPTIONS", "-Djdk.net.hosts.file=" + hosts.getAbsolutePath()),
                "com.welvitix.LicenseUtil", "setFloatingLicenseServer", "no-such-host.invalid");
        assertEquals(0, unknown.exitCode, unknown.err);
        assertEquals("It is not a valid hostname: no-such-host.invalid", unknown.out.trim());
        // The port has the letter O among its digits, so it is not a number; the tool prints it
        // back and stores no server.
        ProgramRunner badPort = licenseUtil("setFloatingLicenseServer", "127.0.0.1", "16O90");
        assertEquals(0, badPort.exitCode, badPort.err);
        assertEquals("It is not a valid port number: 16O90", badPort.out.trim());
        assertTrue(!licenseUtil("list").out.contains("license server"));
    }

    /** P1: list reports only the first setting found: user key, file, user server, system key, system server. */
    @Test
    public void p1ListReportsTheFirstSettingInOrder(@TempDir Path dir) throws Exception {
        File licenseFile = Files.writeString(dir.resolve("site.l4j"), "x").toFile();
        Preferences user = Preferences.userNodeForPackage(WorkspacePrefs.class);
        Preferences system = Preferences.systemRoot().node("com").node("welvitix");
        // Each row holds the node, the key, the value and the text list must show for it. The rows
        // follow the order in which list picks them, so removing each one after its check exposes
        // the next.
        Object[][] settings = {
            {user, WELVITIXPreferences.L4J_ONLINE_KEY, "USERK-EYUSE-RKEYU-SERKE-YUSER", "per-user online key: USERK-"},
            {user, WELVITIXPreferences.L4J_FILE, licenseFile.getPath(), "use the following license file: " + licenseFile.getPath()},
            {user, WELVITIXPreferences.L4J_SERVER, "user-server.test", "floating license server (per-user): user-server.test"},
            {system, WELVITIXPreferences.L4J_ONLINE_KEY, "SYSTE-MKEYS-YSTEM-KEYSY-STEMK", "system-wide online key: SYSTE-"},
            {system, WELVITIXPreferences.L4J_SERVER, "system-server.test", "floating license server (system-wide): system-server.test"},
        };
        try {
            for (Object[] setting : settings) {
                ((Preferences) setting[0]).put((String) setting[1], (String) setting[2]);
            }
            for (Object[] setting : settings) {
                // Flushing writes the changes out before each run, so the separate child process
                // can read them.
                user.flush();
                system.flush();
                String listed = licenseUtil("list").out;
                assertTrue(listed.contains((String) setting[3]), listed);
                // Counting "WELVITIX will" checks that exactly one setting is reported, even while
                // the later rows are still stored.
                assertEquals(1, listed.split("WELVITIX will", -1).length - 1, listed);
                ((Preferences) setting[0]).remove((String) setting[1]);
            }
        } finally {
            // Every row is removed again in case an assertion stopped the loop early, so no
            // licence setting is left for later tests.
            for (Object[] setting : settings) {
                ((Preferences) setting[0]).remove((String) setting[1]);
            }
            user.flush();
            system.flush();
        }
    }
}
