/*
 * Shows a progress bar in a dialog built from a JOptionPane whose only option is a cancel button.
 * The dialog appears at once when millisToPopup is 0; otherwise setProgress creates it once the
 * elapsed time reaches millisToDecideToPopup and the predicted total time reaches millisToPopup.
 * Callers push values with setProgress, which hides the dialog when the value reaches max, and
 * poll isCanceled. Note texts, cancel text and the indeterminate flag can be set before the dialog
 * exists and are applied when it is built.
 */
package com.welvitix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModalProgressMonitor  {

	private static Logger m_log = LogManager.getLogger(ModalProgressMonitor.class);
	/**
	 * Set only for a monitor built with a group; both public constructors pass a null group, so it
	 * stays null for them.
	 */
	private ModalProgressMonitor root;
	private JDialog dialog;
	private JOptionPane pane;
	private JProgressBar myBar;
	private JLabel noteLabel, noteLabel2;
	private Component parentComponent;
	private String note2, note;
	/**
	 * Dialog options 
	 */
	private Object[] cancelOption = null;
	private Object message;
	private long startTime;
	/**
	 * Both popup delays are always replaced by the constructor arguments; the modal-flag
	 * constructor passes 0 for both.
	 */
	private int millisToDecideToPopup = 500;
	private int millisToPopup = 2000;
	private int min, max;	
	private boolean indeterminate;
	
	private boolean modal;
	/**
	 * lastDisp is the last value shown, starting at 0; reportDelta is the smallest increase that
	 * triggers an update.
	 */
	private int lastDisp;
	private int reportDelta;

	public ModalProgressMonitor(Component parentComponent, Object message, String note, int min, int max, int millisToDecideToPopup, int millisToPopup) {
		this(parentComponent, message, note, min, max, null, true, millisToDecideToPopup, millisToPopup);
	}

	public ModalProgressMonitor(Component parentComponent, Object message, String note, int min, int max, 	boolean modal) {		
		// Passing 0 for millisToPopup makes the private constructor build and show the dialog
		// immediately.
		this(parentComponent, message, note, min, max, null, modal, 0, 0);
	}

	public Container getContentPane() {
		if (dialog != null)
			return dialog.getContentPane();
		return null;
	}
	
	private ModalProgressMonitor(Component parentComponent, Object message, String note, int min, int max, ModalProgressMonitor group, boolean modal, int millisToDecideToPopup, int millisToPopup) {

		this.min = min;
		this.max = max;
		this.parentComponent = parentComponent;
		indeterminate = false;
		this.modal = modal;
		this.millisToDecideToPopup = millisToDecideToPopup;
		this.millisToPopup = millisToPopup;

		cancelOption = new Object[1];
		cancelOption[0] = UIManager.getString("OptionPane.cancelButtonText");
		// One percent of the range, at least 1: min 0 and max 250 give 2, while max 50 gives 0,
		// raised to 1 so every step counts.
		reportDelta = (max - min) / 100;
		if (reportDelta < 1)
			reportDelta = 1;

		this.message = message;
		this.note = note;
		if (group != null) {
			// A grouped monitor joins the topmost monitor of its group, sharing its start time and
			// dialog.
			root = group.root != null ? group.root : group;
			startTime = root.startTime;
			dialog = root.dialog;
		} else {
			startTime = System.currentTimeMillis();
		}

		// When the dialog is modal, its setVisible call blocks the calling thread until it is
		// hidden, so the constructor does not return before then.
		if (millisToPopup == 0 && dialog == null) {			
			createDialog();
		}
	}

	public void setCancelButtonString(String newCancelString) {
		cancelOption[0] = newCancelString;
		
		// Before the dialog exists only cancelOption is updated; the pane built later takes the
		// new text from it.
		if (pane != null) {			
			pane.setOptions(cancelOption);
			pane.setSelectionValues(null);
		}
		else
		{
			m_log.error("pane was null");
		}
	}

	private class ProgressOptionPane extends JOptionPane {
		private static final long serialVersionUID = 1L;

		ProgressOptionPane(Object messageList) {
			super(messageList, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, cancelOption, null);
		}
		
		@Override
		public int getMaxCharactersPerLineCount() {
			// String messages in the pane are wrapped at 100 characters per line.
			return 100;
		}

		@Override
		public JDialog createDialog(Component parentComponent, String title) {
			final JDialog dialog;

			Frame frame = JOptionPane.getFrameForComponent(parentComponent);
			// Created modal here; the outer createDialog then applies the monitor's own modal
			// flag.
			dialog = new JDialog(frame, title, true);
			Container contentPane = dialog.getContentPane();

			contentPane.setLayout(new BorderLayout());
			contentPane.add(this, BorderLayout.CENTER);
			dialog.pack();
			dialog.setLocationRelativeTo(parentComponent);
			dialog.addWindowListener(new WindowAdapter() {
				boolean gotFocus = false;

				// Setting the value to the cancel text makes isCanceled report true and fires the
				// value listener below, which hides the dialog.
				public void windowClosing(WindowEvent we) {
					// Closing the window counts as pressing cancel
						setValue(cancelOption[0]);
				}

				public void windowActivated(WindowEvent we) {
					// Once window gets focus, set initial focus
					if (!gotFocus) {
						selectInitialValue();
						gotFocus = true;
					}
				}
			});
			addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Close the dialog once a value has been chosen on this pane

					if (dialog.isVisible()&& event.getSource() == ProgressOptionPane.this&& (event.getPropertyName().equals(VALUE_PROPERTY) || event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
						dialog.setVisible(false);
						dialog.dispose();
					}
				}
			});
			return dialog;
		}

	}

	public synchronized void setProgress(int nv) {
		
		try {
			// A value at or past max hides the dialog instead of updating the bar.
			if (nv >= max) {
				close();
			} else if (nv >= lastDisp + reportDelta) {
				lastDisp = nv;

				if (myBar != null) {
					myBar.setValue(nv);
				} else {
					// No bar yet, so this only decides whether the dialog is worth showing.
					long currentTime = System.currentTimeMillis();
					int predictedCompletionTime;
					long dT = (int) (currentTime - startTime);
					if (dT >= millisToDecideToPopup) {

						if (nv > min) {
							// Predicted total time is elapsed time times range divided by
							// progress: 600 ms elapsed at 20 of 0 to 100 gives 600 * 100 / 20 =
							// 3000 ms, which reaches the default 2000 and creates the dialog.
							predictedCompletionTime = (int) (dT * (max - min) / (nv - min));
						} else {
							// With no progress past min no rate is known, so the prediction equals
							// millisToPopup and the dialog is created.
							predictedCompletionTime = millisToPopup;
						}
						if (predictedCompletionTime >= millisToPopup) {
							createDialog();
							myBar.setValue(nv);
						}
					}
				}
			} else if (nv < lastDisp) {
				m_log.debug("nv:" + nv + " previous nv:" + lastDisp);
			}
		} catch (HeadlessException e) {
			m_log.error(e);
			e.printStackTrace();
		}
	
	}

	private void createDialog() {		
		// Reuses an existing dialog, including one shared through a group, without building a new
		// bar.
		if (dialog != null) {		
			return; //dialog already exists			
		}

		myBar = new JProgressBar();
		myBar.setMinimum(min);
		myBar.setMaximum(max);
		myBar.setPreferredSize(new Dimension(300, 25));
		myBar.setIndeterminate(indeterminate);

		if (note != null) {
			if (noteLabel == null) 
				noteLabel = new JLabel(note);
			else
				noteLabel.setText(note);
		}

		noteLabel2 = new JLabel(note2);
		// Components stack in this order: message, second note, note, bar.
		pane = new ProgressOptionPane(new Object[] { message, noteLabel2, noteLabel, myBar });
		dialog = pane.createDialog(parentComponent, UIManager.getString("ProgressMonitor.progressText"));
		dialog.pack();						
		// With modal true, the setVisible below blocks until the dialog is hidden.
		dialog.setModal(modal);
		dialog.setVisible(true);		
	}

	public void setIndeterminate(boolean newValue) {
		indeterminate = newValue;
		if (myBar != null)
			myBar.setIndeterminate(newValue);
	}

	public void close() {		
		// The dialog is only hidden, not disposed; isClosed then reports true.
		if (dialog != null) {
			dialog.setVisible(false);
		}
	}

	public boolean isClosed() {
		// False before any dialog exists, so a monitor that never popped up is not reported as
		// closed.
		return dialog != null && !dialog.isVisible();
	}

	public int getMinimum() {
		return min;
	}

	public void setMinimum(int m) {
		// Only the stored bound changes; an existing bar and reportDelta keep the old range.
		min = m;
	}

	public int getMaximum() {
		return max;
	}

	public void setMaximum(int m) {
		max = m;
	}

	public boolean isCanceled() {
		
		if (pane == null)
			return false;
		
		Object v = pane.getValue();		
		// Cancel is recognised by comparing the pane value with the current cancel text, which a
		// button press or window close sets.
		return ((v != null) && (cancelOption.length == 1) && (v.equals(cancelOption[0])));		
	}

	public void setNote(String note) {

		this.note = note;		
		if (noteLabel != null) {			
			// A null note blanks the label instead of passing null to it.
			if (note != null) {
				noteLabel.setText(note);
			}
			else
				noteLabel.setText("");
		}
	}

	public String getNote() {		
		return note;
	}

	public void setNote2(String newMessage) {

		note2 = newMessage;		
		// The text is stored even before the label exists and is used when the dialog is built.
		if (noteLabel2 != null) {
			noteLabel2.setText(note2);
		}
	}



}
