package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.dig.dict.Index;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.drill.driller.FormRuleCollectionKey;
import com.lorrovia.ios.drill.driller.ObjRuleCollectionKey;
import com.lorrovia.ios.drill.driller.RuleCollectionKey;
import com.lorrovia.ios.drill.rule.Attachment;
import com.lorrovia.ios.drill.rule.CommentAttachment;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.DrillFieldHolder;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.FunctionRef;
import com.lorrovia.ios.drill.rule.KnDetail;
import com.lorrovia.ios.drill.rule.KnExit;
import com.lorrovia.ios.drill.rule.KnFunction;
import com.lorrovia.ios.drill.rule.KnNumeric;
import com.lorrovia.ios.drill.rule.KnRule;
import com.lorrovia.ios.drill.rule.KnSelect;
import com.lorrovia.ios.drill.rule.KnView;
import com.lorrovia.ios.drill.rule.LiteralKey;
import com.lorrovia.ios.drill.rule.ObjView;
import com.lorrovia.ios.drill.rule.ObjWin;
import com.lorrovia.ios.drill.rule.ProfileAttribute;
import com.lorrovia.ios.drill.rule.ReturnField;
import com.lorrovia.ios.drill.rule.ReturnFieldHolder;
import com.lorrovia.ios.drill.rule.RuleConversionException;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.drill.rule.SymbolicConstantKey;
import com.lorrovia.ios.drill.rule.UrlAttachment;
import com.lorrovia.rdtech.io.BlocItem;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.util.eli.EliEnv;
import com.lorrovia.util.eli.LawsonLocale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles the conversion of a binary rule file to DrillRule objects.
 * Builds a list of DrillRules from a product line or product line/system code 
 * binary rule file.  Produces a list of DrillRule objects,
 */
public class BinaryRuleReader {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/builder/Attic/BinaryRuleReader.java,v 1.1.4.6 2009/06/24 21:08:57 devuser Exp $";
	
	private static Log log = LogFactory.getLog(BinaryRuleReader.class);

	private static final short sizeOfScrRuleHeader = 24;
	private static final short sizeOfScrRule = 500;
	private static final short sizeOfSRFld = 12;
	private static final short sizeOfScrRtnFld = 6;
	private static final short sizeOfScrKeyFld = 12;
	private static final byte mSR_SCRFLDS = 5;
	private static final byte mSR_CNDS = 3;
	private static final byte mSR_DSPFLDS = 15;
	private static final byte mSR_RTNFLDS = 15;
	private static final byte mSR_KEYS = 13;

	private static final byte SR_SELECT = 0; // Select Form
	private static final byte SR_FUNCTION = 1;  // Function
	private static final byte SR_RULE = 2; // Exit
	private static final byte SR_SCRDTL = 3; // Form (View or Detail)
	private static final byte SR_NUMERIC = 4; // Numeric Exit
	private static final byte SR_XLTLOCALE = 5;

	private static final byte SKF_VAL = 0;
	private static final byte SKF_SCRFLD = 1;
	private static final byte SKF_FUNCTION = 2;
	private static final byte SKF_CURSCRFLD = 3;

	private static final short sizeOfProdRuleHeader = 36;
	private static final short sizeOfObjDspFld = 12;
	private static final short sizeOfObjWinFld = 12;
	private static final short sizeOfObjWin = 836;
	private static final short sizeOfObjView = 232;

	private static final byte mPR_WINFLDS = 60;
	private static final byte mPR_CNDS = 3;
	private static final byte mPR_DSPFLDS = 15;
	private static final byte mATH_SCRFLDS = 5;
	private static final byte mATH_PARAM = 50;

	private static final int AA_ONEONLY = 0x002;

	private static final char AT_NONE = ' ';
	private static final char AT_COMMENT = '0';
	private static final char AT_URL = '1';

	private static final byte DRILLID = 15;

	private static final byte CFKEYNBR = 3;

	// Attribute for user. field.
	private static final String USER_ATTRIBUTE_STR = "@user.";
	private static final int sizeOfUserAttributeStr = USER_ATTRIBUTE_STR.length();

	private static String DEFAULT_LANGUAGE = LawsonLocale.DEFAULT.getLanguage();
	
	private static boolean checkTimestamp = false;

	private String binaryFileName;

	private RandomAccessFile file;

	private boolean byteSwap = false;

	private short pointerSize = 4;

	// set to 8 on OS/400, otherwise 0
	private short scrruleHeaderFiller = 0;

	// set to 12 on OS/400, 4 on a 64-bit JVM, otherwise 0
	private short prodruleHeaderFiller = 0;

	private BlocItem textBloc = null;

	private int textBlocSize = 0;

	private Map<Integer, String> functionTable;

	private String productLine;

	private Dictionary dict;

	private String language;

	private Map<String, DrillRule> rulesById;

	public BinaryRuleReader(String productLine, String language) throws RuleConversionException {
		this.productLine = productLine;
		this.language = language;
		
		EliEnv env = EliEnv.getInstance();
		checkTimestamp = "true".equalsIgnoreCase(env.getProperty("CHECKTIMESTAMP", "false"));
		
		try {
			this.dict = Dictionary.getDictionary(productLine);
		}
		catch (DictionaryNotFoundException dnx) {
			throw new RuleConversionException("INVALID_PRODLINE", new String[] {productLine},  dnx);
		}
	}

	/**
	 * Builds a list of DrillRules from an OR binary rule file. 
	 * Produces a list of DrillRule objects,
	 */
	public Map<String, DrillRule> getObjRules(RuleCollectionKey key) throws RuleConversionException {
        log.info("OR: " + key);
        
		file = getBinaryFile(key);

		setPlatformVariables();
		
		BlocItem headerBloc = null;

		int headerSize = pointerSize * 3 + sizeOfProdRuleHeader + prodruleHeaderFiller;
		headerBloc = getHeaderBloc(headerSize);
		int temp = headerBloc.getInt();
		temp = headerBloc.getInt();
		long dictStamp = headerBloc.getInt();
		if (dictStamp != dict.getStamp()) {
			if (checkTimestamp)
                throw new RuleConversionException("TIMESTAMP_MISMATCH", new String[] {binaryFileName});
			log.warn("timestamp mismatch: rules timestamp=" + dictStamp + ", dictstamp=" + dict.getStamp()); 
		}
		temp = headerBloc.getInt();
		String productLine = headerBloc.getString(14);
		short nObjWins = headerBloc.getShort();
		short nObjViews = headerBloc.getShort();

		if (log.isDebugEnabled()) {
			log.debug("Productline is " + productLine);
			log.debug("Number of ObjWins is " + nObjWins);
			log.debug("Number of ObjViews is " + nObjViews);
			log.debug("Size of header is " + headerSize);
		}

		int objWinBlocSize = nObjWins * sizeOfObjWin;
		int objViewBlocSize = nObjViews * sizeOfObjView;
		BlocItem objWinBloc;
		BlocItem objViewBloc;

		try {
			long seekPosition = headerSize;
			file.seek(seekPosition);
			objWinBloc = new BlocItem(file, objWinBlocSize, byteSwap);
			seekPosition = headerSize + objWinBlocSize;
			file.seek(seekPosition);
			objViewBloc = new BlocItem(file, objViewBlocSize, byteSwap);
			// Calculate the textBlocSize by checking the length of the file.
			// We need to store the length of the text block to make sure
			// we do not accidently read past the end of it.
			textBlocSize = (int) file.length() - (headerSize + objWinBlocSize + objViewBlocSize);
			// We need to pass in the start (from the bgining of the file)
			// of the text bloc.
			seekPosition = headerSize + objWinBlocSize + objViewBlocSize;
			file.seek(seekPosition);
			textBloc = new BlocItem(file, textBlocSize, byteSwap);
		} catch (IOException ioex) {
			throw new RuleConversionException("ERROR_READING_RULE_FILE", new String[] {binaryFileName});
		}

		try {
			file.close();
		} catch (IOException ioex) {
			log.error("Error closing rule file: " + binaryFileName);
		}

		rulesById = new LinkedHashMap<String, DrillRule>(nObjViews + nObjWins);

		processObjWins(nObjWins, objWinBloc);

		processObjViews(nObjViews, objViewBloc);

		return rulesById;
	}

	private void processObjWins(int nObjWins, BlocItem blocItem) throws RuleConversionException {
		for (int iObjWin = 0; iObjWin < nObjWins; iObjWin++) {
			procObjWin(blocItem, iObjWin);
		}
	}

	private void procObjWin(BlocItem blocItem, int iObjWin) throws RuleConversionException {
		byte iValCnd;
		byte iWinFld;
		byte nWinFlds;
		byte nValCnds;

		String fileName = blocItem.getString(10);
		blocItem.skip(DRILLID);
		nWinFlds = blocItem.getByte();
		nValCnds = blocItem.getByte();
		char athType = blocItem.getChar();
		String athSubType = blocItem.getString(1);
		if (log.isDebugEnabled()) {
			log.debug("fileName is " + fileName);
			log.debug("nWinFlds is " + nWinFlds);
			log.debug("nValCnds is " + nValCnds);
			log.debug("athType is " + athType);
		}
		blocItem.skip(1);
		blocItem.skip(1);
		blocItem.skip(1);

		ObjWin rule;

		if (athType == AT_NONE) {
			rule = new ObjWin();
			// attachment attributes are not used for plain windows.
			blocItem.skip(4);
			// attachment parameter bytes are not used either.
			blocItem.skip(mATH_PARAM);
		} else {
			// The type of attachment is not "SPACE":
			// currently handled are "URL" and "COMMENT."
			if (athType == AT_COMMENT) {
				rule = new CommentAttachment();
			} else if (athType == AT_URL) {
				rule = new UrlAttachment();
			} else {
				throw new RuleConversionException("Unsupported attachment type [" + athType + "]");
			}
			((Attachment)rule).userDefinedType = athSubType;

			int athAttributes = blocItem.getInt();
			if ((athAttributes & AA_ONEONLY) == AA_ONEONLY) {
				((Attachment)rule).oneOnly = true;
			}
			if (athType == AT_URL) {
				((UrlAttachment)rule).urlScheme = blocItem.getString(mATH_PARAM);
			} else {
				blocItem.skip(mATH_PARAM);
			}
		}

		blocItem.skip(2);
		int titleSub = blocItem.getInt();
		rule.title = getText(titleSub);
		rule.fileName = fileName.trim();
		
		FileInfo fileInfo = null;
	    try {
			fileInfo = dict.getFileInfo(fileName);
	    } catch (FileInfoNotFoundException fnf) {
		    throw new SystemRuntimeException("Lawson Application", "Error reading drill rules." +
		    			"  Verify filename is correct in OR OW rule " + rule.title + ".", fnf);
	    }
	    String condName;
	    short cndNbr;
		for (iValCnd = 0; iValCnd < nValCnds; iValCnd++) {
			cndNbr = blocItem.getShort();
		    condName = fileInfo.getCondition(cndNbr);
			rule.addValidityCondition(condName);
		}
        for (; iValCnd < mPR_CNDS; iValCnd++) {
            blocItem.skip(2);
        }

		blocItem.skip(2);

		String drillId = blocItem.getString(16);
		if ("".equals(drillId) || rulesById.containsKey(drillId)) {
			drillId = fileInfo.getPrefix() + "-OW-" + iObjWin;
		}
		rule.id = drillId;
		if (nWinFlds > mPR_WINFLDS) {
			log.warn("OR rule " + drillId + ": number of WINFLDS (" + nWinFlds + ") exceeds max of " + mPR_WINFLDS);
			nWinFlds = mPR_WINFLDS;
		}
		short fldNbr;
		byte relNbr;
		int txtSub;
		byte lineNbr;
		byte currentLine = -1;
		byte lastLineNbr = -1;
		short wdt;
		short dec;
		DrillField field;
		Map<String, String> occurrences = new HashMap<String, String>(nWinFlds);
		for (iWinFld = 0; iWinFld < nWinFlds; iWinFld++) {
			txtSub = blocItem.getInt();
			fldNbr = blocItem.getShort();
			relNbr = blocItem.getByte();
			// figure out the winflds occurrence and add it to the drill field.
			String fieldOccKey = fldNbr + "." + relNbr;
			int occurrence = (occurrences.containsKey(fieldOccKey) ? Integer.parseInt(occurrences.get(fieldOccKey)) : -1);
			occurrence++;         // increment the occurrence.
			occurrences.put(fieldOccKey, "" + occurrence);
			lineNbr = blocItem.getByte();
			
			// Add blank lines and display fields.
			// if the current line and last line are more than 1 different
			// then add over 1 blank lines.
			if (lineNbr - lastLineNbr > 1) {
				// skip the first one because it isnt blank.
				for (int i = 1; i < (lineNbr - lastLineNbr); i++) {
					rule.addBlankLine();
				}
			}
			lastLineNbr = lineNbr;
			
			if (currentLine != lineNbr) {
				rule.addDisplayLine();
				currentLine = lineNbr;
			}
			wdt = blocItem.getShort();
			dec = blocItem.getShort();
		    field = createDrillField(fileInfo, fldNbr, relNbr, wdt, dec, txtSub, occurrence);
		    rule.addDisplayField(field);
		}

		int fldsToSkip = sizeOfObjWinFld * (mPR_WINFLDS - nWinFlds);
		blocItem.skip(fldsToSkip);

		rulesById.put(rule.id, rule);
	}

	private void processObjViews(int nObjViews, BlocItem blocItem) {
		for (int iObjView = 0; iObjView < nObjViews; iObjView++) {
			procObjView(blocItem, iObjView);
		}
	}

	private void procObjView(BlocItem blocItem, int iObjView) {
        ObjView rule = new ObjView();
		String fileName = blocItem.getString(10);
		rule.fileName = fileName.trim();
        byte relNbr = blocItem.getByte();
		byte nDspFlds = blocItem.getByte();
		byte nFndFlds = blocItem.getByte();
		byte nValCnds = blocItem.getByte();
		byte nCnds = blocItem.getByte();
		blocItem.skip(1);
		int titleSub = blocItem.getInt();
		rule.title = getText(titleSub);
		blocItem.skip(2);

	    FileInfo fileInfo = null;
	    try {
			fileInfo = dict.getFileInfo(fileName);
	    } catch (FileInfoNotFoundException fnf) {
		    throw new SystemRuntimeException("Lawson Application", "Error reading drill rules." +
		    			"  Verify filename is correct in OR OV rule " + rule.title + ".", fnf);
	    }
	    byte iCnd;
	    String condName;
	    short cndNbr;
		for (iCnd = 0; iCnd < nValCnds; iCnd++) {
			cndNbr = blocItem.getShort();
		    condName = fileInfo.getCondition(cndNbr);
			rule.addValidityCondition(condName);
		}
        for (; iCnd < mPR_CNDS; iCnd++) {
            blocItem.skip(2);
        }
        
        Relation rel = fileInfo.getRelation(relNbr);
        FileInfo relFileInfo = rel.getFileInfo();
        rule.relationName = rel.getName();
        rule.relatedFileName = relFileInfo.getName();

        for (iCnd = 0; iCnd < nCnds; iCnd++) {
			cndNbr = blocItem.getShort();
		    condName = relFileInfo.getCondition(cndNbr);
			rule.addFilterCondition(condName);
        }
        for (; iCnd < mPR_CNDS; iCnd++) {
            blocItem.skip(2);
        }
        

		String drillId = blocItem.getString(16);
		if ("".equals(drillId) || rulesById.containsKey(drillId)) {
			drillId = fileInfo.getPrefix() + "-OV-" + iObjView;
		}
		rule.id = drillId;

		blocItem.skip(2);
		byte iFld;
		DrillField field;
		for (iFld = 0; iFld < nDspFlds; iFld++) {
			field = procObjDspFld(blocItem, relFileInfo);
			rule.addDisplayField(field);
			rule.addFindField(field);
		}
		for (; iFld < nFndFlds; iFld++) {
			rule.addFindField(procObjDspFld(blocItem, relFileInfo));
		}
		
		// skip the unused display field slots.
		int fldsToSkip =  (mPR_DSPFLDS - nFndFlds);
		blocItem.skip(fldsToSkip*sizeOfObjDspFld);

		rulesById.put(rule.id, rule);
	}

	private DrillField procObjDspFld(BlocItem blocItem, FileInfo fileInfo) {        
		short fldNbr = blocItem.getShort();
		byte relNbr = blocItem.getByte();
		blocItem.getByte();
		int txtSub = blocItem.getInt();
		short wdt = blocItem.getShort();
		short dec = blocItem.getShort();
		return createDrillField(fileInfo, fldNbr, relNbr, wdt, dec, txtSub, 0);
	}


	/**
	 * Builds a list of DrillRules from an SR binary rule file.
	 * Produces a list of DrillRule objects.
	 */
	public Map<String, DrillRule> getFormRules(RuleCollectionKey key) throws RuleConversionException  {   
        log.info("SR: " + key);
		int temp;
		BlocItem blocItem = null;
		short nSRFlds;
		short nScrRules;

		if (log.isDebugEnabled()) {
			log.debug("getFormRuleList for " + key);
			log.debug("MEMORY: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		}
		
		String systemCode = key.getSystemCode();

		file = getBinaryFile(key);

		setPlatformVariables();

		functionTable = new HashMap<Integer, String>();

		int headerSize = pointerSize * 3 + sizeOfScrRuleHeader + scrruleHeaderFiller;
		blocItem = getHeaderBloc(headerSize);
		temp = blocItem.getInt();
		temp = blocItem.getInt();
		temp = blocItem.getInt();
		if (log.isDebugEnabled()) {
			log.debug("rules timestamp: <" + temp + ">, dictstamp: <"
					+ dict.getStamp() + ">");
		}
		
		// check to see if binary rules match dictionary.
		if ( temp != dict.getStamp() ) {
			if (checkTimestamp)
                throw new RuleConversionException("TIMESTAMP_MISMATCH", new String[] {binaryFileName});
			log.warn("timestamp mismatch: rules timestamp=" + temp + ", dictstamp=" + dict.getStamp()); 
		}
		int sScrRules = blocItem.getInt();
		String sysCode = blocItem.getString(2);
		nSRFlds = blocItem.getShort();
		nScrRules = blocItem.getShort();

		if (log.isDebugEnabled()) {
			log.debug("sScrRules is " + sScrRules);
			log.debug("Systemcode is " + sysCode);
			log.debug("Number of SRFlds is " + nSRFlds);
			log.debug("Number of ScrRules is " + nScrRules);
			log.debug("Header size is " + headerSize);
		}

		int srFldBlocSize = nSRFlds * sizeOfSRFld;
		int scrRuleBlocSize = nScrRules * sizeOfScrRule;

		try {
			long seekPosition = headerSize + srFldBlocSize;
			file.seek(seekPosition);
			blocItem = new BlocItem(file, scrRuleBlocSize, byteSwap);
			// Calculate the textBlocSize by checking the length of the file.
			// We need to store the length of the text block to make sure
			// we do not accidently read past the end of it.
			textBlocSize = (int) file.length() - (headerSize + srFldBlocSize + scrRuleBlocSize);
			// We need to pass in the start (from the bgining of the file)
			// of the text bloc.
			seekPosition = headerSize + srFldBlocSize + scrRuleBlocSize;
			file.seek(seekPosition);
			textBloc = new BlocItem(file, textBlocSize, byteSwap);
		} catch (IOException ioex) {
			throw new RuleConversionException("ERROR_READING_RULE_FILE", new String[] {binaryFileName});
		}

		rulesById = new LinkedHashMap<String, DrillRule>(nScrRules);

		for (int iScrRule = 0; iScrRule < nScrRules; iScrRule++) {

			byte ruleType = blocItem.getByte();
			byte nScrFlds = blocItem.getByte();
			if (nScrFlds > mSR_SCRFLDS) {
				log.warn(systemCode + " SR rule " + iScrRule + ": number of SCRFLDS (" + nScrFlds + ") exceeds max of " + mSR_SCRFLDS);
				nScrFlds = mSR_SCRFLDS;
			}
			String scrFlds = blocItem.getString(mSR_SCRFLDS * 3);
			String fileName = blocItem.getString(10);
			
			FileInfo fileInfo = null;
		    try {
				fileInfo = dict.getFileInfo(fileName);
		    } catch (FileInfoNotFoundException fnf) {
			    throw new SystemRuntimeException("Lawson Application", "Error reading drill rules." +
			    			"  Verify filename is correct in " + productLine + " " + systemCode + " SR rule.", fnf);
		    }	
		    
			byte required = blocItem.getByte();
			byte indexNumber = blocItem.getByte();
			String indexName = fileInfo.getIndexName(indexNumber);
			byte nDspFlds = blocItem.getByte();
			byte nKeys = blocItem.getByte();
			byte nRtnFlds = blocItem.getByte();
			byte nValCnds = blocItem.getByte();
			byte nCnds = blocItem.getByte();
			blocItem.skip(2);
			int titleSub = blocItem.getInt();
            blocItem.getShort();
            blocItem.getByte();

			byte nFndFlds = blocItem.getByte();

			KnRule knRule;
			if (ruleType == SR_SELECT) {
				knRule = new KnSelect();
			} else if (ruleType == SR_FUNCTION) {
				knRule = new KnFunction();
			} else if (ruleType == SR_RULE) {
				knRule = new KnExit();
			} else if (ruleType == SR_NUMERIC) {
				knRule = new KnNumeric();
			} else if (ruleType == SR_SCRDTL) {
				// created two types: one with display fields and one with out
				// display fields mean its a view, no display fields means its
				// a detail.
				if (nDspFlds > 0) {
					knRule = new KnView();
				} else {
					knRule = new KnDetail();
				}
			} else {
				throw new RuleConversionException("Unsupported rule type: " + ruleType);
			}

			knRule.fileName = fileName;
			knRule.setIndexName(indexName);
			if (ruleType != SR_RULE) {
				knRule.title = getText(titleSub);
			} else {
			    ((KnExit)knRule).setIsRequired(required != 0);
			}
			byte iScrFld;
			for (iScrFld = 0; iScrFld < nScrFlds; iScrFld++) {
				int end = iScrFld * 3+3;
				if (scrFlds.length() <= end)
					end = scrFlds.length();
				String s = scrFlds.substring(iScrFld * 3, end);
				knRule.addTrigger(new RuleKey(s.trim()));
			}
			byte iCnd;
			short cndNbr;
		    String condName;
			for (iCnd = 0; iCnd < nValCnds; iCnd++) {
				cndNbr = blocItem.getShort();
				condName = fileInfo.getCondition(cndNbr);
				knRule.addValidityCondition(condName);
			}
			for (; iCnd < mSR_CNDS; iCnd++) {
				blocItem.skip(2);
			}
			
			for (iCnd = 0; iCnd < nCnds; iCnd++) {
				cndNbr = blocItem.getShort();
				condName = fileInfo.getCondition(cndNbr);
				knRule.addValidityCondition(condName);
			}
	        for (; iCnd < mSR_CNDS; iCnd++) {
	            blocItem.skip(2);
	        }

			boolean createId = false;
			String drillId = blocItem.getString(16);
			if (rulesById.containsKey(drillId)) {
				if (log.isDebugEnabled()) {
					log.debug("duplicate rule id " + drillId);
				}
				createId = true;
			}
			if ("".equals(drillId)) {
				createId = true;
			}
			if (createId) {
				drillId = key.getSystemCode().toUpperCase() + '-' + iScrRule;
			}
			knRule.id = drillId;
			log.debug("rule.id=" + knRule.id);
			if (knRule.getType() == RuleType.FUNCTION)
				functionTable.put(new Integer(iScrRule), drillId);
			// Only rules that hold drill fields may have display fields.
			if (nDspFlds > 0 && !(knRule instanceof DrillFieldHolder))
				throw new RuleConversionException("Rule cannot have display fields. rule id=" + knRule.id);
			byte iFld;
			DrillField field;
			for (iFld = 0; iFld < nDspFlds; iFld++) {
				field = procObjDspFld(blocItem, fileInfo);
				((DrillFieldHolder)knRule).addDisplayField(field);
				((DrillFieldHolder)knRule).addFindField(field);
			}
			for (; iFld < nFndFlds; iFld++) {
			((DrillFieldHolder)knRule).addFindField(procObjDspFld(blocItem, fileInfo));
			}
			int fldsToSkip = (mSR_DSPFLDS - nFndFlds);
			blocItem.skip(fldsToSkip * sizeOfObjDspFld);

			if (nRtnFlds > mSR_RTNFLDS) {
				log.warn(systemCode + " SR rule " + drillId + ": number of RETURNS (" + nRtnFlds + ") exceeds max of " + mSR_RTNFLDS);
				nRtnFlds = mSR_RTNFLDS;
			}
			for (iFld = 0; iFld < nRtnFlds; iFld++) {
				short fldNbr;
		        FieldInfo fldInfo;
				fldNbr = blocItem.getShort();
		        fldInfo = fileInfo.getFieldInfo(fldNbr);
				String returnTarget = blocItem.getString(3);
        		if (knRule instanceof KnFunction) {
        			((KnFunction)knRule).returnSourceField = fldInfo.getName();
        		} else {
    				ReturnField returnField;
    				if ("".equals(returnTarget)) {
    					returnField = new ReturnField(fldInfo.getName(), null);
    				} else {
    					returnField = new ReturnField(fldInfo.getName(), returnTarget);
    				}
    				((ReturnFieldHolder)knRule).addReturnField(returnField);
        		}
				blocItem.skip(1);
			}
			for (; iFld < mSR_RTNFLDS; iFld++) {
				blocItem.skip(sizeOfScrRtnFld);
			}

			Index currentIndex = fileInfo.getIndex(indexNumber);
			FieldInfo[] indexFieldInfos = currentIndex.getFieldInfos();
			
		    blocItem.skip(2);  // alignment padding before the key fields.
			int literalValSub;
			short srNbr;
			String keyKey;
			byte keyValType;
			for (iFld = 0; iFld < nKeys; iFld++) {
				literalValSub = blocItem.getInt();
				srNbr = blocItem.getShort();
				keyKey = blocItem.getString(3);
				keyValType = blocItem.getByte();

				if (keyValType == SKF_VAL) {
					if (literalValSub == 0) {
						// when the literal value sub is zero, this is inferred to mean
						// that the key field is not used in the index.
						// These keys should be SPACES or ZEROES.
						// get the current field info of the index.
						// get the element type -- if it is ALPHA{1-8} assign SPACES to the key,
						// otherwise assign key ZEROES
						FieldInfo iFldInfo = indexFieldInfos[iFld];
						String elementTypeStr = iFldInfo.getElementTypeName();
						if (elementTypeStr.startsWith("ALPHA")) {
							knRule.addKey(SymbolicConstantKey.SPACES);
						} else {
							knRule.addKey(SymbolicConstantKey.ZEROES);
						}
					} else {
						// if the literal value sub is NOT zero then create a literal key 
						// with the text found in the text block.
						String literalString = getText(literalValSub);
						// user defined attributes become profile attribute keys.
						if (literalString.startsWith(USER_ATTRIBUTE_STR)) {
							ProfileAttribute userKey = new ProfileAttribute(literalString.substring(sizeOfUserAttributeStr));
							knRule.addKey(userKey);
						} else {
							LiteralKey litKey = new LiteralKey(literalString);
							knRule.addKey(litKey);
						}
					}
				} else if (keyValType == SKF_SCRFLD) {
					RuleKey ruleKey = new RuleKey(keyKey);
					knRule.addKey(ruleKey);
	            } else if (keyValType == SKF_CURSCRFLD) {
	                knRule.addKey(SymbolicConstantKey.CURSCRFLD);
	            } else if (keyValType == SKF_FUNCTION) {
	                Integer srInt = new Integer(srNbr);
	                FunctionRef fRef = new FunctionRef(functionTable.get(srInt));
	                knRule.addKey(fRef);
				} else {
				    log.warn(" key field type " + keyValType + " is unhandled");
				}

				blocItem.skip(2);
			}	
			for (; iFld < mSR_KEYS; iFld++) {
				 blocItem.skip(sizeOfScrKeyFld);
			}
		  
			// Find keys must be the next logical keys according to the defined index.
			if (knRule.getType() == RuleType.SELECT)
				setKeyFindField((KnSelect)knRule, fileInfo.getIndex(indexNumber));

			rulesById.put(knRule.id, knRule);
		}

		try {
			file.close();
		} catch (IOException ioex) {
			log.error("Error closing rule file: " + binaryFileName);
		}

		if (log.isDebugEnabled()) {
			log.debug("MEMORY: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		}

		return rulesById;
	}

	/**
	 * This method creates a DrillField based on the field and relation numbers
	 * passed in. The label is read from the text block at the text subscript,
	 * and the field size from the rule overrides the dictionary size when they differ.
	 */
    private DrillField createDrillField(FileInfo fileInfo, short fldNbr, byte relNbr,
			short size, short decSize, int txtSub, int occurrence) {
		FieldInfo fldInfo;
		String fieldName;

		if (relNbr == -1) {
	        fldInfo = fileInfo.getFieldInfo(fldNbr);
	        fieldName = fldInfo.getName();
		} else {
	        Relation rel = fileInfo.getRelation(relNbr);
	        FileInfo relFile = rel.getFileInfo();
	        fldInfo = relFile.getFieldInfo(fldNbr);
	        fieldName = rel.getName() + "." + fldInfo.getName();
		}
        String label = getText(txtSub);
        
		// Need to know decimal size to see if the size has to be overridden.
        boolean overrideSize = false;
        boolean decimalField = false;

	    if (fldInfo.isDecimal()) {
	    	decimalField = true;
	        if (decSize != fldInfo.getDecimalSize()) {
	        	overrideSize = true;
	        }
	    }
        // determine the dictionary size of this field and compare it to the
        // size in the rule sub.
        // Time and date fields skip size checking.
		int dictSize;
		if (fldInfo.hasXltValues()) {
			dictSize = fldInfo.getXltSize();
		} else {
			dictSize = fldInfo.getPrintSize();
		}
		if (!(fldInfo.isTime() || fldInfo.isDate()) && ((size + decSize) != dictSize)) {
		    overrideSize = true;
		}

		DrillField drillField;
		if(overrideSize) {
			if (log.isDebugEnabled()) {
				log.debug("field " + fieldName.toString() + " dict size " + dictSize);
				log.debug("override field size is " + size + " decSize is " + decSize);
			}
			String sizeStr;
			if (decimalField) {
				sizeStr = size + "." + decSize;
			} else {
				sizeStr = String.valueOf(size);
			}
			drillField = new DrillField(fieldName, label, sizeStr);
		}
        else{
        	drillField = new DrillField(fieldName, label, dictSize);
        }
		drillField.type = fldInfo.getElementTypeName();
		if (fldInfo.hasXltValues()) {
			drillField.dbName = drillField.name + ",XLT";
			drillField.hasValueList = true;
			drillField.valueList = fldInfo.getXltValues(language);
		}
		
		if (relNbr == -1) {
			if (fldInfo.getOccurrences() > 1)
				drillField.occurrence = occurrence;
		} else {
	        Relation rel = fileInfo.getRelation(relNbr);
			if (rel != null && rel.occurs()) {
				drillField.occurrence = occurrence;
			} else if (fldInfo.getOccurrences() > 1) {
				drillField.occurrence = occurrence;
			}
		}

		return drillField;
	}

	private String getText(int txtSub) {
		// Need to check that the text sub is not greater
			// than the text block size.
		if (txtSub > textBlocSize) {
			log.warn("txtSub " + txtSub + " is greater than textBlocSize " + textBlocSize);
			return "";
		}
		// If the text sub is less than 0, it is not valid, return a blank.
		if (txtSub < 0) {
			return "";
		}
		StringBuffer label = new StringBuffer(16);
		textBloc.position(txtSub);
		char txtChar = textBloc.getChar();
		while (txtChar != 0x7e && txtChar != 0x00) {
			label.append(txtChar);
			txtChar = textBloc.getChar();
		}
		return label.toString();
	}

	private void setKeyFindField(KnSelect rule, Index index) {
		DrillField[] findFields = rule.getFindFields();
		String[] indexFieldNames = index.getFieldNames();
		// The key find field is the first index field after the rule's keys.
		int keyCount = rule.getKeys().size();
		String indexFieldName = indexFieldNames[keyCount];
		for (int i = 0; i < findFields.length; i++) {
			String fieldName = findFields[i].name;
			if (fieldName.equalsIgnoreCase(indexFieldName)) {
				rule.setKeyFindField(fieldName);
				return;
			}
		}
	}

	/**
	 * Inits variables based on the platform type.
	 * @throws RuleConversionException
	 */
	private void setPlatformVariables() throws RuleConversionException {
	    /* Try to read magic value from file.  If magic value
	     * is -1, then files have been binary copied from different
	     * platform.  Data will have to be byte-swapped.
	     */
		try {
			byte magic = file.readByte();
			if (magic == (byte) -1) {
				byteSwap = true;
			}
			if (log.isDebugEnabled()) {
				log.debug("setPlatformVariables: magic is " + magic + ", byteSwap is " + byteSwap);
			}
			file.seek(0L);
		} catch (IOException ioex) {
			throw new RuleConversionException("Error setting platform variables.", ioex);
		}

		String osName = System.getProperty("os.name");
		String archDataModel = System.getProperty("sun.arch.data.model");

		if ("OS/400".equals(osName)) {
			pointerSize = 16;
			scrruleHeaderFiller = 8;
			prodruleHeaderFiller = 12;
		} else if ("64".equals(archDataModel)) {
			// JVM is 64-bit.
			pointerSize = 8;
			prodruleHeaderFiller = 4;
		} else {
			pointerSize = 4;
		}
	}

	private RandomAccessFile getBinaryFile(RuleCollectionKey key) throws RuleConversionException {
		binaryFileName = key.getBinaryFileAbsoluteName();

		if (log.isDebugEnabled())
			log.debug("reading binary rule file: " + binaryFileName);

		// translate the rule file when it is missing for a non-default language.
		if (language != null && !language.equals(DEFAULT_LANGUAGE) && !(new File(binaryFileName).exists())) {
			if (!createRuleXlt(key))
				throw new RuleConversionException("Rule translation failed. key=" + key);
		}

		RandomAccessFile file;
		try {
			file = new RandomAccessFile(binaryFileName, "r");
		} catch (FileNotFoundException fnfex) {
			throw new RuleConversionException("RULE_FILE_NOT_FOUND", new String[] {binaryFileName});
		}
		return file;
	}


	private BlocItem getHeaderBloc(int headerSize) throws RuleConversionException {
		BlocItem headerBloc;
		try {
			headerBloc = new BlocItem(file, headerSize, byteSwap);
		} catch (IOException ioex) {
			throw new RuleConversionException("Error reading binary rule file header bloc: " + binaryFileName, ioex);
		}
		return headerBloc;
	}


	private boolean createRuleXlt(RuleCollectionKey key) throws RuleConversionException {
		//check if language rule
		final String language = key.getLanguage();
		if (language == null || "".equals(language.trim())) {
			return false;
		}

		boolean result = false;
		final String program = Lawson.gendir + File.separator
			+ "bin" + File.separator + "ruletran";
		final String[] cmdArray = key.getSystemCode() != null
			? new String[] {program, key.getProductLine(), language, key.getSystemCode()}
			: new String[] {program, key.getProductLine(), language};
		final String cmd = program + ' '
			+ key.getProductLine() + ' '
			+ language
			+ (key.getSystemCode() != null ? ' ' + key.getSystemCode() : "");

		try{
			if (log.isDebugEnabled())
				log.debug("execute " + cmd);

			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(cmdArray);
			// log the process's standard output and standard error
			ProcessInputStream out = new ProcessInputStream(process.getInputStream(), ProcessInputStream.TYPE_OUTPUT);
			ProcessInputStream err = new ProcessInputStream(process.getErrorStream(),ProcessInputStream.TYPE_ERROR);
			out.start();
			err.start();

			int exitValue = process.waitFor();
			if (log.isDebugEnabled())
				log.debug("exit value=" + exitValue);

			if (process.exitValue() == 1) {
				process.destroy();
				result = false;
			}
			else {
				// wait for the process to complete
				result = process.waitFor() == 0 ? true : false;
			}
		}
		catch (IOException ioex) {
			throw new RuleConversionException("XLATE_RULE_FILE_FAILED", new String[] {cmd}, ioex);
		}
		catch (InterruptedException iex) {
			throw new RuleConversionException("XLATE_RULE_FILE_FAILED", new String[] {cmd}, iex);
		}
		return result;
	}


	/**
	 * Reads the OR rules of a product line, or the SR rules of a product line
	 * and system code, and prints how many were read.
	 */
	public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("productline is required");
            System.exit(0);
        }
        
        String productLine = args[0];
        try {
            BinaryRuleReader brr = null;
            brr = new BinaryRuleReader(productLine, DEFAULT_LANGUAGE);
            Map<String, DrillRule> rules;
            if (args.length == 1) {
                rules = brr.getObjRules(new ObjRuleCollectionKey(productLine, null));
            } else {
                rules = brr.getFormRules(new FormRuleCollectionKey(productLine, args[1], null));
            }

        	System.out.println("list has " + rules.size() + " elements");
        }
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}


	/**
	 * Inner class that reads and logs the messages
	 * from standard output or standard error of a process.
	 */
	private class ProcessInputStream extends Thread {
		static final String TYPE_OUTPUT = "OUTPUT";
		static final String TYPE_ERROR = "ERROR";

		InputStream stream;
		String type;

		ProcessInputStream(InputStream stream, String type) {
			this.stream = stream;
			this.type = type;
		}

		@Override
        public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(stream);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (this.type == TYPE_ERROR)
						BinaryRuleReader.log.error(line);
					else
						BinaryRuleReader.log.info(line);
				}
			}
			catch (java.io.IOException ioe) {
				BinaryRuleReader.log.error(ioe);
			}
		}
	}
}
