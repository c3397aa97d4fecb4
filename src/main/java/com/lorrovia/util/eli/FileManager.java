/*
 * Stores, reads, lists and deletes files under one configured web root, and for token files keeps
 * a database index record (through FileManagerIndexHandler) and a per-rmid instance data cache
 * (UIDef.rebuildCache) in step with the disk. Paths built from caller input pass through fixPath,
 * which normalises separators and then has checkPathSafety reject any canonical path outside the
 * root. The root, index handler and XML processor are static and shared by every instance. The
 * constructor fills them in, so it must run before methods that read fileManagerRoot directly, or
 * their paths start with "null". Token saves write the file and then the index. Token deletes
 * remove the index, then the file, then rebuild the cache.
 */
package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.util.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Use this class to make the API calls
 */

public class FileManager {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/FileManager.java,v 1.1.4.1.2.4 2009/12/09 06:08:19 cvsuser Exp $";

	/**
	 * Cached value of the ioswebrootdir property. It is set on first successful lookup and never
	 * cleared, so a later change to the property is not picked up.
	 */
	private static String fileManagerRoot = null;
	/**
	 * Created by the first constructor call and reused by all later instances.
	 */
	private static FileManagerIndexHandler indexer = null;
	private static FileManagerXmlProcessor xmlProcessor = null;

	public static final String FORMS_SUBDIR = "content/forms";

	/**
	 * Per-instance logger, unlike the static state above.
	 */
	Log log = LogFactory.getLog(FileManager.class);

	/**
	 * On first use the root is read from EliEnv. A missing property throws CONFIGURATION_ERROR
	 * with the property name as message and leaves the cache null, so the next call tries again.
	 */
	public static String getFileManagerRoot() throws FileManagerException {
		if (fileManagerRoot != null) {
			return (fileManagerRoot);
		} else {
			EliEnv env = EliEnv.getInstance();
			fileManagerRoot = env.getProperty("ioswebrootdir");
			if (fileManagerRoot == null) {
				throw new FileManagerException(FileManagerException.CONFIGURATION_ERROR, "ioswebrootdir");
			}
			return (fileManagerRoot);
		}
	}

	/**
	 * Called only for its side effect: caching the root, or failing at construction when the
	 * property is missing.
	 */
	public FileManager() throws FileManagerException {
		getFileManagerRoot();
		if (indexer == null) {
			indexer = new FileManagerIndexHandler();
		}
		if (xmlProcessor == null) {
			xmlProcessor = new FileManagerXmlProcessor();
		}
	}

	/**
	 * Carries one token save from saveToken to writeToken. rootDir and folder together choose the
	 * directory on disk, while token, pdl, id and isDefault become the index record.
	 */
	class FileMetaData {
		String rootDir;
		String folder;
		String fileName;
		String token;
		String pdl;
		String id;
		String isDefault;

		public FileMetaData(String rootDir, String folder, String fileName, String token, String pdl, String id,
				String isDefault) {
			this.fileName = fileName;
			this.rootDir = rootDir;
			this.folder = folder;
			this.token = token;
			this.pdl = pdl;
			this.id = id;
			this.isDefault = isDefault;
		}

		public FileMetaData() {
		}
	}

	/**
	 * fixPath both normalises root/folder and checks that folder plus name stays inside the root;
	 * writeFile then builds and checks the same path again before writing.
	 */
	public void saveFile(String folder, String name, byte[] bytes, boolean overWrite) throws FileManagerException {
		String path = fixPath(fileManagerRoot + File.separator + folder, name);
		File file = new File(path, name);
		if (file.exists() && !overWrite) {
			throw new FileManagerException(FileManagerException.FILE_EXISTS, file.getPath());
		}
		writeFile(folder, name, bytes);
	}

	/**
	 * The existence check tries the exact name and then its lowercase form, because writeToken
	 * stores every token file lowercased. For example, a file saved as "Form.XML" is on disk as
	 * "form.xml".
	 */
	public void saveToken(String rootDir, String folder, String fileName, String token, String pdl, String id,
			String isDefault, byte[] bytes, boolean overWrite, String rmid) throws FileManagerException {
		String path = fixPath(fileManagerRoot + File.separator + folder, fileName);
		File tokenFile = new File(path, fileName);
		if (!tokenFile.exists())
			tokenFile = new File(path, fileName.toLowerCase());
		FileMetaData fmd = new FileMetaData();
		fmd.fileName = fileName;
		fmd.rootDir = rootDir;
		// The index keeps the folder relative to rootDir; the private writeFile adds rootDir back
		// when building the disk path.
		fmd.folder = removeRootDirPrefix(rootDir, folder);
		fmd.token = token;
		fmd.pdl = pdl;
		fmd.id = id;
		fmd.isDefault = isDefault;
		// Both branches end in writeToken; existence only matters for throwing FILE_EXISTS when
		// overWrite is false.
		if (tokenFile.exists()) {
			if (!overWrite) {
				throw new FileManagerException(FileManagerException.FILE_EXISTS, tokenFile.getPath());
			} else {
				writeToken(fmd, bytes, rmid);
			}
		} else {
			writeToken(fmd, bytes, rmid);
		}
	}

	/**
	 * Writes the raw bytes first and then parses the written file to build the index record. A
	 * parse failure propagates with the file left on disk. An index failure deletes the file, even
	 * one that replaced earlier contents, and rethrows as UNABLE_TO_CREATE_INDEX without the
	 * original cause.
	 */
	public FileManagerIndexRecord saveToken(String rootDir, String folder, String fileName, byte[] bytes,
			boolean overWrite, String rmid) throws FileManagerException {
		String path = fixPath(fileManagerRoot + File.separator + folder, fileName);
		File f = new File(path, fileName);
		if (f.exists()) {
			if (!overWrite) {
				throw new FileManagerException(FileManagerException.FILE_EXISTS, f.getPath());
			}
			writeFile(folder, fileName, bytes);
		} else {
			writeFile(folder, fileName, bytes);
		}
		// ok, parse the xml now
		FileManagerIndexRecord fileIdxRecord = xmlProcessor.getCustomFormDefinitionFileInfo(f);
		fileIdxRecord.filePath = removeRootDirPrefix(rootDir, fileIdxRecord.filePath);

		try {
			indexer.createTokenIndexRecord(fileIdxRecord, overWrite, rmid);
			return fileIdxRecord;
		} catch (FileManagerException e) {
			deleteFile(f);
			//we delete the file because we couldn't create the db record
			throw new FileManagerException(FileManagerException.UNABLE_TO_CREATE_INDEX);
		}
	}

	/**
	 * The whole file is read into one array sized by file.length() cast to int. If the file
	 * shrinks after the size is taken, readFully throws EOFException, which becomes FILE_ERROR. If
	 * it vanishes after the exists check, the FileNotFoundException is dropped and the result has
	 * null bytes and a date from lastModified.
	 */
	public FileManagerFile retrieveFile(String folder, String fileName) throws FileManagerException {
		String path = fixPath(fileManagerRoot + File.separator + folder, fileName);
		byte[] data = null;
		File file = new File(path, fileName);
		if (!file.exists()) {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, file.getPath());
		}
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			try {
				data = new byte[(int) file.length()];
				dis.readFully(data);
			} finally {
				// Closing in finally releases the handle even when readFully fails.
				dis.close();
			}
		} catch (FileNotFoundException fnte) {
		} catch (IOException ioe) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, ioe);
		}

		FileManagerFile fmf = new FileManagerFile();
		fmf.date = new Date(file.lastModified());
		fmf.byts = data;
		return fmf;
	}

	/**
	 * Non-static inner class, so an instance can only be made through an enclosing FileManager.
	 */
	public class FileManagerFile {
		public byte[] byts;
		public Date date = null;
	}

	/**
	 * Looks up the index record by token, pdl, id and rmid, with null meaning NO_INDEX_EXISTS. It
	 * then reads the record's filePath/fileName under the root the same way retrieveFile does.
	 */
	public FileManagerFile retrieveToken(String token, String pdl, String id, String rmid)
			throws FileManagerException {
		// Use the index to find the file
		FileManagerIndexRecord ir = indexer.getTokenIndexRecord(token, pdl, id, rmid);
		if (ir == null) {
			throw new FileManagerException(FileManagerException.NO_INDEX_EXISTS);
		}
		String folder = ir.filePath;
		String fileName = ir.fileName;
		String path = fixPath(fileManagerRoot + File.separator + folder, fileName);
		byte[] data = null;
		File file = new File(path, fileName);
		if (!file.exists()) {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, file.getPath());
		}
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			try {
				data = new byte[(int) file.length()];
				dis.readFully(data);
			} finally {
				dis.close();
			}
		} catch (FileNotFoundException fnte) {
		} catch (IOException ioe) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, ioe);
		}
		FileManagerFile fmf = new FileManagerFile();
		fmf.date = new Date(file.lastModified());
		fmf.byts = data;
		return fmf;
	}

	/**
	 * mkdirs creates any missing parent folders, and its result is not checked. If the folder
	 * still cannot exist, createNewFile throws an IOException that becomes FILE_ERROR.
	 */
	public void writeFile(String folder, String fileName, byte[] byts) throws FileManagerException {
		String path = fixPath(getFileManagerRoot() + File.separator + folder, fileName);
		File filePath = new File(path);
		filePath.mkdirs();
		File file = new File(path, fileName);
		// Nothing is prepared for an existing file, because the FileOutputStream opened below
		// truncates it before writing.
		if (file.exists()) { //update

		} else { //create
			try {
				file.createNewFile();
			} catch (IOException ioe) {
				throw new FileManagerException(FileManagerException.FILE_ERROR, ioe);
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(byts);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException fnte) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, fnte);
		} catch (IOException ioe) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, ioe);
		}
		return;
	}

	/**
	 * Same steps as the public writeFile, but the directory is root/rootDir/folder taken from the
	 * metadata.
	 */
	private void writeFile(FileMetaData fmd, byte[] byts) throws FileManagerException {
		String path = fixPath(getFileManagerRoot() + File.separator + fmd.rootDir + File.separator + fmd.folder,
				fmd.fileName);
		File filePath = new File(path);
		filePath.mkdirs();
		File file = new File(path, fmd.fileName);
		if (file.exists()) { //update

		} else { //create
			try {
				file.createNewFile();
			} catch (IOException ioe) {
				throw new FileManagerException(FileManagerException.FILE_ERROR, ioe);
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(byts);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException fnte) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, fnte);
		} catch (IOException ioe) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, ioe);
		}
		return;
	}

	/**
	 * Lowercasing changes the caller's FileMetaData, so the index gets the same lowercase name as
	 * the disk. The file is written before the index, so an index failure leaves the new file in
	 * place. The index call passes true so matching records are replaced. The cache for rmid is
	 * rebuilt last so it sees both.
	 */
	private void writeToken(FileMetaData fmd, byte[] byts, String rmid) throws FileManagerException {
		// lowercase filename for consistancy

		fmd.fileName = fmd.fileName.toLowerCase();

		writeFile(fmd, byts);
		//write the index and replace indexes with same fmd from the database already
		// this will update infor if need be
		indexer.createTokenIndexRecord(fmd.folder, fmd.fileName, fmd.token, fmd.pdl, fmd.id, fmd.isDefault, true, rmid);

		// rebuild this particular Instance Data Cache
		UIDef.rebuildCache(rmid);
	}

	/**
	 * Works for directories too, because deleteFile(File) removes the whole tree. The retry helper
	 * reports nothing, so a file that still exists afterwards is what triggers
	 * UNABLE_TO_DELETE_FILE.
	 */
	public void deleteFile(String folder, String fileName) throws FileManagerException {
		String path = fixPath(getFileManagerRoot() + File.separator + folder, fileName);
		File file = new File(path, fileName);
		if (file.exists()) {
			deleteFile(file);
			if (file.exists())
				throw new FileManagerException(FileManagerException.UNABLE_TO_DELETE_FILE);
		} else {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, file.getPath());
		}
	}

	/**
	 * Returns {fileExisted, indexExisted}, both taken before anything is deleted. If neither
	 * exists this is not an error: nothing is removed and the cache is still rebuilt.
	 */
	public boolean[] deleteToken(String folder, String fileName, String token, String pdl, String id, String rmid)
			throws FileManagerException {
		String path = fixPath(fileManagerRoot + File.separator + folder, fileName);
		File tokenFile = new File(path, fileName);
		if (!tokenFile.exists())
			tokenFile = new File(path, fileName.toLowerCase());

		// Check if the file and the index exist
		boolean[] bools = { tokenFile.exists(), indexer.checkForIndexExistence(token, pdl, id, true, rmid) };
		// Delete whichever of the two exists
		if (bools[1]) {
			indexer.deleteTokenIndexRecord(token, pdl, id, rmid);
		}
		// deleteFile(File) does not report failure, so true here does not prove the file is gone.
		if (bools[0]) {
			deleteFile(tokenFile);
		}
		//rebuild this particular Instance Data Cache
		UIDef.rebuildCache(rmid);
		return bools;
	}

	public void extractCustomFormMetaData() throws FileManagerException {
		return;
	}

	public void traverseCustomFormFiles() throws FileManagerException {
		return;
	}

	/**
	 * Returns the matching files depth-first, in sorted name order; directories themselves are
	 * never returned. A folderName already starting with the normalised root is not prefixed again, which
	 * is how the recursive calls pass full paths. Any other folderName is resolved under the root.
	 */
	public File[] getRecursiveFileList(String folderName, String strType) throws FileManagerException {
		Vector<File> filesVector = new Vector<File>();

		// Comparing against fixPath(root, "") matches the normalised form the recursive calls
		// pass. For example, with root "/srv/web", "forms" becomes "/srv/web/forms", while the
		// recursive argument "/srv/web/forms/sub" is only normalised.
		if (!folderName.startsWith(fixPath(fileManagerRoot, ""))) {
			folderName = fixPath(fileManagerRoot + File.separator + folderName, "");
		} else {
			folderName = fixPath(folderName, "");
		}
		File myDir = new File(folderName);
		if (!myDir.isDirectory()) {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, myDir.getPath());
		} else {
			File[ ] contents = myDir.listFiles();
			int contentslen = contents.length;
			// Sorting uses File.compareTo on the full path, which is case-sensitive on Unix and
			// case-insensitive on Windows.
			Arrays.sort(contents);

			if (contentslen > 0) {
				for (int i = 0; i < contentslen; i++) {
					// Re-checked because an entry can disappear between listing and this loop.
					if (contents[i].exists()) {
						String strFileName = contents[i].getName();

						if (!contents[i].isDirectory()) {
							if (filFilter(strFileName, strType)) {
								filesVector.add(contents[i]);
							}
						} else {
							// Subdirectory results go in at the directory's sorted position, which
							// gives the depth-first order.
							filesVector.addAll(Arrays.asList(getRecursiveFileList(contents[i].getPath(), strType)));
						}

					}
				}
			}
			return (convertVectorToFileArray(filesVector));
		}
	}

	/**
	 * Only direct children that are plain files and pass filFilter; no recursion.
	 */
	public File[] getFileList(String folderName, String strType) throws FileManagerException {
		Vector<File> filesVector = new Vector<File>();

		File myDir = new File(fixPath(fileManagerRoot + File.separator + folderName, ""));
		if (!myDir.isDirectory()) {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, myDir.getPath());
		} else {
			File[ ] contents = myDir.listFiles();
			int contentslen = contents.length;
			Arrays.sort(contents);

			if (contentslen > 0) {
				for (int i = 0; i < contentslen; i++) {
					if (contents[i].exists()) {
						String strFileName = contents[i].getName();

						if (!contents[i].isDirectory()) {
							if (filFilter(strFileName, strType)) {
								filesVector.add(contents[i]);
							}
						}
					}
				}
			}
			return (convertVectorToFileArray(filesVector));
		}
	}

	/**
	 * Only direct subdirectories are returned; strType is not used.
	 */
	public File[] getFolderList(String folderName, String strType) throws FileManagerException {
		Vector<File> filesVector = new Vector<File>();

		File myDir = new File(fixPath(fileManagerRoot + File.separator + folderName, ""));
		if (!myDir.isDirectory()) {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, myDir.getPath());
		} else {
			File[ ] contents = myDir.listFiles();
			int contentslen = contents.length;
			Arrays.sort(contents);

			if (contentslen > 0) {
				for (int i = 0; i < contentslen; i++) {
					if (contents[i].exists()) {
						if (contents[i].isDirectory()) {
							filesVector.add(contents[i]);
						}
					}
				}
			}
			return (convertVectorToFileArray(filesVector));
		}
	}

	/**
	 * Two passes over the same sorted array put all folders before all files, each group in sorted
	 * order.
	 */
	public File[] getFileFolderList(String folderName, String strType) throws FileManagerException {
		Vector<File> filesVector = new Vector<File>();

		File myDir = new File(fixPath(fileManagerRoot + File.separator + folderName, ""));
		if (!myDir.isDirectory()) {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, myDir.getPath());
		} else {
			File[ ] contents = myDir.listFiles();
			int contentslen = contents.length;
			Arrays.sort(contents);

			if (contentslen > 0) {
				// folders first
				for (int i = 0; i < contentslen; i++) {
					if (contents[i].exists()) {
						if (contents[i].isDirectory()) {
							filesVector.add(contents[i]);
						}
					}
				}

				// then the files matching the filter
				for (int i = 0; i < contentslen; i++) {
					if (contents[i].exists()) {
						String strFileName = contents[i].getName();

						if (!contents[i].isDirectory()) {
							if (filFilter(strFileName, strType)) {
								filesVector.add(contents[i]);
							}
						}
					}
				}
			}
			return (convertVectorToFileArray(filesVector));
		}
	}

	/**
	 * An AgentException from the lookup is logged and null is returned, so callers can get null as
	 * well as an array.
	 */
	public FileManagerIndexRecord[] getIndexedTokenRecords(UserProfile user) throws FileManagerException {
		FileManagerIndexRecord[] fmir = null;

		try {
			fmir = indexer.getAllTokenIndexRecords(user.getId());
		} catch (AgentException ae) {
			log.error(ae);
		}

		return (fmir);
	}

	/**
	 * The array is sized exactly, so toArray fills it in place instead of allocating another.
	 */
	private File[] convertVectorToFileArray(Vector<File> v) {
		File[] fils = new File[v.size()];
		v.toArray(fils);
		return (fils);
	}

	public long getTokenModified(String token, String pdl, String id, String rmid) throws FileManagerException {
		FileManagerIndexRecord ir = indexer.getTokenIndexRecord(token, pdl, id, rmid);
		if (ir == null) {
			throw new FileManagerException(FileManagerException.NO_INDEX_EXISTS);
		}

		String folder = ir.filePath;
		String fileName = ir.fileName;
		String path = fixPath(fileManagerRoot + File.separator + folder, ir.fileName);
		File file = new File(path, fileName);
		if (!file.exists()) {
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, file.getPath());
		}
		// The half-millisecond is subtracted before flooring. For example, lastModified 1000 gives
		// floor(999.5) = 999, one less than the file system value.
		return (long) Math.floor(file.lastModified() - .5d);
	}

	/**
	 * Logs a warning before throwing, then computes the same floor(lastModified - 0.5) value as
	 * getTokenModified.
	 */
	public long getFileModified(String folder, String name) throws FileManagerException {
		String path = fixPath(fileManagerRoot + File.separator + folder, name);
		File file = new File(path, name);
		if (!file.exists()) {
			if (log.isWarnEnabled()) {
				log.warn("File not found");
			}
			throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, file.getPath());
		}
		return (long) Math.floor(file.lastModified() - .5d);
	}

	//Checks to see if the index for a custom form or token exists in the database
	public boolean isUniqueId(String token, String pdl, String id, String rmid) throws FileManagerException {
		// The boolean returned by checkForIndexExistence is ignored. This returns true whenever
		// the call completes and false only when it throws FileManagerException.
		try {
			indexer.checkForIndexExistence(token, pdl, id, rmid);
			return true;
		} catch (FileManagerException fme) {
			return false;
		}
	}

	/**
	 * Splits on both slash and backslash, drops empty pieces and rejoins with File.separator,
	 * keeping a leading "/" for absolute Unix paths. On Unix, "/srv/web//forms\sub/" becomes
	 * "/srv/web/forms/sub/" and then "/srv/web/forms/sub" after the trim.
	 */
	private String fixPath(String rawPath, String fileName) throws FileManagerException {
		StringBuffer retString = new StringBuffer("");
		if (rawPath.startsWith("/"))
			retString.append("/");
		StringTokenizer strToks = new StringTokenizer(rawPath, "\\/");
		while (strToks.hasMoreTokens()) {
			String curTkn = strToks.nextToken();
			if (!curTkn.equals("")) {
				retString.append(curTkn + File.separator);
			}
		}
		// trim off last File.separator
		String strTemp = retString.toString();
		// Removes the trailing separator. An empty rawPath leaves nothing to trim, and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		strTemp = strTemp.substring(0, strTemp.length() - 1);

		// prohibit the client from specifying .. in the path
		checkPathSafety(strTemp, fileName);

		return (strTemp);
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The target passes only if it equals
	 * the root or starts with root plus separator. For root "/srv/web", "/srv/web/forms/a.xml"
	 * passes, while "/srv/web2/a.xml" and "/srv/web/../etc" fail with UNSAFE_PATH. A failed
	 * canonicalisation becomes FILE_ERROR.
	 */
	private void checkPathSafety(String path, String fileName) throws FileManagerException {
		File f = new File(path + File.separator + fileName);
		File root = new File(fileManagerRoot);
		try {
			String rootPath = root.getCanonicalPath();
			String filePath = f.getCanonicalPath();
			String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			if (!filePath.equals(rootPath) && !filePath.startsWith(rootPrefix)) {
				throw new FileManagerException(FileManagerException.UNSAFE_PATH, path);
			}
		} catch (IOException e) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, e);
		}
	}

	/**
	 * The search uses indexOf, so a match anywhere in the normalised path counts, and everything
	 * up to and including it is cut. Without a match the path is returned whole. Backslashes
	 * always end up as forward slashes.
	 */
	public static String removeRootDirPrefix(String rootDir, String path) {
		rootDir = StringUtil.fixPath("/" + rootDir);
		path = StringUtil.fixPath("/" + path);
		int idx = path.indexOf(rootDir.trim());

		if (idx != -1) {
			path = path.substring(idx + rootDir.length());
		}

		return path.replace('\\', '/');
	}

	/**
	 * Each comma-separated entry is reduced to the text after its last '*', and that text is
	 * matched as a case-insensitive suffix. With "*.xml,*.XSL", "Form.Xml" matches ".XML". An
	 * entry without '*', such as "xml", also matches "myxml", and an entry of "*" gives an empty
	 * mask that matches every name.
	 */
	private boolean filFilter(String filName, String filterList) throws FileManagerException {
		if (filterList.equals("")) {
			return (true);
		}

		StringTokenizer strToks = new StringTokenizer(filterList, ",");
		while (strToks.hasMoreTokens()) {
			String curTkn = strToks.nextToken();
			String thisMask = "";
			int idx = curTkn.lastIndexOf('*');
			if (idx > -1) {
				thisMask = curTkn.substring(idx + 1, curTkn.length()).toUpperCase();
			} else {
				thisMask = curTkn.substring(0, curTkn.length()).toUpperCase();
			}
			if (filName.toUpperCase().endsWith(thisMask)) {
				return (true);
			}
		}

		return (false);
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty directory.
	 */
	private void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();

			for (File f : files) {
				deleteFile(f);
			}
		}
		deleteFile(file, 10, 0);
	}

	/**
	 * Each round tries delete, calls System.gc, tries again, sleeps 200 ms and recurses while
	 * tried < tries. Starting from 0 with 10 tries, that is at most 11 rounds, about 2.2 seconds.
	 * An interrupt only ends the current sleep, and a final failure is returned silently.
	 */
	private void deleteFile(File file, int tries, int tried) {
		if (!file.delete()) {
			System.gc();
			if (!file.delete()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				if (tried < tries) {
					++tried;
					deleteFile(file, tries, tried);
				}
			}
		}
	}

}
