package com.welvitix;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Package level exception thrown when we need to inform the user of a problem. 
 *  
 */
public class CACheUserException extends java.lang.Exception {
   /**
	* constructor taking the name of an error
	 * @param key the name of an error used for future error trapping
    */
	public CACheUserException(String key) {
		// The message is the text ResourceManager returns for key.
		super( ResourceManager.getResource ( key ));	
	}
	/**
	 * this should only be used for internal error conditions
	 */
	public CACheUserException() { }

	/**
	 * showErrorModal method is for throwing error messages to stop work
	 * on the current document for this window.  The main part of the window
	 * won't accept input for as long as this message is on screen. 
	 */
	public void showErrorModal(Component window) {
			// The dialog is owned by window, so it is modal over that window. It shows only the
			// message, without the class name that CACheException adds.
			JOptionPane.showMessageDialog( 
				window, 
				getMessage (), 
				ResourceManager.getResource ( "ERROR_TITLE_KEY" ), 
				JOptionPane.ERROR_MESSAGE );
	}
}
