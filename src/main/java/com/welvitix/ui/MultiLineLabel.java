/*
 * Read-only, unfocusable text area that wraps at word boundaries and copies a plain JLabel's
 * background, with no border, so it looks like a wrapping label. When italics is set, it also uses
 * that label's font in italics.
 */
package com.welvitix.ui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class MultiLineLabel extends JTextArea {

  private static final long serialVersionUID = -466673847861392544L;

  public MultiLineLabel(String text, boolean italics) {
    super(text);

    this.setEditable(false);
    this.setFocusable(false);
    this.setLineWrap(true);
    this.setWrapStyleWord(true);
    JLabel refLabel = new JLabel();
    this.setBackground(refLabel.getBackground());
    this.setBorder(null);
    if (italics) {
      this.setFont(refLabel.getFont().deriveFont(Font.ITALIC));
    }
  }
}
