package com.welvitix.ui;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows only firstItem until the popup opens, then switches to the full model.
 */
public class JComboBoxEx
        extends JComboBox
        implements PopupMenuListener {

  private ComboBoxModel m_Model;

  /**
   * Creates a duplicate combo box component.  If the second choice is
   * actually used (by clicking on it), the model of the combo box is
   * switch to the given model..  This logic allows a combo box to appear
   * empty, but still choose from a range of options.
   *
   * @param firstItem The text to put in the first combo box item if you never get a replacement.
   * @param aModel    The replacement model if you actually click on the combo box.
   */

  public JComboBoxEx(String firstItem, ComboBoxModel aModel) {
    super();
    String[] item = {firstItem};
    setModel(new DefaultComboBoxModel<>(item));
    m_Model = aModel;
    super.addPopupMenuListener(this);
  }

  public JComboBoxEx(String firstItem, Object[] items) {
    super();
    String[] item = {firstItem};
    setModel(new DefaultComboBoxModel<>(item));
    m_Model = new DefaultComboBoxModel<>(items);
    super.addPopupMenuListener(this);
  }

  public JComboBoxEx(String firstItem, Vector<?> items) {
    super();

    String[] item = {firstItem};
    setModel(new DefaultComboBoxModel<>(item));

    m_Model = new DefaultComboBoxModel<>(items);

    super.addPopupMenuListener(this);
  }

  /**
   * Swaps in the full model each time the popup is about to open. firstItem is absent from m_Model
   * unless the caller included it.
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    if (e.getSource() instanceof JComboBoxEx) {
      this.setModel(m_Model);
    }
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }
}
