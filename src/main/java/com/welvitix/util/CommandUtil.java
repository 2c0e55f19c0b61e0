package com.welvitix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Executes an external command
 * Typical usage:
 * 
 * CommandUtil cmdUtil = new CommandUtil(null, "/bin/mycommand", "parameter1", "parameter2");
 * cmdUtil.execute();
 * ArrayList<String> stdout = cmdUtil.getStdout();
 * 
 *
 */
public class CommandUtil {
	private static final Logger log = LogManager.getLogger(CommandUtil.class);
	
	/**
	 * Milliseconds; the limit used by execute().
	 */
	public static final int MAX_EXEC_TIME = 10000;  // 10 seconds

	private String[] command;
	private File dir;
	private State state;
	private StdoutMonitor stdoutMonitor;
	private StdoutMonitor stderrMonitor;
	private Exception exc;
	private int exitValue;
	
	/**
	 * Possible states of command's execution.
	 *
	 */
	public enum State {
		CREATED, FAILED_TO_EXECUTE, STARTED, TIMEDOUT, FINISHED
	};
	
	/**
	 * Creates an executor for a given command
	 * @param dir directory in which to execute the command
	 * @param command path to the command / parameters
	 */
	public CommandUtil(File dir, String ...command) {
		this.command = command;
		this.dir = dir;
	}
	
	/**
	 * Creates an executor for a given command
	 * @param dir directory in which to execute the command
	 * @param command path to the command / parameters
	 */
	public CommandUtil(File dir, ArrayList<String> command) {
		this.command = command.toArray(new String[command.size()]);
		this.dir = dir;
	}
	
	/**
	 * Executes the command, assuming it finishes within a specified time interval
	 */
	public void execute() {
		execute(MAX_EXEC_TIME);
	}
	
	/**
	 * Executes the command, allowing max execution time specified.
	 * @param maxExecTime max execution time, in milliseconds.
	 */
	public void execute(int maxExecTime) {
		// Arguments are joined with spaces for logging only, so one argument containing spaces
		// looks like several.
		String message = "About to execute";
		for (String item: command) {
			message += " " + item;
		}
		log.info(message);
		ProcessBuilder pb = new ProcessBuilder(command);
		if (dir != null) {
			pb.directory(dir);
		}
		state = State.CREATED;
		try {
			Process process = pb.start();
			state = State.STARTED;
			// Both streams are drained concurrently; a process that fills an unread output pipe
			// blocks and never exits.
			stdoutMonitor = new StdoutMonitor(process.getInputStream());
			stdoutMonitor.start();
			stderrMonitor = new StdoutMonitor(process.getErrorStream());
			stderrMonitor.start();
			exitValue = waitFor(process, maxExecTime);
			state = State.FINISHED;
			// forget returns only after the reader thread has read to end of stream. After that the
			// output lists no longer change.
			stdoutMonitor.forget();
			stderrMonitor.forget();
		} catch (IOException ioe) {
			exc = ioe;
			log.error("Failed to start process", ioe);
			state = State.FAILED_TO_EXECUTE;
		} catch (InterruptedException ie) {
			exc = ie;
			log.error("Failed to execute within requested time limit");
			state = State.TIMEDOUT;
			stdoutMonitor.forget();
			stderrMonitor.forget();
		}
		
		ArrayList<String> stderr = getStderr();
		// Logged only when the first stderr line is non-empty, so stderr starting with a blank
		// line is not logged.
		if (stderr.size() > 0 && stderr.get(0).length() > 0) {
			message = "stderr:";
			for (String line: stderr) {
				message += "\n --> " + line;
			}
			log.warn(message);
		}
	}

	/**
	 * Polls every 50 ms so the limit can be enforced; a run may overrun by about one poll. On a
	 * timeout the process and its descendants are killed, so its streams end, and
	 * InterruptedException is raised, which execute maps to TIMEDOUT. Interrupts during the sleep
	 * are swallowed.
	 */
	private int waitFor(Process process, int maxExecTime) throws InterruptedException {
		long startTime = System.currentTimeMillis();
		long execTime;
		while (true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
			try {
				return process.exitValue();
			} catch (IllegalThreadStateException e) {
				execTime = System.currentTimeMillis() - startTime;
				if (execTime > maxExecTime) {
					process.descendants().forEach(ProcessHandle::destroyForcibly);
					process.destroyForcibly();
					throw new InterruptedException("Execution time exceeded limit");
				}
			}
		}
	}
	
	/**
	 * Returns the exception encountered in the course of execution of a command
	 * @return the exception encountered
	 */
	public Exception getException() {
		// null unless the start failed or the time limit was exceeded.
		return exc;
	}
	
	/**
	 * Meaningful only when getState() is FINISHED.
	 */
	public int getExitValue() {
		return exitValue;
	}
	
	/**
	 * Return the current state fo command execution.
	 * @return the current state fo command execution.
	 */
	public State getState() {
		// null before execute has been called.
		return state;
	}
	
	public ArrayList<String> getStdout() {
		// An empty list before execute or after a failed start; otherwise the monitor's own list.
		return (stdoutMonitor != null) ? stdoutMonitor.getOutput() : new ArrayList<String>();
	}
	
	public ArrayList<String> getStderr() {
		return (stderrMonitor != null) ? stderrMonitor.getOutput() : new ArrayList<String>();
	}
	
	/**
	 * Collects one stream in memory, line by line, until end of stream or a read error.
	 */
	private class StdoutMonitor extends Thread {
		private static final int SLEEP_TIME = 50;
		private BufferedReader reader;
		private ArrayList<String> output;
		
		private StdoutMonitor(InputStream is) {
			super("CommandUtil stdout monitor");
			reader = new BufferedReader(new InputStreamReader(is));
			output = new ArrayList<String>();
		}
		
		@Override
		public void run() {
			while (true) {
				try {
					String line = reader.readLine();
					if (line != null) {
						output.add(line);
					} else {
						break;
					}
				} catch (IOException ioe) {
					log.error("Error while monitoring stdout", ioe);
					break;
				}
			}
			try {
				reader.close();
			} catch (IOException e) {}
		}
		
		public void forget() {
			while (isAlive()) {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {}
			}
		}
		
		public ArrayList<String> getOutput() {
			return output;
		}
	}
}
