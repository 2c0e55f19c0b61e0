/*
 * Runs Util's Swing helpers inside invokeAndWait, so all component work happens on the event
 * thread. It covers nested wait cursors and their input blocking, cascading and tiling of frames
 * over a given screen rectangle, the display bounds, menu mnemonics and toolbar buttons. The
 * frames are never shown. Only their bounds are compared, and finally blocks dispose of them.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * L14: the Swing helpers of Util (run under xvfb-run).
 */
public class UtilSwingTest {

    /**
     * Sends one synthetic key press straight to each key listener, bypassing the event queue, and
     * reports whether any listener consumed it. A blocking listener installed by the wait cursor
     * therefore shows up as true.
     */
    private static boolean keyBlocked(JPanel panel) {
        // A new JPanel's listeners are the only ones reached, so before and after the wait cursor
        // the result depends only on what setWaitCursor added.
        KeyEvent event = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
        for (KeyListener listener : panel.getKeyListeners())
            listener.keyPressed(event);
        return event.isConsumed();
    }

    @Test
    public void l14WaitCursorWindowsAndToolBar() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // nested wait cursors unwind in reverse order; mouse and keys are blocked meanwhile
            JPanel panel = new JPanel();
            Cursor hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            panel.setCursor(hand);
            Util.setWaitCursor(panel, true);
            // Each nested true call adds one mouse listener, so two levels give two, and the
            // cursor stays the wait cursor.
            Util.setWaitCursor(panel, true);
            assertEquals(Cursor.WAIT_CURSOR, panel.getCursor().getType());
            assertEquals(2, panel.getMouseListeners().length);
            assertTrue(keyBlocked(panel), "keys were not blocked");
            // Only after as many false calls as true ones do the hand cursor come back and all
            // listeners go.
            Util.setWaitCursor(panel, false);
            Util.setWaitCursor(panel, false);
            assertEquals(hand, panel.getCursor());
            assertEquals(0, panel.getMouseListeners().length);
            assertFalse(keyBlocked(panel));

            Vector<JFrame> frames = new Vector<>();
            for (int i = 0; i < 3; i++)
                frames.add(new JFrame());
            try {
                Util.cascadeWindows(frames);
                // Cascaded, the second of three frames is expected at (22, 44) with a 600 × 600
                // size.
                assertEquals(new Rectangle(22, 44, 600, 600), frames.get(1).getBounds());
                Rectangle screen = new Rectangle(0, 0, 1000, 800);
                // Of the three cascaded frames, two are expected to fall inside the 30 × 60
                // rectangle at the origin.
                assertEquals(2, Util.getLocalWindows(frames, new Rectangle(0, 0, 30, 60)).size());
                // Three frames on 1000 × 800 make a 2 × 2 grid of 500 × 400 cells. The selected
                // frames.get(2) takes the top-left cell, then the others follow in list order: 0
                // to its right and 1 below it.
                Util.tileWithoutSharedWindow(frames, screen, frames.get(2));
                assertEquals(new Rectangle(0, 0, 500, 400), frames.get(2).getBounds());
                assertEquals(new Rectangle(500, 0, 500, 400), frames.get(0).getBounds());
                assertEquals(new Rectangle(0, 400, 500, 400), frames.get(1).getBounds());
            } finally {
                frames.forEach(JFrame::dispose);
            }
            assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration().getBounds(), Util.getDisplayRectangle());

            JMenuItem item = new JMenuItem();
            // The mnemonic comes from the resource for CLEAR_MENU, whose text is "Clear Menu",
            // giving 'C'.
            Util.assignMnemonic(item, "CLEAR_MENU");
            assertEquals('C', item.getMnemonic());
            JToolBar tools = new JToolBar();
            Util.addActionToToolBar(tools, new AbstractAction("Run") {
                public void actionPerformed(ActionEvent e) { }
            });
            JButton button = (JButton) tools.getComponent(0);
            // The toolbar button is expected to show no text and no painted border.
            assertNull(button.getText());
            assertFalse(button.isBorderPainted());
        });
    }

    /** Issues 15 and 18: each window of the tiles gets its own cell, also on a display that does not start at x = 0. */
    @Test
    public void l14TilingGivesEveryWindowItsCell() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Vector<JFrame> frames = new Vector<>();
            for (int i = 0; i < 4; i++)
                frames.add(new JFrame());
            try {
                // 3 documents and the shared window frames.get(2), with the last document selected
                ArrayList<JFrame> shared = new ArrayList<>(List.of(frames.get(2)));
                // Three documents over 1000 × 900 with frames.get(2) shared and frames.get(3)
                // selected. The documents get 500 × 286 cells, the selected one first at the top
                // left, then 0 and 1. The shared window gets the full 1000-pixel width below them,
                // at y = 594.
                Util.tileWithSharedWindow(frames, new Rectangle(0, 0, 1000, 900), shared, frames.get(3));
                assertEquals(new Rectangle(0, 0, 500, 286), frames.get(3).getBounds());
                assertEquals(new Rectangle(500, 0, 500, 286), frames.get(0).getBounds());
                assertEquals(new Rectangle(0, 308, 500, 286), frames.get(1).getBounds());
                assertEquals(new Rectangle(0, 594, 1000, 327), frames.get(2).getBounds());
                // on a display at x = 800, the shared window stays on it too
                Util.tileWithSharedWindow(frames, new Rectangle(800, 0, 800, 600), shared, frames.get(0));
                for (int i : new int[] {0, 1, 3})
                    assertTrue(new Rectangle(800, 0, 800, 600).contains(frames.get(i).getBounds()));
                assertEquals(new Rectangle(800, 396, 800, 228), frames.get(2).getBounds());

                // Without a shared window, four frames over 800 × 1200 at x = 800 form a 2 × 2
                // grid of 400 × 600 cells. The selected frames.get(0) goes first, so frames 1, 2
                // and 3 fill the remaining cells. frames.get(2) is tiled like any other frame
                // here.
                Util.tileWithoutSharedWindow(frames, new Rectangle(800, 0, 800, 1200), frames.get(0));
                assertEquals(new Rectangle(1200, 0, 400, 600), frames.get(1).getBounds());
                assertEquals(new Rectangle(800, 600, 400, 600), frames.get(2).getBounds());
                assertEquals(new Rectangle(1200, 600, 400, 600), frames.get(3).getBounds());
            } finally {
                frames.forEach(JFrame::dispose);
            }
        });
    }
}
