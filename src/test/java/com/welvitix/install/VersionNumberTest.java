/*
 * Checks how VersionNumber parses text, decides inclusion and orders versions, and runs its main
 * in a separate JVM through ProgramRunner, which must exit with 0 and print the single word true.
 */
package com.welvitix.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitix.ProgramRunner;

import org.junit.jupiter.api.Test;

/**
 * P6 (the VersionNumber program) and the version rules the licence check rests on.
 */
public class VersionNumberTest {

    /**
     * Shorthand so each assertion reads as a version literal; the constructor throws for the forms
     * tried in the loop at the end.
     */
    private static VersionNumber v(String text) {
        return new VersionNumber(text);
    }

    @Test
    public void p6PrintsWhether31Includes317() throws Exception {
        ProgramRunner run = ProgramRunner.run(null, null, "com.welvitix.install.VersionNumber");
        assertEquals(0, run.exitCode, run.err);
        assertEquals("true", run.out.trim());
    }

    @Test
    public void includingAndComparing() {
        // A two-part version includes every version with the same major and minor parts and every
        // lower one, such as 3.0.9, but a three-part version does not include its own two-part
        // prefix.
        assertTrue(v("3.1").isIncluding(v("3.1.7")));
        assertTrue(v("3.1").isIncluding(v("3.0.9")));
        assertTrue(v("3.1.7").isIncluding(v("3.1.5")));
        assertFalse(v("3.1.7").isIncluding(v("3.1")));
        assertFalse(v("3.1.5").isIncluding(v("3.1.7")));
        // Parts compare as numbers, not as text: 9 is below 10, so 3.9 does not include 3.10,
        // while 4.0 includes 3.10.2.
        assertFalse(v("3.9").isIncluding(v("3.10")));
        assertTrue(v("4.0").isIncluding(v("3.10.2")));

        // compareTo returns -1, 0 or 1 and, like isIncluding, lets a two-part version match any
        // third part, so 3.1 compares equal to 3.1.7.
        assertEquals(0, v("3.1").compareTo(v("3.1.7")));
        assertEquals(-1, v("3.9").compareTo(v("3.10")));
        assertEquals(1, v("3.10").compareTo(v("3.9.9")));
        assertEquals(-1, v("3.1.5").compareTo(v("3.1.7")));
        assertEquals(1, v("4.0").compareTo(v("3.16")));
        // Leading zeros are dropped, so 03.1 prints as 3.1.
        assertEquals("3.1", v("03.1").toString());
        // One part, four parts, a letter prefix and a trailing space must each throw; the text
        // itself is the failure message.
        for (String bad : new String[] {"3", "3.1.2.4", "v3.1", "3.1 "}) {
            assertThrows(RuntimeException.class, () -> v(bad), bad);
        }
    }
}
