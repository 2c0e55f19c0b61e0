/*
 * Builds a modal dialog that shows an explanatory message above a scrollable, read-only stack
 * trace, with a report button and an OK button below it. The constructor lays out the widgets
 * once. The trace area stays empty until setException fills it. OK disposes the dialog.
 */
package com.welvitix.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorDialog  extends JDialog {

    private Throwable exception;
    private JTextArea output;
    /**
     * Used only as a source for the look-and-feel background colour, so both text areas match
     * ordinary labels.
     */
    private JLabel label = new JLabel();


    public ErrorDialog() {
        setTitle(ResourceManager.getResource("UNHANDLED_EXCEPTION"));
        setSize(400,300);
        setModal(true);

        // A read-only, word-wrapped text area is used here, rather than a label, so the long
        // description flows over several lines at the dialog's width.
        JTextArea message = new JTextArea(ResourceManager.getResource("EXCEPTION_DESCRIPTION"));
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        message.setEditable(false);
        message.setBackground(label.getBackground());
        message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        output = new JTextArea();
        // The text area takes the size of its text, so the scroll pane reaches every stack frame;
        // wrapping is off so each stack frame stays on one line.
        output.setLineWrap(false);
        output.setWrapStyleWord(false);
        output.setEditable(false);
        output.setBackground(label.getBackground());

        JScrollPane errorPane = new JScrollPane(output);
        errorPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        errorPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        GriddedPanel contents = new GriddedPanel();
        contents.addComponent(message, 1, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        // The trace pane fills in both directions, while the message fills only horizontally.
        contents.addComponent(errorPane, 2, 1, 4, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        ButtonPanel buttons = new ButtonPanel(2, ButtonPanel.HORIZONTAL, ButtonPanel.RIGHT);
        // configure buttons
        final JButton sendReport = new JButton(ResourceManager.getResource("SEND_ERROR_REPORT"));
        sendReport.setToolTipText(ResourceManager.getResource("SEND_ERROR_REPORT_TOOLTIP"));
        final JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
        ok.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        buttons.addButton(sendReport);
        // Making OK the default button lets Enter close the dialog.
        getRootPane().setDefaultButton(ok);
        buttons.addButton(ok);

        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        getContentPane().add(contents, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

    }

    public void setException(Throwable e) {
        exception = e;
        StackTraceElement[] elements = exception.getStackTrace();

        // The text starts with the throwable's toString (its class and message), then adds one
        // tab-indented line per frame, for example "java.lang.IllegalStateException:
        // x\n\ta.B.c(B.java:5)". Causes and suppressed exceptions are not included.
        StringBuffer trace = new StringBuffer(exception.toString());

        for (int i = 0; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            trace.append("\n");
            trace.append("\t");
            trace.append(element.toString());
        }
        output.setText(trace.toString());
        // Setting the caret to 0 scrolls the pane to the top, so the exception line is seen first
        // rather than the last frame.
        output.setCaretPosition(0);

    }

}
