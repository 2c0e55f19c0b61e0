/*
 * Checks that FastDockSettingsBean reads a loosely written settings file and writes it in one
 * fixed layout, and that the Settings value classes parse, round and fall back as shown. In the
 * round trip, a file is read, written, read into a new bean and written again, and the second
 * output must match the first byte for byte, so the written layout reads back without change.
 */
package com.welvitix.procsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L25: FastDock settings files and the Settings* value models.
 */
public class FastDockSettingsBeanTest {

    @TempDir
    Path dir;

    /** L25: a written file reads back to the same settings. */
    @Test
    public void l25WriteReadRoundTripKeepsTheSettings() throws Exception {
        // The input mixes key case (PopSize), holds a blank line and an unknown key, and has no
        // start_FastDock block, yet popsize and returnLigand must still be read.
        File in = Files.writeString(dir.resolve("in.txt"),
                "startSettings FastDock\n  returnLigand false\n\n  PopSize 80\n  mapfile false\n  nosuchkey 1\n").toFile();
        FastDockSettingsBean bean = new FastDockSettingsBean(in);
        assertEquals("80", bean.getPopsize());
        assertFalse(bean.getReturnLigand().booleanValue());

        File first = dir.resolve("first.txt").toFile();
        bean.write(first);
        String written = Files.readString(first.toPath());
        // The writer adds values the input never gave, such as returnTarget true and calctype
        // dockcurrent, writes popsize in lower case and indents block entries by four spaces.
        assertTrue(written.startsWith("startSettings FastDock\n  returnLigand false\n  returnTarget true\n\nstart_FastDock\n    calctype dockcurrent\n"), written);
        assertTrue(written.contains("    popsize 80\n") && written.contains("    mapfile false\n"), written);
        assertTrue(written.endsWith("end_FastDock\n\nendSettings FastDock\n"), written);
        // With mapfile false, no gridfilename line is written.
        assertFalse(written.contains("gridfilename"), written);

        FastDockSettingsBean reread = new FastDockSettingsBean(first);
        // fixedseed reads back as the empty string, not null.
        assertEquals("", reread.getFixedseed());
        File second = dir.resolve("second.txt").toFile();
        reread.write(second);
        // Writing the reread bean must reproduce the first file exactly.
        assertEquals(written, Files.readString(second.toPath()));
    }

    @Test
    public void settingsModelsParseAndFallBack() throws Exception {
        SettingsItem fast = new SettingsItem("F", "Fast");
        SettingsChoice choice = new SettingsChoice("mode", 0, new SettingsItem[] {fast, new SettingsItem("S", "Slow")});
        // selectByCode picks the item with that code; an unknown code such as X leaves index 0,
        // the default given to the constructor, rather than keeping S.
        choice.selectByCode("S");
        assertEquals("S", choice.getSelectedCode());
        choice.selectByCode("X");
        assertEquals(0, choice.getSelectedIndex());

        // Two decimals are kept: 3.14159 A becomes 3.14, and the trailing unit text is ignored.
        SettingsDouble d = new SettingsDouble("d", 0, 2);
        d.setValue("3.14159 A");
        assertEquals("3.14", d.getValue());
        SettingsInteger i = new SettingsInteger("i", 0);
        // 2.7 becomes 2, so the fraction is dropped, not rounded up.
        i.setValue("2.7");
        assertEquals("2", i.getValue());

        SettingsCheck check = new SettingsCheck("c", false);
        // The check accepts 1 with spaces around it, but true throws IllegalArgumentException.
        check.fromString(" 1 ");
        assertEquals("1", check.toString());
        assertThrows(IllegalArgumentException.class, () -> check.fromString("true"));

        // A null value is reported by isNull; setTrueOrFalse accepts TRUE in upper case and
        // getCapitalTrueOrFalse gives True, while integerValue gives null for text that is not a
        // number.
        SettingsValue value = new SettingsValue(null);
        assertTrue(value.isNull());
        value.setTrueOrFalse("TRUE");
        assertEquals("True", value.getCapitalTrueOrFalse());
        assertEquals(null, new SettingsValue("x").integerValue());
    }
}
