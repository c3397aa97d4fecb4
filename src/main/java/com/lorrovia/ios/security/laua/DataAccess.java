/*
 * Reads LAUA security data by two routes: data areas checked out from a pooled DBDataAreaFactory
 * built at class load, and unsecured Dme requests assembled in readDatabase. Most public read
 * methods are thin wrappers that pass a file, an index name, ordered key values and a field list
 * to readDatabase, mostly against the GEN data area. The employee record-level path runs in order:
 * getEmployeeRelation picks a relation to EMPLOYEE, getEmployeeRelDBRec follows it to the first
 * related record, and getEmployeeRecordLevel reads SEC-LVL and SEC-LOCATION from that record.
 * Field-security helpers turn USERFLD rows into field-to-condition maps and evaluate those
 * conditions against a record.
 */
package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.rdtech.crtio.Executable;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.db.api.EvalSet;
import com.lorrovia.rdtech.jnilauntdll.JniLauntdll;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.util.eli.EliEnv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 *	Central place for the DB access routines used by LAUA security.
 */
public class DataAccess {

    // Coded version string kept in the .class file
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/DataAccess.java,v 1.1.4.1.2.15.4.1 2010/05/12 03:51:15 devuser Exp $";
    private static final Log LOG = LogFactory.getLog(DataAccess.class);

	/**
	 * Passed as the program identity both to data area checkouts and to every DmeRequest.
	 */
	private static final String PROGRAM_NAME = DataAccess.class.getName();
	/**
	 * Computed once at class load from a lower-cased substring match on os.name, so "Windows 10"
	 * and "windows" both select the native check in isSecurityOn.
	 */
	private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("window") != -1;

    private static EliEnv eliEnv = EliEnv.getInstance();
    /**
     * Created exactly once in the static block below and shared by every caller through
     * getDbDataAreaFactory, so every checkout from it must be matched by a checkIn.
     */
    private static DBDataAreaFactory dbDataAreaFactory;

    /**
     * Pool sizing and timing settings, filled only by the static block and then handed to the
     * factory constructor.
     */
    private static int minObjects;
    private static int softMaxObjects;
    private static int hardMaxObjects;
    private static long holdTimeOverMin;
    private static long holdTimeOverSoftMax;
    private static long maxWaitTime;
    private static int reuseLimit;

    static {
        // Each value falls back to its default when its property is absent. If any one value fails
        // to parse, for example "abc" for softMaxObjects, the catch resets all seven to defaults,
        // including values that parsed, so the configuration is applied all-or-nothing.
        try {
            minObjects = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.security.laua.minObjects", "0"));
            softMaxObjects = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.security.laua.softMaxObjects", "5"));
            hardMaxObjects = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.security.laua.hardMaxObjects", "5"));
            holdTimeOverMin = Long.parseLong(eliEnv.getProperty("com.lorrovia.ios.security.laua.holdTimeOverMin", "60000"));
            holdTimeOverSoftMax = Long.parseLong(eliEnv.getProperty("com.lorrovia.ios.security.laua.holdTimeOverSoftMax", "300000"));
            maxWaitTime = Long.parseLong(eliEnv.getProperty("com.lorrovia.ios.security.laua.maxWaitTime", "10000"));
            reuseLimit = Integer.parseInt(eliEnv.getProperty("com.lorrovia.ios.security.laua.reuseLimit", "1000"));
        } catch (Exception e) {
            // These are the same defaults used by the getProperty calls above.
            minObjects = 0;
            softMaxObjects = 5;
            hardMaxObjects = 5;
            holdTimeOverMin = 60000;
            holdTimeOverSoftMax = 300000;
            maxWaitTime = 10000;
            reuseLimit = 1000;
            if (LOG.isDebugEnabled()) {
                LOG.debug("Error configuring dig object pools from configuration file");
            }
        }
        
        // Built after the try/catch, so the factory exists once class initialisation finishes,
        // whichever path the settings took.
        dbDataAreaFactory = new DBDataAreaFactory(minObjects, softMaxObjects, hardMaxObjects, holdTimeOverMin,
                holdTimeOverSoftMax, maxWaitTime, reuseLimit);
        dbDataAreaFactory.setPoolName("IOS_LauaSecurity_DataAccess");
    }
	
	/**
	 * Calls isSecurityOn each time, so nothing is cached and a change to the marker is seen on the
	 * next call.
	 */
	public static boolean isSecurityOff() {
		return !isSecurityOn();
	}
	
	/**
	 * Checks to see if LAUA security is on or off
	 * @return true if security is on and false if security is off
	 */
	public static boolean isSecurityOn() {
		// On Windows the native library decides. Elsewhere security is on when the file ".sec"
		// exists in lawdir.
		return IS_WINDOWS ? JniLauntdll.isSecurityOn() : new File(Lawson.lawdir, ".sec").exists();	
	}
	
	
	/**
	 * Negation of isDtlSecurityOn and re-probed on every call, like isSecurityOff.
	 */
	public static boolean isDtlSecurityOff() {
		return !isDtlSecurityOn();
	}
	
	/**
	 * Checks to see whether DTL security is on or off
	 * @return true if DTL Security is on and false if DTL Security is off
	 */
	public static boolean isDtlSecurityOn() {
		// The marker is the path system/DTLSECURITY under lawdir. It is checked on every call, so
		// creating or deleting it takes effect immediately.
		return new File(Lawson.lawdir + "/system/DTLSECURITY").exists();
	}

	/**
	 * This method gets the record level for a given DBRecord
	 * @param dataArea The data area of the table we are interested in
	 * @param relDbRec The related EMPLOYEE record
	 * @param user The user for whom we are getting the security level
	 * @return the record level, or null if it could not be determined
	 * @throws AgentException
	 */
	public static RecordLevel getEmployeeRecordLevel(String dataArea, DBRecord relDbRec, LauaSecurityUser user) throws AgentException {
		RecordLevel recordLevel = null;
		DBDataArea da = null;
		DBFile empFile = null;

		try {
			// The data area is checked out under the user's id. The finally block returns it to
			// the pool even when a read throws, so the pool is not left holding it.
			da = getDbDataAreaFactory().checkOut(dataArea, PROGRAM_NAME, DBUser.makeUser(user.getId()));
			// The EMPLOYEE file is opened only for its field definitions; the values themselves
			// come from relDbRec.
			empFile = da.openFile(getEmployeeFileName(), 0);
			
			String secLevelStr = empFile.getField("SEC-LVL").getString(relDbRec, 0).trim();
			
			if (secLevelStr == null && LOG.isErrorEnabled()) {
				LOG.error("isTableHRSecured: SecLevel is null");
			}
			
			// Integer.parseInt gets the trimmed text, so " 3 " yields 3, while a blank or
			// non-numeric SEC-LVL throws NumberFormatException, which the catch blocks below do
			// not handle and which reaches the caller.
			int secLevel = Integer.parseInt(secLevelStr);
			
			String secLocation = empFile.getField("SEC-LOCATION").getString(relDbRec, 0).trim();
			
			if (secLocation == null && LOG.isErrorEnabled()) {
				LOG.error("isTableHRSecured: SecLocation is null");
			}
			
			// Combines the parsed level and the trimmed location, so SEC-LVL " 3 " and
			// SEC-LOCATION "NY  " give RecordLevel(3, "NY").
			if (secLevelStr != null && secLocation != null) {
				recordLevel = new RecordLevel(secLevel, secLocation); 
			}

			// EMPLOYEE and COMPANY are read only for this debug output and are not trimmed.
			if (LOG.isDebugEnabled()) {
				String employee = empFile.getField("EMPLOYEE").getString(relDbRec, 0);
				String company = empFile.getField("COMPANY").getString(relDbRec, 0);
				LOG.debug("isTableHRSecured: Related EMPLOYEE:");
				LOG.debug("   company=" + company);
				LOG.debug("   employee=" + employee);
				LOG.debug("   sec-lvl=" + secLevel);
				LOG.debug("   sec-location=" + secLocation);
			}
		} catch (FileNotFoundException ffe) {
			throw new SystemRuntimeException("Lawson Database", ffe);
		} catch (IOException ioe) {
			throw new SystemRuntimeException("Lawson Database", ioe);
		} finally {
			// The file is closed before the data area is checked in, so it is not still open when
			// the pooled data area is handed to another caller.
			if (empFile != null) {
				empFile.close();
			}
			
			if (da != null) {
				getDbDataAreaFactory().checkIn(da);
			}
		}
		
		return recordLevel;
	}

	/**
	 * Same parsing and RecordLevel rules as the overload above, but it uses the caller's already
	 * open EMPLOYEE DBFile and takes nothing from the pool. The caller keeps ownership of empFile
	 * and must close it, and dataArea and user are not read here.
	 */
	public static RecordLevel getEmployeeRecordLevel(String dataArea, DBRecord relDbRec, DBFile empFile, LauaSecurityUser user) throws AgentException {
		RecordLevel recordLevel = null;
		
		String secLevelStr = empFile.getField("SEC-LVL").getString(relDbRec, 0).trim();
		
		if (secLevelStr == null && LOG.isErrorEnabled()) {
			LOG.error("isTableHRSecured: SecLevel is null");
		}
		
		int secLevel = Integer.parseInt(secLevelStr);
		
		String secLocation = empFile.getField("SEC-LOCATION").getString(relDbRec, 0).trim();
		
		if (secLocation == null && LOG.isErrorEnabled()) {
			LOG.error("isTableHRSecured: SecLocation is null");
		}
		
		if (secLevelStr != null && secLocation != null) {
			recordLevel = new RecordLevel(secLevel, secLocation); 
		}

		if (LOG.isDebugEnabled()) {
			String employee = empFile.getField("EMPLOYEE").getString(relDbRec, 0);
			String company = empFile.getField("COMPANY").getString(relDbRec, 0);
			LOG.debug("isTableHRSecured: Related EMPLOYEE:");
			LOG.debug("   company=" + company);
			LOG.debug("   employee=" + employee);
			LOG.debug("   sec-lvl=" + secLevel);
			LOG.debug("   sec-location=" + secLocation);
		}
	
		
		return recordLevel;
	}

	
	
	/**
	 * Returns the name of the employee file (EMPLOYEE)
	 */
	public static String getEmployeeFileName() {
		// Shared by the relation search in getEmployeeRelation, the pooled file open and
		// readEmployee, so all three refer to the same table.
		return "EMPLOYEE";
	}
	
	

	
	/**
	 * Looks up the relations of the file by its raw dictionary name in the data area's dictionary.
	 * It returns null when no relation qualifies, and callers must handle that before calling
	 * getEmployeeRelDBRec.
	 */
	public static Relation getEmployeeRelation(String dataArea, DBFile file) throws AgentException {

		Dictionary dictionary = Dictionary.getDictionary(dataArea);
		FileInfo fileInfo = dictionary.getFileInfo(file.getRawDictFile().getName());
		Relation[] relations = fileInfo.getRelations();
		Relation empRelation = null;
		Relation fstNotReqRel = null;
		
		// A relation qualifies only if it is not one-to-many, targets EMPLOYEE (ignoring case) and
		// has condition number -1. The first required one ends the loop. Otherwise the first
		// non-required one is kept. For example, optional relation 2 and then required relation 5
		// give 5, while optional relations 2 and 7 alone give 2.
		for (int i = 0; i < relations.length; i++) {
			String fileName = relations[i].getFileName();
			if (!relations[i].isOneToMany() && getEmployeeFileName().equalsIgnoreCase(fileName)) {
				if (relations[i].getConditionNbr() == -1) {
					if (relations[i].isRequired()) {
						empRelation = relations[i];
						break;
					} else if (fstNotReqRel == null) {
						fstNotReqRel = relations[i];
					}
				}
					
			}
		}
		
		if (empRelation == null) {
			// fall back to the first non-required relation to EMPLOYEE
			empRelation = fstNotReqRel;
		}
		
		return empRelation;
	}
		
	/**
	 * Wraps the record in an EvalRecord, follows the relation by its number and returns the
	 * DBRecord of the first related record. It returns null when there is no related set or the
	 * set is empty, and any further related records are ignored.
	 */
	public static DBRecord getEmployeeRelDBRec(Relation empRelation, DBFile file, DBRecord record, LauaSecurityUser user) throws AgentException {
		DBRecord relDbRec = null;
		EvalSet evalSet = null;
		try {
			EvalRecord evalRec = EvalRecord.create(file, record);
			int empRelNbr = empRelation.getNumber();

			if (LOG.isDebugEnabled()) {
				LOG.debug("RecordLevel.getEmployeeRelDBRec for user: " + user.getId() +  ": empRelNbr:" + empRelNbr);
			}

			evalSet = evalRec.getRelatedRecords(empRelNbr);

			if (evalSet != null) {
				EvalRecord firstRelRec = evalSet.firstEval();
				if (firstRelRec != null) {
					relDbRec = firstRelRec.getDBRecord();
				}
			}

		} finally {
			// The related set is closed on every path, including when getRelatedRecords or
			// firstEval throws.
			if (evalSet != null) {
				evalSet.close();
			}
		}
		
		return relDbRec;
	}
	
	/**
	 * Neither argument is trimmed here, unlike in getSysCodeFromToken.
	 */
	public static String getSysCodeFromFile(String dataArea, String file) throws AgentException {
		return Dictionary.getDictionary(dataArea).getFileInfo(file).getSystemCode();
	}
	
	
	/**
	 * This method is used to get the system code for a given token (program name). This in turn looks up the system code
	 *  for that program
	 * @param dataArea The data area in which this program exists
	 * @param token The name of the program for which we want the system code
	 * @return The system code for the given token/program
	 */ 
	public static String getSysCodeFromToken(String dataArea, String token)  {
		try {
			// The trimmed data area is mapped to its product line name, and that name, not the
			// data area, is what Executable.getInstance is given.
			if (dataArea != null) {
				dataArea = dataArea.trim();
				dataArea = Dictionary.getProductLineName(dataArea);
			}

			if (token != null) {
				token = token.trim();
			}

			Executable executable = Executable.getInstance(dataArea, token);

			// A missing executable is logged and gives a null system code rather than an
			// exception.
			if (executable == null && LOG.isErrorEnabled()) {
				LOG.error("getSysCodeFromToken: token=" + dataArea + "/" + token + " not found in GEN/EXECUTABLE");
			}

			return executable != null ? executable.getSystemCode() : null;
		} catch (DictionaryNotFoundException dnfe) {
			throw new SystemRuntimeException("Lawson Environment", dnfe);
		} catch (IOException ioe) {
			throw new SystemRuntimeException("Lawson Database", ioe);
		}
	}
	
	/**
	 * Maps each trimmed FLDNAME to its trimmed CNDNAME. A blank condition becomes "", which
	 * getTableDataSecuredFields treats as unconditionally secured. When a field appears in two
	 * rows, the later row overwrites the earlier one in the HashMap.
	 */
	public static Map<String, String> getTableFieldConditions(String dataArea, String fileName, String secClass) throws AgentException {

		RecordSet rs = readUserFld(dataArea, fileName, secClass);
		
		Map<String, String> fieldConditions = new HashMap<String, String>(rs.size());
		
		Iterator<Record> it = rs.iterator();
		while (it.hasNext()) {
			Record record = it.next();
			fieldConditions.put(record.getFieldValue(rs.getFieldIndex("FLDNAME")).trim(), record.getFieldValue(rs.getFieldIndex("CNDNAME")).trim());
		}
		
		return fieldConditions;
	}	
	
	/**
	 * Returns the names of the fields the user may not see in this record. A field with a null or
	 * blank condition is always secured. A field whose condition cannot be loaded is skipped, so
	 * it is not secured.
	 */
	public static Set<String> getTableDataSecuredFields(String dataArea, DBFile file, DBRecord record, Map fieldConditions,
			String sUserName, String sSecClass)	throws AgentException {

		if (LOG.isTraceEnabled())
			LOG.trace("getTableDataSecuredFields() called");
		
		Set<String> returnSet = new HashSet<String>();
		Dictionary dictionary = null;

		Iterator i = fieldConditions.entrySet().iterator();

		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String fldName = (String) entry.getKey();
			String cndName = (String) entry.getValue();
			
			if (cndName != null && !"".equals(cndName)) {
				String fileName = file.getRawDictFile().getName();

				ConditionElement condElement = 
					ConditionElement.getConditionElements(dataArea, fileName, cndName, sUserName, sSecClass);
	
				if (condElement == null) {
					if (LOG.isErrorEnabled()) {
						LOG.error("Condition not found " + cndName);
					}
	
					// I think this is a problem.  Maybe we should return a Set with
					// *ALL as the only entry?
					continue;
				}
	
	
				// The dictionary is loaded at most once per call, and only when some field has a
				// condition.
				if (dictionary == null) {
					dictionary = Dictionary.getDictionary(dataArea);
				}
	
				FileInfo fileInfo = dictionary.getFileInfo(fileName);
				FieldInfo fieldInfo = fileInfo.getFieldInfo(fldName);
	
				// For a repeating field, every occurrence whose condition is false adds both the
				// base name and the zero-based name-index. "-ALL" is added only when no occurrence
				// passes. For example, PAY with three occurrences failing at 0 and 2 gives PAY,
				// PAY-0 and PAY-2. Failing at all three also adds PAY-1 and PAY-ALL.
				if (fieldInfo.getOccurrences() > 1) {
					boolean allOccurs = true;
					for (int occurs = 0; occurs < fieldInfo.getOccurrences(); occurs++) {
						if (!condElement.evalCondition(file, record, fldName, occurs)) {
							returnSet.add(fldName);
							returnSet.add(fldName + "-" + occurs);
						} else {
							allOccurs = false;
						}
					}
					if (allOccurs) {
						returnSet.add(fldName + "-ALL");
					}
				} else {
					// A single-occurrence field is evaluated at occurrence 0 and is secured when
					// the condition is false.
					if (!condElement.evalCondition(file, record, fldName, 0)) {
						returnSet.add(fldName);
					}
				}
			} else {
				returnSet.add(fldName);
			}
		}
	
		return returnSet;
	}

	/**
	 * Collects only fields whose CNDNAME is null or blank after trimming. Fields with a condition
	 * are left for getTableDataSecuredFields to evaluate against a record.
	 */
	public static Set getSecuredTableFields(String dataArea, String fileName, String secClass) throws AgentException {
		
		RecordSet rs = readUserFld(dataArea, fileName, secClass);
		
		Set securedFields = new HashSet();
		
		// user data field security set is from USERFLD
		// fill up a Set with all the field names that are secured without a condition
		Iterator<Record> it = rs.iterator();
		while (it.hasNext()) {
			Record record = it.next();
			String val = record.getFieldValue(rs.getFieldIndex("CNDNAME"));
			if (val == null || val.trim().length() == 0) {
				val = record.getFieldValue(rs.getFieldIndex("FLDNAME")).trim();
				securedFields.add(val);
			}
		}
		
		return securedFields;
	}
	
	
	

	/**
	 * Keys EMPSET1 by company and then employee and returns Supervisor. Passing the user makes the
	 * request run with the user's profile.
	 */
	public static RecordSet readEmployee(String dataArea, String company, String employee, LauaSecurityUser user) throws AgentException {
		return readDatabase(dataArea, getEmployeeFileName(), "EMPSET1", new String[] { company, employee }, new String[] { "Supervisor" }, user);
	}
	
	/**
	 * Keys HRSUPER by company and supervisor code and returns Employee and Super-Rpts-To under the
	 * user's profile.
	 */
	public static RecordSet readHrSuper(String dataArea, String company, String superCode, LauaSecurityUser user) throws AgentException {
		return readDatabase(dataArea, "HRSUPER", "HSUSET1", new String[] { company, superCode }, new String[] { "Employee", "Super-Rpts-To" }, user);
	}
	
	/**
	 * Starts the recursive search with an empty list of visited groups.
	 */
	public static boolean isItemInGroup(String item, String group, String fileName, String fieldName, String itemType, String groupType) throws AgentException {
		return isItemInGroup(item, group, fileName, fieldName, itemType, groupType, new ArrayList());
	}

	public static RecordSet readExecutable(String dataArea, String token) throws AgentException {
		// The data area is trimmed and mapped to its product line name before keying EXESET1,
		// while the token is passed untrimmed.
		try {
			if (dataArea != null) {
				dataArea = dataArea.trim();
				dataArea = Dictionary.getProductLineName(dataArea);
			}
		
			
		} catch (DictionaryNotFoundException dnfe) {
			throw new SystemRuntimeException("Lawson Environment", dnfe);
		} 

	
		
		return readDatabase("GEN", "EXECUTABLE", "EXESET1", new String[] { dataArea, token }, new String[] { "Category" });
	}

	public static RecordSet readJobStep(String jobName, String userName) throws AgentException {
		// JSTSET2 takes the user name first, the reverse of this method's parameter order.
		return readDatabase("GEN", "JOBSTEP", "JSTSET2", new String[] { userName, jobName }, new String[] { "Productline", "Project", "Token" });
	}
	
	public static RecordSet readSysFile(String dataArea, String file) throws AgentException {
		return readDatabase("GEN", "SYSFILE", "SFLSET2", new String[] { dataArea, file }, new String[] { "SystemCode" });
	}
	
	public static RecordSet readUserCat(String dataArea, String sysCode, String secClass) throws AgentException {
		// A null field list means no field names are set on the request.
		return readDatabase("GEN", "USERCAT", "UCTSET2", new String[] { secClass, dataArea, sysCode }, null);
	}

	public static RecordSet readUserCndElm(String dataArea, String fileName, String cndName) throws AgentException {
		// The key order is data area, file, condition name, and the fields come back in
		// condition-line order of request.
		return readDatabase("GEN", "USERCNDELM", "UCESET1", new String[] { dataArea, fileName, cndName }, new String[] { 
				"CndLine", "leftParen", "fldName", "operator", "fldType", "fldValue", "rightParen", "conjunction" }); 
	}
	
	public static RecordSet readUserPrdCnd(String dataArea, String secClass) throws AgentException {
		return readDatabase("GEN", "USERPRDCND", "UPCSET1", new String[] { dataArea, secClass }, new String[] { "SECCLASS", "PRODUCTLINE", "CNDNAME", "FILLER2" });
	}
	
	public static RecordSet readUserCndElm(String dataArea, String cndName) throws AgentException {
		// Only the data area is keyed, so the rows cover every file and condition there. fileName
		// and cndName are returned as fields so the caller can filter.
		return readDatabase("GEN", "USERCNDELM", "UCESET1", new String[] { dataArea }, new String[] { "fileName", "cndName", "CndLine", "leftParen", "fldName", "operator", "fldType", "fldValue", "rightParen", "conjunction" }); 
	}

	/**
	 * Element security conditions are the USERCNDELM rows with a blank file name; fileName is the
	 * file their elements are matched against by the caller.
	 */
	public static RecordSet getElementSecurityConditions(String dataArea, String fileName) throws AgentException {
		return readDatabase("GEN", "USERCNDELM", "UCESET1", new String[] { dataArea, "" }, new String[] { "CndLine", "leftParen", "fldName", "operator", "fldType", "fldValue", "rightParen", "conjunction", "CNDNAME" }); 
	}

	public static RecordSet readElementSecurity(String dataArea, String secClass) throws AgentException {
		// Keyed by data area only, returning the condition name, field, value and file of each
		// element row.
		return readDatabase("GEN", "USERCNDELM", "UCESET1", new String[] { dataArea }, new String[] { "CNDNAME", "FLDNAME", "FLDVALUE", "FILENAME" }); 
	}
	
	public static RecordSet readUserExe(String dataArea, String token, String secClass) throws AgentException {
		
		return readDatabase("GEN", "USEREXE", "UEXSET1", new String[] { dataArea, secClass, token }, null);
	}

	public static RecordSet readUserDrill(String dataArea, String drillId, String secClass) throws AgentException {

		return readDatabase("GEN", "USERDRILL", "UDRSET2", new String[] { secClass, dataArea, drillId }, null);
	}
	
	/**
	 * Reads the USERFILCND rows for the class and file, then loads the condition elements for each
	 * row's trimmed CNDNAME, giving one RecordSet per condition row.
	 */
	public static Set readUserFilCndElms(String dataArea, String fileName, String secClass) throws AgentException {
		Set<RecordSet> recordSets = new HashSet<RecordSet>();
		RecordSet records = readDatabase("GEN", "USERFILCND", "UFCSET1", new String[] {dataArea, secClass, fileName}, null);
		Iterator<Record> it = records.iterator();
		while  (it.hasNext()) {
			recordSets.add(readUserCndElm(dataArea, fileName, it.next().getFieldValue(records.getFieldIndex("CNDNAME")).trim()));
		}
		return recordSets;
	}

	public static RecordSet readUserFilCnd(String dataArea, String fileName, String secClass) throws AgentException {
		return readDatabase("GEN", "USERFILCND", "UFCSET1", new String[] {dataArea, secClass, fileName}, null);
	}
	
	public static RecordSet readUserFile(String dataArea, String fileName, String secClass) throws AgentException {
		return readDatabase("GEN", "USERFILE", "UFLSET1", new String[] {dataArea, secClass, fileName}, null);
	}

	/**
	 * Shared source for getTableFieldConditions and getSecuredTableFields, which each read FLDNAME
	 * and CNDNAME by index lookup.
	 */
	public static RecordSet readUserFld(String dataArea, String fileName, String secClass) throws AgentException {
		return readDatabase("GEN", "USERFLD", "UFDSET1", new String[] {dataArea, secClass, fileName}, new String[] { "FLDNAME", "CNDNAME" });
	}

	/**
	 * This returns the trimmed SecClass of the first USER record, or null when the user has no
	 * USER record. value[0][0] is the first value of the only requested field.
	 */
	public static String getUserSecClass(String uid) throws AgentException {
		
		RecordSet recordSet = readDatabase("GEN", "USER", "USRSET1",  new String[] { uid }, new String[] { "SecClass" });
		
		if (recordSet.size() <= 0) {
			if (LOG.isErrorEnabled()) {
				LOG.error("getUserSecClass: no security class found for user " + uid);
			}
			return null;
		}
		
		// Only the first record is read.
		Record record = recordSet.iterator().next();
		
		String[][] value = record.getValues();
		
		return value[0][0].trim();
	}
	
	public static RecordSet readUserKey(String dataArea, String systemCode, String secClass) throws AgentException {
		
		RecordSet records = readDatabase("GEN", "USERKEY", "UKYSET2", new String[]{secClass,dataArea,systemCode}, 
				new String[]{"FrCompany", "ToCompany", "FrProcLevel", "ToProcLevel", "AccessLevel"});
		
		// When the specific system code has no rows, the read is retried with an empty system code
		// key. For example, no rows for (class, area, "HR") leads to a second read of (class,
		// area, "").
		if (records.size() <= 0) {
			records = readDatabase("GEN", "USERKEY", "UKYSET2", new String[]{secClass,dataArea,""},
					new String[] { "FrCompany", "ToCompany", "FrProcLevel", "ToProcLevel", "AccessLevel" });
		}
		
		return records;
	}
	
	public static RecordSet readUserProd(String dataArea, String secClass) throws AgentException {
		return readDatabase("GEN", "USERPROD", "UPLSET2",  new String[] { secClass, dataArea }, null);
	}
	
	public static RecordSet readUserRecLvl(String dataArea, String secClass) throws AgentException {
		return readDatabase("GEN", "USERRECLVL", "URLSET1", new String[] { dataArea, secClass }, new String[] { "SecLevel", "SecLocation" });
	}
	
	public static RecordSet readUserScrForInvalidFcPair(String dataArea, String token, String secClass) throws AgentException {
		// Same USERSCR key as readUserScrForInvalidFcs, but it returns the invalidfcpair field
		// instead.
		return readDatabase("GEN", "USERSCR", "USCSET1",  new String[] { dataArea, token, secClass }, new String[] { "invalidfcpair" });
	}
	
	public static RecordSet readUserScrForInvalidFcs(String dataArea, String token, String secClass) throws AgentException {
		return readDatabase("GEN", "USERSCR", "USCSET1",  new String[] { dataArea, token, secClass }, new String[] { "invalidfcs" });
	}
	public static RecordSet readUserTab(String dataArea, String token, String secClass) throws AgentException {
		return readDatabase("GEN", "USERTAB", "UTBSET2",  new String[] { secClass, dataArea, token }, new String[] { "tabname", "tabnbr" });
	}
	
	/**
	 * Depth-first search. First it checks whether the item is a direct member under the key
	 * (group, item, itemType). Otherwise it records the group as visited and recurses into each
	 * member row whose Type equals groupType. The shared checkedGroups list stops cycles: if A
	 * contains B and B contains A, A is marked, B is searched and marked, and A is not revisited.
	 */
	private static boolean isItemInGroup(String item, String group, String fileName, String fieldName, String itemType, String groupType, List<String> checkedGroups) throws AgentException {

        // check whether the item is directly in the group, otherwise search its sub-groups
		boolean itemInGroup = false;

		// No index is named, so the request relies on the key values alone.
		RecordSet records = readDatabase("GEN", fileName, null, new String[] {group, item, itemType}, new String[] { fieldName, "Type" });
		
		if (records.size() > 0) {
			itemInGroup = true;
		} else {
			checkedGroups.add(group);
			
			records = readDatabase("GEN", fileName, null, new String[] {group}, new String[] { fieldName, "Type" });
			Iterator<Record> it = records.iterator();
			// The loop stops at the first sub-group that finds the item.
			while (!itemInGroup && it.hasNext()) {
				Record record = it.next();
				// Value 0 is the fieldName column and value 1 is Type, following the field list
				// order given at the read above.
				if (record.getFieldValue(1).equals(groupType) && !checkedGroups.contains(record.getFieldValue(0))) {
					itemInGroup = isItemInGroup(item, record.getFieldValue(0), fileName, fieldName, itemType, groupType, checkedGroups);
				}
			}
		}
		
		return itemInGroup;
	}

	/**
	 * Without a user, the request in the overload below runs without a user profile.
	 */
	private static RecordSet readDatabase(String dataArea, String file, String index, String[] keyValues, String[] fieldNames) throws AgentException {
		return readDatabase(dataArea, file, index, keyValues, fieldNames, null);
	}

	private static RecordSet readDatabase(String dataArea, String file, String index, String[] keyValues, String[] fieldNames, LauaSecurityUser user) throws AgentException {
		DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, dataArea, file);
		// Every read in this class passes through here, so each request is marked unsecured
		// whether or not a user is given.
		dmeRequest.setSecured(false);
		Dme dme = new Dme();

		// Null index, key or field arguments leave that part of the request unset.
		if (index != null) {
			dmeRequest.setIndexName(index);
		}

		if (keyValues != null) {
			dmeRequest.setKeyValues(keyValues);
		}

		if (fieldNames != null) {
			dmeRequest.setFieldNames(fieldNames);
		}			

		// The user's profile is applied only when a user was supplied.
		return user == null ? dme.executeRequest(dmeRequest) : dme.executeRequest(dmeRequest, user.getUserProfile());
	}

	/**
	 * Callers that check out a data area from this shared factory must check it back in, as
	 * getEmployeeRecordLevel does in its finally block.
	 */
	public static DBDataAreaFactory getDbDataAreaFactory() {
		return dbDataAreaFactory;
	}
}
