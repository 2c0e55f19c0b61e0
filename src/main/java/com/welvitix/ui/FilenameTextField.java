/*
 * Text field that drops keystrokes of the characters in filtered, with a static check for the same
 * characters in a whole string.
 */
package com.welvitix.ui;

public class FilenameTextField extends FilteredTextField {

  private static String filtered = "\\/:*?&><|\"";

  public FilenameTextField() {
    super(filtered);
  }

  public FilenameTextField(int cols) {
    super(filtered, cols);
  }

  /**
   * Returns false on the first filtered character found; a null string throws
   * NullPointerException.
   */
  public static boolean legalString(String theString) {
    for (int i = 0; i < filtered.length(); i++) {
      if (theString.indexOf(filtered.charAt(i)) > -1) {
        return false;
      }
    }
    return true;
  }
}
