/*
 * Text field that beeps and consumes key events for characters in the ignore list. In numeric-only
 * mode it also rejects letters, and it rejects any character the checkPrefixChar hook refuses; all
 * other events pass to JTextField.
 */
package com.welvitix.ui;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class FilteredTextField extends JTextField {
  protected String m_charsToIgnore;
  protected boolean m_NumbersOnly = false;

  public FilteredTextField(String charsToIgnore) {
    super();
    m_charsToIgnore = charsToIgnore;
  }

  public FilteredTextField(String charsToIgnore, int cols) {
    super(cols);
    m_charsToIgnore = charsToIgnore;
  }

  public void setNumericOnly(boolean flag) {
    m_NumbersOnly = flag;
  }

  public void processKeyEvent(KeyEvent ev) {
    char c = ev.getKeyChar();
    // The Alt check lets Alt key combinations through in numeric-only mode; ignored characters are
    // rejected regardless of Alt.
    if (((m_NumbersOnly &&
      Character.isLetter(c)) && !ev.isAltDown()) ||
      m_charsToIgnore.indexOf(c) > -1) {
      getToolkit().beep();
      ev.consume();
      return;
    } else if (checkPrefixChar(c)) {
      getToolkit().beep();
      ev.consume();
    } else {
      super.processKeyEvent(ev);
    }
  }

  /**
   * The default accepts every character; subclasses override it to refuse characters by context.
   */
  protected boolean checkPrefixChar(char c) {
    return false;
  }
}
