package com.welvitix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandUtilTest {

	@TempDir
	File dir;

	/** L15: a command's output, error output and exit code. */
	@Test
	void l15OutputAndExitCode() {
		CommandUtil cmd = new CommandUtil(dir, "sh", "-c", "echo out; pwd; echo err >&2; exit 3");
		cmd.execute();
		assertEquals(CommandUtil.State.FINISHED, cmd.getState());
		assertEquals(3, cmd.getExitValue());
		assertEquals(List.of("out", dir.getAbsolutePath()), cmd.getStdout());
		assertEquals(List.of("err"), cmd.getStderr());
	}

	/** L15 fault: the time limit neither killed the process nor returned; this one ignores SIGTERM and ends by itself after 8 s. */
	@Test
	void l15TimeOutKillsTheProcess() {
		CommandUtil cmd = new CommandUtil(dir, "sh", "-c", "trap '' TERM; exec sleep 8");
		long start = System.currentTimeMillis();
		cmd.execute(500);
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertEquals(CommandUtil.State.TIMEDOUT, cmd.getState());
	}

	private static class Listener implements CommandUtilWorker.OutputListener {
		final List<String> lines = new CopyOnWriteArrayList<>();
		final CompletableFuture<CommandUtilWorker.State> done = new CompletableFuture<>();
		Integer exitCode;

		public void output(String line, boolean stderr) {
			lines.add(stderr ? "!" + line : line);
		}

		public String collectAnswer(String line) {
			return null;
		}

		public void done(CommandUtilWorker.State state, Integer exitCode) {
			this.exitCode = exitCode;
			done.complete(state);
		}
	}

	/** L15: a background command fed through stdin reports its lines and end to the listener. */
	@Test
	void l15WorkerStdinAndOutput() throws Exception {
		Listener listener = new Listener();
		CommandUtilWorker worker = new CommandUtilWorker(dir, listener, "sh", "-c", "cat; echo e >&2");
		worker.setInputString("a\nb\n");
		worker.start();
		assertEquals(CommandUtilWorker.State.FINISHED, listener.done.get(10, TimeUnit.SECONDS));
		assertEquals(0, listener.exitCode);
		long start = System.currentTimeMillis();
		while (listener.lines.size() < 3 && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(20); // the monitors may hand over their last lines just after done
		}
		assertEquals(List.of("a", "b"), listener.lines.stream().filter(l -> !l.startsWith("!")).toList());
		assertTrue(listener.lines.contains("!e"));
	}

	/** L15 fault: cancel was reported as FAILED_TO_EXECUTE. */
	@Test
	void l15WorkerCancel() throws Exception {
		Listener listener = new Listener();
		CommandUtilWorker worker = new CommandUtilWorker(dir, listener, "sleep", "8");
		worker.start();
		long start = System.currentTimeMillis();
		while (worker.getWorkerState() != CommandUtilWorker.State.STARTED && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(20);
		}
		worker.cancel();
		assertEquals(CommandUtilWorker.State.CANCELLED, listener.done.get(5, TimeUnit.SECONDS));
		assertNull(worker.getException());
	}
}
