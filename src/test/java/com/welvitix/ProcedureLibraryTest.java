/*
 * Builds a procedure library folder under target/, points the install, user and temp preference
 * paths at it for the whole class, and has Util extract procedure files, cache them and merge
 * index parts. Util keeps paths and its cache in static fields, so the tests that depend on them
 * load a new copy through freshUtil and reach its methods by reflection through call. The test
 * that uses Util directly only asks for index file names. All tests share one base folder, and
 * Procedures.zip is written more than once, so each test writes the files it reads before loading
 * its Util.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * L11: the procedure library under a hand-made install path and user path.
 */
public class ProcedureLibraryTest {

    /**
     * Shared by all tests: base is the absolute temp folder, and library is the install's
     * Procedure Library folder inside it.
     */
    private static File base;
    private static File library;
    /**
     * The paths stored before setUp, which tearDown puts back so the store is unchanged after the
     * class.
     */
    private static String oldInstall, oldUser, oldTmp;

    @BeforeAll
    static void setUp() throws Exception {
        // getAbsoluteFile makes every path stored below absolute, so the paths don't depend on the
        // working folder.
        base = Files.createTempDirectory(Paths.get("target"), "proclib").toFile().getAbsoluteFile();
        library = new File(base, "install/Procedure Library");
        library.mkdirs();
        oldInstall = WELVITIXPreferences.getCAChePath();
        oldUser = WELVITIXPreferences.getCACheUserPath();
        oldTmp = WELVITIXPreferences.getCACheTmp();
        WELVITIXPreferences.setCAChePath(new File(base, "install").getPath());
        WELVITIXPreferences.setCACheUserPath(new File(base, "user").getPath());
        // The tmp folder is made before its path is stored, so the preference names a folder that
        // exists.
        new File(base, "tmp").mkdirs();
        WELVITIXPreferences.setCACheTmp(new File(base, "tmp").getPath());
    }

    @AfterAll
    static void tearDown() {
        WELVITIXPreferences.setCAChePath(oldInstall);
        WELVITIXPreferences.setCACheUserPath(oldUser);
        WELVITIXPreferences.setCACheTmp(oldTmp);
    }

    /**
     * Arguments come in name and text pairs, and each text is written as UTF-8; an odd count
     * throws at the last name.
     */
    private static void zip(File file, String... namesAndTexts) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    private static void write(File file, String text) throws Exception {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    /**
     * Wraps category elements in a PropertyIndex root with an XML header, the shape of every index
     * part here.
     */
    private static String index(String categories) {
        return "<?xml version=\"1.0\"?><PropertyIndex>" + categories + "</PropertyIndex>";
    }

    /**
     * Util keeps the zip and user-procedure paths it read from the preferences when it loaded, and
     * its procedure cache, in static fields. As in the application, where Util loads after the
     * paths are set, it is loaded here afresh after setUp, whatever other tests loaded before.
     */
    private static Class<?> freshUtil() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(entry).toURI().toURL());
        // With the platform loader as parent, application classes, Util among them, are loaded
        // again from the same class path, so Util's static fields start from the preferences as
        // they now are.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        // Passing true runs Util's static initializer at once, while the paths set by setUp are in
        // place.
        return Class.forName("com.welvitix.Util", true, loader);
    }

    /**
     * Picks the first public method with this name and argument count, so overloads of equal count
     * are not told apart; the null target calls it as static.
     */
    private static Object call(Class<?> util, String name, Object... args) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // dom4j finds its factory through the context class loader
        thread.setContextClassLoader(util.getClassLoader());
        try {
            for (Method method : util.getMethods())
                if (method.getName().equals(name) && method.getParameterCount() == args.length)
                    return method.invoke(null, args);
            throw new NoSuchMethodException(name);
        } finally {
            // Restored even when the method throws, so later code on this thread does not load
            // classes through this Util's loader.
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Sorting the names lets two extractions be compared whatever order their arrays come in.
     */
    private static TreeSet<String> names(Object files) {
        TreeSet<String> names = new TreeSet<>();
        for (File file : (File[]) files)
            names.add(file.getName());
        return names;
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // an index error opens a message box
    public void l11ExtractsProceduresAndMergesTheIndexes() throws Exception {
        // Opt/ and Optimize/ share the prefix Opt, so extracting Opt shows that only the Opt
        // folder's entries are taken; the .set text uses \r\n so the line-end change can be seen.
        zip(new File(library, "Procedures.zip"), "Opt/Opt.xml", "<procedure/>", "Opt/Opt.set", "a\r\nb",
                "Optimize/Other.xml", "<procedure/>");
        File params = new File(base, "params.zip");
        zip(params, "Param.SET", "x=1");
        // Both ws_ parts hold Cat/P/p1: the merge must keep p1 once, add R/r1 from the second part
        // and drop the empty category Lone.
        write(new File(library, "ws_a.xml"), index("<category name=\"Cat\"><property name=\"P\">"
                + "<procedure name=\"p1\"/></property></category><category name=\"Lone\"/>"));
        write(new File(library, "ws_b.xml"), index("<category name=\"Cat\"><property name=\"P\">"
                + "<procedure name=\"p1\"/><procedure name=\"Gr&amp;#252;n\"/></property>"
                + "<property name=\"R\"><procedure name=\"r1\"/></property></category>"));
        // The user's own index part lies in the user path, not in the library, and only
        // addUserProcs adds it.
        write(new File(base, "user/ExpEnvironment/Procedures/mine-indexWS.xml"), index(
                "<category name=\"Cat\"><property name=\"P\"><procedure name=\"mine\"/></property></category>"));
        Class<?> util = freshUtil();

        // procedure files: only the procedure's own folder, .set files with this platform's line ends
        File first = new File(base, "first");
        first.mkdirs();
        Object files = call(util, "extractProcedureFilesToDirectory", "Opt", first.getPath());
        assertEquals(new TreeSet<>(Arrays.asList("Opt.set", "Opt.xml")), names(files));
        // The expected text ends with a separator after b as well, though the stored entry has
        // none there.
        String sep = System.lineSeparator();
        assertEquals("a" + sep + "b" + sep, FileUtils.readFileToString(new File(first, "Opt.set"), "UTF-8"));
        // the second request is served from the user's proc_cache
        File second = new File(base, "second");
        second.mkdirs();
        assertEquals(names(files), names(call(util, "extractProcedureFilesToDirectory", "Opt", second.getPath())));
        // The file under cachetmp/proc_cache shows the cache was filled by the first extraction.
        assertTrue(new File(base, "user/cachetmp/proc_cache/Opt/Opt.xml").exists());

        // a single parameter file, matched ignoring case, then kept in the cache
        File param = (File) call(util, "extractFileToDirectory", params, "param.set", second.getPath());
        assertEquals("x=1", FileUtils.readFileToString(param, "UTF-8"));
        // The archive is deleted before the third call, so its result can only come from the
        // cache.
        assertTrue(params.delete());
        File third = new File(base, "third");
        third.mkdirs();
        assertEquals("x=1", FileUtils.readFileToString(
                (File) call(util, "extractFileToDirectory", params, "param.set", third.getPath()), "UTF-8"));

        // the workspace index merged from the ws_ parts
        assertTrue((Boolean) call(util, "hasIndex", "ws_a.xml"));
        File wsIndex = (File) call(util, "loadIndex", Util.WORKSPACE);
        assertEquals(new File(library, "WSIndex.xml"), wsIndex);
        String merged = FileUtils.readFileToString(wsIndex, "iso-8859-1");
        // Splitting on the quoted name and subtracting one counts its occurrences: one occurrence
        // gives two parts, so 1 means the p1 from ws_b was folded into the one from ws_a.
        assertEquals(1, merged.split("\"p1\"").length - 1, merged);
        // The text Gr&amp;#252;n in the part must come out as Gr&#252;n in the merged file.
        assertTrue(merged.contains("\"r1\"") && merged.contains("Gr&#252;n") && !merged.contains("Lone"), merged);

        // user procedures go first in their property, written back to the same index
        Object doc = call(util, "parse", wsIndex.toURI().toURL());
        call(util, "addUserProcs", Util.WORKSPACE, doc);
        call(util, "reWriteGlobalIndex", doc);
        String rewritten = FileUtils.readFileToString(wsIndex, "UTF-8");
        // mine must be present and come before p1, since it was put first in property P.
        assertTrue(rewritten.indexOf("\"mine\"") > 0 && rewritten.indexOf("\"mine\"") < rewritten.indexOf("\"p1\""), rewritten);

        // Each index constant names its own file in the library folder.
        assertEquals(new File(library, "Tabulator.xml"), call(util, "loadIndex", Util.TABULATOR));
        assertEquals(new File(library, "ProcedureSteps.xml"), call(util, "getProcedureStepIndexFile", Util.WORKSPACE));
        assertEquals(KnownProcedures.MDME.GENERAL_MD, KnownProcedures.MDME.forProcID("GeneralMD"));
        assertTrue(KnownProcedures.isLAMMPS("LAMMPS_MD"));
    }

    @Test
    public void procedureLibraryIndexFilesHaveNames() {
        // the manual-entry index had no file name and gave ".../Procedure Library/null"
        assertEquals(new File(library, "manualEntry_pl.xml"), Util.loadIndex(Util.MANUAL_ENTRY_PL));
        assertEquals(new File(library, "sample_pl.xml"), Util.loadIndex(Util.CHEMICAL_SAMPLE_PL));
        assertFalse(Util.hasIndex("manualEntry_pl.xml"));
    }

    @Test
    public void extractFileToDirectoryClosesTheArchiveAndCachesNoBrokenFile() throws Exception {
        zip(new File(library, "Procedures.zip"), "Single/Single.xml", "<procedure/>");
        Class<?> util = freshUtil();
        File target = new File(base, "single");
        target.mkdirs();
        call(util, "extractProcedureFilesToDirectory", "Single", target.getPath());
        File params = new File(base, "single.zip");
        zip(params, "a.set", "x=1");
        call(util, "extractFileToDirectory", params, "a.set", target.getPath());
        assertTrue(new File(base, "user/cachetmp/proc_cache/Single/a.set").exists());
        // a read error fails the call, and the broken file is not cached
        byte[] noise = new byte[20000];
        // A fixed seed gives the same 20000 random bytes each run, and random bytes barely
        // compress, so cutting the file in half cuts into the entry's data.
        new java.util.Random(1).nextBytes(noise);
        File broken = new File(base, "broken.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(broken))) {
            out.putNextEntry(new ZipEntry("b.set"));
            out.write(noise);
        }
        byte[] bytes = Files.readAllBytes(broken.toPath());
        Files.write(broken.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> call(util, "extractFileToDirectory", broken, "b.set", target.getPath()));
        // The failure arrives wrapped by reflection, and its cause must be a
        // FileNotFoundException.
        assertTrue(e.getCause() instanceof java.io.FileNotFoundException, e.getCause().toString());
        assertFalse(new File(base, "user/cachetmp/proc_cache/Single/b.set").exists());
        // both archives are closed when the call returns
        Assumptions.assumeTrue(new File("/proc/self/fd").isDirectory());
        try (java.util.stream.Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // Each descriptor link is resolved to its target; a link that can't be read maps to
            // null and matches neither archive.
            assertFalse(fds.map(ProcedureLibraryTest::readLink)
                    .anyMatch(link -> params.toPath().equals(link) || broken.toPath().equals(link)), "an archive is still open");
        }
    }

    private static Path readLink(Path fd) {
        try {
            return Files.readSymbolicLink(fd);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void oneMalformedIndexFileIsSkipped() throws Exception {
        // a malformed part crashed the merge (an error box and no index at all)
        write(new File(library, "pl_bad.xml"), "<PropertyIndex><category name=\"Cat\">");
        write(new File(library, "pl_good.xml"), index("<category name=\"Cat\"><property name=\"P\">"
                + "<procedure name=\"g1\"/></property></category>"));
        write(new File(library, "db_bad.xml"), "<PropertyIndex>");
        Class<?> util = freshUtil();
        // The loads run through SwingDriver.start and are awaited for at most 20 seconds, and
        // disposeAll runs in finally whether or not they finished.
        CompletableFuture<Object[]> load = SwingDriver.start(() -> new Object[] {
                call(util, "loadIndex", Util.PROJECT_LEADER), call(util, "loadIndex", Util.DATABASE_BUILDER) });
        Object[] indexes;
        try {
            indexes = load.get(20, TimeUnit.SECONDS);
        } finally {
            SwingDriver.disposeAll();
        }
        assertEquals(new File(library, "PLIndex.xml"), indexes[0]);
        assertTrue(FileUtils.readFileToString((File) indexes[0], "iso-8859-1").contains("\"g1\""));
        assertEquals(new File(library, "DBIndex.xml"), indexes[1]);
    }
}
