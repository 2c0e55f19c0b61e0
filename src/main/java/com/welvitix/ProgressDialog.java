/*
 * Shows a small dialog with a labelled percentage bar and a cancel button, in one of two modes
 * chosen by the constructor. In single mode the bar starts indeterminate with a message, and
 * setProgressValue sets the bar directly, disposing the dialog once the value reaches 100. In
 * weighted-step mode the caller gives ordered step names with positive weights. setProgressValue
 * then maps progress within the current step onto the whole bar by weight, nextStep advances the
 * step, and completing the last step disposes the dialog. Cancel only sets a flag and changes the
 * label, so the working code must poll isCancelled.
 */
package com.welvitix;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final int PROGRESS_MIN = 0;
	private static final int PROGRESS_MAX = 100;
	private String cancelMessage;
	private JProgressBar progressBar;
	private JButton cancelButton;
	/**
	 * Volatile so that a thread polling isCancelled sees the value set by the button handler.
	 */
	private volatile boolean isCancelled;
	// Weighted steps support
	private final List<Map.Entry<String, Integer>> stepEntries; // [(step1, weight1), (step2, weight2), ...]
	/**
	 * Sum of all step weights, or 0 in single mode; it is the divisor of every percent
	 * calculation, and the constructor's check keeps it above zero.
	 */
	private final int totalStepWeight;
	/**
	 * Index into stepEntries of the step in progress; it only grows and never passes the last
	 * entry.
	 */
	private int currentStepIdx = 0;

/**
 * Demo that opens one dialog of each mode over the same frame on the event thread.
 */
public static void main(String[] args) {
	SwingUtilities.invokeLater(() -> {
		JFrame frame = new JFrame();

		// Single-part (legacy) state:
		ProgressDialog single = new ProgressDialog(frame, "Single", "Loading file...", "Cancelling...");
		single.setVisible(true);

		// Multi-part (weighted steps) state using Map<String,Integer>:
		Map<String, Integer> steps = new LinkedHashMap<>();
		steps.put("Reading", 10);
		steps.put("Processing", 70);
		steps.put("Writing", 20);
		ProgressDialog multi = new ProgressDialog(frame, "Multi", "Cancelling...", steps);
		multi.setVisible(true);
	});
}

	// ---------- Constructors ----------
	public ProgressDialog(Window frame, String title, String message, String cancelMessage) {
		super(frame);
		// A null stepEntries marks single mode, and every other method branches on it.
		this.stepEntries = null;
		this.totalStepWeight = 0;
		this.cancelMessage = cancelMessage;
		this.isCancelled = false;
		initGUI();
		setLocationRelativeTo(frame);
		progressBar.setIndeterminate(true);
		progressBar.setString(message);
		setTitle(title);
	}

	/**
	 * Creates a new ProgressDialog in weighted-steps mode.
	 * @param frame parent window
	 * @param title dialog title
	 * @param cancelMessage text shown when cancel is clicked
	 * @param steps LinkedHashMap<String,Integer> of step name -> positive weight, in processing order
	 */
	public ProgressDialog(Window frame, String title, String cancelMessage, Map<String,Integer> steps) {
		super(frame);
		if (steps == null || steps.isEmpty())
			throw new IllegalArgumentException("Steps map must not be null or empty");
		// Entries are copied in the map's iteration order, which becomes the step order, so an
		// insertion-ordered map such as LinkedHashMap gives predictable steps.
		this.stepEntries = new ArrayList<>(steps.entrySet());
		int tmpTotal = 0;
		for (java.util.Map.Entry<String,Integer> e : stepEntries){
			// Rejecting null or non-positive weights keeps the total above zero and gives every
			// step a share of the bar.
			if (e.getValue() == null || e.getValue() <= 0)
				throw new IllegalArgumentException("Step '" + e.getKey() + "' has non-positive length");
			tmpTotal += e.getValue();
		}
		this.totalStepWeight = tmpTotal;
		this.isCancelled = false;
		initGUI();
		setLocationRelativeTo(frame);
		progressBar.setIndeterminate(true);
		// The bar stays indeterminate and shows the first step's name until the first progress
		// value arrives.
		progressBar.setString(stepEntries.get(0).getKey()); // initial step name as label
		setTitle(title);
		this.cancelMessage = cancelMessage;
	}

	private void initGUI() {
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		setResizable(false);
		progressBar = new JProgressBar(PROGRESS_MIN, PROGRESS_MAX);
		progressBar.setStringPainted(true);
		cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(this::cancelButtonActionPerformed);
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
			.addGap(0, 24, Short.MAX_VALUE)
			.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addContainerGap());
		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout.createParallelGroup()
				.addComponent(progressBar, GroupLayout.Alignment.LEADING, 0, 212, Short.MAX_VALUE)
				.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
					.addGap(73)
					.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
					.addGap(0, 69, Short.MAX_VALUE)))
			.addContainerGap());
		setSize(242, 120);
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		// The dialog stays open and no work is stopped here; only the flag and the label change.
		progressBar.setString(cancelMessage);
		isCancelled = true;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setProgressMessage(String progressInfo) {
		progressBar.setString(progressInfo);
	}

	/**
	 * Sets progress for current step (or for entire process in legacy mode).
	 * @param value 0..100 progress within current step (or overall progress if not multi-step)
	 */
	public void setProgressValue(int value) {
		progressBar.setIndeterminate(false);
		if (stepEntries == null) {
			// Legacy behavior
			progressBar.setValue(value);
			// Single mode does not clamp the value, so any value of 100 or more disposes the
			// dialog.
			if (value >= PROGRESS_MAX) {
				close();
			}
			return;
		}
		// Multi-step mode
		int clamped = Math.min(Math.max(value, PROGRESS_MIN), PROGRESS_MAX);
		double completedWeight = 0.0;
		for (int i = 0; i < currentStepIdx; ++i) {
			completedWeight += stepEntries.get(i).getValue();
		}
		double currentWeight = stepEntries.get(currentStepIdx).getValue();
		// With weights 10, 70 and 20 and the step at index 1 at 50: completed 10, plus 70*50/100 =
		// 35, gives 45*100/100 = 45 percent.
		double overallPercent = ((completedWeight + currentWeight * clamped / 100.0) * 100.0) / totalStepWeight;
		int roundedPercent = (int) Math.round(overallPercent);
		// The bar only moves forward, so a lower value, such as a step that restarts at 0, is
		// ignored.
		if (roundedPercent > progressBar.getValue())
			progressBar.setValue(roundedPercent);
		// Only the last step reaching 100 disposes the dialog; earlier steps at 100 wait for
		// nextStep.
		if (currentStepIdx == stepEntries.size() - 1 && clamped >= PROGRESS_MAX)
			close();
	}

	/**
	 * Advances to the next step (if available), sets progress to the share of the completed steps, and updates step name.
	 */
	public void nextStep() {
		// Single mode has no steps, so this call does nothing.
		if (stepEntries == null) return;
		// On the last step the call does nothing, which keeps currentStepIdx within the list.
		if (currentStepIdx < stepEntries.size() - 1) {
			currentStepIdx++;
			progressBar.setString(stepEntries.get(currentStepIdx).getKey());
			double completedWeight = 0.0;
			for (int i = 0; i < currentStepIdx; ++i) {
				completedWeight += stepEntries.get(i).getValue();
			}
			// Moving to index 2 with weights 10, 70 and 20 gives round(100*80/100) = 80 percent.
			int overallPercent = (int) Math.round((100.0 * completedWeight) / totalStepWeight);
			progressBar.setIndeterminate(false);
			// Sets the bar directly, without the forward-only check used by setProgressValue.
			progressBar.setValue(overallPercent);
		}
	}

	/**
	 * Returns current step name (only in multi-step mode).
	 */
	public String getCurrentStepName() {
		// Returns null in single mode.
		return stepEntries == null ? null : stepEntries.get(currentStepIdx).getKey();
	}

	public void close() {
		dispose();
	}

}
