package com.welvitix;

import com.welvitix.util.ZipfileUtility;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class Util
{
	private static Logger m_log = LogManager.getLogger(Util.class);

	/**
	 * Index codes and stop modes are separate sets that share values. For example, 2 is both
	 * PROJECT_LEADER and STOP_RETURN.
	 */
	public final static int WORKSPACE = 0;
	public final static int PROJECT_LEADER = 2;
	public final static int DATABASE_BUILDER = 3;
	public final static int TABULATOR = 4;
	public final static int CHEMICAL_SAMPLE_PL = 5;
	public final static int SAMPLE_PART_PL = 6;
	public final static int ANALYSIS_PL = 7;
	public final static int QSAR_PL = 8;
	public final static int MANUAL_ENTRY_PL = 9;
	public final static int STOP_DISCARD = 1;
	public final static int STOP_RETURN = 2;
	public final static int STOP_LATER = 3;

	private static File globalIndexFile;

	private static Stack cursorStack = new Stack();

	private static MouseAdapter m_mouseAdapter;
	private static KeyAdapter m_keyAdapter;

	/**
	 * Calls must come in on/off pairs. "on" pushes the current cursor and adds the consuming mouse
	 * and key listeners once per call, and "off" removes one instance of each and pops one cursor.
	 * The stack is shared by all components, so nested calls must unwind in reverse order. A size
	 * above 10 is logged as a sign of unpaired calls.
	 */
	public static void setWaitCursor(Component c, boolean on)
	{
		if (c == null)
			return;
		if (on)
			cursorStack.push(c.getCursor());

		if (m_mouseAdapter == null)
			m_mouseAdapter = new MouseAdapter() 
			{
				@Override
				public void mouseClicked(MouseEvent e) { e.consume(); }
				@Override
				public void mouseEntered(MouseEvent e) { e.consume(); }
				@Override
				public void mouseExited(MouseEvent e) { e.consume(); }
				@Override
				public void mousePressed(MouseEvent e) { e.consume(); }
				@Override
				public void mouseReleased(MouseEvent e) { e.consume(); }
			};

		if (m_keyAdapter == null)
			m_keyAdapter = new KeyAdapter() 
			{
				@Override
				public void keyPressed(KeyEvent e) { e.consume(); }
				@Override
				public void keyReleased(KeyEvent e) { e.consume(); }
				@Override
				public void keyTyped(KeyEvent e) { e.consume(); }
			};

		if (on)
		{
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			c.addMouseListener(m_mouseAdapter);
			c.addKeyListener(m_keyAdapter);
		}
		else
		{
			Cursor restoredCursor;
			if (!cursorStack.empty())
				restoredCursor = (Cursor)cursorStack.pop();
			else
				restoredCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			c.removeMouseListener(m_mouseAdapter);
			c.removeKeyListener(m_keyAdapter);
			c.setCursor(restoredCursor);
			// Briefly switch to the wait cursor and back to force the restored cursor to show
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			c.setCursor(restoredCursor);
		}
		if (cursorStack.size() > 10)
			m_log.warn("cursor stack is unusually large: " + cursorStack.size());
	}

	/**
	 * lineNumber is passed by value, so the caller's counter does not change. Returns null at end
	 * of stream.
	 */
	public static String getNewLine(BufferedReader sg_file_ptr, int lineNumber) throws IOException
	{
		String input_string = null;	   
		input_string = sg_file_ptr.readLine();	
		if (input_string!=null)
			lineNumber ++;
		return(input_string);

	}

	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * These paths are computed once, when the class loads, so later preference changes are not
	 * picked up.
	 */
	public static final String PROCEDURES_ZIP = WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + 
	"Procedure Library" + FILE_SEPARATOR + "Procedures.zip";
	public static final String PLUGIN_LIBRARY = WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + "Plugins";

	public static final String EXP_ENV_PATH = WELVITIXPreferences.getCACheUserPath() + FILE_SEPARATOR +
	"ExpEnvironment";

	public static final String PROC_PATH = EXP_ENV_PATH + FILE_SEPARATOR + "Procedures";

	/**
	 * Opened on first use and kept open for reuse. The path is fixed when the class loads.
	 */
	private static ZipFile procedureZip;
	private static HashMap<String, List<ZipEntry>> entryMap = new HashMap<String, List<ZipEntry>>();

	/**
	 * Bitmask per procedure name, built from PROC_SET_CACHED and PARAM_CACHED.
	 */
	private static HashMap<String, Integer> cachedProcedureFiles = new HashMap<String, Integer>();

	private static final int PROC_SET_CACHED = 0x0001;
	private static final int PARAM_CACHED    = 0x0002;

	private static String currentProcedure = null;

	/**
	 * Stores srcDirEntry in currentProcedure, which extractFileToDirectory uses to find its cache
	 * folder, so this method must run for a procedure before its single files are requested. Files
	 * come from the on-disk proc_cache copy when PROC_SET_CACHED is set for the procedure, and
	 * otherwise from Procedures.zip, after which they are copied into proc_cache.
	 */
	public synchronized static File[] extractProcedureFilesToDirectory(String srcDirEntry, String targetPath) throws IOException {
		currentProcedure = srcDirEntry;

		ArrayList<File> hits = new ArrayList<File>();
		File[] result = new File[0];
		String tmpDir = WELVITIXPreferences.getCACheUserPath() + FILE_SEPARATOR +
		"cachetmp" + FILE_SEPARATOR + 
		"proc_cache";

		// temporary cache directory of the procedure
		File tempProcDataFiles = new File(tmpDir + FILE_SEPARATOR + srcDirEntry);

		boolean needRebuildProcCache = true;

		// The loop runs at most twice. If the cache folder has vanished, all flags are cleared and
		// proc_cache is deleted, so the second pass takes the zip branch.
		while (needRebuildProcCache) {

			needRebuildProcCache = false;

			// check whether the procedure has been marked as taken from the cache
			if (cachedProcedureFiles.containsKey(srcDirEntry)) {
				// get an overall flag position for the procedure
				Integer flagValue = cachedProcedureFiles.get(srcDirEntry);

				// check whether the procedure settings file is marked as taken from the cache
				if ((flagValue.intValue() & PROC_SET_CACHED) == PROC_SET_CACHED) {
					File[] cachedFiles = tempProcDataFiles.listFiles();

					// the cache directory has been removed - we need to rebuild it
					if (cachedFiles == null) {
						m_log.debug("cached_proc directory has been removed !!!");
						cachedProcedureFiles = new HashMap<String, Integer>();
						
						File dirToRemove = new File(tmpDir);
						org.apache.commons.io.FileUtils.deleteDirectory(dirToRemove);
						
						needRebuildProcCache = true;
						continue;
					}

					// build the target directory
					File targetDir = new File(targetPath);

					// copy the files to the target directory, but only xml and set files
					for (int i = 0; i < cachedFiles.length; i++) {
						if (cachedFiles[i].getName().toLowerCase().endsWith(".xml") || 
								cachedFiles[i].getName().toLowerCase().endsWith(".set")) {
							FileUtils.copyFileToDirectory(cachedFiles[i], targetDir);

							File hitFile = new File(targetPath + FILE_SEPARATOR + 
									cachedFiles[i].getName());

							hits.add(hitFile);
						}
					}

					// build the array of results to satisfy the return signature of the method
					result = new File[hits.size()];
					Iterator<File> fileList = hits.iterator();
					int i = 0;
					while(fileList.hasNext()) {
						result[i] = fileList.next();
						i++;
					}

					// signal that everything is fine
					needRebuildProcCache = false;

				} else {
					// the procedure set itself is not cached; nothing is extracted here
					needRebuildProcCache = false;
				}


			} else {
				if (procedureZip == null)
					procedureZip = new ZipFile(PROCEDURES_ZIP);

				// Zip entry names always use '/'. For example, "Opt" on Windows becomes "Opt\" and
				// then "Opt/". The trailing slash keeps "Opt" from matching entries under
				// "Optimize/".
				String filter = StringUtils.replace(srcDirEntry + FILE_SEPARATOR, FILE_SEPARATOR, "/");

				// The entry list for each prefix is remembered, so the archive is enumerated only
				// once per procedure. It holds only non-directory entries under the prefix,
				// including nested folders.
				List<ZipEntry> entries = entryMap.get(filter);
				if (entries != null) {
					for (int i = 0; i < entries.size(); i++) {
						ZipEntry entry = entries.get(i);
						hits.add(extractFile(targetPath, entry));
					}
				}
				else {
					List<ZipEntry> entryList = new ArrayList<ZipEntry>();
					Enumeration list = procedureZip.entries();
					while (list.hasMoreElements()){
						ZipEntry zipEntry = (ZipEntry) list.nextElement();
						if (zipEntry.getName().startsWith(filter) && !zipEntry.isDirectory()) {
							hits.add(extractFile(targetPath, zipEntry));
							entryList.add(zipEntry);
						}
					}
					entryMap.put(filter, entryList);
				}
				result = new File[hits.size()];
				Iterator<File> fileList = hits.iterator();
				int i = 0;
				while(fileList.hasNext()) {
					result[i] = fileList.next();
					i++;
				}

				// cache the extracted procedure files
				if (!tempProcDataFiles.exists()) {
					// If the cache folder cannot be created, the result is returned without
					// setting a flag, so the next call extracts from the zip again.
					if (!tempProcDataFiles.mkdirs())
						return result;
				}

				// now the directory exists, so we can work with it
				if (tempProcDataFiles.isDirectory()) {
					// copy to the cache all the files
					for (i = 0; i < result.length; i++) {
						FileUtils.copyFileToDirectory(result[i], tempProcDataFiles); 
					}

					// and now register the caching of the procedure set
					int tempFlag = 0;
					// Combine with any existing flag so that a PARAM_CACHED bit already set is
					// kept.
					if (cachedProcedureFiles.get(srcDirEntry) != null) {
						tempFlag = cachedProcedureFiles.get(srcDirEntry).intValue();
					}
					tempFlag = tempFlag | PROC_SET_CACHED;
					cachedProcedureFiles.put(srcDirEntry, tempFlag);

				}


				needRebuildProcCache = false;
			}

		}


		hits = null;
		return result;
	}

	/**
	 * The entry is written under its last path segment only, so entries with the same file name in
	 * different subfolders overwrite each other in targetPath.
	 */
	private static File extractFile(String targetPath, ZipEntry zipEntry) throws IOException {
		File newFile = new File(targetPath + FILE_SEPARATOR + 
				StringUtils.substringAfterLast(zipEntry.getName(), "/"));

		OutputStream os = null;

		BufferedInputStream bis = null;

		try {		
			os = new FileOutputStream(newFile);
			InputStream istr = procedureZip.getInputStream(zipEntry);
			bis = new BufferedInputStream(istr);
			int sz = (int) zipEntry.getSize();
			final int N = 1024;
			byte buf[] = new byte[N];
			int ln = 0;
			// Reads at most the entry's declared uncompressed size. Math.min keeps the last read
			// from going past it. A size of 0 or -1 (unknown) gives an empty file.
			while (sz > 0 && (ln = bis.read(buf, 0, Math.min(N, sz))) != -1) {
				os.write(buf, 0, ln);
				sz -= ln;
			}
		}
		finally {
			if (os != null) {
				os.flush();
				os.close();
			}
			if (bis != null)
				bis.close();
		}

		// The filter runs after both streams are closed, so it reads the complete file.
		if (newFile.getPath().toLowerCase().endsWith(".set")) {
			filterFile(newFile);
		}

		return newFile;
	}

	/**
	 * BufferedReader.readLine accepts \n, \r\n or \r, so every line ends up with line.separator,
	 * including the last one. A failure is only logged, and the file keeps its original line
	 * endings.
	 */
	private static void filterFile(File newFile)
	{
		try
		{
			// Rewrite the file with the platform line separators
			m_log.debug("begin filtering " + newFile.getPath());
			File tmpFile = File.createTempFile("settings",".set");
			BufferedReader in = new BufferedReader (new FileReader(newFile));
			BufferedWriter out = new BufferedWriter(new FileWriter(tmpFile));	
			String line = in.readLine();	
			while( line != null ) {
				String newLine = line + System.getProperty("line.separator");
				out.write(newLine);
				line = in.readLine();
			}
			in.close();
			out.close();
			FileUtils.copyFile(tmpFile, newFile);
		}
		catch (Exception e)
		{
			m_log.error("Could not filter settings file " + newFile.getPath() + ": " +
					e.getMessage());
		}


	}

	/**
	 * Caching depends on currentProcedure, which is set by the latest
	 * extractProcedureFilesToDirectory call. When it is null, the entry is extracted and nothing
	 * is cached. A cache hit needs PARAM_CACHED and a file named srcEntry in the cache folder.
	 */
	public synchronized static File extractFileToDirectory(File archive, String srcEntry, 
			String targetPath) throws FileNotFoundException 
	{

		File result = null;

		// temporary cache directory of the current procedure
		File tempProcDataFiles;
		String tmpDir = WELVITIXPreferences.getCACheUserPath() + FILE_SEPARATOR +
		"cachetmp" + FILE_SEPARATOR + 
		"proc_cache";
		tempProcDataFiles = new File(tmpDir + FILE_SEPARATOR + currentProcedure);

		// test whether the procedure has any cached files
		// 1. no - do the extraction and caching as is
		// 2. yes - check whether the requested file is among the cached ones:
		//	2.1 yes - substitute file extraction with simple copy-from-cache
		//  2.2 no - same as 1., but consider adding the current file to the cache

		// has the requested procedure had any files cached?
		if (currentProcedure != null) {
			if (cachedProcedureFiles.containsKey(currentProcedure)) {
				Integer flagValue = new Integer(0);
				if (cachedProcedureFiles.get(currentProcedure) != null) {
					flagValue = cachedProcedureFiles.get(currentProcedure);
				}

				// Is this file known to be cached?
				File currParamFile = new File(tempProcDataFiles + FILE_SEPARATOR + srcEntry);
				if (((flagValue.intValue() & PARAM_CACHED) == PARAM_CACHED) &&
						(currParamFile.exists())) {
					// get the list of files and walk through it looking for the requested file name
					File[] cachedFiles = tempProcDataFiles.listFiles();
					File targetDir = new File(targetPath);
					File foundFile = null;
					for (int i = 0; i < cachedFiles.length; i++) {
						// found
						if (cachedFiles[i].getName().toLowerCase().compareTo(srcEntry.toLowerCase()) == 0) {
							try {
								FileUtils.copyFileToDirectory(cachedFiles[i], targetDir);
							} catch (IOException e) {
								throw new FileNotFoundException();
							}
							foundFile = new File(targetPath + FILE_SEPARATOR + cachedFiles[i].getName());
							break;
						}
					}

					return foundFile;
				}		
			}
		}

		// extract the requested entry from the archive
		ZipInputStream zis = 
			new ZipInputStream(new FileInputStream(archive));
		OutputStream os = null;
		try {
			String srcEntryLowerCase = srcEntry.toLowerCase();
			String zipNameLowerCase = "";
			// Names are compared case-insensitively and in full, including any folder part of the
			// entry name. If nothing matches, the loop stops at the end of the archive, and the
			// code below writes an empty file named srcEntry.
			do {
				ZipEntry zipEntry = zis.getNextEntry();
				if (zipEntry == null) break;  // requested procedure file not found
				zipNameLowerCase = zipEntry.getName();
				if (zipNameLowerCase != null) {
					zipNameLowerCase = zipNameLowerCase.toLowerCase();
				}
			}
			while (!srcEntryLowerCase.equals(zipNameLowerCase));
			// The file takes the caller's spelling of srcEntry, not the archive's casing.
			result = new File(targetPath + FILE_SEPARATOR + srcEntry);
			os = new FileOutputStream(result);
			int b = -1;
			while((b = zis.read()) > -1) {
				os.write(b);
			}
			os.close();
		} catch(IOException e) {
			e.printStackTrace();
			// the file may be incomplete: it is neither returned nor cached
			throw new FileNotFoundException(srcEntry + ": " + e);
		} finally {
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(zis);
		}

		// here we cache only the parameter sets for the procedure
		if (currentProcedure != null) {
			if (!tempProcDataFiles.exists()) {
				if (!tempProcDataFiles.mkdirs())
					return result;
			}

			// now the directory exists, so we can work with it
			if (tempProcDataFiles.isDirectory()) {
				// copy the file to the cache
				try {
					FileUtils.copyFileToDirectory(result, tempProcDataFiles);
				} catch (IOException e) {
					throw new FileNotFoundException(result.getAbsolutePath());
				} 

				// and now register the caching of the parameter set
				int tempFlag = 0;
				if (cachedProcedureFiles.get(currentProcedure) != null) {
					tempFlag = cachedProcedureFiles.get(currentProcedure).intValue();
				}
				tempFlag = tempFlag | PARAM_CACHED;
				cachedProcedureFiles.put(currentProcedure, tempFlag);
			}

		}

		return result;
	}

	/**
	 * External entities are switched off. If the reader rejects a feature, that is only logged and
	 * parsing continues.
	 */
	public static Document parse(URL url)
	throws DocumentException
	{
		SAXReader reader = new SAXReader();
		// Do not resolve external entities
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			m_log.warn("Could not disable external entities: " + e.getMessage());
		}
		return reader.read(url);
	}

	public static void write(Document document, File target) throws IOException
	{
		OutputFormat format = OutputFormat.createPrettyPrint();
		Writer w = new OutputStreamWriter(new FileOutputStream(target),"UTF-8");
		XMLWriter writer = new XMLWriter( w , format );
		writer.write( document );
		writer.close();
	}

	/**
	 * Assign an appropriate mnemonic char to an item corresponding to the designated key in the
	 * resource table.  If no mnemonic char is assigned for this key, none is assigned for the item
	 * either.
	 */

	public static void assignMnemonic(JMenuItem tmpItem, String labelKey)
	{
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null)
			tmpItem.setMnemonic(mne.charValue());
	}

	/**
	 * Codes 0, 2, 3 and 4 go through loadGlobalIndex, which may merge and rewrite the index file.
	 * The procedure library codes map to fixed file names in the Procedure Library.
	 */
	public static File loadIndex(int indexCode)
	{
		if (indexCode == WORKSPACE || indexCode == PROJECT_LEADER || indexCode == DATABASE_BUILDER ||
				indexCode == TABULATOR)
		{
			return loadGlobalIndex(indexCode);
		}

		String rootDir = WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + "Procedure Library";
		String fileName = null;

		switch(indexCode)
		{
		case CHEMICAL_SAMPLE_PL:
			fileName = "sample_pl.xml";
			break;
		case SAMPLE_PART_PL:
			fileName = "samplePart_pl.xml";
			break;
		case ANALYSIS_PL:
			fileName = "analysis_pl.xml";
			break;
		case QSAR_PL:
			fileName = "QSAR_pl.xml";
			break;
		case MANUAL_ENTRY_PL:
			fileName = "manualEntry_pl.xml";
			break;
		default:
			break;
		}

		return new File(rootDir + FILE_SEPARATOR + fileName);
	}

	public static boolean hasIndex(String fileName)
	{
		String rootDir = WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + "Procedure Library";
		File result = new File(rootDir + FILE_SEPARATOR + fileName);
		return result.exists();
	}

	public static File getProcedureStepIndexFile(int indexCode)
	{
		File result = null;
		try
		{
			File rootDir = new File(WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + "Procedure Library");

			switch (indexCode)
			{
			case WORKSPACE:
				result = new File(rootDir.getPath() + FILE_SEPARATOR + "ProcedureSteps.xml");
				break;
			default:
				break;
			}

		}
		catch(Exception e)
		{
			m_log.error("Caught an exception retreiving the ProcedureSteps.xml index file");
			JOptionPane.showMessageDialog(null,"Caught an exception retreiving the ProcedureSteps.xml index file");
			e.printStackTrace();
			return null;

		}

		return result;

	}

	/**
	 * WORKSPACE, PROJECT_LEADER and DATABASE_BUILDER return their index file if it exists.
	 * Otherwise the index is rebuilt by merging every ws_/pl_/db_ prefixed .xml file in the
	 * Procedure Library and writing it to that path. TABULATOR always returns Tabulator.xml, even
	 * when the file is missing. A part that cannot be parsed is logged and left out; any other
	 * failure shows a dialog and returns null.
	 */
	public static File loadGlobalIndex(int indexCode)
	{
		try
		{
			File rootDir = new File(WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + "Procedure Library");
			if (!rootDir.exists())
				throw new CACheException("rootDir = " + rootDir + ", does not exist");

			File result = null;
			switch(indexCode)
			{
			case WORKSPACE:
				result = new File(rootDir.getPath() + FILE_SEPARATOR + "WSIndex.xml");
				break;
			case PROJECT_LEADER:
				result = new File(rootDir.getPath() + FILE_SEPARATOR + "PLIndex.xml");
				break;
			case DATABASE_BUILDER:
				result = new File(rootDir.getPath() + FILE_SEPARATOR + "DBIndex.xml");
				break;
			case TABULATOR:
				result = new File(rootDir.getPath() + FILE_SEPARATOR + "Tabulator.xml");
				break;
			}

			assert result != null:"indexCode " + indexCode + " not handled!";

			if (result.exists() || (indexCode == TABULATOR))
			{
				globalIndexFile = result;
				return result;
			}

			// ".xml" is matched case-sensitively and the prefix case-insensitively. listFiles
			// gives no guaranteed order, so when names collide, which file's element is kept can
			// vary.
			File[] indexFiles = rootDir.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					boolean result = false;
					if (name.endsWith(".xml"))
					{
						switch(indexCode)
						{
						case WORKSPACE:
							if (name.toLowerCase().startsWith("ws_"))
								return true;
							break;
						case PROJECT_LEADER:
							if (name.toLowerCase().startsWith("pl_"))
								return true;
							break;
						case DATABASE_BUILDER:
							if (name.toLowerCase().startsWith("db_"))
								return true;
							break;
						}
					}
					return result;
				}
			});

			ArrayList indexes = new ArrayList();
			for (int i = 0; i < indexFiles.length; i++)
			{
				File indexFile = indexFiles[i];
				m_log.debug("indexFile " + indexFile);
				indexes.add(indexFile);
			}

			m_log.debug("indexes, found " + indexFiles.length + " index files");

			Document doc = DocumentHelper.createDocument();
			Element root = DocumentHelper.createElement("PropertyIndex");
			Document currentDoc = null;
			// Merge rules: categories, properties and procedures are matched on their name
			// attribute. The first element seen with a given name is kept, and later ones add only
			// procedures that are not there yet. Categories without properties and properties
			// without procedures are dropped.
			for (int i = 0; i < indexes.size(); i++)
			{
				File currentFile = (File)indexes.get(i);
				m_log.debug("about to parse currentFile= " + currentFile);
				try
				{
					currentDoc = parse(currentFile.toURL());
				}
				catch (DocumentException e)
				{
					m_log.error("Could not parse document: " + currentFile.getPath(),e);
					continue; // skip this file, merge the others
				}
				m_log.debug("currentFile parsed, starting to process categories and properties ");
				Iterator currentCategories = currentDoc.getRootElement().elementIterator("category");
				while (currentCategories.hasNext())
				{
					Element category = (Element) currentCategories.next();
					String catName = category.attributeValue("name");
					Element originalCat = getExistingElement(catName,root);

					if (originalCat != null)
					{
						Iterator props = category.elementIterator("property");
						while (props.hasNext()) // loop through the properties including new procedures
						{
							Element property = (Element)props.next();
							String propName = property.attributeValue("name");
							Element originalProperty = getExistingElement(propName,originalCat);
							if (originalProperty == null)
							{ // did not already exist, add the whole thing
								// A dom4j node can belong to only one parent, so it is detached
								// before being added to the new tree.
								Element newProperty = (Element) property.detach();
								if (!isEmpty(newProperty,"procedure"))
									originalCat.add(newProperty.detach());
							}
							else
							{
								Iterator procs = property.elementIterator("procedure");
								while (procs.hasNext())
								{
									Element procedure = (Element)procs.next();
									String procName = procedure.attributeValue("name");
									Element origProc = getExistingElement(procName,originalProperty);
									if (origProc == null)
										originalProperty.add(procedure.detach());
								}
								if (isEmpty(originalProperty,"procedure"))
									originalProperty.detach();
							}
						}
						if (isEmpty(originalCat,"property"))
							originalCat.detach();
					}
					else
					{
						Element newCategory = (Element) category.detach();
						if ((newCategory != null) && !isEmpty(newCategory,"property"))
							root.add(newCategory);
					}

				}

			}

			doc.setRootElement(root);

			try
			{
				write(doc,result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new CACheException("Unable to write index file: " + e);
			}

			// restore character references that were escaped when writing the index

			String text = new String();
			try {

				m_log.debug("starting to read file to string");
				text = FileUtils.readFileToString(result, "iso-8859-1");
				text = StringUtils.replace(text, "&amp;#252;", "&#252;");
				text = StringUtils.replace(text, "&amp;#179;", "&#179;");
				text = StringUtils.replace(text, "&amp;#197;", "&#197;");
				m_log.debug("about to write string to file " + result);
				FileUtils.writeStringToFile(result, text, "iso-8859-1");

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Remembered so that reWriteGlobalIndex writes back to the same file.
			globalIndexFile = result;
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_log.error("Caught an exception parsing index files: " + e);
			JOptionPane.showMessageDialog(null,"Caught an exception parsing index files: " + e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * IndexCodes WORKSPACE, PROJECT_LEADER and DATABASE_BUILDER only
	 */
	public static String getIndexSuffix(int indexCode)
	{
		String suffix = "no suffix";
		switch(indexCode)
		{
		case WORKSPACE:
			suffix = "-indexWS.xml";
			break;
		case PROJECT_LEADER:
			suffix = "-indexPL.xml";
			break;
		case DATABASE_BUILDER:
			suffix = "-indexDB.xml";
			break;

		}
		return suffix;
	}

	/**
	 * Get all user created procedures from the ExpEnvironment directory for this particular type of
	 * index, and add them to the current Global Index
	 * IndexCodes WORKSPACE, PROJECT_LEADER and DATABASE_BUILDER only
	 */
	public static void addUserProcs(int indexCode, Document doc)
	{
		String suffix = null;
		switch(indexCode)
		{
		case WORKSPACE:
			suffix  = "-indexWS.xml";
			break;
		case PROJECT_LEADER:
			suffix = "-indexPL.xml";
			break;
		case DATABASE_BUILDER:
			suffix = "-indexDB.xml";
			break;
		}
		final String suf = suffix;
		if (suffix != null)
		{
			File userProcPath = new File(PROC_PATH);
			File[] userIndexes = null;
			if (userProcPath.exists())
			{
				userIndexes = userProcPath
				.listFiles(new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						if (name.endsWith(suf))
						{
							return true;
						}
						return false;
					}
				});
			}
			updateGlobalWithUser(userIndexes,doc);
		}

	}

	/**
	 * Merge a set of User Created (In ExpEnvironment/Procedures) indexXX files with the Global indexXX
	 */
	private static void updateGlobalWithUser(File[] userIndexes, Document doc)
	{
		try
		{
			if (userIndexes != null)
			{
				for (int i = 0; i < userIndexes.length;i++)
				{
					File userIndex = userIndexes[i];

					Document userDoc = parse(userIndex.toURL());
					Element categ = userDoc.getRootElement().element("category");
					Element prop = categ.element("property");
					Element proc = prop.element("procedure");
					proc.detach();

					String xpath = "//category[@name=\"" +  categ.attributeValue("name")
					+ "\"]//property[@name=\"" + prop.attributeValue("name") +"\"]";

					Element propElem = (Element) doc.selectSingleNode(xpath);
					if (propElem != null)
					{
						List procs = propElem.elements("procedure");
						// elements(...) returns dom4j's live content list, so inserting here
						// changes the document.
						procs.add(0,proc);
					}
				}
			}
		}
		catch (Exception e)
		{
			m_log.error("caught an exception whilst trying to update global index with new procedure: ",e);
		}
	}

	/**
	 * Returns true when the element has no child named childName, including when it has no content
	 * at all.
	 */
	private static boolean isEmpty(Element element, String childName)
	{
		boolean result = true;
		if (element.hasContent())
		{
			List children = element.elements(childName);
			if (children != null && children.size() > 0)
				result = false;
		}
		return result;
	}

	/**
	 * Looks only at direct children with a "name" attribute. When several match, the last one is
	 * returned.
	 */
	private static Element getExistingElement(String name, Element root)
	{
		Element result = null;
		Iterator children = root.elementIterator();
		while (children.hasNext())
		{
			Element next = (Element)children.next();
			try
			{
				if (next.attribute("name").getText().equals(name))
					result = next;
			}
			catch (NullPointerException npe)
			{// attribute did not exist: any earlier match is kept
			}
		}
		return result;
	}

	/**
	 * Add a separator to the tool bar.
	 */
	public static void addSeparator(JToolBar tools)
	{
		JSeparator separator = 
			new JSeparator(SwingConstants.VERTICAL);
		separator.setMaximumSize(new Dimension(1, 40));
		Dimension separatorSize = new Dimension(1, 15);
		tools.addSeparator(separatorSize);
		tools.add(separator);

	}

	public static void addActionToToolBar(JToolBar tools, Action caCheAction)
	{
		//Create an icon button that doesn't display text.
		JButton button = new JButton(caCheAction);

		/*
		 * Add a mouse listener that paints the border when
		 * the mouse passes over the icon.
		 */
		button.addMouseListener(new MouseAdapter() 
		{
			public void mouseEntered(MouseEvent e) 
			{
				button.setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e) 
			{
				button.setBorderPainted(false);
			}
		});
		/* Turn off the button's border, so it looks like a normal icon
		 * rather than a button.
		 */
		button.setBorder(null);
		button.setBorderPainted(false);

		/* 
		 * Hide the action's text so that only the icon is shown.
		 */
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);

		tools.add(button);


	}

	public static void addButtonToToolBar(JToolBar tools, JButton button)
	{
		//Create an icon button that doesn't display text.

		/*
		 * Add a mouse listener that paints the border when
		 * the mouse passes over the icon.
		 */
		button.addMouseListener(new MouseAdapter() 
		{
			public void mouseEntered(MouseEvent e) 
			{
				button.setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e) 
			{
				button.setBorderPainted(false);
			}
		});
		/* Turn off the button's border, so it looks like a normal icon
		 * rather than a button.
		 */
		button.setBorder(null);
		button.setBorderPainted(false);

		/* 
		 * Hide the action's text so that only the icon is shown.
		 */
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);

		tools.add(button);


	}

	/**
	 * The focused frame is placed last, one step further down, so it ends up in front. Each frame
	 * is offset 22 pixels right and down from the one before.
	 */
	public static void cascadeWindows(Vector allWindows)
	{
		JFrame selectedFrame = null;
		int x = 0;
		int y = 22;
		int frameCount = allWindows.size();

		for (int k = 0; k < frameCount; k++) 
		{
			JFrame tmpFrame = (JFrame) allWindows.get(k);

			if (tmpFrame.isFocused())
			{
				selectedFrame = tmpFrame;
			}
			else
			{
				tmpFrame.setState(Frame.NORMAL);
				tmpFrame.setBounds(0,0,0,0);
				tmpFrame.setBounds(x, y, 600, 600);
				tmpFrame.toFront();
				x += 22;
				y += 22;
			}
		}

		if (selectedFrame != null)
		{
			selectedFrame.setBounds(0,0,0,0);
			selectedFrame.setBounds(x, y, 600, 600);
			selectedFrame.toFront();
			selectedFrame.setJMenuBar(selectedFrame.getJMenuBar());

		}
	}

	/**
	 * Find the union of the bounds of all local screens
	 */
	public static Rectangle getDisplayRectangle() 
	{
		Rectangle virtualBounds = new Rectangle();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice[] gs = ge.getScreenDevices();

		for (int j = 0; j < gs.length; j++) 
		{
			GraphicsDevice gd = gs[j];

			GraphicsConfiguration[] gc =
				gd.getConfigurations();

			for (int i=0; i < gc.length; i++) 
			{
				virtualBounds = 
					virtualBounds.union(gc[i].getBounds());
			}
		}

		return virtualBounds;
	}

	/**
	 * Return a vector of all open JFrame Windows which are located on the Rectangle bounds
	 */
	public static Vector getLocalWindows(Vector openWindows, Rectangle bounds)
	{
		Vector result = new Vector();
		for (int i = 0; i < openWindows.size(); i++)
		{
			JFrame currentFrame = (JFrame) openWindows.get(i);
			// Only the frame's top-left corner has to lie within bounds. Iconified frames are
			// skipped.
			if ((currentFrame.getExtendedState() & JFrame.ICONIFIED) == 0)
				if (bounds.contains(currentFrame.getLocation()))
					result.add(currentFrame);
		}
		return(result);
	}

	/**
	 * Tile all open windows onto UPPER Portion of desktop
	 * @param frames  - all local open windows
	 * @param screen Rectangle location of local display currently in focus.
	 * @param sharedWindows - set of shared windows to be displayed last.
	 * @param selected - current foreground window
	 */
	public static void tileWithSharedWindow(Vector frames, Rectangle screen, ArrayList sharedWindows, JFrame selected)
	{
		int count = frames.size();
		if (count == 0)
			return;
		// Determine the necessary grid size
		int tileCount = count - sharedWindows.size();
		int sqrt = (int)Math.sqrt(tileCount);
		int rows = sqrt;
		int cols = sqrt;
		if (rows * cols < tileCount) 
		{
			cols++;
			if (rows * cols < tileCount) 
			{
				rows++;
			}
		}

		// Define some initial values for size & location.
		Dimension size = null;

		double height = screen.getHeight();
		height *= 0.66;
		double width = screen.getWidth();

		size = new Dimension();
		size.setSize(width, height); // use 66% of the screen height
		// With more than one row, each window is 22 pixels shorter than its cell, for the title
		// bar, and the total height gets 22 back.
		if (rows > 1)
			size.height += 22;

			int w = size.width;
			if (cols != 0)
				w = size.width / cols;
			int h = size.height;
			if (rows != 0)
				h = size.height / rows;

			double x = screen.getX();;
			double y = screen.getY();

			if (!sharedWindows.contains(selected))
			{
				selected.setBounds(0,0,0,0);
				selected.setBounds((int)Math.floor(x), (int)Math.floor(y), w, h - 22);
				x += w;
			}

			int winIndex = 0;
			for(int i = 0; i < rows; i++) 
			{
				for(int j = (i == 0 && !sharedWindows.contains(selected)) ? 1 : 0; j < cols; j++) 
				{
					while (winIndex < count && (frames.get(winIndex).equals(selected) || sharedWindows.contains(frames.get(winIndex))))
						winIndex++;
					if (winIndex < count) 
					{
						JFrame f = (JFrame) frames.get(winIndex++);
						if (f.getState() == Frame.ICONIFIED) 
							f.setState(Frame.NORMAL);

						f.setBounds(0,0,0,0);
						f.setBounds((int)(Math.floor(x)), (int)Math.floor(y), w, h - 22);

						x += w;
					}
				}
				y += h;
				x = screen.getX();
			}
			int totalH = (int) Math.ceil(screen.getHeight());
			int remainWidth = (int) Math.ceil(screen.getWidth());
			int remainHeight = (int) Math.ceil(totalH * 0.33);

			Rectangle bottomHalf = new Rectangle(screen.x,(int)y - 22,remainWidth,remainHeight+30);
			Vector remaining = new Vector(sharedWindows);
			// place all shared windows in bottom half of display
			tileWithoutSharedWindow(remaining, bottomHalf, (JFrame)remaining.get(0));
	}

	/**
	 * Tile all Open windows onto selected display
	 */
	public static void tileWithoutSharedWindow(Vector frames, Rectangle screen, JFrame selected)
	{
		int platformAdjustment = 0;
		// if it is a MacOS platform then adjust windows
		if (System.getProperty("mrj.version") != null)
		{
			platformAdjustment = 22;
		}

		int count = frames.size();
		if (count == 0)
			return;
		// Determine the necessary grid size
		int tileCount = count;
		int sqrt = (int)Math.sqrt(tileCount);
		int rows = sqrt;
		int cols = sqrt;
		if (rows * cols < tileCount) 
		{
			cols++;
			if (rows * cols < tileCount) 
			{
				rows++;
			}
		}

		Dimension size = screen.getSize();
		if (rows > 1)
			size.height += platformAdjustment * (rows - 1); // adjust for 22 pixel tall window 
		// title divider on some OS's
		int w = size.width;
		if (cols > 1)
			w = size.width / cols;
		int h = size.height;
		if (rows > 1)
			h = (size.height / rows) - platformAdjustment; // adjust for 22 pixel tall window title
		// divider on some OS's

		double x = screen.getX();;
		double y = screen.getY();
		// make selected window first
		selected.setBounds(0,0,0,0);
		selected.setBounds((int)Math.floor(x), (int)Math.floor(y), w, h);
		selected.toFront();
		x += w;


		for (int j = 0; j < tileCount; j++) 
		{
			JFrame f = (JFrame) frames.get(j);
			if (!f.equals(selected))
			{
				f.setBounds(0,0,0,0);
				f.setBounds((int)(Math.floor(x)), (int)Math.floor(y+platformAdjustment), w, h);
				f.toFront();

				if( x >= ( screen.x + screen.width - w - 10 ) ){
					x = screen.getX();
					y += h;
				}
				else
					x += w;
			}
		}
	}

	/**
	 * Find the window in front
	 * @return JFrame of foreground window
	 */
	public static JFrame getSelectedWindow(Vector allWindows)
	{
		JFrame result = null;
		for (int i = 0; i < allWindows.size(); i++)
		{
			result = (JFrame)allWindows.get(i);
			if (result.isFocused())
				break;
		}
		return(result);
	}

	/**
	 * Stop a running procedure by creating a stop aux file or by signalling the calculation process
	 */
	public static void stopProcedure(int stopMode, String procPath)
	{
		String osName = System.getProperty("os.name");
		File stopFile = null;

		if (procPath == null)
			return;

		if (osName.startsWith("Windows"))
		{
			switch(stopMode)
			{
			case STOP_DISCARD:
				stopFile = new File(procPath + FILE_SEPARATOR + "stop1.aux");
				break;
			case STOP_RETURN:
				stopFile = new File(procPath + FILE_SEPARATOR + "stop2.aux");
				break;
			case STOP_LATER:
				stopFile = new File(procPath + FILE_SEPARATOR + "stop3.aux");
				break;
			}
			try
			{
				stopFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			String cmd = "ps -auxwww";
			Process process = null;
			int pid = 0;
			try
			{
				process = Runtime.getRuntime().exec(cmd);
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String newLine = in.readLine();
				while (newLine != null)
				{
					if (StringUtils.contains(newLine, "/GSClient"))
					{
						StringTokenizer tok = new StringTokenizer(newLine);

						// In "ps aux" output the first column is the user and the second the PID.
						tok.nextToken();
						pid =  Integer.parseInt(tok.nextToken());
						m_log.debug("the pid was " + pid + " read from " + newLine);
						switch(stopMode)
						{
						case STOP_DISCARD:
							cmd = "kill -SIGUSR1 " + pid;
							break;
						case STOP_RETURN:
							cmd = "kill -SIGUSR2 " + pid;
							break;
						case STOP_LATER:
							cmd = "kill -SIGUSR2 " + pid;
							stopFile = new File(procPath + FILE_SEPARATOR + "stop.aux");
							try
							{
								stopFile.createNewFile();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							break;
						}
					}
					newLine = in.readLine();
					m_log.debug(newLine);
				}
				in.close();
				
				process = Runtime.getRuntime().exec(cmd);
			}
			catch (IOException e)
			{
				m_log.error("Could not stop the procedure: " + e);
			}
		}

	}

	/**
	 * Overwrite the original global index with the modified version.
	 */

	public static void reWriteGlobalIndex(Document globalIndex)
	{
		try
		{
			write(globalIndex, globalIndexFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Turn an un-wrapped tool tip into Html for TreeToolTip
	 * @param tooltip
	 * @return String with html code inserted
	 */
	public static String getWrappedTooltip(String tooltip)
	{
		StringBuffer result = new StringBuffer("<html>");
		for (int i = 0; i < tooltip.length(); i++)
		{
			if (i >= 59 && ((i % 60) == 0))
			{
				for (int j = i; j < tooltip.length(); j++)
				{
					i = j;
					if (((j+1) % 60) != 0)
					{
						if (tooltip.charAt(j) == ' ')
						{
							result.append("<br>");
							break;
						}
						else
						{
							result.append(tooltip.charAt(j));
						}

					}
					else
					{
						result.append(tooltip.charAt(j));
					}
				}
			}
			else
				result.append(tooltip.charAt(i));
		}
		result.append("</html>");
		return (result.toString());
	}

	/**
	 * Example: " 3 (a)" becomes "3_-a-" and then "N3_-a-", because a name must start with a
	 * letter. An empty or blank name throws StringIndexOutOfBoundsException.
	 */
	public static String cleanupFileNameString(String aName)
	{
		aName = aName.trim();
		aName = aName.replace(' ', '_');
		aName = aName.replace(',', '-');
		aName = aName.replace('|', '-');
		aName = aName.replace('"', '-');
		aName = aName.replace('(', '-');
		aName = aName.replace(')', '-');
		aName = aName.replace('\u00a5', '-');
		aName = aName.replace('%', '-');
		aName = aName.replace('/', '-');
		aName = aName.replace('\\', '-');
		aName = aName.replace('\'', '-');
		aName = aName.replace('#', 'N');
		
		if (!Character.isLetter(aName.charAt(0)))
			aName = "N"+aName;
		return(aName);
	}

	/**
	 * Take any superscript characters preceded by '^' in a string and surround them with html markup
	 * @param text
	 * @return String
	 */
	public static String superScriptHtml(String text)
	{
		StringBuffer superScriptedText = new StringBuffer();
		String[] subStrings = StringUtils.split(text, "^");
		if (subStrings != null && subStrings.length > 0)
		{
			superScriptedText.append(subStrings[0]);
			for (int i = 1; i < subStrings.length; i++)
			{
				if (subStrings[i].length() > 0)
				{
					superScriptedText.append("<sup>");
					superScriptedText.append(subStrings[i].substring(0, 1));
					superScriptedText.append("</sup>");
					if (subStrings[i].length() > 1)
						superScriptedText.append(subStrings[i].substring(1, subStrings[i].length()));
				}
			}
		}
		return superScriptedText.toString();
	}

	/**
	 * The greedy ".*" in front of the group makes each match find the last "^digits" in the text.
	 * '.' does not match line terminators, so text with a line break is returned unchanged.
	 */
	private static final Pattern SUPERSCRIPT_PATTERN = Pattern.compile(".*(\\^-?\\d+).*");

	/**
	 * Replaces one exponent per pass until none is left. For example, "m^2 s^-1" becomes "m^2 s⁻¹"
	 * and then "m² s⁻¹". Leading zeros are lost ("^007" becomes "⁷"), and an exponent outside the
	 * int range throws NumberFormatException.
	 */
	public static String superScriptExponents(String text)
	{
		while (true)
		{
			Matcher superscriptMatcher = SUPERSCRIPT_PATTERN.matcher(text);
			if (!superscriptMatcher.matches())
				return text;
			
			int value = Integer.parseInt(text.substring(superscriptMatcher.start(1) + 1, superscriptMatcher.end(1)));
			String superscript = getUnicodeSuperscript(value);
			text = text.substring(0, superscriptMatcher.start(1)) + superscript + text.substring(superscriptMatcher.end(1));
		}
	}

	/**
	 * Converts every ASCII digit anywhere in the text. Other characters pass through unchanged.
	 */
	public static String subScriptDigits(String text)
	{
		char[] characters = text.toCharArray();
		for (int i = 0; i < characters.length; i++)
			characters[i] = getUnicodeSubscript(characters[i]);
		
		return new String(characters);
	}

	/**
	 * Exact and case-sensitive comparison. isPLGridAddress, by contrast, looks for the text
	 * anywhere in the name, ignoring case.
	 */
	public static boolean isLocalAddress(String server)
	{
		return server.equals("localhost");
	}

	public static boolean isPLGridAddress(String server)
	{
		return server.toLowerCase().indexOf("plgrid") >= 0;
	}

   /**
    * A case-insensitive match against the parent's listing counts as existing. A file with no
    * parent gives false.
    */
   public static boolean fileExistsIgnoreCase(File file)
   {
      if (file.exists())
         return true;
      boolean fileExists = false;
      
      final File parentFile = file.getParentFile();
      final String[] items = parentFile != null ? parentFile.list() : null;
      if (items != null)
      {
         for (String f:items)
         {
            if (f.equalsIgnoreCase(file.getName()))
            {
               fileExists = true;
               break;
            }
         }
         
      }
      return fileExists;
   }

   /**
    * Replace the extension of the file with the specified one; if no current extension exists,
    * add it.
    * 
    * @param base
    * @param extension
    */
   public static File replaceExtension(final File base, final String extension)
   {
      final File parent = base.getParentFile();
      String name = base.getName();
      final int dotIndex = name.lastIndexOf('.');

      if (dotIndex > 0)
         name = name.substring(0, dotIndex);

      return new File(parent, name + "." + extension);
   }

   public static String removeExtension(String filename, final CACheFileType ext)
   {
		// The filename is lower-cased before the comparison, so only a lower-case suffix can
		// match. The cut is made at the last '.'.
		if (filename.toLowerCase().endsWith(ext.getSuffix()))
			return filename.substring(0, filename.lastIndexOf('.'));
		return filename;
	}
	    
	/**
	 * Return the file itself if it does not exist yet; otherwise a file in the same folder whose
	 * name has a counter appended, one higher than the highest counter already present.
	 * 
	 * @param file
	 */
	public static File createUniqueFile(File file)
	{
      if (!fileExistsIgnoreCase(file))
         return file;
      
      int dotIndex = file.getName().lastIndexOf('.');
      String prefix = file.getName().substring(0, dotIndex);
      String extension = file.getName().substring(dotIndex + 1);
      
      return createUniqueFile(file.getParentFile(), prefix, extension, 1);
	}

	/**
	 * Get a filename with the same name as the base, but with a replaced extension and a
	 * four-digit count (from 0000 to 0999) after the name, using the lowest not-yet used index.
	 * The extension _may_ contain a dot ('.').
	 * 
	 * @param base
	 * @param extension
	 */
   public static File createUniqueFile(File base, String extension)
   {
      File parent = base.getParentFile();
      String name = base.getName();
      
      // Remove the existing extension
      int dotIndex = name.lastIndexOf('.');
      if (dotIndex > 0)
         name = name.substring(0, dotIndex);
      
      // Generate a name from the ExistingFileName+4 digital counter and extension
      for (int i = 0; i < 1000; i++)
      {
         String nameNumber = String.format("%s%04d.%s", name, i, extension);
         File attempt = new File(parent, nameNumber);
         if (!fileExistsIgnoreCase(attempt))
            return attempt;
      }
      
      return null;
   }

	/**
    * Get a filename with the specified prefix and extension and a counter one higher than the
    * highest counter already present in the folder.
	 * 
    * @param folder
    * @param prefix
    * @param extension
	 */
	public static File createUniqueFile(File folder, String prefix, String extension)
	{
      return createUniqueFile(folder, prefix, extension, 1);
   }

	public static File createUniqueFile(File folder, String prefix, String extension, int numberOfDigits)
	{
    // Find the existing index of the filename
    int highestPresent = 0;	
    // Example: prefix "run" and extension "log" match "RUN12.log" with group "12". "run.log"
    // matches with an empty group, so it counts as 0.
    Pattern namePattern = Pattern.compile(Pattern.quote(prefix) + "(\\d*)." + Pattern.quote(extension), Pattern.CASE_INSENSITIVE);
		// folder must exist and be readable, because list() returns null otherwise.
		for (String name:folder.list())
		{
			Matcher matcher = namePattern.matcher(name);
			
			if (matcher.matches())
			{
				String fileNameNumber = matcher.group(1);
				if (fileNameNumber.length() > 0)
				{
					highestPresent = Math.max(highestPresent, Integer.parseInt(fileNameNumber));
				}
				
			}
		}
		
      // Generate a name from the ExistingFileName+NUMBER+extension
      String fileName = String.format("%s%0" + numberOfDigits + "d.%s", prefix, ++highestPresent, extension);
      
      return new File(folder, fileName);
   }
   
   /**
	 * Subdirectories for samples: The name of the sample with the extension replaced by the suffix
	 */
	public static File getSampleSubdirectory(File sample, String suffix, boolean create)
	{
		String name = sample.getName();
		if (name.indexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		
		File subdirectory = new File(sample.getParentFile(), name + "." + suffix);
		if (!subdirectory.exists() && create)
			subdirectory.mkdirs();
		
		return subdirectory;
	}

   /**
    * Get the index in the filename (a digital sequence number at the end of the filename
    * before the extension); if no such sequence found, return -1
    * 
    * @param file
    */
    public static int getIndexFromName(File file)
    {
      // Find the existing index of the filename
       Pattern namePattern = Pattern.compile("^\\D+(\\d*)\\.\\D+$");
       
       int index = -1;
       
       Matcher matcher = namePattern.matcher(file.getName());
       if (matcher.matches())
       {
          String fileNameNumber = matcher.group(1);
          if (fileNameNumber.length() > 0)
             index = Integer.parseInt(fileNameNumber);
       }
       
       return index;
    }

	/**
	 * Get the most recent mapped sequence of a specified sample
	 */
	public static File getPreviousMap(File sourceCSF)
	{
		String inputName = sourceCSF.getName();
		String inputNameCore = inputName.substring(0, inputName.lastIndexOf('.'));
		File mapFolder = new File(sourceCSF.getParentFile(), inputNameCore + ".map");
		if (!mapFolder.exists() || !mapFolder.isDirectory())
			return null;
		else
		{
	      String[] mapFiles = mapFolder.list();
	      int highestNumber = -1;
	      String previousMapName = null;
	      
	      Pattern mdmeMapNamePattern = Pattern.compile("[Dd]ynamics(.asb)?(\\d*).map");
	      for (String mapFile:mapFiles)
	      {
				Matcher matcher = mdmeMapNamePattern.matcher(mapFile);
				if (matcher.matches())
				{
					String fileNameNumber = matcher.group(2);
					if (fileNameNumber.length() == 0)
					{
						if (previousMapName == null)
						{
							previousMapName = mapFile;
							highestNumber = 0;
						}
					}
					else
					{
						int fileNumber = Integer.parseInt(fileNameNumber);
						if (fileNumber > highestNumber)
						{
							highestNumber = fileNumber;
							previousMapName = mapFile;
						}
					}
				}
	      }
			
			return previousMapName != null ? new File(mapFolder, previousMapName) : null;
		}
	}

	/**
	 * Get a MD-ME.rst file associated with the lastMap (most commonly the last .map file); if the
	 * sample name contains dot, also look for the MD-ME.rst file in the .io folder; if the lastMap
	 * has a sequence number associated with it, make sure the suffix of the .rst filename matches
	 * it; if unable to find an associated .rst file, return null
	 */
	public static File getMatchingRst(File lastMap)
	{
		// Example: "Dynamics.asb2.map" gives "MD-ME2.rst" in the same folder. The fallback for
		// folder "Sample.map" is "Sample.io/MD-ME.rst" beside it.
		int index = getIndexFromName(lastMap);
		File rstFile = new File(lastMap.getParentFile(), "MD-ME" + (index >= 0 ? index : "") + ".rst");
		if (!rstFile.exists())
		{
			// Check for another most common name of .rst folder (e.g. Triangular.io/MD-ME.rst)
			String sampleName = lastMap.getParentFile().getName();
			if (sampleName.indexOf('.') > 0)
			{
				sampleName = sampleName.substring(0, sampleName.lastIndexOf('.'));
				File ioFolder = new File(lastMap.getParentFile().getParentFile(), sampleName + ".io");
				rstFile = new File(ioFolder, "MD-ME.rst");
				if (!rstFile.exists())
					rstFile = null;
			}
			else
				rstFile = null;
		}
		
		return rstFile;
	}

	/**
	 * DECIMAL_SEPARATOR comes from the default locale when the class loads. A later
	 * Locale.setDefault has no effect here.
	 */
	public static double parseDouble(String string)
	{
		// International UI elements will produce results with a decimal separator set for the
		// locale used. We interpret all numeric strings using US format and replace all decimal
		// separators found in the string with the point.
		// NB: This can break strings where different separators denote thousands and decimals
		// (e.g. 1,234.56 in the US)

		if (DECIMAL_SEPARATOR != '.')
			string = string.replace(DECIMAL_SEPARATOR, '.');
		return Double.parseDouble(string);
	}

	private final static PrintfFormat SCIENTIFIC_NOTATION_LOCALE_US =
		new PrintfFormat(Locale.US, "%.16g");

	public static String doubleToString(double doubleValue)
	{
		// Format with the US locale so that the result is independent of the default locale
		return SCIENTIFIC_NOTATION_LOCALE_US.sprintf(doubleValue);
	}

	private final static char DECIMAL_SEPARATOR = 
		((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();

	/**
	 * The temp file is created and then deleted only to reserve a unique name for the directory.
	 * deleteOnExit removes the directory only if it is empty at exit.
	 */
	public static File extractArchived(File archived, boolean includingKnownRelated) throws IOException
	{
		File tempDir = File.createTempFile("zip", "", new File(WELVITIXPreferences.getCACheTmp()));
		tempDir.delete();
		if (!tempDir.mkdir())
			throw new IOException("Failed to create temporary directory " + tempDir.getAbsolutePath());
		tempDir.deleteOnExit();
		
		File extracted = null;
		File archive = archived.getParentFile();
		// Walks up to the first ancestor that is a regular file, which is the archive. For
		// example, ".../data.zip/run/a.csf" gives archive "data.zip" and subPath "run/a.csf".
		while (!archive.isFile() && archive.getParentFile() != null)
			archive = archive.getParentFile();
		
		if (archive != null)
		{
			String subPath = archived.getAbsolutePath().substring(archive.getAbsolutePath().length() + 1);
			subPath = subPath.replace('\\', '/');
			if (subPath.endsWith("/"))
				extracted = ZipfileUtility.getCompressedFolder(archive.getAbsolutePath(), subPath,
						tempDir.getAbsolutePath());
			else
				extracted = ZipfileUtility.getCompressedFileItem(archive.getAbsolutePath(), subPath,
						tempDir.getAbsolutePath());
			
			// Also extracts the sibling "<name>.io" folder from the same archive into the same
			// temp directory.
			if (extracted != null && includingKnownRelated)
			{
				// Add temporarily extracted folders for other related items
				String name = archived.getName();
				if (name.indexOf('.') > 0)
					name = name.substring(0, name.lastIndexOf('.'));
					
				File ioFolder = new File(archived.getParentFile(), name + ".io");
				subPath = ioFolder.getAbsolutePath().substring(archive.getAbsolutePath().length() + 1);
				subPath = subPath.replace('\\', '/');
				ZipfileUtility.getCompressedFolder(archive.getAbsolutePath(), subPath,
						tempDir.getAbsolutePath());
			}
		}
		
		return extracted;
	}

	/**
	 * Perform a recursive deletion of a directory including all its contents.
	 * 
	 * @param directory
	 *            the directory to delete.
	 * @return true if all files were deleted, false otherwise.
	 */
	public static boolean deleteDirectory(File directory)
	{
		if (!directory.exists())
			return true;

		if (directory.isFile())
			return directory.delete();

		File[] content = directory.listFiles();
		if (content == null)
			return directory.delete();

		for (File file : content)
		{
			if (!file.isDirectory())
				file.delete();
			else
				deleteDirectory(file);
		}

		return directory.delete();
	}

	/**
	 * Returns the path that leads from absolutePath to relativeTo. For example, "/a/b" and
	 * "/a/c/d.txt" split into ["", a, b] and ["", a, c, d.txt]. The common root is index 1, so the
	 * result is "../c/d.txt". Equal paths give ".", and paths with no common first segment, such
	 * as different Windows drives, give null.
	 */
	public static String convertToRelativePath(String absolutePath, String relativeTo)
	{
		StringBuilder relativePath = null;

		// Replace backslashes potentially used as path separators on Windows with forward
		// slashes
		// (which work interchangeably even on Windows for most cases)
		absolutePath = absolutePath.replaceAll("\\\\", "\\/");
		relativeTo = relativeTo.replaceAll("\\\\", "\\/");

		if (absolutePath.equals(relativeTo))
			relativePath = new StringBuilder(".");
		else
		{
			String[] absoluteDirectories = absolutePath.split("/");
			String[] relativeDirectories = relativeTo.split("/");

			// Get the shortest of the two paths
			int length =
					absoluteDirectories.length < relativeDirectories.length ? absoluteDirectories.length
							: relativeDirectories.length;

			// Use to determine where in the loop we exited
			int index = 0;
			// Find common root
			int lastCommonRoot = -1;
			for (index = 0; index < length; index++)
			{
				if (absoluteDirectories[index].equals(relativeDirectories[index]))
					lastCommonRoot = index;
				else
					break;
			}

			// If we didn't find a common prefix, the result is null
			if (lastCommonRoot != -1)
			{
				// Build up the relative path
				relativePath = new StringBuilder();
				// Add on the ../
				for (index = lastCommonRoot + 1; index < absoluteDirectories.length; index++)
				{
					// Empty segments, such as those from a trailing slash, add no "../".
					if (absoluteDirectories[index].length() > 0)
						relativePath.append("../");
				}
				for (index = lastCommonRoot + 1; index < relativeDirectories.length - 1; index++)
				{
					relativePath.append(relativeDirectories[index] + "/");
				}
				// The last segment is added only when it is not common to both paths
				if (lastCommonRoot < relativeDirectories.length - 1)
					relativePath.append(relativeDirectories[relativeDirectories.length - 1]);
				else if (relativePath.length() > 0)
					relativePath.setLength(relativePath.length() - 1);
				else
					relativePath.append(".");
			}
		}
		return relativePath == null ? null : relativePath.toString();
	}

	/**
	 * The result is relative to parent. For example, "/a" and "/a/b/c" give "b/c". File.equals
	 * compares path strings, so parent must be in absolute form, or null is returned. A file
	 * outside parent also gives null.
	 */
	public static String getSubPath(File parent, File descendant)
	{
		File walker = new File(descendant.getAbsolutePath());
		while (!parent.equals(walker) && walker.getParentFile() != null)
			walker = walker.getParentFile();
		
		boolean relatives = parent.equals(walker);
		if (relatives)
			return convertToRelativePath(parent.getAbsolutePath(), descendant.getAbsolutePath());
		
		return null;
	}

	/**
	 * Remove all paths from a selected item whose ancestor IS included, so all selections are either in the same level or on a higher one.
	 */
	public static TreePath[] removeDescendants(TreePath[] selectedPaths) {
		
		// set the selected paths to null that have another selected path as an ancestor
		for (int i = 0; i < selectedPaths.length; i++) {
			for (int j = 0; j < selectedPaths.length; j++) {
				if (selectedPaths[j] != null && !selectedPaths[j].equals(selectedPaths[i]) &&
						selectedPaths[j].isDescendant(selectedPaths[i])) {
					selectedPaths[i] = null;
					break;
				}
			}
		}
		
		// now count the non-null contents and create a new list with only those items
		
		int reducedCount = 0;
		for (int i = 0; i < selectedPaths.length; i++) {
			if (selectedPaths[i] != null) reducedCount++;
		}
		
		if (reducedCount < selectedPaths.length) {
			// we should create a new array
			TreePath[] reducedPaths = new TreePath[reducedCount];
			int index = 0;
			for (int i = 0; i < selectedPaths.length; i++) {
				if (selectedPaths[i] != null) reducedPaths[index++] = selectedPaths[i];
			}
			
			return reducedPaths;
		}
		else
			return selectedPaths;
		
	}

	/**
	 * The target is opened in append mode and created if it is missing.
	 */
	public static void appendFile(File sourceFile, File targetFile) throws IOException
	{
		FileInputStream reader = null;
		FileOutputStream writer = null;
		try
		{
			reader = new FileInputStream(sourceFile);
			writer = new FileOutputStream(targetFile, true);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = reader.read(buffer)) >= 0)
			{
				writer.write(buffer, 0, count);
			}
		}
		finally
		{
			if (reader != null)
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// nothing to do - we can't work with the file anyway
				}
			if (writer != null)
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					// nothing to do - we can't work with the file anyway
				}
		}
	}

	public static boolean isWindowsPlatform()
	{
		final String os = System.getProperty("os.name", "unknown").toLowerCase();
		return (os.indexOf("windows") >= 0);
	}

	public static boolean isLinuxPlatform()
	{
		final String os = System.getProperty("os.name", "unknown").toLowerCase();
		return (os.indexOf("linux") >= 0);
	}
	
	public static boolean isMacOSXPlatform()
	{
		final String os = System.getProperty("os.name", "unknown").toLowerCase();
		return (os.indexOf("mac os x") >= 0);
	}

	/**
	 * True for any strict ancestor, not only the direct parent. The same file gives false.
	 */
	public static boolean isChild(File parent, File pretender)
	{
		File walkingPretender = pretender;
		while (walkingPretender.getParentFile() != null && !parent.equals(walkingPretender.getParentFile()))
		{
			walkingPretender = walkingPretender.getParentFile();
		}

		return walkingPretender.getParentFile() != null && parent.equals(walkingPretender.getParentFile());
	}

	/**
	 * Like isChild, but also true when the two are equal.
	 */
	public static boolean isChildOrEquals(File parent, File pretender)
	{
		File walkingPretender = pretender;
		while (!parent.equals(walkingPretender) && walkingPretender.getParentFile() != null)
			walkingPretender = walkingPretender.getParentFile();

		return parent.equals(walkingPretender);
	}

	/**
	 * The name must contain a '.', or substring throws StringIndexOutOfBoundsException.
	 */
	public static File changeExtension(File source, CACheFileType ext)
	{
		String nameCore = source.getName();
		nameCore = nameCore.substring(0, nameCore.lastIndexOf('.'));

		return new File(source.getParentFile(), nameCore + ext.getDotSuffix());
	}

	public static File changeExtension(File source, CACheFileType extOut, CACheFileType extIn)
	{
		String nameCore = extOut.stripSuffix(source.getName());

		return new File(source.getParentFile(), nameCore + extIn.getDotSuffix());
	}

	/**
	 * Cuts at the last '.' anywhere in the path, including in a folder name when the file name has
	 * no dot.
	 */
	public static String changeExtension(String path, CACheFileType ext)
	{
		String pathCore = path.substring(0, path.lastIndexOf('.'));
		return pathCore + ext.getDotSuffix();
	}

	/**
	 * Example: ` "x, y" , 3` gives ["x, y", "3"]. A quoted field ends at the next quote, and
	 * doubled quotes are not recognised. With no closing quote, the rest of the line is the token.
	 * An empty line, or one ending in a comma, throws StringIndexOutOfBoundsException.
	 */
	public static String[] tokenizeCSVLine(String line)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		int tokenStart = 0;
		do
		{
			// Skip potential leading spaces
			while (line.charAt(tokenStart) == ' ')
				tokenStart++;

			if (line.charAt(tokenStart) == '"')
			{
				// Token is usually quoted - track the quoted substring
				int tokenEnd = line.indexOf('"', tokenStart + 1);
				// If there's no ending quote, use the rest of string as token
				if (tokenEnd == -1)
					tokenEnd = line.length();
				tokens.add(line.substring(tokenStart + 1, tokenEnd).trim());
				tokenStart = line.indexOf(',', tokenEnd);
				if (tokenStart >= 0)
					tokenStart++;
			}
			else
			{
				int tokenEnd = line.indexOf(',', tokenStart);
				if (tokenEnd == -1)
					tokenEnd = line.length();
				tokens.add(line.substring(tokenStart, tokenEnd).trim());
				tokenStart = line.indexOf(',', tokenStart);
				if (tokenStart >= 0)
					tokenStart++;
			}
		} while (tokenStart >= 0);

		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Superscript 1, 2 and 3 live in Latin-1, and the other digits in the Superscripts block,
	 * which is why the code points differ. String.valueOf(int) yields only '-' and digits, so the
	 * default branch is never reached.
	 */
	public static String getUnicodeSuperscript(int value)
	{
		String sValue = String.valueOf(value);
		String superscript = "";
		for (int i = 0; i < sValue.length(); i++)
		{
			switch (sValue.charAt(i))
			{
			case '-':
				superscript += "\u207b";
				break;
			case '0':
				superscript += "\u2070";
				break;
			case '1':
				superscript += "\u00b9";
				break;
			case '2':
				superscript += "\u00b2";
				break;
			case '3':
				superscript += "\u00b3";
				break;
			case '4':
				superscript += "\u2074";
				break;
			case '5':
				superscript += "\u2075";
				break;
			case '6':
				superscript += "\u2076";
				break;
			case '7':
				superscript += "\u2077";
				break;
			case '8':
				superscript += "\u2078";
				break;
			case '9':
				superscript += "\u2079";
				break;
			default:
				assert (false) : "Cannot superscript non-digital " + sValue;
			}
		}

		return superscript;
	}
	
	public static char getUnicodeSubscript(char digit)
	{
		switch (digit)
		{
		case '0':
			return '\u2080';
		case '1':
			return '\u2081';
		case '2':
			return '\u2082';
		case '3':
			return '\u2083';
		case '4':
			return '\u2084';
		case '5':
			return '\u2085';
		case '6':
			return '\u2086';
		case '7':
			return '\u2087';
		case '8':
			return '\u2088';
		case '9':
			return '\u2089';
		}
		
		return digit;
	}

	/**
	 * Returns the nearest existing ancestor. A relative path with no existing ancestor returns its
	 * topmost segment, which may not exist.
	 */
	public static File getExistingPath(File nonExisting)
	{
		File walker = nonExisting;
		while (!walker.exists() && walker.getParentFile() != null)
			walker = walker.getParentFile();

		return walker;
	}

	/**
	 * Includes at most lineCount frames. A negative lineCount includes all of them.
	 */
	public static String getStackTraceString(Throwable aThrowable, int lineCount)
	{
		StringBuilder result = new StringBuilder(aThrowable.toString() + "\n");
		int count = 0;
		for (StackTraceElement element:aThrowable.getStackTrace())
		{
			if (count++ == lineCount)
				break;
			
			result.append(element + "\n");
		}
	
		return result.toString();
	}

	public static File getIODir(File sample, boolean create)
	{
		return getAssociatedSubDir(sample, create, "io");
	}

	public static File getAssociatedSubDir(File sample, boolean create, String subdirName)
	{
		String name = sample.getName();
		if (name.indexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		
		File subDir = new File(sample.getParentFile(), name + "." + subdirName);
		if (create && !subDir.exists())
			subDir.mkdirs();
		
		return subDir;
	}

	/**
	 * Matches directories named "<base><4 or more digits>.tmp", such as "run0001.tmp". The sort is
	 * lexicographic on the path, so "run10000.tmp" comes before "run9999.tmp".
	 */
	public static File[] getTmpDirs(File sample)
	{
		String baseName = sample.getName();
		if (baseName.indexOf('.') > 0)
			baseName = baseName.substring(0, baseName.lastIndexOf('.'));
		
		File[] directories = sample.getParentFile().listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File pathname)
				{
					return pathname.isDirectory();
				}
			});
		
		Pattern tmpDirPattern = Pattern.compile("\\d{4,}\\.tmp");
		ArrayList<File> tmpDirs = new ArrayList<File>();
		
		for (File directory:directories)
		{
			String dirName = directory.getName();
			if (dirName.startsWith(baseName) && dirName.length() > baseName.length())
			{
				String dirNameSuffix = dirName.substring(baseName.length());
				Matcher tmpDirMatcher = tmpDirPattern.matcher(dirNameSuffix);
				if (tmpDirMatcher.matches())
					tmpDirs.add(directory);
			}
		}
		
		File[] sortedTmpDirs = tmpDirs.toArray(new File[tmpDirs.size()]);
		Arrays.sort(sortedTmpDirs);
		return sortedTmpDirs;
	}

	/**
	 * Creates the io folder as a side effect.
	 */
	public static File getAssociatedFile(File sample, String extension)
	{
		String name = sample.getName();
		if (name.indexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		
		File ioDir = getIODir(sample, true);
		if (!extension.startsWith("."))
			extension = "." + extension;
		
		return new File(ioDir, name + extension);
	}

	/**
	 * Folder "X.map" maps to "X.csf" next to the folder. A folder name without a '.' throws.
	 */
	public static File getSourceSample(File mapFile)
	{
		File mapFolder = mapFile.getParentFile();
		String nameCore = mapFolder.getName().substring(0, mapFolder.getName().lastIndexOf('.'));
		File sampleFile = new File(mapFolder.getParentFile(), String.format("%s.csf", nameCore));
		if (sampleFile.exists())
			return sampleFile;
		
		return null;
	}

	private static final Pattern LAMMPS_RESTART_FILENAME_PATTERN = Pattern.compile("^(.+)\\.restart\\.\\d+$");

	/**
	 * With matchingOnly, a file is kept only when its part before ".restart.<n>" equals the sample
	 * core plus the GENERAL_MD suffix. A sample name without a '.' gets no suffix.
	 */
	public static ArrayList<File> getLAMMPSRestartFiles(File csfFile, boolean matchingOnly)
	{
		ArrayList<File> restartFiles = new ArrayList<File>();
		String name = csfFile.getName();
		if (name.indexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.')) + KnownProcedures.LAMMPS.GENERAL_MD.getCalcTypeSuffix();
		
		File ioDir = getIODir(csfFile, false);
		if (ioDir.exists())
		{
			for (File candidate:ioDir.listFiles())
			{
				Matcher nameMatcher = LAMMPS_RESTART_FILENAME_PATTERN.matcher(candidate.getName());
				if (nameMatcher.matches())
				{
					if (matchingOnly && nameMatcher.group(1).equals(name))
						restartFiles.add(candidate);
					else if (!matchingOnly)
						restartFiles.add(candidate);
				}
			}
		}
		
		return restartFiles;
	}

	public static boolean isPopupButton(MouseEvent e)
	{
		// && binds tighter than ||, so on macOS Ctrl plus button 1 also counts as a popup request.
		if (isMacOSXPlatform())
			return e.getButton() == MouseEvent.BUTTON3 || e.getButton() == MouseEvent.BUTTON1 && e.isControlDown();
		else
			return e.getButton() == MouseEvent.BUTTON3;
	}

	/**
	 * The target is deleted first. If three renames fail, the source is copied and deleted only at
	 * JVM exit, so both files exist until then.
	 */
	public static void moveFile(File file, File targetFile) throws IOException
	{
		if (targetFile.exists() && !targetFile.delete())
			throw new IOException("Cannot delete file " + targetFile.getAbsolutePath());
		
		// We'll do up to three attempts to move the file with 100ms between them
		boolean moved = false;
		for (int i = 0; i < 3; i++)
		{
			moved |= file.renameTo(targetFile);
			if (moved)
				break;
			
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// If we get interrupted, just continue the loop
			}
		}
			
		if (!moved)
		{
			// If anyhow the file cannot be moved, try copying it
			FileUtils.copyFile(file, targetFile);
			// Mark the file to be deleted on exit
			file.deleteOnExit();
			m_log.warn("Failed to move " + file.getAbsolutePath() + " to " + targetFile.getAbsolutePath() +
					" (file was copied)");
		}
	}

	/**
	 * Example: "a.txt" with "_1" becomes "a_1.txt". ".cfg" becomes ".cfg_1".
	 */
	public static File appendSufix(File source, String suffix)
	{
		String name = source.getName();
		int dotIndex = name.lastIndexOf('.');
		if (dotIndex > 0)
			name = name.substring(0, dotIndex) + suffix + name.substring(dotIndex);
			else
				name = name + suffix;
		
		return new File(source.getParentFile(), name);
	}

	public static final int MAX_PATH_LENGTH = 259;
	
	/**
	 * Example: a 200-character folder and ".csf" leave 259 - 200 - 21 - 4 = 34 characters of the
	 * name. File.createTempFile needs a prefix of at least 3 characters and creates the file on
	 * disk. The name must contain a '.'.
	 */
	public static File shortenFileNameToMAX_PATH(File file) throws IOException
	{
      // Test whether we happen to violate the Windows MAX_PATH limitation
      String fullPath =  file.getAbsolutePath();
      if (fullPath.length() > MAX_PATH_LENGTH)
      {
      	File directory = file.getParentFile();
      	String name = file.getName();
      	int dotIndex = name.lastIndexOf('.');
      	String extension = name.substring(dotIndex);
      	String nameCore = name.substring(0, dotIndex);
      	
      	// Generate a guaranteed non-existing file using Java functionality; reserve room for the
      	// separator, the random section (up to 20 digits) and the extension
      	int randomSectionLength = 21;
      	int prefixLength = MAX_PATH_LENGTH - directory.getAbsolutePath().length() - randomSectionLength - extension.length();
      	if (prefixLength < 3)
         	prefixLength = 3;
      	if (prefixLength > nameCore.length())
      		prefixLength = nameCore.length();
      	
      	String prefix = nameCore.substring(0,  prefixLength);
      	file = File.createTempFile(prefix, extension, directory);
      }
      
      return file;
	}

	/**
	 * Locale.US fixes '.' as the decimal separator. Rows are not separated, so precision 2 without
	 * scientific notation gives "[[1.00, 2.50][3.00]]".
	 */
	public static String arrayToString(double[][] values, int precision, boolean allowScientificNotation)
	{
		String formatString = "[";
		ArrayList<Object> objects = new ArrayList<Object>();
		
		for (int i = 0; i < values.length; i++)
		{
			formatString += "[";
			for (int j = 0; j < values[i].length; j++)
			{
				objects.add(values[i][j]);
				formatString += "%." + precision + (allowScientificNotation ? "g" : "f");
				if (j < values[i].length - 1)
					formatString += ", ";
			}
			formatString += "]";
		}
		
		formatString += "]";
		return String.format(Locale.US, formatString, objects.toArray());
	}

	public static String arrayToString(double[] values, int precision, boolean allowScientificNotation)
	{
		String formatString = "[";
		Object[] objects = new Object[values.length];
		
		for (int i = 0; i < values.length; i++)
		{
			objects[i] = values[i];
			formatString += "%." + precision + (allowScientificNotation ? "g" : "f");
			if (i < values.length - 1)
				formatString += ", ";
		}
		
		formatString += "]";
		return String.format(Locale.US, formatString, objects);
	}

	public static String arrayToString(int[] values)
	{
		String formatString = "[";
		Object[] objects = new Object[values.length];
		
		for (int i = 0; i < values.length; i++)
		{
			objects[i] = values[i];
			formatString += "%d";
			if (i < values.length - 1)
				formatString += ", ";
		}
		
		formatString += "]";
		return String.format(Locale.US, formatString, objects);
	}

	/**
	 * Values are passed as arguments, so a '%' inside a value is printed literally. Items are
	 * separated by single spaces.
	 */
	public static String arrayToString(String[] values)
	{
		String formatString = "[";
		Object[] objects= new Object[values.length];
		
		for (int i = 0; i < values.length; i++)
		{
			objects[i] = values[i];
			formatString += "%s";
			if (i < values.length - 1)
				formatString += " ";
		}
		
		formatString += "]";
		return String.format(Locale.US, formatString, objects);
	}
	
	public static String listToString(List<Integer> values)
	{
		String formatString = "[";
		Object[] objects= new Object[values.size()];
		
		for (int i = 0; i < values.size(); i++)
		{
			objects[i] = values.get(i);
			formatString += "%d";
			if (i < values.size() - 1)
				formatString += ", ";
		}
		
		formatString += "]";
		return String.format(Locale.US, formatString, objects);
	}

	/**
	 * Example: 3723450 ms gives "1h:2m:3.450s", or "1:2:3.450" without units.
	 */
	public static String formatTime(long elapsedTime, boolean withUnits)
	{
		long elapsedTimeMiliseconds = elapsedTime % 1000;
		elapsedTime = elapsedTime / 1000;
		long elapsedTimeHours = elapsedTime / 60 / 60;
		long elapsedTimeMinutes = (elapsedTime - elapsedTimeHours*60*60) / 60;
		long elapsedTimeSeconds = elapsedTime - (elapsedTimeHours*60*60) -
		(elapsedTimeMinutes*60);
		return withUnits ? String.format("%sh:%sm:%s.%03ds", elapsedTimeHours,
				elapsedTimeMinutes, elapsedTimeSeconds, elapsedTimeMiliseconds) :
					String.format("%s:%s:%s.%03d", elapsedTimeHours,
							elapsedTimeMinutes, elapsedTimeSeconds, elapsedTimeMiliseconds);
	}

	public static String escapeJava(String str)
	{
		if (str == null)
			return null;

		StringBuilder out = new StringBuilder();
		for (char ch : str.toCharArray())
		{
			switch(ch)
			{
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\b':
				out.append("\\b");
				break;
			case '\f':
				out.append("\\f");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (ch < ' ' || ch > '~')
					out.append(String.format("\\u%04x", (int)ch));
				else
					out.append(ch);
			}
		}

		return out.toString();
	}

	/**
	 * "3/4" gives 0.75, and "1/3" gives 0.3333333333, rounded HALF_UP to 10 places. A zero
	 * denominator throws ArithmeticException, text that is not a number throws
	 * NumberFormatException, and anything other than exactly one '/' throws
	 * IllegalArgumentException.
	 */
	public static double evaluateFraction(String fractionStr)
	{
		String[] parts = fractionStr.split("/");
		if (parts.length == 2)
		{
			BigDecimal numerator = new BigDecimal(parts[0].trim());
			BigDecimal denominator = new BigDecimal(parts[1].trim());
			return numerator.divide(denominator, 10, RoundingMode.HALF_UP).doubleValue();
		}

		throw new IllegalArgumentException("Invalid fraction format: " + fractionStr);
	}
}
