package com.welvitix.procsettings;

import com.welvitix.Util;

/**
 * Wrapper for a StringBuffer, so that the appropriate part of the buffer
 * can be later overwritten, and grouped logically with other settings.
 */
public class SettingsValue {

	/**
	 * A null passed to the constructor or setNull() stores this literal text, so a real value
	 * "null" also counts as isNull().
	 */
	private static final String NULL_VALUE = "null";
	StringBuffer value;

	public SettingsValue(String value) {
		// Values are trimmed on construction and by replace(String), but not by replace(int, int,
		// String), insert or append.
		this.value=new StringBuffer(value!=null ? value.trim() : NULL_VALUE);
	}

	public void replace(int start, int end, String newValue) {
		value.replace(start, end, newValue);
	}

	public void replace(String newValue) {
		value.replace(0, value.length(), newValue.trim());
	}
	
	/**
	 * replace the internal value with null.
	 */
	public void setNull() {
	  value = new StringBuffer(NULL_VALUE);
	}

	public int indexOf(String str) {
		return value.indexOf(str);
	}

	public int indexOf(String str, int fromIndex) {
		return value.indexOf(str, fromIndex);
	}

	public int intValue() {
	  // Throws NumberFormatException for non-integer text such as "true"; integerValue() returns
	  // null instead.
	  return Integer.parseInt(value.toString());
	}

	public int length() {
		return value.length();
	}

	public double doubleValue() {
	  return Util.parseDouble(value.toString());
	}

	/**
	 * Only "1", or "true" in any case, gives true; "yes", "0" or "" give false.
	 */
	public boolean booleanValue() {
	  return value.toString().equals("1") || value.toString().equalsIgnoreCase("true");
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections still compare instances by
	 * identity.
	 */
	public boolean equals(String s) {
		return value.toString().equals(s);
	}
	public boolean equalsIgnoreCase(String s) {
	  return value.toString().equalsIgnoreCase(s);
	}
	
	/**
	 * @return the value as an Integer, or null if it is not an integer.
	 */
	public Integer integerValue() {
	  try {
	    return Integer.valueOf(value.toString());
	  } catch (NumberFormatException e) {
	    return null;
	  }
	}
	
	@Override
	public String toString() {
		return value.toString();
	}

	public void insert(int i, String s) {
		value.insert(i, s);
	}

	public void append(String s) {
		value.append(s);
	}

	/**
	 * Stores "1" only for "true" in any case; every other text stores "0". A null s throws
	 * NullPointerException.
	 */
	public void setTrueOrFalse(String s) {
		if(s.toLowerCase().equals("true"))
			replace("1");
		else
			replace("0");
	}
	/**
	 * Needs the value to be an integer, as setTrueOrFalse() leaves it; a value of "true" throws
	 * NumberFormatException.
	 */
	public String getCapitalTrueOrFalse() {
		if (intValue()==1)
			return "True";
		return "False";
	}
	
	public boolean isNull() {
	  return value.toString().equals(NULL_VALUE);
	}
}
