/*
 * Obtains the master password once per process through dialogs and keeps it in a static field. If
 * the encrypted credentials file exists, the user is asked again and again until the password
 * loads it or they cancel; otherwise a setup dialog creates a new password, and credentials loaded
 * in legacy form are saved under it and then dropped. Once a password is held, further calls do
 * nothing.
 */
package com.welvitix;

import com.welvitix.dialog.AskMasterPasswordDialog;
import com.welvitix.dialog.SetupMasterPasswordDialog;

import java.awt.Window;
import java.io.File;

public class MasterPassword {

	public static final int MIN_LENGTH = 8;
	/**
	 * Null until a password is accepted or set up; shared by the whole process with no
	 * synchronization.
	 */
	private static String mpd;
	
	public static String getPassword() {
		return(mpd);
	}
	
	public static void collectMasterPassword(Window parent) {
		MasterPassword.collectMasterPassword(parent, AskMasterPasswordDialog.UseCase.INITIAL);
	}
	
	/**
	 * Returns true only when an existing password was accepted and the ask dialog reported
	 * download; it is false when a password was already held, on cancel, and on both setup paths.
	 */
	public static boolean collectMasterPassword(Window parent, AskMasterPasswordDialog.UseCase initialUseCase) {
		if(mpd != null)
			return(false);
		
		boolean download = false;
		File encCredentialsFile = CredentialsManager.getCredentialsFile();
		if(encCredentialsFile.exists()) {
			download = askForMasterPassword(parent, initialUseCase);
			// Legacy credentials are dropped whenever the encrypted file exists, even if the user
			// cancelled.
			if(CredentialsManager.getInstance().isLegacyCredentialsLoaded()) {
				CredentialsManager.getInstance().resetLegacyCredentials();
			}
		}
		else if(CredentialsManager.getInstance().isLegacyCredentialsLoaded()) {
			SetupMasterPasswordDialog dialog = new SetupMasterPasswordDialog(parent, true);
			dialog.setVisible(true);
			mpd = dialog.getPassword();
			// If the setup dialog yields no password, nothing is saved and the legacy credentials
			// stay loaded.
			if(mpd != null) {
				CredentialsManager.getInstance().saveCredentials();
				CredentialsManager.getInstance().resetLegacyCredentials();
			}
		}
		else {
			SetupMasterPasswordDialog dialog = new SetupMasterPasswordDialog(parent, false);
			dialog.setVisible(true);
			mpd = dialog.getPassword();
		}
		return(download);
	}
	
	private static boolean askForMasterPassword(Window parent, AskMasterPasswordDialog.UseCase initialUseCase) {
		boolean download = false;

		AskMasterPasswordDialog.UseCase useCase = initialUseCase;
		// Only a cancel or a successful load leaves the loop; each retry reopens the dialog with
		// the use case naming the last failure, TOO_SHORT below 8 characters and INVALID for any
		// load result other than LOADED.
		while(true) {
			AskMasterPasswordDialog dialog = new AskMasterPasswordDialog(parent, useCase);
			dialog.setVisible(true);
			if(dialog.isCancelled())
				break;
			else {
				char[] password = dialog.getPassword();
				String mpdCandidate = new String(password);
				if(mpdCandidate.length() < MIN_LENGTH) {
					useCase = AskMasterPasswordDialog.UseCase.TOO_SHORT;
				}
				else {
					// A candidate is validated by actually loading the credentials file with it.
					CredentialsManager.LoadResult result = CredentialsManager.getInstance().loadCredentials(mpdCandidate);
					if(result == CredentialsManager.LoadResult.LOADED) {
						mpd = mpdCandidate;
						download = dialog.isDownload();
						break;
					}
					else
						useCase = AskMasterPasswordDialog.UseCase.INVALID;
				}
			}
		}
		return(download);
	}
}
