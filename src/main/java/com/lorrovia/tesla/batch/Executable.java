/*
 * Looks up the integer step type that the EXECUTABLE table stores for a product line and token,
 * where the product line is resolved from a data area name through the dictionary. The table is
 * opened on the first lookup and the handle stays on the instance for later lookups until the
 * caller calls closeExecutableFile. A lookup that finds no record with exactly matching keys
 * returns 0.
 */
package com.lorrovia.tesla.batch;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.tesla.agent.TransactionException;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Executable {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/Executable.java,v 1.1.4.1.2.3 2007/10/19 17:37:58 devuser1 Exp $";
    /**
     * Open handle shared by every getType call on this instance; null means not open yet, or
     * already closed.
     */
    private DBFile exeFile = null;
	private DBField typeField = null;
	private Log log = LogFactory.getLog(JobRequest.class);
	
	/**
	 * Open the Executable file; the caller must close the Executable file
	 * 
	 */
	private void openExecutableFile(DBDataArea gen) throws AgentException {
		// Opens only once; later calls reuse the open handle and the TYPE field found the first
		// time.
		if (exeFile == null) {
			try {
				exeFile = gen.openFile("EXECUTABLE", 0, 0);
				if (exeFile == null) {
					log.error("Database Error: null handle return for EXECUTABLE table");
					throw new AgentException("DATABASE_ERROR", new String[] {"Null handle returned for EXECUTABLE table"});
				}
				typeField = exeFile.getField("TYPE");
			}
			catch(IOException e) {
				// If getField throws after the open succeeded, the handle is released and reset to
				// null so the next call tries a fresh open.
				if (exeFile != null) {
					exeFile.close();
					exeFile = null;
				}
				log.error("Unable to open the GEN/EXECUTABLE file", e);
				throw new AgentException("DATABASE_ERROR", 
									new String[] {"Unable to open the GEN/EXECUTABLE file"});
			}
		}
	}

	/**
	 * Returns null before the first getType call and after closeExecutableFile.
	 */
	public DBFile getExecutableFile() {
		return exeFile;
	}
	
	public void closeExecutableFile() {
		if (exeFile != null) {
			// Resetting to null lets a later getType reopen the table.
			exeFile.close();
			exeFile = null;
		}
	}
	
	/**
	 * Note that the caller must close the Executable file.
	 * 
	 * @param gen
	 * @param dataArea - data.area
	 * @param token - token to look for
	 * @return executable step type for requested token
	 * @throws AgentException
	 */
	public int getType(DBDataArea gen, 
						  String dataArea, 
					 	  String token) throws AgentException {
		int type = 0;
		// Both arguments are required because each becomes one key of the EXESET1 index.
		if (dataArea == null || token == null) {
			log.error("getType: Null dataArea or token: " + dataArea + ", " + token);
			throw new TransactionException("PROCESSING_ERROR", 
						new String[] {"Null dataArea or token passed to Executable.getType"});	
		} 
		String productLine = null;
		try {
			productLine = Dictionary.getProductLineName(dataArea);
		}
		catch (Exception e) {
			log.error("Exception while trying to get product line for dataArea: " + dataArea, e);
		}
		if (productLine == null) {
			log.error("Null product line returned for given dataArea: " + dataArea);
			throw new TransactionException("INVALID_PARAMETER_VALUE", 
						new String[] {dataArea, "Data Area"});		
		}
		else {
			// open the Executable file
			openExecutableFile(gen);
			DBKey keys[];
			// The first two EXESET1 index fields are product line and token, and the keys are
			// built in that order.
			int index = exeFile.getIndexNbr("EXESET1");
			DBField fields[] = exeFile.getIndexFields(index);
			keys = new DBKey[2];
			keys[0] = fields[0].makeKey(productLine);
			keys[1] = fields[1].makeKey(token);
			// a null return, or a record whose keys do not match, leaves the type at 0
			DBRecord exeRec = exeFile.firstNlt(index, keys);
			// Both sides are trimmed before comparing, so key values padded with trailing spaces
			// still match; a token "PRINT" against a stored "PRINTX" does not match and the type
			// stays 0.
			if (exeRec != null
					&& String.valueOf(fields[0].getValue(exeRec, 0)).trim().equals(productLine.trim())
					&& String.valueOf(fields[1].getValue(exeRec, 0)).trim().equals(token.trim()))
				type = ((Integer) typeField.getValue(exeRec, 0)).intValue();
		}
		return type;
	}
}
