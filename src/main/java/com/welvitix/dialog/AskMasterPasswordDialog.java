/*
 * Modal dialog that asks for the master password. The use case picks the message: the plain
 * request, the too-short notice quoting MasterPassword.MIN_LENGTH, or the wrong-password notice.
 * OK clears the cancelled flag and disposes the dialog, while Cancel or closing the window only
 * disposes it. The caller then reads isCancelled, getPassword and isDownload from the closed
 * dialog.
 */
package com.welvitix.dialog;

import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Modal dialog asking for the master password that unlocks the stored credentials. The use case
 * tells why it is asked: the first time, after a too short or after a wrong password.
 */
public class AskMasterPasswordDialog extends JDialog {

    /**
     * INITIAL is the first request, TOO_SHORT follows an entry under MIN_LENGTH, and INVALID
     * follows a wrong password.
     */
    public enum UseCase { INITIAL, TOO_SHORT, INVALID }

    private JPasswordField passwordField;
    private JCheckBox downloadCheckBox;
    /**
     * Starts true so that closing the window counts as a cancel; only OK sets it to false.
     */
    private boolean cancelled = true;

    public AskMasterPasswordDialog(Window owner, UseCase useCase) {
        super(owner);
        setModal(true);
        setTitle(ResourceManager.getResource("ASK_PASS_TITLE"));

        String message;
        if (useCase == UseCase.TOO_SHORT) {
            // The too-short message is filled in with the minimum length.
            message = ResourceManager.getMessage("MASTER_PASS_ASK_TOO_SHORT", String.valueOf(MasterPassword.MIN_LENGTH));
        } else if (useCase == UseCase.INVALID) {
            message = ResourceManager.getResource("MASTER_PASS_ASK_INVALID");
        } else {
            message = ResourceManager.getResource("MASTER_PASS_ASK");
        }

        GriddedPanel panel = new GriddedPanel();
        // The message spans both grid columns above the label and field row.
        panel.addComponent(new JLabel(message), 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        panel.addComponent(new JLabel(ResourceManager.getResource("MASTER_PASS_TYPE_LABEL")), 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        passwordField = new JPasswordField(20);
        panel.addComponent(passwordField, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        downloadCheckBox = new JCheckBox(ResourceManager.getResource("MASTER_PASS_DOWNLOAD"));
        // The checkbox also spans both columns, under the password row.
        panel.addComponent(downloadCheckBox, 3, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        getContentPane().add(panel, BorderLayout.CENTER);

        ButtonPanel buttons = new ButtonPanel(2, ButtonPanel.HORIZONTAL, ButtonPanel.RIGHT);
        JButton okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before dispose so that it is already false when the modal wait returns.
                cancelled = false;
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
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * True after Cancel or closing the window.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public char[] getPassword() {
        // Returns the characters typed; it can still be read after dispose, because the field
        // outlives the window.
        return passwordField.getPassword();
    }

    public boolean isDownload() {
        return downloadCheckBox.isSelected();
    }
}
