/*
 * Builds modal Swing dialogs that ask for a login and password (or a private key file) and wrap
 * the answers in a Credentials object, returning null when the user cancels or a required value is
 * missing. Each dialog method lays out a GriddedPanel, blocks in JOptionPane.showConfirmDialog,
 * validates the entered text and only then constructs Credentials. The remember checkbox is
 * instance state that every dialog method reassigns, so isRemember reports the box from the most
 * recent dialog and needs one of them to have run first.
 */
package com.welvitix;

import com.welvitix.ui.GriddedPanel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;

/**
 * Credentials confirmation dialog class.<br />
 * Instances of this dialog are used in getting credentials necessary to opening
 * the connection to a remote service.
 */
public class CredentialsDialog {
	
	/**
	 * Login text field.
	 */
	private JTextField loginTextField;
	
	/**
	 * Password text field.
	 */
	private JTextField passTextField;
	
	/**
	 * Remember flag.
	 */
	private JCheckBox remember;

	/**
	 * Default dialog creation method.
	 * @param webserviceURL web service URL
	 * @return acquired credentials
	 */
	public Credentials showWebserviceConfirmDialog(
			String webserviceURL) {
		GriddedPanel panel = new GriddedPanel();
		
		JLabel loginLabel = new JLabel("login:");
		panel.addComponent(loginLabel, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		loginTextField = new JTextField(20);
		panel.addComponent(loginTextField, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		
		JLabel passLabel = new JLabel("password:");
		panel.addComponent(passLabel, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		// The JPasswordField is held as a JTextField, so its content is read later through
		// getText() as a plain String.
		passTextField = new JPasswordField(20);
		panel.addComponent(passTextField, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		// Ticked by default, so the returned credentials ask to be saved unless the user clears
		// the box.
		remember = new  JCheckBox("remember", true);
		
		panel.addComponent(remember, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);

		
		Credentials credentials = null;
		
		// Blocks until the dialog closes; the web service URL doubles as the dialog title.
		int dialogResult =
		JOptionPane.showConfirmDialog(null,
				panel,
				webserviceURL,
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		
		if (dialogResult == JOptionPane.OK_OPTION) {
			
			boolean broken = false;
			
			String login = loginTextField.getText();
			// The checks stop at the first missing value, so only one message is shown; either
			// failure leaves credentials null and the method returns null.
			if (login.length() < 1) {
				JOptionPane.showMessageDialog(null, "Missing login value", webserviceURL, JOptionPane.INFORMATION_MESSAGE);
				broken = true;
			}
			String password = passTextField.getText();
			if (!broken && password.length() < 1) {
				JOptionPane.showMessageDialog(null, "Missing password value", webserviceURL, JOptionPane.INFORMATION_MESSAGE);
				broken = true;
			}
			
			if (!broken) {
				credentials = new Credentials(
						Protocol.HTTP,
						webserviceURL,
						login,
						password,
						null,
						null,
						null,
						remember.isSelected());
			}
		}
		return credentials;
	}

    /**
     * Default dialog creation method.
     * @param caller calling JFrame
     * @param title dialog title
     * @return acquired credentials
     */
    public Credentials getProxyCredentials(
            JFrame caller,
            String title) {
        GriddedPanel panel = new GriddedPanel();

        JLabel loginLabel = new JLabel("login:");
        panel.addComponent(loginLabel, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        loginTextField = new JTextField(20);
        panel.addComponent(loginTextField, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        JLabel passLabel = new JLabel("password:");
        panel.addComponent(passLabel, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        passTextField = new JPasswordField(20);
        panel.addComponent(passTextField, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        // The proxy dialog shows the box unticked and disabled, and the credentials below are
        // built with saveRequested false whatever its state.
        remember = new  JCheckBox("remember", false);
        remember.setEnabled(false);
        panel.addComponent(remember, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);


        Credentials credentials = null;

        // The caller frame parents only this dialog; the validation messages below use a null
        // parent.
        int dialogResult =
                JOptionPane.showConfirmDialog(caller,
                        panel,
                        title,
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

        if (dialogResult == JOptionPane.OK_OPTION) {

            boolean broken = false;

            String login = loginTextField.getText();
            if (login.length() < 1) {
                JOptionPane.showMessageDialog(null, "Missing login value", title, JOptionPane.INFORMATION_MESSAGE);
                broken = true;
            }
            String password = passTextField.getText();
            if (!broken && password.length() < 1) {
                JOptionPane.showMessageDialog(null, "Missing password value", title, JOptionPane.INFORMATION_MESSAGE);
                broken = true;
            }

            if (!broken) {
                // Only login and password are filled; protocol and host name are null, so
                // Credentials methods that call hostName.startsWith, such as getType, toString and
                // getURI, cannot be used on this object.
                credentials = new Credentials(
                        null,
                        null,
                        login,
                        password,
                        null,
                        null,
                        null,
                        false);
            }
        }
        return credentials;
    }
	
	/**
	 * Default dialog creation method.
	 * @param protocol communication protocol
	 * @param hostName host name
	 * @param login login
	 * @param password account password
	 * @param privateKeyPath private key path
	 * @param serviceURL service URL which needs the credentials
	 * @param collectCertificatePassword certificate password collection flag
	 * @return acquired credentials
	 */
	public Credentials showConfirmDialog(
			Protocol protocol,
			String hostName,
			String login,
			String password,
			String privateKeyPath,
			String serviceURL,
			boolean collectCertificatePassword) {
		GriddedPanel panel = new GriddedPanel();
		
		JLabel loginLabel = new JLabel("login:");
		panel.addComponent(loginLabel, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		// These local fields shadow the instance fields, so loginTextField and passTextField on
		// the instance keep whatever an earlier dialog put there; the login is shown read-only.
		JTextField loginTextField = new JTextField(20);
		loginTextField.setText(login);
		loginTextField.setEnabled(false);
		panel.addComponent(loginTextField, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		
		JLabel passLabel = new JLabel("password to account:");
		panel.addComponent(passLabel, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		JTextField passTextField = new JPasswordField(20);
		if (password != null) {
			passTextField.setText(password);
		}
		panel.addComponent(passTextField, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		JLabel privateKeyLabel = new JLabel("or a private key file:");
		panel.addComponent(privateKeyLabel, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		JTextField privateKeyTextField = new JTextField(20);
		// Disabled, so the key path can only be filled through the file chooser below.
		privateKeyTextField.setEnabled(false);
		panel.addComponent(privateKeyTextField, 4, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		JButton selectKeyButton = new JButton("Select");
		panel.addComponent(selectKeyButton, 5, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);

		
		// Writes the chosen file's absolute path into the key field; cancelling the chooser keeps
		// the previous text.
		selectKeyButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				 JFileChooser fc = new JFileChooser();
				 fc.setDialogTitle("Choose your private key file");
		         fc.setFileHidingEnabled(false);
		         int returnVal = fc.showOpenDialog(null);
		         if (returnVal == JFileChooser.APPROVE_OPTION) {
		        	 privateKeyTextField.setText(fc.getSelectedFile().getAbsolutePath());
		         }
			}
		});
		
		int rememberCheckBoxRow = 6;

		remember = new  JCheckBox("remember", true);
		
		panel.addComponent(remember, rememberCheckBoxRow, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);

		
		Credentials credentials = null;
		
		int dialogResult =
		JOptionPane.showConfirmDialog(null,
				panel,
				serviceURL,
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		
		if (dialogResult == JOptionPane.OK_OPTION) {
			
			// An empty key field becomes null, which routes the check below to the password
			// branches.
			privateKeyPath = privateKeyTextField.getText().length() > 0 ? privateKeyTextField.getText() : null;
			String certificatePassword = null;
			
			boolean valid = false;
			
			// A chosen key wins over any typed password: the password field is not read, so the
			// password argument passes through unchanged and the dialog is accepted.
			if (privateKeyPath != null) {
				try {
					File privateKeyFile = new File(privateKeyPath);
					File destDir = new File(WELVITIXPreferences.getCACheUserPath());
					// Copies the key into the user cache directory and points the path at the
					// copy, e.g. a chosen id_rsa becomes id_rsa inside that directory; if copying
					// throws, the reassignment is skipped and the original path is kept.
					FileUtils.copyFileToDirectory(privateKeyFile, destDir);
					privateKeyPath = new File(destDir, privateKeyFile.getName()).getAbsolutePath();
				}
				catch (IOException ioe) {

				}
				valid = true;
			}
			else if (collectCertificatePassword) {
				// For certificates the same trimmed text is stored as both password and
				// certificate password, which makes Credentials deduce CERTIFICATE_TO_BE_RETRIEVED
				// while no proxy is set.
				password = passTextField.getText().trim();
				certificatePassword = password;
				if (password.length() < 1) {
					JOptionPane.showMessageDialog(null, "Missing password value", serviceURL, JOptionPane.INFORMATION_MESSAGE);
				}
				else {
					valid = true;
				}
			}
			else {
				// The text is trimmed, so a password of only spaces counts as missing here, unlike
				// in the web service and proxy dialogs.
				password = passTextField.getText().trim();
				if (password.length() < 1) {
					JOptionPane.showMessageDialog(null, "Missing password value", serviceURL, JOptionPane.INFORMATION_MESSAGE);
				}
				else {
					valid = true;
				}				
			}			
			if (valid) {
				// The passphrase is always null here, so credentials with a key path deduce
				// SSH_WITH_PRIVATE_KEY rather than the passphrase variant.
				credentials = new Credentials(
						protocol,
						hostName,
						login,
						password,
						privateKeyPath,
						null,
						certificatePassword,
						remember.isSelected());
			}
		}
		return credentials;
	}
	
	/**
	 * Remember flag access method.
	 * @return remember flag value
	 */
	public boolean isRemember() {
		// Reads the checkbox created by whichever dialog method ran last; before any of them runs
		// the field is null and this call throws NullPointerException.
		return remember.isSelected();
	}	
}
