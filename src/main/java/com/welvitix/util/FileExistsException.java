/*
 * IOException that carries the file that already exists, available through getFile.
 */
package com.welvitix.util;

import java.io.File;
import java.io.IOException;

public class FileExistsException extends IOException {
  private File m_File = null;

  public FileExistsException(File file) {
    super("The file already exists");
    m_File = file;
  }

  public File getFile() {
    return m_File;
  }

}
