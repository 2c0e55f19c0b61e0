/*
 * Lets a test thread drive Swing windows in two ways. start queues work on the event thread and
 * returns at once, for work that opens a modal dialog and would not return until it closes. onEdt
 * runs short work there and blocks until it is done. A typical sequence is to open a dialog with
 * start or click, poll for it with waitFor, then inspect it with find. The test then answers it
 * with press or answerOptionPane and calls waitClosed before looking for the next one. Every wait
 * here calls onEdt, so none of these waits may be called from the event thread itself.
 */
package com.welvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper that drives Swing windows from a test thread without ever blocking on a modal one:
 * code that opens a modal dialog is started on the event thread, the test finds the window, fills
 * it and presses its buttons.
 */
public final class SwingDriver {

    private SwingDriver() {
    }

    /** Starts work on the event thread and returns its result to come (it may open modal dialogs). */
    public static <T> CompletableFuture<T> start(Callable<T> work) {
        CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                // Throwable is caught, assertion errors included, so the future always completes
                // and a test waiting on it sees the failure instead of hanging.
                result.complete(work.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    /** Runs work on the event thread and waits for it; work must not open a modal dialog. */
    public static <T> T onEdt(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // invokeAndWait throws an Error when it is called on the event thread, which is why onEdt
        // is for test threads only.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                // Only Exceptions are rethrown as they are. An Error from the work, such as a
                // failed assertion, comes out of invokeAndWait wrapped in
                // InvocationTargetException.
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    public static void run(Runnable task) throws Exception {
        onEdt(() -> { task.run(); return null; });
    }

    /** Waits up to 10 s for a showing window of the type that passes the test. */
    public static <W extends Window> W waitFor(Class<W> type, Predicate<W> test) throws Exception {
        // The deadline is 10,000 ms, with a poll every 50 ms, so about 200 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                // The type and showing checks run first on the test thread, so the predicate runs
                // only for candidates. It runs on the event thread because it reads component
                // state.
                if (type.isInstance(window) && window.isShowing() && onEdt(() -> test.test(type.cast(window)))) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " appeared");
    }

    public static <W extends Window> W waitFor(Class<W> type) throws Exception {
        return waitFor(type, w -> true);
    }

    /** Waits up to 10 s for a showing dialog holding a component of the given type. */
    public static JDialog waitForDialog(Class<? extends Component> content) throws Exception {
        return waitFor(JDialog.class, d -> find(d, content, c -> true) != null);
    }

    /** Waits until the window is closed, so the next one can be found. */
    public static void waitClosed(Window window) throws Exception {
        // At most 200 × 50 ms = 10 s. The final check reads isShowing off the event thread, only
        // to decide whether to fail.
        for (int i = 0; i < 200 && onEdt(window::isShowing); i++) Thread.sleep(50);
        if (window.isShowing()) throw new AssertionError("dialog still open");
    }

    /** The first component of a type inside a container that passes the test, or null. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth first: each child is tested before its own descendants, and a container child is
        // both a candidate and searched inside.
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The components of a type inside a container, in tree order. */
    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                // Nested matches are added right after their parent, so the list is in the same
                // depth-first order as the single find.
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** Presses the button with this text later on the event thread (its action may open a modal dialog). */
    public static void click(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                // The click is queued and not awaited, so an action that opens a modal dialog
                // cannot block the test. Only the first button with the text in tree order is
                // pressed.
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
        }
        // Fails on the calling thread when no button has the text, so a missing button is reported
        // at once and not after a timeout.
        throw new AssertionError("no button " + text);
    }

    /** Presses the button with the given text inside the container, on the event thread, and waits. */
    public static void press(Container container, String text) throws Exception {
        run(() -> find(container, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** Waits for an option pane, answers it with value and returns its message. */
    public static Object answerOptionPane(Object value) throws Exception {
        JDialog dialog = waitFor(JDialog.class, d -> !find(d, JOptionPane.class).isEmpty());
        JOptionPane pane = find(dialog, JOptionPane.class).get(0);
        return onEdt(() -> {
            Object message = pane.getMessage();
            // setValue is how a pane's own buttons record a choice, so the code waiting on the
            // dialog receives value as the answer.
            pane.setValue(value);
            return message;
        });
    }

    /** Disposes every window left open, so that a failed test leaves no modal dialog behind. */
    public static void disposeAll() throws Exception {
        onEdt(() -> {
            // Every window known to this JVM is disposed, including hidden ones, not only the ones
            // a test opened.
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }
}
