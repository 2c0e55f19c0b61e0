/*
 * Drives the LicenseRefusal program for two failing licence sources, a file holding plain text and
 * a floating server on a port nothing listens on, and compares its whole standard output with the
 * expected run of refusals. The expected text embeds the validation message looked up from
 * ResourceManager, so the test follows whatever text that resource holds.
 */
package com.welvitix.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.welvitix.ProgramRunner;
import com.welvitix.ResourceManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L1: the licence check refuses a licence file that License4J does not validate and a floating
 * server that is not there, and every feature licence is refused afterwards. Each case runs in a
 * fresh JVM, since License4JStorage and WELVITIXLicense are JVM-wide singletons.
 */
public class WELVITIXLicenseTest {

    /**
     * Runs LicenseRefusal with the given arguments; any exit code other than 0 fails with the
     * child's stderr as the message, and stdout is returned unchanged.
     */
    private static String refusal(String... args) throws Exception {
        ProgramRunner run = ProgramRunner.run(null, null, LicenseRefusal.class.getName(), args);
        assertEquals(0, run.exitCode, run.err);
        return run.out;
    }

    /**
     * The initial status line carries the given message; every later licence query, plugin check
     * and spreadsheet check must then be refused, ending with released, with lines joined by \n
     * alone.
     */
    private static String refusedAfter(String message) {
        return "initial: " + message + "\nfeatureLicensed: false false\nversionLicensed: false\n"
                + "plugin WORKSPACE: refused\nplugin MO_ENG: refused\nspreadsheet: refused\nspreadsheet: refused\nreleased\n";
    }

    @Test
    public void l1LicenseFileAndFloatingServerAreRefused(@TempDir Path dir) throws Exception {
        File garbage = dir.resolve("license.l4j").toFile();
        Files.writeString(garbage.toPath(), "not a licence at all\n");
        // The lookup must return a message and not echo the key, or the expected text would hold
        // the key name.
        String invalid = ResourceManager.getResource("VALIDATION_LICENSE_INVALID");
        assertNotEquals("VALIDATION_LICENSE_INVALID", invalid);
        // Carriage returns are removed so the comparison also holds where the child writes CRLF
        // line ends.
        assertEquals(refusedAfter(invalid), refusal("file", garbage.getPath()).replace("\r", ""));

        int port;
        // Binding port 0 on the loopback address gets a free port, and closing the socket at once
        // leaves a port with no listener for the floating-server case.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        String notAvailable = ResourceManager.getResource("VALIDATION_FLOATING_LICENSE_SERVER_NOT_AVAILABLE");
        assertNotEquals("VALIDATION_FLOATING_LICENSE_SERVER_NOT_AVAILABLE", notAvailable);
        assertEquals(refusedAfter(notAvailable), refusal("server", String.valueOf(port)).replace("\r", ""));
    }
}
