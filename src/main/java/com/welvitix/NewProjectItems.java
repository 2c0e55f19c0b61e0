/*
 * Keeps an ordered, serializable list of new project items in which each item file appears at most
 * once, comparing files with File.equals.
 */
package com.welvitix;

import java.io.Serializable;
import java.util.ArrayList;

public class NewProjectItems implements Serializable {
	private static final long serialVersionUID = 59612127754088865L;
	
	private ArrayList<NewProjectItem> m_items = new ArrayList<>();
	
	public void add(NewProjectItem item, boolean checkPresence) {
		boolean alreadyPresent = false;
		// Every existing item is checked even after a match; File.equals compares pathnames, so
		// two spellings of one file count as different.
		for(NewProjectItem existingItem : m_items) {
			alreadyPresent |= item.getItemFile().equals(existingItem.getItemFile());
		}
		
		// Adding a second item with the same file keeps the first and drops the new one, whatever
		// its type.
		if(!alreadyPresent)
			m_items.add(item);
	}
	
	public int size() {
		return(m_items.size());
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public Iterable<NewProjectItem> getItems() {
		return(m_items);
	}
	
	public NewProjectItem getFirstItem() {
		// Null when the list is empty.
		return(m_items.size() > 0 ? m_items.get(0) : null);
	}

}
