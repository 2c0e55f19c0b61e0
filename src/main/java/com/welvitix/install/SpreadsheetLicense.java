package com.welvitix.install;

/**
 * SpreadsheetLicense object.
 * 
 * 
 */
public class SpreadsheetLicense {

	private static License m_LicenseSS = null;

	/**
	 * Builds the spreadsheet license and caches it in m_LicenseSS once it is secure; a refused
	 * license is not kept, so every call until one is secure checks it again and throws.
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
				m_LicenseSS = null;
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
