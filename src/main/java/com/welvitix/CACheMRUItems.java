package com.welvitix;

import com.welvitix.util.ListPreference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * the MRU list of CACheApplication of type File
 */
public class CACheMRUItems
{
	//most recent elements
	private static ListPreference m_listPref;

	/**
	 * constructor
	 *
	 * @param system
	 */
	public CACheMRUItems(int system)
	{
		// set the MRU list for the files
		m_listPref = new ListPreference(system, WELVITIXPreferences.MRU_FILES, WELVITIXPreferences.getMRULimit());
	}

	/**
	 * add the MRU items from the Preference Manager to the menu
	 *
	 * @param menu the menu to add them to
	 */
	public static void addMenuItems(JMenu menu)
	{
		//get the iterator on the MRU list for files and add it to the menu
		final Iterator fileList = m_listPref.getElementIterator();
		// Requires a CACheMRUItems to have been constructed, since the constructor sets this
		// shared static list. Entries are numbered from 1 and capped at the list's current size.
		int counter = 1;
		while (fileList.hasNext() && counter <= m_listPref.getSize()) {
			// Declared final so the listener below can capture this entry's name.
			final String fileName = (String) fileList.next();
			JMenuItem tmpMenuItem = menu.add(counter + " " + fileName);
			counter++;
			tmpMenuItem.addActionListener (new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						File f = new File(fileName);
						if (!f.exists()) throw new FileNotFoundException("File not found: " + fileName);

						// A project that is already open is brought forward instead of being
						// opened again.
						if (!CACheApplication.bringToFront(fileName)) CACheApplication.open(fileName);
					}
					catch (Exception e)
					{
						// Either failure drops the entry from the list. A missing file also offers
						// the open dialog.
						if (e instanceof FileNotFoundException)
						{
							// pop up error dialog
							int choice = JOptionPane.showConfirmDialog(CACheApplication.getApplication(),
									ResourceManager.getResource("FILE_NOT_FOUND_ERROR") + " " + fileName + "\n" +
									ResourceManager.getResource("FILE_NOT_FOUND_OPTION"),
									ResourceManager.getResource("ERROR_TITLE_KEY"),
									JOptionPane.YES_NO_OPTION);

							if (choice == JOptionPane.YES_OPTION)
							{
								try
								{
									CACheApplication.openChemicalSample(CACheApplication.getApplication());
								}
								catch (Exception e1)
								{
									// pop up error dialog
									JOptionPane.showMessageDialog(CACheApplication.getApplication(),
											ResourceManager.getResource("FILE_OPEN_ERROR") + " " + fileName + ": " + e1.getMessage(),
											ResourceManager.getResource("ERROR_TITLE_KEY"),
											JOptionPane.ERROR_MESSAGE);
								}
							}
						}
						else
						{
							// pop up error dialog
							JOptionPane.showMessageDialog(CACheApplication.getApplication(),
									ResourceManager.getResource("FILE_OPEN_ERROR") + "\n" + fileName + ":\n" + e.getMessage(),
									ResourceManager.getResource("ERROR_TITLE_KEY"),
									JOptionPane.ERROR_MESSAGE);
						}

						// remove the element from the list
						m_listPref.removeElement(fileName);
						m_listPref.updatePreferences();

						// treat this like it is not found!
						return;
					}
					// we succeded in loading file so replace the old one with the current version on the
					// preferences list.
					m_listPref.removeElement(fileName);
					// On success the entry moves to the front of the stored list. Only the stored
					// list changes here; the menu items built above are not updated.
					m_listPref.addFirst(fileName);
					m_listPref.updatePreferences();
				}
			});
		}

		JMenuItem clear = new JMenuItem(ResourceManager.getResource("CLEAR_MENU"));
		clear.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_listPref.removeAll();
				m_listPref.updatePreferences();
			}});

		// The separator appears only when there are entries. With no entries, Clear is shown but
		// disabled.
		if (m_listPref.getSize()>0) menu.addSeparator();
		else clear.setEnabled(false);
		menu.add(clear);
	}

	public static void addElement(String elem)
	{
		// The change is not persisted here, because updatePreferences is not called.
		m_listPref.addElement(elem);
	}

	/**
	 * clears the menu items off the menu
	 */
	public static void clearMenuItems(JMenu menu)
	{
		menu.removeAll();
	}
}
