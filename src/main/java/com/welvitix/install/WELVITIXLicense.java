/*
 * Holds the program-wide license state in static fields: the LicenseData, the main License, and a
 * demo-mode flag with its message. getInitialInstance must run once and first. It stores the
 * LicenseData that PluginLicense.getInstance later reads, prepares License4JStorage for the
 * license type, and creates the main License. Later code reads that license through getInstance,
 * checks single features through PluginLicense without checking them out, and checks version and
 * edition with isVersionLicensed.
 */
package com.welvitix.install;

import com.welvitix.Edition;
import com.welvitix.WELVITIXPreferences;

/**
 * Main class to call from the WELVITIX login.
 */
public class WELVITIXLicense
{
	// flag if demo mode is true
	private static boolean demoMode = false;
	
	/**
	 * Set together with demoMode by setDemoMode; null until then.
	 */
	private static String demoModeMessage = null;
	
	/**
	 * Shared with PluginLicense through getLicenseData; set by getInitialInstance or
	 * setLicenseData.
	 */
	private static LicenseData licenseData;
	
	// This is an instance for WELVITIX
	private static License m_License;

	/**
	 * Returns an instance of WELVITIXLicense as a singleton.
	 * 
	 */
	public static License getInitialInstance(LicenseData licenseData,
			License.Feature feature) throws RuntimeException
	{
		// WELVITIXLicense can only be initialized once, subsequent calls
		// throw an exception.
		if(m_License != null)
		{
			throw new RuntimeException("Attempt to re-initialize license!");
		}
		
		// Stored before the license is built, so licenseData stays set even when the rest of this
		// method throws.
		WELVITIXLicense.licenseData = licenseData;
		
		// Handle each of the different license types. If the license type
		// doesn't fall into one of these categories m_License will be null
		// and an exception will be thrown below.
		if(licenseData.getType() == License.Type.LICENSE4J_ONLINE_KEY)
		{
			// Each type fills a new License4JStorage from its own source (an online key, a license
			// file, or a server host and port for the feature) before License4J is created with
			// checkout true.
			License4JStorage storage = new License4JStorage();
			storage.init(licenseData.getLicense4jKey());
			
			m_License = new License4J(feature, LicenseDictionary.getVersion(),
					true);
		}
		else if(licenseData.getType() == License.Type.LICENSE4J_FILE)
		{
			License4JStorage storage = new License4JStorage();
			storage.init(licenseData.getLicenseFile());
			
			m_License = new License4J(feature, LicenseDictionary.getVersion(),
					true);
		}
		else if(licenseData.getType() == License.Type.LICENSE4J_SERVER)
		{
			License4JStorage storage = new License4JStorage();
			storage.init(licenseData.getLicense4jServer(), licenseData
					.getLicense4jPort(), feature);
			
			m_License = new License4J(feature, LicenseDictionary.getVersion(),
					true);
		}
		else
		{
			assert (licenseData.getType() == License.Type.NO_LICENSE) : "Unexpected license type: "
					+ licenseData.getType();
		}
		
		// A license that fails secure() causes a throw, but m_License still holds it, so a later
		// call hits the re-initialize check.
		if(!m_License.secure())
		{
			throw new RuntimeException("Invalid License");
		}
		
		return m_License;
	}
	
	/**
	 * Returns true if feature is available with current WELVITIXLicense.
	 */
	public static boolean isFeatureLicensed(License.Feature feature)
	{
		// assume no WELVITIXLicense type until we check for it below
		boolean licensed = false;
		
		try
		{
			// the WELVITIXLicense here is just a check and the checkoutFlag is
			// false
			License featureLicense = PluginLicense.getInstance(feature, false);
			// Any RuntimeException, including "No license" and "Invalid License" from
			// PluginLicense, leaves the result false.
			licensed = featureLicense.isFeatureLicensed(feature);
		}
		catch (RuntimeException e)
		{
			// intentionally blank
		}
		
		return licensed;
	}
	
	/**
	 * Returns an instance of WELVITIXLicense as a singleton. 
	 *  
	 */
	public static License getInstance() throws RuntimeException
	{
		// With assertions disabled, this returns null before initialization.
		assert m_License != null : "Attempt to get a non-initialized license!";
		
		return m_License;
	}
	
	/**
	 * Returns the current WELVITIX License; nothing is installed.
	 * 
	 * @param licenseFile
	 * @return the current WELVITIX License
	 */
	public static License installInstance(
			String licenseFile) throws RuntimeException
	{
		if(m_License == null)
		{
		}
		
		return m_License;
	}
	
	public static void setDemoMode(boolean demoMode, String demoModeMessage)
	{
		WELVITIXLicense.demoMode = demoMode;
		WELVITIXLicense.demoModeMessage = demoModeMessage;
	}

	public static boolean isDemoMode()
	{
		return demoMode;
	}

	public static String getDemoModeMessage()
	{
		return demoModeMessage;
	}
	
	public static LicenseData getLicenseData()
	{
		return licenseData;
	}

	public static void setLicenseData(LicenseData licenseData)
	{
		WELVITIXLicense.licenseData = licenseData;
	}

	/*
	 * Returns whether a user's WELVITIX license is for a given version or higher
	 * and the given edition is the current edition.
	 */
	public static boolean isVersionLicensed(VersionNumber targetFeatureVersion, Edition edition)
	{
		boolean licensed = false;	
	    		
		if(m_License != null)
		{
			// Before initialization the result is false; otherwise VersionNumber.isIncluding
			// decides whether the licensed version covers the target.
			VersionNumber licensedVersion = new VersionNumber(m_License.getProductVersion());
			licensed = licensedVersion.isIncluding(targetFeatureVersion);
			// The edition is compared by identity with the current preference, and &= keeps the
			// result false once the version check has failed.
			licensed &= (edition == WELVITIXPreferences.getEdition());
		}
		
		return licensed;
	}
	
}
