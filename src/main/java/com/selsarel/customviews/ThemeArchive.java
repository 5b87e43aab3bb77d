/*
 * Wraps a theme packaged as a zip archive, opened from a file or copied from a stream into a
 * temporary file. getThemeName and getThemeConfig scan the entries and cache any non-null result.
 * The config lookup builds its expected path from the theme name, so both depend on the archive
 * having a single top-level directory. validateStructure reports the first problem as a message,
 * extractTo unpacks the entries, and close releases the zip and deletes any temporary copy, after
 * which entries can no longer be read.
 */
package com.selsarel.customviews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.log4j.Category;

public class ThemeArchive
{	
	/**
	 * Both names are looked up directly under the theme's top-level directory, and ThemeInfoLoader
	 * reads them from the extracted theme folder.
	 */
	public static final String CONFIG_FILE_NAME="config.xml";
	public static final String INFO_FILE_NAME="viewInfo.xml";	
	
	/**
	 * Null means not yet found, so a scan that found nothing is repeated on every later call.
	 */
	private String themeConfig;
	
	private String themeName;
	
	private ZipFile zipFile;
	
	/**
	 * Set only by the stream constructor; close deletes it.
	 */
	private File tempArchiveFile;
	
	private final Category getLog() 
	{
		return Category.getInstance(ThemeArchive.class);
	}
	
	/**
	 * Copies until read returns -1, then closes both streams, so the caller's input stream is
	 * closed afterwards.
	 */
	protected void streamToFile(InputStream is, File file) throws IOException 
	{
		FileOutputStream os = new FileOutputStream(file);
		
		// The cast (char) -1 yields 65535, used as both the buffer size and the largest read.
		byte[] buf = new byte[(char) -1];
		int read = 0;
		
		while ((read = is.read(buf, 0, (char) -1)) != -1) {
			os.write(buf, 0, read);
		}
		is.close();
		os.close();
	}
	
	public void extractTo(File dstDir) throws IOException
	{
		if (!dstDir.exists()){
			getLog().debug("destination directory does not exist, trying to create at [" + 
					dstDir.getAbsolutePath() + ']');
			if (dstDir.mkdirs()){
				getLog().debug("successfully created");
			}else{
				String errorMsg = "Can't create destination directory at [" +
				dstDir.getAbsolutePath() + ']';
				getLog().error(errorMsg);
				throw new IOException(errorMsg);
			}
		}else{
			if (!dstDir.isDirectory()){
				String errorMsg = "Can't extract. Given destination exists but this is not a directory [" +
				dstDir.getAbsolutePath() + ']';
				getLog().error(errorMsg);
				throw new IOException(errorMsg);
			}
		}
		Enumeration entries = zipFile.entries();
		getLog().debug("found entries : " + zipFile.size());
		
		getLog().debug("extracting to : " + dstDir);
		// The canonical form resolves '..' and symbolic links, so the check below compares real
		// locations.
		String dstPath = dstDir.getCanonicalPath();
		while (entries.hasMoreElements()){
			ZipEntry entry = (ZipEntry)entries.nextElement();
			getLog().debug("entry : " + entry);
			File entryFile = new File(dstDir, entry.getName());
			// entries must not resolve to a location outside the destination directory
			String entryPath = entryFile.getCanonicalPath();
			// The appended separator blocks siblings with longer names: with dstPath /tmp/d,
			// /tmp/dd/x fails, and an entry ../x resolving to /tmp/x fails too. Files written
			// before a rejected entry stay on disk.
			if (!entryPath.equals(dstPath) && !entryPath.startsWith(dstPath + File.separator)){
				String errorMsg = "Entry is outside of the destination directory [" + entry.getName() + ']';
				getLog().error(errorMsg);
				throw new IOException(errorMsg);
			}
			if (entry.isDirectory()){
				getLog().debug("is directory");
				// A failed mkdirs, such as for a directory already created for an earlier file, is
				// only logged.
				if (entryFile.mkdirs()){
					getLog().debug("created : " + entryFile.getAbsolutePath());
				}else{
					getLog().debug("can't create : " + entryFile.getAbsolutePath());
				}
				continue;
			}
			
			getLog().debug("is file, creating at [" + entryFile.getAbsolutePath() + ']');
			// Parents are created here because a file entry may come before, or without, its
			// directory entry.
			File parentDir = entryFile.getParentFile();
			if (parentDir != null){
				parentDir.mkdirs();
			}
			entryFile.createNewFile();
			
			InputStream is = zipFile.getInputStream(entry);
			
			streamToFile(is, entryFile);
		}
	}
	
	private final boolean isTopLevelFile(String fileName)
	{
		int lastSlash = fileName.indexOf('/');
		boolean topLevel = false;
		if (lastSlash == -1){
			topLevel = true;
		}
		
		return topLevel;
	}
	
	/**
	 * A null result is not cached, so an invalid archive is rescanned on each call.
	 */
	public String getThemeName()
	{
		String themeName;
		if (this.themeName != null){
			themeName = this.themeName;
		}else{
			themeName = this.themeName = getTopLevelDirectoryName();
		}
		return themeName;
	}
	
	/**
	 * Example: entries blue/ and blue/config.xml give blue. Adding red/x returns null at that
	 * entry, and a top-level readme.txt also returns null. An empty archive returns null.
	 */
	private final String getTopLevelDirectoryName()
	{
		getLog().debug("Looking for top level directory name ...");
		String topLevelDirectoryName = null;
		Enumeration entries = zipFile.entries();
		while (entries.hasMoreElements()){
			ZipEntry entry = (ZipEntry)entries.nextElement();
			getLog().debug("processing entry : " + entry.getName());
			if (entry.getName().indexOf("/") == -1){
				getLog().error("file is top level : " + entry.getName() + " this is incorrect - returning NULL");
				return null;
			}
			String newTopLevelDirectoryName = entry.getName().substring(0, entry.getName().indexOf("/"));
			getLog().debug("top level directory name : " + newTopLevelDirectoryName);
			if (topLevelDirectoryName == null){
				topLevelDirectoryName = newTopLevelDirectoryName;
			}else{
				if (!topLevelDirectoryName.equals(newTopLevelDirectoryName)){
					getLog().error("found other top level directory : " + newTopLevelDirectoryName + 
							" this is incorrect - returning NULL");
					return null;
				}
			}			
		}
		
		getLog().debug("found one top level directory : " + topLevelDirectoryName);
		return topLevelDirectoryName;
	}
	
	public String getThemeConfig()
	{
		String themeConfig;
		if (this.themeConfig != null){
			themeConfig = this.themeConfig;
		}else{
			themeConfig = this.themeConfig = getConfigFilePath();
		}
		return themeConfig;
	}
	
	/**
	 * Returns the name of the first file entry equal to <theme name>/config.xml, or null. Each
	 * step calls getThemeName, which is a cached lookup once a name was found.
	 */
	private final String getConfigFilePath()
	{
		getLog().debug("Looking for configuration file (" + CONFIG_FILE_NAME + ") ...");
		
		Enumeration entries = zipFile.entries();
		while (entries.hasMoreElements()){
			ZipEntry entry = (ZipEntry)entries.nextElement();
			getLog().debug("processing entry : " + entry.getName());
			if (!entry.isDirectory()){
				if (entry.getName().equals(getThemeName() + '/' + CONFIG_FILE_NAME)){
					getLog().debug("found configuration file : " + entry.getName());
					return entry.getName();
				}
			}
		}
		
		return null;
	}
	
	public void close() throws IOException
	{
		zipFile.close();
		
		if (tempArchiveFile != null){
			tempArchiveFile.delete();
		}
	}	
	
	/**
	 * Returns null when valid. The name is checked first because the config message and lookup use
	 * it.
	 */
	public String validateStructure()
	{
		if (getThemeName() == null){
			return "Archive MUST contain one and only one top level directory.\n" +
					"All other files and directories should be placed in this directory.\n" + 
					"The name of the top level directory will be used as a view name.";
		}
		
		if (getThemeConfig() == null){
			return "Archive you are trying to upload does not contain a configuration file.\n" +
					"This file should be placed under the top level directory : " + 
					getThemeName() + '/' + CONFIG_FILE_NAME;
		}
		
		return null;
	}
	
	private final void initFields()
	{
		themeName = null;
		themeConfig = null;
	}
	
	public ThemeArchive(File archiveFile) throws ZipException, IOException
	{
		initFields();
		zipFile = new ZipFile(archiveFile);
	}
	
	public ThemeArchive(InputStream is) throws ZipException, IOException
	{
		initFields();
		// With a null suffix the temporary file gets the default .tmp ending.
		tempArchiveFile = File.createTempFile("viewArch", null);
		
		streamToFile(is, tempArchiveFile);
		getLog().debug("Temporary file created at : " + tempArchiveFile.getAbsolutePath());
		zipFile = new ZipFile(tempArchiveFile);
		
	}
}
