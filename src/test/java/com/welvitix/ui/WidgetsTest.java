/*
 * Drives the custom Swing widgets on the event thread through onEdt, which runs each body there
 * and hands back its result. Text fields get synthetic KEY_TYPED events, and GriddedPanel's
 * placement is read back from its GridBagLayout. Each JComboBoxEx is shown in a frame to compare
 * its item count before and after its popup opens.
 */
package com.welvitix.ui;

import static com.welvitix.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** L24 widgets. */
public class WidgetsTest {

    /**
     * processKeyEvent is called directly with a typed event that carries only the character,
     * bypassing focus; a KEY_TYPED event must have the key code VK_UNDEFINED.
     */
    private static void type(FilteredTextField field, char c) {
        field.processKeyEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    }

    @Test
    void l24FieldsFilterInputAndPanelPlacesByRowAndColumn() throws Exception {
        onEdt(() -> {
            IntegerTextField number = new IntegerTextField(0, 100);
            // Typing 4, x, 2, - leaves 42, because the letter and the minus sign are dropped.
            type(number, '4');
            type(number, 'x');
            type(number, '2');
            type(number, '-');
            assertEquals(42, number.getValue());
            // Setting 150, above the maximum of 100, leaves the field empty rather than clamping
            // to 100.
            number.setText("150");
            assertEquals("", number.getText());
            number.setValue(99);
            assertEquals(99, number.getValue());

            FilenameTextField name = new FilenameTextField();
            type(name, 'a');
            // The slash is refused as it is typed; legalString rejects * but allows spaces and
            // dots.
            type(name, '/');
            assertEquals("a", name.getText());
            assertFalse(FilenameTextField.legalString("a*b"));
            assertTrue(FilenameTextField.legalString("a b.txt"));

            GriddedPanel panel = new GriddedPanel();
            JLabel label = new JLabel("x");
            // The row comes before the column, so 3 becomes gridy and 2 becomes gridx; this
            // HORIZONTAL placement is given weightx 1.0.
            panel.addComponent(label, 3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
            GridBagConstraints placed = ((GridBagLayout) panel.getLayout()).getConstraints(label);
            assertEquals(3, placed.gridy);
            assertEquals(2, placed.gridx);
            assertEquals(1.0, placed.weightx);
            return null;
        });
    }

    @Test
    void comboBoxSwapsInTheFullModelWhenItsPopupOpens() throws Exception {
        // the ComboBoxModel constructor never listened to its popup.
        ComboBoxModel<String> full = new DefaultComboBoxModel<>(new String[] {"a", "b", "c"});
        Vector<String> items = new Vector<>(java.util.List.of("a", "b", "c"));
        // Each constructor form, with a model, an array or a Vector, must start with only the
        // first item and hold all three items once its popup opens.
        for (JComboBox<?> combo : new JComboBox<?>[] {new JComboBoxEx("first", full),
                new JComboBoxEx("first", items.toArray()), new JComboBoxEx("first", items)}) {
            int[] sizes = onEdt(() -> {
                // The combo is placed in a visible frame before showPopup is called, and the frame
                // is disposed before the two counts are returned.
                JFrame frame = new JFrame();
                frame.add(combo);
                frame.pack();
                frame.setVisible(true);
                int before = combo.getItemCount();
                combo.showPopup();
                int after = combo.getItemCount();
                frame.dispose();
                return new int[] {before, after};
            });
            assertEquals(1, sizes[0]);
            assertEquals(3, sizes[1]);
        }
    }
}
