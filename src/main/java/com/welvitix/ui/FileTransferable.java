package com.welvitix.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

/**
 * <code>FileTransferable</code> provides a Transferable
 * implementation for a file object reference.  Use this when
 * you don't want to generate actual textual data and just want
 * to share a reference to a File object.
 *
 */

public class FileTransferable implements Transferable {

  /**
   * Drop and paste targets must compare against this constant to get the File back.
   */
  public static final DataFlavor INFO_FLAVOR =
    new DataFlavor(FileTransferable.class, "FileTransferable");

  /**
   * One array is shared by all instances and returned as is, so writing into it changes every
   * instance.
   */
  static DataFlavor[] m_Flavors = {INFO_FLAVOR};

  protected File m_File;

  /**
   * Construct a FileTransferable object with a file.
   *
   * @param path The file to use for data flavor data.
   */
  public FileTransferable(File path) {
    super();
    m_File = path;
  }

  /**
   * Return the file represented by this objet.
   *
   * @return The file this object was constructed with.
   */
  public File getFile() {
    return m_File;
  }

  /* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
  public DataFlavor[] getTransferDataFlavors() {
    return m_Flavors;
  }

  /* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // This is the only flavor offered; no file-list or text flavor is provided.
    return flavor.equals(INFO_FLAVOR);
  }

  /* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    // The File is returned as constructed, null included.
    if (flavor.equals(INFO_FLAVOR)) {
      return m_File;
    }
    throw new UnsupportedFlavorException(flavor);
  }
} // FileTransferable
