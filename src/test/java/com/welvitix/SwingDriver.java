package com.welvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds a modal dialog opened with invokeLater, and presses its buttons on the EDT.
 */
public class SwingDriver {

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    public static void run(Runnable task) throws Exception {
        onEdt(() -> { task.run(); return null; });
    }

    /** Waits up to ten seconds for a visible dialog holding a component of the given type. */
    public static JDialog waitForDialog(Class<? extends Component> content) throws Exception {
        for (int i = 0; i < 200; i++) {
            JDialog found = onEdt(() -> {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window.isShowing() && find(window, content, c -> true) != null)
                        return (JDialog) window;
                return null;
            });
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + content.getSimpleName() + " appeared");
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the button with the given text inside the dialog, on the event thread. */
    public static void press(Container dialog, String text) throws Exception {
        run(() -> find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** Closes the dialogs a failed test left open, so they do not block the next test. */
    public static void closeDialogs() throws Exception {
        run(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing()) window.dispose();
        });
    }

    /** Waits until the dialog is closed, so the next one can be found. */
    public static void waitClosed(Window window) throws Exception {
        for (int i = 0; i < 200 && onEdt(window::isShowing); i++) Thread.sleep(50);
        if (window.isShowing()) throw new AssertionError("dialog still open");
    }
}
