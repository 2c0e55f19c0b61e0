/*
 * Abstract licence for one WELVITIX feature; subclasses decide validity and checkout. The nested
 * enums name the licence sources, the editions and features, and the legacy editions.
 */
package com.welvitix.install;

/**
 * A licence for one feature of WELVITIX.
 */
public abstract class License
{
	/**
	 * How the licence is obtained.
	 */
	public enum Type
	{
		NO_LICENSE, LICENSE4J_ONLINE_KEY, LICENSE4J_FILE, LICENSE4J_SERVER
	}

	/**
	 * Editions and features, named as upper-cased in the licences.
	 */
	public enum Feature
	{
		WORKSPACE, SERVER, SPREADSHEET, MD_IF, MD_ENG, MO_IF, MO_ENG
	}

	/**
	 * Editions of the older licences.
	 */
	public enum LegacyEdition
	{
		SINGLE_NODE
	}

	/**
	 * Returns true when this licence is valid for its feature.
	 */
	public abstract boolean secure();

	/**
	 * Can be asked about any feature, not only the one this licence was made for.
	 */
	public abstract boolean isFeatureLicensed(Feature feature);

	/**
	 * Gives back what this licence checked out.
	 */
	public abstract void release();

	/**
	 * The product version the licence reports.
	 */
	public abstract String getProductVersion();
}
