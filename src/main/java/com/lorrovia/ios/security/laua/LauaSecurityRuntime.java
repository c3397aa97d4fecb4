/*
 * Answers access questions for one user at a time by turning the UserProfile into a
 * LauaSecurityUser and its security class, then checking data areas, system codes, tables, drill
 * rules, tokens, tabs, executables, jobs, printers, job queues, distribution groups and batch
 * users against DataAccess lookups. Checks are layered: most table and token paths pass a data
 * area gate, then a system code gate, then the object itself. Record-level checks (company and
 * process level ranges, element and file conditions, HR record levels, MyData) run only after
 * those pass. Results and parsed lookups live in static caches, guarded by the maps' own monitors
 * or by paired lock objects and keyed by security class plus object names. refreshCache empties
 * them all and rereads security.cfg, which the static initializer must have read before the
 * company and process level helpers can find any fields.
 */
package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.ObjView;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.lawsec.api.LawsonSecurity;
import com.lorrovia.lawsec.api.job.Job;
import com.lorrovia.lawsec.api.job.Report;
import com.lorrovia.lawsec.author.mgr.PersistenceContext;
import com.lorrovia.lawsec.author.mgr.PersistenceMgr;
import com.lorrovia.lawsec.db.DBThinConnection;
import com.lorrovia.lawsec.db.DBThinFieldInfo;
import com.lorrovia.lawsec.db.DBThinTableInfo;
import com.lorrovia.lawsec.db.DataTable;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.rdtech.util.Translate;
import com.lorrovia.rdtech.util.UnivCfg;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state: every cache and field list is static, so separate instances, such as
 * the one isReportSecured creates, see the same cached results. Results compared by identity (==
 * NO_ACCESS) rely on the caches storing the shared LauaSecurityResult constants for denials.
 */
public class LauaSecurityRuntime implements IosSecurityRuntime {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/LauaSecurityRuntime.java,v 1.1.4.1.2.51.2.4 2010/05/25 07:39:40 builduser Exp $";

    private static final Log LOG = LogFactory.getLog(LauaSecurityRuntime.class);

    // default process level ranges, alpha sort
    private static final String PROCESS_LEVEL_LOW_VALUE = "!";

    /**
     * Fifteen tildes. Together with PROCESS_LEVEL_LOW_VALUE "!" it marks an open end of a process
     * level range. isInRangeNumeric turns these two into Long.MIN_VALUE and Long.MAX_VALUE, and
     * isDigit counts them as digits so they do not force an alphabetic comparison. isInRangeAlpha
     * tests the same literals to skip a bound.
     */
    private static final String PROCESS_LEVEL_HIGH_VALUE = "~~~~~~~~~~~~~~~"; // 15

    /**
     * Type codes for DataAccess.isItemInGroup are the decimal text of a character's byte value, so
     * (byte) 'L' yields "76" and (byte) 'P' yields "80". Every group-type constant, including
     * JOB_QUEUE_GROUP_TYPE, holds "71", so the group side of each lookup uses the same code.
     */
    private static final String DISTRIBUTION_LIST_TYPE = Byte.toString((byte) 'L');

    private static final String DISTRIBUTION_LIST_GROUP_TYPE = Byte.toString((byte) 'G');

    /**
     * Already decimal text. On OS400, isJobQueueSecured parses it and passes the number through
     * Translate.toEbcdic before the lookup, while other platforms send it as is.
     */
    private static final String JOB_QUEUE_TYPE = "74";

    private static final String JOB_QUEUE_GROUP_TYPE = "71";

    private static final String PRINTER_TYPE = Byte.toString((byte) 'P');

    private static final String PRINTER_GROUP_TYPE = Byte.toString((byte) 'G');

    private static final String USER_TYPE = Byte.toString((byte) 'U');

    private static final String USER_GROUP_TYPE = Byte.toString((byte) 'G');

    /**
     * Shared by isBatchUserSecured and isBatchUserViewReportSecured. Both build four-part keys of
     * two booleans, the login id and the target user name, and store ALL_ACCESS or NO_ACCESS.
     */
    private static Map<String, LauaSecurityResult> s_batchUserCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Key is secClass::dataArea. Values are NO_ACCESS or PARTIAL_ACCESS, and both
     * isDataAreaSecured overloads read and write the same entries.
     */
    private static Map<String, LauaSecurityResult> s_dataAreaCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Key is the user's DistributionGroup attribute plus the requested group, so every user with
     * the same attribute shares an entry regardless of security class.
     */
    private static Map<String, LauaSecurityResult> s_distributionGroupCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Key is secClass::dataArea::upper-cased rule id. Values come either from the table check or
     * from the drill lookup.
     */
    private static Map<String, IosSecurityResult> s_drillCache = Collections
            .synchronizedMap(new HashMap<String, IosSecurityResult>());

    private static Map s_genUserCache = Collections.synchronizedMap(new HashMap());

    /**
     * Key joins JobQueueGroup, AllowJobQueue and the queue name, so a change to either attribute
     * produces a new entry rather than reusing an earlier answer.
     */
    private static Map<String, LauaSecurityResult> s_jobQueueCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Key is PrinterGroup::printerName. Printer names are not case-folded before keying.
     */
    private static Map<String, LauaSecurityResult> s_printerCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Key is secClass::dataArea::systemCode. NO_ACCESS is stored when readUserCat returns rows,
     * and PARTIAL_ACCESS otherwise.
     */
    private static Map<String, LauaSecurityResult> s_systemCodeCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Key joins class, data area, token, tab name and tab number. Values are NO_ACCESS or
     * PARTIAL_ACCESS.
     */
    private static Map<String, LauaSecurityResult> s_tabCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Values are whatever isFileSecured returned, including partial results that carry secured
     * field sets. Readers cast them to LauaSecurityResult.
     */
    private static Map<String, IosSecurityResult> s_tableCache = Collections
            .synchronizedMap(new HashMap<String, IosSecurityResult>());

    /**
     * Holds two key shapes: secClass::executable from isExecutableSecured and
     * secClass::dataArea::token::actionCode from isTokenSecured.
     */
    private static Map<String, LauaSecurityResult> s_tokenCache = Collections
            .synchronizedMap(new HashMap<String, LauaSecurityResult>());

    /**
     * Filled by loadSecurityCfg in file order with upper-cased names. getCompanyField resolves
     * these names against each file's dictionary.
     */
    private static List<String> s_companyFields = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Same as the company list, but for lines starting with PROC LEVEL. Read by
     * getProcessLevelFields.
     */
    private static List<String> s_processLevelFields = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Maps a file name to the DBField objects matching s_companyFields. Entries are written only
     * under s_fileCompanyFieldMapLock but read first without it, in a double-checked pattern.
     * Entries are keyed by file name alone, so the same file name in two data areas shares one
     * list.
     */
    private static HashMap s_fileCompanyFieldMap = new HashMap();

    private static Object s_fileCompanyFieldMapLock = new Object();

    /**
     * Maps a file name to the process level DBFields of that file. Built by getProcessLevelFields
     * with the same double-checked locking as the company map.
     */
    private static HashMap s_fileProcLvlFieldMap = new HashMap();

    private static Object s_fileProcLvlFieldMapLock = new Object();

    /**
     * Key is secClass::dataArea::systemCode::company::processLevel with trimmed values. Stores the
     * outcome of getDataCPSecured computed with isFcUpdate false.
     */
    private static Map<String, Boolean> s_cpSecurityResultCache = Collections
            .synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Key is secClass::dataArea::systemCode. Each value is the parsed USERKEY rows as Object[]:
     * [0] from-company Integer, [1] to-company Integer, [2] from-level, [3] to-level, [4]
     * inquiry-only Boolean, [5] a Boolean flag. An empty list is cached too, so classes without
     * rows do not query again.
     */
    private static HashMap<String, ArrayList<Object[]>> s_cpSecurityCache = new HashMap<String, ArrayList<Object[]>>();

    private static Object s_cpSecurityCacheLock = new Object();

    /**
     * Maps the key dataArea::fileName::secClass to the trimmed CNDNAME values from readUserFilCnd.
     */
    private static Map s_fileCndNamesCache = new HashMap();

    private static Object s_fileCndNamesCacheLock = new Object();

    /**
     * Same key shape, mapping to the list of element-type condition names built by
     * newElementSecurityConditions.
     */
    private static Map s_fileElementSecurityCache = new HashMap();

    private static Object s_fileElementSecurityCacheLock = new Object();

    /**
     * Key uses single colons, dataArea:fileName:secClass, and maps to the field-to-condition maps
     * from newTableFieldConditions.
     */
    private static Map s_tableFieldCndsCache = new HashMap();

    private static Object s_tableFieldCndsCacheLock = new Object();

    /**
     * Access level text that marks a USERKEY row as inquiry only. getCPSecurity compares against
     * the same "0".
     */
    private static final String INQUIREONLY = "0";

    static {
        // Runs once when the class loads. loadSecurityCfg must fill the field lists before
        // getCompanyField or getProcessLevelFields build their per-file maps, or files would be
        // cached with no company or process level fields. A missing or unreadable security.cfg
        // surfaces as SystemRuntimeException, and an exception thrown from a static initializer
        // makes the class fail to initialize.
        loadSecurityCfg();
        MyDataSecurity.setupMyData();
    }

    /**
     * Load Security cfg
     */
    private static void loadSecurityCfg() {
        // Appends to the lists without clearing them, which is why refreshCache clears them first.
        // A line counts only if it begins exactly with COMPANY or PROC LEVEL; the rest of that
        // line is trimmed and upper-cased. For example, "PROC LEVEL   proc-lvl" adds "PROC-LVL"
        // and "COMPANY co" adds "CO". Other lines, including ones with leading spaces, are
        // ignored.
        BufferedReader in = null;
        String line = null;
        String key = null;

        try {
            in = new BufferedReader(new FileReader(Lawson.lawdir + "/system/security.cfg"));
            // readLine returns null at end of file, which ends the loop. An empty file leaves both
            // lists empty, and no company or process level checks then apply to tables.
            while ((line = in.readLine()) != null) {
                if (line.startsWith("COMPANY")) {
                    key = line.substring("COMPANY".length()).trim().toUpperCase();
                    s_companyFields.add(key);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("found company fields (" + key + ")");
                    }
                } else if (line.startsWith("PROC LEVEL")) {
                    key = line.substring("PROC LEVEL".length()).trim().toUpperCase();
                    s_processLevelFields.add(key);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("found proc level fields (" + key + ")");
                    }
                }
            }
        } catch (IOException ioe) {
            throw new SystemRuntimeException("Lawson Security", ioe);
        } finally {
            // Closing happens whether reading succeeded or failed. A failure while closing is
            // swallowed so it cannot hide the outcome of the read.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * isDataAreaSecured
     * 
     * @param dataArea
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isDataAreaSecured(String dataArea, UserProfile user) throws IosSecurityException {
        // Decides whether the user's security class can use a data area. Security off gives
        // ALL_ACCESS. Otherwise the class needs at least one row from readUserProd, except for the
        // GEN data area, which is allowed without rows. The answer is cached per class and data
        // area and is NO_ACCESS or PARTIAL_ACCESS, never ALL_ACCESS while security is on. dataArea
        // must be non-null because it is upper-cased first.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isDataAreaSecured() called");
        }

        // Built before the security-off test so the class is at hand for the cache key. The user
        // id is also read for logging.
        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // dataArea values on database are uppercased and trimmed
        dataArea = dataArea.toUpperCase().trim();

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isDataAreaSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            String secClass = lauaUser.getSecClass();
            String resultKey = secClass + "::" + dataArea;
            LauaSecurityResult result;

            // The check and the insert both happen inside the map's monitor, so concurrent callers
            // compute a missing key once. The database read runs while the lock is held, so all
            // data area lookups wait behind it.
            synchronized (s_dataAreaCache) {

                if (!s_dataAreaCache.containsKey(resultKey)) {
                    // Here rows mean permission: zero rows from readUserProd means no access. This
                    // is the opposite of readUserCat in the system code check.
                    boolean noAccess = (DataAccess
                            .readUserProd(dataArea, secClass)
                            .size() == 0);

                    // Example: class "C1" with no product row for "GEN" still gets PARTIAL_ACCESS,
                    // while the same class with no row for "AP" gets NO_ACCESS.
                    if (noAccess && "GEN".equals(dataArea)) {
                        noAccess = false; // All environments auto allow access
                        // to the GEN data area.
                    }
                    s_dataAreaCache.put(resultKey, noAccess ? LauaSecurityResult.NO_ACCESS
                            : LauaSecurityResult.PARTIAL_ACCESS);
                }
                result = s_dataAreaCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isDataAreaSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; secClass: " + secClass + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isDataAreaSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; secClass: " + secClass + ")");
                }
            }
            return result;
        } catch (AgentException ae) {
            // The AgentException key is carried over, so callers see the original message key.
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isDataAreaSecured

    /**
     * isDataAreaSecured - according to secuiclass name
     * 
     * @param dataArea
     * @param secClassName
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    private IosSecurityResult isDataAreaSecured(String dataArea, String secClassName) throws IosSecurityException {
        // Same lookup as the public overload, but starting from a class name. It skips the
        // security-off test, case folding and the GEN exception. Callers in this class pass values
        // they have already upper-cased and call it only after their own security-off handling.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isDataAreaSecured() called");
        }

        try {
            // Same key shape as the public overload, so whichever overload fills an entry first
            // supplies the answer for both.
            String resultKey = secClassName + "::" + dataArea;
            LauaSecurityResult result;

            synchronized (s_dataAreaCache) {

                if (!s_dataAreaCache.containsKey(resultKey)) {
                    boolean noAccess = (DataAccess
                            .readUserProd(dataArea, secClassName)
                            .size() == 0);
                    s_dataAreaCache.put(resultKey, noAccess ? LauaSecurityResult.NO_ACCESS
                            : LauaSecurityResult.PARTIAL_ACCESS);
                }
                result = s_dataAreaCache.get(resultKey);

                if (LOG.isDebugEnabled()) {
                    if (result.isNoAccess()) {
                        LOG.debug("isDataAreaSecured no access (dataArea: " + dataArea + "; secClass: " + secClassName
                                + ")");
                    } else {
                        LOG.debug("isDataAreaSecured partial access (dataArea: " + dataArea + "; secClass: "
                                + secClassName + ")");
                    }
                }
            }
            return result;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isDataAreaSecured

    /**
     * isReportSecured
     * 
     */
    public IosSecurityResult isReportSecured(Report myReport, UserProfile user) throws IosSecurityException {
        // Checks a report as its product line data area, then its token with the inquiry action
        // code "I". Any NO_ACCESS denies. Passing both returns ALL_ACCESS even when the token
        // result was partial, so secured token fields are not carried into the report result.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isReportSecured() called");
        }

        String productLine = myReport.getProductLine();
        String tokenName = myReport.getToken();

        // A fresh instance is enough because every cache is static.
        LauaSecurityRuntime runtime = new LauaSecurityRuntime();

        try {
            IosSecurityResult isDataAreaSecured = runtime.isDataAreaSecured(productLine, user);

            if (isDataAreaSecured.isNoAccess()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isReportSecured no access (user: " + user.getId() + "; DataAreaSecured: "
                            + isDataAreaSecured.isNoAccess() + ")");
                }

                return LauaSecurityResult.NO_ACCESS;
            }

            // Passing "I" makes isTokenSecured also test "I" against the token's invalid function
            // codes.
            IosSecurityResult isTokenSecured = runtime.isTokenSecured(productLine, tokenName, "I", user);

            if (isTokenSecured.isNoAccess()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isReportSecured no access (user: " + user.getId() + "TokenSecured: "
                            + isTokenSecured.isNoAccess() + ")");
                }

                return LauaSecurityResult.NO_ACCESS;
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("isReportSecured all access (user: " + user.getId() + ")");
            }

            return LauaSecurityResult.ALL_ACCESS;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    }

    /**
     * isSystemCodeSecured
     * 
     * @param dataArea
     * @param systemCode
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isSystemCodeSecured(String dataArea, String systemCode, UserProfile user)
            throws IosSecurityException {
        // Checks the security class against a system code within a data area. Null arguments deny
        // first, even before the security-off test. Then the data area gate runs, and finally any
        // readUserCat rows for the class deny. The answer is cached as NO_ACCESS or
        // PARTIAL_ACCESS.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isSystemCodeSecured() called");
        }

        // return secured if either is null
        if ((dataArea == null) || (systemCode == null)) {
            // If getSysCodeFromToken returns null for a token, isTokenSecured and isTabSecured
            // arrive here and deny.
            return LauaSecurityResult.NO_ACCESS;
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // dataArea & systemcode values on database are uppercased
        dataArea = dataArea.toUpperCase();
        systemCode = systemCode.toUpperCase();

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isSystemCodeSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            // Identity comparison works because the data area cache stores the shared NO_ACCESS
            // constant.
            IosSecurityResult isDataAreaSecured = isDataAreaSecured(dataArea, user);

            if (LauaSecurityResult.NO_ACCESS == isDataAreaSecured) {
                return LauaSecurityResult.NO_ACCESS;
            }

            String secClass = lauaUser.getSecClass();
            String resultKey = secClass + "::" + dataArea + "::" + systemCode;
            LauaSecurityResult result;

            synchronized (s_systemCodeCache) {

                if (!s_systemCodeCache.containsKey(resultKey)) {
                    // Here rows mean denial: any readUserCat row for the class, data area and
                    // system code gives NO_ACCESS, and no row gives PARTIAL_ACCESS.
                    boolean noAccess = (DataAccess
                            .readUserCat(dataArea, systemCode, secClass)
                            .size() > 0);
                    s_systemCodeCache.put(resultKey, noAccess ? LauaSecurityResult.NO_ACCESS
                            : LauaSecurityResult.PARTIAL_ACCESS);

                }
                result = s_systemCodeCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isSystemCodeSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; systemCode: " + systemCode + "; secClass: " + secClass + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isSystemCodeSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; systemCode: " + systemCode + "; secClass: " + secClass + ")");
                }
            }
            return result;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isSystemCodeSecured

    /**
     * isSystemCodeSecured according to given secClassName instead of using user
     * profile
     * 
     * @param dataArea
     * @param systemCode
     * @param secClassName
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    private IosSecurityResult isSystemCodeSecured(String dataArea, String systemCode, String secClassName)
            throws IosSecurityException {
        // Class-name variant with no case folding, null checks, security-off test or data area
        // gate. isTableSecured, isTableDataSecured and isHREmpSecured call it after the
        // security-off test and the data area gate have run upstream.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isSystemCodeSecured() called");
        }

        try {
            // Shares keys with the public overload.
            String resultKey = secClassName + "::" + dataArea + "::" + systemCode;
            LauaSecurityResult result;

            synchronized (s_systemCodeCache) {

                if (!s_systemCodeCache.containsKey(resultKey)) {
                    boolean noAccess = (DataAccess
                            .readUserCat(dataArea, systemCode, secClassName)
                            .size() > 0);
                    s_systemCodeCache.put(resultKey, noAccess ? LauaSecurityResult.NO_ACCESS
                            : LauaSecurityResult.PARTIAL_ACCESS);

                }
                result = s_systemCodeCache.get(resultKey);

                if (LOG.isDebugEnabled()) {
                    if (result.isNoAccess()) {
                        LOG.debug("isSystemCodeSecured no access (dataArea: " + dataArea + "; systemCode: "
                                + systemCode + "; secClass: " + secClassName + ")");
                    } else {
                        LOG.debug("isSystemCodeSecured partial access (dataArea: " + dataArea + "; systemCode: "
                                + systemCode + "; secClass: " + secClassName + ")");
                    }
                }
            }
            return result;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isSystemCodeSecured

    /**
     * isTableSecured
     * 
     * @param dataArea
     * @param table
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isTableSecured(String dataArea, String table, String actionCode, UserProfile user)
            throws IosSecurityException {
        // Checks table access. Security off or the GEN data area gives ALL_ACCESS. Otherwise the
        // data area gate runs, then the system code of the table's file, and finally
        // isFileSecured, whose result is cached per class, data area and table. The result may be
        // a partial one listing secured fields. dataArea and table must be non-null because both
        // are upper-cased.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTableSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // dataArea & table values on database are uppercased
        dataArea = dataArea.toUpperCase();
        table = table.toUpperCase();

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isTableSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; dataArea: " + dataArea + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            // table security is all access if the table is in the GEN
            // dataArea.
            if ("GEN".equals(dataArea)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isTableSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; dataArea: " + dataArea + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }
            String secClassName = lauaUser.getSecClass();

            IosSecurityResult isDataAreaSecured = isDataAreaSecured(dataArea, secClassName);

            if (LauaSecurityResult.NO_ACCESS == isDataAreaSecured) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // The system code comes from the file definition in the data area. The private system
            // code check is used because the data area gate has already passed.
            String systemCode = DataAccess.getSysCodeFromFile(dataArea, table);
            IosSecurityResult isSystemCodeSecured = isSystemCodeSecured(dataArea, systemCode, secClassName);

            if (LauaSecurityResult.NO_ACCESS == isSystemCodeSecured) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // Same key as the private isTableSecured, so either overload can fill the entry the
            // other reads.
            String resultKey = secClassName + "::" + dataArea + "::" + table;
            LauaSecurityResult result;

            synchronized (s_tableCache) {

                if (!s_tableCache.containsKey(resultKey)) {
                    // isFileSecured runs under the map monitor, so its database and element
                    // security reads block other table checks until it returns.
                    s_tableCache.put(resultKey,
                                     isFileSecured(dataArea, table, secClassName, lauaUser.getUserName()));
                }
                result = (LauaSecurityResult) s_tableCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isTableSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; table: " + table + ")");
                } else if (!result.isAllAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isTableSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; table: " + table + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isTableSecured all access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; table: " + table + ")");
                }
            }
            return result;
        } catch (IosSecurityException ise) {
            // Passed on unchanged, ahead of the AgentException handler.
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isTableSecured

    /**
     * isTableSecured - according to secClassName instea of Using UserProfile
     * 
     * @param dataArea
     * @param table
     * @param secClassName
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    private IosSecurityResult isTableSecured(String dataArea, String table, String secClassName, String sUserName)
            throws IosSecurityException {
        // Performs only the cached isFileSecured step of the public overload, with no security-off
        // test, GEN shortcut, data area gate or system code gate. isTableDataSecured and
        // isHREmpSecured call it after those gates have run on their path.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTableSecured() called");
        }

        try {
            String resultKey = secClassName + "::" + dataArea + "::" + table;
            LauaSecurityResult result;

            synchronized (s_tableCache) {

                if (!s_tableCache.containsKey(resultKey)) {
                    s_tableCache.put(resultKey,
                                     isFileSecured(dataArea, table, secClassName, sUserName));
                }
                result = (LauaSecurityResult) s_tableCache.get(resultKey);

                if (LOG.isDebugEnabled()) {
                    String msg;

                    if (result.isNoAccess()) {
                        msg = "isTableSecured no access (secClassName: " + secClassName + "; dataArea: " + dataArea
                                + "; table: " + table + ")";
                    } else if (!result.isAllAccess()) {
                        msg = "isTableSecured partial access (secClassName: " + secClassName + "; datarea: "
                                + dataArea + "; table: " + table + ")";
                    } else {
                        msg = "isTableSecured partial access (secClassName: " + secClassName + "; datarea: " + dataArea
                                + "; table: " + table + ")";
                    }
                    LOG.debug(msg);
                }
            }
            return result;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isTableSecured

    /**
     * isDrillSecured
     * 
     * @param dataArea
     * @param drillRule
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isDrillSecured(String dataArea, DrillRule drillRule, UserProfile user)
            throws IosSecurityException {
        // Allows a drill rule when its table passes the full public table check, an object view's
        // related file also passes isFileSecured, and readUserDrill finds no row for the class.
        // The result is NO_ACCESS or ALL_ACCESS, cached per class, data area and upper-cased rule
        // id.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isDrillSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // dataArea & drillRuleName values on database are uppercased
        dataArea = dataArea.toUpperCase();

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isDrillSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            // Runs on every call, cache hit or not, because it comes before the cache lookup. A
            // null action code is passed since the public table check takes no decision from it.
            IosSecurityResult tableSecurity = isTableSecured(dataArea, drillRule.fileName, null, user);

            String secClass = lauaUser.getSecClass();
            String resultKey = secClass + "::" + dataArea + "::" + drillRule.id.toUpperCase();
            LauaSecurityResult result;

            synchronized (s_drillCache) {
                if (!s_drillCache.containsKey(resultKey)) {
                    // For object views, the related file's result replaces the table result, but
                    // only when the table itself was not denied. A related file with no access
                    // then denies the drill.
                    if (!tableSecurity.isNoAccess()
                            && drillRule.getType() == RuleType.OBJVIEW) {
                        tableSecurity = isFileSecured(dataArea,
                                                      ((ObjView) drillRule).relatedFileName, secClass, lauaUser.getUserName());
                    }

                    // A denied table result is cached as the drill result. Otherwise any
                    // readUserDrill row denies and no row gives ALL_ACCESS, so secured fields from
                    // a partial table result do not appear in the drill result.
                    if (tableSecurity.isNoAccess()) {
                        s_drillCache.put(resultKey, tableSecurity);
                    } else {
                        boolean noAccess = (DataAccess
                                .readUserDrill(dataArea, drillRule.id, secClass)
                                .size() > 0);
                        s_drillCache.put(resultKey, noAccess ? LauaSecurityResult.NO_ACCESS
                                : LauaSecurityResult.ALL_ACCESS);

                    }
                }
                result = (LauaSecurityResult) s_drillCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isDrillSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; drillRule: " + drillRule.id + ")");
                } else if (!result.isAllAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isDrillSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; drillRule: " + drillRule.id + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isDrillSecured all access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; drillRule: " + drillRule.id + ")");
                }
            }
            return result;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isDrillSecured

    /**
     * isTableDataSecured
     * 
     * @param dataArea
     * @param file
     * @param actionCode
     * @param fields
     * @param record
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isTableDataSecured(String dataArea, DBFile file, String actionCode, Set fields,
            EvalRecord record, UserProfile user) throws IosSecurityException {

        try {
            // Looks up the system code from the dictionary file name before delegating, so callers
            // without a system code can use this overload.
            String systemCode = DataAccess.getSysCodeFromFile(dataArea, file.getRawDictFile().getName());

            return isTableDataSecured(dataArea, systemCode, file, actionCode, fields, record, user);
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    }

    /**
     * isTableDataSecured
     * 
     * @param dataArea
     * @param systemCode
     * @param file
     * @param actionCode
     * @param fields
     * @param record
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isTableDataSecured(String dataArea, String systemCode, DBFile file, String actionCode,
            Set fields, EvalRecord record, UserProfile user) throws IosSecurityException {
        // Evaluates one record in order: the data area, system code and table gates, then company
        // and process level ranges, element-type conditions, file conditions, HR record security
        // and MyData. It stops at the first denial with NO_ACCESS. The cached, record-independent
        // gates run before the per-record evaluations. A record that passes gets a partial result
        // whose field set comes from field-level conditions evaluated against it.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTableDataSecured() called");
        }

        // return secured if either is null
        if ((dataArea == null) || (systemCode == null)) {
            // A null data area or system code denies before the security-off test. If the first
            // overload's lookup returns null, the null lands here.
            return LauaSecurityResult.NO_ACCESS;
        }

        // Trimmed as well as upper-cased, so "ap " and "AP" key the same cache entries.
        dataArea = dataArea.toUpperCase().trim();
        systemCode = systemCode.toUpperCase().trim();

        IosSecurityResult result;

        try {
            // The GEN data area is open here, just as in isTableSecured.
            if (DataAccess.isSecurityOff() || dataArea.equals("GEN")) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isTableDataSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; dataArea: " + dataArea + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            LauaSecurityUser lauaUser = new LauaSecurityUser(user);
            String secClassName = lauaUser.getSecClass();
            String lauaUserName = lauaUser.getUserName();

            // check products, system code and user file, hr, table field
            // security
            result = isDataAreaSecured(dataArea, secClassName);

            if (LauaSecurityResult.NO_ACCESS == result) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // The upper-cased dictionary name keys the table cache and the company and process
            // level field maps. The condition helpers instead read the dictionary name as is.
            String fileName = file.getRawDictFile().getName().toUpperCase();

            result = isSystemCodeSecured(dataArea, systemCode, secClassName);

            if (LauaSecurityResult.NO_ACCESS == result) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // Uses the private overload, which returns only the cached file result, because the
            // data area and system code were just checked.
            result = isTableSecured(dataArea, fileName, secClassName, lauaUserName);

            if (LauaSecurityResult.NO_ACCESS == result) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // The raw record shared by all record-level checks below.
            DBRecord dbRecord = record.getDBRecord();

            // Company & Processing Level fields
            boolean noAccess = isTableDataCPSecured(dataArea, systemCode, file, fileName, dbRecord, secClassName);

            // isTableDataCPSecured reports true when a company value, alone or paired with a
            // process level value, is granted by none of the class's USERKEY rows for the system
            // code.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTableDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; file: " + file.getRawDictFile().getName() + "; actionCode: " + actionCode
                        + "; secclass: " + secClassName + "; company/processLevel secured)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // element type condition
            noAccess = isTableDataElementTypeSecured(dataArea, file, dbRecord, secClassName, lauaUserName);
            // Element-type conditions reach this file through element names its fields share. The
            // first condition that evaluates false denies.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTableDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; file: " + file.getRawDictFile().getName() + "; actionCode: " + actionCode
                        + "; secclass: " + secClassName + "; isTableDataElementTypeSecured failed.)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // file condition, not including specified element type condition
            noAccess = isTableDataConditionsSecured(dataArea, file, dbRecord, secClassName, lauaUserName);
            // These are conditions attached to the file itself for the class, read by
            // readUserFilCnd. The first that evaluates false denies.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTableDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; file: " + file.getRawDictFile().getName() + "; actionCode: " + actionCode
                        + "; secclass: " + secClassName + "; isTableDataConditionsSecured failed.)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // Human Resource
            noAccess = isTableDataHRSecured(dataArea, file, fileName, dbRecord, lauaUser);

            // Looks through to the related employee record, or to the record itself for the
            // employee file, and checks company ranges, employee file security and record levels.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTableDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; file: " + file.getRawDictFile().getName() + "; actionCode: " + actionCode
                        + "; secclass: " + secClassName + "; failed hr security)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // my data access
            noAccess = MyDataSecurity.isTableMyDataSecured(dataArea, file, dbRecord, lauaUser);
            // MyDataSecurity decides from the record and the user. Its rules are loaded by
            // setupMyData in the static initializer and after each refresh.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTableDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; file: " + file.getRawDictFile().getName() + "; actionCode: " + actionCode
                        + "; secclass: " + secClassName + "; failed MyData security)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // field condition, compute secured fields
            Set securedFields = getTableDataSecuredFields(dataArea, file, fileName, dbRecord, secClassName,
                                                          lauaUserName);

            // Field conditions are evaluated for this record. An empty secured-field set still
            // yields a partial result, not ALL_ACCESS.
            if (LOG.isDebugEnabled()) {
                LOG.debug("isTableDataSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; file: " + file.getRawDictFile().getName() + "; actionCode: " + actionCode
                        + "; secclass: " + secClassName + "; secured fields: " + securedFields + ")");
            }
            return new LauaSecurityResult(false, false, securedFields);
        } // end try
        catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isTableDataSecured

    /**
     * isExecutableSecured
     * 
     * @param executable
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isExecutableSecured(String executable, UserProfile user) throws IosSecurityException {
        // Checks executables without a data area. Security off gives ALL_ACCESS; otherwise any
        // readUserExe row for the lower-cased, trimmed name denies. The cached answer is NO_ACCESS
        // or ALL_ACCESS, and it shares s_tokenCache with token results under a two-part key.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isExecutableSecured() called");
        }

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isTraceEnabled()) {
                    LOG.debug("isTokenSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            // Lower-cased here, unlike token names, which isTokenSecured upper-cases. A null
            // executable fails here, but only after the security-off test.
            executable = executable.toLowerCase().trim();

            LauaSecurityUser lauaUser = new LauaSecurityUser(user);

            String secClass = lauaUser.getSecClass();
            // Two-part key, so executable entries sit beside the four-part token keys in the same
            // map.
            String resultKey = secClass + "::" + executable;
            LauaSecurityResult result;

            synchronized (s_tokenCache) {

                if (!s_tokenCache.containsKey(resultKey)) {
                    // Rows mean denial, the same as for tokens.
                    boolean noAccess = (DataAccess
                            .readUserExe(null, executable, secClass)
                            .size() > 0);

                    if (noAccess) {
                        s_tokenCache.put(resultKey, LauaSecurityResult.NO_ACCESS);

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("isExecutableSecured no access (user: " + user.getId() + "; executable: "
                                    + executable + ")");
                        }
                    } else {
                        s_tokenCache.put(resultKey, LauaSecurityResult.ALL_ACCESS);

                        if (LOG.isTraceEnabled()) {
                            LOG.debug("isExecutableSecured partial access (user: " + user.getId() + "; executable: "
                                    + executable + ")");
                        }
                    }
                }
                result = s_tokenCache.get(resultKey);

            }
            return result;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isExecutableSecured

    /**
     * isTokenSecured
     * 
     * @param dataArea
     * @param token
     * @param actionCode
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isTokenSecured(String dataArea, String token, String actionCode, UserProfile user)
            throws IosSecurityException {
        // Checks token access. Names containing ".0" or "MN." pass outright, and security off
        // passes. Next, the system code behind the token is checked when a data area is given, and
        // finally readUserExe rows and invalid function codes deny. A permitted token gets a
        // partial result carrying TabSecurity's secured fields, cached per class, data area, token
        // and action code.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTokenSecured() called");
        }

        // Upper-cased and trimmed before the shortcuts, so "ab10.0 " and "AB10.0" both pass. A
        // null token fails here even when security is off.
        token = token.toUpperCase().trim();

        // tokens containing ".0" or "MN." are always allowed
        if (token.lastIndexOf(".0") != -1 || token.indexOf("MN.") != -1) {
            return LauaSecurityResult.ALL_ACCESS;
        }

        // values on database are uppercased and trimmed
        dataArea = dataArea.toUpperCase().trim();
        // A null action code skips the function code test and contributes an empty suffix to the
        // cache key.
        if (actionCode != null) {
            actionCode = actionCode.toUpperCase().trim();
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isTokenSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            // do a check for the data area to match token
            if (dataArea.trim().length() > 0) {
                // The system code is derived from the token. The public check also applies the
                // data area gate and denies a null system code. A blank data area skips this step
                // entirely.
                IosSecurityResult isSystemCodeSecured = isSystemCodeSecured(dataArea,
                        DataAccess.getSysCodeFromToken(dataArea, token), user);

                if (LauaSecurityResult.NO_ACCESS == isSystemCodeSecured) {
                    return LauaSecurityResult.NO_ACCESS;
                }
            }

            String secClass = lauaUser.getSecClass();
            // Including the action code keeps, for example, "I" and "A" on the same token in
            // separate entries, since only one of them may be listed as invalid.
            String resultKey = secClass + "::" + dataArea + "::" + token + "::"
                    + (actionCode != null ? actionCode : "");
            LauaSecurityResult result;

            synchronized (s_tokenCache) {

                if (!s_tokenCache.containsKey(resultKey)) {
                    // readUserExe rows for the token mean denial.
                    boolean noAccess = (DataAccess
                            .readUserExe(dataArea, token, secClass)
                            .size() > 0);

                    // Short-circuit: the function code lookup runs only when the token row check
                    // did not already deny.
                    if (actionCode != null) {
                        noAccess = noAccess
                                || isTokenFCSecured(dataArea, token, actionCode, secClass);
                    }

                    if (noAccess) {
                        s_tokenCache.put(resultKey, LauaSecurityResult.NO_ACCESS);
                    } else {
                        // Computed once on a miss and then reused from the cache, so changes to
                        // tab security appear only after refreshCache.
                        s_tokenCache.put(resultKey,
                                         new LauaSecurityResult(false, false, TabSecurity.getSecuredFields(dataArea,
                                                 token, secClass)));
                    }
                }
                result = s_tokenCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isTokenSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; token: " + token + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isTokenSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                            + "; token: " + token + ")");
                }
            }
            return result;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isTokenSecured

    /**
     * The audit flag has no effect; this is the four-argument check.
     */
    public IosSecurityResult isTokenSecured(String dataArea, String token, String actionCode, UserProfile user,
            boolean audit) throws IosSecurityException {
        // audit is ignored
        return isTokenSecured(dataArea, token, actionCode, user);
    }

    public IosSecurityResult isTabSecured(String dataArea, String token, String lsTabName, String tabName,
            int tabNumber, UserProfile user) throws IosSecurityException {
        // Checks the tab by its name and number. lsTabName plays no part, and checkParent true
        // adds the system code gate.
        return isTabSecured(dataArea, token, tabName, tabNumber, user, true);
    }

    public int getTokenRestrictionType(String dataArea, String token, String actionCode, UserProfile user)
            throws IosSecurityException
    {

        // Returns the same value getTableRestrictionType gives when readUserFile finds no row,
        // whatever the arguments.
        return 5;
    }

    public Set[] getRestrictedTokenFields(String dataArea, String token, String actionCode, UserProfile user)
            throws IosSecurityException
    {
        // Two empty sets in the layout getRestrictedTableFields uses: [0] for fields without a
        // condition, [1] for fields with one.
        Set securedFields[] = { new HashSet(), new HashSet() };

        if (LOG.isTraceEnabled()) {
            LOG.trace("getRestrictedTableFields() called");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("getRestrictedTableFields() is not implemented, result:" + securedFields);
        }
        return securedFields;
    }

    /**
     * isTokenDataSecured
     * 
     * @param dataArea
     * @param crtio
     * @param actionCode
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isTokenDataSecured(String dataArea, DynamicCrtioMsg crtio, String actionCode,
            UserProfile user) throws IosSecurityException {
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTokenDataSecured() called");
        }

        // Token data checks start from the incoming message's own token.
        String token = crtio.getToken();

        // Only ".0" short-cuts here. Tokens with "MN." pass isTokenSecured below but still go
        // through the function code, pair, company and MyData checks.
        if (token.lastIndexOf(".0") != -1) {
            return LauaSecurityResult.ALL_ACCESS;
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // dataArea value on database uppercased
        dataArea = dataArea.toUpperCase();

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isTokenDataSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            String secClass = lauaUser.getSecClass();
            IosSecurityResult result;
            boolean noAccess = false;

            // The cached token check runs first. It already covers the function code when
            // actionCode is non-null.
            result = isTokenSecured(dataArea, token, actionCode, user);

            if (LauaSecurityResult.NO_ACCESS == result) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // function code checking
            noAccess = isTokenFCSecured(dataArea, token, actionCode, secClass);
            // The function code test just made runs uncached on every call, in addition to the
            // cached one inside isTokenSecured.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTokenDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; token: " + token + "; actionCode: " + actionCode + "; secClass: " + secClass
                        + "; function code secured)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // function code detail pair checking
            noAccess = isTokenDataFCPairsSecured(dataArea, crtio, actionCode, secClass);
            // The pair test just made joins the action code with the first character of each
            // detail function code and looks the pair up in the invalid pair list.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTokenDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; token: " + token + "; actionCode: " + actionCode + "; secClass: " + secClass
                        + "; function dtl pair code secured)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // company and process level checking
            noAccess = isTokenDataCPSecured(dataArea, crtio, actionCode, secClass);
            // Company and process level values come from the message fields, using the update flag
            // derived from the action code.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTokenDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; token: " + token + "; actionCode: " + actionCode + "; secClass: " + secClass
                        + "; company/processLevel secured)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            // my data checking
            noAccess = MyDataSecurity.isTokenMyDataSecured(dataArea, crtio, lauaUser);
            // The result just computed applies MyData rules to the message values.
            if (noAccess && LOG.isDebugEnabled()) {
                LOG.debug("isTokenDataSecured no access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; token: " + token + "; MyData secured)");
            }

            if (noAccess) {
                return LauaSecurityResult.NO_ACCESS;
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("isTokenDataSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; token: " + token + "; actionCode: " + actionCode + "; secClass: " + secClass + ")");
            }
            // Secured fields are requested from TabSecurity on each call here, rather than taken
            // from the token cache entry.
            return new LauaSecurityResult(false, false, TabSecurity
                    .getSecuredFields(dataArea, token, secClass));

        } // end try
        catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isTokenDataSecured

    /**
     * isBatchUserViewReportSecured
     * 
     * @param userName
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isBatchUserViewReportSecured(String userName, UserProfile user)
            throws IosSecurityException
    {
        // Allows viewing another user's batch reports when the target user is in the viewer's user
        // group and one of three conditions holds. The report owner's security class equals the
        // viewer's, or the viewer is in a supervisor class, or the target is the viewer's own
        // login. Security off or a security officer passes outright, and answers are cached.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isBatchUserViewReportSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);
        if (LOG.isTraceEnabled()) {
            LOG.debug("isBatchUserViewReportSecured with userName " + userName + " repOwnerRMID value "
                    + userName + "; secoff: " + DataAccess.isSecurityOff() + ")");
        }

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("isBatchUserSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            LauaSecurityResult result;
            String userRepOwnSecClass = DataAccess.getUserSecClass(userName);
            String userGroup = lauaUser.getAttribute("com.lorrovia.security.laua.UserGroup");
            String loginId = lauaUser.getAttribute("LawsonUserLogin");
            String loginSecClass = lauaUser.getAttribute("com.lorrovia.security.laua.SecClass");
            boolean isSuperVisorClass = lauaUser.isSupervisorClass();
            // The report owner's class is compared case-insensitively with the login class; an
            // owner without a USER record has no class to share.
            boolean isSecClassEqual = userRepOwnSecClass != null && userRepOwnSecClass.equalsIgnoreCase(loginSecClass);
            // The outcome of the class comparison is part of the key, so a change of the owner's
            // class that flips it leads to a different entry.
            String resultKey = isSuperVisorClass + "::" + isSecClassEqual + "::" + loginId + "::" + userName;
            synchronized (s_batchUserCache) {
                if (!s_batchUserCache.containsKey(resultKey)) {
                    // Group membership is read first, and the other conditions are evaluated only
                    // when it holds. loginId must be non-null whenever the login comparison is
                    // reached.
                    if (DataAccess
                            .isItemInGroup(userName, userGroup, "USERGRPDTL", "Username",
                                    USER_TYPE, USER_GROUP_TYPE)
                            && (isSecClassEqual || isSuperVisorClass || (userName
                                    .trim()
                                    .equalsIgnoreCase(loginId.trim())))) {
                        s_batchUserCache.put(resultKey,
                                             LauaSecurityResult.ALL_ACCESS);
                    } else {
                        s_batchUserCache.put(resultKey,
                                             LauaSecurityResult.NO_ACCESS);
                    }

                }
                // The cached value is ALL_ACCESS or NO_ACCESS; no partial result comes from this
                // check.
                result = s_batchUserCache.get(resultKey);

                if (LOG.isDebugEnabled()) {
                    if (result.isNoAccess()) {
                        LOG.debug("isBatchUserSecured no access (user: " + user.getId() + "; supclass: "
                                + lauaUser.isClassSupervisor() + "; classsup: " + lauaUser.isClassSupervisor()
                                + "; username: " + userName + "; login: " + loginId + ")");
                    } else {
                        LOG.debug("isBatchUserSecured all access (user: " + user.getId() + "; supclass: "
                                + lauaUser.isClassSupervisor() + "; classsup: " + lauaUser.isClassSupervisor()
                                + "; username: " + userName + "; login: " + loginId + ")");
                    }
                }
            }
            return result;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorrovia.ios.security.IosSecurityRuntime#isBatchUserSecured(java
     * .lang.String, com.lorrovia.ios.agent.UserProfile)
     */
    public IosSecurityResult isBatchUserSecured(String userName, UserProfile user) throws IosSecurityException {
        // Same shape as the report-view check, but the class-supervisor flag replaces the class
        // comparison. The target must be in the user's group, and the user must be a supervisor
        // class, a class supervisor, or the target itself.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isBatchUserSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isBatchUserSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }

            LauaSecurityResult result;
            String userGroup = lauaUser.getAttribute("com.lorrovia.security.laua.UserGroup");
            String loginId = lauaUser.getAttribute("LawsonUserLogin");
            // The key carries both supervisor flags, the login and the target name.
            String resultKey = lauaUser.isSupervisorClass() + "::" + lauaUser.isClassSupervisor() + "::" + loginId
                    + "::" + userName;
            synchronized (s_batchUserCache) {
                if (!s_batchUserCache.containsKey(resultKey)) {
                    if (DataAccess
                            .isItemInGroup(userName, userGroup, "USERGRPDTL", "Username",
                                    USER_TYPE, USER_GROUP_TYPE)
                            && (lauaUser.isSupervisorClass()
                                    || lauaUser.isClassSupervisor()
                                    || (userName
                                            .trim()
                                            .equalsIgnoreCase(loginId.trim())))) {
                        s_batchUserCache.put(resultKey,
                                             LauaSecurityResult.ALL_ACCESS);
                    } else {
                        s_batchUserCache.put(resultKey,
                                             LauaSecurityResult.NO_ACCESS);
                    }

                }
                result = s_batchUserCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isBatchUserSecured no access (user: " + user.getId() + "; supclass: "
                            + lauaUser.isClassSupervisor() + "; classsup: " + lauaUser.isClassSupervisor()
                            + "; username: " + userName + "; login: " + loginId + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isBatchUserSecured all access (user: " + user.getId() + "; supclass: "
                            + lauaUser.isClassSupervisor() + "; classsup: " + lauaUser.isClassSupervisor()
                            + "; username: " + userName + "; login: " + loginId + ")");
                }
            }
            return result;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isBatchUserSecured

    /**
     * isDistributionGroupSecured
     * 
     * @param distributionGroup
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isDistributionGroupSecured(String distributionGroup, UserProfile user)
            throws IosSecurityException {
        // Security off or an officer passes. Otherwise the upper-cased group must be a member of
        // the user's DistributionGroup, which gives ALL_ACCESS; otherwise the result is NO_ACCESS.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isDistributionGroupSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // database values uppercased
        distributionGroup = distributionGroup.toUpperCase();

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isDistributionGroupSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            LauaSecurityResult result;
            String userDistGroup = lauaUser.getAttribute("DistributionGroup");
            String resultKey = userDistGroup + "::" + distributionGroup;

            synchronized (s_distributionGroupCache) {

                if (!s_distributionGroupCache.containsKey(resultKey)) {
                    // Looked up in DSTGRPDTL with the list and group type codes.
                    boolean hasAccess = DataAccess
                            .isItemInGroup(distributionGroup, userDistGroup, "DSTGRPDTL", "Dstgrp",
                                    DISTRIBUTION_LIST_TYPE, DISTRIBUTION_LIST_GROUP_TYPE);
                    s_distributionGroupCache.put(resultKey, hasAccess ? LauaSecurityResult.ALL_ACCESS
                            : LauaSecurityResult.NO_ACCESS);

                }
                result = s_distributionGroupCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isDistributionGroupSecured no access (user: " + user.getId() + "; distributionGroup: "
                            + distributionGroup + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isDistributionGroupSecured all access (user: " + user.getId() + "; distributionGroup: "
                            + distributionGroup + ")");
                }
            }
            return result;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isDistributionGroupSecured

    /**
     * isJobQueueSecured
     * 
     * @param jobQueue
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isJobQueueSecured(String jobQueue, UserProfile user) throws IosSecurityException {
        // Has no security-off or officer shortcut. AllowJobQueue must equal "Y", ignoring case,
        // and the queue must be in the user's JobQueueGroup. Results are ALL_ACCESS or NO_ACCESS,
        // cached per group, flag and queue name.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isJobQueueSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        try {
            LauaSecurityResult result;
            String jobQGroup = lauaUser.getAttribute("JobQueueGroup");
            String allowJobQueue = lauaUser.getAttribute("AllowJobQueue");
            String resultKey = jobQGroup + "::" + allowJobQueue + "::" + jobQueue;

            synchronized (s_jobQueueCache) {

                if (!s_jobQueueCache.containsKey(resultKey)) {
                    boolean hasAccess = false;

                    if (Translate.OS400) {
                        String myJQType = null;
                        String myJQGrpType = null;
                        try {
                            // On OS400 the type codes go through Translate.toEbcdic. The catch
                            // would replace them with empty strings, although both constants parse
                            // as integers.
                            myJQType = String.valueOf(Translate.toEbcdic(Integer
                                    .parseInt(JOB_QUEUE_TYPE)));
                            myJQGrpType = String.valueOf(Translate.toEbcdic(Integer
                                    .parseInt(JOB_QUEUE_GROUP_TYPE)));
                        } catch (NumberFormatException e) {
                            myJQType = "";
                            myJQGrpType = "";
                        }
                        // && short-circuits, so any flag other than "Y" denies without the group
                        // lookup.
                        hasAccess = ("Y".equalsIgnoreCase(allowJobQueue)
                                && DataAccess
                                        .isItemInGroup(jobQueue, jobQGroup, "JOBQGRPDTL", "Jobqueue",
                                                myJQType, myJQGrpType));
                    } else {
                        hasAccess = ("Y".equalsIgnoreCase(allowJobQueue)
                                && DataAccess
                                        .isItemInGroup(jobQueue, jobQGroup, "JOBQGRPDTL", "Jobqueue",
                                                JOB_QUEUE_TYPE, JOB_QUEUE_GROUP_TYPE));
                    }

                    s_jobQueueCache.put(resultKey, hasAccess ? LauaSecurityResult.ALL_ACCESS
                            : LauaSecurityResult.NO_ACCESS);

                }
                result = s_jobQueueCache.get(resultKey);
                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isJobQueueSecured no access (user: " + user.getId() + "; jobQueue: " + jobQueue + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isJobQueueSecured all access (user: " + user.getId() + "; jobQueue: " + jobQueue + ")");
                }
            }
            return result;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isJobQueueSecured

    /**
     * isJobSecured
     * 
     * @param job
     * @param jobOwnerUserName
     * @param user
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    public IosSecurityResult isJobSecured(String job, String jobOwnerUserName, UserProfile user)
            throws IosSecurityException {
        // A job passes when no step's token is denied, each checked in that step's project with
        // action "I". The first denial returns NO_ACCESS. A passing job gets PARTIAL_ACCESS, and a
        // job with no steps passes as well. Security off or an officer gets ALL_ACCESS.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isJobSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // database values uppercased
        job = job.toUpperCase();

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isJobSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            Set jobSteps = JobStep.getJobSteps(job, jobOwnerUserName);

            IosSecurityResult result;

            Iterator i = jobSteps.iterator();

            while (i.hasNext()) {
                JobStep jobStep = (JobStep) i.next();

                // isTokenSecured caches per project, token and action code, so a repeated step
                // with the same project and token hits the cache.
                result = isTokenSecured(jobStep.getProject(), jobStep
                        .getToken(), "I", user);
                if (LauaSecurityResult.NO_ACCESS == result) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("isJobSecured no access (user: " + user.getId() + "; job: " + job
                                + "; jobOwnerUserName: " + jobOwnerUserName + ")");
                    }
                    return LauaSecurityResult.NO_ACCESS;
                }
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("isJobSecured partial access (user: " + user.getId() + "; job: " + job
                        + "; jobOwnerUserName: " + jobOwnerUserName + ")");
            }
            return LauaSecurityResult.PARTIAL_ACCESS;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isJobSecured

    /*
     * (non-Javadoc)
     * 
     * @see com.lorrovia.ios.security.IosSecurityRuntime#isJobSecured(com.lorrovia.lawsec.api.job.Job,
     * com.lorrovia.ios.agent.UserProfile)
     */
    public IosSecurityResult isJobSecured(Job myJob, UserProfile user) throws IosSecurityException {
        // Applies the same rule as the name-based check, but takes the steps from the Job object
        // via getNextJobStep until it returns null. Each step's product line serves as the data
        // area. The job name is upper-cased only for log output here.
        String job = myJob.getJobName();
        String jobOwnerUserName = myJob.getJobOwner();

        if (LOG.isTraceEnabled()) {
            LOG.trace("isJobSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // database values uppercased
        job = job.toUpperCase();

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isJobSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            com.lorrovia.lawsec.api.job.JobStep myStep = myJob.getNextJobStep();
            while (myStep != null) {

                // Compared by identity against isTokenSecured's result, which is the shared
                // NO_ACCESS constant when denied.
                if (LauaSecurityResult.NO_ACCESS == isTokenSecured(
                        myStep.getProductLine(), myStep.getToken(), "I",
                        user)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("isJobSecured no access (user: " + user.getId() + "; job: " + job
                                + "; jobOwnerUserName: " + jobOwnerUserName + ")");
                    }
                    return LauaSecurityResult.NO_ACCESS;

                }

                myStep = myJob.getNextJobStep();

            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("isJobSecured partial access (user: " + user.getId() + "; job: " + job
                        + "; jobOwnerUserName: " + jobOwnerUserName + ")");
            }
            return LauaSecurityResult.PARTIAL_ACCESS;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isJobSecured(Job)

    /**
     * Checks only the steps whose trimmed token equals jobTokenName exactly, case included. If no
     * step matches, the loop ends and PARTIAL_ACCESS is returned.
     */
    public IosSecurityResult isJobSecuredByToken(String job, String jobOwnerUserName, String jobTokenName,
            UserProfile user) throws IosSecurityException
    {

        if (LOG.isDebugEnabled()) {
            LOG.trace("isJobSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // database values uppercased
        job = job.toUpperCase();

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isJobSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            Set jobSteps = JobStep.getJobSteps(job, jobOwnerUserName);

            IosSecurityResult result;

            Iterator i = jobSteps.iterator();

            while (i.hasNext()) {
                JobStep jobStep = (JobStep) i.next();

                // Check for jobTokenName to avoid unnecessary security checks.
                if (!(jobStep.getToken().trim().equals(jobTokenName))) {
                    // Steps for other tokens are skipped, so "AB10" does not match "ab10" or
                    // "AB10.1".
                    continue;
                }

                result = isTokenSecured(jobStep.getProject(), jobStep
                        .getToken(), "I", user);
                if (LauaSecurityResult.NO_ACCESS == result) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("isJobSecured no access (user: " + user.getId() + "; job: " + job
                                + "; jobOwnerUserName: " + jobOwnerUserName + ")");
                    }
                    return LauaSecurityResult.NO_ACCESS;
                }
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("isJobSecured partial access (user: " + user.getId() + "; job: " + job
                        + "; jobOwnerUserName: " + jobOwnerUserName + ")");
            }
            return LauaSecurityResult.PARTIAL_ACCESS;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorrovia.ios.security.IosSecurityRuntime#isPrinterSecured(java
     * .lang.String, com.lorrovia.ios.agent.UserProfile)
     */
    public IosSecurityResult isPrinterSecured(String printerName, UserProfile user) throws IosSecurityException {
        // Printer check: security off or an officer passes. An empty PrinterGroup attribute denies
        // without caching. Otherwise membership of the printer in that group gives ALL_ACCESS, and
        // its absence gives NO_ACCESS.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isPrinterSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isPrinterSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            LauaSecurityResult result;
            String printerGroup = lauaUser.getAttribute("PrinterGroup");
            // The attribute must be non-null here. An empty group is denied before any lookup.
            if (printerGroup.equals("")) {
                return LauaSecurityResult.NO_ACCESS;
            }

            String resultKey = printerGroup + "::" + printerName;

            synchronized (s_printerCache) {

                if (!s_printerCache.containsKey(resultKey)) {
                    boolean hasAccess = DataAccess.isItemInGroup(printerName, printerGroup,
                                                                 "PRTGRPDTL", "Printername", PRINTER_TYPE, PRINTER_GROUP_TYPE);
                    s_printerCache.put(resultKey, hasAccess ? LauaSecurityResult.ALL_ACCESS
                            : LauaSecurityResult.NO_ACCESS);

                }
                result = s_printerCache.get(resultKey);

                if (result.isNoAccess() && LOG.isDebugEnabled()) {
                    LOG.debug("isPrinterSecured no access (user: " + user.getId() + "; printerName: " + printerName
                            + ")");
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("isPrinterSecured all access (user: " + user.getId() + "; printerName: " + printerName
                            + ")");
                }
            }
            return result;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isPrinterSecured

    /*
     * (non-Javadoc)
     * 
     * @see com.lorrovia.ios.security.IosSecurityRuntime#isGenUserSecured(com.lorrovia.ios.agent.UserProfile)
     */
    public IosSecurityResult isGenUserSecured(UserProfile user) throws IosSecurityException {
        // Uncached. Security off or an officer gives ALL_ACCESS, either supervisor flag gives
        // ALL_ACCESS, and anyone else gets PARTIAL_ACCESS.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isGenUserSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        try {
            if (DataAccess.isSecurityOff() || lauaUser.isSecOfficer()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isGenUserSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + "; officer: " + lauaUser.isSecOfficer() + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            if (lauaUser.isClassSupervisor() || lauaUser.isSupervisorClass()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isGenUserSecured all access (user: " + user.getId() + "; supclass: "
                            + lauaUser.isSupervisorClass() + "; classsup: " + lauaUser.isClassSupervisor() + ")");
                }
                return LauaSecurityResult.ALL_ACCESS;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("isGenUserSecured partial access (user: " + user.getId() + "; supclass: "
                        + lauaUser.isSupervisorClass() + "; classsup: " + lauaUser.isClassSupervisor() + ")");
            }
            return LauaSecurityResult.PARTIAL_ACCESS;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isGenUserSecured

    /*
     * (non-Javadoc)
     * 
     * @see com.lorrovia.ios.security.IosSecurityRuntime#refreshCache()
     */
    public void refreshCache() {
        // Empties every result cache so the next checks reread the security data. Since all maps
        // are static, callers on every instance and thread see the cleared state.
        if (LOG.isTraceEnabled()) {
            LOG.trace("refreshCache() called");
        }

        s_batchUserCache.clear();
        s_dataAreaCache.clear();
        s_distributionGroupCache.clear();
        s_drillCache.clear();
        s_genUserCache.clear();
        s_jobQueueCache.clear();
        s_printerCache.clear();
        s_systemCodeCache.clear();
        s_tabCache.clear();
        s_tableCache.clear();
        s_tokenCache.clear();

        // The field lists are cleared before loadSecurityCfg refills them; without the clear, each
        // reload would append duplicates. The per-file field maps built from the lists are cleared
        // and the lists refilled while holding both map locks.
        synchronized (s_fileCompanyFieldMapLock) {
            synchronized (s_fileProcLvlFieldMapLock) {
                // Holding both locks stops getCompanyField and getProcessLevelFields, which each
                // take one of them, from building a per-file list from half-refilled name lists.
                // This is the only place here that takes both. If security.cfg cannot be read,
                // SystemRuntimeException leaves here with the lists cleared and the caches below
                // still filled.
                s_companyFields.clear();
                s_processLevelFields.clear();
                s_fileCompanyFieldMap.clear();
                s_fileProcLvlFieldMap.clear();

                // reload security.cfg
                loadSecurityCfg();
            }
        }

        // These are the parsed condition and company/process level caches. They are cleared after
        // the field lists, so they are rebuilt against the new configuration.
        s_fileElementSecurityCache.clear();
        s_cpSecurityResultCache.clear();
        s_cpSecurityCache.clear();
        s_fileCndNamesCache.clear();
        s_tableFieldCndsCache.clear();

        // These are companion caches outside this class. MyData rules are reloaded by setupMyData
        // right after its cache is emptied, the same sequence the static initializer uses.
        ConditionElement.refreshCache();

        // refresh myData
        MyDataSecurity.refreshCache();

        // setup myData
        MyDataSecurity.setupMyData();

        TabSecurity.refreshCache();

    } // end refreshCache

    /**
     * Check if file itself and any of the its field is secured
     * 
     * @param dataArea
     * @param fileName
     * @param secClass
     * @return
     * @throws AgentException
     */
    private IosSecurityResult isFileSecured(String dataArea, String fileName, String secClass, String sUserName)
        throws AgentException
    {
        // Decides file access for a class. The secured field set is the keys of
        // checkAgainstElementSecurity, which merges table field conditions with element security
        // conditions. A readUserFile row secures the file: with condition elements the result is
        // partial with those fields, and without them it is NO_ACCESS. With no row, any secured
        // field gives a partial result and none gives ALL_ACCESS. Example: no row and fields {A,
        // B} gives partial {A, B}.
        Set securedFields = DataAccess.getTableFieldConditions(dataArea, fileName,
                                                               secClass).keySet();

        Map securedFieldsMap = (DataAccess
                .getTableFieldConditions(dataArea, fileName, secClass));

        // Replaces the set from the first lookup with the merged keys. The map passed in is
        // copied, not changed.
        securedFields = checkAgainstElementSecurity(dataArea, fileName, securedFieldsMap, secClass, sUserName)
                .keySet();

        RecordSet recordSet = DataAccess.readUserFile(dataArea, fileName, secClass);

        if (recordSet.size() > 0) {
            Set securedConditions = DataAccess.readUserFilCndElms(dataArea, fileName,
                                                                  secClass);

            // Example: a row for the file with no condition elements returns NO_ACCESS even when
            // no field is secured.
            if (!securedConditions.isEmpty()) {
                return new LauaSecurityResult(
                        false, false, securedFields);
            } else {
                return LauaSecurityResult.NO_ACCESS;
            }
        }

        if (!securedFields.isEmpty()) {
            return new LauaSecurityResult(false, false, securedFields);
        }

        return LauaSecurityResult.ALL_ACCESS;
    } // end isFileSecured

    /**
     * isTableDataCPSecured
     * 
     * @param dataArea
     * @param systemCode
     * @param file
     * @param fileName
     * @param record
     * @param secClass
     * @return boolean
     * @throws AgentException
     */
    private boolean isTableDataCPSecured(String dataArea, String systemCode, DBFile file, String fileName,
            DBRecord record, String secClass) throws AgentException {
        // Checks each company field's value alone, with no process level, and returns true if any
        // value is secured. Then the last company value read is paired with each process level
        // field's value. Example: company fields holding "10" and "20" are both checked alone, and
        // process levels are paired only with "20". A file with no company field gets no process
        // level check.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTableDataCPSecured() called");
        }

        String companyFieldValue = null;
        ArrayList alTableCompanyFields = getCompanyField(file, fileName);
        DBField aCompanyField = null;

        if (alTableCompanyFields.size() > 0) {
            Iterator iter = alTableCompanyFields.iterator();
            while (iter.hasNext()) {
                aCompanyField = (DBField) iter.next();
                // Values are read with getString. A blank value makes getDataCPSecured treat the
                // company as absent.
                companyFieldValue = aCompanyField.getString(record, 0);

                // perform check for each cmpfield/proclvlfield pair only.
                // if any pair secured, return true.
                if (isDataCPSecured(dataArea, systemCode, companyFieldValue, null, secClass)) {
                    return true;
                }
            }
        }

        // companyFieldValue can be non-null only if the file had at least one company field.
        if (companyFieldValue != null) {
            List fields = getProcessLevelFields(file, fileName);

            if (!fields.isEmpty()) {
                Iterator iter = fields.iterator();

                while (iter.hasNext()) {
                    Object field = iter.next();

                    // List elements are typed Object, so only DBField entries are read.
                    if (field instanceof DBField) {
                        String procLvlFieldValue = ((DBField) field).getString(record, 0);

                        // perform check for each cmpfield/proclvlfield pair
                        // only. if any pair secured, return true.
                        if (isDataCPSecured(
                                dataArea, systemCode, companyFieldValue, procLvlFieldValue, secClass)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    } // end isTableDataCPSecured

    private ArrayList getCompanyField(DBFile file, String fileName) {
        // The first read happens outside the lock. A miss rechecks under the lock, so only one
        // thread builds and publishes the list for a file name.
        ArrayList alTableCompanyFields = (ArrayList) s_fileCompanyFieldMap.get(fileName);

        if (alTableCompanyFields == null) {
            synchronized (s_fileCompanyFieldMapLock) {
                alTableCompanyFields = (ArrayList) s_fileCompanyFieldMap.get(fileName);

                if (alTableCompanyFields == null) {
                    alTableCompanyFields = new ArrayList();
                    Iterator i = s_companyFields.iterator();
                    DBField aCompanyField = null;

                    while (i.hasNext()) {
                        String fieldName = (String) i.next();
                        // Configured names missing from this file are skipped, so the list may be
                        // empty, and it is cached empty.
                        aCompanyField = file.getField(fieldName);

                        if (aCompanyField != null) {
                            alTableCompanyFields.add(aCompanyField);
                        }
                    }

                    s_fileCompanyFieldMap.put(fileName, alTableCompanyFields);
                }
            }
        }

        return alTableCompanyFields;
    }

    private List getProcessLevelFields(DBFile file, String fileName) {
        // Mirrors getCompanyField. The final re-read returns whatever list is stored, including
        // one another thread put there first.
        List fieldList = (List) s_fileProcLvlFieldMap.get(fileName);

        Object field = null;

        if (fieldList == null) {
            synchronized (s_fileProcLvlFieldMapLock) {
                fieldList = (List) s_fileProcLvlFieldMap.get(fileName);

                if (fieldList == null) {
                    List tempList = new ArrayList();
                    Iterator i = s_processLevelFields.iterator();

                    while (i.hasNext()) {
                        field = null;
                        String fieldName = (String) i.next();
                        field = file.getField(fieldName);

                        if (field != null) {
                            tempList.add(field);
                        }
                    }

                    s_fileProcLvlFieldMap.put(fileName, tempList);
                }

                fieldList = (List) s_fileProcLvlFieldMap.get(fileName);
            }
        }

        return fieldList;
    } // end getProcessLevelFields

    private boolean isTableDataConditionsSecured(String dataArea, DBFile file, DBRecord record, String secClass,
            String sUserName) throws AgentException
    {
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTableDataConditionsSecured() called");
        }

        // Starts as allowed, so a class with no file conditions is not secured.
        boolean fAllowed = true;
        String fileName = file.getRawDictFile().getName();
        // Uses the raw dictionary name in the key, while callers key other caches by its
        // upper-cased form.
        String key = dataArea + "::" + fileName + "::" + secClass;
        String[] fileCndNames = (String[]) s_fileCndNamesCache.get(key);

        if (fileCndNames == null) {
            synchronized (s_fileCndNamesCacheLock) {
                fileCndNames = (String[]) s_fileCndNamesCache.get(key);

                if (fileCndNames == null) {
                    fileCndNames = newFileCndNames(dataArea, fileName, secClass);
                    s_fileCndNamesCache.put(key, fileCndNames);
                }
            }
        }

        // Conditions are evaluated in readUserFilCnd order and the loop stops at the first false.
        // Each ConditionElement is fetched with the user and class.
        for (int i = 0; i < fileCndNames.length; i++) {
            ConditionElement condElement = ConditionElement.getConditionElements(dataArea, fileName,
                                                                                 fileCndNames[i], sUserName, secClass);

            fAllowed = condElement.evalCondition(file, record, null, 0);

            if (!fAllowed) {
                break;
            }
        }

        // Returns true for secured, the inverse of the last evaluation.
        return !fAllowed;
    } // end isTableDataConditionsSecured

    private boolean isTableDataElementTypeSecured(String dataArea, DBFile file, DBRecord record, String secClass,
            String sUserName) throws AgentException
    {
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTableDataElementTypeSecured() called");
        }

        boolean fAllowed = true;
        String fileName = file.getRawDictFile().getName();
        // Same cache pattern as the file condition names, with element-type condition names as
        // values.
        String key = dataArea + "::" + fileName + "::" + secClass;
        ArrayList elementConditions = new ArrayList();
        elementConditions = (ArrayList) s_fileElementSecurityCache.get(key);

        if (elementConditions == null) {
            synchronized (s_fileElementSecurityCacheLock) {
                elementConditions = (ArrayList) s_fileElementSecurityCache.get(key);
                if (elementConditions == null) {
                    elementConditions = newElementSecurityConditions(dataArea, fileName, secClass, sUserName);
                    s_fileElementSecurityCache.put(key, elementConditions);

                }
            }
        }

        for (Iterator it = elementConditions.iterator(); it.hasNext();) {
            String sTemp = (String) it.next();
            // Fetched with an extra true argument, which is the only difference from the
            // file-condition lookup.
            ConditionElement condElement = ConditionElement.getConditionElements(dataArea, fileName,
                                                                                 sTemp, sUserName, secClass, true);

            if (LOG.isDebugEnabled()) {
                LOG.debug("isTableDataElementTypeSecured: found condition for (secClass: "
                        + secClass
                        + "; dataArea: "
                        + dataArea
                        + "; file: "
                        + fileName
                        + "; cndName: "
                        + condElement.getName());
            }

            // Evaluation stops at the first failing condition. An empty list leaves the record
            // allowed.
            fAllowed = condElement.evalCondition(file, record, null, 0);
            if (!fAllowed) {
                break;
            }
        }

        return !fAllowed;
    } // end isTableDataElementTypeSecured

    private String[] newFileCndNames(String dataArea, String fileName, String secClass) throws AgentException {
        // One entry per readUserFilCnd row, in result order. The array length equals the row
        // count, and an empty result gives an empty array that is cached as such.
        RecordSet records = DataAccess.readUserFilCnd(dataArea, fileName, secClass);
        String[] fileCndNames = new String[records.size()];
        int i = 0;

        for (Iterator<Record> it = records.iterator(); it.hasNext();) {
            fileCndNames[i++] = it.next().getFieldValue(
                    records.getFieldIndex("CNDNAME")).trim();
        }

        return fileCndNames;
    }// end newFileCndNames

    private ArrayList newElementSecurityConditions(String dataArea, String fileName, String secClass, String sUserName)
            throws AgentException {
        // Keeps condition names from the class's element security rows that have a blank FILENAME
        // and whose CNDNAME is among the conditions checkAgainstElementSecurity assigns to this
        // file's fields. Duplicate names are kept, so a condition may be evaluated more than once.
        RecordSet records = DataAccess.readElementSecurity(dataArea, secClass);

        // get a map of <filefield, cndname> pair
        Map elementSecurityMap = checkAgainstElementSecurity(dataArea, fileName, null,
                                                             secClass, sUserName);

        ArrayList anArray = new ArrayList();
        Record record = null;

        for (Iterator<Record> it = records.iterator(); it.hasNext();) {
            record = it.next();

            // Example: a row with a blank FILENAME and CNDNAME "C1" is kept when some field of
            // this file maps to "C1". A row that names a file is skipped.
            if (record
                    .getFieldValue(records.getFieldIndex("FILENAME"))
                    .trim()
                    .equals("")
                    && elementSecurityMap.containsValue(record.getFieldValue(records
                            .getFieldIndex("CNDNAME"))
                            .trim()))
                anArray.add(record.getFieldValue(records.getFieldIndex("CNDNAME"))
                        .trim());
        }

        return anArray;

    }/* end newElementSecurityConditions */

    /*
     * (non-Javadoc)
     * 
     * @see com.lorrovia.ios.security.IosSecurityRuntime#getSecuredTableFields(java.lang.String,
     * java.lang.String, com.lorrovia.ios.agent.UserProfile)
     */
    public Set getSecuredTableFields(String dataArea, String fileName, UserProfile user) throws IosSecurityException {
        // Delegates with the user's class. No security-off test or case folding happens here.
        Set securedFields = null;

        if (LOG.isTraceEnabled()) {
            LOG.trace("getSecuredTableFields() called");
        }

        try {
            LauaSecurityUser lauaUser = new LauaSecurityUser(user);

            securedFields = DataAccess.getSecuredTableFields(dataArea, fileName, lauaUser
                    .getSecClass());

            if (LOG.isDebugEnabled()) {
                LOG.debug("getSecuredTableFields() result:" + securedFields);
            }
            return securedFields;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }

    } // end getSecuredTableFields

    public int getTableRestrictionType(String dataArea, String table, String actionCode, UserProfile user)
            throws IosSecurityException
    {
        // Derives a code from two lookups: 5 when readUserFile finds no row, 4 when it finds one
        // but readUserFilCnd finds none, and 6 when both find rows.
        try {
            LauaSecurityUser lauaUser = new LauaSecurityUser(user);
            String secClass = lauaUser.getSecClass();
            RecordSet rs = DataAccess.readUserFile(dataArea, table, secClass);

            if (rs.size() <= 0) {
                return 5;
            }

            rs = DataAccess.readUserFilCnd(dataArea, table, secClass);

            if (rs.size() <= 0) {
                return 4;
            }

            return 6;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    }

    public Set[] getRestrictedTableFields(String dataArea, String fileName, String actionCode, UserProfile user)
            throws IosSecurityException
    {

        if (LOG.isTraceEnabled()) {
            LOG.trace("getRestrictedTableFields() called");
        }

        try {
            LauaSecurityUser lauaUser = new LauaSecurityUser(user);
            String secClass = lauaUser.getSecClass();
            RecordSet rs = DataAccess.readUserFile(dataArea, fileName, secClass);

            // A file row without conditions returns null instead of field sets.
            if (rs.size() > 0) {
                rs = DataAccess.readUserFilCnd(dataArea, fileName, secClass);
                if (rs.size() <= 0) {
                    return null; /* file is secured without conditions */
                }
            }

            // [0] collects fields secured without a condition and [1] fields secured under a
            // condition. With no file row, the field rows are still read.
            Set securedFields[] = { new HashSet(), new HashSet() };

            rs = DataAccess.readUserFld(dataArea, fileName, secClass);
            if (rs.size() > 0) {
                for (Iterator<Record> it = rs.iterator(); it.hasNext();) {
                    Record record = it.next();

                    String cndName = record.getFieldValue(
                            rs.getFieldIndex("CNDNAME")).trim();
                    String fldName = record.getFieldValue(
                            rs.getFieldIndex("FLDNAME")).trim();
                    // A CNDNAME that is blank after trimming puts the field in the unconditional
                    // set.
                    if (cndName == null || cndName.length() == 0) {
                        securedFields[0].add(fldName);
                    } else {
                        securedFields[1].add(fldName);
                    }
                }
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("getRestrictedTableFields() result:" + securedFields);
            }
            return securedFields;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    }

    /**
     * getTableDataSecuredFields
     * 
     * @param dataArea
     * @param file
     * @param fileName
     * @param record
     * @param secClass
     * @param sUserName
     * @return
     * @throws AgentException
     */
    private Set getTableDataSecuredFields(String dataArea, DBFile file, String fileName, DBRecord record,
            String secClass, String sUserName) throws AgentException {
        if (LOG.isTraceEnabled()) {
            LOG.trace("getTableDataSecuredFields() called");
        }

        // Single-colon key, distinct from the double-colon keys of the other per-file caches.
        String key = dataArea + ":" + fileName + ":" + secClass;
        Map tableFieldCnds = (Map) s_tableFieldCndsCache.get(key);

        if (tableFieldCnds == null) {
            synchronized (s_tableFieldCndsCacheLock) {
                tableFieldCnds = (Map) s_tableFieldCndsCache.get(key);
                if (tableFieldCnds == null) {
                    tableFieldCnds = newTableFieldConditions(dataArea, fileName, secClass);
                    s_tableFieldCndsCache.put(key, tableFieldCnds);
                }
            }
        }

        // DataAccess evaluates each field's condition against the record and returns the fields
        // secured for this record.
        return DataAccess.getTableDataSecuredFields(dataArea, file, record, tableFieldCnds,
                                                    sUserName, secClass);
    } // end getTableDataSecuredFields

    private Map newTableFieldConditions(String dataArea, String fileName, String secClass) throws AgentException {
        // A duplicate FLDNAME row overwrites the earlier one, so the last row's condition wins. A
        // blank condition is stored as "".
        RecordSet rs = DataAccess.readUserFld(dataArea, fileName, secClass);
        Map fieldConditions = new HashMap(rs.size());

        for (Iterator<Record> it = rs.iterator(); it.hasNext();) {
            Record record = it.next();
            fieldConditions.put(
                    record.getFieldValue(rs.getFieldIndex("FLDNAME")).trim(),
                    record.getFieldValue(rs.getFieldIndex("CNDNAME")).trim());
        }

        return fieldConditions;
    } // end newTableFieldConditions

    /**
     * isTableDataHRSecured -- Human resource check
     * 
     * @param dataArea
     * @param file
     * @param fileName
     * @param record
     * @param user
     * @return IosSecurityResult
     * @throws AgentException
     */
    private boolean isTableDataHRSecured(String dataArea, DBFile file, String fileName, DBRecord record,
            LauaSecurityUser user) throws AgentException
    {
        // Runs the HR check for records tied to employees. For other files the employee relation
        // is looked up, and none means not secured. When a related employee record exists, the
        // employee file is opened and its company ranges are checked, then its system code, file
        // and conditions. The record-level check follows whenever nothing has denied yet. For the
        // employee file itself only the record-level check runs, and the file and data area are
        // released in finally.
        boolean isSecured = false;
        DBFile empFile = null;
        DBDataArea da = null;
        String empSystemCode = null;
        String empFileName = DataAccess.getEmployeeFileName();
        String secClass = user.getSecClass();
        Relation empRelation = null;
        DBRecord relDbRec = null;

        if (LOG.isTraceEnabled()) {
            LOG.trace("isTableDataHRSecured() called");
        }

        try {
            // Compared against the upper-cased file name the caller passes, so the employee file
            // name must match in case.
            if (!fileName.equals(empFileName)) {
                empRelation = DataAccess.getEmployeeRelation(dataArea, file);

                if (empRelation == null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("isTableDataHRSecured for user: " + user.getId() + ": fileName:" + fileName
                                + "return FALSE because empRelation==null");
                    }

                    return false;
                } else {
                    // May be null when no employee record relates. In that case no file is opened,
                    // and only the record-level check runs, with empFile null.
                    relDbRec = DataAccess.getEmployeeRelDBRec(empRelation, file, record, user);
                    if (relDbRec != null) {
                        // The checked-out data area must be checked back in. The finally block
                        // does this even when a check throws.
                        da = DataAccess.getDbDataAreaFactory()
                                .checkOut(dataArea, LauaSecurityRuntime.class.getName(), DBUser.makeUser(user.getId()));
                        empFile = da.openFile(DataAccess.getEmployeeFileName(), 0);
                        empSystemCode = DataAccess.getSysCodeFromFile(dataArea, empFileName);

                        // isEmpCPSecured
                        isSecured = isHREmpCPSecured(dataArea, file, fileName, record, empFile, empFileName,
                                                     empSystemCode, relDbRec, secClass, user);

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("isTableDataHRSecured->isHREmpCPSecured for user: " + user.getId() + "return "
                                    + isSecured);
                        }

                        // Employee file security runs only when the company check passed.
                        if (isSecured == false) {
                            // isEmpSecured
                            isSecured = isHREmpSecured(dataArea, file, fileName, record, empFile, empFileName,
                                                       empSystemCode, relDbRec, secClass, user);

                            if (LOG.isDebugEnabled()) {
                                LOG.debug("isTableDataHRSecured->isHREmpSecured for user: " + user.getId() + "return "
                                        + isSecured);
                            }
                        }
                    }

                    if (isSecured == false) {
                        isSecured = isHREmpRecordLvlSecured(dataArea, file, fileName, record, empFile, empFileName,
                                                            empRelation,
                                                            secClass, user);
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("isTableDataHRSecured->isHREmpRecordLvlSecured for user: " + user.getId()
                                    + "return " + isSecured);
                        }
                    }
                }
            } else {
                da = DataAccess.getDbDataAreaFactory()
                        .checkOut(dataArea, LauaSecurityRuntime.class.getName(), DBUser.makeUser(user.getId()));
                empFile = da.openFile(DataAccess.getEmployeeFileName(), 0);
                // isRecordLvlSecured
                isSecured = isHREmpRecordLvlSecured(dataArea, file, fileName, record, empFile, empFileName,
                                                    empRelation,
                                                    secClass, user);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("isTableDataHRSecured->isHREmpRecordLvlSecured for user: " + user.getId() + "return "
                            + isSecured);
                }

            }

        } catch (FileNotFoundException ffe) {
            throw new SystemRuntimeException("Lawson Database", ffe);
        } catch (IOException ioe) {
            throw new SystemRuntimeException("Lawson Database", ioe);
        } finally {
            // The file is closed before its data area is checked in, the reverse of the order they
            // were obtained.
            if (empFile != null) {
                empFile.close();
            }

            if (da != null) {
                DataAccess.getDbDataAreaFactory().checkIn(da);
            }
        }
        return isSecured;
    } // end isTableDataHRSecured

    private boolean isHREmpCPSecured(String dataArea, DBFile file, String fileName, DBRecord record, DBFile empFile,
            String empFileName, String empSystemCode, DBRecord relDbRec, String secClass, LauaSecurityUser user)
            throws AgentException {
        // Reuses the table company/process check with the employee file, its system code and the
        // related employee record. The remaining arguments are not read.
        return isTableDataCPSecured(dataArea, empSystemCode, empFile, empFileName, relDbRec, secClass);

    }

    private boolean isHREmpSecured(String dataArea, DBFile file, String fileName, DBRecord record, DBFile empFile,
            String empFileName, String empSystemCode, DBRecord relDbRec, String secClass, LauaSecurityUser user)
            throws AgentException {
        // Checks the employee system code, then the employee file, then the file conditions
        // evaluated on the related employee record. The first that denies ends the chain.
        boolean isSecured = false;
        // check employee sys cat, file, field cond security
        LauaSecurityResult isSystemCodeSecured = (LauaSecurityResult) isSystemCodeSecured(dataArea,
                empSystemCode, secClass);
        if (LauaSecurityResult.NO_ACCESS == isSystemCodeSecured) {
            isSecured = true;
        }

        if (!isSecured) {
            // isTableSecured
            LauaSecurityResult isTableSecured = (LauaSecurityResult) isTableSecured(dataArea,
                    empFileName, secClass, user.getUserName());
            if (LauaSecurityResult.NO_ACCESS == isTableSecured) {
                isSecured = true;
            }
        }

        if (!isSecured) {
            isSecured = isTableDataConditionsSecured(dataArea,
                    empFile, relDbRec, secClass, user.getUserName());
        }
        return isSecured;
    }

    private boolean isHREmpRecordLvlSecured(String dataArea, DBFile file, String fileName, DBRecord record,
            DBFile empFile, String empFileName, Relation empRelation, String secClass,
            LauaSecurityUser user) throws AgentException
    {
        RecordLevel empRecordLevel = null;

        // For other files the employee's record level comes through the relation. For the employee
        // file it comes from the record itself.
        if (!fileName.equals(empFileName)) {
            // getEmplyee's evalRecord
            empRecordLevel = RecordLevel.getEmployeeEvalRecord(dataArea, empRelation,
                                                               file, record, empFile, user);

        } else {
            empRecordLevel = DataAccess.getEmployeeRecordLevel(dataArea, record, empFile, user);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("isHREmpRecordLvlSecured for user: " + user.getId() + "; dataArea:" + dataArea + "; file: "
                    + fileName + ": empRelation:" + (empRelation == null ? "null" : empRelation.getName())
                    + "; empRecordLevel.getSecLevel(): "
                    + (empRecordLevel == null ? "null" : Integer.toString(empRecordLevel.getSecLevel()))
                    + "; empRecordLevel.getSecLocation(): "
                    + (empRecordLevel == null ? "null" : empRecordLevel.getSecLocation()));
        }
        // no usable employee record level, not secured
        if ((empRecordLevel == null)

        || (empRecordLevel.getSecLevel() < 0)

        || (empRecordLevel.getSecLevel() > 9)
                ||

                ((empRecordLevel.getSecLocation() == null)
                        || (empRecordLevel.getSecLocation().length() == 0)

                || (((empRecordLevel.getSecLevel() == 9) && (empRecordLevel.isSecLocationAll('9')))))) {
            // Reached when the employee has no usable level: no RecordLevel, a level outside 0 to
            // 9, a null or empty location, or level 9 with a location of all '9'. Such records are
            // not secured by record level. Example: level 9 with location "999" returns false
            // here.
            if (LOG.isDebugEnabled()) {
                LOG.debug("isHREmpRecordLvlSecured for user: " + user.getId()
                        + "return FALSE because of 1st cond");
            }
            return false;
        }

        // A null set means no record level rules apply for the class. An empty set instead
        // finishes the loop without a match, which secures the record.
        Set recordLevels = RecordLevel.getRecordLevels(dataArea, secClass);

        if (recordLevels == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("isHREmpRecordLvlSecured for user: " + user.getId()
                        + "return FALSE because of 2nd cond");
            }
            return false;
        }

        Iterator i = recordLevels.iterator();
        RecordLevel recLevel = null;

        while (i.hasNext()) {
            recLevel = (RecordLevel) i.next();
            if (recLevel == null) {
                continue;
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("isHREmpRecordLvlSecured for user: " + user.getId() + "; secClass: "
                        + user.getSecClass() + "; recLevel.getSecLevel(): " + recLevel.getSecLevel()
                        + "; recLevel.getSecLocation(): " + recLevel.getSecLocation());
            }

            // A class entry grants access when its location is non-null, its level is at most the
            // employee's, and its location equals the employee's or is all '*'. Example: class
            // level 3 at "A1" grants an employee at level 5 in "A1", but class level 6 does not.
            if (((recLevel.getSecLocation() != null) &&

            (recLevel.getSecLevel() <= empRecordLevel.getSecLevel()))

            && ((recLevel.getSecLocation().equals(empRecordLevel.getSecLocation()))
                    ||

            (recLevel.isSecLocationAll('*')))) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isHREmpRecordLvlSecured for user: " + user.getId()
                            + "return FALSE because of 3rd cond");
                }
                return false;
            }
        }

        // No class entry matched, so the record is secured.
        return true;
    } // end isHREmpRecordLvlSecured

    /**
     * isTabSecured
     * 
     * @param dataArea
     * @param token
     * @param tabName
     * @param tabNumber
     * @param user
     * @param checkParent
     * @return IosSecurityResult
     * @throws IosSecurityException
     */
    private IosSecurityResult isTabSecured(String dataArea, String token, String tabName, int tabNumber,
            UserProfile user, boolean checkParent) throws IosSecurityException {
        // Tab check: security off passes, and with checkParent the token's system code gate runs
        // first. The class's readUserTab rows list secured tab numbers. A match gives NO_ACCESS
        // and no match gives PARTIAL_ACCESS, cached per class, data area, token, tab name and
        // number.
        if (LOG.isTraceEnabled()) {
            LOG.trace("isTabSecured() called");
        }

        LauaSecurityUser lauaUser = new LauaSecurityUser(user);

        // values on database uppercased
        dataArea = dataArea.toUpperCase();

        try {
            if (DataAccess.isSecurityOff()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("isTabSecured all access (user: " + user.getId() + "; secoff: "
                            + DataAccess.isSecurityOff() + ")");
                }

                return LauaSecurityResult.ALL_ACCESS;
            }

            // do a check for the data area to match token
            if (checkParent) {
                IosSecurityResult isSystemCodeSecured = isSystemCodeSecured(dataArea,
                        DataAccess.getSysCodeFromToken(dataArea, token), user);
                if (LauaSecurityResult.NO_ACCESS == isSystemCodeSecured) {
                    return LauaSecurityResult.NO_ACCESS;
                }
            }

            String secClass = lauaUser.getSecClass();
            String resultKey = secClass + "::" + dataArea + "::" + token + "::" + tabName + "::" + tabNumber;
            LauaSecurityResult result;
            synchronized (s_tabCache) {
                if (!s_tabCache.containsKey(resultKey)) {
                    boolean noAccess = false;

                    RecordSet securedTabs = DataAccess.readUserTab(dataArea, token, secClass);
                    Iterator<Record> it = securedTabs.iterator();

                    while (!noAccess && it.hasNext()) {
                        // Stops at the first matching row. A tabNbr that is not an integer after
                        // trimming throws NumberFormatException, which neither catch clause
                        // handles.
                        noAccess = tabNumber == Integer.parseInt(it
                                .next()
                                .getFieldValue(securedTabs.getFieldIndex("tabNbr"))
                                .trim());
                    }

                    s_tabCache.put(resultKey, noAccess ? LauaSecurityResult.NO_ACCESS
                            : LauaSecurityResult.PARTIAL_ACCESS);
                }
                result = s_tabCache.get(resultKey);
            }

            if (result.isNoAccess() && LOG.isDebugEnabled()) {
                LOG.debug("isTabSecured no access (user: " + user.getId() + "; dataArea: " + dataArea + "; secClass: "
                        + secClass + "; tabName: " + tabName + "; tabNumber: " + tabNumber + ")");

            } else if (LOG.isDebugEnabled()) {
                LOG.debug("isTabSecured partial access (user: " + user.getId() + "; dataArea: " + dataArea
                        + "; secClass: " + secClass + "; tabName: " + tabName + "; tabNumber: " + tabNumber + ")");
            }

            return result;
        } catch (IosSecurityException ise) {
            throw ise;
        } catch (AgentException ae) {
            throw new IosSecurityException(ae.getKey(), ae);
        }
    } // end isTabSecured

    /**
     * isTokenFCSecured
     * 
     * @param dataArea
     * @param token
     * @param actionCode
     * @param secClass
     * @return boolean
     * @throws AgentException
     */
    private boolean isTokenFCSecured(String dataArea, String token, String actionCode, String secClass)
            throws AgentException
    {
        // Reads the class's invalid function code list for the token from the first row's first
        // column. It denies when the action code occurs in that list as a substring. Example: list
        // "ACD" denies "A" and "CD" but not "I". With no row nothing is denied, and an empty
        // action code is found at index 0 of any list.
        RecordSet records = DataAccess.readUserScrForInvalidFcs(dataArea, token, secClass);
        if (records.size() > 0) {
            String invalidFcs = records.get(0).getFieldValue(0).trim();
            // find the passed action code in invalid list
            if (invalidFcs.indexOf(actionCode) >= 0) {
                return true;
            }
        }
        return false;
    } // end isTokenFCSecured

    /**
     * isTokenDataFCPairsSecured
     * 
     * @param dataArea
     * @param crtio
     * @param actionCode
     * @param secClass
     * @return boolean
     * @throws AgentException
     */
    private boolean isTokenDataFCPairsSecured(String dataArea, DynamicCrtioMsg crtio, String actionCode,
            String secClass) throws AgentException {
        // read the invalid pairs for this token
        RecordSet records = DataAccess.readUserScrForInvalidFcPair(dataArea, crtio.getToken(), secClass);
        // Denies when any detail function code field in the message forms, with the action code, a
        // pair found in the token's invalid pair string. Example: action "C" with detail value
        // "ADD" forms "CA", which is denied if the list contains "CA". Empty detail values are
        // skipped, and no pair row means no restriction.
        String invFcPair = "";

        if (records.size() > 0) {
            invFcPair = records.get(0).getFieldValue(records
                    .getFieldIndex("invalidfcpair")).trim();
        } else {
            // no rows, no restrictions
            return false;
        }

        Iterator fields = crtio.getFldIterator();
        while (fields.hasNext()) {
            TranFld fld = (TranFld) fields.next();

            // Only fields flagged both as function code and as detail count.
            if (fld.fc && fld.detail) {
                String detFc = (String) crtio.get(fld.id);

                if ((detFc == null) || (detFc.equals(""))) {
                    continue;
                }

                // pair is the action code plus the first character of the
                // detail function code
                String thisPair = new String(actionCode + detFc.charAt(0));

                // found in list? then access denied
                if (invFcPair.indexOf(thisPair) != -1) {
                    return true;
                }
            }
        }

        return false;
    } // end isTokenDataFCPairsSecured

    /**
     * isTokenDataCPSecured
     * 
     * @param dataArea
     * @param crtio
     * @param actionCode
     * @param secClass
     * @return boolean
     * @throws AgentException
     */
    private boolean isTokenDataCPSecured(String dataArea, DynamicCrtioMsg crtio, String actionCode, String secClass)
            throws AgentException {
        // Walks the message fields in order. Company fields are checked with the most recent
        // process level value, and process level fields with the most recent company value, each
        // through the uncached getDataCPSecured. Detail fields are skipped unless detail security
        // is on. Window-button messages skip all company and process level checks.
        String fc = actionCode;
        String company = null;
        String processLevel = null;

        // Any action code other than I, N, P, +, - or a single space counts as an update. "A" is
        // an update, "I" is not, and null also counts as one.
        boolean isFcUpdate = ((!"I".equals(fc)) && (!"N".equals(fc))
                && (!"P".equals(fc)) && (!"+".equals(fc)) && (!"-".equals(fc)) && (!" ".equals(fc)));

        boolean detailSecurityOn = DataAccess.isDtlSecurityOn();

        boolean fWindowButton = crtio.getfWindowButton();

        Iterator i = crtio.getFldIterator();

        while (i.hasNext()) {
            TranFld fld = (TranFld) i.next();

            if (fld.detail && (!detailSecurityOn)) {
                continue;
            }

            // A function code field sets the local fc, but isFcUpdate keeps the value computed
            // from actionCode.
            if (fld.fc) {
                fc = (String) crtio.get(fld.id);
            } else if (fld.company) {
                // Field order matters. A process level field seen before the company field is
                // already included in this check, and one seen after triggers its own check with
                // this company.
                company = (String) crtio.get(fld.id);

                if (company != null && !fWindowButton
                        && getDataCPSecured(dataArea, crtio.getSystemCode(), company, processLevel, isFcUpdate,
                                secClass)) {
                    return true;
                }
            } else if (fld.processLevel && !fWindowButton) {
                processLevel = (String) crtio.get(fld.id);

                if (getDataCPSecured(dataArea, crtio.getSystemCode(), company, processLevel, isFcUpdate, secClass)) {
                    return true;
                }
            }
        } // end while

        return false;
    } // end isTokenDataCPSecured

    /**
     * Cached front end for table records. A null company is not secured, and values are trimmed
     * into the key. The computation uses isFcUpdate false, so inquiry-only rows are judged by
     * their ranges like any other row.
     */
    private boolean isDataCPSecured(String dataArea, String systemCode, String company, String processLevel,
            String secClass) throws AgentException {
        if (company == null) {
            return false;
        }

        company = company.trim();

        if (processLevel == null) {
            processLevel = "";
        } else {
            processLevel = processLevel.trim();
        }

        String resultKey = secClass + "::" + dataArea + "::" + systemCode + "::" + company + "::"
                + processLevel;

        boolean fSecured;
        synchronized (s_cpSecurityResultCache) {
            // makes callers simple, any thread can make the "real" calculation
            // when first
            // to find the result node missing as long as we sync up here.
            if (!s_cpSecurityResultCache.containsKey(resultKey)) {
                // The null process level was turned into "" above, and getDataCPSecured treats ""
                // as no process level.
                fSecured = getDataCPSecured(dataArea, systemCode, company, processLevel, false, secClass);
                s_cpSecurityResultCache.put(resultKey, Boolean.valueOf(fSecured));
            }

            fSecured = s_cpSecurityResultCache.get(resultKey).booleanValue();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("isDataCPSecured is " + (fSecured ? "TRUE" : "FALSE") + " for resultKey="
                    + resultKey);
        }

        return fSecured;
    } // end isDataCPSecured

    private boolean getDataCPSecured(String dataArea, String systemCode, String company, String processLevel,
            boolean isFcUpdate, String secClass) throws AgentException {
        // Decides company and process level security from the class's USERKEY rows for the system
        // code. No rows, a blank company or company 0 means not secured. Otherwise rows are tried
        // in order. A row grants when the company is in its range and, if a process level is
        // given, the level is in its range too; the first granting row ends the loop with false.
        // If no row grants, the result is true. A non-numeric company throws
        // NumberFormatException.
        boolean fSecured = false;
        int companyInt = 0;

        long start = System.currentTimeMillis();

        ArrayList cpSecurity = getCPSecurity(dataArea, systemCode, secClass);

        if (cpSecurity.size() > 0) {
            // The assignments inside the condition trim company and parse it only when it is
            // non-blank, so "0010" parses to 10.
            boolean fCompanyVal = (company != null && (company = company
                    .trim()).length() != 0 && (companyInt = Integer
                    .parseInt(company)) != 0);

            if (fCompanyVal) { // if we have company value
                boolean fProclvlVal = (processLevel != null && (processLevel = processLevel
                        .trim()).length() != 0);

                for (int i = 0; i < cpSecurity.size(); i++) {
                    // [0] frcomp, [1]tocomp, [2]frlvl, [3]tolvl, [4] I only

                    Object[] cpSecRow = (Object[]) cpSecurity.get(i);

                    boolean cpSecInqOnly = ((Boolean) cpSecRow[4]).booleanValue();

                    // if this update fc, ie not I, N, P,surr+....
                    if (isFcUpdate && cpSecInqOnly) {
                        // An inquiry-only row cannot grant an update, so it counts as secured and
                        // the loop moves on to the next row.
                        fSecured = true; // secured, try other cmpfield next
                    } else {
                        // Example: rows 1 to 10 and 20 to 30, company 25, no process level. The
                        // first row secures and the second grants, so the result is false. Company
                        // 15 falls in neither range and gives true.
                        fSecured = isDataCompanySecured(cpSecRow, companyInt);

                        // if comp not secured and we have a proc lvl
                        if (!fSecured && fProclvlVal) {
                            // The process level is checked only after the company is inside the
                            // row's range.
                            fSecured = isDataProcLvlSecured(cpSecRow, processLevel);
                        }

                        // if still not secured
                        if (!fSecured) {
                            // not secured, try other cmpfields, don't try other
                            // cp records
                            break;
                        }
                    }
                }
            } // end if we have company values
        } // end if we have cp records

        if (LOG.isDebugEnabled()) {
            LOG.debug("getDataCPSecured is " + (fSecured ? "TRUE" : "FALSE") + " for dataArea: " + dataArea
                    + "; systemCode: " + systemCode + "; company: " + company + "; processLevel: " + processLevel
                    + "; isFcUpdate:" + isFcUpdate + "; secClass:" + secClass + ", time (ms): "
                    + (System.currentTimeMillis() - start));
        }

        return fSecured;
    } // end getDataCPSecured

    private ArrayList getCPSecurity(String dataArea, String systemCode, String secClass) throws AgentException {
        // Builds the parsed row list once per class, data area and system code under a single lock
        // that covers all keys.
        String cacheKey = secClass + "::" + dataArea + "::" + systemCode;

        ArrayList<Object[]> cpSecurity = s_cpSecurityCache.get(cacheKey);

        if (cpSecurity == null) {
            // coarse grained, best chance to reduce cpu
            synchronized (s_cpSecurityCacheLock) {
                cpSecurity = s_cpSecurityCache.get(cacheKey);

                if (cpSecurity == null) {
                    cpSecurity = new ArrayList<Object[]>();

                    RecordSet records = DataAccess.readUserKey(dataArea, systemCode, secClass);
                    Record record;

                    if (records.size() > 0) {
                        for (Iterator<Record> it = records.iterator(); it.hasNext();) {
                            record = it.next();

                            // frcomp, tocomp, frlvl, tolvl, Iaccess
                            Object[] arr = new Object[6];
                            // The array is added before it is filled, but other threads see it
                            // only after the list is put in the cache below.
                            cpSecurity.add(arr);

                            // read & trim now to avoid trim later
                            String frCompany = record.getFieldValue(records.getFieldIndex("FrCompany")).trim();
                            // Each bound is trimmed once here, so later comparisons use the stored
                            // values directly. Non-numeric company bounds throw
                            // NumberFormatException from Integer.valueOf below.
                            String toCompany = record.getFieldValue(records.getFieldIndex("ToCompany")).trim();
                            String frProcLevel = record.getFieldValue(records.getFieldIndex("FrProcLevel")).trim();
                            String toProcLevel = record.getFieldValue(records.getFieldIndex("ToProcLevel")).trim();
                            String accessLevel = record.getFieldValue(records.getFieldIndex("AccessLevel")).trim();

                            // A row is inquiry-only when the access level is "0". Slot [5] ends as
                            // false after its two assignments.
                            arr[4] = Boolean.valueOf(accessLevel.equals("0"));
                            arr[0] = Integer.valueOf(frCompany);
                            arr[1] = Integer.valueOf(toCompany);
                            arr[5] = Boolean.valueOf(true);
                            arr[2] = frProcLevel;
                            arr[3] = toProcLevel;
                            arr[5] = Boolean.valueOf(false);

                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Read USERKEY for cacheKey = " + cacheKey + ", frCompany = " + frCompany
                                        + ", toCompany = " + toCompany + ", frProcLevel = " + frProcLevel
                                        + ", toProcLevel = " + toProcLevel + ", accessLevel = " + accessLevel
                                        + ", isProcLvlDigit = " + arr[5]);
                            }
                        }
                    } else if (LOG.isDebugEnabled()) {
                        LOG.debug("no records found");
                    }

                    // Stored even when empty, so a class without rows is not reread until
                    // refreshCache.
                    s_cpSecurityCache.put(cacheKey, cpSecurity);
                }
            }
        }

        return cpSecurity;
    }

    private boolean isDataCompanySecured(Object[] cpSecRow, int companyInt) {
        // Inclusive range: with from 100 and to 199, companies 100 and 199 pass and 200 is
        // secured.
        boolean fSecured = true;

        // [0] frcomp, [1]tocomp, [2]frlvl, [3]tolvl, [4] I only
        int frCompanyInt = ((Integer) cpSecRow[0]).intValue();
        int toCompanyInt = ((Integer) cpSecRow[1]).intValue();

        if ((companyInt >= frCompanyInt) && (companyInt <= toCompanyInt)) {
            fSecured = false;
        }

        return fSecured;
    } // end isDataCompanySecured

    private boolean isDataProcLvlSecured(Object[] cpSecRow, String processLevel) {
        // [0] frcomp, [1]tocomp, [2]frlvl, [3]tolvl, [4] I only,[5] isDigit
        String frProcLevel = (String) cpSecRow[2];
        // Chooses the comparison. It is alphabetic when PROCLVLALPHA is on. Otherwise it is
        // numeric only when the bounds and the level are all digits (the sentinels count as
        // digits), and alphabetic in every other case. Example: from "10" to "200" with level "90"
        // is numeric and in range, while alphabetic order would put "90" after "200".
        String toProcLevel = (String) cpSecRow[3];
        boolean fSecured;

        if (LOG.isDebugEnabled()) {
            LOG.debug("isDataProcLvlSecured before evaluate: from:" + frProcLevel + "; to" + toProcLevel
                    + "; processLevel:" + processLevel);
        }

        boolean processLevelDigit = this.isDigit(processLevel);

        if (isProcessLevelAlpha())
            fSecured = !isInRangeAlpha(processLevel, frProcLevel, toProcLevel);
        else {
            if (!(isDigit(frProcLevel)) || !(isDigit(toProcLevel)) || !(processLevelDigit)) {
                fSecured = !isInRangeAlpha(processLevel, frProcLevel, toProcLevel);
            } else {
                fSecured = !isInRangeNumeric(processLevel, frProcLevel, toProcLevel);
            }
        }

        return fSecured;
    } // end isDataProcLvlSecured

    /**
     * Case-insensitive text comparison in which "!" as the lower bound or fifteen tildes as the
     * upper bound means no limit. Example: from "A" to "M" accepts "c" and rejects "N1".
     */
    private boolean isInRangeAlpha(String processLevel, String frProcLevel, String toProcLevel) {
        boolean isInRange = false;
        if (!Translate.OS400) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("isDataProcLvlSecured: frProcLevel:" + frProcLevel + "; toProcLevel:" + toProcLevel
                        + "; processLevel:" + processLevel);
            }
            isInRange = (((processLevel.compareToIgnoreCase(frProcLevel) >= 0) || frProcLevel.equals("!"))
                    && ((processLevel.compareToIgnoreCase(toProcLevel) <= 0) || toProcLevel
                            .equals("~~~~~~~~~~~~~~~")));
        } else {
            processLevel = processLevel.trim();

            // On OS400 a blank level with lower bound "." is set in range, and nothing below
            // resets it to false.
            if (("".equals(processLevel)) & (".".equals(frProcLevel))) {
                isInRange = true;
            }

            // The comparisons below run on the strings Translate.toEbcdic returns.
            frProcLevel = Translate.toEbcdic(frProcLevel);
            toProcLevel = Translate.toEbcdic(toProcLevel);
            processLevel = Translate.toEbcdic(processLevel);

            if (LOG.isDebugEnabled()) {
                LOG.debug("isDataProcLvlSecured: frProcLevel:" + frProcLevel + "; toProcLevel:" + toProcLevel
                        + "; processLevel:" + processLevel);
            }
            if (((processLevel.compareToIgnoreCase(frProcLevel) >= 0) || frProcLevel.equals("!"))
                    && ((processLevel.compareToIgnoreCase(toProcLevel) <= 0) || toProcLevel
                            .equals("~~~~~~~~~~~~~~~"))) {
                isInRange = true;
            }
        }
        return isInRange;
    } // end alpha

    /**
     * Numeric range check, with the open-bound sentinels mapped to Long.MIN_VALUE and
     * Long.MAX_VALUE. Example: from "!" to "50" accepts "7" and "50" and rejects "51". Callers
     * pass trimmed, non-empty levels. A value too long for a long throws NumberFormatException.
     */
    private boolean isInRangeNumeric(String processLevel, String frProcLevel, String toProcLevel) {
        boolean isInRange = false;
        long frProcLevelLong = 0;
        long toProcLevelLong = 0;

        if (PROCESS_LEVEL_LOW_VALUE.equals(frProcLevel))
            frProcLevelLong = Long.MIN_VALUE;
        else
            frProcLevelLong = Long.parseLong(frProcLevel);

        if (PROCESS_LEVEL_HIGH_VALUE.equals(toProcLevel))
            toProcLevelLong = Long.MAX_VALUE;
        else
            toProcLevelLong = Long.parseLong(toProcLevel);

        long processLevelLong = Long.parseLong(processLevel);

        if ((processLevelLong >= frProcLevelLong) && (processLevelLong <= toProcLevelLong)) {
            isInRange = true;
        }

        return isInRange;
    } // end numeric

    // true for the range bound values or when all characters are digits
    private boolean isDigit(String processLevel) {
        if (processLevel.equals(PROCESS_LEVEL_LOW_VALUE)
                || processLevel.equals(PROCESS_LEVEL_HIGH_VALUE))
            return true;
        // Trimmed before scanning. An empty string contains no non-digit, so "" counts as numeric.
        char arr[] = processLevel.trim().toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if ((!(Character.isDigit(arr[i]))))
                return false;
        }
        return true;
    }

    private boolean isProcessLevelAlpha() {
        // Looked up on each call. YES, TRUE or ON in any case turn alphabetic mode on; any other
        // value, or no value, turns it off.
        String procLvlAlpha = UnivCfg.getProperty("PROCLVLALPHA");

        if (procLvlAlpha == null) {
            return false;
        } else {
            if (!(procLvlAlpha.equalsIgnoreCase("YES"))
                    && (!(procLvlAlpha.equalsIgnoreCase("TRUE"))) &&

                    (!(procLvlAlpha.equalsIgnoreCase("ON")))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * @param dataArea
     * @param fileName
     * @param securedFieldsMap
     * @param sSecClass
     * @param sUserName
     * @return a Map of field name to condition name, holding the entries of
     * securedFieldsMap (if not null) plus the assigned element security conditions
     * @throws AgentException
     */
    public static Map checkAgainstElementSecurity(
            String dataArea, String fileName, Map securedFieldsMap, String sSecClass, String sUserName)
        throws AgentException
    {
        // Builds a field-to-condition map. It copies securedFieldsMap, then adds each table field
        // whose element name matches a row of getElementSecurityConditions for this file, provided
        // that row's condition is among those readUserPrdCnd assigns to the class. The table's
        // field list comes from a connection opened only when the class has assigned conditions.
        // Element entries overwrite copied entries with the same field name.
        RecordSet assignedElementSecurityConditions = DataAccess.readUserPrdCnd(dataArea, sSecClass);

        ArrayList tempList = new ArrayList();

        Record record = null;

        for (Iterator<Record> it = assignedElementSecurityConditions.iterator(); it.hasNext();) {
            record = it.next();

            // Column 2 of each assigned row supplies the condition name, trimmed, that is matched
            // against CNDNAME below.
            tempList.add(record.getFieldValue(2).trim());
        }

        RecordSet elementSecurityConditions = DataAccess.getElementSecurityConditions(
                dataArea, fileName);

        // Sized for the copied entries plus the assigned conditions.
        Map newMap = new HashMap(((securedFieldsMap == null) ? 0 : securedFieldsMap.size())
                + tempList.size());

        if (securedFieldsMap != null) {
            newMap.putAll(securedFieldsMap);
        }

        if ((tempList.size() != 0) && (assignedElementSecurityConditions.size() != 0)) {

            PersistenceContext context2 = null;
            DBThinConnection dbCon2 = null;

            try {
                context2 = PersistenceMgr.getContextFromDataSource(dataArea, LawsonSecurity.getConfig());

                // The connection is taken under the caller's user name and released in finally
                // together with its context.
                dbCon2 = (DBThinConnection) context2.getDefConnection(sUserName);

                DataTable aTable = dbCon2.getTableObject(fileName);

                DBThinTableInfo tableInfo = (DBThinTableInfo) aTable
                        .getTableInfo(false);

                DBThinFieldInfo thinFieldInfo = null;

                if (elementSecurityConditions.size() > 0) {

                    record = null;

                    for (Iterator<Record> it = elementSecurityConditions.iterator(); it.hasNext();) {
                        record = it.next();

                        // Every field of the table is compared with every condition row, so two
                        // fields sharing an element name both receive the condition.
                        for (int i = 0; i < tableInfo.getFldCount(); i++) {
                            thinFieldInfo = (DBThinFieldInfo) tableInfo.getInfoForFld(i);
                            if (thinFieldInfo
                                    .getSElement()
                                    .equals(record.getFieldValue(
                                            elementSecurityConditions.getFieldIndex("FLDNAME"))
                                            .trim())

                                    && tempList.contains(record.getFieldValue(
                                            elementSecurityConditions.getFieldIndex("CNDNAME"))
                                            .trim())) {

                                // Keyed by the trimmed field name, not the element name.
                                newMap.put(thinFieldInfo.getName().trim(), record.getFieldValue(
                                        elementSecurityConditions.getFieldIndex("CNDNAME"))
                                        .trim());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure inside the block, including database errors, becomes
                // SystemRuntimeException.
                throw new SystemRuntimeException("Lawson Security", e);
            } finally {
                try {
                    if (dbCon2 != null) {
                        dbCon2.release();
                    }
                    if (context2 != null) {
                        context2.release();
                    }
                } catch (Exception e) {
                    throw new SystemRuntimeException("Lawson Security", e);
                }
            }
        }

        // Returns a new map on each call; the caller's map is left unchanged.
        return newMap;
    }
} // end LauaSecurityRuntime
