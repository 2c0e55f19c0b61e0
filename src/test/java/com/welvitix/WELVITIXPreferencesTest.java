/*
 * Checks the typed preference store through its static getters and setters: defaults on an empty
 * store, round trips, server-name decoration, the similar-selection array, the overlay file parser
 * and archive extraction with the default temporary folder. freshStore snapshots and clears the
 * store before each test and restoreStore puts the snapshot back afterwards, so values set here
 * never reach the real preferences or other tests. The overlay test runs the parser on the Swing
 * event thread while the test thread waits for its information dialog and presses the button,
 * which is what lets the parse return.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L4: the typed preference store, its defaults, the enforced overlay and the settings built on it.
 */
public class WELVITIXPreferencesTest {

    /**
     * Ends with the separator so path defaults compare by plain concatenation, e.g. user.home
     * "/home/u" gives "/home/u/WelvitixUser".
     */
    private static final String HOME = System.getProperty("user.home") + File.separator;

    /**
     * Replaced in every freshStore and used once in restoreStore, so each test restores exactly
     * what it found.
     */
    private PreferenceStoreSnapshot snapshot;

    /**
     * JUnit gives each test its own temporary directory and deletes it afterwards.
     */
    @TempDir
    Path tmp;

    @BeforeEach
    public void freshStore() throws Exception {
        // Clearing is what makes the defaults checked below visible; leftover values would be read
        // instead.
        snapshot = PreferenceStoreSnapshot.takeAndClear();
    }

    @AfterEach
    public void restoreStore() throws Exception {
        // Runs even when a test fails, so the store always returns to its earlier contents.
        snapshot.restore();
    }

    @Test
    public void l4RoundTripsInEachSubsystemAndDefaultsWhenUnset() {
        // On the cleared store each getter falls back to its built-in default.
        assertEquals(19, WELVITIXPreferences.getMRULimit());
        assertTrue(WELVITIXPreferences.isBeautifyAuto());
        assertEquals(1.0, WELVITIXPreferences.getSTLBondRadius());
        assertEquals(HOME + "WelvitixUser", WELVITIXPreferences.getCACheUserPath());
        assertEquals("7.1", WELVITIXPreferences.getCurrent_version());
        // The last file type read has no default, so null comes back.
        assertNull(WELVITIXPreferences.getLastFileTypeRead());
        // the projects folder has a default, named per edition (JP unless -Dedition=EU)
        assertEquals(HOME + (WELVITIXPreferences.getEdition() == Edition.JP ? WELVITIXPreferences.PROJECTS_FOLDER_NAME_JP
                : WELVITIXPreferences.PROJECTS_FOLDER_NAME_EU), WELVITIXPreferences.getDefaultProjectsPath());

        // One setter from each subsystem, plus raw bytes under USER and a string under
        // PROJECTLEADER, so the round trip covers several kinds of stored value.
        WELVITIXPreferences.setMRULimit(7);
        WELVITIXPreferences.setBeautifyAuto(false);
        WELVITIXPreferences.setSTLBondRadius(2.5);
        WELVITIXPreferences.setCACheUserPath("/somewhere/user");
        WELVITIXPreferences.setDataPreference("blob", new byte[] {1, 2, 3}, WELVITIXPreferences.USER);
        WELVITIXPreferences.setPreference("leader", "Ann", WELVITIXPreferences.PROJECTLEADER);
        WELVITIXPreferences.setCurrent_build("1234");
        assertEquals(7, WELVITIXPreferences.getMRULimit());
        assertFalse(WELVITIXPreferences.isBeautifyAuto());
        assertEquals(2.5, WELVITIXPreferences.getSTLBondRadius());
        assertEquals("/somewhere/user", WELVITIXPreferences.getCACheUserPath());
        assertArrayEquals(new byte[] {1, 2, 3}, WELVITIXPreferences.getDataPreference("blob", WELVITIXPreferences.USER));
        assertEquals("Ann", WELVITIXPreferences.getPreference("leader", WELVITIXPreferences.PROJECTLEADER));
        assertEquals("1234", WELVITIXPreferences.getCurrent_build());

        // Null is accepted and reads back as null rather than the default path.
        WELVITIXPreferences.setCACheUserPath(null);
        assertNull(WELVITIXPreferences.getCACheUserPath());
    }

    // the items-removed message has a key of its own
    @Test
    public void itemsRemovedFlagDoesNotTurnOffTheHitListImportDialog() {
        // Turning the items-removed flag off must leave the hit-list import flag at its default
        // true; if both shared a key the last assert would fail.
        assertTrue(WELVITIXPreferences.getShowItemsRemovedMessageDialog());
        WELVITIXPreferences.setShowItemsRemovedMessageDialog(false);
        assertFalse(WELVITIXPreferences.getShowItemsRemovedMessageDialog());
        assertTrue(WELVITIXPreferences.getShowHitListImportDialog());
    }

    @Test
    public void serverNamesAndSelectSimilarSettings() {
        // With no default server set, localhost gets " (default)" added, and a name already
        // carrying the suffix has it removed, so decorating toggles the suffix.
        assertEquals("localhost (default)", WELVITIXPreferences.getServerNameDecorated("localhost"));
        assertEquals("hostB", WELVITIXPreferences.getServerNameDecorated("hostB (default)"));
        // Once hostB is the default server the suffix moves to hostB and localhost loses it.
        WELVITIXPreferences.setDefaultCalculationServer("hostB");
        assertEquals("hostB (default)", WELVITIXPreferences.getServerNameDecorated("hostB"));
        assertEquals("localhost", WELVITIXPreferences.getServerNameDecorated("localhost (default)"));

        // The default selection array has seven entries.
        assertArrayEquals(new int[] {1, 1, 0, 0, 0, 1, 0}, WELVITIXPreferences.getSimilarSettings());
        WELVITIXPreferences.setSelectSimilarSettings(new int[] {0, 1, 1, 0, 1, 0, 1});
        // The assert below shows that a two-element array leaves the stored seven values as they
        // were.
        WELVITIXPreferences.setSelectSimilarSettings(new int[] {1, 1});
        assertArrayEquals(new int[] {0, 1, 1, 0, 1, 0, 1}, WELVITIXPreferences.getSimilarSettings());
    }

    /**
     * The install-path overlay is read first, the user one second; a bad line is listed in an
     * information dialog (found and closed here) while the good lines still apply.
     */
    @Test
    public void enforcedOverlayFromInstallAndUserPaths() throws Exception {
        // Separate folders stand for the install and user paths so each holds its own
        // pref_overlay.txt.
        File install = Files.createDirectories(tmp.resolve("install")).toFile();
        File user = Files.createDirectories(tmp.resolve("user")).toFile();
        // Lines take the form "N:Key=value"; the comment and blank line must not show up at the
        // end of the dialog's list.
        Files.writeString(new File(install, "pref_overlay.txt").toPath(),
                "# enforced\n\n2:BeautifyAuto=false\n2:MRULimit=7\n1:CACheProgramGroup=Lab\n");
        // The user file is read second, so its MRULimit of 9 wins over the install file's 7; "not
        // a setting" is the malformed line the dialog must end with.
        Files.writeString(new File(user, "pref_overlay.txt").toPath(), "2:MRULimit=9\n2:NoSuchKey=1\nnot a setting\n");
        // The parser finds both overlay files through these two preference paths.
        WELVITIXPreferences.setCAChePath(install.getPath());
        WELVITIXPreferences.setCACheUserPath(user.getPath());

        // Completes only once parseEnforcedPreferences returns, which needs the modal dialog
        // closed first.
        CompletableFuture<Void> parsed = new CompletableFuture<>();
        // The parser shows a modal dialog, so it runs on the event thread while this thread looks
        // for the dialog.
        SwingUtilities.invokeLater(() -> {
            WELVITIXPreferences.parseEnforcedPreferences(null);
            parsed.complete(null);
        });
        // Blocks until a dialog titled "External Settings" appears.
        JDialog dialog = SwingDriver.waitFor(JDialog.class, d -> "External Settings".equals(d.getTitle()));
        // The option pane is the dialog's first content component.
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertTrue(pane.getMessage().toString().endsWith("not recognized:\nnot a setting"), pane.getMessage().toString());
        // Pressing the button on the event thread closes the modal dialog and lets the parser go
        // on.
        SwingUtilities.invokeAndWait(() -> findButton(pane).doClick());
        // Waits up to ten seconds for the parse to finish before its results are read.
        parsed.get(10, TimeUnit.SECONDS);

        // Good lines from both files apply despite the bad one: BeautifyAuto and CACheProgramGroup
        // from install, MRULimit 9 from user.
        assertFalse(WELVITIXPreferences.isBeautifyAuto());
        assertEquals(9, WELVITIXPreferences.getMRULimit());
        assertEquals("Lab", WELVITIXPreferences.getCACheProgramGroup());
    }

    /**
     * Depth-first search for the first JButton anywhere in the container tree; returns null when
     * there is none.
     */
    private static JButton findButton(java.awt.Container container) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof JButton) return (JButton) child;
            if (child instanceof java.awt.Container) {
                JButton button = findButton((java.awt.Container) child);
                if (button != null) return button;
            }
        }
        return null;
    }

    // the default temporary folder exists, so archived items extract on a fresh machine
    @Test
    public void archivedItemExtractsWithTheDefaultTemporaryFolder() throws Exception {
        // A zip with one entry "run/a.csf" holding the text "atoms".
        File zip = tmp.resolve("data.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("run/a.csf"));
            out.write("atoms".getBytes(StandardCharsets.UTF_8));
        }
        // A path through the zip file, zip/run/a.csf, names the entry inside the archive;
        // extraction writes into the default temporary folder, which must exist on a fresh store.
        File extracted = Util.extractArchived(new File(zip, "run/a.csf"), false);
        assertEquals("atoms", Files.readString(extracted.toPath()));
    }
}
