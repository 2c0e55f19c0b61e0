package com.welvitix;

import apple.dts.workarounds.ImageHeaderBorder;

import com.welvitix.dialog.CACheFileChooser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The abstract WELVITIX application framework.  This keeps track of the open
 * windows and handles general application tasks such as logging setup,
 * look and feel and exiting.
 */

public abstract class CACheApplication extends JFrame implements ClipboardOwner {
	private static Logger m_log = LogManager.getLogger(CACheApplication.class);

	//this is the offset for the next frame that needs to be opened
	protected int m_nextFrameOffsetX;
	protected int m_nextFrameOffsetY;
	protected String m_CACheStartUpDirectory;
	protected Vector m_openWindowList = null;
	protected boolean m_runningMac = false;
	private MouseAdapter m_mouseAdapter;
	private static boolean m_isTest = false;
	private static CACheApplication m_instance;
	public static final String WORKSPACE_REMOTE_URL = "//127.0.0.1:1099/Workspace";
	public static final String PROJECTLEADER_REMOTE_URL = "//127.0.0.1:1099/ProjectLeader";

	private boolean hasGottenGoodGLContext = false;
	private boolean hasHadContextError = false;

	/**
	 * These instances are shared and use the default locale at class load. SimpleDateFormat keeps
	 * mutable state, so one instance must not be used from several threads at once.
	 */
	final private static SimpleDateFormat m_longSdf = new SimpleDateFormat(
			"EEE, d MMM yyyy HH:mm:ss", Locale.getDefault());
	final private static SimpleDateFormat m_middleSdf = new SimpleDateFormat(
			"EEE, d MMM, HH:mm:ss", Locale.getDefault());
	final private static SimpleDateFormat m_shortSdf = new SimpleDateFormat(
			"HH:mm:ss", Locale.getDefault());

	/**
	 * constructor for a new CACheApplication.
	 * This method rotates the logs, redirects the error stream and does some
	 * initialization.  This constructor should be
	 * called from one of the concrete classes, in the body of its constructor.
	 */
	protected CACheApplication() {
		// set up the log.
        // pick up our "root" log directory
        String logPath = WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR + "Messages";
        File output = new File( logPath );

        // if the "messages" directory does not exist, create it.
        if( !output.exists() )
        {
            output.mkdirs();
        }

        // rotate the logs: WELVITIX.3.log is deleted, then WELVITIX.2.log becomes .3,
        // WELVITIX.1.log becomes .2 and the current WELVITIX.0.log becomes .1, so
        // a new WELVITIX.0.log can be created.

        // first lets see if there is a current WELVITIX.0.log file.
        String filePath = output.toString() + Util.FILE_SEPARATOR + "WELVITIX.0.log";
        // Rotation keeps at most four logs, .0 to .3, and only runs when a current .0 exists. A
        // gap stops the shift: with only .0 and .2 present, .0 becomes .1 and .2 is left alone.
        File logFile = new File( filePath );

        if( logFile.exists() )
        {
            // now if there is, lets check to see if there is a WELVITIX.1.log file
            File backupFile1 = new File( output.toString() + Util.FILE_SEPARATOR + "WELVITIX.1.log" );
            if( backupFile1.exists() )
            {
                // now if there is, shift WELVITIX.2.log to WELVITIX.3.log
                File backupFile2 = new File( output.toString() + Util.FILE_SEPARATOR + "WELVITIX.2.log" );
                if( backupFile2.exists() )
                {
                    File backupFile3 = new File( output.toString() + Util.FILE_SEPARATOR + "WELVITIX.3.log" );
                    // File.renameTo does not reliably replace an existing target, so .3 is removed
                    // first.
                    if( backupFile3.exists() )
                        backupFile3.delete();
                    backupFile2.renameTo( backupFile3 );
                    backupFile2 = new File( output.toString() + Util.FILE_SEPARATOR + "WELVITIX.2.log" );
                }

                // now rename WELVITIX.1.log to WELVITIX.2.log
                backupFile1.renameTo( backupFile2 );
                backupFile1 = new File( output.toString() + Util.FILE_SEPARATOR + "WELVITIX.1.log" );
            }

            // now, lets rename the existing WELVITIX.0.log file to get it out of the way of the new file.
            logFile.renameTo( backupFile1 );
        }

		// WELVITIX.err is not rotated. Opening it without append truncates it on each start, and
		// autoflush writes each println through immediately.
		File errFile = new File(logPath, "WELVITIX.err");
		try {
			PrintStream errPS = new PrintStream(new FileOutputStream(errFile), true);
			System.setErr(errPS);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Set org.xml.sax.driver to the Xerces SAX parser.
		String driver = System.getProperty("org.xml.sax.driver");
		m_log.debug("the current sax driver is " + driver + ". Re-setting it to org.apache.xerces.parsers.SAXParser");
		// This is a JVM-wide property, so every later SAX XMLReaderFactory lookup in the process
		// gets Xerces.
		System.setProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");

		//if running on the mac, use images for the table headers
		if (System.getProperty("mrj.version") != null) {
			// The border is built before put, so it captures the previous TableHeader.cellBorder.
			// Because this runs before setLookAndFeel below, the captured border is the one from
			// the look and feel active at this point.
			UIManager.getDefaults().put( "TableHeader.cellBorder", new ImageHeaderBorder() );
		}

		// set the user determined preferences path.
		String userPath = WELVITIXPreferences.getCACheUserPath();
		m_log.debug("Setting the global user preference for CACheUserPath to " + userPath);
		WELVITIXPreferences.setCACheUserPath(userPath);

		// set look and feel
		setLookAndFeel();

		// make our window list
		m_openWindowList = new Vector();

		// initialize frame offset for the first document
		m_nextFrameOffsetY = 22;

		// set the CACheStartUpDirectory
		m_CACheStartUpDirectory = WELVITIXPreferences.getCAChePath() ;

		// The first document goes at (0, 22), and positionWindowAtNextOffset wraps back to these
		// same values.
		m_nextFrameOffsetX = 0;

		if (System.getProperty("mrj.version") != null) {
			m_runningMac = true;
		}

		// enable transparency of windows for fading effect
		try {
			// setUndecorated must come before the transparent background, because
			// Frame.setBackground with alpha below 255 throws on a decorated frame. setUndecorated
			// only works while the frame is not yet displayable, as here in the constructor. Any
			// failure is printed and startup continues.
			Method setUndecoratedMethod = getClass().getMethod("setUndecorated", boolean.class);
			setUndecoratedMethod.invoke(this, Boolean.TRUE);
			setBackground(new Color(0, 0, 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set last, after all setup. getApplication, bringToFront and open depend on it, and it is
		// null until a subclass constructor has run.
		m_instance = this;
	}

	protected void setTest(boolean isTest) {
		m_isTest = isTest;
	}

	public static boolean isTest() {
		return m_isTest;
	}

	/**
	 * Loads a Look & Feel: the Windows L&F is tried first, then the
	 * Aqua L&F for Macintosh, then Metal.
	 */

	protected void setLookAndFeel() {
		// Each look and feel is tried only if the previous one failed. On non-Windows systems the
		// Windows attempt fails as a matter of course, which leads on to Aqua or Metal. If all
		// three fail, the current look and feel stays.
		try {
			m_log.info("trying to set windows laf");
			javax.swing.UIManager.setLookAndFeel
					("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			m_log.info("Could not set windows laf. Message was: \"" + e.getMessage() + "\"");

			m_log.info("Trying to set aqua laf for Macintosh instead.");
			try {
				javax.swing.UIManager.setLookAndFeel
						("apple.laf.AquaLookAndFeel");
			} catch (Exception ee) {
				m_log.info("Could not set aqua laf for Macintosh. Message was: \"" + ee.getMessage() + "\"");

				m_log.info("Trying to set metal laf instead.");
				try {
					javax.swing.UIManager.setLookAndFeel
							("javax.swing.plaf.metal.MetalLookAndFeel");
				} catch (Exception eee) {
					m_log.info("Could not set metal laf. Message was: \"" + eee.getMessage() + "\"");

					m_log.info("You're on your own now...");
				}
			}
		}
	}

	public static CACheApplication getApplication() {
		return m_instance;
	}

	/**
	 * This method should be called in the constructor for a JFrame to position
	 * (and cascade) the windows.
	 * @param window the JFrame to be positioned
	 */
	public void positionWindowAtNextOffset(javax.swing.JFrame window) {
		// The window is placed at the current offset before the offset advances. The bounds checks
		// test the advanced offset against this window's size. Example: an 800-wide window on a
		// 1024-wide display steps X through 0, 22, ... 220, then wraps to 0.
		window.setLocation(m_nextFrameOffsetX, m_nextFrameOffsetY);

		m_nextFrameOffsetX+=22;
		m_nextFrameOffsetY+=22;

		// if we have reached the maximum right reset the coordinates
		if (m_nextFrameOffsetX + window.getWidth()>Util.getDisplayRectangle().getWidth()) {
			m_nextFrameOffsetX = 0;
		}

		// if we have reached the maximum bottom reset the coordinates
		if (m_nextFrameOffsetY + window.getHeight()>Util.getDisplayRectangle().getHeight()) {
			m_nextFrameOffsetY = 22;
		}
	}

	public void removeFrame(javax.swing.JFrame window) {
		m_openWindowList.remove(window);
	}

	public void cascadeFrames() {
		Vector nonMinimized = new Vector();

		for (int i = 0; i < m_openWindowList.size(); i++) {
			javax.swing.JFrame jFrame = (javax.swing.JFrame) m_openWindowList.elementAt(i);
			// Minimized windows are left out of the cascade.
			if (jFrame.getState()!=Frame.ICONIFIED){
				nonMinimized.add(jFrame);
			}
		}

		Util.cascadeWindows(nonMinimized);
	}

	/**
	 * This sets the wait cursor for all open windows.
	 */
	public void setWaitCursor(boolean on) {
		JFrame tmpFrame = null;
		//if this wait is on then set all the current open windows to wait.
		if (on) {
			for (int i = 0; i < m_openWindowList.size(); i++) {
				tmpFrame = (JFrame) m_openWindowList.get(i);
				Util.setWaitCursor(tmpFrame, on);
				tmpFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				tmpFrame.addMouseListener(m_mouseAdapter);
			}
		}
		//turn this wait off, and go back to normal
		else {
			for (int i = 0; i < m_openWindowList.size(); i++) {
				tmpFrame = (JFrame) m_openWindowList.get(i);
				tmpFrame.removeMouseListener(m_mouseAdapter);
				Util.setWaitCursor(tmpFrame, on);
				tmpFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				//switch to the wait cursor and back again to the default cursor
				tmpFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				tmpFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	public static boolean bringToFront(String path) {
		return m_instance.bringProjectToFront(path);
	}

	public static void open(String path) throws Exception {
		m_instance.openFile(path);
	}

	/**
	 * Return the current CACheStartUpDirectory.
	 */
	public String getCACheDirectory() {
		return m_CACheStartUpDirectory;
	}

	/**
	 * Returns the directory files are opened from.
	 */
	public String getCurrentDirectory() {
		return WELVITIXPreferences.getCACheOpenFromPath();
	}

	/**
	 * Returns the selectedFrame from the open window list.
	 */
	public JFrame getSelectedFrame() {
		return Util.getSelectedWindow(m_openWindowList);
	}

	public Vector getOpenFrames() {
		return m_openWindowList;
	}

	/**
	 * Returns m_nextFrameOffsetX
	 */
	public int getNextOffsetX() {
		return m_nextFrameOffsetX;
	}

	/**
	 * Returns m_nextFrameOffsetY
	 */
	public int getNextOffsetY() {
		return m_nextFrameOffsetY;
	}

	/**
	 * Tiles the desktop
	 */
	public void tileDesktop() {
		JFrame selected = getSelectedFrame();

		Vector nonMinimized = new Vector();

		for (int i = 0; i < m_openWindowList.size(); i++) {
			javax.swing.JFrame jFrame = (javax.swing.JFrame) m_openWindowList.elementAt(i);
			if (jFrame.getState()!=Frame.ICONIFIED){
				nonMinimized.add(jFrame);
			}
		}

		tileWindows(nonMinimized, selected);
	}

	/**
	 * Tile the document windows.
	 */
	protected abstract void tileWindows(Vector windows, JFrame selected);

	public abstract void about();

	public abstract boolean handleQuit();

	public abstract void handleOpenFile(String path);

	/**
	 * Call the open file method.
	 * Each concrete class should implement the actual file opening mechanism.
	 */
	public abstract void openFile(String path) throws Exception;
	public abstract void openFiles(File[] files) throws Exception;
	public abstract boolean bringProjectToFront(String path);


	/**
	 * Calls up the CACheFileChooser to open files and passes the selected
	 * files to the application.
	 * @param app the instance of CACheApplication that wants to open
	 * a new File
	 */
	public static void openChemicalSample(CACheApplication app) throws Exception {

		int result = 0;
		CACheFileChooser chooser = new CACheFileChooser(app, false, false);

		//start in the directory files were last opened from
		chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());

		//show the file chooser dialog for opening new files
		result = chooser.showOpenDialog();

		// if the result is cancel then nothing else happens
		if (result == JFileChooser.APPROVE_OPTION) {

			//set the file open path to the new relative path
			WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());

			File[] files = chooser.getSelectedFiles();

			// Open errors propagate to the caller after the open-from path has already been saved.
			app.openFiles(files);
		}
	}

	/**
	 *Return the current active window
	 */
	public JFrame getActiveWindow() {
		JFrame result = null;

		for (int i = 0; i < m_openWindowList.size(); i++) {
			JFrame window = (JFrame)m_openWindowList.get(i);
			// If several windows report focus, the last one in list order wins. Returns null when
			// none is focused.
			if (window.isFocused()) result = window;
		}

		return result;
	}

	/**
	 * Cleans up temp files before exiting the app.
	 */
	public void exitApplication(int exitCode) {
		// Returns normally, keeping the temp directory, when handleQuit declines the quit.
		if (!handleQuit())
			return;
		String tmpDir = WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR
				+ "cachetmp" + Util.FILE_SEPARATOR + "proc_cache";
		File tempProcDataFiles = new File(tmpDir);

		try {
			// FileUtils.deleteDirectory returns quietly when the directory does not exist.
			FileUtils.deleteDirectory(tempProcDataFiles);
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.exit(exitCode);
	}

	public static SimpleDateFormat getLongSimpleDateFormat() {
		return m_longSdf;
	}

	public static SimpleDateFormat getMiddleSimpleDateFormat() {
		return m_middleSdf;
	}

	public static SimpleDateFormat getShortSimpleDateFormat() {
		return m_shortSdf;
	}
}
