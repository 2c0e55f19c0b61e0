/*
 * Checks the machine-bound phrase helpers and runs LicenseKeyUtil's main in a separate JVM through
 * ProgramRunner. Without a Windows volume reading a serial number fails with IOException, and the
 * encoded phrase is well-formed base 64 yet refused as invalid. The program's three output lines
 * are checked against an encoding rebuilt here from the first line and against its decoding.
 */
package com.welvitix.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitix.ProgramRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * L3 (machine-bound phrase) and P7 (the LicenseKeyUtil program).
 */
public class LicenseKeyUtilTest {

    @Test
    public void l3PhraseIsNotValidWithoutAWindowsVolume() throws IOException {
        assertThrows(IOException.class, () -> VolumeInformation.getVolumeSerialNumber("c:\\"));
        String encoded = LicenseKeyUtil.getEncodedPhrase();
        // Only base 64 alphabet characters, no padding signs, and a length that is a multiple of
        // 4.
        assertTrue(encoded.matches("[A-Za-z0-9+/]{4,}") && encoded.length() % 4 == 0, encoded);
        assertFalse(LicenseKeyUtil.isValidPhrase(encoded));
        // Null is refused with false rather than an exception.
        assertFalse(LicenseKeyUtil.isValidPhrase(null));
    }

    @Test
    public void p7PrintsPlaceholderEncodingAndDecodedText() throws Exception {
        // ProgramRunner returns exit code, standard output and standard error; the error text
        // becomes the failure message.
        ProgramRunner run = ProgramRunner.run(null, null, "com.welvitix.install.LicenseKeyUtil");
        assertEquals(0, run.exitCode, run.err);
        // \R splits on any line break, so Windows and Unix output both give three lines.
        String[] lines = run.out.split("\\R");
        assertEquals(3, lines.length, run.out);
        // the encoding is base 64 of the text, zero-padded to whole triples, each triple xor-ed
        // with the low 24 bits of the cipher -46378 (0xFF4AD6)
        byte[] bytes = lines[0].getBytes(StandardCharsets.UTF_8);
        // Rounds up to whole triples, e.g. 7 bytes give 9; the extra bytes are zero because new
        // Java arrays start zeroed.
        byte[] padded = new byte[(bytes.length + 2) / 3 * 3];
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        int[] mask = {0xFF, 0x4A, 0xD6};
        for (int i = 0; i < padded.length; i++) {
            // Byte i takes mask entry i mod 3, so every triple is xor-ed with the same three
            // bytes.
            padded[i] ^= mask[i % 3];
        }
        assertEquals(Base64.getEncoder().encodeToString(padded), lines[1]);
        // The third line is the decoding and must give back the first.
        assertEquals(lines[0], lines[2]);
    }
}
