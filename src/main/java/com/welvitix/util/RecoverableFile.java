package com.welvitix.util;

import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.io.IOException;

/**
 * Helper class to enable delete and recover functionality for files.  When 
 * a filepath that points to a file is passed in, move the file to a Trash 
 * folder, stamping the name of the deleted file with a timestamp to ensure uniqueness.
 * As long as the class is not deleted from memory, the filepaths to the original and copy
 * are stored for undo capabilities.  Methods to purge the (move a copy of the) file permanently
 * are also provided.
 *
 */
public class RecoverableFile
{

	private String 		m_OriginalPath;
	private String 		m_TrashedPath;
	private boolean 		m_isFolder;
	/** The last stamp given out, so that deletes within one millisecond get distinct trash names. */
	private static long		s_lastStamp;
	
	/**
	 * Initialize the class with the file to delete and throw the object to the trash when done. 
	 * @param originalPath The path to the file to delete.
	 */
	public RecoverableFile( String originalPath )
	{
		m_OriginalPath = originalPath;
		
		// The trash folder path ends with a separator, so the millisecond stamp becomes a file
		// name inside it.
		m_TrashedPath = getOrMakeTrashFolder() + Long.toString(nextStamp());
		
		File sourceFile = new File(m_OriginalPath);
		// Captured at construction. delete and recover branch on this value, not on the current
		// disk state.
		m_isFolder = sourceFile.isDirectory();
		      
	}
	
	/**
	 * @return The path at which the original file is restored should recover be called.
	 */
	public String getRestorePath()
	{
		return m_OriginalPath;
	}
	
	/**	
	 * @return The path at which the original file has been trashed.
	 */
	public String getTrashPath()
	{
		return m_TrashedPath;
	}
	
	/**
	 * Delete the file, recoverably, this method must be called before file can be recovered.  Move the original file to trash, 
	 * and set the path members of the class.  
	 * Since this class wraps a filepath, any given filepath can only be deleted reliably once.  A filepath is just a string.  
	 * A recoverable filepath is an object.  To play it safe, make sure 
	 * to create a new recoverable filepath every single time a file is deleted.  Don't re-use recoverable filepaths. 
	 * @return True if the deletion was successful.
	 */
	public boolean delete()
	{
		try
		{
			if(m_isFolder)
			{
				File sourceFolder = new File(m_OriginalPath);
				//Special case in which folder is empty
				File[] files = sourceFolder.listFiles();
				// A folder with contents is compressed into the trash path. An empty folder keeps
				// no copy, and a null trash path tells recover to recreate it with mkdir.
				if (files != null && files.length > 0)
					ZipfileUtility.compressFolder(sourceFolder.getAbsolutePath(), m_TrashedPath, false, false);
				else
					m_TrashedPath = null;			

				FileSystemUtility.deleteFolder(m_OriginalPath);
				return true;
			}
			else
				return moveFile( m_OriginalPath, m_TrashedPath );
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Recover the file in question.  Move the trash file back to its original location.  Fails if something 
	 * already exists at the original location.
	 * @return True if the undelete was successful.  
	 */
	public boolean recover()
	{	
		try
		{
			if(m_isFolder)
			{
				if(m_TrashedPath != null)
				{
					File sourceFile = new File(m_TrashedPath);
					
					// Restores only if the archive is still there and nothing occupies the
					// original path.
					if(sourceFile.exists()  && !FileSystemUtility.fileExists(m_OriginalPath))
					{
						ZipfileUtility.decompressFileToFolder(m_TrashedPath, new File(m_OriginalPath).getAbsoluteFile().getParent(), null);
						FileSystemUtility.deleteFile(m_TrashedPath);
						return true;
					}
					else
						return false;
				}
				else
				{// If there is no trashed path, the folder was empty when it was deleted
					File restoreFolder = new File(m_OriginalPath);
					return restoreFolder.mkdir();
				}
			}
			else
			{
				if(FileSystemUtility.fileExists( m_OriginalPath))
				{
					return false;
				}
				else
					return moveFile( m_TrashedPath, m_OriginalPath );
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Purge the file in question from the system.  If all went well the file trash should be empty now as well.
	 */
	public void purge()
	{
		// For an empty folder the trash path is null, and deleteFile returns at once on null.
		FileSystemUtility.deleteFile(m_TrashedPath);
	}

	/**
	 * Move a file from one location to another location.
	 * @param sourcePath
	 * @param destPath
	 * @return True if the move occurred successfully
	 */
	private boolean moveFile( String sourcePath, String destPath )
	{
		File sourceFile = new File(sourcePath);
		File destFile = new File(destPath);
		// Success is judged by the rename itself, not by a file that may already sit at the destination.
		if(sourceFile.exists())
		{
			if(sourceFile.renameTo(destFile))
				return true;
			else
				return false;
		}
		else
			return false;		
	}
	
	/**
	 * @return The current time in milliseconds, or one more than the last stamp if that is not later.
	 */
	private static synchronized long nextStamp()
	{
		s_lastStamp = Math.max(s_lastStamp + 1, System.currentTimeMillis());
		return s_lastStamp;
	}

	/**
	 * Retrieve the user's personal trash folder for all objects.  If it does not exist, make it.   
	 * @return Trash folder path.
	 */
	private String getOrMakeTrashFolder()
	{
		// Ends with a separator, so names can be appended directly.
		String trashFolder = WELVITIXPreferences.getCACheUserPath() + File.separator + "Trash" + File.separator;
		if(!FileSystemUtility.pathExists(trashFolder))
			FileSystemUtility.makeFolder(trashFolder);
		return trashFolder;
	}

}
