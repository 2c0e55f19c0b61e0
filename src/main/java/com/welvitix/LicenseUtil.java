/*
 * Command-line tool that shows or changes the license settings stored through WELVITIXPreferences.
 * The first argument picks the command; each set command validates its input, clears the license
 * file, online key and server settings through resetLicenseData, then stores the one new setting.
 * The list command reports which single setting would be tried, checking them in a fixed priority
 * order, and also reports a FlexLM license file found under the working directory.
 */
package com.welvitix;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class LicenseUtil {

	public static void main(String[] argv) {
		
		// With no arguments the usage text is printed and the process exits with status 0.
		if(argv==null || argv.length == 0) {
			System.out.println("Execute in WELVITIX Suite installation folder:");
			System.out.println("jre_local\\bin\\java -cp lib\\core.jar com.welvitix.LicenseUtil list    ---> displays information about license(s) available to WELVITIX");
			System.out.println();
			System.out.println("jre_local\\bin\\java -cp lib\\core.jar com.welvitix.LicenseUtil reset   ---> resets information about license(s), does not delete referenced files");
			System.out.println();
			System.out.println("jre_local\\bin\\java -cp lib\\core.jar com.welvitix.LicenseUtil setOnlineKey XXXXX-XXXXX-XXXXX-XXXXX-XXXXX   ---> sets a given online key");
			System.out.println();
			System.out.println("jre_local\\bin\\java -cp lib\\core.jar com.welvitix.LicenseUtil setLicenseFile C:\\full\\path\\to\\license.l4j   ---> sets a given license file; if it needs activation, activated license file will be saved elsewhere");
			System.out.println();
			System.out.println("jre_local\\bin\\java -cp lib\\core.jar com.welvitix.LicenseUtil setFloatingLicenseServer hostname portNumber   ---> sets a given license server; port number can be skept if default settings were used during its installation");
			System.out.println();
			System.out.println("Linux client uses system-wide java so the initial 'jre_local\\bin\\' should be skept.");
			System.exit(0);
		}
		
		// Commands match case-sensitively; any other first word falls through to the
		// unrecognized-command message.
		if(argv[0].equals("list")) {
			listLicenses();
		}
		else if(argv[0].equals("reset")) {
			resetLicenseData();
		}
		else if(argv[0].equals("setOnlineKey")) {
			if(argv.length < 2) {
				System.out.println("Online key not specified");
			}
			else if(argv[1].length() != 29) {
				System.out.println("Incorrect length of online key, it should be exactly 29 characters including hyphens");
			}
			else {
				// Old data is cleared only after the length check passes, so a rejected key leaves
				// the existing settings untouched.
				resetLicenseData();
				WELVITIXPreferences.setL4JOnlineKey(argv[1]);
			}
		}
		else if(argv[0].equals("setLicenseFile")) {
			if(argv.length < 2) {
				System.out.println("License file not specified");
			}
			else if(!(new File(argv[1]).exists())) {
				System.out.println("Specified license file does not exist");
			}
			else {
				resetLicenseData();
				WELVITIXPreferences.setL4JFile(argv[1]);
			}
		}
		else if(argv[0].equals("setFloatingLicenseServer")) {
			if(argv.length < 2) {
				System.out.println("hostname not specified");
			}
			else {
				// Unlike the other set commands, clearing happens before the hostname and port are
				// checked, so a bad hostname or port leaves the file, key and server settings all
				// cleared and nothing new stored.
				resetLicenseData();
				try {
					// validates the hostname
					InetAddress.getByName(argv[1]);
					// Used when no third argument is given.
					int portNumber = 16090;
					if(argv.length > 2)
						portNumber = Integer.parseInt(argv[2]);
					// Server and port are written only after the hostname resolves and the port
					// parses.
					WELVITIXPreferences.setL4JServer(argv[1]);
					WELVITIXPreferences.setL4JPort(portNumber);
				} catch (UnknownHostException uhe) {
					System.out.println("It is not a valid hostname: " + argv[1]);
				} catch (NumberFormatException nfe) {
					System.out.println("It is not a valid port number: " + argv[2]);
				}
			}
		}
		else {
			System.out.println("Unrecognized command: " + argv[0]);
		}
	}

	private static void listLicenses() {
		
		// A relative path, resolved against the working directory, so listing only finds it when
		// run from the installation folder.
		File flexLMFolder = new File("flexlm");
		if(!flexLMFolder.exists()) {
			System.out.println("flexlm folder not present, LicenseUtil executed in a wrong folder?");
		}
		else {
			File flexLMLicenseFile = null;
			// Names are compared in lower case, so any capitalisation of license.lic matches; if
			// several match, the last one listed wins.
			for(File candidate : flexLMFolder.listFiles())
				if(candidate.getName().toLowerCase().equals("license.lic"))
					flexLMLicenseFile = candidate;
			if(flexLMLicenseFile != null) {
				System.out.println("Detected FlexLM license file: " + flexLMLicenseFile.getAbsolutePath());
				System.out.println("WELVITIX will attempt to use FlexLM licensing.");
			}
		}

		String license4jPath = WELVITIXPreferences.getL4JFile();
		
		// The order tried is per-user online key, license file path, per-user server, system-wide
		// online key, system-wide server; the boolean picks system-wide (true) or per-user
		// (false), only the first setting found is printed, and nothing is printed when none is
		// set.
		if(WELVITIXPreferences.getL4JOnlineKey(false) != null) {
			System.out.println("WELVITIX will attempt to use the following per-user online key: " + WELVITIXPreferences.getL4JOnlineKey(false));
		}
		else if(license4jPath != null) {
			// A stored path whose file is missing is still reported, with a hint to copy the file
			// there or reset.
			if(new File(license4jPath).exists())
				System.out.println("WELVITIX will attempt to use the following license file: " + license4jPath);
			else
				System.out.println("WELVITIX expects the following license file: " + license4jPath + " but it is not present.\nYou can copy a file to that location or use 'reset' command to clear.");
		}
		else if(WELVITIXPreferences.getL4JServer(false)!=null) {
			System.out.println("WELVITIX will attempt to use the following floating license server (per-user): " + WELVITIXPreferences.getL4JServer(false));
		}
		else if(WELVITIXPreferences.getL4JOnlineKey(true) != null) {
			System.out.println("WELVITIX will attempt to use the following system-wide online key: " + WELVITIXPreferences.getL4JOnlineKey(true));
		}
		else if(WELVITIXPreferences.getL4JServer(true)!=null) {
			System.out.println("WELVITIX will attempt to use the following floating license server (system-wide): " + WELVITIXPreferences.getL4JServer(true));
		}
	}

	/**
	 * Only the file, online key and server are set to null; the stored port is not touched.
	 */
	private static void resetLicenseData() {
		WELVITIXPreferences.setL4JFile(null);
		WELVITIXPreferences.setL4JOnlineKey(null);
		WELVITIXPreferences.setL4JServer(null);
	}

}
