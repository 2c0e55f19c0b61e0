/*
 * Lists the computational engines, each with the display name the procedures use, along with the
 * MOPAC executable names to try in order.
 */
package com.welvitix.install;

/**
 * Computational engines known to the procedures, with the names the procedures use.
 */
public enum KnownEngines
{
	MD_ME("MD-ME"),
	DGAUSS("DGauss"),
	MECHANICS("Mechanics"),
	DYNAMICS("Dynamics"),
	MO_G("MO-G"),
	MO_S("MO-S"),
	TABULATOR("Tabulator");

	/**
	 * MOPAC executable file names, tried in this order.
	 */
	public static final String[] SUPPORTED_MOPAC = {"MOPAC2016.exe", "MOPAC2012.exe", "MOPAC2009.exe", "MOPAC2007.exe", "mopac"};

	private final String m_name;

	private KnownEngines(String name)
	{
		m_name = name;
	}

	/**
	 * Returns the name given at construction, such as "MD-ME".
	 */
	public String getName()
	{
		return m_name;
	}
}
