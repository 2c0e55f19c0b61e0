package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * P1: the licence settings tool, run as its users run it.
 */
public class LicenseUtilTest {

    private static ProgramRunner licenseUtil(String... args) throws Exception {
        return ProgramRunner.run(null, null, "com.welvitix.LicenseUtil", args);
    }

    @Test
    public void p1CommandsStoreAndListTheSettings() throws Exception {
        ProgramRunner usage = licenseUtil();
        assertEquals(0, usage.exitCode);
        assertTrue(usage.out.contains("core.jar com.welvitix.LicenseUtil list"), usage.out);

        assertEquals(0, licenseUtil("setOnlineKey", "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY").exitCode);
        assertTrue(licenseUtil("list").out.contains("per-user online key: ABCDE-FGHIJ-KLMNO-PQRST-UVWXY"));

        assertEquals(0, licenseUtil("setFloatingLicenseServer", "127.0.0.1").exitCode);
        assertTrue(licenseUtil("list").out.contains("floating license server (per-user): 127.0.0.1"));

        licenseUtil("reset");
        String listed = licenseUtil("list").out;
        assertTrue(!listed.contains("online key") && !listed.contains("license server"), listed);

        assertTrue(licenseUtil("setOnlineKey", "ABCDE-FGHIJ-KLMNO-PQRST-UVWX").out
                .contains("Incorrect length of online key"));
    }
}
