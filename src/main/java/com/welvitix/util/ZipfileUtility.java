package com.welvitix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipfileUtility 
{
    /**
     * Buffer size for every copy loop and buffered stream here.
     */
    private static int BUFFER_SIZE = 65536;
    /**
     * Set by each public compress call and read throughout its recursion, so only one compression
     * can run at a time.
     */
    private static String m_FolderPath;
    private static boolean m_keepFullPath; 
	
    public static void compressFolder(String folder, String zipFile, boolean keepFullPath, boolean useSlash) throws IOException
    {
    	// Entries are relative to the folder's parent, so they start with the folder's own name.
    	// Folder C:\data\run1 and file C:\data\run1\a.txt give "run1\a.txt" once the leading
    	// separator is dropped, or "run1/a.txt" with useSlash.
    	// A folder given by bare name has no parent, so its entries start from the empty path.
    	m_FolderPath = Objects.toString(new File(folder).getParent(), "");
    	m_keepFullPath = keepFullPath;
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
		compressFolder(folder, zos, zipFile, useSlash);
		}
    }
    
    public static void compressFilesInFolder(String folder, String zipFile, boolean keepFullPath) throws IOException
    {
    	// Entries are relative to the folder itself, so a.txt sits at the archive root.
    	// Backslashes stay because useSlash is false.
    	m_FolderPath = new File(folder).getPath();
    	m_keepFullPath = keepFullPath;
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
		compressFolder(folder, zos, zipFile, false);
		}
    }
    
    private static void compressFolder(String folderPath, ZipOutputStream zos, String zipFile, boolean useSlash) throws IOException
    {
    	File folder = new File(folderPath);
		String dirList[] = folder.list();
        byte[] readBuffer = new byte[BUFFER_SIZE];
        
        int bytesIn = 0;

    	for (int i = 0; i < dirList.length; i++) { 
           File file = new File(folder, dirList[i]);
           
           String zipEntryPath;
           if ( m_keepFullPath )
           {
                zipEntryPath = file.getPath();
           }
           else
           {
                // Leaves a leading separator, e.g. "\run1\a.txt", which the check below removes.
                zipEntryPath = file.getPath().substring( m_FolderPath.length());
           }
           
           if (useSlash){
        	   zipEntryPath = zipEntryPath.replace('\\', '/');
           }
           if (!m_keepFullPath && (zipEntryPath.startsWith("\\") || zipEntryPath.startsWith("/"))){
        	   zipEntryPath = zipEntryPath.substring(1);
           }

           if (file.isDirectory())
           {
        	   // A non-empty subfolder gets no entry of its own, only its files. Their paths stay
        	   // relative to the top folder because m_FolderPath does not change during recursion.
        	   String[] files = file.list();
        	   if (files != null && files.length > 0){
        		   String filePath = file.getPath();
        		   compressFolder( filePath, zos, zipFile, useSlash );
        	   }
        	   else 
        	   {
        		   // An empty folder is kept as a directory entry, ending with "/", so it is not lost.
        		   ZipEntry anEntry = new ZipEntry(zipEntryPath + "/");
        		   zos.putNextEntry(anEntry);
        	   }
           }
           else if ( zipFile.compareTo(file.getPath()) != 0)
           {
	           try (FileInputStream fis = new FileInputStream(file)) {

	           ZipEntry anEntry = new ZipEntry(zipEntryPath);
	           zos.putNextEntry(anEntry);

	           while ((bytesIn = fis.read(readBuffer)) != -1) {
	                zos.write(readBuffer, 0, bytesIn);
	           }
	           }
           }
        }    	
    }
    
    public void compressFile(String filePath, String zipFile, boolean keepFullPath) throws IOException
    {
    	File file = new File(filePath);    		
    	FileInputStream fis = new FileInputStream(file);
    	
        String zipEntryPath;
        if ( keepFullPath )
        {
             zipEntryPath = file.getPath();
        }
        else
        {
             // Without keepFullPath only the base name is stored, so the entry sits at the archive
             // root.
             zipEntryPath = file.getName();
        }
    	
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        byte[] readBuffer = new byte[BUFFER_SIZE];
        
        int bytesIn = 0;

        ZipEntry anEntry = new ZipEntry(zipEntryPath);
        zos.putNextEntry(anEntry);

        while ((bytesIn = fis.read(readBuffer)) != -1) {
             zos.write(readBuffer, 0, bytesIn);
        }
         
        fis.close();                     
        zos.close();
    }
    
    public static File compressSingleFile(File fileToCompress) throws IOException{
    	String zipFileName = fileToCompress.getName();
    	// Replaces the last extension: report.txt gives report.zip, "data" gives data.zip, and
    	// ".cfg" gives ".zip". The archive sits beside the source and replaces any existing one.
    	int dotIndex = zipFileName.lastIndexOf('.');
    	zipFileName = (dotIndex >= 0 ? zipFileName.substring(0, dotIndex) : zipFileName) + ".zip";
    	File zipFile = new File(fileToCompress.getParentFile(), zipFileName);
    	if ( zipFile.exists()){
    		zipFile.delete();
    	}
    
    	FileInputStream fis = new FileInputStream(fileToCompress);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			byte[] readBuffer = new byte[BUFFER_SIZE];
	        
			int bytesIn = 0;
			
			ZipEntry anEntry = new ZipEntry(fileToCompress.getName());
			zos.putNextEntry(anEntry);
			
			while ((bytesIn = fis.read(readBuffer)) != -1) {
			     zos.write(readBuffer, 0, bytesIn);
			}
			 
			fis.close();                     
		}
       return zipFile;
    }
    
    public static File decompressFile(File zipFile) throws IOException
    {
    	// Setup the archive input stream
    	FileInputStream fis = new FileInputStream( zipFile );
    	ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fis));

    	byte buffer[] = new byte[BUFFER_SIZE];
        ZipEntry zipEntry;
        File restoreFile = null;
        
        // Read out zip contents and write them next to the zip file
        while((zipEntry = zipStream.getNextEntry()) != null)
        {
        	// Backslash separators are normalized so entries written on Windows still create
        	// subfolders.
        	String entryPath = zipEntry.getName();
            entryPath = entryPath.replace('\\', '/');
            
        	// A null parent, for a bare file name, resolves against the working directory both
        	// here and in checkInsideFolder.
        	restoreFile = checkInsideFolder(zipFile.getParentFile(),
        			new File(zipFile.getParentFile(), entryPath), entryPath);
        	
            // Create any necessary folders. A top-level entry of a zip given by bare name has no
            // parent: it goes to the working directory, which exists.
            File restoreFolder = restoreFile.getParentFile();
            if ( restoreFolder != null && !restoreFolder.exists())
            {
                 restoreFolder.mkdirs(); 
            }
			// Directory entries end with "/"; the folder is created and nothing is copied.
			if (entryPath.endsWith("/")){
				restoreFile.mkdirs();
				continue;
			}
        	
        	FileOutputStream fos = new FileOutputStream(restoreFile);
        	BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER_SIZE);
            int size;

            while ( (size = zipStream.read(buffer, 0, BUFFER_SIZE)) != -1) 
            {
            	dest.write(buffer, 0, size);
            }
            dest.flush();
            dest.close();
        }
        fis.close();
        zipStream.close();
        // Returns the last entry written, or null for an empty archive.
        return restoreFile;
    }
    
    public static File decompressFileToFolder(String zipFilePath, String folderPath, String extension) throws IOException
    {
    	// Setup the archive input stream
    	FileInputStream fis = new FileInputStream( zipFilePath );
    	ZipInputStream zipFile = new ZipInputStream(new BufferedInputStream(fis));
    	File searchedFile = null;
    	

    	byte buffer[] = new byte[BUFFER_SIZE];
        ZipEntry zipEntry;
        while((zipEntry = zipFile.getNextEntry()) != null)
        {
             String restoreName = zipEntry.getName();
             
             //  Strip everything up to the first colon from the entry name.
             int index = restoreName.indexOf(":");
             // A colon at index 0 is kept. "C:/data/a.txt" becomes "/data/a.txt", which is then
             // resolved under folderPath and checked below.
             if ( index > 0) restoreName = restoreName.substring( index+1 );
             
            File restorePath = checkInsideFolder(new File( folderPath, ""),
            		new File( folderPath, restoreName), restoreName);
            
            // Only the first entry ending with extension is returned, but every entry is
            // extracted. Null means no match or a null extension.
            if ( searchedFile == null && extension != null && restoreName.endsWith( extension ) )
            {
            	searchedFile = restorePath;
            }

            if ( !restorePath.getParentFile().exists())
            {
                 FileSystemUtility.makeFolder(restorePath.getParentFile().getPath()); 
            }
            // Directory entries end with "/"; the folder is created and nothing is copied.
            if (restoreName.endsWith("/")){
                restorePath.mkdirs();
                continue;
            }
            
        	FileOutputStream fos = new FileOutputStream(restorePath);
        	BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER_SIZE);
            int size;

            while ( (size = zipFile.read(buffer, 0, BUFFER_SIZE)) != -1) 
            {
            	dest.write(buffer, 0, size);
            }
            dest.flush();
            dest.close();
            
        }
        fis.close();
        zipFile.close();
        return searchedFile;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparison. The trailing separator in
     * the prefix keeps a sibling such as /out/dir2 from passing for /out/dir. The folder itself is
     * allowed.
     */
    private static File checkInsideFolder(File folder, File target, String entryName) throws IOException
    {
        // A null folder stands for the working directory.
        String folderPath = (folder != null ? folder : new File("")).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        if (!targetPath.equals(folderPath) && !targetPath.startsWith(prefix))
        {
            throw new IOException("Zip entry is outside of the target folder: " + entryName);
        }
        return target;
    }
    
    public static String[] getCompressedFileItems(String zipFilePath, boolean sorted ) throws IOException
    {
    	ZipFile zf = new ZipFile( zipFilePath );
    	
        ArrayList<String> list = new ArrayList<String>();
        // Names keep archive order unless sorted, which ignores case.
        Enumeration<? extends ZipEntry> entries = zf.entries();
        while (entries.hasMoreElements()) 
        {
          ZipEntry ze = entries.nextElement();
          String entryName = ze.getName();
          list.add(entryName);
        }
        zf.close();
        
        if ( sorted)
        {
            Collections.sort( list, String.CASE_INSENSITIVE_ORDER );
        }

        String[] entryNames = new String[list.size()];
        entryNames= list.toArray(entryNames);    	
        return entryNames;
    }
    
    public static File getCompressedFileItem(String zipFilePath, String zipInternalPath, String targetFolderPath) throws IOException
    {
    	// Setup the archive input stream
    	FileInputStream fis = new FileInputStream( zipFilePath );
    	ZipInputStream zipFile = new ZipInputStream(new BufferedInputStream(fis));
    	File restorePath = null;

    	zipInternalPath=zipInternalPath.replace('\\','/');
        ZipEntry zipEntry;

        while((zipEntry = zipFile.getNextEntry()) != null)
        {
        	String entryPath = zipEntry.getName();
            entryPath = entryPath.replace('\\', '/');
            
            // Matches the full entry path after slash normalization, and only the first match is
            // extracted.
            if (! zipInternalPath.equals(entryPath)) continue;
            	     
			String entryName = new File(entryPath).getName();
	        //  Strip everything up to the first colon from the entry name.
	        int index = entryName.indexOf(":");
	        if ( index > 0) entryName = entryName.substring( index+1 );
	        
	        
	        // Only the base name is kept, so the file lands directly in targetFolderPath. Null is
	        // returned when nothing matches.
	        restorePath = new File( targetFolderPath, entryName);

            
        	FileOutputStream fos = new FileOutputStream(restorePath);
        	BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER_SIZE);
            int size;
            byte buffer[] = new byte[BUFFER_SIZE];
            while ( (size = zipFile.read(buffer, 0, BUFFER_SIZE)) != -1) 
            {
            	dest.write(buffer, 0, size);
            }
            dest.flush();
            dest.close();
            break;
        }
        fis.close();
        zipFile.close();
    	
      return restorePath;
    }
    
    public static File getCompressedFolder(String zipFilePath, 
    		String zipInternalPath, 
    		String targetFolderPath) throws IOException{
    	// Setup the archive input stream
    	FileInputStream fis = new FileInputStream( zipFilePath );
    	ZipInputStream zipFile = new ZipInputStream(new BufferedInputStream(fis));
    	File restorePath = null;
    	zipInternalPath=zipInternalPath.replace('\\','/');
    	byte[] buffer = new byte[BUFFER_SIZE];
        // The trailing slash keeps "docs" from matching entries under "docs2/".
        if (!zipInternalPath.endsWith("/"))
        {
    		zipInternalPath = zipInternalPath + "/";
       }

    	ZipEntry zipEntry;
        while((zipEntry = zipFile.getNextEntry()) != null)
        {
        	String entryPath = zipEntry.getName();
            entryPath = entryPath.replace('\\', '/');
			String entryName = new File(entryPath).getName();
			boolean folderCreated = false;

        	// The folder's own entry, when there is one, comes before its contents. mkdir fails,
        	// and so does the call, when the folder already exists or its parent is missing.
        	if(!folderCreated && zipInternalPath.equals(entryPath))
        	{
				// This is the top folder. We need to create it below
	        	restorePath = new File( targetFolderPath, entryName);

	        	folderCreated = restorePath.mkdir();
	        	
	        	if(!folderCreated)
	        		throw new IOException("Could not create folder " + restorePath.getAbsolutePath());
				continue;
			}
        	if (!entryPath.startsWith(zipInternalPath)){
        		continue;
        	}
        	// compressFolder writes no folder entry, so the folder is then created at its first item.
        	if (restorePath == null)
        	{
        		restorePath = new File( targetFolderPath, new File(zipInternalPath).getName());
        		if(!restorePath.mkdir())
        			throw new IOException("Could not create folder " + restorePath.getAbsolutePath());
        	}
        	// Items go under the restored folder by their path below zipInternalPath, e.g.
        	// "proj/sub/a.txt" of "proj/sub" becomes targetFolderPath/sub/a.txt.
        	File folderItem = checkInsideFolder(restorePath,
        			new File( restorePath, entryPath.substring(zipInternalPath.length())), entryPath);
        	if (zipEntry.getName().endsWith("/")){
        		folderItem.mkdirs();
        		continue;
        	}
        	folderItem.getParentFile().mkdirs();
        	FileOutputStream fos = new FileOutputStream(folderItem);
        	BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER_SIZE);
            int size;
            while ( (size = zipFile.read(buffer, 0, BUFFER_SIZE)) != -1) 
            {
            	dest.write(buffer, 0, size);
            }
            dest.flush();
            dest.close();
        }
        fis.close();
        zipFile.close();
    	
      return restorePath;
    }

    /**
     * Write the procedure XML of every .xml entry in a zip file,
     * starting at the line beginning with "&lt;procedure".
     * 
     * @param proceduresZIP The zip file to read.
     * @param outputWriter Receives the collected lines.
     */
    public static void collectProcedureXML(File proceduresZIP, PrintWriter outputWriter) throws IOException{
    	// Setup the archive input stream
    	FileInputStream fis = new FileInputStream(proceduresZIP);
    	ZipInputStream zipFile = new ZipInputStream(new BufferedInputStream(fis));
        try {
            byte[] buffer = new byte[4096];

            // Holds the content of the current zip entry.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);

            ZipEntry zipEntry = null;
            // Reading to -1 stops at the end of the current entry, not of the archive. baos is
            // reset after each .xml entry so contents do not carry over.
            while((zipEntry = zipFile.getNextEntry()) != null){
                if (zipEntry.getName().endsWith(".xml")){
                    int size;
                    // Read out the current zip entry
                    while ((size = zipFile.read(buffer, 0, buffer.length)) != -1) {
                        baos.write(buffer, 0, size);
                    }
                    // Entry bytes are decoded with the platform default charset.
                    BufferedReader br = new BufferedReader(new StringReader(baos.toString()));
                    // Lines before the first one starting with "<procedure" are dropped. An entry
                    // without such a line writes nothing.
                    String line = null;
                    while ((line = br.readLine()) != null && ! line.startsWith("<procedure"));
                    if (line != null){
                        outputWriter.println(line);
                    }
                    while ((line = br.readLine()) != null){
                        outputWriter.println(line);
                    }
                    baos.reset();
                }
            }
        } finally {
        	zipFile.close();
        }
    }
    
    /**
     * Determine the name of the top-level folder
     * contained in a .zip file.
     * 
     * @param zipFile The zip file to inspect.
     * @return The top-level name of the first entry, or null if the zip is empty.
     * @throws IOException If the zip file cannot be read.
     */
    public static String getTopLevelFolderName(File zipFile) throws IOException{
    	
    	String folderName = null;
    	
    	// Setup the archive input stream
    	ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(zipFile)));
        try {
            // Only the first entry is inspected. Walking up its parents gives the first name
            // segment, e.g. "proj/src/a.txt" gives "proj", and a top-level file yields its own
            // name.
            ZipEntry zipEntry = zipStream.getNextEntry();
            if (zipEntry != null){
                File entry = new File(zipEntry.getName());	// Some entry in the zip
                File parent = null;
                while ((parent = entry.getParentFile()) != null){
                    entry = parent;
                }
                folderName = entry.getName();
            }
        } finally {
        	zipStream.close();
        }
    	
        return folderName;
    }
}
