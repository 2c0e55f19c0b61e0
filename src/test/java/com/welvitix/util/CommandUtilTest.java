/*
 * Runs real sh commands through CommandUtil, which blocks until the command ends or its time limit
 * passes, and through CommandUtilWorker, which runs in the background and reports each output line
 * and the final state to an OutputListener. The scripts check captured output, working folder,
 * exit codes, time limits, cancellation that reaches child processes, and lines written after the
 * main process has exited. They need sh, sleep, seq, cat and touch on the path.
 */
package com.welvitix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandUtilTest {

	@TempDir
	File dir;

	/** L15: a command's output, error output and exit code. */
	@Test
	void l15OutputAndExitCode() {
		// The script writes to both streams and exits 3; pwd must print the temporary folder, so
		// the first argument is the working directory, and stderr lines are kept apart from
		// stdout.
		CommandUtil cmd = new CommandUtil(dir, "sh", "-c", "echo out; pwd; echo err >&2; exit 3");
		cmd.execute();
		assertEquals(CommandUtil.State.FINISHED, cmd.getState());
		assertEquals(3, cmd.getExitValue());
		assertEquals(List.of("out", dir.getAbsolutePath()), cmd.getStdout());
		assertEquals(List.of("err"), cmd.getStderr());
	}

	/** L15: the time limit neither killed the process nor returned; this one ignores SIGTERM and ends by itself after 8 s. */
	@Test
	void l15TimeOutKillsTheProcess() {
		// trap '' TERM makes the shell ignore SIGTERM, and the sleep that exec puts in its place
		// keeps ignoring it, so only a forced kill can end it before 8 s; execute(500) must return
		// within 4 s with TIMEDOUT.
		CommandUtil cmd = new CommandUtil(dir, "sh", "-c", "trap '' TERM; exec sleep 8");
		long start = System.currentTimeMillis();
		cmd.execute(500);
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertEquals(CommandUtil.State.TIMEDOUT, cmd.getState());
	}

	/** L15: the time limit killed only the script; its child held the output open and ran on. */
	@Test
	void l15TimeOutKillsTheDescendants() throws Exception {
		// The inner sh is a child of the outer script and would touch marker after 3 s if it ran
		// on; the timeout must end it as well.
		CommandUtil cmd = new CommandUtil(dir, "sh", "-c", "sh -c 'sleep 3; touch marker'; echo never");
		long start = System.currentTimeMillis();
		cmd.execute(500);
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertEquals(CommandUtil.State.TIMEDOUT, cmd.getState());
		// Sleeps until 3.5 s after the start, half a second past the moment the child would have
		// written marker.
		Thread.sleep(3500 - (System.currentTimeMillis() - start));
		assertFalse(new File(dir, "marker").exists());
	}

	/** L15: after the exit a reader stopped at its next line, so the output a child wrote was cut. */
	@Test
	void l15WholeOutput() {
		// The background subshell prints 10000 lines at about 1 s, after the main shell has exited
		// at 0.5 s but while the subshell still holds stdout, so every line must be read before
		// execute returns.
		CommandUtil cmd = new CommandUtil(dir, "sh", "-c", "seq 1 10000 > big; (sleep 1; cat big) & sleep 0.5");
		cmd.execute();
		assertEquals(IntStream.rangeClosed(1, 10000).mapToObj(String::valueOf).toList(), cmd.getStdout());
	}

	/**
	 * Records lines, marking stderr lines with a leading !, and copies them when done is called,
	 * so linesAtDone holds only what arrived before the end was reported; completing the future
	 * last lets the test thread read exitCode and the copy once get returns.
	 */
	private static class Listener implements CommandUtilWorker.OutputListener {
		final List<String> lines = new CopyOnWriteArrayList<>();
		final CompletableFuture<CommandUtilWorker.State> done = new CompletableFuture<>();
		Integer exitCode;
		List<String> linesAtDone;

		public void output(String line, boolean stderr) {
			lines.add(stderr ? "!" + line : line);
		}

		public String collectAnswer(String line) {
			return null;
		}

		public void done(CommandUtilWorker.State state, Integer exitCode) {
			this.exitCode = exitCode;
			linesAtDone = List.copyOf(lines);
			done.complete(state);
		}
	}

	/** L15: a background command fed through stdin reports its lines and end to the listener. */
	@Test
	void l15WorkerStdinAndOutput() throws Exception {
		Listener listener = new Listener();
		// cat copies the two input lines to stdout, then the shell writes e to stderr.
		CommandUtilWorker worker = new CommandUtilWorker(dir, listener, "sh", "-c", "cat; echo e >&2");
		worker.setInputString("a\nb\n");
		worker.start();
		assertEquals(CommandUtilWorker.State.FINISHED, listener.done.get(10, TimeUnit.SECONDS));
		assertEquals(0, listener.exitCode);
		// The two streams are read separately, so only the order within stdout is fixed, and the
		// stderr line is checked by membership.
		assertEquals(List.of("a", "b"), listener.linesAtDone.stream().filter(l -> !l.startsWith("!")).toList());
		assertTrue(listener.linesAtDone.contains("!e"));
	}

	/** L15: the input was written before the output was read, so cat blocked on its full output. */
	@Test
	void l15WorkerLargeInput() throws Exception {
		Listener listener = new Listener();
		CommandUtilWorker worker = new CommandUtilWorker(dir, listener, "cat");
		// 3000 lines of 100 bytes, about 300 KB, well over a typical pipe buffer, so the input
		// must be written while the output is being read, or the worker and cat wait on each
		// other.
		String line = "x".repeat(99);
		worker.setInputString((line + "\n").repeat(3000));
		worker.start();
		assertEquals(CommandUtilWorker.State.FINISHED, listener.done.get(20, TimeUnit.SECONDS));
		assertEquals(Collections.nCopies(3000, line), listener.linesAtDone);
	}

	/** L15: stdin was closed after the input string, so a prompt's answer failed and the monitor stopped reading. */
	@Test
	void l15WorkerAnswerAfterInput() throws Exception {
		Listener listener = new Listener() {
			public String collectAnswer(String line) {
				return "y\n";
			}
		};
		// read a takes the input line, the script prints a prompt with no newline, and the
		// listener answers y to anything it is asked; the output must still run on to the last
		// number, 30000.
		CommandUtilWorker worker = new CommandUtilWorker(dir, listener, "sh", "-c", "read a; printf 'more? '; sleep 0.5; seq 1 30000");
		worker.setInputString("first\n");
		worker.start();
		assertEquals(CommandUtilWorker.State.FINISHED, listener.done.get(10, TimeUnit.SECONDS));
		assertEquals("30000", listener.linesAtDone.get(listener.linesAtDone.size() - 1));
	}

	/** L15: done came before the last (unterminated) line. */
	@Test
	void l15WorkerDoneAfterLastLine() throws Exception {
		Listener listener = new Listener();
		// The output ends with two and no newline, and the process lives 0.3 s longer; done must
		// come only after two has been delivered as a line of its own.
		new CommandUtilWorker(dir, listener, "sh", "-c", "printf 'one\\ntwo'; sleep 0.3").start();
		assertEquals(CommandUtilWorker.State.FINISHED, listener.done.get(10, TimeUnit.SECONDS));
		assertEquals(List.of("one", "two"), listener.linesAtDone);
	}

	/** L15: cancel was reported as FAILED_TO_EXECUTE. */
	@Test
	void l15WorkerCancel() throws Exception {
		Listener listener = new Listener();
		CommandUtilWorker worker = new CommandUtilWorker(dir, listener, "sleep", "8");
		worker.start();
		long start = System.currentTimeMillis();
		// Waits up to 5 s for the worker to report STARTED, so cancel reaches a running process.
		while (worker.getWorkerState() != CommandUtilWorker.State.STARTED && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(20);
		}
		worker.cancel();
		// Cancelling must end in CANCELLED, with no exception recorded.
		assertEquals(CommandUtilWorker.State.CANCELLED, listener.done.get(5, TimeUnit.SECONDS));
		assertNull(worker.getException());
	}

	/** L15: cancel stopped only the script; its child ran on. */
	@Test
	void l15WorkerCancelStopsTheDescendants() throws Exception {
		Listener listener = new Listener();
		// The inner sh touches started, sleeps 2 s and then touches marker; cancel must stop it
		// too, so marker is still absent 3 s after cancelling.
		CommandUtilWorker worker = new CommandUtilWorker(dir, listener, "sh", "-c", "sh -c 'touch started; sleep 2; touch marker'; echo never");
		worker.start();
		File started = new File(dir, "started");
		long start = System.currentTimeMillis();
		// Both conditions are needed: started shows the inner shell is running, and STARTED shows
		// the worker has its process.
		while ((!started.exists() || worker.getWorkerState() != CommandUtilWorker.State.STARTED) && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(20);
		}
		worker.cancel();
		assertEquals(CommandUtilWorker.State.CANCELLED, listener.done.get(5, TimeUnit.SECONDS));
		Thread.sleep(3000);
		assertFalse(new File(dir, "marker").exists());
	}
}
