/*
 * Tests Util's number and time formatting, text, CSV and path helpers, numbering of file names,
 * map and restart file matching, archive extraction, and the stopping of a procedure. All file
 * tests share one temporary folder made once under target, so files made by one test stay there
 * for the others. The stop test starts a shell script that writes the signal it receives into a
 * file. The test then ends that process by its PID in any case.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * L12 stopping a procedure and L13 the text, number and path helpers of Util.
 */
public class UtilTest {

    private static File base;

    @BeforeAll
    static void setUp() throws Exception {
        // The target folder is resolved against the working directory and must already exist,
        // because createTempDirectory makes no parent folders. The result is made absolute so
        // paths given to Util do not depend on the working directory.
        base = Files.createTempDirectory(Paths.get("target"), "util").toFile().getAbsoluteFile();
    }

    private static File touch(File folder, String name) throws Exception {
        File file = new File(folder, name);
        // Parent folders are made as needed, and createNewFile leaves an existing file as it is,
        // so touching a file twice is harmless.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void l13TextNumberAndPathHelpers() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            // The German locale would write 0,5, so the expected "0.5" shows that the output does
            // not depend on the default locale.
            Locale.setDefault(Locale.GERMANY);
            assertEquals("0.5", Util.doubleToString(0.5));
        } finally {
            Locale.setDefault(locale);
        }
        // C's %.16g: 16 significant digits, trailing zeros dropped, e+XX past the precision or below 1e-4
        assertEquals("0.3", Util.doubleToString(0.1 + 0.2));
        // One third at 16 significant digits gives sixteen 3s.
        assertEquals("0.3333333333333333", Util.doubleToString(1.0 / 3));
        assertEquals("1234567890123456", Util.doubleToString(1234567890123456.0));
        // 17 digits exceed the precision, so the value switches to exponent form:
        // 1.2345678901234567 rounds to 1.234567890123457.
        assertEquals("1.234567890123457e+16", Util.doubleToString(12345678901234567.0));
        assertEquals("0.0001", Util.doubleToString(0.0001));
        // 0.0001 is still written in fixed form, while -1.5e-7 is below 1e-4 and gets an exponent
        // with at least two digits.
        assertEquals("-1.5e-07", Util.doubleToString(-1.5e-7));
        assertEquals("0", Util.doubleToString(0));
        // the exact binary value is rounded, ties to even
        assertEquals("1234567890123456", Util.doubleToString(1234567890123456.5));
        assertEquals("5.958838436080787e+18", Util.doubleToString(5.958838436080787e18));
        // The exact value 4.94065645841246544...e-324 is cut to 16 digits, 4.940656458412465.
        assertEquals("4.940656458412465e-324", Util.doubleToString(Double.MIN_VALUE));

        // 3723450 ms is 3600000 (1 h) + 120000 (2 min) + 3450 ms (3.450 s).
        assertEquals("1h:2m:3.450s", Util.formatTime(3723450, true));
        assertEquals("1:2:3.450", Util.formatTime(3723450, false));
        // A quoted field keeps its comma, spaces around fields are trimmed, and an unclosed quote
        // takes the rest of the line.
        assertArrayEquals(new String[] {"x, y", "3", "z"}, Util.tokenizeCSVLine(" \"x, y\" , 3,z"));
        assertArrayEquals(new String[] {"1", "open quote"}, Util.tokenizeCSVLine("1,\"open quote"));
        // A 70-character run with no spaces is wrapped in html without any line break added.
        assertEquals("<html>" + "x".repeat(70) + "</html>", Util.getWrappedTooltip("x".repeat(70)));
        assertEquals("m\u00b2 s\u207b\u00b9", Util.superScriptExponents("m^2 s^-1"));
        assertEquals("x<sup>2</sup>y", Util.superScriptHtml("x^2y"));
        assertEquals("H\u2082O", Util.subScriptDigits("H2O"));
        // The expected value has the leading space gone, N put before the leading digit, the inner
        // space turned into _ and both parentheses into -.
        assertEquals("N3_-a-", Util.cleanupFileNameString(" 3 (a)"));
        assertEquals("\\\"a\\u00e9\\n", Util.escapeJava("\"a\u00e9\n"));
        // The result is expected to be 1/3 rounded to ten decimal places.
        assertEquals(0.3333333333, Util.evaluateFraction("1/3"));

        assertEquals("../c/d.txt", Util.convertToRelativePath("/a/b", "/a/c/d.txt"));
        // Backslashes and slashes count as the same separator, so C:\a and C:/a are the same
        // folder, giving "."; two different drive letters give null.
        assertEquals(".", Util.convertToRelativePath("C:\\a", "C:/a"));
        assertNull(Util.convertToRelativePath("C:/a", "D:/a"));
        assertEquals("b/c", Util.getSubPath(new File("/a"), new File("/a/b/c")));

        File folder = new File(base, "unique");
        touch(folder, "RUN12.log");
        touch(folder, "run.log");
        // RUN12.log counts despite its case, so the next free number is 13. The unnumbered run.log
        // does not stop the numbering.
        assertEquals(new File(folder, "run13.log"), Util.createUniqueFile(folder, "run", "log"));
        assertEquals(new File(folder, "run13.log"), Util.createUniqueFile(new File(folder, "run.log")));
        // With the extension txt no numbered file exists yet, so numbering starts at run0000.txt.
        assertEquals(new File(folder, "run0000.txt"), Util.createUniqueFile(new File(folder, "run.log"), "txt"));
        File sample = touch(base, "Sample.csf");
        // The associated file sits in a folder named after the sample with .io and carries the
        // given extension. getSourceSample goes the other way, from a file in Sample.map back to
        // Sample.csf beside that folder.
        assertEquals(new File(base, "Sample.io/Sample.out"), Util.getAssociatedFile(sample, "out"));
        assertEquals(sample, Util.getSourceSample(new File(base, "Sample.map/Dynamics.map")));
        File shortened = Util.shortenFileNameToMAX_PATH(new File(base, "x".repeat(250) + ".csf"));
        // A 254-character file name must be shortened until the whole absolute path fits
        // MAX_PATH_LENGTH.
        assertTrue(shortened.getAbsolutePath().length() <= Util.MAX_PATH_LENGTH, shortened.getPath());
    }

    @Test
    public void formatTimePadsMilliseconds() {
        // 1005 ms gave 1.5s
        assertEquals("0h:0m:1.005s", Util.formatTime(1005, true));
        assertEquals("0:1:0.050", Util.formatTime(60050, false));
    }

    @Test
    public void mapsAndRestartFilesAreMatched() throws Exception {
        // a second unnumbered map (or one after a numbered map) threw NumberFormatException
        File maps = new File(base, "Sample.map");
        touch(maps, "Dynamics.map");
        touch(maps, "Dynamics.asb.map");
        File last = touch(maps, "Dynamics.asb2.map");
        touch(maps, "Other3.map");
        // Dynamics.asb2.map is expected as the previous map. Other3.map is not taken although its
        // number is higher, and the unnumbered maps cause no error.
        assertEquals(last, Util.getPreviousMap(new File(base, "Sample.csf")));
        // Without a None.map folder there is no previous map.
        assertNull(Util.getPreviousMap(new File(base, "None.csf")));

        File rst2 = touch(maps, "MD-ME2.rst");
        // The restart file carries the same number as the map: 2 gives MD-ME2.rst.
        assertEquals(rst2, Util.getMatchingRst(last));
        // an unnumbered map looked for MD-ME-1.rst
        File plain = new File(base, "Plain.map");
        File plainRst = touch(plain, "MD-ME.rst");
        assertEquals(plainRst, Util.getMatchingRst(touch(plain, "Dynamics.map")));
        // no match beside the map: the sample's .io folder
        File ioRst = touch(base, "Third.io/MD-ME.rst");
        // Dynamics1.map has no restart file beside it, so the one in Third.io is used. Fourth has
        // neither, which gives null.
        assertEquals(ioRst, Util.getMatchingRst(touch(base, "Third.map/Dynamics1.map")));
        assertNull(Util.getMatchingRst(touch(base, "Fourth.map/Dynamics.map")));
    }

    @Test
    public void relativePathToAnAncestor() {
        // the last common folder was appended ("../../a")
        assertEquals("../..", Util.convertToRelativePath("/a/b/c", "/a"));
        assertEquals("../../x", Util.convertToRelativePath("/a/b/c", "/a/x"));
    }

    private static TreePath path(String... names) {
        // Splits on "/" into a TreePath of plain strings under "root"; TreePath equality compares
        // the elements one by one, so fresh paths equal earlier ones.
        return new TreePath(("root/" + String.join("/", names)).split("/"));
    }

    @Test
    public void removeDescendantsPrunesByAncestry() {
        // paths were pruned by depth
        TreePath a = path("A"), by = path("B", "y");
        assertArrayEquals(new TreePath[] {a, by}, Util.removeDescendants(new TreePath[] {a, by}));
        // A path goes when one of its ancestors is also in the array, whatever the order. A/x/y is
        // removed although it comes before A, and survivors keep their input order.
        assertArrayEquals(new TreePath[] {a}, Util.removeDescendants(new TreePath[] {path("A", "x", "y"), a}));
        assertArrayEquals(new TreePath[] {a, path("B")},
                Util.removeDescendants(new TreePath[] {a, path("A", "x"), path("B"), path("B", "y", "z")}));
    }

    @Test
    public void extractArchivedBringsTheIoFolder() throws Exception {
        // the related folder was looked for as ".iso"
        File archive = new File(base, "data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            // Each file entry holds its own name as content, so reading it back shows which entry
            // was extracted. The Sample.iso folder sits beside Sample.io, and it is Sample.io that
            // must come along.
            for (String name : new String[] {"Sample.csf", "Sample.io/", "Sample.io/MD-ME.rst", "Sample.iso/"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        String oldTmp = WELVITIXPreferences.getCACheTmp();
        // Extraction goes under the CACheTmp folder, which points at base here and is restored in
        // finally.
        WELVITIXPreferences.setCACheTmp(base.getPath());
        try {
            // The archive is treated as a folder: Sample.csf names the member to extract, and the
            // test expects Sample.io/MD-ME.rst next to the extracted file.
            File extracted = Util.extractArchived(new File(archive, "Sample.csf"), true);
            assertEquals("Sample.csf", FileUtils.readFileToString(extracted, "UTF-8"));
            assertEquals("Sample.io/MD-ME.rst", FileUtils.readFileToString(
                    new File(extracted.getParentFile(), "Sample.io/MD-ME.rst"), "UTF-8"));
        } finally {
            WELVITIXPreferences.setCACheTmp(oldTmp);
        }
    }

    /**
     * Starts a stand-in GSClient of this test, stops it through Util and returns the signal that
     * it reported; the stand-in is ended by its PID in any case.
     */
    private static String stop(int stopMode, File procPath) throws Exception {
        File script = new File(base, "bin/GSClient");
        // The script is placed at bin/GSClient under base. It traps USR1 and USR2, writes the
        // signal's name to the file given as $1 and exits, touches $1.ready once both traps are
        // set, and then loops until stopped.
        FileUtils.writeStringToFile(script, "trap 'echo USR1 > \"$1\"; exit 0' USR1\n"
                + "trap 'echo USR2 > \"$1\"; exit 0' USR2\n"
                + "touch \"$1.ready\"\nwhile :; do sleep 0.1; done\n", StandardCharsets.UTF_8);
        File got = new File(procPath, "got" + stopMode);
        Process client = new ProcessBuilder("sh", script.getPath(), got.getPath()).start();
        try {
            // Waiting up to 10 s for the ready file keeps the signal from arriving before the
            // traps exist, when sh would die without writing anything.
            for (int i = 0; i < 100 && !new File(got.getPath() + ".ready").exists(); i++)
                Thread.sleep(100);
            Util.stopProcedure(stopMode, procPath.getPath());
            // Polls up to 10 s for a non-empty file. If the file was never created, the result is
            // "none".
            for (int i = 0; i < 100 && got.length() == 0; i++)
                Thread.sleep(100);
            return got.exists() ? FileUtils.readFileToString(got, "UTF-8").trim() : "none";
        } finally {
            // The process is always killed and awaited, so no looping shell outlives the test.
            ProcessHandle.of(client.pid()).ifPresent(ProcessHandle::destroyForcibly);
            client.waitFor();
        }
    }

    @Test
    public void l12StopProcedureSignalsTheGSClient() throws Exception {
        File procPath = new File(base, "proc");
        procPath.mkdirs();
        // STOP_DISCARD sends USR1. STOP_RETURN sends USR2 and leaves no stop.aux, while STOP_LATER
        // sends USR2 and also creates stop.aux in the procedure folder.
        assertEquals("USR1", stop(Util.STOP_DISCARD, procPath));
        assertEquals("USR2", stop(Util.STOP_RETURN, procPath));
        assertTrue(!new File(procPath, "stop.aux").exists());
        assertEquals("USR2", stop(Util.STOP_LATER, procPath));
        assertTrue(new File(procPath, "stop.aux").exists());
        // A null folder with STOP_LATER is expected to return without throwing.
        Util.stopProcedure(Util.STOP_LATER, null);
    }
}
