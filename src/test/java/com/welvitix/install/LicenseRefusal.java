/*
 * Runs one licence check path in its own JVM and prints each outcome as a line for a caller to
 * read from standard output. It builds file or server licence data from the arguments, asks for
 * the initial licence, queries feature and version licensing, requests plugin licences for two
 * features and the spreadsheet licence twice, then releases all plugin licences. Each refusal is
 * caught as a RuntimeException and printed instead of ending the program, so every later check
 * still runs.
 */
package com.welvitix.install;

import java.io.File;
import java.net.InetAddress;

/**
 * L1 test program: one licence check in a fresh JVM (License4JStorage is a JVM-wide singleton).
 * Arguments: "file PATH" or "server PORT" (the server is 127.0.0.1). Prints what each call gave.
 */
public class LicenseRefusal {

    public static void main(String[] args) throws Exception {
        // Any first argument other than "file" means server; the second is the path or port, and a
        // bad port throws NumberFormatException before anything prints.
        LicenseData data = args[0].equals("file")
                ? new LicenseData(License.Type.LICENSE4J_FILE, new File(args[1]))
                : new LicenseData(License.Type.LICENSE4J_SERVER, InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[1]));
        try {
            WELVITIXLicense.getInitialInstance(data, License.Feature.WORKSPACE);
            System.out.println("initial: accepted");
        } catch (RuntimeException e) {
            // The refusal message itself is printed, so the caller can check its text.
            System.out.println("initial: " + e.getMessage());
        }
        System.out.println("featureLicensed: " + WELVITIXLicense.isFeatureLicensed(License.Feature.WORKSPACE)
                + " " + WELVITIXLicense.isFeatureLicensed(License.Feature.SPREADSHEET));
        System.out.println("versionLicensed: " + WELVITIXLicense.isVersionLicensed(LicenseDictionary.WELVITIX_3_1,
                com.welvitix.WELVITIXPreferences.getEdition()));
        for (License.Feature feature : new License.Feature[] {License.Feature.WORKSPACE, License.Feature.MO_ENG}) {
            try {
                PluginLicense.getInstance(feature, true);
                System.out.println("plugin " + feature + ": accepted");
            } catch (RuntimeException e) {
                // Plugins print only "refused", without the exception message.
                System.out.println("plugin " + feature + ": refused");
            }
        }
        for (int call = 0; call < 2; call++) { // the check holds on every call
            try {
                SpreadsheetLicense.getInstance();
                System.out.println("spreadsheet: accepted");
            } catch (RuntimeException e) {
                System.out.println("spreadsheet: refused");
            }
        }
        // Runs after any refusals above, and "released" shows it returned without throwing.
        PluginLicense.releaseAllLicenses();
        System.out.println("released");
    }
}
