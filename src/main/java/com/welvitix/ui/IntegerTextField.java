/*
 * Numeric-only text field that also filters punctuation and spaces. It can install a
 * RangeCheckedDocument, which refuses any insertion whose resulting text does not parse as an int
 * within the range.
 */
package com.welvitix.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class IntegerTextField extends FilteredTextField {

  private static String filtered = "`~!@#$%^&*()_+=\\|\"':;?/>.<, ";
  /**
   * Stays null until a range is given; getMinimum and getMaximum throw NullPointerException while
   * it is null.
   */
  private RangeCheckedDocument m_RangeChecker = null;

  public IntegerTextField() {
    super(filtered);
    setNumericOnly(true);
  }

  public IntegerTextField(int min, int max) {
    super(filtered);
    setNumericOnly(true);
    m_RangeChecker = new RangeCheckedDocument(min, max);
    setDocument(m_RangeChecker);
  }

  public void setRange(int min, int max) {
    // The first call installs a new, empty document, so text already in the field is no longer
    // shown.
    if (m_RangeChecker == null) {
      m_RangeChecker = new RangeCheckedDocument(min, max);
      this.setDocument(m_RangeChecker);
    }
    m_RangeChecker.SetRange(min, max);
  }

  public int getMinimum() {
    return m_RangeChecker.getMinimum();
  }

  public int getMaximum() {
    return m_RangeChecker.getMaximum();
  }

  public void setValue(int value) {
    setText(Integer.toString(value));
  }

  /* Convenience overload for long values; the value is cast to int. */
  public void setValue(long value) {
    // Values outside the int range wrap: 4294967297L becomes 1.
    setText(Integer.toString((int) value));
  }

  public int getValue() {
    // Empty text or a lone minus sign throws NumberFormatException.
    return Integer.parseInt(getText());
  }

  protected boolean checkPrefixChar(char c) {
    // A minus is refused once any text exists, wherever the caret is.
    return c == '-' && getDocument().getLength() > 0;
  }

  class RangeCheckedDocument extends PlainDocument {
    private int m_Min;
    private int m_Max;

    public RangeCheckedDocument(int min, int max) {
      m_Min = min;
      m_Max = max;
    }

    public void SetRange(int min, int max) {
      m_Min = min;
      m_Max = max;
    }

    public int getMinimum() {
      return m_Min;
    }

    public int getMaximum() {
      return m_Max;
    }

    public void insertString(int offset, String string,
                             AttributeSet attributes) throws BadLocationException {
      if (string == null) {
        return;
      }

      String newValue;

      // The whole resulting text is checked, not just the inserted string. Content "12" with "5"
      // inserted at offset 1 gives "152", which beeps if max is 100.
      int length = getLength();
      if (length == 0) {
        newValue = string;
      } else {
        String currentContent = getText(0, length);
        StringBuffer currentBuffer = new StringBuffer(currentContent);
        currentBuffer.insert(offset, string);
        newValue = currentBuffer.toString();
      }

      try {
        // Partial input must already lie in range: with min 10, typing 5 first beeps. A lone "-"
        // does not parse either, so negative values can only be inserted whole.
        int value = Integer.parseInt(newValue);
        if (value < m_Min || value > m_Max) {
          getToolkit().beep();
        } else {
          super.insertString(offset, string, attributes);
        }
      } catch (NumberFormatException exception) {
        getToolkit().beep();
      }
    }
  }
}
