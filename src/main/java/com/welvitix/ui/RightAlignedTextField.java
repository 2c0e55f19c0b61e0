/*
 * Text field whose text is placed at its trailing edge.
 */
package com.welvitix.ui;

import javax.swing.JTextField;

public class RightAlignedTextField extends JTextField {
  public RightAlignedTextField() {
    super();
    this.setHorizontalAlignment(TRAILING);
  }
}
