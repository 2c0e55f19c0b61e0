/*
 * Opens each chosen file as a plain frame titled with its path, on top of the CACheApplication
 * framework. The constructor builds the File, Window and Help menus, and each action goes through
 * item() so that any exception ends up in an error dialog. openFile registers the frame in the
 * framework's window list, places it at the next cascade offset and records the path in the
 * recent-files list. bringProjectToFront later finds the frame by comparing its title with the
 * path. main builds everything on the event thread and opens the command-line files as absolute
 * paths.
 */
import com.welvitix.CACheApplication;
import com.welvitix.CACheMRUItems;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The calling application's part of CACheApplication: each file opens in a plain frame titled with
 * its path. Run with Java's single-file launcher; files given as arguments are opened at start.
 */
@SuppressWarnings("unchecked") // the framework's window list is a raw Vector
public class ExampleApplication extends CACheApplication {

	/**
	 * Lets menu actions throw checked exceptions, which item() catches and reports.
	 */
	private interface Command {
		void run() throws Exception;
	}

	public ExampleApplication() {
		super();
		new CACheMRUItems(WELVITIXPreferences.WORKSPACE);

		JMenu recent = new JMenu("Recent Files");
		// the recent-files items are rebuilt each time the submenu opens
		recent.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				CACheMRUItems.clearMenuItems(recent);
				CACheMRUItems.addMenuItems(recent);
			}
			public void menuDeselected(MenuEvent e) { }
			public void menuCanceled(MenuEvent e) { }
		});
		JMenu file = new JMenu("File");
		file.add(item("Open...", () -> openChemicalSample(this)));
		file.add(recent);
		file.addSeparator();
		file.add(item("Quit", () -> exitApplication(0)));
		JMenu window = new JMenu("Window");
		window.add(item("Cascade", this::cascadeFrames));
		window.add(item("Tile", this::tileDesktop));
		JMenu help = new JMenu("Help");
		help.add(item("About", this::about));

		JMenuBar bar = new JMenuBar();
		bar.add(file);
		bar.add(window);
		bar.add(help);
		setJMenuBar(bar);
		// The width is fixed and the height is only the menu bar's, so the application window is
		// just a bar.
		setSize(400, bar.getPreferredSize().height);
	}

	/**
	 * Wraps a command so that a failure shows ex.toString() in a modal error dialog instead of
	 * escaping the event handler.
	 */
	private JMenuItem item(String text, Command command) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> {
			try {
				command.run();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
		return item;
	}

	public void openFile(String path) {
		JFrame frame = new JFrame(path);
		frame.setSize(500, 350);
		// DISPOSE_ON_CLOSE makes the close trigger windowClosed, which takes the frame out of the
		// framework's list again.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) { removeFrame(frame); }
		});
		// Registering before positioning lets positionWindowAtNextOffset, cascading, tiling and
		// the title lookup all see this frame.
		m_openWindowList.add(frame);
		positionWindowAtNextOffset(frame);
		frame.setVisible(true);
		CACheMRUItems.addElement(path);
	}

	public void openFiles(File[] files) {
		for (File f : files) openFile(f.getAbsolutePath());
	}

	public void handleOpenFile(String path) {
		openFile(path);
	}

	/**
	 * Titles are compared as exact strings, so a relative path never matches a frame opened under
	 * its absolute path; the first match wins.
	 */
	public boolean bringProjectToFront(String path) {
		for (Object window : m_openWindowList) {
			if (((JFrame) window).getTitle().equals(path)) {
				((JFrame) window).toFront();
				return true;
			}
		}
		return false;
	}

	protected void tileWindows(Vector windows, JFrame selected) {
		Util.tileWithoutSharedWindow(windows, Util.getDisplayRectangle(), selected);
		toFront(); // keeps the menu bar above the tiled windows
	}

	public void about() {
		JOptionPane.showMessageDialog(this, "Example application on the WELVITIX core library");
	}

	public boolean handleQuit() {
		return true;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			ExampleApplication app = new ExampleApplication();
			app.setVisible(true);
			// Paths are made absolute so that titles and recent-files entries agree with the later
			// lookups.
			for (String arg : args) app.handleOpenFile(new File(arg).getAbsolutePath());
		});
	}
}
