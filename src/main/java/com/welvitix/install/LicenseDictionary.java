/*
 * Holds the string constants used for licensing: version strings, license type labels, product and
 * add-on names, and feature names as they are written in a license. The edition reported by
 * WELVITIXPreferences selects both the version string and the two-letter edition prefix. Release
 * strings such as "7.1" are grouped into version sets by versionSetMap. getKey and getGenIDKey
 * then pick a key for that set, or a generic key when the release is unknown. productList expands
 * a product or add-on name into the feature names it grants, and returns an empty array for any
 * other name.
 */
package com.welvitix.install;

import com.welvitix.Edition;
import com.welvitix.WELVITIXPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * License constants: versions, license types, product names, add-ons and
 * feature names, plus the feature lists of each product.
 * 
 * Prod Add-on Code = FQ (JP edition: FJ)
 */

public final class LicenseDictionary
{
	/**
	 * Both editions hold the same version string here; getVersion picks between them.
	 */
	public static final String CURRENT_WELVITIX_VERSION_EU = "3.10.0"; 
	public static final String CURRENT_WELVITIX_VERSION_JP = "3.10.0";
	
	/**
	 * The edition is read on every call, so a changed preference takes effect at once; JP gets the
	 * JP constant, and every other edition, including null, gets the EU one.
	 */
	public static String getVersion()
	{
		if (WELVITIXPreferences.getEdition() == Edition.JP)
		{
			return CURRENT_WELVITIX_VERSION_JP;
		}
		else
		{
			return CURRENT_WELVITIX_VERSION_EU;
		}
	}
	
	/**
	 * JP yields "FJ"; any other edition, null included, yields "FQ".
	 */
	public static String getEditionPrefix()
	{
		if (WELVITIXPreferences.getEdition() == Edition.JP)
		{
			return "FJ";
		}
		else
		{
			return "FQ";
		}
	}
	
	/**
	 * VersionNumber objects built once at class load from dotted strings; 3.10 is its own constant
	 * and is distinct from 3.1.
	 */
	public final static VersionNumber WELVITIX_3_1 = new VersionNumber("3.1");
	public final static VersionNumber WELVITIX_3_2 = new VersionNumber("3.2");
	public final static VersionNumber WELVITIX_3_3 = new VersionNumber("3.3");
	public final static VersionNumber WELVITIX_3_4 = new VersionNumber("3.4");
	public final static VersionNumber WELVITIX_3_5 = new VersionNumber("3.5");
	public final static VersionNumber WELVITIX_3_6 = new VersionNumber("3.6");
	public final static VersionNumber WELVITIX_3_7 = new VersionNumber("3.7");
	public final static VersionNumber WELVITIX_3_8 = new VersionNumber("3.8");
	public final static VersionNumber WELVITIX_3_9 = new VersionNumber("3.9");
	public final static VersionNumber WELVITIX_3_10 = new VersionNumber("3.10"); 
	
	
	public final static VersionNumber WELVITIX_3_16 = new VersionNumber("3.16");
	
	/**
	 * Set labels that versionSetMap assigns to release strings and that getKey and getGenIDKey
	 * compare against.
	 */
	public final static String VERSION_SET_8 ="8";
	public final static String VERSION_SET_7 ="7";
	
	public final static String LICENSE_TYPE_TIME_BOMB = "Time bomb";
	public final static String LICENSE_TYPE_NODE_LOCKED = "Node locked";
	public final static String LICENSE_TYPE_FLOATING = "Floating";
	public final static String LICENSE_TYPE_PERMANENT = "Permanent";

	// Base Products
	public final static String PROD_WELVITIX = "WELVITIX";
	/**
	 * Product names are also the keys productList matches, with exact case-sensitive equals.
	 */
	public final static String PROD_AB_INITIO = "Ab Initio";
	public final static String PROD_BIOCACHE = "BioCAChe";
	public final static String PROD_BIOMEDCACHE = "BioMedCAChe";
	public final static String PROD_GROUPSERVER = "GroupServer";
	public final static String PROD_PERSONAL = "Personal CAChe";
	public final static String PROD_QUANTUM = "Quantum";
	public final static String PROD_SATELLITE = "Satellite";
	public final static String PROD_WORKSYSTEM = "WorkSystem";
	public final static String PROD_WORKSYSTEM_PRO = "WorkSystem Pro";
	
	
	// Feature Add-ons
	public final static String ADDON_ACTIVESITE_CLIENT = "ActiveSite Client";
	/**
	 * Each add-on name is also a productList key and maps to one feature, or two for ActiveSite.
	 */
	public final static String ADDON_ACTIVESITE_SERVER = "ActiveSite Server";
	public final static String ADDON_CONFLEX_CLIENT = "Conflex Client";
	public final static String ADDON_CONFLEX_SERVER = "Conflex Server";
	public final static String ADDON_CONFLEX6_CLIENT = "Conflex6 Client";
	public final static String ADDON_CONFLEX6_SERVER = "Conflex6 Server";
	public final static String ADDON_CSAR = "CSAR";
	public final static String ADDON_DGAUSS_CLIENT = "DGauss Client";
	public final static String ADDON_DGAUSS_SERVER = "DGauss Server";
	public final static String ADDON_GMX_CLIENT =	"Gromacs Client";
	public final static String ADDON_GMX_SERVER = "Gromacs Server";
	public final static String ADDON_MOS_CLIENT = "MOSF Client";
	public final static String ADDON_MOS_SERVER = "MOSF Server";
	public final static String ADDON_PROTEINMD_CLIENT = "ProteinMD Client";
	public final static String ADDON_PROTEINMD_SERVER = "ProteinMD Server";
	public final static String ADDON_STEREO = "Stereo";
	
	
	// Feature names (as in the license file)
	public final static String FEAT_CONFLEX_CLIENT = "Conflex client";
	/**
	 * Feature names are compared as exact strings, so spelling, case, spaces and underscores must
	 * match the license; for example "Conflex client" and "CONFLEX3_client" are different
	 * features.
	 */
	public final static String FEAT_CONFLEX_SERVER = "Conflex server";
	public final static String FEAT_CONFLEX3_CLIENT = "CONFLEX3_client";
	public final static String FEAT_CONFLEX3_SERVER = "CONFLEX3_server";
	public final static String FEAT_CONFLEX6_CLIENT = "CONFLEX6_client";
	public final static String FEAT_CONFLEX6_SERVER = "COMFLEX6_server";
	public final static String FEAT_DGAUSS_CLIENT = "DGauss client";
	public final static String FEAT_DGAUSS_SERVER = "DGauss server";
	public final static String FEAT_DYNAMICS_CLIENT = "Dynamics_client";
	public final static String FEAT_DYNAMICS_SERVER = "Dynamics_server";
	public final static String FEAT_GAUSSIAN_CLIENT = "Gaussian_client";
	public final static String FEAT_SERVER_CLIENT = "Gaussian_server";
	public final static String FEAT_HUCKEL_CLIENT = "EHT_client";
	public final static String FEAT_HUCKEL_SERVER = "EHT_server";
	public final static String FEAT_MECHANICS_CLIENT = "Mechanics_client";
	public final static String FEAT_MECHANICS_SERVER = "Mechanics_server";
	public final static String FEAT_MOG_CLIENT = "MO-G_client";
	public final static String FEAT_MOG_SERVER = "MO-G_server";
	public final static String FEAT_MOPAC2007_CLIENT = "MOPAC2007_client";
	public final static String FEAT_MOPAC2007_SERVER = "MOPAC2007_server";
	public final static String FEAT_POLYMER_ANALYSIS = "Polymer analysis";
	public final static String FEAT_PROJECTLEADER = "ProjectLeader";
	public final static String FEAT_PROTEIN_TOOLS = "Protein tools";
	public final static String FEAT_SEQUENCE_EDITOR  = "Sequence editor";
	public final static String FEAT_SPREADSHEET_VIEW = "Spreadsheet view";
	public final static String FEAT_TABULATOR_CLIENT = "Tabulator client";
	public final static String FEAT_TABULATOR_SERVER = "Tabulator server";
	public final static String FEAT_UV_VIS_ANALYSIS = "UV-vis analysis";
	public final static String FEAT_ZINDO_CLIENT = "ZINDO_client";
	public final static String FEAT_ZINDO_SERVER = "ZINDO_server";
	public final static String FEAT_ACTIVESITE_CLIENT = "ActiveSite client";
	public final static String FEAT_ACTIVESITE_SERVER = "ActiveSite server";
	public final static String FEAT_FASTDOCK_CLIENT = "FastDock_client";
	public final static String FEAT_FASTDOCK_SERVER = "FastDock_server";
	
	/**
	 * FEAT_CSAR and FEAT_STEREO have the same text as ADDON_CSAR and ADDON_STEREO, so one string
	 * names both the add-on and its single feature.
	 */
	public final static String FEAT_CSAR = "CSAR";
	public final static String FEAT_GMX_CLIENT = "Gromacs client";
	public final static String FEAT_GMX_SERVER = "Gromacs server";
	public final static String FEAT_LSCF_CLIENT = "LocalSCF_client";
	public final static String FEAT_LSCF_SERVER = "LocalSCF_Server";
	public final static String FEAT_MOS_CLIENT = "MO-S_client";
	public final static String FEAT_MOS_SERVER = "MO-S_server";
	public final static String FEAT_OPENGL = "OpenGL";
	public final static String FEAT_PROTEINMD_CLIENT = "ProteinMD client";
	public final static String FEAT_PROTEINMD_SERVER = "ProteinMD server";
		
	public final static String FEAT_ADF_CLIENT = "ADF_client";
	public final static String FEAT_ADF_SERVER = "ADF_server";
	public final static String FEAT_PHASE_CLIENT = "PHASE_client";
	public final static String FEAT_PHASE_SERVER = "PHASE_server";
	public final static String FEAT_MDME_CLIENT = "MD-ME_client";
	public final static String FEAT_MDME_SERVER = "MD-ME_server";
	public final static String FEAT_STEREO = "Stereo";
	
	/**
	 * Looks the release up in versionSetMap and returns the license key for its set; releases
	 * outside the map get the generic key.
	 */
	public static String getKey (String version)
	{
		String key = "<GENERIC_KEY>";
		// For an unknown release, get returns null, and String.valueOf turns that into the text
		// "null", so neither comparison matches; e.g. "7.0" gives "7" and the set-7 key, while
		// "9.0" gives the generic key.
		String versionSet = String.valueOf(versionSetMap().get(version));
		
		if (versionSet.compareTo (VERSION_SET_7) == 0) 
			return "<LICENSE_KEY_SET_7>";
		else if (versionSet.compareTo (VERSION_SET_8) == 0)
			return "<LICENSE_KEY_SET_8>";
		return key;
	}
	
	/**
	 * Same lookup as getKey, but returns the generation-ID key for the release's set.
	 */
	public static String getGenIDKey (String version)
	{
		String key = "<GENERIC_KEY>";
		String versionSet = String.valueOf(versionSetMap().get(version));
		
		if (versionSet.compareTo (VERSION_SET_7) == 0) 
			return "<GEN_ID_KEY_SET_7>";
		else if (versionSet.compareTo (VERSION_SET_8) == 0)
			return "<GEN_ID_KEY_SET_8>";
		return key;
	}
	
	/**
	 * Builds a new map on every call, so a caller may change the result without affecting later
	 * lookups; only "8.0", "7.1" and "7.0" are known, and both 7.x releases share set 7.
	 */
	static public Map<String,String> versionSetMap()
	{
		Map<String,String> vset = new HashMap<String,String>();
		
		vset.put ("8.0", VERSION_SET_8);
		vset.put ("7.1", VERSION_SET_7);
		vset.put ("7.0", VERSION_SET_7);
		
		return vset;
	}
		
	/**
	 * Tests the name against every product and add-on with exact equals; the tests are not chained
	 * with else, so the last match decides, and a name that matches none returns the empty array.
	 * mProduct must not be null, because equals is called on it.
	 */
	public String[] productList (String mProduct)
	{
		String[] features = new String[0];
		
		// WorkSystem Pro has WorkSystem's features plus protein tools, the sequence editor, and
		// the Conflex and DGauss client/server pairs.
		if 	( mProduct.equals(LicenseDictionary.PROD_WORKSYSTEM_PRO	))
			features = new String[] {
					FEAT_PROTEIN_TOOLS, FEAT_SEQUENCE_EDITOR, FEAT_SPREADSHEET_VIEW, 
					FEAT_PROJECTLEADER,
					
					FEAT_MECHANICS_CLIENT, FEAT_MECHANICS_SERVER,
					FEAT_DYNAMICS_CLIENT, FEAT_DYNAMICS_SERVER, 
					FEAT_CONFLEX_CLIENT, FEAT_CONFLEX_SERVER,
					FEAT_MOG_CLIENT, FEAT_MOG_SERVER, 
					
					FEAT_ZINDO_CLIENT, FEAT_ZINDO_SERVER,
					FEAT_HUCKEL_CLIENT, FEAT_HUCKEL_SERVER,
					FEAT_DGAUSS_CLIENT, FEAT_DGAUSS_SERVER,
					
					FEAT_TABULATOR_CLIENT, FEAT_TABULATOR_SERVER,
					FEAT_GAUSSIAN_CLIENT, FEAT_UV_VIS_ANALYSIS, FEAT_POLYMER_ANALYSIS
					};
		if 	( mProduct.equals(LicenseDictionary.PROD_WORKSYSTEM	))
			features = new String[] {
					FEAT_SPREADSHEET_VIEW, 
					FEAT_PROJECTLEADER,
					
					FEAT_MECHANICS_CLIENT, FEAT_MECHANICS_SERVER,
					FEAT_DYNAMICS_CLIENT, FEAT_DYNAMICS_SERVER, 
					FEAT_MOG_CLIENT, FEAT_MOG_SERVER, 
					
					FEAT_ZINDO_CLIENT, FEAT_ZINDO_SERVER,
					FEAT_HUCKEL_CLIENT, FEAT_HUCKEL_SERVER,
					
					FEAT_TABULATOR_CLIENT, FEAT_TABULATOR_SERVER,
					FEAT_GAUSSIAN_CLIENT, FEAT_UV_VIS_ANALYSIS, FEAT_POLYMER_ANALYSIS
					};
		// BioMedCAChe has BioCAChe's features plus ProjectLeader, MO-G and Tabulator.
		if 	( mProduct.equals(LicenseDictionary.PROD_BIOMEDCACHE))
			features = new String[] {
					FEAT_PROTEIN_TOOLS, FEAT_SEQUENCE_EDITOR, FEAT_SPREADSHEET_VIEW, 
					FEAT_PROJECTLEADER,
					
					FEAT_MECHANICS_CLIENT, FEAT_MECHANICS_SERVER,
					FEAT_DYNAMICS_CLIENT, FEAT_DYNAMICS_SERVER, 
					FEAT_CONFLEX_CLIENT, FEAT_CONFLEX_SERVER,
					FEAT_MOG_CLIENT, FEAT_MOG_SERVER, 
					
					FEAT_TABULATOR_CLIENT, FEAT_TABULATOR_SERVER 
					};
		if 	( mProduct.equals(LicenseDictionary.PROD_BIOCACHE))
			features = new String[] {
					FEAT_PROTEIN_TOOLS, FEAT_SEQUENCE_EDITOR, FEAT_SPREADSHEET_VIEW, 
					FEAT_MECHANICS_CLIENT, FEAT_MECHANICS_SERVER,
					FEAT_DYNAMICS_CLIENT, FEAT_DYNAMICS_SERVER, 
					FEAT_CONFLEX_CLIENT, FEAT_CONFLEX_SERVER
					};
		// Ab Initio has Quantum's features plus the DGauss client/server pair.
		if 	( mProduct.equals(LicenseDictionary.PROD_AB_INITIO	))
			features = new String[] {
					FEAT_SPREADSHEET_VIEW, 
					
					FEAT_MECHANICS_CLIENT, FEAT_MECHANICS_SERVER,
					FEAT_DYNAMICS_CLIENT, FEAT_DYNAMICS_SERVER, 
					FEAT_MOG_CLIENT, FEAT_MOG_SERVER, 
					
					FEAT_ZINDO_CLIENT, FEAT_ZINDO_SERVER,
					FEAT_HUCKEL_CLIENT, FEAT_HUCKEL_SERVER,
					FEAT_DGAUSS_CLIENT, FEAT_DGAUSS_SERVER,
					
					FEAT_TABULATOR_CLIENT, FEAT_TABULATOR_SERVER, FEAT_GAUSSIAN_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.PROD_QUANTUM	))
			features = new String[] {
					FEAT_SPREADSHEET_VIEW, 
					
					FEAT_MECHANICS_CLIENT, FEAT_MECHANICS_SERVER,
					FEAT_DYNAMICS_CLIENT, FEAT_DYNAMICS_SERVER, 
					FEAT_MOG_CLIENT, FEAT_MOG_SERVER, 
					
					FEAT_ZINDO_CLIENT, FEAT_ZINDO_SERVER,
					FEAT_HUCKEL_CLIENT, FEAT_HUCKEL_SERVER,
					
					FEAT_TABULATOR_CLIENT, FEAT_TABULATOR_SERVER, FEAT_GAUSSIAN_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.PROD_PERSONAL	))
			features = new String[] {
					FEAT_SPREADSHEET_VIEW, FEAT_MECHANICS_CLIENT, FEAT_MECHANICS_SERVER,
					FEAT_HUCKEL_CLIENT, FEAT_HUCKEL_SERVER, FEAT_TABULATOR_CLIENT, FEAT_TABULATOR_SERVER
					};
		// Satellite lists only the client half of each client/server feature, plus the non-split
		// features; GroupServer below lists only server halves.
		if 	( mProduct.equals(LicenseDictionary.PROD_SATELLITE	))
			features = new String[] {
					FEAT_PROTEIN_TOOLS, FEAT_SPREADSHEET_VIEW, FEAT_PROJECTLEADER,
					FEAT_MECHANICS_CLIENT, FEAT_DGAUSS_CLIENT,
					FEAT_DYNAMICS_CLIENT,
					FEAT_CONFLEX_CLIENT, FEAT_MOG_CLIENT, FEAT_PROTEINMD_CLIENT,
					FEAT_ZINDO_CLIENT, FEAT_HUCKEL_CLIENT, FEAT_DGAUSS_CLIENT,
					FEAT_TABULATOR_CLIENT, FEAT_GAUSSIAN_CLIENT, 
					FEAT_UV_VIS_ANALYSIS, FEAT_POLYMER_ANALYSIS
					};
		if 	( mProduct.equals(LicenseDictionary.PROD_GROUPSERVER	))
			features = new String[] {
					FEAT_MECHANICS_SERVER, FEAT_DYNAMICS_SERVER, FEAT_CONFLEX_SERVER,
					FEAT_MOG_SERVER, FEAT_ZINDO_SERVER, FEAT_HUCKEL_SERVER,
					FEAT_DGAUSS_SERVER, FEAT_TABULATOR_SERVER
					};
		// The ActiveSite add-ons also grant protein tools; every other add-on maps to exactly one
		// feature.
		if 	( mProduct.equals(LicenseDictionary.ADDON_ACTIVESITE_CLIENT	))
			features = new String[] {
					FEAT_PROTEIN_TOOLS, FEAT_ACTIVESITE_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_ACTIVESITE_SERVER	))
			features = new String[] {
					FEAT_PROTEIN_TOOLS, FEAT_ACTIVESITE_SERVER
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_CONFLEX_CLIENT	))
			features = new String[] {
					FEAT_CONFLEX_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_CONFLEX_SERVER	))
			features = new String[] {
					FEAT_CONFLEX_SERVER
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_CSAR	))
			features = new String[] {
					FEAT_CSAR
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_DGAUSS_CLIENT	))
			features = new String[] {
					FEAT_DGAUSS_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_DGAUSS_SERVER	))
			features = new String[] {
					FEAT_DGAUSS_SERVER
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_GMX_CLIENT	))
			features = new String[] {
					FEAT_GMX_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_GMX_SERVER	))
			features = new String[] {
					FEAT_GMX_SERVER
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_MOS_CLIENT	))
			features = new String[] {
					FEAT_MOS_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_MOS_SERVER	))
			features = new String[] {
					FEAT_MOS_SERVER
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_PROTEINMD_CLIENT	))
			features = new String[] {
					FEAT_PROTEINMD_CLIENT
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_PROTEINMD_SERVER	))
			features = new String[] {
					FEAT_PROTEINMD_SERVER
					};
		if 	( mProduct.equals(LicenseDictionary.ADDON_STEREO	))
			features = new String[] {
					FEAT_STEREO
					};
		
		
		// Each call returns a new array, so changing it does not affect later results.
		return features;
	}	
}
