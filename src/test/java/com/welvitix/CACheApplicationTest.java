/*
 * Tests the application framework through TestApp, a subclass that records opened paths and can be
 * told to fail. Each test runs with the user folder in a JUnit temporary directory and an empty
 * recent-files list, and everything is restored afterwards. The tests cover log rotation and
 * cascading, the recent-files menu, the missing-file path, compiling and running the README
 * example, and exit codes from a child JVM. Dialog steps start with invokeLater and are answered
 * through SwingDriver, because the modal dialogs block the event thread.
 */
package com.welvitix;

import static com.welvitix.SwingDriver.find;
import static com.welvitix.SwingDriver.press;
import static com.welvitix.SwingDriver.run;
import static com.welvitix.SwingDriver.waitClosed;
import static com.welvitix.SwingDriver.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L10: the application framework through a test subclass, with its recent-files menu.
 */
public class CACheApplicationTest {

    /** The calling application's part, kept to what the tests need. */
    public static class TestApp extends CACheApplication {
        /**
         * Every path passed to openFile, in order.
         */
        final List<String> opened = new ArrayList<>();
        /**
         * When not null, openFiles throws an Exception with this message.
         */
        String failure;

        public void openFile(String path) {
            opened.add(path);
            JFrame frame = new JFrame(path);
            frame.setSize(300, 200);
            // The frame is registered and positioned but never shown, which is enough for the
            // bounds checks.
            m_openWindowList.add(frame);
            positionWindowAtNextOffset(frame);
        }

        public void openFiles(File[] files) throws Exception {
            if (failure != null) throw new Exception(failure);
            for (File file : files) openFile(file.getPath());
        }

        public boolean bringProjectToFront(String path) { return false; }
        protected void tileWindows(Vector windows, JFrame selected) { }
        public void about() { }
        public boolean handleQuit() { return true; }
        public void handleOpenFile(String path) { }
        public void lostOwnership(Clipboard clipboard, Transferable contents) { }

        /** Run in a child JVM: quits through exitApplication with the code given. */
        public static void main(String[] args) {
            // Runs in a separate JVM so that exitApplication can end the process without stopping
            // the tests.
            new TestApp().exitApplication(Integer.parseInt(args[0]));
        }
    }

    @TempDir
    Path dir;

    private PrintStream err;
    private String userPath, openFrom, lastType, mru;
    private TestApp app;

    @BeforeEach
    public void useTemporaryUserFolder() {
        err = System.err;
        userPath = WELVITIXPreferences.getCACheUserPath();
        openFrom = WELVITIXPreferences.getCACheOpenFromPath();
        lastType = WELVITIXPreferences.getLastFileTypeRead();
        mru = mruList();
        WELVITIXPreferences.setCACheUserPath(dir.toString());
        WELVITIXPreferences.setPreference(WELVITIXPreferences.MRU_FILES, "", WELVITIXPreferences.WORKSPACE);
    }

    @AfterEach
    public void restore() throws Exception {
        // Closes any dialog left open by a failed test before the application is disposed.
        SwingDriver.disposeAll();
        System.setErr(err);
        if (app != null) {
            for (Object frame : app.getOpenFrames()) ((JFrame) frame).dispose();
            app.dispose();
        }
        WELVITIXPreferences.setCACheUserPath(userPath);
        WELVITIXPreferences.setCACheOpenFromPath(openFrom);
        WELVITIXPreferences.setLastFileTypeRead(lastType);
        WELVITIXPreferences.setPreference(WELVITIXPreferences.MRU_FILES, mru, WELVITIXPreferences.WORKSPACE);
    }

    private static String mruList() {
        return WELVITIXPreferences.getPreference(WELVITIXPreferences.MRU_FILES, WELVITIXPreferences.WORKSPACE);
    }

    @Test
    public void l10RotatesTheLogsAndCascadesTheWindows() throws Exception {
        File messages = new File(dir.toFile(), "Messages");
        messages.mkdirs();
        // Creates logs 0 to 3, each holding its own index.
        for (int i = 0; i < 4; i++) Files.writeString(new File(messages, "WELVITIX." + i + ".log").toPath(), "log" + i);
        app = new TestApp();
        // Construction shifts each log up by one: log 0 becomes 1, 1 becomes 2, 2 becomes 3, and
        // the old 3 is gone.
        for (int i = 1; i < 4; i++)
            assertEquals("log" + (i - 1), Files.readString(new File(messages, "WELVITIX." + i + ".log").toPath()));
        assertFalse(new File(messages, "WELVITIX.0.log").exists());
        // the framework's own log lines follow standard error into WELVITIX.err
        assertTrue(Files.readString(new File(messages, "WELVITIX.err").toPath()).contains("trying to set windows laf"));

        // Opens three frames through the framework's static entry, in order a, b, c.
        for (String name : new String[] {"a", "b", "c"}) CACheApplication.open(name);
        JFrame a = (JFrame) app.getOpenFrames().get(0), b = (JFrame) app.getOpenFrames().get(1), c = (JFrame) app.getOpenFrames().get(2);
        // Each new frame is offset by 22 pixels: a sits at (0, 22), b at (22, 44) and c at (44,
        // 66).
        assertEquals(new Rectangle(44, 66, 300, 200), c.getBounds());
        // An iconified frame is left alone by cascading, so c keeps its size and place while a and
        // b become 600 by 600.
        c.setState(Frame.ICONIFIED);
        run(app::cascadeFrames);
        assertEquals(new Rectangle(0, 22, 600, 600), a.getBounds());
        assertEquals(new Rectangle(22, 44, 600, 600), b.getBounds());
        assertEquals(new Rectangle(44, 66, 300, 200), c.getBounds());
    }

    @Test
    public void l10RecentFilesMenuReopensAndClears() throws Exception {
        app = new TestApp();
        new CACheMRUItems(WELVITIXPreferences.WORKSPACE);
        String a = Files.writeString(dir.resolve("a.csf"), "a").toString();
        String b = Files.writeString(dir.resolve("b.csf"), "b").toString();
        // Added in the order a, then b, so b is the most recent and comes first.
        CACheMRUItems.addElement(a);
        CACheMRUItems.addElement(b);
        JMenu menu = new JMenu("Recent");
        CACheMRUItems.addMenuItems(menu);
        assertEquals("1 " + b, menu.getItem(0).getText());

        // Reopening a moves it to the front; the stored list joins entries with "||".
        run(() -> menu.getItem(1).doClick());
        assertEquals(List.of(a), app.opened);
        assertEquals(a + "||" + b, mruList());

        // The item at index 3 empties the stored list.
        run(() -> menu.getItem(3).doClick());
        assertEquals("", mruList());
        CACheMRUItems.clearMenuItems(menu);
        CACheMRUItems.addMenuItems(menu);
        // An empty list leaves a single disabled item.
        assertEquals(1, menu.getItemCount());
        assertFalse(menu.getItem(0).isEnabled());
    }

    /** When looking for a missing file fails, the error shown is that failure's. */
    @Test
    public void missingRecentFileOffersTheOpenDialogAndReportsItsFailure() throws Exception {
        app = new TestApp();
        app.failure = "sample is broken";
        new CACheMRUItems(WELVITIXPreferences.WORKSPACE);
        File sample = Files.writeString(dir.resolve("s.csf"), "s").toFile();
        String missing = dir.resolve("gone.csf").toString();
        // The open dialog starts in the temporary folder, where the sample lies.
        WELVITIXPreferences.setCACheOpenFromPath(dir.toString());
        CACheMRUItems.addElement(missing);
        JMenu menu = new JMenu("Recent");
        CACheMRUItems.addMenuItems(menu);
        // invokeLater is used because the click blocks the event thread in modal dialogs until the
        // test answers them.
        SwingUtilities.invokeLater(() -> menu.getItem(0).doClick());

        JDialog confirm = waitForDialog(JOptionPane.class);
        assertTrue(find(confirm, JOptionPane.class, p -> true).getMessage().toString().startsWith("File not found: " + missing));
        // Answering yes to the missing-file question brings up the file chooser.
        press(confirm, UIManager.getString("OptionPane.yesButtonText"));
        waitClosed(confirm);

        JDialog open = waitForDialog(JFileChooser.class);
        JFileChooser chooser = find(open, JFileChooser.class, c -> true);
        run(() -> chooser.setSelectedFiles(new File[] {sample}));
        press(open, chooser.getApproveButtonText());
        waitClosed(open);

        JDialog error = waitForDialog(JOptionPane.class);
        String message = find(error, JOptionPane.class, p -> true).getMessage().toString();
        // The error names the missing path and then the failure of the chosen file's openFiles.
        assertEquals("Could not open file " + missing + ": sample is broken", message);
        press(error, UIManager.getString("OptionPane.okButtonText"));
        waitClosed(error);
        // Lets the event queue finish the click before the list is checked.
        run(() -> { });
        // The missing entry has been removed from the list.
        assertEquals("", mruList());
    }

    /** L10: the README's example compiles against the library and opens files as its caller. */
    @Test
    public void l10ReadmeExampleOpensFiles() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compiles the example into the temporary folder against the test classpath; the compiler
        // output becomes the failure message.
        int status = ToolProvider.getSystemJavaCompiler().run(null, out, out, "-nowarn", "-d", dir.toString(),
                "-cp", System.getProperty("java.class.path"), "examples/ExampleApplication.java");
        assertEquals(0, status, out.toString());
        String file = Files.writeString(dir.resolve("x.csf"), "x").toString();
        // The parent is the test's loader, so the example and the test share one set of framework
        // classes.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            Class<?> example = loader.loadClass("ExampleApplication");
            CACheApplication sample = SwingDriver.onEdt(() -> (CACheApplication) example.getConstructor().newInstance());
            try {
                run(() -> sample.handleOpenFile(file));
                assertEquals(file, ((JFrame) sample.getOpenFrames().get(0)).getTitle());
                // Opening the file recorded its absolute path as the only recent entry.
                assertEquals(file, mruList());
                assertTrue(CACheApplication.bringToFront(file));
            } finally {
                run(() -> { ((JFrame) sample.getOpenFrames().get(0)).dispose(); sample.dispose(); });
            }
        }
    }

    /** exitApplication exits with the code it is given, after removing the temp folder. */
    @Test
    public void exitApplicationUsesItsExitCode() throws Exception {
        // Creates a nested folder under the temporary user path's cachetmp/proc_cache.
        File procCache = new File(dir.toFile(), "cachetmp/proc_cache/job");
        procCache.mkdirs();
        ProgramRunner child = ProgramRunner.run(null, null, TestApp.class.getName(), "3");
        // The child's exit code must be the 3 passed in; on failure its error output is shown.
        assertEquals(3, child.exitCode, child.err);
        assertFalse(procCache.getParentFile().exists());
    }
}
