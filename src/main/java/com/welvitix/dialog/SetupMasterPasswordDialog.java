/*
 * Builds a modal dialog that asks for a new master password twice. It shows either a conversion
 * text or an initial-setup text, depending on the convert flag. OK runs isInputValid, and only
 * when every check passes does it copy the first field into masterPassword and dispose the dialog.
 * Cancel disposes without storing anything. Callers read getPassword after the modal dialog
 * returns and get null if nothing was accepted.
 */
package com.welvitix.dialog;

import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class SetupMasterPasswordDialog extends javax.swing.JDialog {

    private JPanel mainPanel;
    private JTextArea descrTextArea;
    private JButton cancelButton;
    private JButton okButton;
    private JPanel buttonGridPanel;
    private JPanel buttonPanel;
    private JLabel retypePassword;
    private JPasswordField passwordField2;
    private JPasswordField passwordField1;
    private JLabel typeLabel;


    /**
     * Both texts are resolved once, when the class loads, with MasterPassword.MIN_LENGTH
     * substituted in, so the stated rule matches the check in isInputValid.
     */
    private static final String CONV_MASTER_PASSWORD = ResourceManager.getMessage("MASTER_PASS_CONV",
            String.valueOf(MasterPassword.MIN_LENGTH));
    private static final String INIT_MASTER_PASSWORD = ResourceManager.getMessage("MASTER_PASS_INIT",
            String.valueOf(MasterPassword.MIN_LENGTH));

    /**
     * Set only when OK passes validation; it stays null after Cancel.
     */
    private String masterPassword;


    /**
     * Displays this JDialog standalone.
     */
    public static void main(String[] args) {
        // Built on the event dispatch thread, as Swing expects. If the requested look and feel
        // cannot be set, the default one is kept.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                    //ignore
                }
                JFrame frame = new JFrame();
                // Runs the dialog on its own with the initial-setup text; the parent frame is
                // never shown.
                SetupMasterPasswordDialog inst = new SetupMasterPasswordDialog(frame, false);
                inst.setVisible(true);
            }
        });
    }

    public SetupMasterPasswordDialog(Window parent, boolean convert) {
        super(parent);
        initGUI(convert);
        getRootPane().setDefaultButton(okButton);
        // This runs after initGUI has packed the dialog, so the dialog is centred using its final
        // size.
        setLocationRelativeTo(parent);
    }

    public String getPassword() {
        return masterPassword;
    }

    private void initGUI(boolean convert) {
        setModal(true);
        setTitle(ResourceManager.getResource("ASK_PASS_TITLE"));

            mainPanel = new JPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            // The layout-level weights give the third column 80% of any spare width and spread
            // spare height evenly over the three rows. Every constraint below uses zero weight, so
            // these arrays decide how space is shared.
            mainPanelLayout.columnWidths = new int[]{7, 7, 7};
            mainPanelLayout.rowHeights = new int[]{7, 7, 7};
            mainPanelLayout.columnWeights = new double[]{0.01, 0.19, 0.8};
            mainPanelLayout.rowWeights = new double[]{0.33, 0.33, 0.33};
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.setLayout(mainPanelLayout);
            {
                descrTextArea = new JTextArea();
                descrTextArea.setEditable(false);
                descrTextArea.setOpaque(false);
                descrTextArea.setLineWrap(true);
                descrTextArea.setWrapStyleWord(true);
                // Borrows a check box's font so the description reads like ordinary control text
                // instead of using the text area's default font.
                descrTextArea.setFont(new JCheckBox().getFont());
                descrTextArea.setColumns(50);
                descrTextArea.setRows(4);
                // The description spans all three columns of row 0. Rows 1 and 2 each hold a label
                // in column 0 and a password field in column 1.
                mainPanel.add(descrTextArea, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                descrTextArea.setText(convert ? CONV_MASTER_PASSWORD: INIT_MASTER_PASSWORD);
            }
            {
                typeLabel = new JLabel();
                mainPanel.add(typeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                typeLabel.setText(ResourceManager.getResource("MASTER_PASS_TYPE_LABEL"));
            }
            {
                passwordField1 = new JPasswordField();
                mainPanel.add(passwordField1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
            }
            {
                passwordField2 = new JPasswordField();
                mainPanel.add(passwordField2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
            }
            {
                retypePassword = new JLabel();
                mainPanel.add(retypePassword, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                retypePassword.setText(ResourceManager.getResource("MASTER_PASS_RETYPE_LABEL"));
            }
            buttonPanel = new JPanel();
            FlowLayout jPanel1Layout = new FlowLayout();
            jPanel1Layout.setAlignment(FlowLayout.RIGHT);
            jPanel1Layout.setHgap(10);
            jPanel1Layout.setVgap(10);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.setLayout(jPanel1Layout);
            {
                buttonGridPanel = new JPanel();
                // A one-row, two-column grid gives OK and Cancel equal widths.
                GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
                buttonGridPanelLayout.setHgap(5);
                buttonGridPanelLayout.setVgap(5);
                buttonGridPanelLayout.setColumns(2);
                buttonPanel.add(buttonGridPanel);
                buttonGridPanel.setLayout(buttonGridPanelLayout);
                {
                    okButton = new JButton();
                    buttonGridPanel.add(okButton);
                    okButton.setText(ResourceManager.getResource("BUTTON_OK"));
                    okButton.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (isInputValid()) {
                                // Only the first field is stored; the second exists just for the
                                // match check in isInputValid.
                                masterPassword = new String(passwordField1.getPassword());
                                SetupMasterPasswordDialog.this.dispose();
                            }
                        }
                    });
                }
                {
                    cancelButton = new JButton();
                    buttonGridPanel.add(cancelButton);
                    cancelButton.setText(ResourceManager.getResource("BUTTON_CANCEL"));
                    cancelButton.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            SetupMasterPasswordDialog.this.dispose();
                        }
                    });
                }
            }

        pack();
    }

    private boolean isInputValid() {
        final String title = ResourceManager.getResource("ASK_PASS_TITLE");
        // Checks run in this order: minimum length, equal lengths, then a per-character match that
        // also records whether any digit and any uppercase letter occur. The first failure shows
        // its message and returns false. For example, "abcdefg1" typed twice, if long enough,
        // passes the length and match checks but fails for lack of an uppercase letter.
        if (passwordField1.getPassword().length < MasterPassword.MIN_LENGTH) {
            JOptionPane.showMessageDialog(this, ResourceManager.getMessage(
                    "MASTER_PASS_TOO_SHORT", String.valueOf(MasterPassword.MIN_LENGTH)));
            return false;
        } else if (passwordField1.getPassword().length != passwordField2.getPassword().length) {
            JOptionPane.showMessageDialog(this, ResourceManager.getResource("MASTER_PASS_LENGTH"), title, JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            char[] password1 = passwordField1.getPassword();
            boolean digitPresent = false;
            boolean capitalLetterPresent = false;
            for (int i = 0; i < password1.length; i++) {
                // Each getPassword call returns a new array with the field's text, so indexing a
                // fresh copy reads the same characters as password1.
                digitPresent |= Character.isDigit(passwordField1.getPassword()[i]);
                capitalLetterPresent |= Character.isUpperCase(passwordField1.getPassword()[i]);
                // A mismatch at any position rejects at once, before the digit and capital checks;
                // for "Abc1" against "Abd1" it stops at index 2.
                if (passwordField1.getPassword()[i] != passwordField2.getPassword()[i]) {
                    JOptionPane.showMessageDialog(this, ResourceManager.getResource("MASTER_PASS_MATCH"), title, JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
            // Character.isDigit and isUpperCase also accept non-ASCII digits and capitals, not
            // only 0-9 and A-Z.
            if (!digitPresent || !capitalLetterPresent) {
                JOptionPane.showMessageDialog(this, ResourceManager.getResource("MASTER_PASS_REQUIREMENTS"), title, JOptionPane.INFORMATION_MESSAGE);
                return false;
            } else {
                return true;
            }
        }
    }

}
