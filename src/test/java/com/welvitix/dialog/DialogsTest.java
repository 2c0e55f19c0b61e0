/*
 * Checks error reporting and the master-password setup dialog through real windows. Each modal
 * call starts through SwingDriver.start, the test thread waits for the window, reads it on the
 * event thread with onEdt and closes it by clicking a labelled button; answerOptionPane answers a
 * JOptionPane and returns its message. closeWindows disposes whatever is left open, so a failed
 * test cannot block the next one.
 */
package com.welvitix.dialog;

import static com.welvitix.SwingDriver.answerOptionPane;
import static com.welvitix.SwingDriver.click;
import static com.welvitix.SwingDriver.find;
import static com.welvitix.SwingDriver.onEdt;
import static com.welvitix.SwingDriver.start;
import static com.welvitix.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitix.CACheException;
import com.welvitix.CACheUserException;
import com.welvitix.ResourceManager;
import com.welvitix.SwingDriver;

import java.awt.Rectangle;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** L22 error reporting and P10. */
public class DialogsTest {

    @AfterEach
    void closeWindows() throws Exception {
        SwingDriver.disposeAll();
    }

    @Test
    void l22ErrorDialogShowsTheStackTraceAndExceptionsShowTheirMessage() throws Exception {
        // The constructor takes a resource key and getMessage gives that key's resolved text, so
        // the two must match.
        CACheUserException userException = new CACheUserException("MASTER_PASS_MATCH");
        String message = ResourceManager.getResource("MASTER_PASS_MATCH");
        assertEquals(message, userException.getMessage());

        start(() -> {
            ErrorDialog dialog = new ErrorDialog();
            dialog.setException(userException);
            dialog.setVisible(true);
            return null;
        });
        ErrorDialog shown = waitFor(ErrorDialog.class);
        // The second text area holds the stack trace.
        String trace = onEdt(() -> find(shown, JTextArea.class).get(1).getText());
        // The trace follows printStackTrace layout: class name, ": ", message, then one
        // tab-indented line per frame.
        assertTrue(trace.startsWith(CACheUserException.class.getName() + ": " + message + "\n\t"), trace);
        // The exception's first frame must appear in the text.
        assertTrue(trace.contains("\t" + userException.getStackTrace()[0]), trace);
        click(shown, ResourceManager.getResource("BUTTON_OK"));

        start(() -> {
            // showErrorModal shows the resolved message in an option pane, answered just below.
            userException.showErrorModal(null);
            return null;
        });
        assertEquals(message, answerOptionPane(JOptionPane.OK_OPTION));
        start(() -> {
            CACheException.showErrorDialog(null, new IllegalStateException("boom"));
            return null;
        });
        // For a plain exception the message ends with the exception's toString.
        assertTrue(((String) answerOptionPane(JOptionPane.OK_OPTION)).endsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    void errorDialogScrollsToTheLastFrameOfADeepTrace() throws Exception {
        IllegalStateException deep = new IllegalStateException("deep");
        // 300 frames with a long class name make the trace far taller than the dialog, so it must
        // scroll.
        StackTraceElement[] frames = new StackTraceElement[300];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new StackTraceElement("com.example.VeryLongClassNameForAWideFrame", "method" + i, "Frame.java", i);
        }
        deep.setStackTrace(frames);
        start(() -> {
            ErrorDialog dialog = new ErrorDialog();
            dialog.setException(deep);
            dialog.setVisible(true);
            return null;
        });
        ErrorDialog shown = waitFor(ErrorDialog.class);
        onEdt(() -> {
            JTextArea output = find(shown, JTextArea.class).get(1);
            // modelToView2D at the document length gives the rectangle just after the last
            // character, on the last line.
            Rectangle last = output.modelToView2D(output.getDocument().getLength()).getBounds();
            // the scrollable view reaches the last frame
            assertTrue(find(shown, JScrollPane.class).get(0).getViewport().getViewSize().height >= last.y + last.height, last.toString());
            return null;
        });
        click(shown, ResourceManager.getResource("BUTTON_OK"));
    }

    @Test
    void p10ShowsTheSetupDialog() throws Exception {
        // main opens the dialog and returns while it is showing, so the test waits for it here.
        SetupMasterPasswordDialog.main(new String[0]);
        SetupMasterPasswordDialog dialog = waitFor(SetupMasterPasswordDialog.class);
        // The prompt is the MASTER_PASS_INIT message with "8" filled in.
        assertEquals(ResourceManager.getMessage("MASTER_PASS_INIT", "8"), onEdt(() -> find(dialog, JTextArea.class).get(0).getText()));
        click(dialog, ResourceManager.getResource("BUTTON_CANCEL"));
        // An empty event-thread call flushes events queued by the click, so isShowing reflects the
        // cancel.
        onEdt(() -> null);
        assertFalse(dialog.isShowing());
        // Cancelling leaves no password.
        assertNull(dialog.getPassword());
    }
}
