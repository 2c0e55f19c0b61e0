/*
 * Raw ArrayList with a String add and a package-private String getter.
 */
package com.welvitix.util;

import java.util.ArrayList;

public class StringList extends ArrayList
{
	public void add(String string) {
		super.add(string);
	}

	String getAt(int index) {
		return (String) super.get(index);
	}

}
