package com.welvitix.util;

import com.welvitix.WELVITIXPreferences;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * A list of strings (such as filenames) limited to a given maximum size, backed by
 * a corresponding entry in preferences.  Entries in the list are unique.
 *
 */
public class ListPreference implements Cloneable
{
	/** Internal list */
	protected LinkedList<String> m_stack = new LinkedList<String>();
	
	/** Size limit */
	protected int	m_stackSize;
	
	/** <code>SysProps</code> under which to locate the preference */
	protected int	m_system;
	
	/** The name of the preference in preferences file. */
	protected String m_prefName;
	
	
	/**
	 * Create a new empty <code>ListPreference</code> with the given size limit, maintained in the 
	 * given system.
	 * @param system		System to store this preference in.
	 * @param prefName		Preference name (key) to store this preference in.
	 * @param size		Size limit of list
	 */
	public ListPreference(int system, String prefName, int size)
	{
		m_stackSize = size;
		m_system = system;
		m_prefName = prefName;
		
		String prefsList = WELVITIXPreferences.getPreference(prefName, system);
		if(prefsList != null)
		{
			// StringTokenizer treats each '|' as a delimiter and skips empty tokens. Stored
			// entries therefore cannot contain '|', and empty entries vanish.
			StringTokenizer tok = new StringTokenizer(prefsList, "||");
			// Entries beyond the size limit in the stored string are dropped.
			for(int i = 0; tok.hasMoreTokens() && i < m_stackSize; i++)
			{
				m_stack.add(tok.nextToken());
			}
		}
	}
 
	/**
	 * Add an element to the front of this preference. If the element is already in the list, 
	 * the list is left unchanged.
	 * @param elementName the element to add to the front
	 */
	public void addElement( String elementName )
	{
		// An element already present is not moved to the front. The list and the stored preference
		// stay unchanged.
		if ( m_stack.contains( elementName ) )
		{
			return;
		}

		m_stack.addFirst( elementName );
		// Trims from the end, so the oldest entries go first.
		while( m_stack.size() > m_stackSize )
		{
			m_stack.removeLast();
		}

		updatePreferences();
	}

	/**
	 * Remove any elements in this list preference that match the given element.
	 * @param element <code>String</code> to remove.
	 */
	public void removeElement( String element )
	{
		// Changes here are not stored. The caller must call updatePreferences afterwards.
		for ( ListIterator< String > prefIter = m_stack.listIterator(); prefIter.hasNext(); )
		{
			String prefElement = prefIter.next();
			
			if ( prefElement.equals( element ) )
			{
				prefIter.remove();
			}
		}
	}

	/**
	 * Remove all elements from internal list of this preference
	 */
	public void removeAll()
	{
		m_stack.clear();
	}
	
	/**
	 * Add an element to the <i>front</i> of the preference without updating preferences.  
	 * Use to reconstruct preference when recreating an object.  Important: Add objects in reverse order for
	 * proper maintenance of object order.
	 * @param element <code>String</code> to add to beginning of preference.
	 */
	public void addFirst( String element )
	{
		// Unlike addElement, this checks neither uniqueness nor the size limit.
		m_stack.addFirst(element);
	}
	
	/**
	 * @return The size of the list preference
	 */
	public int getSize()
	{
		return m_stack.size();
	}

	/**
	 * @return <code>Iterator</code> for the elements in this preference.
	 */
	public Iterator<String> getElementIterator()
	{
		return m_stack.iterator();
	}

	/**
	 * Update Preferences with any changes made to list.
	 */
	public void updatePreferences() {
		WELVITIXPreferences.setPreference(m_prefName, this.formatForPreferences(), m_system);
	}
	
	/**
	 * Determine the size limit of this preference.
	 * @return Maximum size of this list preference.
	 */
	public int getLimit()
	{
		return m_stackSize;
	}
	
	/**
	 * Generate format for storing in preferences.
	 * @return	formatted string.
	 */
	public String formatForPreferences() {
		StringBuffer strBuf = new StringBuffer();
		Iterator<String> fileList = m_stack.iterator();
		int i = 0;
		// At most m_stackSize entries are written, joined by "||". With limit 2 and [a, b, c] the
		// result is "a||b"; an empty list gives "".
		while (fileList.hasNext() && i < m_stackSize)
		{
			String file = fileList.next();
			strBuf.append(file);
			i++;
			if(i < m_stackSize)
			{
				if(fileList.hasNext())
					strBuf.append("||");
				else
					break;
			}
			else
				break; // In case there are too many items to keep.
		}
		
		return strBuf.toString();
	}
	
	/** 
	 * @return An array of Objects which contain the elements of this <code>ListPreference</code>.
	 */
	public Object[] toArray()
	{
		return m_stack.toArray(); 
	}
	
	@Override
	public ListPreference clone()
	{
		ListPreference cloned = null;
		
		try
		{
			cloned = (ListPreference)super.clone();
			// The list is copied so that edits to the clone do not change this instance. The other
			// fields are immutable values.
			cloned.m_stack = new LinkedList<String>(m_stack);
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		return cloned;
	}
}
