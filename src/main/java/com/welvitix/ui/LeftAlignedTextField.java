/*
 * Text field whose text is placed at its leading edge.
 */
package com.welvitix.ui;

import javax.swing.JTextField;

public class LeftAlignedTextField extends JTextField {
  public LeftAlignedTextField() {
    super();
    this.setHorizontalAlignment(LEADING);
  }
}
