/*
 * Maintains records in the SIRDXMIDX index file of the logan data area, each tying a token and
 * product line to an id, a default flag, a file name and path, and a group. Each public method
 * opens its own data area and index handles through getDbHandles for the given rmid user, works on
 * the index file inside a block synchronized on that handle, and closes both handles in a finally
 * block. Creation can first remove a matching record and every record for the same file. When the
 * new record is marked default, creation first demotes each record for that token and product line
 * whose flag is not "0". Lookups walk key ranges on index 0 (token, product line, id) or index 1
 * (token, product line), and a missing record is reported by throwing FileManagerException with
 * NO_INDEX_EXISTS.
 */
package com.lorrovia.util.eli;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.util.StringUtil;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileManagerIndexHandler 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/FileManagerIndexHandler.java,v 1.1.4.1.2.4 2009/06/03 01:09:01 devuser1 Exp $";
	
	/**
	 * Pairs an open data area with the index file opened from it, so both can be closed together.
	 */
	class FileHandles
	{
		public DBFile idxFile;
		public DBDataArea store;
	}
	
	Log log = LogFactory.getLog(FileManagerIndexHandler.class);
	
	//
	// Opens the data area and index file required for index operations
	//
	private FileHandles getDbHandles(String id)
		throws FileManagerException
	{
		// Opens the data area as a user built from id, then the index file from that area; when id
		// is null both fields stay null and the object is still returned.
		FileHandles fh = new FileHandles();

		try
		{
			DBUser dbUser = null;
			if (id != null) {
				dbUser  = DBUser.makeUser(id);
				fh.store = DBDataArea.open("logan", "", dbUser);
				fh.idxFile = fh.store.openFile("SIRDXMIDX", 0);
			}
			return(fh);
		}
		catch(Exception e)
		{
			if (log.isErrorEnabled()) {
				log.error("unable to connect to logan databse", e);
			}
			// Any failure while opening, whatever its type, is wrapped as DATABASE_ERROR, so
			// callers only ever see FileManagerException from here.
			throw new FileManagerException(FileManagerException.DATABASE_ERROR, e);
		}
	}
	
	//
	// Closes the index file and the data area
	//
	private void closeFileHandles(FileManagerIndexHandler.FileHandles fh)
	{
		// The index file is closed before the data area it was opened from.
		fh.idxFile.close();
		fh.store.close();
	}

	/**
	 * Turns the throwing check into a flag when returnBoolean is true: any FileManagerException
	 * from the check, whether INDEX_EXISTS or a DATABASE_ERROR from opening handles, yields true,
	 * and a clean pass yields false. When returnBoolean is false exceptions propagate, and the
	 * method can only return false.
	 */
	public boolean checkForIndexExistence(String strTkn, String strPdl, String strId, boolean returnBoolean, String rmid)
    	throws FileManagerException
	{    	    	
		if (returnBoolean) {
			try {
				checkForIndexExistence(strTkn, strPdl, strId, rmid);
    		}
			catch(FileManagerException e) {
				return(true);				
    		}
		} else {
			checkForIndexExistence(strTkn, strPdl, strId, rmid);
		}
		return(false);
	}
	
	//
	// Check for existence of (product line,token) id 
	//
	public void checkForIndexExistence(String strTkn, String strPdl, String strId, String rmid)
		throws FileManagerException
	{
		FileManagerIndexHandler.FileHandles fh = getDbHandles(rmid);

		try
		{
			synchronized (fh.idxFile)
			{
				// Index 1 is searched with only its first two key fields, token then product line,
				// so the range covers every id stored for that pair.
				DBField[] kf = fh.idxFile.getIndexFields(1);

				DBKey[] keys = {kf[0].makeKey(strTkn), kf[1].makeKey(strPdl)};

				DBField f1   = fh.idxFile.getField("ID");

				for (DBRecord rec = fh.idxFile.firstRange(0, keys); rec != null; rec = fh.idxFile.nextRange(0))
				{
					String s = f1.getString(rec,0);

					// A null ID is compared as the empty string, so a blank strId matches a record
					// whose ID is null.
					if (s != null)
					{
						s = s.trim();
					}
					else
					{
						s = "";
					}

					// Both sides are trimmed, so a stored "A7  " matches an argument " A7"; a
					// match is signalled by throwing INDEX_EXISTS rather than by a return value.
					if (strId.trim().equals(s)){
						throw new FileManagerException(FileManagerException.INDEX_EXISTS);					
					}
    			}
			}
		}
		finally
		{
			closeFileHandles(fh);
		}
	}
	
	public void createTokenIndexRecord(FileManagerIndexRecord indexRecord, String rmid)
		throws FileManagerException
	{
		// Delegates without overwrite, so a duplicate key on insert surfaces as INDEX_EXISTS.
		createTokenIndexRecord(indexRecord.filePath, indexRecord.fileName, indexRecord.token, indexRecord.pdl, indexRecord.id, indexRecord.isDefault, rmid);
	}
	
	public void createTokenIndexRecord(FileManagerIndexRecord indexRecord, boolean overWrite, String rmid)
		throws FileManagerException
	{
		createTokenIndexRecord(indexRecord.filePath, indexRecord.fileName, indexRecord.token, indexRecord.pdl, indexRecord.id, indexRecord.isDefault, overWrite, rmid);
	}	
		
	/**
	 * Add an index record to logan database
	 * 
	 * strTkn = index token
	 * strPdl = product line
	 * strId = validation id
	 * strDefault = can the token be default value
	 */
	
	public void createTokenIndexRecord(String filePath, String fileName, String strTkn, String strPdl, String strId, String strDefault, boolean overWrite, String rmid)
		throws FileManagerException
	{
		// With overWrite, the record for this token, product line and id is removed if the check
		// reports it, and then every record naming the same file name and path is removed, all
		// before the insert below.
		if (overWrite) {
			if (checkForIndexExistence(strTkn, strPdl, strId, true, rmid)) {
				deleteTokenIndexRecord(strTkn, strPdl, strId, rmid);
			}
			try {			
				deleteIndexRecordsUsingFileName(fileName, filePath, rmid);			
			} catch (RuntimeException re) {
				// Only a RuntimeException from the file-name removal is rewrapped as
				// DATABASE_ERROR; a FileManagerException from it passes through unchanged.
				log.error("Removal of records in LOGAN/SIRDXMIDX using file name, "+ fileName + ", failed.\n" + re.getStackTrace());
				throw new FileManagerException(FileManagerException.DATABASE_ERROR);
			}
		}
		
		createTokenIndexRecord(filePath, fileName, strTkn, strPdl, strId, strDefault, rmid);		
	}
	
	public void createTokenIndexRecord(String filePath, String fileName, String strTkn, String strPdl, String strId, String strDefault, String rmid)
		throws FileManagerException
	{
		FileManagerIndexHandler.FileHandles fh = getDbHandles(rmid);

		try
		{
			//
			// Normalize the path separators and strip leading/trailing slashes.
			//
			String fp = filePath.replace('\\', '/');			
			// Example: "\docs\plans\" becomes "/docs/plans/" after the replace and then
			// "docs/plans" after the slash trimming.
			fp = cleanPathForRDCall(fp);
			// Every spelling accepted by getDefaultTrueFalse collapses to "1" or "0", and that
			// value is what gets stored in ISDEFAULT.
			strDefault = getDefaultTrueFalse(strDefault);				
			DBField[] flds =
			{
				fh.idxFile.getField("TOKEN"),
				fh.idxFile.getField("PRODLINE"),
				fh.idxFile.getField("ISDEFAULT"),
				fh.idxFile.getField("ID"),
				fh.idxFile.getField("FILE-NAME"),
				fh.idxFile.getField("FILE-PATH")
			};
			
			//
			// If this token is suppose to be the default for this prod line/token then
			// set the default flag on and set all the others to off.
			//
			if ("1".equals(strDefault))
			{
				// getTokenDefaultId returns the first id in the token and product line range whose
				// flag is not "0"; each pass rewrites that record with flag "0", so the next call
				// finds the following one, and the loop ends when none is left. strId does not
				// limit this search, so a default record with the same id is demoted too.
				for (String id = getTokenDefaultId(strTkn, strPdl, strId, rmid); id != null; id = getTokenDefaultId(strTkn, strPdl, strId, rmid))
				{
					FileManagerIndexRecord ir = getTokenIndexRecord(strTkn, strPdl, id, rmid);
					
					// The record is deleted and reinserted as a new record rather than updated in
					// place, carrying over its group, file name and path from the copy read just
					// before.
					deleteTokenIndexRecord(strTkn, strPdl, id, rmid);
					ir.isDefault = "0";
					DBRecord oldRec = fh.idxFile.newRecord();
					flds[0].putString(oldRec,0,ir.token);
					flds[1].putString(oldRec,0,ir.pdl);
					flds[2].putString(oldRec,0,ir.isDefault);
					flds[3].putString(oldRec,0,ir.id);
					flds[4].putString(oldRec,0,ir.fileName);
					flds[5].putString(oldRec,0,ir.filePath);
					fh.idxFile.getField("GROUP").putString(oldRec,0,ir.group);
					try
					{
						// Each reinsert runs in its own transaction on the data area.
						fh.store.beginTransaction();
						fh.idxFile.insert(oldRec);
						fh.store.endTransaction();
					}
					catch(OPFDuplicateElementException e)
					{
						throw new FileManagerException(FileManagerException.INDEX_EXISTS, e);
					}
					catch(IOException e)
					{
						throw new FileManagerException(FileManagerException.DATABASE_ERROR, e);
					}
				}
			}
			
			// The new record is built from the arguments, and only the six fields in flds are set
			// on it.
			DBRecord rec = fh.idxFile.newRecord();
	
			flds[0].putString(rec,0,strTkn);
			flds[1].putString(rec,0,strPdl);
			flds[2].putString(rec,0,strDefault);
			flds[3].putString(rec,0,strId);
			flds[4].putString(rec,0,fileName);
			flds[5].putString(rec,0,fp);
			
			try
			{
				fh.store.beginTransaction();
				fh.idxFile.insert(rec);
				fh.store.endTransaction();		
			}
			catch(OPFDuplicateElementException e)
			{
				// A duplicate key is logged at info level only and reported as INDEX_EXISTS.
				if (log.isInfoEnabled()) {
					log.info("this index record already exists", e);
				}
				throw new FileManagerException(FileManagerException.INDEX_EXISTS, e);
			}
			catch(IOException e)
			{ 
				if (log.isErrorEnabled()) {
					log.error("unable to connect to logan databse", e);
				}
				throw new FileManagerException(FileManagerException.DATABASE_ERROR, e);
			}
		}
		finally
		{
			if (fh != null) {
				closeFileHandles(fh);
			}
		}
	}
	
	/**
	 * Remove index records of a file using the file name and file path
	 */
	private void deleteIndexRecordsUsingFileName(String fileName, String filePath, String rmid) throws FileManagerException {

		// fh starts null so the finally block can skip closing when getDbHandles itself throws.
		FileHandles fh = null;
		try {
			fh  = getDbHandles(rmid);
			synchronized (fh.idxFile) {
				DBField fileNameField = fh.idxFile.getField("FILE-NAME");				
				DBField filePathField = fh.idxFile.getField("FILE-PATH");
						
				// The key array holds three null entries, and every record returned by the
				// firstNlt/nextNlt walk is tested against the name and path.
				DBKey[] keys = new DBKey[3];
				
				// iterate over records and delete every record matching fileName and filePath
				for (DBRecord rec = fh.idxFile.firstNlt(0, keys); rec != null; rec = fh.idxFile.nextNlt(0)) {
					String fileNameVal = fileNameField.getString(rec,0).trim();					
					// Stored names and paths are trimmed and compared case-insensitively. Stored
					// paths are also passed through fixPath and get forward slashes. The argument
					// path is normalized the same way as at creation before comparing.
					String filePathVal = StringUtil.fixPath(filePathField.getString(rec,0).trim());
					
					// normalize separators to forward slashes
					filePathVal = filePathVal.replace('\\', '/');						
					// Both names are trimmed and compared ignoring case; the argument path is
					// rebuilt for each record with the same slash replacement, end-slash trimming
					// and fixPath as the stored one. Every matching record is deleted, not just
					// the first.
					if (fileName.trim().equalsIgnoreCase(fileNameVal) && StringUtil.fixPath(cleanPathForRDCall(filePath.replace('\\', '/')).trim()).replace('\\', '/').equalsIgnoreCase(filePathVal)) {
						try {
							// Each matching record gets its own transaction. On a RuntimeException
							// the transaction is rolled back and the original exception is
							// rethrown even if the rollback fails, and endTransaction still runs
							// in the finally block.
							fh.store.beginTransaction();							
							fh.idxFile.delete(rec);
						} catch (RuntimeException re) {
							try {
								fh.store.rollbackTransaction();
								throw re;
							} catch (RuntimeException re2) {
								throw re;
							}							
						} finally {
							fh.store.endTransaction();
						}
					}
				}
			}
			
		} finally {
			if (fh != null) {
				closeFileHandles(fh);
			}
		}
	}
	
	public void deleteTokenIndexRecord(String strTkn, String strPdl, String strId, String rmid)
		throws FileManagerException
	{	
		// Without ignoreExistence, deleting a missing record throws NO_INDEX_EXISTS.
		deleteTokenIndexRecord(strTkn,strPdl,strId,false,rmid);	
	}
	
	public void deleteTokenIndexRecord(String strTkn, String strPdl, String strId, boolean ignoreExistence, String rmid)
		throws FileManagerException
	{
		// See if record exists before continuing
		FileManagerIndexHandler.FileHandles fh = getDbHandles(rmid);
		
		try {
			// When the check finds nothing and ignoreExistence is true the method returns quietly;
			// otherwise the range lookup below still runs, and an empty range ends in
			// NO_INDEX_EXISTS.
			if (!checkForIndexExistence(strTkn, strPdl, strId, true, rmid)) {
				if (ignoreExistence) {
					return;
				}		
			}
			
			synchronized(fh.idxFile) {
				DBField[] kf = fh.idxFile.getIndexFields(0);		
				// All three key fields of index 0 are given, narrowing the range to one token,
				// product line and id.
				DBKey[] keys = {kf[0].makeKey(strTkn), kf[1].makeKey(strPdl), kf[2].makeKey(strId)};
								
				//
				// Only the first record in the key range is deleted.
				//
				DBRecord rec = fh.idxFile.firstRange(0,keys);
				if (rec != null) {
					fh.store.beginTransaction();
					fh.idxFile.delete(rec);
					fh.store.endTransaction();				
					closeFileHandles(fh);
					return;
	    		}
			}
		} finally {
			if (fh != null) {
				closeFileHandles(fh);
			}
		}
		// Reached only when the range was empty, since a found record returns from inside the try.
		throw new FileManagerException(FileManagerException.NO_INDEX_EXISTS);	
	}

	public FileManagerIndexRecord getTokenIndexRecord(String strTkn, String strPdl, String strId, String rmid)
		throws FileManagerException
	{
		// Token, product line and id are copied from the arguments, not read from the record; the
		// other fields come trimmed from the first record in the three-key range.
		FileManagerIndexRecord ir = new FileManagerIndexRecord();
		ir.pdl = strPdl;
		ir.token = strTkn;
		ir.id = strId;
		FileManagerIndexHandler.FileHandles fh = getDbHandles(rmid);

		try
		{
			synchronized (fh.idxFile)
			{

				DBField[] kf = fh.idxFile.getIndexFields(0);
				DBKey[] keys = {kf[0].makeKey(strTkn), kf[1].makeKey(strPdl), kf[2].makeKey(strId)};

				DBField f1   = fh.idxFile.getField("ISDEFAULT");
				DBField f2   = fh.idxFile.getField("FILE-NAME");
				DBField f3   = fh.idxFile.getField("FILE-PATH");
				DBField f4   = fh.idxFile.getField("GROUP");

				DBRecord rec;
				if ((rec = fh.idxFile.firstRange(0, keys)) != null)
				{
					ir.isDefault = f1.getString(rec,0).trim();
					ir.fileName = f2.getString(rec,0).trim();
					ir.filePath = f3.getString(rec,0).trim();
					ir.group = f4.getString(rec,0).trim();
					
					closeFileHandles(fh);
					return(ir);
				}
			}
		}
		finally
		{
			if (fh != null) {
				closeFileHandles(fh);
			}
		}
		// An empty range is reported by exception, so callers never receive a partly filled
		// record.
		throw new FileManagerException(FileManagerException.NO_INDEX_EXISTS);
	}

	public String getTokenDefaultId(String strTkn, String strPdl, String strId, String rmid)
		throws FileManagerException
	{
		FileManagerIndexHandler.FileHandles fh = getDbHandles(rmid);

		try
		{
			synchronized (fh.idxFile)
			{
				DBField[] kf = fh.idxFile.getIndexFields(0);

				// Only token and product line keys are given, so strId plays no part in this
				// search.
				DBKey[] keys = {kf[0].makeKey(strTkn), kf[1].makeKey(strPdl)};
				DBField f1   = fh.idxFile.getField("ISDEFAULT");
				DBField f2   = fh.idxFile.getField("ID");

				for (DBRecord rec = fh.idxFile.firstRange(0, keys); rec != null; rec = fh.idxFile.nextRange(0))
				{
					String s = f1.getString(rec,0);

					if (s != null)
					{
						s = s.trim();
					}
					else
					{
						s = "";
					}

					// Any flag other than "0", including an empty or null one, counts as a
					// default; the ID is returned untrimmed.
					if (!"0".equals(s))
					{

						String s1 = f2.getString(rec,0);
						closeFileHandles(fh);
						return(s1);
					
					}
				}

			}
			
			// null means no record in the range is a default, which is what ends the demotion loop
			// in createTokenIndexRecord.
			return(null);
		}
		finally
		{
			if (fh != null) {
				closeFileHandles(fh);
			}
		}
	}
	
	public FileManagerIndexRecord[] getAllTokenIndexRecords(String rmid)
		throws FileManagerException
	{
		Vector<FileManagerIndexRecord> v = new Vector<FileManagerIndexRecord>();
		FileManagerIndexRecord[] r = null;
		
		FileManagerIndexHandler.FileHandles fh = getDbHandles(rmid);

		try
		{
			synchronized (fh.idxFile)
			{
				DBField f1   = fh.idxFile.getField("ID");
				DBField f2   = fh.idxFile.getField("TOKEN");
				DBField f3   = fh.idxFile.getField("PRODLINE");
				DBField f4   = fh.idxFile.getField("ISDEFAULT");
				DBField f5   = fh.idxFile.getField("FILE-NAME");
				DBField f6   = fh.idxFile.getField("FILE-PATH");
				DBField f7   = fh.idxFile.getField("GROUP");
				
				// The range is started with null keys, so no token or product line filter is
				// applied, and each record returned is copied.
				for (DBRecord rec = fh.idxFile.firstRange(0,null); rec != null; rec = fh.idxFile.nextRange(0))               
				{
					FileManagerIndexRecord ir = new FileManagerIndexRecord();

					ir.id = f1.getString(rec,0).trim();
					ir.token = f2.getString(rec,0).trim();
					ir.pdl = f3.getString(rec,0).trim();
					ir.isDefault = f4.getString(rec,0).trim();
					// File names are lower-cased here, while the other fields are only trimmed;
					// each record is marked valid.
					ir.fileName = f5.getString(rec,0).trim().toLowerCase();
					ir.filePath = f6.getString(rec,0).trim();
					ir.group = f7.getString(rec,0).trim();
					ir.isValidIndexRecord = true;				
								
					v.add(ir);
				}
			}	
			
			// With no records the result is an empty array, not null.
			r = new FileManagerIndexRecord[v.size()];
			v.copyInto(r);
					
		} finally {
			if (fh != null) {
				closeFileHandles(fh);
			}
		}				
		
		
		return(r);
	}
	
	/**
	 * Strips one leading and one trailing slash only: "/docs/a/" becomes "docs/a", "//x" becomes
	 * "/x", and "/" becomes the empty string because the trailing check sees the already shortened
	 * value. Backslashes are not touched, so callers replace them first.
	 */
	public static String cleanPathForRDCall(String strFolder)
	{
		if (strFolder.startsWith("/"))
		{
			strFolder = strFolder.substring(1, strFolder.length());
		}
		if (strFolder.endsWith("/"))
		{
			strFolder = strFolder.substring(0, strFolder.length() -1); 
		}
		return(strFolder);
	}
	
	/**
	 * Maps "true", "y", "yes" and "1", in any case and with surrounding spaces, to "1"; every
	 * other value, such as "no" or "false", gives "0". A null argument throws NullPointerException
	 * at trim.
	 */
	private String getDefaultTrueFalse(String s)
	{
		s = s.trim().toLowerCase();
		if (s.equals("true"))
		{
			return("1");
		}
		else if (s.equals("y") || s.equals("yes"))
		{
			return("1");
		}
		else if (s.equals("1"))
		{
			return("1");
		}	
		else {
			return("0");
		}
	}	
}
