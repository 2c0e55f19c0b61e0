/*
 * Opens the new-project dialog on an empty preference store and checks that it starts in the
 * default projects folder. The store is snapshotted and cleared first and restored in finally; the
 * folder is created only if missing and deleted only if this test created it. The dialog call runs
 * through SwingDriver while the test thread finds the dialog and cancels it so
 * showNewProjectDialog returns.
 */
package com.welvitix.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.welvitix.PreferenceStoreSnapshot;
import com.welvitix.SwingDriver;
import com.welvitix.WELVITIXPreferences;

/**
 * On a fresh preference store the new-project dialog opens in the default projects
 * folder (it threw NullPointerException before the folder had a default).
 */
public class CACheFileChooserProjectsTest {

    @Test
    public void newProjectDialogOpensInTheDefaultProjectsFolder() throws Exception {
        // Taken before the try, so restore runs whatever happens below.
        PreferenceStoreSnapshot snapshot = PreferenceStoreSnapshot.takeAndClear();
        File projects = null;
        boolean made = false;
        try {
            assertNotNull(WELVITIXPreferences.getDefaultProjectsPath());
            projects = new File(WELVITIXPreferences.getDefaultProjectsPath());
            // mkdirs returns false when the folder already exists, so made records ownership and
            // an existing folder is never removed.
            made = projects.mkdirs();
            CACheFileChooser chooser = new CACheFileChooser(null);
            // start runs the dialog call off the test thread and hands back its return value as a
            // future.
            CompletableFuture<Integer> result = SwingDriver.start(chooser::showNewProjectDialog);
            JDialog dialog;
            try {
                dialog = SwingDriver.waitFor(JDialog.class, d -> "Save".equals(d.getTitle()));
            } catch (AssertionError noDialog) {
                // When no "Save" dialog appears, reading the result surfaces any exception the
                // dialog call threw before showing; otherwise the wait failure is rethrown.
                result.get(1, TimeUnit.SECONDS);
                throw noDialog;
            }
            // The JFileChooser is the dialog's first content component; cancelling it on the event
            // thread ends the modal call.
            SwingUtilities.invokeAndWait(() -> ((JFileChooser) dialog.getContentPane().getComponent(0)).cancelSelection());
            assertEquals(JFileChooser.CANCEL_OPTION, result.get(10, TimeUnit.SECONDS));
            // The chooser's current directory, as a path string, must be the default projects
            // folder.
            assertEquals(projects.getPath(), chooser.getCurrentDirectory());
        } finally {
            // File.delete only removes an empty folder.
            if (made) projects.delete();
            snapshot.restore();
        }
    }
}
