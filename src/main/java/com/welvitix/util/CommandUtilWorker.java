package com.welvitix.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Executes an external command in background
 * Example of usage:
 * 
 * CommandUtilWorker worker = new CommandUtilWorker(mydir, myListener, "mycommand", "--stuff");
 * worker.start();
 * 
 *
 */
public class CommandUtilWorker extends Thread implements Thread.UncaughtExceptionHandler {
	private static final Logger log = LogManager.getLogger(CommandUtilWorker.class);
	private static final int SLEEP_TIME = 100;

	private ProcessBuilder pb;
	private Process process;
	private String inputString;
	private volatile State state;
	private volatile boolean cancelRequested;
	private OutputListener listener;
	private StdoutMonitor stdoutMonitor;
	private StdoutMonitor stderrMonitor;
	private Exception exc;
	private Integer exitValue;
	
	/**
	 * Possible states of command's execution.
	 *
	 */
	public enum State {
		CREATED, FAILED_TO_EXECUTE, STARTED, CANCELLED, FINISHED
	};
	
	
	/**
	 * Interface for a listener for the external command's stdout.
	 *
	 */
	public static interface OutputListener {
		/**
		 * Called when a line is read from stdout
		 * @param line the line read from stdout
		 */
		public void output(String line, boolean stderr);
		
		/**
		 * Called if we detect that the process is expecting some input. 
		 * @param line what was sent to stdout so far; this may happen in the middle of the line
		 * @return information to write to process's stdin; it must be exactly the information requested.
		 */
		public String collectAnswer(String line);
		
		/**
		 * Called when the command is finished
		 * @param state the final state of the command execution
		 * @param exitCode exit code of the command
		 */
		public void done(State state, Integer exitCode);
		
	}
	
	/**
	 * Creates an executor for a given command
	 * @param workDir directory in which to execute the command
	 * @param listener listener for the command's output
	 * @param commandLine path to the command / parameters
	 */
	public CommandUtilWorker(File workDir, OutputListener listener, String ...commandLine) {
		// commandLine needs at least one element; an empty one throws
		// ArrayIndexOutOfBoundsException here.
		super("Executing " + commandLine[0]);
		this.listener = listener;
		pb = new ProcessBuilder(commandLine);
		pb.directory(workDir); 
		setUncaughtExceptionHandler(this);
		state = State.CREATED;
	}
	
	/**
	 * Must be set before start(); it is written once to the process's stdin.
	 */
	public void setInputString(String inputString) {
		this.inputString = inputString;
	}
	
	/**
	 * Executes the command
	 */
	public void run() {
		try {
			process = pb.start();
			state = State.STARTED;
			stdoutMonitor = new StdoutMonitor(process.getInputStream(), process.getOutputStream(), listener, false);
			stdoutMonitor.setUncaughtExceptionHandler(this);
			stdoutMonitor.start();
			stderrMonitor = new StdoutMonitor(process.getErrorStream(), process.getOutputStream(), listener, true);
			stderrMonitor.setUncaughtExceptionHandler(this);
			stderrMonitor.start();
			if (inputString != null) {
				// Closing the writer closes the process's stdin, so the process sees end of input
				// and later writes to that stream raise IOException.
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						process.getOutputStream(), StandardCharsets.UTF_8))) {
					bw.write(inputString);
				}
			}
			// Also returns after cancel's destroy; cancelRequested tells that case apart from a
			// normal exit.
			exitValue = process.waitFor();
			if (cancelRequested) {
				state = State.CANCELLED;
			} else {
				state = State.FINISHED;
			}
			// Monitors finish reading what is still available and then stop; done is called only
			// after both have delivered their last line.
			stdoutMonitor.forget();
			stderrMonitor.forget();
			stdoutMonitor.join();
			stderrMonitor.join();
		} catch (IOException ioe) {
			exc = ioe;
			log.error("Failed to start process", ioe);
			state = State.FAILED_TO_EXECUTE;
			if (stdoutMonitor != null) {
				stdoutMonitor.forget();
				stderrMonitor.forget();
			}
		} catch (InterruptedException ie) {
			log.info("Process cancelled");
			state = State.CANCELLED;
			stdoutMonitor.forget();
			stderrMonitor.forget();
		}
		
		// Also reached after IOException and InterruptedException. exitValue stays null unless the
		// process exit was observed.
		listener.done(state, exitValue);
	}
	
	/**
	 * Get the state of command's execution.
	 * @return state of the execution
	 */
	public State getWorkerState() {
		return state;
	}
	
	/**
	 * Cancels the command's execution
	 */
	public void cancel() {
		// Does nothing unless the state is STARTED; destroying the descendants, then the process,
		// makes waitFor in run return.
		if (state == State.STARTED) {
			cancelRequested = true;
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
	}
	
	/**
	 * Returns the exception encountered in the course of execution of a command
	 * @return the exception encountered
	 */
	public Exception getException() {
		return exc;
	}

	public Integer getExitValue() {
		return exitValue;
	}

	/**
	 * Shared by this thread and both monitors. It only logs, so a runtime exception in run skips
	 * listener.done.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		log.error("Uncaught exception", e);
	}

	/**
	 * Monitors stdout of the executed command and calls
	 * the listener when the output is ready
	 *
	 */
	private class StdoutMonitor extends Thread {
		private volatile boolean forget;
		private InputStream is;
		private OutputStream os;
		private OutputListener listener;
		private boolean stderrMonitor;
		private byte buffer[];

		private StdoutMonitor(InputStream is, OutputStream os, OutputListener listener, boolean stderrMonitor) {
			super("CommandUtil stdout monitor");
			this.is = is;
			this.os = os;
			this.listener = listener;
			this.stderrMonitor = stderrMonitor;
			buffer = new byte[1024];
		}

		@Override
		public void run() {
			// Bytes map one-to-one to chars, so multi-byte characters arrive as separate chars.
			StringBuffer logLine = new StringBuffer(256);
			
			try {
				while (!forget || is.available() > 0) {
					// Polls available() instead of blocking in read, so forget can end the loop.
					while (!forget && is.available() < 1) {
						Thread.sleep(SLEEP_TIME);
					}
					if (is.available() > 0) {
						int actuallyLoaded = is.read(buffer, 0, buffer.length);
						for (int i = 0; i < actuallyLoaded; i++) {
							byte value = buffer[i];
							// CR is dropped and LF ends a line, so CRLF and LF endings each yield
							// one line.
							if (value == 0x0d) {
								continue;
							}
							if (value == 0x0a) {
								listener.output(logLine.toString(), stderrMonitor);
								logLine = new StringBuffer(256);
							} else {
								logLine.append((char) value);
							}
						}
					}
					// A partial line with no more input waiting is treated as a prompt. A null
					// reply means keep waiting, and collectAnswer is asked again about every 100
					// ms. This applies to stderr as well.
					if (is.available() == 0 && logLine.length() > 0) {
						String reply = listener.collectAnswer(logLine.toString());
						if (reply != null) {
							// Uses the platform default charset and appends nothing, so any needed
							// newline must be in the reply. Once the input string has closed stdin the
							// write fails; the output is still read to its end.
							try {
								os.write(reply.getBytes());
								os.flush();
							} catch (IOException ioe) {
								log.error("Cannot answer the command", ioe);
							}
							listener.output(logLine.toString() + reply, stderrMonitor);
							logLine = new StringBuffer(256);
						}
					}
				}
			} catch (IOException ioe) {
				log.error("Error while monitoring stdout", ioe);
			} catch (InterruptedException e) {}
			// Delivers trailing text that had no final newline.
			if (logLine.length() > 0) {
				listener.output(logLine.toString(), stderrMonitor);
			}
		}

		public void forget() {
			forget = true;
		}

	}
}
