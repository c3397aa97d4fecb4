/*
 * Reads the DOCFLD dictionary file for one product line and file name and returns a map from each
 * field name to its display name. A static initializer reads pool settings from EliEnv, falls back
 * to fixed defaults if any value fails to parse, and builds one shared DBDataAreaFactory.
 * getDisplayNames checks a GEN Dictionary data area out of that pool, walks the matching DCLSET1
 * index range, and in a finally block closes whatever file and data area it managed to obtain.
 */
package com.lorrovia.ios.fileview;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.util.eli.EliEnv;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DisplayNamesDAO is a Data Access Object for retrieving DOCFLD based
 * Display names.  It provides a method called getDisplayNames() that will
 * return the DOCFLD based display names in the form of a Map, mapping the
 * FieldName to the DocFldName, ready to be used by clients.
 */
public class DisplayNamesDAO
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/Attic/DisplayNamesDAO.java,v 1.1.4.1.2.1 2007/04/06 14:20:36 cwhite Exp $";

	private static final Log    log         = LogFactory.getLog(DisplayNamesDAO.class);
	private static EliEnv       eliEnv      = EliEnv.getInstance();
	/**
	 * These seven tuning values are passed, in this order, to the DBDataAreaFactory constructor;
	 * they are set once, when the class loads.
	 */
	private static int          minObjects;
	private static int          softMaxObjects;
	private static int          hardMaxObjects;
	private static long         holdTimeOverMin;
	private static long         holdTimeOverSoftMax;
	private static long         maxWaitTime;
	private static int          reuseLimit;
	private static  DBDataAreaFactory m_dbDataAreaFactory ;


	static {

		// One bad value resets all seven settings: if minObjects is configured as "abc", parseInt
		// throws and softMaxObjects and the rest also revert to their defaults, even if they were
		// valid.
		try {
			minObjects          = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.dig.dict.minObjects", "0"));
			softMaxObjects      = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.dig.dict.softMaxObjects", "10"));
			hardMaxObjects      = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.dig.dict.hardMaxObjects", "40"));
			holdTimeOverMin     = Long.parseLong(eliEnv.getProperty("com.lorrovia.ios.dig.dict.holdTimeOverMin", "60000"));
			holdTimeOverSoftMax = Long.parseLong(eliEnv.getProperty("com.lorrovia.ios.dig.dict.holdTimeOverSoftMax", "600000"));
			maxWaitTime         = Long.parseLong(eliEnv.getProperty("com.lorrovia.ios.dig.dict.maxWaitTime", "10000"));
			reuseLimit          = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.dig.dict.reuseLimit", "1000"));
		}
		catch (Exception e)  { // If anything at all goes wrong, use these defaults...

			minObjects          = 0;
			softMaxObjects      = 10;
			hardMaxObjects      = 40;
			holdTimeOverMin     = 60000;
			holdTimeOverSoftMax = 600000;
			maxWaitTime         = 10000;
			reuseLimit          = 1000;
		  }

		   // Placed after the try/catch so the factory is built with either the configured or the
		   // default values.
		   m_dbDataAreaFactory = new DBDataAreaFactory(minObjects,
					softMaxObjects,
					hardMaxObjects,
					holdTimeOverMin,
					holdTimeOverSoftMax,
					maxWaitTime,
					reuseLimit);
  }


	/** Retrieves a map of the display names for all of the specified file's fields, keyed by the upper-cased field name. */
	public static Map<String, String> getDisplayNames(String productLineName, String fileName)
	{
		// The pool name is set on the shared static factory on every call, before the checkOut
		// below uses it.
		m_dbDataAreaFactory.setPoolName("IOS_Dictionary_DBDataArea");
		Map<String, String> map = new HashMap<String, String>(1024);
		DBDataArea          genDataArea = null;
		DBFile              file = null;

		try {
			genDataArea = m_dbDataAreaFactory.checkOut("GEN", "Dictionary", null);
			file = genDataArea.openFile("DOCFLD", 0);
			// ProductLine then FileName form the key range on index DCLSET1, so the loop sees only
			// DOCFLD records for this one file.
			int             indexNbr    = file.getIndexNbr("DCLSET1");
			DBKey[]         dbKeys      = {file.getField("ProductLine").makeKey(productLineName),
		 													file.getField("FileName").makeKey(fileName)};

			if (log.isDebugEnabled()){
				StringBuffer logStr = new StringBuffer();
				logStr.append("getDisplayNames(): keys: [").append(StdParm.ProductLine.id).append("=").append(productLineName).append(", ").append(StdParm.FileName.id).append("=").append(fileName).append("]");
				log.debug(logStr);
 		 	}

            DBField fldNameFld        = file.getField("FldName");
            DBField docFldNameFld     = file.getField("DocFldName");

            // firstRange returns null when nothing matches, in which case the loop is skipped and
            // an empty map is returned.
            DBRecord        record      = file.firstRange(indexNbr, dbKeys);

			for(; record != null; record = file.nextRange(indexNbr))
            {
                String fieldName    = fldNameFld.getString(record, 0);
				String displayName  = docFldNameFld.getString(record, 0);

                // Keys are trimmed and upper-cased, so "emp-name " and "EMP-NAME" land on the same
                // entry and the later record wins; display names are stored exactly as read.
                map.put(fieldName.trim().toUpperCase(), displayName);
            }
        }
        catch (IOException ie)
        {
            // Only IOException is wrapped in DBAccessException; any other exception propagates as
            // is after the finally block runs.
            throw new DBAccessException("DOCFLD","DisplayNamesDAO:getDisplayNames():Unable to generate diplay names map.",ie);
        }
        finally
        {

    		// The file is closed before its data area goes back to the pool; the null checks cover
    		// a failure in checkOut or openFile.
    		if (file != null)
    			file.close();
    		if (genDataArea != null)
    			m_dbDataAreaFactory.checkIn(genDataArea);
        }
		return map;
	}
}
