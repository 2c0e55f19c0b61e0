/*
 * Pairs a file with its document type as one serializable entry in a project's new-item list, and
 * exposes a public clone.
 */
package com.welvitix;

import java.io.File;
import java.io.Serializable;

public class NewProjectItem implements Serializable, Cloneable {
	private static final long serialVersionUID = 2483299977831479645L;
	
	private File itemFile;
	private DocumentType itemType;
	
	public NewProjectItem(File itemFile, DocumentType itemType) {
		this.itemFile = itemFile;
		this.itemType = itemType;
	}
	
	public File getItemFile() {
		return (itemFile);
	}

	public DocumentType getItemType() {
		return itemType;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return(super.clone());
	}

}
