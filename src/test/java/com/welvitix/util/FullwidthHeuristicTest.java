/*
 * Runs FullwidthHeuristic's main through ProgramRunner and checks that it exits with 0 and prints
 * false, then true.
 */
package com.welvitix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvitix.ProgramRunner;

import org.junit.jupiter.api.Test;

/**
 * P5: the main prints false for a half-width katakana name, then true for a full-width one.
 */
public class FullwidthHeuristicTest {

    @Test
    public void p5PrintsFalseThenTrue() throws Exception {
        ProgramRunner run = ProgramRunner.run(null, null, "com.welvitix.util.FullwidthHeuristic");
        assertEquals(0, run.exitCode);
        // The expected text is built with System.lineSeparator, so the check holds for any
        // platform's line ending.
        assertEquals("false" + System.lineSeparator() + "true" + System.lineSeparator(), run.out);
    }
}
