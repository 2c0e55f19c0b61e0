/*
 * Modal dialog that collects a server's credentials. It shows a protocol combo box, login and host
 * fields prefilled by the caller, and password, private key and passphrase fields laid out on a
 * GriddedPanel. OK checks that login and host are present, builds a Credentials with the blank
 * optional fields turned into null, and disposes the dialog. The caller reads getCredentials()
 * after the modal dialog returns.
 */
package com.welvitix.dialog;

import com.welvitix.Credentials;
import com.welvitix.Protocol;
import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog collecting the credentials of a server: protocol, login, host, and a password or a
 * private key with its passphrase. getCredentials() is null until OK is pressed with a login and
 * a host.
 */
public class AddServerDialog extends JDialog {

    private JComboBox<Protocol> protocolComboBox;
    private JTextField loginField;
    private JTextField hostField;
    private JPasswordField passwordField;
    private JTextField privateKeyField;
    private JPasswordField passphraseField;
    /**
     * Set only by a validated OK; cancelling or closing the window leaves it null.
     */
    private Credentials credentials;

    public AddServerDialog(Window owner, Protocol protocol, String login, String hostname) {
        super(owner);
        setModal(true);
        setTitle(ResourceManager.getResource("ADD_SERVER_TITLE"));

        protocolComboBox = new JComboBox<Protocol>(Protocol.values());
        // With no protocol given, the dialog starts on SSH.
        protocolComboBox.setSelectedItem(protocol != null ? protocol : Protocol.SSH);
        loginField = new JTextField(login, 20);
        hostField = new JTextField(hostname, 20);
        passwordField = new JPasswordField(20);
        privateKeyField = new JTextField(20);
        passphraseField = new JPasswordField(20);

        GriddedPanel panel = new GriddedPanel();
        addRow(panel, 1, "ADD_SERVER_PROTOCOL", protocolComboBox);
        addRow(panel, 2, "ADD_SERVER_LOGIN", loginField);
        addRow(panel, 3, "ADD_SERVER_HOST", hostField);
        addRow(panel, 4, "ADD_SERVER_PASSWORD", passwordField);
        addRow(panel, 5, "ADD_SERVER_PRIVATE_KEY", privateKeyField);
        addRow(panel, 6, "ADD_SERVER_PASSPHRASE", passphraseField);
        getContentPane().add(panel, BorderLayout.CENTER);

        ButtonPanel buttons = new ButtonPanel(2, ButtonPanel.HORIZONTAL, ButtonPanel.RIGHT);
        JButton okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty login or host shows a message and keeps the dialog open with
                // credentials still null.
                if (loginField.getText().length() < 1 || hostField.getText().length() < 1) {
                    JOptionPane.showMessageDialog(AddServerDialog.this, ResourceManager.getResource("ADD_SERVER_MISSING"),
                            getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Password, key path and passphrase pass through emptyToNull, so the Credentials
                // sees null instead of an empty string for anything left blank.
                credentials = new Credentials((Protocol) protocolComboBox.getSelectedItem(), hostField.getText(),
                        loginField.getText(), emptyToNull(new String(passwordField.getPassword())),
                        emptyToNull(privateKeyField.getText()), emptyToNull(new String(passphraseField.getPassword())),
                        null, true);
                // Disposing ends the modal wait, so the caller continues and can read
                // getCredentials().
                dispose();
            }
        });
        JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.addButton(okButton);
        buttons.addButton(cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter triggers OK, with the same validation.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * The label goes in column 1 without stretching; the field goes in column 2 and fills
     * horizontally, so GriddedPanel gives it the extra width.
     */
    private static void addRow(GriddedPanel panel, int row, String labelKey, JComponent field) {
        panel.addComponent(new JLabel(ResourceManager.getResource(labelKey)), row, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        panel.addComponent(field, row, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
    }

    /**
     * Called only with text taken from the fields.
     */
    private static String emptyToNull(String value) {
        return value.length() > 0 ? value : null;
    }

    /**
     * The credentials entered, or null when the dialog was cancelled.
     */
    public Credentials getCredentials() {
        return credentials;
    }
}
