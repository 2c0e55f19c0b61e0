/*
 * Tests the progress dialogs, with all component access on the event thread through
 * SwingDriver.onEdt. ProgressDialog is checked for weighted steps and cancelling,
 * ModalProgressMonitor for its closed and cancelled state, and ProgressDialog.main for its two
 * demo windows. After each test every window is disposed, so a failed test leaves no modal dialog
 * to block the next one.
 */
package com.welvitix;

import static com.welvitix.SwingDriver.find;
import static com.welvitix.SwingDriver.onEdt;
import static com.welvitix.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** L21 progress UI and P9. */
public class ProgressTest {

    @AfterEach
    void closeWindows() throws Exception {
        SwingDriver.disposeAll();
    }

    @Test
    void l21WeightedStepsFillTheBarAndCancelIsReported() throws Exception {
        // LinkedHashMap keeps insertion order, so the steps run Reading, Processing, Writing, with
        // weights 10, 70 and 20 that add up to 100.
        Map<String, Integer> steps = new LinkedHashMap<>();
        steps.put("Reading", 10);
        steps.put("Processing", 70);
        steps.put("Writing", 20);
        ProgressDialog dialog = onEdt(() -> new ProgressDialog(null, "Multi", "Cancelling...", steps));
        JProgressBar bar = find(dialog, JProgressBar.class).get(0);
        onEdt(() -> {
            dialog.setVisible(true);
            // Half of the first step, of weight 10, shows as 5 on the bar.
            dialog.setProgressValue(50);
            assertEquals(5, bar.getValue());
            dialog.nextStep();
            assertEquals("Processing", bar.getString());
            // In Processing, 10 already done plus half of 70 gives 45.
            dialog.setProgressValue(50);
            assertEquals(45, bar.getValue());
            // Setting 20 after 50 leaves the bar at 45, so progress is expected never to move back
            // within a step.
            dialog.setProgressValue(20);
            assertEquals(45, bar.getValue());
            dialog.nextStep();
            // Finishing Processing counts its full weight: 10 + 70 = 80.
            assertEquals(80, bar.getValue());
            // The first button in the dialog acts as cancel. After it, the bar shows the cancel
            // text, and the next progress update disposes the dialog.
            find(dialog, JButton.class).get(0).doClick();
            assertTrue(dialog.isCancelled());
            assertEquals("Cancelling...", bar.getString());
            dialog.setProgressValue(100);
            assertFalse(dialog.isDisplayable());
            return null;
        });
    }

    @Test
    void monitorIsClosedOnlyAfterCloseOrCancel() throws Exception {
        // isClosed() was true before the popup and never true after close() or cancel.
        ModalProgressMonitor delayed = onEdt(() -> new ModalProgressMonitor(null, "Work", "note", 0, 100, 500, 2000));
        assertFalse(delayed.isClosed());

        ModalProgressMonitor shown = onEdt(() -> new ModalProgressMonitor(null, "Work", "note", 0, 100, false));
        assertFalse(shown.isClosed());
        onEdt(() -> {
            // Reaching the maximum of 100 closes the monitor.
            shown.setProgress(100);
            return null;
        });
        assertTrue(shown.isClosed());

        ModalProgressMonitor cancelled = onEdt(() -> new ModalProgressMonitor(null, "Work", "note", 0, 100, false));
        // Only the cancelled monitor's popup is showing now, because the first one closed at 100.
        // Its cancel button is found by the look and feel's cancel text.
        JDialog dialog = waitFor(JDialog.class, d -> !find(d, JOptionPane.class).isEmpty());
        onEdt(() -> {
            for (JButton button : find(dialog, JButton.class)) {
                if (button.getText().equals(UIManager.getString("OptionPane.cancelButtonText"))) {
                    button.doClick();
                }
            }
            return null;
        });
        assertTrue(cancelled.isCanceled());
        assertTrue(cancelled.isClosed());
    }

    @Test
    void p9ShowsBothDemoDialogs() throws Exception {
        ProgressDialog.main(new String[0]);
        // main opens both dialogs, and each is found by its title within waitFor's 10 s.
        waitFor(ProgressDialog.class, d -> d.getTitle().equals("Single"));
        ProgressDialog multi = waitFor(ProgressDialog.class, d -> d.getTitle().equals("Multi"));
        assertEquals("Reading", onEdt(() -> multi.getCurrentStepName()));
    }
}
