/*
 * Caches License objects by feature and version in a static map, so checked-out plugin licenses
 * are reused and can be released together. getInstance reads the license type from the LicenseData
 * stored in WELVITIXLicense, so that data must be set first. Only secure licenses requested with
 * checkoutFlag true are kept; all others are built anew on each call. releaseAllLicenses releases
 * every cached license and empties the map.
 */
package com.welvitix.install;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Proxy class for accessing product licenses for plugins.
 * Note: client code should release the feature so other plugins can use it.
 */
public class PluginLicense
{
	// map to hold the licenses, key is feature_version
	private static HashMap<String, License> licenses = new HashMap<String, License>();
	
	/**
	 * Returns an instance of license for a given feature. A checked-out
	 * instance for the same feature and version is reused if present.
	 * 
	 * @param product
	 *            a product, such as WELVITIX, CONFLEX or GROMACS
	 * @param checkoutFlag
	 *            if true the license is checked out and kept for reuse
	 * @return License an instance of the license for a given Feature
	 * @throws RuntimeException
	 *             if there is no license or the license is invalid
	 */
	public static License getInstance(License.Feature product,
			boolean checkoutFlag) throws RuntimeException
	{
		// This is the data stored by WELVITIXLicense.getInitialInstance or setLicenseData, which
		// must have run before this call.
		LicenseData licenseData = WELVITIXLicense.getLicenseData();
		String version = LicenseDictionary.getVersion();
		
		// first check if an instance for the same feature and version exists:
		String key = product + "_" + version;
		// The key joins the feature's string form and the edition's version, e.g.
		// "<feature>_3.10.0", so the two editions never share an entry.
		License license = licenses.get(key);
		if (license == null)
		{
			// All three License4J types build the same object; the type only decides whether a
			// license exists. NO_LICENSE leaves license null, and the assert checks the type only
			// when assertions are enabled.
			if (licenseData.getType() == License.Type.LICENSE4J_ONLINE_KEY)
			{
				license = new License4J(product, version, checkoutFlag);
			}
			else if (licenseData.getType() == License.Type.LICENSE4J_FILE)
			{
				license = new License4J(product, version, checkoutFlag);
			}
			else if (licenseData.getType() == License.Type.LICENSE4J_SERVER)
			{
				license = new License4J(product, version, checkoutFlag);
			}
			else
			{
				assert (licenseData.getType() == License.Type.NO_LICENSE) : "Unexpected license type: "
						+ licenseData.getType();
			}
			
			// A license that is not secure, or is only being checked, is never cached, so the next
			// call checks again.
			if (license != null && license.secure() && checkoutFlag)
			{
				licenses.put(key, license);
			}
		}
		
		if (license == null)
		{
			throw new RuntimeException("No license");
		}
		
		if (!license.secure())
		{
			throw new RuntimeException("Invalid License");
		}
		
		return license;
	}
	
	/**
	 * Release all plugin licenses.
	 */
	public static void releaseAllLicenses()
	{
		Iterator<Map.Entry<String,License>> it = licenses.entrySet().iterator();
		
		while (it.hasNext())
		{
			Map.Entry<String,License> me = it.next();
			
			License license = me.getValue();
			// Every cached license is released before the map is cleared; after that, getInstance
			// builds new ones.
			license.release();	
		}
		
		licenses.clear();
	}
}
