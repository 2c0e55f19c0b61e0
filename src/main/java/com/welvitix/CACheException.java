package com.welvitix;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Package level exception thrown when we need to inform the user of a problem.
 * This object also implements the basic behavior for our user error messages. 
 *  
 */
public class CACheException extends RuntimeException {
	/**
	 * this should only be used for internal error conditions
	 */
	public CACheException() {
	}

	/**
	 * constructor wrapping the exception that caused this one
	 */
	public CACheException(Throwable cause) {
		super ( cause );
	}
	/**
	 * constructor taking the name of an error
	 * 
	 * @param key the name of an error used for future error trapping and
	 * the key to the error message in the resource file
	 */
	public CACheException(String key) {
		// The message is whatever ResourceManager returns for key.
		super(ResourceManager.getResource(key));
	}

	/**
	 * The showErrorModal method shows this error in a modal dialog.
	 * This method should be overriden for exceptions needing to
	 * popup other error messages to the user
	 */
	public void showErrorModal(java.awt.Component window) {
		String msg = "An error has occurred\nError detail: "
				+ getClass().getName() + ": " + getMessage();

		// The dialog has no owner, so it is centred on the screen rather than over window.
		JOptionPane.showMessageDialog(null, msg,
				ResourceManager.getResource("ERROR_TITLE_KEY"),
				JOptionPane.ERROR_MESSAGE);
		return;
	}

	/**
	 * Static form for any Throwable that shows its class name and message in the same ownerless
	 * dialog. A null message appears as the text null.
	 */
	public static void showErrorDialog(Component window, Throwable exception) {
		String msg = "An error has occurred\nError detail: "
				+ exception.getClass().getName() + ": " + exception.getMessage();

		JOptionPane.showMessageDialog(null, msg,
				ResourceManager.getResource("ERROR_TITLE_KEY"),
				JOptionPane.ERROR_MESSAGE);
	}

}
