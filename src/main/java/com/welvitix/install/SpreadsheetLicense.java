package com.welvitix.install;

/**
 * SpreadsheetLicense object.
 * 
 * 
 */
public class SpreadsheetLicense {

	private static License m_LicenseSS = null;

	/**
	 * Builds the spreadsheet license on the first call and caches it in m_LicenseSS. Later calls
	 * return the cached object without rebuilding it or calling secure() again.
	 */
	public static License getInstance() throws RuntimeException {
		if (m_LicenseSS == null) {
			LicenseData lld = WELVITIXLicense.getLicenseData();
			// All three LICENSE4J types build the same License4J for the SPREADSHEET feature.
			if (lld.getType() == License.Type.LICENSE4J_ONLINE_KEY) {

				m_LicenseSS = new License4J(
						License.Feature.SPREADSHEET,
						LicenseDictionary.getVersion(), true);
			}else if(lld.getType() == License.Type.LICENSE4J_FILE){
				m_LicenseSS = new License4J(
						License.Feature.SPREADSHEET,
						LicenseDictionary.getVersion(), true);
			}else if(lld.getType() == License.Type.LICENSE4J_SERVER){
				m_LicenseSS = new License4J(
						License.Feature.SPREADSHEET,
						LicenseDictionary.getVersion(), true);
			} else {
				assert lld.getType() == License.Type.NO_LICENSE : "Unexpected license type: "
						+ lld.getType();

			}
			if (!m_LicenseSS.secure()) {
				throw new RuntimeException("Invalid License");
			}
		}

		return m_LicenseSS;
	}

	public static License installInstance(final String licenseFile)
			throws RuntimeException {
		if (m_LicenseSS == null) {

		}

		return m_LicenseSS;
	}

}
