package com.welvitix.util;

import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Singleton class to manage file deletions so that they can be undone within an instance of the program.
 * Deleted files are thrown into a trash folder under the User's cache folder.
 *
 */
public class RecoverableFileDeleteManager
{

	private static RecoverableFileDeleteManager	m_Instance = null;
	private ArrayList							m_DeletedFiles = new ArrayList();
	
	public RecoverableFileDeleteManager()
	{	
		// Only the first instance becomes the singleton. Later constructions print a warning and
		// are not registered.
		if ( m_Instance == null )
		{
			m_Instance = this;
		}
		else
		{
			System.err.println( "Attempting to re-instantiante RecoverableFileDeleteManager" );
		}
	}
	
	/**
	 * @return A reference to the class singleton.
	 */
	public static RecoverableFileDeleteManager getInstance()
	{
		if ( m_Instance == null )
		{
			m_Instance = new RecoverableFileDeleteManager();
		}

		return m_Instance;
	}

	/**
	 * Attempt to delete a file recoverably.  The deleted file is added to the list of restorable files.
	 * @param source The file to delete
	 * @return True if the file was deleted.
	 */
	public static boolean deleteFile( String source )
	{
		File file = new File(source);
		
		// Nothing is recorded unless the path exists and delete succeeds.
		if(file.exists())
		{
			RecoverableFile recoverableFile = new RecoverableFile(file.getPath());
			if ( recoverableFile.delete() )
			{
				getInstance().m_DeletedFiles.add(recoverableFile);
				return true;
			}
		}

		return false;
	}

	/**
	 * Restore the file referenced at path.
	 * @param source Path to the file to restore.
	 * @return True if the file was restored.
	 */
	public static boolean restoreFile( String source )
	{
		// Matching is an exact string comparison with the path stored at deletion; both are in
		// File.getPath form, so "a//b.txt" and "a/b.txt" match but a relative and an absolute path do not.
		String fileToRecover = new File( source ).getPath();
		for(int i = 0; i < getInstance().m_DeletedFiles.size(); i++)
		{
			RecoverableFile recoverableFile = (RecoverableFile)getInstance().m_DeletedFiles.get(i);
			if ( fileToRecover.compareTo( recoverableFile.getRestorePath() ) == 0 )
			{
				// If recover fails, the entry stays and the loop goes on to later entries with the
				// same path.
				if( recoverableFile.recover() )
				{
					// Returning straight after the removal keeps the index loop from skipping an
					// element.
					getInstance().m_DeletedFiles.remove( recoverableFile );
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Display a warning to a user when they attempt to write over a file they have deleted.
	 * @param source Path to restore.
	 * @param title Title for the confirm dialog.
	 * @param message Message to display in confirm dialog.
	 * @return Result of the dialog
	 */
	public static int showConfirmRestoreDialog( String source, String title, String message )
	{
		String fileToRecover = new File( source ).getPath();
		for(int i = 0; i < getInstance().m_DeletedFiles.size(); i++)
		{
			RecoverableFile recoverableFile = (RecoverableFile)getInstance().m_DeletedFiles.get(i);
			if ( fileToRecover.compareTo( recoverableFile.getRestorePath() ) == 0 )
			{
				// Prompts only when something now occupies the restore path, which would make
				// recover fail. YES deletes that item so a restore can follow.
				if(FileSystemUtility.fileExists(recoverableFile.getRestorePath()))
				{
					Toolkit.getDefaultToolkit().beep();
					int choice = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
					if ( choice == JOptionPane.YES_OPTION )
					{
						if(FileSystemUtility.isFolder(recoverableFile.getRestorePath()))
							FileSystemUtility.deleteFolder(recoverableFile.getRestorePath());
						else
							FileSystemUtility.deleteFile(recoverableFile.getRestorePath());
					}
					return choice;
				}
			}
		}
		// OK_OPTION means no conflict was found and no dialog was shown.
		return JOptionPane.OK_OPTION;
	}
	
	/**
	 * @param source A file path.
	 * @return True if the file has been deleted and can be restored.
	 */
	public static boolean canRestoreFile( String source )
	{
		String fileToRecover = new File( source ).getPath();
		for(int i = 0; i < getInstance().m_DeletedFiles.size(); i++)
		{
			RecoverableFile recoverableFile = (RecoverableFile)getInstance().m_DeletedFiles.get(i);
			if ( fileToRecover.compareTo( recoverableFile.getRestorePath() ) == 0 )
				return true;
		}
		return false;
	}
	
	/**
	 * Clear the trash folder.
	 */
	public static void clearTrash()
	{
		for(int i = 0; i < getInstance().m_DeletedFiles.size(); i++)
		{
			RecoverableFile recoverableFile = (RecoverableFile)getInstance().m_DeletedFiles.get(i);
			// Each purge deletes only that entry's trashed copy.
			recoverableFile.purge();
		}
		getInstance().m_DeletedFiles.clear();
	}
}
