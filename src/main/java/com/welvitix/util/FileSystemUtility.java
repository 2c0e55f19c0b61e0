package com.welvitix.util;

import com.welvitix.ResourceManager;
import com.welvitix.Util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility functions that operate on the file system.
 *
 */
public class FileSystemUtility
{
	private static Logger m_log = LogManager.getLogger(FileSystemUtility.class);

	/** Index of the folder part in the array returned by <code>splitPath</code>. */
	public static int FOLDER = 0;
	/** Index of the filename part in the array returned by <code>splitPath</code>. */
	public static int FILENAME = 1;
	/** Index of the extension part in the array returned by <code>splitPath</code>. */
	public static int EXTENSION = 2;
    
    /**
     * Copy a file or folder.
     * @param source	Path of the source file or folder
     * @param dest		Path of the destination file or folder
     * @throws IOException
     */
    public static void copyFile(File source, File dest) throws IOException
    {
        // Refuses to overwrite: an existing destination raises FileExistsException before either
        // stream is opened.
        if(dest.exists() ) {
            throw new FileExistsException(dest);
        }
        //copy the file with IO
        FileInputStream sourceStream = null;
        FileOutputStream destStream = null;
        try {
            sourceStream = new FileInputStream(source);
            destStream = new FileOutputStream(dest);
 
            // A 50 KB buffer (1024*50 = 51200 bytes) is reused for every read.
            byte buffer[] = new byte[1024*50];
            // Only bytesRead bytes are written, because the last read usually fills the buffer
            // partly; read returns -1 at end of stream.
            for(int bytesRead; (bytesRead = sourceStream.read(buffer)) != -1; destStream.write(buffer, 0, bytesRead));
        }
        catch(IOException e) {
            // Both streams are closed on the failure path as well as below, and the cause is
            // rewrapped in a new IOException.
            if(sourceStream != null) sourceStream.close();
            if(destStream != null) destStream.close();
            throw new IOException(e);
        }
 
        if(sourceStream != null) sourceStream.close();
        if(destStream != null) destStream.close();
    }
	
    /**
     * Copy a file or folder.
     * @param source	Path of the source file or folder
     * @param dest		Path of the destination file or folder
     * @throws IOException
     */
	public static void copyFile(String source, String dest) throws IOException
	{
		copyFile(new File(source), new File(dest));	  
	}
	
	/**
	 * Move (and rename) a file or folder.
     * @param source	Path of the source file or folder
     * @param dest		Path of the destination file or folder
     * @throws IOException
	 */
	public static void moveFile(String source, String dest) throws IOException
	{
		File sourceFile = new File(source);
		String	pathToFile = sourceFile.getParent();	// pathToFile will be null if source is just a filename 
		// A bare filename has no parent, so dest is taken as a folder and the name is kept:
		// moveFile("a.txt", "out") targets out/a.txt. Otherwise dest is the full new path:
		// moveFile("in/a.txt", "out/b.txt") targets out/b.txt.
		if(sourceFile.getParent() == null || sourceFile.getParent().length() == 0 )
		{
			if(!sourceFile.renameTo(new File(dest, sourceFile.getName())))
				throw new IOException("Could not move " + source + " to " + dest);
		}
		else
		{
		if(!sourceFile.renameTo(new File(dest)))
			throw new IOException("Could not move " + source + " to " + dest);
		}
	}
	
	/**
	 * Rename a file.
	 * @param source	Original name (and path) of the file.
	 * @param newName	New name for the file (including path)
	 * @throws IOException
	 */
	public static void renameFile(String source, String newName) throws IOException
	{
		// rename is just a special case of moving
		File sourceFile = new File(source);
		if(!sourceFile.renameTo(new File(newName)))
			throw new IOException("Could not rename " + source + " to " + newName);
	}
	
	/**
	 * Check whether the specified file or folder exists.
	 * @param source	Name (and path) of the file or folder.
	 * @return			<code>true</code> if the file or folder exists, <code>false</code> if not.
	 */
	public static boolean fileExists(String source)
	{
		File file = new File(source);
		return file.exists();
	}
	
	/**
	 * Check whether the specified file or folder exists, ignoring case. (Specify filename case on case-sensitive file systems only.)
	 * @param source  	Name (and path) of the file or folder.
	 * @return			<code>true</code> if the file or folder exists, <code>false</code> if not.
	 */
	public static boolean fileExistsIgnoreCase(String source)
	{
		File file = new File(source);
		return Util.fileExistsIgnoreCase(file);
	}
	
	/**
	 * Check whether the specified path exists.
	 * @param source	Name (and path) of the path to test
	 * @return			<code>true</code> if the path exists.
	 */
	public static boolean pathExists(String source)
	{
		return FileSystemUtility.fileExists(source);
	}
	
	/**
	 * Delete the specified file.
	 * @param source	Name (and path) of the file to delete. May contain wildcards to match multiple files.
	 */	
	public static void deleteFile(String source) 
	{
		// Avoid NPEs
		if(source == null)
			return;
		  
		// Only '*' switches to pattern matching. The path is split into its parent folder and a
		// name pattern, which replaceWildcards turns into the regular expression the names must match.
		if(source.contains("*"))
		{// Match wildcards from source name
			File file = new File(source);
			final String regex = replaceWildcards(file.getName());
			File[] files = file.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.matches(regex));
			// listFiles returns null when the folder is missing or is not a directory.
			if (files != null) {
				for (int i=0;i<files.length; i++) {
					files[i].delete();
				}
			}
		} else {
			File file = new File(source);
			if(file.exists())
				file.delete();
		}
	}
	
    /**
     * List the files in a folder whose names match a pattern.
     * @param	folder	Folder in which to list files.
     * @param	pattern	Extension pattern (such as "*.smd") or regular expression to match against filenames.
     * @return Array of files found in the specified folder.
     */
	public static File[] findFiles(String folder, String pattern)
	{
		boolean matchext;
		// A pattern containing a dot is cut to its last dot and what follows: "*.smd" becomes ".smd".
		// It then matches any lower-cased name ending in ".smd", including "RUN.SMD".
		matchext = pattern.contains(".");
		if (matchext) //pattern is an extention "*.smd"
			pattern = pattern.substring(pattern.lastIndexOf('.'));
		final String search = pattern;
		
		File fileDir = new File(folder);
		File[] files = fileDir.listFiles(new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		    	// Names are lower-cased before matching. A regex pattern with upper-case letters
		    	// can therefore never match them.
		    	if (matchext) //pattern is an extention "*.smd"
		    		return name.toLowerCase().endsWith(search);
		    	else //pattern is a regular expression
		    		return name.toLowerCase().matches(search);
		    }
		});
		
		// Null when folder is not a readable directory.
		return files;
	}

	
    /**
     * Recursively find the first file in a folder and its subfolders that has a given extension.  Files in a 
     * folder are checked before its subfolders.  The first file encountered during the search will be returned. 
     * @param	folder	Beginning folder for the search.
     * @param	extension	Extension for which to search.
     * @return File found in the specified folder and its subfolders, or <code>null</code> if none was found.
     */
	public static File findFile(File folder, final String extension)
	{
		// The filter keeps every subfolder, so the search can descend into it, plus files whose
		// names end with extension. The suffix comparison is case-sensitive.
		File[] files = folder.listFiles(new FileFilter()
		{
			public boolean accept(File pathname) 
			{
				return pathname.isDirectory() || 
					pathname.isFile() && pathname.getName().endsWith(extension);
			}
		});

		// All files at this level are checked before any subfolder. A match here wins over deeper
		// ones, and order within a level follows listFiles.
		for(File file : files)
		{
			if(file.isFile() && file.getName().endsWith(extension))
				return file;
		}

		for(File file : files)
		{
			if(file.isDirectory())
			{
				File found = findFile(file, extension);
				if(found != null)
					return found;
			}
		}
		
		return null;
	}

	/**
	 * Replace file-system wildcards ? and * with equivalent regex expressions; other characters match only themselves.
	 * @param wild	String that contains wildcards
	 * @return	Equivalent regex expression.
	 */
    private static String replaceWildcards(String wild) 
    {
        StringBuffer buffer = new StringBuffer();

        char[] chars = wild.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
        	if (chars[i] == '*') 
        	{
                buffer.append(".*");
            } 
        	else if (chars[i] == '?') 
            {
                buffer.append(".{1}");
            } 
        	else 
        	{
                buffer.append(Pattern.quote(String.valueOf(chars[i])));
            }
        }
        return buffer.toString();
    }
    
	/**
	 * Append the contents of one file to another.  Any existing data in the target file is preserved.
	 * @param appendTo	Target file.  If it does not exist, it will be created.
	 * @param appendFrom	File to append into the target file. 
	 * @throws IOException	If appendFrom is missing, or either file cannot be read or written.
	 */
	public static void appendFile(File appendTo, File appendFrom) throws IOException
	{	
		if (!appendFrom.exists()) {
			throw new FileNotFoundException("The file " + appendFrom.getPath() + " cound not be found.");
		}

		// Both files are closed on every path, and an IOException reaches the caller.
		try (RandomAccessFile appendToFile = new RandomAccessFile(appendTo,"rw");
				BufferedReader appendFromReader = new BufferedReader(new FileReader(appendFrom), 100000)) {
			// Moves the file pointer to the current end, so the writes that follow add to the
			// existing data instead of overwriting it.
			appendToFile.skipBytes((int)appendToFile.length());
			
			String inputString;
			while((inputString = appendFromReader.readLine()) != null) {
				appendToFile.write((inputString + System.lineSeparator()).getBytes());
			}
		}
	}
	
	/**
	 * Append the contents of one file to another.  Any existing data in the target file is preserved.
	 * @param appendTo	Name of target file.  If it does not exist, it will be created.
	 * @param appendFrom	Name of file to append into the target file. 
	 * @throws IOException	If appendFrom is missing, or either file cannot be read or written.
	 */
	public static void appendFile(String appendTo, String appendFrom) throws IOException
	{	
		appendFile(new File(appendTo), new File(appendFrom));
	}
	
    /**
     * Get the default temporary files path for the system.
     * @return Path to temporary files folder.
     */
	public static String getTmpFolder()
	{
		String tmpPath = System.getProperty("java.io.tmpdir");
		// The trailing separator lets callers append a name directly, as makeTmpFolder and
		// makeTmpFile do.
		return correctPath(tmpPath);
	}
	
    /**
     * Create a progressively-named folder under the default temporary directory.
     * @return Temporary folder
     */
	public static File makeTmpFolder()
	{
		String tmpPath = FileSystemUtility.getTmpFolder();
		// The name is "tmp" followed by the current time in milliseconds, so it changes between
		// calls made in different milliseconds.
		String tmpName = tmpPath + "tmp" + System.currentTimeMillis();
		File folder = new File(tmpName);
		folder.mkdirs();
		return folder;
	}

	/**
	 * Create a temporary file with the specified name under the default temporary directory.
	 * @param name	Name of the file to place in the default temporary directory.
	 * @return	<code>File</code>
	 */
	public static File makeTmpFile(String name)
	{
		String tmpPath = FileSystemUtility.getTmpFolder();
		String tmpName = tmpPath + name;
        // Only builds the File. Nothing is created on disk.
        return new File(tmpName);
	}
	
	/**
	 * Create a temporary file with the specified prefix and extension under the default temporary directory.
	 * An arbitrary, progressive name is used.
	 * @param prefix	Prefix for the temporary file name.  
	 * @param extn	Extension for the temporary file name.
	 * @return	<code>File</code>
	 */
	public static File makeTmpFile(String prefix, String extn)
	{
		String tmpPath = FileSystemUtility.getTmpFolder();
		String tmpName = tmpPath + prefix + System.currentTimeMillis() + extn;
        return new File(tmpName);
	}
	
	/**
	 * Make a progressively-named temporary filename with the given prefix and extension.
	 * @param prefix	Prefix for the temporary file name.  
	 * @param extn	Extension for the temporary file name.
	 * @return	Name for the temporary file.
	 */
	public static String makeTmpFileName(String prefix, String extn)
	{
		return prefix + System.currentTimeMillis() + extn;
	}
	
	/**
	 * Create the specified folder.
	 * @param path	Name (and path) of the folder to create.
	 * @return	<code>true</code> if creation of the folder succeeds, <code>false</code> if not.
	 */
	public static boolean makeFolder(String path)
	{
		File folder = new File(path);
		if(!folder.exists())
			folder.mkdirs();
		
		// Reports existence after the attempt. A path that already existed, even as a plain file,
		// gives true.
		return pathExists(path);
	}
	
	/**
	 * Delete a folder and all of its contents.
	 * @param path	Folder to delete.
	 * @return	<code>true</code> if the folder and its contents were deleted successfully, <code>false</code> if not.
	 */
	public static boolean deleteFolder(File path)
	{
		return deleteFolder(path.getPath());
	}
	
	/**
	 * Delete a folder and all of its contents.
	 * @param path	Name (and path) of the folder to delete.
	 * @return	<code>true</code> if the folder and its contents were deleted successfully, <code>false</code> if not.
	 */
	public static boolean deleteFolder(String path)
	{
		// Also works on a plain file: it is not a directory, so it is simply deleted.
		File folder = new File(path); 

		//if it's a folder, delete its contents
		if(folder.isDirectory()) 
		{
			// Children are removed first because File.delete fails on a non-empty directory.
			String[] children = folder.list();
			for(int i = 0; i < children.length; i++) 
			{
				File subFolder = new File(path, children[i]);
				boolean success = deleteFolder(subFolder.getPath());
				// Stops at the first failure. Items already deleted stay deleted and the rest
				// remain.
				if(!success) 
					return false;
			}
		}
		//now delete the folder or the file
		return folder.delete();
	}
	
	/**
	 * Determine whether a given file exists in a given folder.
	 * @param file	Name of the file to find.
	 * @param path	Path in which to find the file.
	 * @return	<code>true</code> if the file exists in the given path. 
	 */
	public static boolean isfileInFolder(String file, String path)
	{
		File folder = new File(path); 

		//if it's a folder, search its contents
		if(folder.isDirectory()) 
		{
			String[] children = folder.list();
			for(int i = 0; i < children.length; i++) 
			{
				// Exact, case-sensitive comparison against direct children only. A path that is
				// not a directory gives false.
				if(children[i].compareTo(file) == 0)
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Copy a folder and its contents from source to destination.
	 * @param source	Name (and path) of folder to copy.
	 * @param dest		Name (and path) to which to copy the folder.
	 * @throws IOException	If the copy fails.
	 */
	public static void copyFolder(String source, String dest) throws IOException
	{
		copyFilesAndFolders(new File(source), new File(dest));
	}

	/**
	 * Move (and rename) a folder and its contents from source to destination.
	 * @param source	Name (and path) of folder to move.
	 * @param dest		Name (and path) to which to move the folder.
	 * @throws IOException	If the move fails.
	 */
	public static void moveFolder(String source, String dest) throws IOException
	{
		moveFilesAndFolders(new File(source), new File(dest), true);
	}

	/**
	 * Rename a folder.
	 * @param source	Original name (and path) of the folder.
	 * @param dest		New name for the folder (including path)
	 * @throws IOException
	 */
	public static void renameFolder(String source, String dest) throws IOException
	{
		moveFilesAndFolders(new File(source), new File(dest), false);
	}

	/**
	 * Recursively copy a folder and its contents from source to destination.
	 * @param sourceFolder		Folder to copy.
	 * @param destFolder		Location to which to place the copied folder.
	 * @throws IOException	If a file cannot be copied.
	 */
	private static void copyFilesAndFolders(File sourceFolder, File destFolder) throws IOException
	{
		String[] list = sourceFolder.list();
		File file;

		try {
			if(!destFolder.exists()) {
				// mkdir creates only the last level, so the parent of destFolder must already
				// exist.
				destFolder.mkdir();
			}

			for(int i = 0; i < list.length; i++) {
				file = new File(sourceFolder, list[i]);

				if(file.isDirectory()) {
					copyFilesAndFolders(file, new File(destFolder, list[i])); // recursive call
				}
				else
					copyFile(file, new File(destFolder, list[i]));
			}

		} catch(IOException e) {
			// The first failure, such as a destination file that already exists, ends the copy
			// here and reaches copyFolder's caller.
			throw e;
		}
	}
	
	/**
	 * Recursively move a folder and its contents from source to destination.
	 * @param sourceFolder		Folder to move.
	 * @param destFolder		Location to which to move the folder.
	 * @param moveFolder		Should the folder be renamed as well?
	 * @throws IOException	If a file cannot be moved.
	 */
	private static void moveFilesAndFolders(File sourceFolder, File destFolder, boolean moveFolder) throws IOException
	{
		String[] list;
		File file, newFile;
		File folder = destFolder;
		
		// With moveFolder true the target is destFolder/sourceName. With false the target is
		// destFolder itself. Either is created if missing.
		if(moveFolder) {
		   if(!destFolder.exists()) {
			   destFolder.mkdir();
			 }
		     
		 folder = new File(destFolder + File.separator + sourceFolder.getName());
		}
		if(sourceFolder.isDirectory() && !folder.exists())
		     folder.mkdir();
		list = sourceFolder.list();
		 
		for(int i = 0; i < list.length; i++) {
		     file = new File(sourceFolder, list[i]);

		     if(file.isDirectory()) {
		      // Subfolders always recurse with true, so each keeps its own name under the target.
		      moveFilesAndFolders(file, folder, true); // recursive call
		   }
		   else {
		      newFile = new File(folder, list[i]);
		      if(!file.renameTo(newFile))
		         throw new IOException("Could not move " + file + " to " + newFile);
		   }
		}
		// The source folder is removed only once it is empty, so files that could not be moved stay.
		sourceFolder.delete();
	}
	
	/**
	 * Determine whether a file is read only.
	 * @param filepath	Name (and path) of file to test.
	 * @return	<code>true</code> if the file is read-only, <code>false</code> if not.
	 */
	public static boolean isFileReadOnly(String filepath)
	{
		File file = new File(filepath);
		// canWrite is false for a path that does not exist, so missing files count as read-only.
		return !file.canWrite();
	}

	/**
	 * Determine whether a path is a folder.
	 * @param filepath	Name of path to test.
	 * @return	<code>true</code> if the path is a folder.
	 */
	public static boolean isFolder(String filepath)
	{
		File file = new File(filepath);	
		return file.isDirectory();
	}

	/**
	 * Construct a filepath for a "Copy of" file that does not currently exist.
	 * @param filePath	Name (and path) of file for which to make a copy.
	 * @return		Filepath for "Copy of" file.
	 */
	public static String getCopyPath(String filePath)
	{
		File path = new File(filePath);
		String folder = path.getParent();
		String filename = path.getName();
		String newName = "Copy of " + filename;
		
		// The prefix is stacked until a free name is found: "a.txt", then "Copy of a.txt", then
		// "Copy of Copy of a.txt".
		while(fileExists(new File(folder, newName).getPath()))
		{
			newName = "Copy of " + newName;
		}
		
		return new File(folder, newName).getPath();
	}

	/**
	 * Given a filepath, copy the file if it is read-only.  Display a dialog asking what to do with 
	 * the read-only file and carry out the user's choice.
	 * @param parent	<code>Component</code> used to position error dialogs.
	 * @param filePath	Path to file to check. 
	 * @return		Filepath to use.  If a copy was made, the path to the new copy. 
	 */
	public static String handleReadOnlyFile(Component parent, String filePath)
	{
		if(FileSystemUtility.isFileReadOnly(filePath))
		{
			int choice = JOptionPane.showConfirmDialog(parent, 
					"The file " + filePath + "\n cannot be modifed.  Do you want to open a copy?", 
					"Read-only File", JOptionPane.YES_NO_CANCEL_OPTION);

			// YES returns the copy's path, or null if copying failed. CANCEL returns null. NO and
			// a closed dialog (CLOSED_OPTION) fall through and return the original path.
			if(choice == JOptionPane.YES_OPTION)
			{
				String copyPath = getCopyPath(filePath);

				// Make a copy of the file
				try 
				{
					copyFile(filePath, copyPath);
					return copyPath;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					
					// Alert the user
					String message = "There was a problem in opening the file " + filePath;
					JOptionPane.showMessageDialog(parent, message,
							ResourceManager.getResource("ERROR_TITLE_KEY"),
							JOptionPane.ERROR_MESSAGE);
						
					return null;
				}
			}
			else
				if(choice == JOptionPane.CANCEL_OPTION)
					return null;
		}
		
		return filePath;
	}

    /**
     * Add a file separator at the end of a path if 
     * there isn't already one.
     * @param path		Path to correct.
     * @return Path that has a file separator at the end
     */
	public static String correctPath(String path) 
	{
		// "/tmp" becomes "/tmp/"; "/tmp/" is returned unchanged.
		if(!path.endsWith(File.separator))
		{
			return path + File.separator;
		}
		else
			return path;
	}

	/**
     * Split a path into its constituent parts.
     * @param path		Path to split.
     * @return Array of path elements, indexed according to
     * <code>FileSystemUtility.FOLDER</code>, <code>FileSystemUtility.FILENAME</code>,
     * and <code>FileSystemUtility.EXTENSION</code>
	 */
	public  static String[] splitPath(String path)
	{	
		return splitPath(new File(path));
	}
	
	/**
     * Split a path into its constituent parts.
     * @param path		Path to split.
     * @return Array of path elements, indexed according to
     * <code>FileSystemUtility.FOLDER</code>, <code>FileSystemUtility.FILENAME</code>,
     * and <code>FileSystemUtility.EXTENSION</code>
	 */
	public  static String[] splitPath(File path)
	{	
		// Works on the absolute path, so a relative input gains the current directory in FOLDER.
		String fullpath = path.getAbsolutePath();
		String[] parts = new String[3];
		
		// find extension
		int lastDotPos = fullpath.lastIndexOf('.');
		
		// Example: "/data/run.smd" gives FOLDER "/data", FILENAME "run", EXTENSION "smd". Parts
		// that are not found stay null.
		if(lastDotPos > 0 && lastDotPos > fullpath.lastIndexOf(File.separatorChar))
		{
			parts[EXTENSION] = fullpath.substring(lastDotPos + 1);
			fullpath = fullpath.substring(0, lastDotPos);
		}
		
		// find filename
		int lastSeparatorPos = fullpath.lastIndexOf(File.separatorChar);
		
		// A separator found only at index 0 leaves FOLDER null and keeps the separator in
		// FILENAME.
		if(lastSeparatorPos > 0)
		{	
			parts[FOLDER] = fullpath.substring(0, lastSeparatorPos);
			parts[FILENAME] = fullpath.substring(lastSeparatorPos + 1);
		
		}
		else
			parts[FILENAME] = fullpath;
		
		return parts;
	}

	/**
	* Create a full path from parts.
	 * @param folder	Name of containing folder
	 * @param name		Name of the item.
	 * @param ext		Extension of the path (optional)
	 * @return	Full path.
	 */
	public static File makePath(String folder, String name, String ext)
	{
		String fullpath = "";

		if(folder != null)
			fullpath += folder;
		
		// Null parts are skipped. A separator is inserted only between a non-empty folder and a
		// name: ("/data", "run", "smd") gives /data/run.smd.
		if(name != null)
		{
			// fullpath should end with / unless it is empty
			if(fullpath.length() > 0 && !fullpath.endsWith(File.separator))
				fullpath += File.separator;
			fullpath += name;
		}
		
		if(ext != null)
		{
			// ext may be given with or without its leading dot.
			if (ext.startsWith("."))
				fullpath += ext;
			else
				fullpath += "." + ext;
		}
		
		return new File(fullpath);
	}
	
	/**
	 * Get the files and folders contained within the specified path.
	 * @param folderPath	Path for which to enumerate contents.
	 * @return	Contents of folder, fully qualified
	 */
	public static ArrayList<String> getFilesAndFolders(String folderPath) 
	{
		File folder = new File(folderPath);

		// A missing folder yields an empty list rather than null.
		if (!folder.exists()) 
		{
			return new ArrayList<String>();
		}
		
		ArrayList<String> list = new ArrayList<String>();
		
		enumerateFilesAndFolders(folder, list);
		
		return list;
    }
	
	/**
	 * Enumerate the files and folders under a given folder, including sub-folders
	 * @param folder	Folder to enumerate.
	 * @param items		List in which to place filenames paths.  
	 */
	private static void enumerateFilesAndFolders(File folder, List items) 
	{
        File file;
        String[] list;
        
        list = folder.list();
        
        // Pre-order: each folder's path is added before the paths inside it. The paths are
        // absolute only if folderPath is.
        for(int i = 0; i < list.length; i++) {
           file = new File(folder, list[i]);
           items.add(file.getPath());
           if(file.isDirectory()) {
        	   enumerateFilesAndFolders(file, items); // recursive call
           }
        }
     }

	/**
     * Returns the <code>Icon</code> of a given file in the underlying filesystem.
     * @param source		Name of the file for which to get the icon.
     * @return	<code>Icon</code> for the given file or <code>null</code> if a file
     * with no associated icon is specified.
     *
     */
     public static Icon getIcon(String source)
     {
		 File file = new File(source);
		 
		 // Null for a missing file, without asking FileSystemView.
		 if (file.exists())
			 return FileSystemView.getFileSystemView().getSystemIcon(file);
		 else 
			 return null;
     }

}
