package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.AttachmentService;
import com.lorrovia.ios.attachments.AttachmentServiceFactory;
import com.lorrovia.ios.attachments.ListAttachmentsData;
import com.lorrovia.ios.attachments.ListAttachmentsImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.FieldHelper;
import com.lorrovia.ios.dig.db.LawsonFormatter;
import com.lorrovia.ios.dig.db.MetaData;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Index;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.drill.DrillException;
import com.lorrovia.ios.drill.DrillReturn;
import com.lorrovia.ios.drill.IDriller;
import com.lorrovia.ios.drill.rule.Attachment;
import com.lorrovia.ios.drill.rule.CommentAttachment;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.DrillFieldHolder;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.FunctionRef;
import com.lorrovia.ios.drill.rule.KeyListMember;
import com.lorrovia.ios.drill.rule.KnDetail;
import com.lorrovia.ios.drill.rule.KnExit;
import com.lorrovia.ios.drill.rule.KnFunction;
import com.lorrovia.ios.drill.rule.KnRule;
import com.lorrovia.ios.drill.rule.KnSelect;
import com.lorrovia.ios.drill.rule.KnView;
import com.lorrovia.ios.drill.rule.KnViewAbstract;
import com.lorrovia.ios.drill.rule.LiteralKey;
import com.lorrovia.ios.drill.rule.ObjView;
import com.lorrovia.ios.drill.rule.ObjWin;
import com.lorrovia.ios.drill.rule.ProfileAttribute;
import com.lorrovia.ios.drill.rule.ReturnField;
import com.lorrovia.ios.drill.rule.ReturnFieldHolder;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.drill.rule.SymbolicConstantKey;
import com.lorrovia.ios.drill.rule.UrlAttachment;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.crtio.Tran;
import com.lorrovia.rdtech.crtio.TranFactory;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.crtio.TranNotFoundException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.db.api.DBUtil;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.db.api.EvalSet;
import com.lorrovia.rdtech.shared.action.async.AsyncActionStatus;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.util.StringUtil;
import com.lorrovia.util.eli.EliEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Driller does the heavy lifting for drill rule execution.
 */
public class Driller implements IDriller
{
    /** What string. */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/Driller.java,v 1.3.2.1.2.50.2.1 2010/06/24 04:29:48 builder Exp $";
    private static Log log = LogFactory.getLog(Driller.class);
    private static final String STATUS = "[STATUS] ";
    private static final String ERROR = "[ERROR] ";
    /** Program name. */
    public static final String PROGRAM_NAME = "Driller";
    /** Default maximum records to return. */
    public static final String DEFAULT_MAX = "50";
    /** System name. */
    public static final String SYSTEM_NAME = "Erp";
    /** Msg no records. */
    public static final String MSG_NO_RECORDS = "No records meeting criteria";
    // errors for parameter missing
    /** Error message for missing parameter PDL. */
    public static final String ERRMSG_PRODUCT_LINE = StdParm.ProductLine.id + "(product line)";
    /** Error message for missing parameter SYS. */
    public static final String ERRMSG_SYSTEM_CODE = StdParm.SystemCode.id + "(system code)";
    /** Error message for missing parameter TYP. */
    public static final String ERRMSG_RULE_TYPE = StdParm.drillType.id + "(rule type)";
    /** Error message for missing parameter RID. */
    public static final String ERRMSG_RULE_ID = StdParm.ruleId.id + "(rule id)";
    /** Error message for missing parameter KNB, LKN, or SKN. */
    public static final String ERRMSG_TRIGGER =
        StdParm.keyNbr.id + '|' + StdParm.lineKeyNbr.id + '|' + StdParm.screenKeyNbr.id + "(triggers)";
    /** Error message for missing parameter FN. */
    public static final String ERRMSG_FILE = StdParm.FileName.id + "(file)";
    /** true. */
    private static final String TRUE = "1";
    /** Empty string array. */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    /** Space string. */
    private static final String SPACE_STRING = "                                                    ";
    /** Product line parm */
    private String dataArea;
    /**
     * The product line name string from the ProductLine table.
     */
    private String productLine;
    /** The user profile or the current user. */
    private UserProfile userProfile;
    /** User locale. */
    private String locale;
    /** Drill request type. */
    private DrillRequestType drillRequestType;
    /** Rule type. */
    private RuleType requestType;
    /** System code. */
    private String systemCode;
    /**
     * The _KNB, _SKN or _LKN value depending on what was passed in.
     * Or, there might be no _KNB param, in which case shortTrigger is null.
     */
    private String shortTrigger;
    /** Token - used for the form tran of field exit rules. */
    private String token;
    /**
     * List of triggers passed to Drill servlet (any combination of _KNB,
     * _SKN or _LKN)
     */
    private List<String> triggers;
    /** Rule id. */
    private String ruleId;
    /** File name. */
    private String fileName;
    /** Index name. */
    private String indexName;
    /** Key parameter values. */
    private String[] requestKeyValues;
    /** Filter fields parm. */
    private String filterFields;
    /** IsFilter */
    private String filter;
    /** Last used drill rule flag. */
    private String lastUsed;
    /** String array of OW types for use in OBJ rule. */
    private String[] objWinDisplays = null;
    private String keyUsage;
    /** Flag to determine whether to execute a FIND NEXT. */
    private boolean hasFindNext;
    /**
     * A map that contains the rule key parameters and their values,
     * used in building paging URLs.
     */
    private Map<KeyListMember, String> pagingKeys = null;
    /**
     * The basic map that contains all the static parms used in building
     * a paging URL.
     */
    private Map<Object, String> basePagingMap = null;
    /**
     * These and the paging fields are filled during a request and are never reset by doRequest, so
     * each instance serves a single request.
     */
    private FormRuleCollection frc;
    private ObjRuleCollection orc;
    private DrillRuleCache ruleCache;
    /** SRMOD enabled flag */
    private boolean srmodEnabled = false;
    /** Last Used enabled flag */
    private boolean lastUsedEnabled = false;
    /** IOS parameters. */
    private Map<?, ?> parameters;
    private static final IosSecurityRuntime runtime = IosSecurityFactory.getInstance();
    /**
     * getStatus, getProgress and cancel act on this instance, which runs every DIG request of the
     * Driller.
     */
    Dme dme = new Dme();
    /** Use Srmod property */
    private static final String SRMOD_ENABLED = "com.lorrovia.ios.drill.srmodEnabled";
    /** Use LastUsr property */
    private static final String LASTUSED_ENABLED = "com.lorrovia.ios.drill.lastUsedEnabled";
    
    /**
     * Get the metadata.
     * 
     * @param request the request
     * @return the drill return
     * @throws ActionException the action exception
     */
    @Override
    public DrillReturn doRequest(Map<String, Object> request) throws ActionException
    {
        if (log.isDebugEnabled())
        {
            log.debug(STATUS + "Parameters of Drill Call: " + request);
        }
        DrillReturn drillReturn = null;
        // Order matters: parameters must be stored before they are read, and the required
        // parameters set drillRequestType before dispatch.
        ruleCache = DrillRuleCache.getInstance();
        parameters = request;
        getRequiredParameters();
        setOptions();
        if (drillRequestType == DrillRequestType.FORM)
        {
            drillReturn = execFormRuleQuery();
        }
        else if (drillRequestType == DrillRequestType.OBJECT)
        {
            drillReturn = execObjRuleQuery();
        }
        else if (drillRequestType == DrillRequestType.ATTACHMENT)
        {
            drillReturn = execAttachmentQuery();
        }
        return drillReturn;
    }
    
    private DrillReturn execFormRuleQuery() throws ActionException
    {
        frc = ruleCache.getFormRuleCollection(dataArea, systemCode, locale);
        DrillReturn drillReturn = null;
        if (requestType == RuleType.SELECT)
        {
            drillReturn = executeSelect();
        }
        else if (requestType == RuleType.FIELD_EXIT)
        {
            drillReturn = execFieldExitRules();
        }
        else if (requestType == RuleType.DETAIL)
        {
            drillReturn = executeDetail();
        }
        else if (requestType == RuleType.KNVIEW)
        {
            KnView rule = (KnView)frc.getRuleById(RuleType.KNVIEW, ruleId, dataArea, userProfile);
            drillReturn = execKnView(rule);
        }
        return drillReturn;
    }
    
    /**
     * With a rule id, that SL rule runs directly and, when enabled, is recorded as last used if
     * the lastUsed parameter is TRUE. Without one, a single matching rule runs directly, and
     * several are returned as a list to pick from.
     */
    private DrillReturn executeSelect() throws ActionException
    {
        DrillReturn drillReturn;
        // Rule id for FORM
        if (ruleId != null)
        {
            if (lastUsedEnabled)
            {
                lastUsed = getParm(StdParm.lastUsed);
                if ("TRUE".equalsIgnoreCase(lastUsed))
                {
                    LastUsedDrill lud = new LastUsedDrill(userProfile.getId(), dataArea, systemCode, shortTrigger);
                    lud.update(ruleId);
                }
            }
            // A rule id was passed in. Get the one SL rule that matches it.
            KnSelect knsel = (KnSelect)frc.getRuleById(RuleType.SELECT, ruleId, dataArea, userProfile);
            drillReturn = execKnView(knsel);
        }
        else
        {
            List<?> rules = frc.getListForType(shortTrigger, requestType, dataArea, userProfile);
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "Data Area: " + dataArea);
                log.debug(STATUS + "System Code: " + systemCode);
                log.debug(STATUS + "requestType.getParmValue(): " + requestType.getParmValue());
                log.debug(STATUS + "Short Trigger: " + shortTrigger);
                log.debug(STATUS + "SL Rules Count: " + rules.size());
            }
            // There is exactly one rule that will match
            if (rules.size() == 1)
            {
                KnSelect rule = (KnSelect)rules.get(0);
                drillReturn = execKnView(rule);
            }
            else
            {
                boolean needLastUsed = false;
                drillReturn = new DrillReturn(dataArea, parameters);
                if (lastUsedEnabled)
                {
                    LastUsedDrill lud = new LastUsedDrill(userProfile.getId(), dataArea, systemCode, shortTrigger);
                    String lastUsedRule = lud.findLastUsedRule();
                    // When no last-used rule is stored, the first rule listed is reported as last
                    // used.
                    if (lastUsedRule == null)
                    {
                        needLastUsed = true;
                    }
                    else
                    {
                        drillReturn.setLastUsedRule(lastUsedRule);
                    }
                }
                Iterator<?> it = rules.listIterator();
                while (it.hasNext())
                {
                    KnSelect rule = (KnSelect)it.next();
                    if (needLastUsed)
                    {
                        drillReturn.setLastUsedRule(rule.id);
                        needLastUsed = false;
                    }
                    if (log.isDebugEnabled())
                    {
                        log.debug(STATUS + "Add SL rule: " + rule.id + " '" + rule.title + '\'');
                    }
                    drillReturn.addLine(getKnRuleCall(rule, shortTrigger));
                }
                if (drillReturn.size() == 0)
                {
                    return drillReturn;
                }
                // A list that holds only one line is replaced by running that rule, looked up
                // again by the rule id on the line.
                if (drillReturn.size() == 1)
                {
                    // return 1 line
                    IosDrillReturnLine drl = (IosDrillReturnLine)drillReturn.getReturnLine(0);
                    String ruleId = drl.getCallVal(StdParm.ruleId.id);
                    KnSelect oneRule = (KnSelect)frc.getRuleById(RuleType.SELECT, ruleId, dataArea, userProfile);
                    drillReturn = execKnView(oneRule);
                }
            }
        }
        return drillReturn;
    }
    
    /**
     * Collects detail lines for every trigger. DT rules yield object-rule lines for their file's
     * record, then KV rules are added as lines. Attachment requests use this too, but the KV part
     * is skipped for them.
     */
    private DrillReturn executeDetail() throws ActionException
    {
        DrillReturn drillReturn = new DrillReturn(dataArea, parameters);
        boolean validTriggerFound = false;
        orc = ruleCache.getObjRuleCollection(dataArea, locale);
        Set<String> detailFiles = new HashSet<String>();
        for (String trigger : triggers)
        {
            List<DrillRule> rules;
            // With a rule id, the same DT rule is used for every trigger.
            if (ruleId != null)  // Rule id
            {
                rules = new ArrayList<DrillRule>();
                DrillRule rule = frc.getRuleById(RuleType.DETAIL, ruleId, dataArea, userProfile);
                if (rule != null)
                {
                    rules.add(rule);
                }
            }
            else
            {
                rules = frc.getListForType(trigger, RuleType.DETAIL, dataArea, userProfile);
            }
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + trigger + " DT rules=" + rules.size());
            }
            if (rules.size() > 0)
            {
                validTriggerFound = true;
            }
            Iterator<DrillRule> it = rules.iterator();
            while (it.hasNext())
            {
                KnDetail rule = (KnDetail)it.next();
                if (log.isDebugEnabled())
                {
                    log.debug(STATUS + "Found Detail Rule: ID:" + rule.id + " Title:" + rule.title);
                }
                // Only one DT rule per file is used. A file is marked as done only after its
                // record was found, so another rule for the same file can still succeed after a
                // miss.
                if (detailFiles.contains(rule.fileName))  // check that this is unique
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug(STATUS + "Ignoring rule " + rule.id + " because a rule for file " +
                            rule.fileName + " has already been evaluated.");
                    }
                    continue;
                }
                List<DrillRule> objRules = orc.getListForFile(rule.fileName, dataArea, userProfile);
                if (log.isDebugEnabled())
                {
                    log.debug(rule.fileName + " OR rules=" + objRules.size());
                }
                // If there are no rules for the file in the DT rule then no objects were found.
                // No KVs should be executed - we’re done with this DT.
                if (objRules.size() > 0)
                {
                    FileThing primRec = new FileThing(rule.fileName, rule.getIndexName(), dataArea);
                    if (log.isDebugEnabled())
                    {
                        log.debug(STATUS + "Get eval record. File:" + rule.fileName +
                            ", Index:" + rule.getIndexName() + ", Title:" + rule.title);
                    }
                    String[] keyValues = getDbQueryKeyValues(rule, trigger);
                    // Null key values mean a function key had no result, so this rule is skipped.
                    if (keyValues != null)  // Key values exist
                    {
                        try
                        {
                            primRec.evalRecord = primRec.getPrimaryRecord(keyValues, rule.getValidityConditions());
                            if (primRec.evalRecord != null) // There is a record
                            {
                                buildOSCalls(primRec, objRules, drillReturn);
                                if (log.isDebugEnabled())
                                {
                                    log.debug(STATUS + "Adding DT file: " + rule.fileName);
                                }
                                detailFiles.add(rule.fileName);
                            }
                        }
                        finally
                        {
                            primRec.closeDataArea();
                        }
                    }
                }
            }
        } // end of check the DT rules
        if (drillRequestType != DrillRequestType.ATTACHMENT)
        {
            for (String trigger : triggers)
            {
                List<DrillRule> rules = frc.getListForType(trigger, RuleType.KNVIEW, dataArea, userProfile);
                if (log.isDebugEnabled())
                {
                    log.debug(STATUS + trigger + " KV rules=" + rules.size());
                }
                if (rules.size() > 0)
                {
                    validTriggerFound = true;
                    addKVReturnLines(rules, drillReturn, trigger);
                }
            }
        }
        // A trigger counts as valid as soon as it has DT or KV rules, even if none of them
        // produced a line.
        if (!validTriggerFound)
        {
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "No Valid Trigger Found.");
            }
            throw new DrillException("NO_RULE", new String[]{ERRMSG_PRODUCT_LINE + '=' + dataArea +
                ", " + ERRMSG_SYSTEM_CODE + '=' + systemCode +
                // This should get the parm value for TYP
                ", " + ERRMSG_RULE_TYPE + '=' + requestType.getParmValue() +
                ", " + ERRMSG_TRIGGER + '=' + triggers});
        }
        return drillReturn;
    }
    
    /**
     * Given a list of rules, this will put those qualifying onto the specified
     * drill return.
     * 
     * @param rules
     *            the rules
     * @param drillReturn
     *            the drill return
     * @param trigger
     *            the trigger
     * @throws ActionException
     *             the action exception
     */
    private void addKVReturnLines(List<?> rules, DrillReturn drillReturn, String trigger)
        throws ActionException
    {
        // A KV rule is listed only when its primary record exists and passes the rule's validity
        // conditions. The record itself is not returned.
        Iterator<?> kvIterator = rules.listIterator();
        while (kvIterator.hasNext())
        {
            KnView knv = (KnView)kvIterator.next();
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "Add KV return line. ID" + knv.id + ", Title:" + knv.title);
            }
            String[] keyValues = getDbQueryKeyValues(knv, trigger);
            if (keyValues != null)
            {
                FileThing primaryFile = new FileThing(knv.fileName, knv.getIndexName(), dataArea);
                try
                {
                    EvalRecord record = primaryFile.getPrimaryRecord(keyValues, knv.getValidityConditions());
                    if (record != null)
                    {
                        drillReturn.addLine(getKnRuleCall(knv, trigger));
                    }
                    else if (log.isDebugEnabled())
                    {
                        log.debug(ERROR + "No data for KV rule. Title:" + knv.title);
                    }
                }
                finally
                {
                    primaryFile.closeDataArea();
                }
            }
        }
    }
    
    /**
     * Triggers are ordered _KNB, then _SKN, then _LKN, and at least one is required. Blank values
     * count as missing.
     */
    private List<String> getTriggers() throws DrillException
    {
        List<String> triggers = new ArrayList<String>(3);
        if (shortTrigger != null)
        {
            triggers.add(shortTrigger);
        }
        // also find the SKN & LKN parms and add to triggers
        String altTrigger = getParm(StdParm.screenKeyNbr);
        if (altTrigger != null)
        {
            triggers.add(altTrigger);
        }
        altTrigger = getParm(StdParm.lineKeyNbr);
        if (altTrigger != null)
        {
            triggers.add(altTrigger);
        }
        if (triggers.size() == 0)
        {
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "Missing Parameters. (_KNB|_SKN|_LKN)+");
            }
            throw new DrillException("MISSING_PARAMETER : " +
                new String("(_KNB|_SKN|_LKN)+"));
        }
        return triggers;
    }
    
    /**
     * Blank or whitespace-only values count as missing.
     */
    private String getRequiredParameter(StdParm p) throws DrillException
    {
        String value = getParm(p);
        if (value == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "Missing Parameters (" + p.id + "). ");
            }
            throw new DrillException("MISSING_PARAMETER : " +
                new String(p.id));
        }
        return value;
    }
    
    /**
     * Returns null when a key function rule is missing.
     */
    private IosDrillReturnLine getKnRuleCall(KnRule rule, String trigger)
        throws ActionException
    {
        IosDrillReturnLine drl = new IosDrillReturnLine();
        // set up key values
        if (!addKeyValsToCall(rule, drl))
        {
            return null;
        }
        RuleType ruleType = rule.getType();
        drl.setType(ruleType.getParmValue());   // The XML type
        drl.addCallVal(StdParm.drillType, ruleType.getParmValue());
        drl.addCallVal(StdParm.ProductLine, dataArea);
        drl.addCallVal(StdParm.SystemCode, systemCode);
        drl.addCallVal(StdParm.keyNbr, trigger);
        drl.addCallVal(StdParm.ruleId, rule.id);
        if (keyUsage != null)
        {
            drl.addCallVal(StdParm.KeyUsage, keyUsage);
        }
        drl.addData(new String[]{rule.title});
        return drl;
    }
    
    /**
     * Puts values for rule keys onto the drill return line. Returns false if
     * any key is not valid (ie, a function rule is not found.)
     * 
     * @param rule
     *            Rule to add keys for
     * @param drl
     *            the drl
     * @return true if all keys are valid
     * @throws ActionException
     *             the action exception
     */
    private boolean addKeyValsToCall(KnRule rule, IosDrillReturnLine drl)
        throws ActionException
    {
        // Copies the rule's key parameters onto the call line. It never runs a query.
        Iterator<?> ki = rule.getKeyListIterator();
        while (ki.hasNext())
        {
            KeyListMember klm = (KeyListMember)ki.next();
            if (klm instanceof ProfileAttribute)
            {
                List<?> attributes = userProfile.getAttributes(((ProfileAttribute)klm).getRawAttribute());
                // One profile value is passed directly. Several values only raise the
                // profileValues flag, so the receiver has to offer the choice. No value adds
                // nothing.
                if (attributes.size() == 1)
                {
                    drl.addCallVal(klm.toString(), (String)attributes.get(0));
                }
                else if (attributes.size() > 1)
                {
                    drl.addCallVal(StdParm.profileValues.id, "true");
                }
                // if there are no attributes drill can't do anything - so don't set anything
            }
            else if (klm instanceof RuleKey)
            {
                String shortKey = klm.toString();
                String value = getKeyParm(shortKey);
                if (value != null)
                {
                    drl.addCallVal(shortKey, value);
                }
            }
            else if (klm instanceof SymbolicConstantKey)
            {
                if (klm == SymbolicConstantKey.CURSCRFLD)
                {
                    // This uses the raw trigger parameter, so its value reaches the call
                    // untrimmed.
                    drl.addCallVal(shortTrigger, getParm(shortTrigger));
                }
                // otherwise it has no effect. Spaces and zeros will effect DL but not here
            }
            else if (klm instanceof FunctionRef)
            {
                // For a function key, the function's own key inputs are forwarded, not its result,
                // because the function runs later when the target rule runs.
                KnFunction func = (KnFunction)frc.getRuleById(klm.toString(), dataArea, userProfile);
                if (func == null)
                {
                    log.error("Adding key values for rule " + rule.id +
                        ". FUNCTION rule not found: " + klm.toString());
                    // Returning false makes getKnRuleCall return null for the rule.
                    return false;
                }
                if (!addKeyValsToCall(func, drl))
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Validity conditions are evaluated against primRec.evalRecord, which must already be set.
     */
    private void buildOSCalls(FileThing primRec, List<DrillRule> objRules, DrillReturn drillReturn)
        throws ActionException
    {
        if (log.isDebugEnabled())
        {
            log.debug(STATUS + "objRules.size()=" + objRules.size());
        }
        for (DrillRule oRule : objRules)
        {
            RuleType ruleType = oRule.getType();
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "Title=" + oRule.title +
                    ", ID=" + oRule.id +
                    ", TYPE=" + ruleType +
                    ", CLASS=" + oRule.getClass().getName().substring(oRule.getClass().getName().lastIndexOf('.') + 1) +
                    ", REQUEST=" + requestType.getParmValue()
                );
            }
            // filter rules here to avoid adding unnecessary work to addDrillReturnLine()
            if (includeObjectRule(oRule) && primRec.isValidRule(oRule))
            {
                addDrillReturnLine(drillReturn, oRule, ruleType, primRec);
            }
        }
    }
    
    /**
     * OV lines appear only when a related record exists, and the rule's filter conditions are not
     * checked for this. OW lines always appear. Comment and URL lines appear when attachments
     * exist, and always for attachment requests, where a flag tells whether any exist. Other types
     * are still added with title and type but no call.
     */
    private void addDrillReturnLine(DrillReturn drillReturn, DrillRule oRule, RuleType ruleType, FileThing primRec)
        throws ActionException
    {
        IosDrillReturnLine drl = new IosDrillReturnLine();
        if (ruleType == RuleType.OBJVIEW)
        {
            boolean checkForConditions = false;
            if (primRec.hasRelatedRecord((ObjView)oRule, checkForConditions))
            {
                makeObjRuleCall(oRule, drl, primRec);
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug(STATUS + "No records for OV rule: " + oRule.title);
                }
                drl = null;
            }
        }
        else if (ruleType == RuleType.OBJWIN)
        {
            makeObjRuleCall(oRule, drl, primRec);
        }
        else if (ruleType == RuleType.COMMENT || ruleType == RuleType.URL)
        {
            // Only add URL or Comment if attachment exists...
            // plus, we need to know whether an attachment exists
            boolean hasAttachments = primRec.hasAttachments((Attachment)oRule);
            if (drillRequestType == DrillRequestType.ATTACHMENT || hasAttachments)
            {
                makeAttachmentCall((Attachment)oRule, drl, primRec);
                drl.setAttachmentsExist(hasAttachments);
            }
            else
            {
                drl = null;
            }
        }
        if (drl != null)
        {
            drl.setType(ruleType.getParmValue());
            drl.addData(new String[]{oRule.title});
            drillReturn.addLine(drl);
        }
    }
    
    /**
     * Attachment requests keep only attachment rules. A COMMENT or URL request type further
     * narrows them to that kind; any other request keeps every rule.
     */
    private boolean includeObjectRule(DrillRule oRule)
    {
        return (drillRequestType != DrillRequestType.ATTACHMENT || oRule instanceof Attachment) &&
            (requestType != RuleType.COMMENT || oRule instanceof CommentAttachment) &&
            (requestType != RuleType.URL || oRule instanceof UrlAttachment);
    }
    
    private DrillReturn execObjRuleQuery() throws ActionException
    {
        orc = ruleCache.getObjRuleCollection(dataArea, locale);
        DrillReturn drillReturn = null;
        if (requestType == RuleType.OBJVIEW)
        {
            ObjView ov = (ObjView)orc.getRuleById(requestType, ruleId, dataArea, userProfile);
            drillReturn = execObjView(ov);
        }
        else if (requestType == RuleType.OBJWIN)
        {
            ObjWin ow = (ObjWin)orc.getRuleById(RuleType.OBJWIN, ruleId, dataArea, userProfile);
            drillReturn = execObjWin(ow);
        }
        else if (requestType == RuleType.OBJSELECT)
        {
            drillReturn = getObjRulesForFile();
        }
        return drillReturn;
    }
    
    /**
     * Fails with NO_RULE before any database access when the file has no object rules. The primary
     * record is read with the request's K values and no conditions.
     */
    private DrillReturn getObjRulesForFile()
        throws ActionException
    {
        DrillReturn drillReturn = new DrillReturn(dataArea, parameters);
        List<DrillRule> objRules = orc.getListForFile(fileName, dataArea, userProfile);
        if (objRules.size() == 0)
        {
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "No Rule Found. DataArea:" + dataArea + " Filename:" + fileName);
            }
            throw new DrillException("NO_RULE", new String[]{ERRMSG_PRODUCT_LINE + '=' +
                dataArea + ", " + ERRMSG_FILE + '=' + fileName});
        }
        FileThing primRec = null;
        try
        {
            primRec = new FileThing(fileName, indexName, dataArea);
            String[] requestKeyValues = getRequestKeyValues(primRec);
            primRec.evalRecord = primRec.getPrimaryRecord(requestKeyValues, EMPTY_STRING_ARRAY);
            if (primRec.evalRecord != null)
            {
                buildOSCalls(primRec, objRules, drillReturn);
            }
        }
        finally
        {
            if (primRec != null)
            {
                primRec.closeDataArea();
            }
        }
        return drillReturn;
    }
    
    /**
     * Returns the key values for the request.
     * Nothing is returned for an unused K parameter value.
     * 
     * @param primRec the prim rec
     * @return the request key values
     */
    private String[] getRequestKeyValues(FileThing primRec)
    {
        // Reads K1..Kn, where n is the number of fields in the chosen index; for a 3-field index
        // that is K1, K2 and K3. Missing entries stay null. The result is also stored in the field
        // that createPageMap reads for object-view paging.
        requestKeyValues = new String[primRec.nIndFlds];
        for (int i = 0; i < requestKeyValues.length; i++)
        {
            String kVal = "K" + (i + 1);
            String keyParm = getKeyParm(kVal);
            requestKeyValues[i] = keyParm;
        }
        return requestKeyValues;
    }
    
    /**
     * This method wraps the key values in quotation marks.
     * It should be called immediately before the key values will be used in the context of a DigRequest.
     * 
     * @param keyValues key values for a record
     * @return key values wrapped in quotes (null and empty values are left as they are)
     */
    private String[] formatKeyValuesForDmeRequest(String[] keyValues)
    {
        // Returns a new array and leaves the input unchanged. For example abc becomes "abc", while
        // null and "" entries stay as they are so they can mark unused keys.
        if (keyValues == null || keyValues.length == 0)
        {
            return keyValues;
        }
        String[] formattedKeyValues = new String[keyValues.length];
        for (int i = 0; i < keyValues.length; i++)
        {
            if (keyValues[i] == null || "".equals(keyValues[i]))
            {
                formattedKeyValues[i] = keyValues[i];
            }
            else
            {
                formattedKeyValues[i] = '"' + keyValues[i] + '"';
            }
        }
        return formattedKeyValues;
    }
    
    /**
     * Get a parameter.
     * 
     * @param p the parameter id
     * @return the value of the specified parameter
     */
    private String getParm(String p)
    {
        return (String)parameters.get(p);
    }
    
    /**
     * Get a parameter value as a String. If the parameter does not exist the defaultValue is returned.
     * 
     * @param parameter
     *            parameter to get the value for
     * @param defaultValue
     *            value to return if parameter does not exist in Drill's parameters
     * @return the parameter value
     */
    private String getParm(StdParm parameter, String defaultValue)
    {
        String value = getParm(parameter);
        return value != null ? value : defaultValue;
    }
    
    /**
     * Get a parameter.
     * 
     * @param p the parameter
     * @return the value of the specified parameter
     */
    private String getParm(StdParm p)
    {
        // Whitespace-only values become null here. getParm(String) does not do this, so raw
        // lookups treat a blank value as present.
        String value = getParm(p.id);
        if (value != null && "".equals(value.trim()))
        {
            value = null;
        }
        return value;
    }
    
    /**
     * Gets a key parm.
     * 
     * @param p the parameter
     * @return the value of the specified parameter
     */
    private String getKeyParm(RuleKey p)
    {
        return getKeyParm(p.toString());
    }
    
    /**
     * Gets a key parm.
     * 
     * @param p the parameter
     * @return the value of the specified parameter
     */
    private String getKeyParm(String p)
    {
        // The literal SPACES, in any case, stands for a blank key and becomes "".
        String keyValue = getParm(p);
        if ("SPACES".equalsIgnoreCase(keyValue))
        {
            keyValue = "";
        }
        return keyValue;
    }
    
    /**
     * Reads and checks the request parameters, and sets drillRequestType, which doRequest
     * dispatches on. The data area is validated by looking up its product line name, and that name
     * is later used to find the form tran.
     */
    private void getRequiredParameters() throws ActionException
    {
        // ioSys expects valid data area code
        dataArea = getRequiredParameter(StdParm.ProductLine);
        // but_practtran expects product line name
        try
        {
            productLine = Dictionary.getProductLineName(dataArea);
        }
        catch (DictionaryNotFoundException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "Invalid Parameter Value. DataArea:" +
                    dataArea + " StdParm.PDL.id:" + StdParm.ProductLine.id);
            }
            throw new DrillException("INVALID_PARAMETER_VALUE", new String[]{StdParm.ProductLine.id, dataArea}, e);
        }
        // The "user" entry must be present. Locale falls back to it and all rule lookups need it.
        userProfile = (UserProfile)parameters.get("user");
        locale = getParm("_LOCALE");
        if (locale == null)
        {
            List<?> locales = userProfile.getAttributes("Locale");
            // if more than one Locale provided, take the first
            locale = locales.size() > 0 ? (String)locales.get(0) : "DEFAULT";
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "Locale=" + locale);
            }
        }
        String requestTypeValue = getRequiredParameter(StdParm.drillType);
        requestType = RuleType.getRuleType(requestTypeValue);
        if (requestType == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "Invalid Parameter Value. StdParm.TYP.id:" +
                    StdParm.drillType.id + " requestTypeValue:" + requestTypeValue);
            }
            throw new DrillException("INVALID_PARAMETER_VALUE", new String[]{StdParm.drillType.id, requestTypeValue});
        }
        // not all API calls will have a rule id, but this is the place to get it
        ruleId = getParm(StdParm.ruleId);
        // SL, FE, DT and KV are form rules and always need SYS. SL and FE need _KNB, DT needs any
        // trigger and KV needs a rule id.
        if (requestType == RuleType.SELECT || requestType == RuleType.FIELD_EXIT ||
            requestType == RuleType.DETAIL || requestType == RuleType.KNVIEW)
        {
            drillRequestType = DrillRequestType.FORM;
            // Sys is required for all form rule calls
            systemCode = getRequiredParameter(StdParm.SystemCode);
            shortTrigger = getParm(StdParm.keyNbr);
            token = getParm(StdParm.Token); // Used for blank field exits
            filterFields = getParm(StdParm.findFld);
            if (requestType == RuleType.SELECT || requestType == RuleType.FIELD_EXIT)
            {
                if (shortTrigger == null)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug(ERROR + "Missing Parameter. StdParm.KNB.id:" +
                            StdParm.keyNbr.id);
                    }
                    throw new DrillException("MISSING_PARAMETER : " +
                        new String(StdParm.keyNbr.id));
                }
                // trim trailing spaces
                shortTrigger = StringUtil.trimRight(shortTrigger);
            }
            else if (requestType == RuleType.DETAIL)
            {
                // get trigger(s)
                // if _KNB, use that value
                // if there are other triggers, get those parms as well
                triggers = getTriggers();
            }
            else if (requestType == RuleType.KNVIEW)
            {
                if (ruleId == null) // A rule id is required for a KN view
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug(ERROR + "Missing Parameter. StdParm.RID.id:" +
                            StdParm.ruleId.id);
                    }
                    throw new DrillException("MISSING_PARAMETER : " +
                        new String(StdParm.ruleId.id));
                }
            }
        }
        else if (requestType == RuleType.OBJSELECT || requestType == RuleType.OBJWIN ||
            requestType == RuleType.OBJVIEW)
        {
            drillRequestType = DrillRequestType.OBJECT;
            // The System Code parm is optional for object rule requests
            systemCode = getParm(StdParm.SystemCode);
            /*
			 * File name & index name parameters are not required for the following
			 * object rule requests: OWC OV
			 */
            if (requestType == RuleType.OBJWIN || requestType == RuleType.OBJVIEW)
            {
                if (ruleId == null) // A rule id is required for an OWC & OV
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug(ERROR + "Missing Parameter. StdParm.RID.id:" +
                            StdParm.ruleId.id);
                    }
                    throw new DrillException("MISSING_PARAMETER : " +
                        new String(StdParm.ruleId.id));
                }
                // Index Name is not required for an OW or OV rule
                indexName = getParm(StdParm.IndexName);
                // find fields
                filterFields = getParm(StdParm.findFld);
                // areas of the WIN to display
                String owDisplay = getParm(StdParm.SECTION);
                if (owDisplay != null)
                {
                    // SECTION lists display modes separated by ";", for example "VIEW;DATA".
                    objWinDisplays = owDisplay.split(";");
                }
            }
            else
            {
                // Upper-cased to match dictionary names.
                fileName = getRequiredParameter(StdParm.FileName).toUpperCase();
                indexName = getRequiredParameter(StdParm.IndexName).toUpperCase();
            }
        }
        else if (requestType == RuleType.URL || requestType == RuleType.COMMENT)
        {
            // URL and comment requests go through the detail logic and therefore need the same
            // triggers.
            drillRequestType = DrillRequestType.ATTACHMENT;
            // gotta have a Sys
            systemCode = getRequiredParameter(StdParm.SystemCode);
            // get trigger(s)
            shortTrigger = getParm(StdParm.keyNbr);
            triggers = getTriggers();
        }
        else
        {
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "Invalid Parameter Value. StdParm.TYP.id:" +
                    StdParm.drillType.id + "requestType.getParmValue(): " +
                    requestType.getParmValue());
            }
            throw new DrillException("INVALID_PARAMETER_VALUE",
                new String[]{StdParm.drillType.id, requestType.getParmValue()});
        }
        // a key usage may be in the parms
        keyUsage = getParm(StdParm.KeyUsage);
    }
    
    /**
     * Gets the function value.
     * 
     * @param ref the function reference
     * @return the function value
     * @throws ActionException the action exception
     */
    private String execFunction(FunctionRef ref) throws ActionException
    {
        // Runs a function rule and returns the return field of its first record. Returns null when
        // the rule is not found or returns no rows. Its own keys may call further functions
        // through getDbQueryKeyValues.
        String value = null;
        KnFunction rule = (KnFunction)frc.getRuleById(ref.toString(), dataArea, userProfile);
        if (rule != null)
        {
            RecordSet rs = getDataForKnRule(rule, null);
            if (rs != null && rs.size() != 0)
            {
                value = rs.get(0).getFieldValue(rs.getFieldIndex(rule.returnSourceField));
            }
            else if (log.isDebugEnabled())
            {
                log.debug(ERROR + "No data for function " + rule.id);
            }
        }
        return value;
    }
    
    /**
     * Key values are always resolved against the _KNB trigger (shortTrigger). Functions and field
     * exits read by key only, with no begin key for paging and no validity conditions.
     */
    private RecordSet getDataForKnRule(KnRule rule, String filterFields)
        throws ActionException
    {
        if (log.isDebugEnabled())
        {
            log.debug(
                STATUS + "Get data for " + rule.getType().getParmValue() + ": ID=" + rule.id +
                (rule.getType() != RuleType.FIELD_EXIT
                    ? ", Title=" + rule.title
                    // field exit rules don't have a title yet
                    : ""));
        }
        String[] keyValues = getDbQueryKeyValues(rule, shortTrigger);
        if (keyValues == null) // key value is invalid
        {
            return null;
        }
        /*
         * Start key & conditions do not apply to functions or field exits
         */
        String[] beginKeyValues = null;
        String[] conditions = null;
        if (rule.getType() != RuleType.FUNCTION && rule.getType() != RuleType.FIELD_EXIT)  // not functions or field exits
        {
            beginKeyValues = getBeginKeyValues();
            conditions = rule.getValidityConditions();
        }
        return getRecordSet(rule.fileName, getKnRuleDbQueryFields(rule), rule
            .getIndexName(), keyValues, beginKeyValues, conditions, filterFields);
    }
    
    /**
     * Changes the request in place for the call that follows: it moves the begin key to the first
     * match and clears the filter string, and the one-record cap of the find is undone. The request
     * must not be reused for another find after this.
     */
    private RecordSet findFirstRecord(DmeRequest dmeRequest) throws ActionException
    {
        String[] keyValues = null;
        int maxRecords = dmeRequest.getMaxRecords();
        dmeRequest.setMaxRecords(1);
        if (log.isDebugEnabled())
        {
            log.debug(STATUS + "FIND - DIG: " + dmeRequest.getQueryString());
        }
        RecordSet rs = dme.executeRequest(dmeRequest, userProfile);
        if (rs.size() > 0)
        {
            keyValues = rs.get(0).getKeyValues();
            dmeRequest.setBeginKeyValues(keyValues);
        }
        // for the next request, no need FIND
        dmeRequest.setFilterString(null);
        dmeRequest.setMaxRecords(maxRecords);
        return rs;
    }
    
    /**
     * Builds and runs one DIG request. Begin keys are set only when present, and the previous-page
     * flag only matters together with them.
     */
    private RecordSet getRecordSet(String fileName, String[] fieldNames, String indexName,
        String[] keyValues, String[] beginKeyValues, String[] conditions, String filterFields)
        throws ActionException
    {
        DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, dataArea, fileName);
        dmeRequest.setFieldNames(fieldNames);
        dmeRequest.setIndexName(indexName);
        if (beginKeyValues != null) // begin key exists
        {
            if (TRUE.equals(getParm(StdParm.prevPage)))  // previous call
            {
                dmeRequest.setPreviousCall(true);
            }
            dmeRequest.setBeginKeyValues(beginKeyValues);
        }
        // Key values are quoted right before use, so that callers keep the unquoted values for
        // paging and key lists.
        keyValues = formatKeyValuesForDmeRequest(keyValues);
        dmeRequest.setKeyValues(keyValues);
        if (conditions != null)
        {
            dmeRequest.setConditions(conditions);
        }
        if (systemCode != null)
        {
            dmeRequest.setSystemCode(systemCode);
        }
        if (filterFields != null)
        {
            // strip trailing commas
            if (filterFields.charAt(filterFields.length() - 1) == ',')
            {
                int i = filterFields.length() - 2; // before the comma
                while (i >= 0 && filterFields.charAt(i) == ',')
                {
                    i--;
                }
                filterFields = filterFields.substring(0, i + 1);
            }
            // additional parms from drill UI
            dmeRequest.setFilterString(filterFields);
            // Check to see if the dig should do a startsWith query. This parm defaults to true.
            boolean startsWith =
                "true".equalsIgnoreCase(EliEnv.getInstance().getProperty("com.lorrovia.ios.drill.doStartsWith", "true"));
            dmeRequest.setDoStartsWith(startsWith);
            // if isFilter is not set, look for the 1st record match -> add as FIND NEXT
            filter = getParm(StdParm.isFilter);
            // Unless this is a pure filter request (isFilter "1"), a one-record FIND runs first.
            // Its keys become the begin key of the main request, and that first match is then
            // reported as a FIND NEXT.
            if (!TRUE.equals(filter))
            {
                RecordSet firstRecord = findFirstRecord(dmeRequest);
                // When nothing matches the find, the empty result is returned and the main request
                // is never sent.
                if (firstRecord.size() == 0) // no records. no need to call the DIG.
                {
                    return firstRecord;
                }
                // if the first record is found, then we have a FIND NEXT to add
                hasFindNext = true;
            }
        }
        // The default is "50". Any value other than ALL (in any case) is passed on as given; it is
        // not checked to be a number here.
        String maxRecords = getParm(StdParm.MaxRecords, DEFAULT_MAX);
        if (!"ALL".equalsIgnoreCase(maxRecords))
        {
            dmeRequest.setMaxRecords(maxRecords);
        }
        return dme.executeRequest(dmeRequest, userProfile);
    }
    
    /**
     * The set removes duplicates. Display fields are requested by dbName but find fields by name,
     * and a function's return field is always included.
     */
    private String[] getKnRuleDbQueryFields(KnRule rule)
    {
        Set<String> fields = new HashSet<String>();
        if (rule instanceof DrillFieldHolder)
        {
            DrillField[] displayFields = ((DrillFieldHolder)rule).getDisplayFields();
            for (int i = 0; i < displayFields.length; i++)
            {
                fields.add(displayFields[i].dbName);
            }
            if (filterFields != null)
            {
                // If a find was done, the find fields need to be requested as well
                DrillField[] findFields = ((DrillFieldHolder)rule).getFindFields();
                for (int i = 0; i < findFields.length; i++)
                {
                    fields.add(findFields[i].name);
                }
            }
        }
        if (rule instanceof ReturnFieldHolder)
        {
            Iterator<?> it = ((ReturnFieldHolder)rule).getReturnFieldIterator();
            while (it.hasNext())
            {
                fields.add(((ReturnField)it.next()).sourceField);
            }
        }
        if (rule.getType() == RuleType.FUNCTION)
        {
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "FUNCTION: return field=[" +
                    ((KnFunction)rule).returnSourceField + ']');
            }
            fields.add(((KnFunction)rule).returnSourceField);
        }
        return fields.toArray(new String[fields.size()]);
    }
    
    /**
     * Returns key parameter values for a rule in unformatted form.
     * Returns null of a function fails to return a result.
     * 
     * @param rule
     *            the rule
     * @param trigger
     *            the trigger
     * @return key values as Strings or null
     * @throws ActionException
     *             the action exception
     */
    private String[] getDbQueryKeyValues(KnRule rule, String trigger)
        throws ActionException
    {
        // Builds key values in the rule's key order. A missing request key becomes "" so that
        // later keys keep their positions. Only supplied keys are remembered in pagingKeys, which
        // builds the paging URLs and collects keys from every rule run by this Driller.
        List<String> keyValues = new ArrayList<String>();
        if (pagingKeys == null)
        {
            pagingKeys = new HashMap<KeyListMember, String>();
        }
        Iterator<?> it = rule.getKeyListIterator();
        while (it.hasNext())
        {
            KeyListMember klm = (KeyListMember)it.next();
            if (klm instanceof RuleKey)
            {
                String keyParm = getKeyParm((RuleKey)klm);
                if (keyParm != null)
                {
                    pagingKeys.put(klm, keyParm);
                }
                else
                {
                    keyParm = "";
                }
                keyValues.add(keyParm);
            }
            else if (klm instanceof LiteralKey)
            {
                keyValues.add(klm.toString());
            }
            else if (klm instanceof SymbolicConstantKey)
            {
                // The current screen field takes the value of the trigger passed in, or "" when it
                // is missing.
                if (klm == SymbolicConstantKey.CURSCRFLD)
                {
                    String keyParm = getKeyParm(trigger);
                    if (keyParm == null)
                    {
                        keyParm = "";
                    }
                    keyValues.add(keyParm);
                }
                else if (klm == SymbolicConstantKey.SPACES)
                {
                    // The SPACES and ZEROES constants supply fixed strings in place of a request
                    // value.
                    keyValues.add("                      ");
                }
                else if (klm == SymbolicConstantKey.ZEROES)
                {
                    keyValues.add("0000000000000000000");
                }
            }
            else if (klm instanceof FunctionRef)
            {
                String fValue = execFunction((FunctionRef)klm);
                // When a function key yields no value, the whole key list is dropped, and callers
                // skip the rule on a null return.
                if (fValue == null)
                {
                    return null;
                }
                keyValues.add(fValue);
            }
        }
        return keyValues.toArray(new String[keyValues.size()]);
    }
    
    /**
     * Attachment requests reuse the detail logic, where drillRequestType keeps KV rules and
     * non-attachment object rules out.
     */
    private DrillReturn execAttachmentQuery() throws ActionException
    {
        frc = ruleCache.getFormRuleCollection(dataArea, systemCode, locale);
        return executeDetail();
    }
    
    /**
     * Paging uses the begin key, and the rule's filter conditions restrict the related records.
     */
    private RecordSet getDataForObjView(ObjView rule, String[] keyValues, FileThing relRec, int indNbr)
        throws ActionException
    {
        DrillField[] displayFields = rule.getDisplayFields();
        String[] fieldNames = new String[displayFields.length];
        for (int i = 0; i < displayFields.length; i++)
        {
            fieldNames[i] = displayFields[i].dbName;
        }
        return getRecordSet(relRec.fileName, fieldNames,
            relRec.getIndexName(indNbr), keyValues,
            getBeginKeyValues(),
            rule.getFilterConditions(),
            filterFields);
    }
    
    /**
     * The fields read are an OW rule's display fields, plus for an OV rule the relation keys,
     * which must then be non-null. Validity conditions are added only when the rule has them.
     */
    private RecordSet getPrimDataForObjRule(DrillRule rule, FileThing primRec, Collection<String> relKeys)
        throws ActionException
    {
        RuleType ruleType = rule.getType();
        DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, dataArea, rule.fileName);
        dmeRequest.setIndexName(primRec.indexName);
        String[] requestKeyValues = getRequestKeyValues(primRec);
        requestKeyValues = formatKeyValuesForDmeRequest(requestKeyValues);
        dmeRequest.setKeyValues(requestKeyValues);
        // get the needed fields
        HashSet<String> fields = new HashSet<String>();
        if (ruleType == RuleType.OBJWIN && ((ObjWin)rule).hasDisplayLines())
        {
            Iterator<?> it = ((ObjWin)rule).getDisplayFieldIterator();
            while (it.hasNext())
            {
                List<?> displayLine = (List<?>)it.next();
                Iterator<?> dli = displayLine.listIterator();
                while (dli.hasNext())
                {
                    DrillField winFld = (DrillField)dli.next();
                    fields.add(winFld.dbName);
                }
            }
        }
        if (ruleType == RuleType.OBJVIEW)
        {
            fields.addAll(relKeys);
        }
        dmeRequest.setFieldNames(fields.toArray(new String[fields.size()]));
        if (rule.hasValidityConditions())
        {
            String[] conditions = rule.getValidityConditions();
            dmeRequest.setConditions(conditions);
        }
        if (log.isDebugEnabled())
        {
            log.debug(STATUS + "getPrimDataForObjRule() DIG: " + dmeRequest.getQueryString());
        }
        return dme.executeRequest(dmeRequest, userProfile);
    }
    
    /**
     * Executes field exit rules.
     * 
     * @return the drill return
     * @throws ActionException
     *             the action exception
     */
    private DrillReturn execFieldExitRules() throws ActionException
    {
        // Field exit rules run only when the trigger field has a value. With no lines at all, the
        // first rule supplies a blank return so that the target fields get cleared.
        List<DrillRule> rules;
        if (ruleId != null)
        {
            // only one rule to execute. Presumably it exists.
            DrillRule rule = frc.getRuleById(requestType, ruleId, dataArea, userProfile);
            rules = new ArrayList<DrillRule>(1);
            rules.add(rule);
        }
        else
        {
            rules = frc.getListForType(shortTrigger, requestType, dataArea, userProfile);
        }
        DrillReturn drillReturn = new DrillReturn(dataArea, parameters);
        if (rules.size() == 0)
        {
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "No rule found for trigger " + shortTrigger);
            }
            return drillReturn;
        }
        Iterator<DrillRule> it = rules.iterator();
        while (it.hasNext())
        {
            KnExit rule = (KnExit)it.next();
            // The trigger should have a value.
            // If it doesn't the fields should be returned as blank.
            String value = getParm(shortTrigger);
            if (value == null || "".equals(value))    // No trigger value
            {
                if (log.isDebugEnabled())
                {
                    log.debug(STATUS + "No value found for trigger " + shortTrigger);
                }
                continue;
            }
            execFieldExit(rule, drillReturn);
        }
        if (drillReturn.isEmpty())
        {
            // Return a blank line for all return fields
            executeBlankFieldExit((KnExit)rules.get(0), drillReturn);
        }
        return drillReturn;
    }
    
    private void execFieldExit(KnExit rule, DrillReturn drillReturn) throws ActionException
    {
        if (log.isDebugEnabled())
        {
            log.debug(STATUS + "Execute field exit rule: " + rule.id);
        }
        // Only the first record is used; extra records are logged as a warning.
        RecordSet rs = getDataForKnRule(rule, null);
        if (rs == null || rs.size() == 0)
        {
            /*
             * Data access and/or security issues resulted in no records being
             * obtained. Return nothing to DRILL UI.
             */
            return;
        }
        // Add the return fields to drillReturn
        IosDrillReturnLine drl = new IosDrillReturnLine();
        addRuleReturnVals(rule, rs, rs.get(0), drl);
        drillReturn.addLine(drl);
        if (rs.size() > 1 && log.isWarnEnabled())
        {
            log.warn("multiple records for field exit rule: " + rule.id);
        }
    }
    
    /**
     * Return a blank value for all return fields of a field exit rule.
     * A return field targeting the trigger gets the trigger's value back.
     */
    private void executeBlankFieldExit(KnExit rule, DrillReturn drillReturn) throws ActionException
    {
        // Builds one line that blanks every target after the trigger. Each occurrence of a field
        // gets the same value, for example a size-5 field with 3 occurrences gets three values of
        // five spaces.
        IosDrillReturnLine drl = new IosDrillReturnLine();
        FileInfo fileInfo = Dictionary.getDictionary(dataArea).getFileInfo(rule.fileName);
        Iterator<?> it = rule.getReturnFieldIterator();
        while (it.hasNext())
        {
            ReturnField returnField = (ReturnField)it.next();
            // by default, return to trigger
            String shortTarget = (returnField.targetRuleKey == null ? shortTrigger : returnField.targetRuleKey);
            // Targets that are missing from the form or do not come after the trigger are left
            // alone.
            if (!isBlankFieldExitValid(shortTrigger, shortTarget))
            {
                // Not a valid field exit targeting another field
                continue;
            }
            FieldInfo fi = fileInfo.getFieldInfo(returnField.sourceField);
            int size = fi.getSize();
            String value;
            if (shortTrigger.equals(shortTarget))
            {
                // unchanged value
                value = getParm(shortTrigger);
                LawsonFormatter format = LawsonFormatter.getFormatter(locale);
                value = format.parse(fi, value);
            }
            else
            {
                char[] v = new char[size];
                Arrays.fill(v, ' ');
                value = new String(v);
            }
            // Field with occurrences
            String[] occurrences = new String[fi.getOccurrences()];
            for (int i = 0; i < occurrences.length; i++)
            {
                occurrences[i] = value;
            }
            drl.addReturnVal(shortTarget, occurrences);
        }
        /*
          Build CALL for required field
         */
        if (rule.isRequired())
        {
            String value = getParm(shortTrigger);
            if (value != null && !"".equals(value))
            {
                drl.addRequiredField(shortTrigger);
            }
        }
        if (drl.hasReturns())
        {
            drillReturn.addLine(drl);
        }
    }
    
    /**
     * Validates the blank field exit logic.
     * 
     * A blank field exit can only be executed if the trigger and the
     * return field exist in the form tran and the trigger's field number
     * is lower than the return field's.
     *
     * @param triggerField the trigger key number
     * @param returnField the return field key number
     * @return true if the blank field exit is valid
     */
    private boolean isBlankFieldExitValid(String triggerField, String returnField)
    {
        // Valid only when both fields are in the form tran and the trigger's field number is
        // lower. Trigger 3 with return 7 is valid; 7 with 3, or equal numbers, is not. Any failure
        // to load the tran makes it invalid.
        boolean valid = true;
        try
        {
            Tran tran = TranFactory.getTran(productLine, token);
            TranFld triggerTranFld = tran.getByKeyNbr(triggerField);
            TranFld returnTranFld = tran.getByKeyNbr(returnField);
            if (triggerTranFld == null || returnTranFld == null)
            {
                // Field doesn't exist in the form tran. Blank field exit not valid.
                valid = false;
            }
            else
            {
                int triggerNbr = triggerTranFld.nbr;
                int returnNbr = returnTranFld.nbr;
                if (triggerNbr >= returnNbr)
                {
                    valid = false;
                }
            }
        }
        catch (IllegalArgumentException iae)
        {
            // Problem accessing form tran. Field exit not valid.
            if (log.isDebugEnabled())
            {
                log.debug("[STATUS] Error encountered while accessing form tran: " +
                    productLine + '\\' + token);
            }
            valid = false;
        }
        catch (TranNotFoundException tnfe)
        {
            // Problem accessing form tran. Field exit not valid.
            log.error("[ERROR] Error encountered while accessing form tran: " +
                productLine + '\\' + token);
            valid = false;
        }
        return valid;
    }
    
    /**
     * Runs an SL or KV rule and builds the row list.
     */
    private DrillReturn execKnView(KnViewAbstract rule) throws ActionException
    {
        /*
         * Use live SRMOD data to apply MODs to a copy of the rule.
         */
        if (srmodEnabled)
        {
            SrmodAgent srmodAgent = new SrmodAgent(dataArea, userProfile.getId(), rule.id);
            if (srmodAgent.modsExist())
            {
                if (rule.getType() == RuleType.SELECT)
                {
                    rule = ((KnSelect)rule).copy();
                }
                else if (rule.getType() == RuleType.KNVIEW)
                {
                    rule = ((KnView)rule).copy();
                }
                srmodAgent.applySrMods(rule, rule.fileName);
            }
        }
        FileThing primRec = null;
        DrillReturn drillReturn = null;
        try
        {
            primRec = new FileThing(rule.fileName, dataArea);
            /*
             * do not GET records if asking to
             * view the MetaData before loading
             * an operation summary.
             */
            RecordSet rs = null;
            String section = getParm(StdParm.SECTION);
            // A request for "metaData" skips the data read; the return then carries only the
            // columns and find fields.
            if (!"metaData".equalsIgnoreCase(section))
            {
                /*
                 * If rule contains Drill Search flag and this is a filter request,
                 * find the data with the Search Repository; otherwise go through DNS.
                 */
                filter = getParm(StdParm.isFilter);
                if (rule.useSearchRepository() && (filterFields != null && TRUE.equals(filter)))
                {
                    DrillSearchFacade dsf = new DrillSearchFacade();
                    rs = dsf.getDataForKnRule(rule, filterFields, getParm(StdParm.MaxRecords, DEFAULT_MAX), userProfile);
                }
                else
                {
                    rs = getDataForKnRule(rule, filterFields);
                }
            }
            drillReturn = createViewReturn(rule, primRec, rs);
        }
        finally
        {
            if (primRec != null)
            {
                primRec.closeDataArea();
            }
        }
        return drillReturn;
    }
    
    /**
     * Every row gets the same OS call layout. The call is filled only when the record's file has
     * object rules, so rows without it cannot be drilled further.
     */
    private DrillReturn createViewReturn(DrillRule rule, FileThing rec, RecordSet rs)
        throws ActionException
    {
        DrillReturn drillReturn = new DrillReturn(dataArea, rule, parameters);
        // send Select/View column header metaData to drillReturn
        DrillField[] displayFields = ((DrillFieldHolder)rule).getDisplayFields();
        drillReturn.setColumns(displayFields);
        // also, get the findFields
        DrillField[] findFields = ((DrillFieldHolder)rule).getFindFields();
        drillReturn.setFindFields(findFields);
        if (rs == null)
        {
            return drillReturn;
        }
        if (rule.getType() == RuleType.SELECT)
        {
            drillReturn.setKeyFindField(((KnSelect)rule).getKeyFindField());
        }
        MetaData metaData = rs.getMetaData();
        FieldHelper[] keyFieldHelpers = metaData.getKeyFieldHelpers();
        String[] nextPageKeys = rs.getNextPageKeys();
        // The base URL carries no key; next and previous page URLs add the page keys and are
        // encoded as ISO-8859-1.
        Map<Object, String> pageMap = createPageMap(rule, keyFieldHelpers, null, false);
        drillReturn.setBaseUrl(DrillReturn.makeCallString(SYSTEM_NAME, pageMap));
        if (nextPageKeys != null)
        {
            pageMap = createPageMap(rule, keyFieldHelpers, nextPageKeys, false);
            drillReturn.setNextPage(DrillReturn.makeCallString(SYSTEM_NAME, pageMap, "ISO-8859-1"));
        }
        String[] prevPageKeys = rs.getPrevPageKeys();
        if (prevPageKeys != null)
        {
            pageMap = createPageMap(rule, keyFieldHelpers, prevPageKeys, false);
            // prevPage "1" tells getRecordSet to read backwards from the begin key.
            pageMap.put(StdParm.prevPage.id, TRUE);
            drillReturn.setPrevPage(DrillReturn.makeCallString(SYSTEM_NAME, pageMap, "ISO-8859-1"));
        }
        // check whether the file has object rules
        ObjRuleCollection objRuleCollection = ruleCache.getObjRuleCollection(dataArea, locale);
        boolean fileHasOrRules = (objRuleCollection != null &&
            objRuleCollection.hasRulesForFile(rec.fileName, dataArea, userProfile));
        int recordCount = 0;
        for (Iterator<Record> i = rs.iterator(); i.hasNext();)
        {
            Record record = i.next();
            // The FIND NEXT link is built from the second row's keys, so it is not set when fewer
            // than two rows come back.
            if (hasFindNext && recordCount == 1)
            {
                // We have to do a find next for the current record,
                // so we get the key fields to find it in DNS.
                Map<Object, String> map = createPageMap(rule, keyFieldHelpers, record.getKeyValues(), true);
                drillReturn.setFindNext(DrillReturn.makeCallString(SYSTEM_NAME, map));
            }
            IosDrillReturnLine drl = new IosDrillReturnLine();
            drl.setType("OS"); // All the same
            if (fileHasOrRules)
            {
                drl.addCallVal(StdParm.drillType, "OS");
                drl.addCallVal(StdParm.ProductLine, dataArea);
                drl.addCallVal(StdParm.SystemCode, systemCode);
                drl.addCallVal(StdParm.FileName, metaData.getFileName());
                drl.addCallVal(StdParm.IndexName, metaData.getIndexName());
                if (keyUsage != null)
                {
                    drl.addCallVal(StdParm.KeyUsage, keyUsage);
                }
                addKValsToCall(drl, rs, record);
            }
            Iterator<?> it = ((DrillFieldHolder)rule).getDisplayFieldIterator();
            while (it.hasNext())
            {
                DrillField field = (DrillField)it.next();
                // All occurrences of the field are added as data.
                String[] values = record.getFieldValues(rs.getFieldIndex(field.dbName));
                // this adds all the occurrences of the field
                // to the "html" return string
                drl.addData(values);
            }
            if (rule instanceof ReturnFieldHolder)
            {
                addRuleReturnVals((ReturnFieldHolder)rule, rs, record, drl);
            }
            drillReturn.addLine(drl);
            recordCount++;
        }
        return drillReturn;
    }
    
    private void addRuleReturnVals(ReturnFieldHolder rule, RecordSet rs, Record record,
        IosDrillReturnLine drl)
    {
        Iterator<?> it = rule.getReturnFieldIterator();
        while (it.hasNext())
        {
            ReturnField returnField = (ReturnField)it.next();
            // by default, return to trigger
            String shortTarget = (returnField.targetRuleKey == null ? shortTrigger : returnField.targetRuleKey);
            drl.addReturnVal(shortTarget, record.getFieldValues(rs.getFieldIndex(returnField.sourceField)));
        }
    }
    
    /**
     * Reads the primary record by the request keys, then lists the records linked to it through
     * the rule's relation.
     */
    private DrillReturn execObjView(ObjView rule) throws ActionException
    {
        /*
         * Use live SRMOD data to apply MODs to a copy of the rule.
         */
        if (srmodEnabled)
        {
            SrmodAgent srmodAgent = new SrmodAgent(dataArea, userProfile.getId(), rule.id);
            if (srmodAgent.modsExist())
            {
                rule = rule.copy();
                srmodAgent.applySrMods(rule, rule.fileName);
            }
        }
        DrillReturn drillReturn = null;
        FileThing primRec = null;
        FileThing relRec = null;
        try
        {
            primRec = new FileThing(rule.fileName, indexName, dataArea);
            Relation relation = primRec.getRelation(rule.relationName);
            // This FileThing only supplies the related file's dictionary data; the relation's own
            // index is used for the read.
            relRec = new FileThing(relation.getFileName(), dataArea);
            // Get the get key values to GET the related records
            List<String> keyValues = getObjViewKeyValues(rule, primRec);
            if (keyValues != null)
            {
                RecordSet rs = getDataForObjView(rule, keyValues.toArray(new String[keyValues.size()]),
                    relRec, relation.getIndexNumber());
                if (rs.size() > 0)
                {
                    drillReturn = createViewReturn(rule, relRec, rs);
                }
            }
            // With no keys or no related records, the return still carries columns and find
            // fields.
            if (drillReturn == null) // no records?
            {
                drillReturn = new DrillReturn(dataArea, rule, parameters);
                DrillField[] displayFields = rule.getDisplayFields();
                drillReturn.setColumns(displayFields);
                // also, get the findFields
                DrillField[] findFields = rule.getFindFields();
                drillReturn.setFindFields(findFields);
            }
        }
        finally
        {
            if (primRec != null)
            {
                primRec.closeDataArea();
            }
            if (relRec != null)
            {
                relRec.closeDataArea();
            }
        }
        return drillReturn;
    }
    
    /**
     * Returns null when the primary record is missing or fails the rule's validity conditions.
     * Otherwise it returns the related-record keys as strings.
     */
    private List<String> getObjViewKeyValues(ObjView rule, FileThing primRec)
        throws ActionException
    {
        List<String> keyValues = null;
        String[] requestKeyValues = getRequestKeyValues(primRec);
        primRec.evalRecord = primRec.getPrimaryRecord(requestKeyValues, rule.getValidityConditions());
        if (primRec.evalRecord != null)
        {
            DBKey[] keys = primRec.getRelatedRecordKeys(rule);
            keyValues = new ArrayList<String>(keys.length);
            for (int i = 0; i < keys.length; i++)
            {
                keyValues.add(keys[i].toString());
            }
        }
        return keyValues;
    }
    
    /**
     * Lays out an OW rule as fixed-width text lines together with positioned field nodes. Only the
     * first record is shown.
     */
    private DrillReturn execObjWin(ObjWin rule) throws ActionException
    {
        DrillReturn drillReturn = new DrillReturn(dataArea, rule, parameters);
        FileThing fileHelper = null;
        try
        {
            fileHelper = new FileThing(rule.fileName, indexName, dataArea);
            fileHelper.rs = getPrimDataForObjRule(rule, fileHelper, null);
            if (fileHelper.rs == null || fileHelper.rs.size() == 0)
            {
                /*
                 * Data access and/or security issues resulted in no records being
                 * obtained. Return nothing to DRILL UI.
                 */
                return drillReturn;
            }
            /*
             * Index of the row being built.
             */
            int row = 0;
            drillReturn.setIsObjWin();
            /*
             * Determine if VIEW or DATA options.  Default
             * is TRAD.
             */
            if (objWinDisplays != null)
            {
                for (int i = 0; i < objWinDisplays.length; i++)
                {
                    String tmp = objWinDisplays[i].toUpperCase();
                    if ("VIEW".equals(tmp))
                    {
                        drillReturn.setIsObjWinView();
                    }
                    else if ("DATA".equals(tmp))
                    {
                        drillReturn.setIsObjWinData();
                    }
                    else if ("TRAD".equals(tmp))
                    {
                        drillReturn.setIsObjWinClassical();
                    }
                }
            }
            else
            {
                drillReturn.setIsObjWinClassical();
            }
            /*
             * Running id of the field nodes.
             */
            int nodeId = 0;
            Iterator<?> it = rule.getDisplayFieldIterator();
            while (it.hasNext())
            {
                List<?> dspLine = (List<?>)it.next();
                StringBuffer thisLine = new StringBuffer();
                // Reset the drillreturn line.
                IosDrillReturnLine drl = new IosDrillReturnLine();
                // Track column position.
                int column = 0;
                Iterator<?> dli = dspLine.listIterator();
                while (dli.hasNext())
                {
                    DrillField field = (DrillField)dli.next();
                    ObjWinNode fieldNode = new ObjWinNode(row, nodeId++);
                    // labels are right or left justified or centered
                    String alignment;
                    if (field.label != null && field.label.endsWith(" "))
                    {
                        if (field.label.startsWith(" "))
                        {
                            alignment = "center";
                        }
                        else
                        {
                            alignment = "left";
                        }
                    }
                    else
                    {
                        alignment = "right";
                    }
                    // treat label with special rules
                    if (field.label != null)
                    {
                        // Short labels are padded in front up to labelSize. The padding and the
                        // field padding below come from SPACE_STRING, so neither may be longer
                        // than it.
                        int spaces = field.labelSize - field.label.length();
                        if (spaces > 0)
                        {
                            thisLine.append(
                                SPACE_STRING.substring(0, spaces));
                        }
                        // Adjacent labels get a space between.
                        thisLine.append(field.label + ' ');
                        fieldNode.setLabel(field.label.trim(), column, field.label.length(), alignment);
                    }
                    else
                    {
                        // filler for missing labels
                        thisLine.append(SPACE_STRING.substring(0, field.labelSize + 1));
                    }
                    // increment to the field value location
                    column = column + (field.label != null ? field.label.length() : field.labelSize) + 1;
                    // reset the alignment to the default - i.e., left
                    alignment = "left";
                    String fieldName = field.dbName;
                    FieldInfo fieldInfo = fileHelper.fileInfo.getFieldInfo(field.name);
                    String fieldType = "";
                    int fieldDecimalSize = 0;
                    if (fieldInfo != null && !"".equals(fieldInfo))
                    {
                        fieldType = getObjWinFieldElementType(fieldInfo);
                        fieldDecimalSize = fieldInfo.getDecimalSize();
                    }
                    String fieldValue = fileHelper.rs.get(0)
                        .getFieldValues(fileHelper.rs.getFieldIndex(field.dbName))[field.occurrence];
                    String shortFieldValue = fieldValue;
                    if (fieldValue == null)
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug(STATUS + "Field=[" +
                                field.name + "], Field.type=[" + field.type +
                                "], Field.size=[" + field.size +
                                "], Value=[" + fieldValue + ']');
                        }
                    }
                    else
                    {
                        // The text line shows at most field.size characters, while the node keeps
                        // the full value.
                        if (field.size < fieldValue.length())
                        {
                            if (log.isDebugEnabled()) {
                                log.debug(STATUS + "Field value exceeds Field size (value will be trimmed). Field=[" +
                                    field.name + "], Field.type=[" + field.type +
                                    "], Field.size=[" + field.size +
                                    "], Value.length=[" + fieldValue.length() +
                                    "].  Check rule " + rule.id + " definition for field size override.");
                            }
                            shortFieldValue = fieldValue.substring(0, field.size);
                        }
                    }
                    if (field.type.startsWith("ALPHA") && fieldValue != null)
                    {
                        // alpha values are trimmed
                        fieldValue = fieldValue.trim();
                        shortFieldValue = shortFieldValue.trim();
                    }
                    thisLine.append(shortFieldValue);
                    // field.size is used as an override to the value size
                    fieldNode.setValue(fieldName, fieldValue, column, field.size, alignment, fieldDecimalSize, fieldType);
                    drillReturn.addWinFld(fieldNode);
                    // — single space separator between fields/columns (including labels)
                    if (dli.hasNext())
                    {
                        if (field.size > 0 && fieldValue != null && field.size > fieldValue.length())
                        {
                            thisLine.append(
                                SPACE_STRING.substring(0, field.size - fieldValue.length()));
                        }
                        thisLine.append(' ');
                    }
                    column = column + field.size + 1;
                }
                // keep track of the longest row length
                drillReturn.updateLongestColumn(column);
                drl.addData(new String[]{thisLine.toString()});
                drillReturn.addLine(drl);
                row++;
            }
        }
        finally
        {
            if (fileHelper != null)
            {
                fileHelper.closeDataArea();
            }
        }
        return drillReturn;
    }
    
    /**
     * Returns the element type name for a field.
     * 
     * @param field the field
     * @return the obj win field type
     */
    private String getObjWinFieldElementType(FieldInfo field)
    {
        // Checks run in this order and the first match wins, so time and date fields are reported
        // as such before the numeric checks.
        if (field.isTime())
        {
            return "time";
        }
        if (field.isDate())
        {
            return "date";
        }
        if (field.isDecimal())
        {
            return "decimal";
        }
        if (field.isNumeric())
        {
            return "numeric";
        }
        if (field.isAlphaNumeric())
        {
            return "alphaNumeric";
        }
        if (field.isAlphaRight())
        {
            return "alphaRight";
        }
        // default
        return "alpha";
    }
    
    /**
     * Builds the object-rule call; the K values come from the primary record, which must already
     * be read.
     */
    private void makeObjRuleCall(DrillRule rule, IosDrillReturnLine drl, FileThing primRec)
    {
        RuleType ruleType = rule.getType();
        drl.addCallVal(StdParm.drillType, ruleType.getParmValue());
        drl.addCallVal(StdParm.ProductLine, dataArea);
        drl.addCallVal(StdParm.SystemCode, systemCode);
        drl.addCallVal(StdParm.ruleId, rule.id);
        drl.addCallVal(StdParm.IndexName, primRec.indexName);
        if (keyUsage != null)
        {
            drl.addCallVal(StdParm.KeyUsage, keyUsage);
        }
        addKValsToCall(drl, primRec);
    }
    
    /**
     * Uses the first occurrence of each index field of evalRecord, which must be set. Date and
     * time values use the database string form, everything else toString. The values are sent as
     * K1..Kn.
     */
    private void addKValsToCall(IosDrillReturnLine drl, FileThing primRec)
    {
        FieldInfo[] indexFieldInfos = primRec.index.getFieldInfos();
        for (int i = 0; i < primRec.indexFields.length; i++)
        {
            Object o = primRec.evalRecord.getFieldValue(primRec.indexFields[i])[0];
            String keyValue =
                (!indexFieldInfos[i].isDate() && !indexFieldInfos[i].isTime())
                    ? o.toString()
                    : DBUtil.getLawString(o);
            String formatted = formatKeyValue(indexFieldInfos[i], keyValue);
            drl.addCallVal("K" + (i + 1), formatted);
        }
    }
    
    /**
     * Builds the attachment call for an attachment rule.
     *
     * @param rule the Attachment rule to execute
     * @param drl the drill return line that we add the call to.
     * @param primRec the file we are querying
     */
    private void makeAttachmentCall(Attachment rule, IosDrillReturnLine drl, FileThing primRec)
    {
        // _ATYP is "C" for comments and "U" for URLs. _OPM is "C" for attachment requests and "T"
        // otherwise.
        drl.setCallType(DrillCallType.ATTACH);
        RuleType ruleType = rule.getType();
        drl.addCallVal("_TYP", ruleType.getParmValue());
        drl.addCallVal("_PDL", dataArea);
        drl.addCallVal("_FN", rule.fileName);
        drl.addCallVal("_IN", primRec.indexName);
        drl.addCallVal("_ON", rule.title);
        if (ruleType == RuleType.COMMENT)
        {
            drl.addCallVal("_ATYP", "C");
        }
        else if (ruleType == RuleType.URL)
        {
            drl.addCallVal("_ATYP", "U");
        }
        drl.addCallVal("_AUDT", rule.userDefinedType);
        drl.addCallVal("_OPM", (drillRequestType == DrillRequestType.ATTACHMENT ? "C" : "T"));
        drl.addCallVal("_ATTR", "TRUE");
        drl.addCallVal("_AOBJ", "TRUE");
        drl.addCallVal("_DRIL", "TRUE");
        drl.addCallVal("_OUT","XML");
        addKValsToCall(drl, primRec);
    }
    
    /**
     * Checks through the attachment service whether the record has attachments for the rule.
     * 
     * @param rule the attachment rule
     * @param primRec the primary record
     * @return true if at least one attachment exists
     */
    @Deprecated
    private boolean checkForAttachments(Attachment rule, FileThing primRec)
    {
        RuleType ruleType = rule.getType();
        ListAttachmentsImpl la = new ListAttachmentsImpl();
        la.setHasMoreRecords(false);
        la.setMaxRecordCount(1);
        AttachSpecImpl attachSpec = new AttachSpecImpl();
        attachSpec.setDataArea(dataArea);
        attachSpec.setFileName(rule.fileName);
        attachSpec.setFileIndex(primRec.indexName);
        // specify if its comments or URLs atch for which you are looking for!
        if (ruleType == RuleType.COMMENT)
        {
            attachSpec.setAtchCategory(StdConst.AttachmentCategory.commentAtch);
        }
        else if (ruleType == RuleType.URL)
        {
            attachSpec.setAtchCategory(StdConst.AttachmentCategory.urlAtch);
        }
        attachSpec.setType(rule.userDefinedType);
        attachSpec.setKeys(getKeyValsForAttachmentCall(primRec));
        la.setAttachSpec(attachSpec);
        AttachmentService attachmentService = AttachmentServiceFactory.getAttachmentService();
        ListAttachmentsData listAttachment = attachmentService.listAttachments(la, userProfile);
        if (listAttachment.getNumRecords().intValue() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private String[] getKeyValsForAttachmentCall(FileThing primRec)
    {
        ArrayList<String> keys = new ArrayList<String>();
        FieldInfo[] indexFieldInfos = primRec.index.getFieldInfos();
        for (int i = 0; i < primRec.indexFields.length; i++)
        {
            Object o = primRec.evalRecord.getFieldValue(primRec.indexFields[i])[0];
            String keyValue =
                (!indexFieldInfos[i].isDate() && !indexFieldInfos[i].isTime())
                    ? o.toString()
                    : DBUtil.getLawString(o);
            String formatted = formatKeyValue(indexFieldInfos[i], keyValue);
            keys.add(formatted);
        }
        return keys.toArray(new String[0]);
    }
    
    /**
     * Key values and key field helpers must be in the same order and of equal length.
     */
    private void addKValsToCall(IosDrillReturnLine drl, RecordSet recordSet, Record record)
    {
        String[] keyValues = record.getKeyValues();
        FieldHelper[] keyFields = recordSet.getMetaData().getKeyFieldHelpers();
        // trailing spaces on key values cause problems
        for (int i = 0; i < keyValues.length; i++)
        {
            String keyValue = formatKeyValue(keyFields[i].getFieldInfo(), keyValues[i]);
            drl.addCallVal("K" + (i + 1), keyValue);
        }
    }
    
    /**
     * Reads SK1, SK2, ... and stops at the first one missing, so SK1, SK2, SK4 yields only two
     * values. When no SKn is given, the single start key is split on "=", so "ABC=100" gives
     * ["ABC", "100"]. Returns null when neither is present.
     */
    private String[] getBeginKeyValues()
    {
        List<String> parameters = new ArrayList<String>();
        for (int i = 0;; i++)
        {
            String key = "SK" + (i + 1);
            // This is the raw lookup, so a blank SKn still counts as present and does not end the
            // list.
            String value = getParm(key);
            if (value == null)
            {
                break;
            }
            parameters.add(value);
        }
        if (parameters.size() > 0)
        {
            return parameters.toArray(new String[parameters.size()]);
        }
        else
        {
            // otherwise a single string key
            String beginStr = getParm(StdParm.StartKey);
            if (beginStr != null)
            {
                return beginStr.split("=");
            }
            return null;
        }
    }
    
    /**
     * The base map is built once, from the first rule passed in, and is reused by every later call
     * on this Driller. Page URLs therefore always carry that first rule's type, id and keys.
     */
    private Map<Object, String> createPageMap(DrillRule rule, FieldHelper[] keyFieldHelpers,
        String[] keyValues, boolean isFindNext)
    {
        // construct a base map if one doesn't exist
        if (basePagingMap == null)
        {
            basePagingMap = new HashMap<Object, String>();
            RuleType ruleType = rule.getType();
            basePagingMap.put(StdParm.drillType.id, ruleType.getParmValue());
            basePagingMap.put(StdParm.ProductLine.id, dataArea);
            basePagingMap.put(StdParm.ruleId.id, rule.id);
            basePagingMap.put(StdParm.IndexName.id, indexName);
            String max = getParm(StdParm.MaxRecords);
            if (max != null)
            {
                basePagingMap.put(StdParm.MaxRecords.id, max);
            }
            if (ruleType == RuleType.SELECT || ruleType == RuleType.KNVIEW)
            {
                basePagingMap.put(StdParm.SystemCode.id, systemCode);
                basePagingMap.put(StdParm.keyNbr.id, shortTrigger);
                // these parms are unique to the rule
                if (pagingKeys != null)
                {
                    basePagingMap.putAll(pagingKeys);
                }
            }
            else if (ruleType == RuleType.OBJVIEW)
            {
                // we need to get the original key parms here
                for (int i = 0; i < requestKeyValues.length; i++)
                {
                    String kVal = "K" + (i + 1);
                    basePagingMap.put(kVal, requestKeyValues[i]);
                }
            }
        }
        Map<Object, String> map = new HashMap<Object, String>();
        // start with base map
        map.putAll(basePagingMap);
        if (keyValues != null) // definitely not null for next/prev page
        {
            // With key usage PARAM, each key travels as its own SKn parameter. Otherwise all keys
            // are joined into one start key, for example "ABC=100". getBeginKeyValues reads both
            // forms back.
            if ("PARAM".equalsIgnoreCase(keyUsage))
            {
                // don't add this to the base map because for
                // FIND NEXT we don't want this
                for (int i = 0; i < keyValues.length; i++)
                {
                    String kVal = "SK" + (i + 1);
                    map.put(kVal, formatKeyValue(keyFieldHelpers[i].getFieldInfo(), keyValues[i]));
                }
                map.put(StdParm.KeyUsage.id, "PARAM");
            }
            else
            {
                map.put(StdParm.StartKey.id, getKeyString(keyFieldHelpers, keyValues));
            }
        }
        // Find fields go into the URL for filter requests and for the FIND NEXT link, so that the
        // next call repeats the same find.
        if (filterFields != null && (TRUE.equals(filter) || isFindNext))
        {
            map.put(StdParm.findFld.id, filterFields);
            if (filter != null)
            {
                map.put(StdParm.isFilter.id, filter);
            }
        }
        return map;
    }
    
    /**
     * Joins the formatted keys with "=", for example "ABC" and "100" give "ABC=100". At least one
     * key value is required.
     */
    private String getKeyString(FieldHelper[] keyFieldHelpers,
        String[] keyValues)
    {
        StringBuffer keyString = new StringBuffer();
        keyString.append(formatKeyValue(keyFieldHelpers[0].getFieldInfo(), keyValues[0]));
        for (int i = 1; i < keyValues.length; i++)
        {
            keyString.append('=' + formatKeyValue(keyFieldHelpers[i]
                .getFieldInfo(), keyValues[i]));
        }
        return keyString.toString();
    }
    
    /**
     * Right-aligned alpha values lose only leading spaces and alphanumeric values only trailing
     * ones; other types are trimmed on both sides. For example "  12" in a right-aligned field
     * becomes "12". The value must not be null.
     */
    private String formatKeyValue(FieldInfo field, String value)
    {
        String formattedValue;
        if (field.isAlphaRight())
        {
            formattedValue = StringUtil.trimLeft(value);
        }
        else if (field.isAlphaNumeric())
        {
            formattedValue = StringUtil.trimRight(value);
        }
        else
        {
            formattedValue = value.trim();
        }
        return formattedValue;
    }
    
    /**
     * Both options default to enabled. The mere presence of srmodOff turns SRMOD off, whatever its
     * value.
     */
    private void setOptions()
        throws ActionException
    {
        if ("true".equalsIgnoreCase(eliEnv.getProperty(LASTUSED_ENABLED, "true")))
        {
            lastUsedEnabled = true;
        }
        // set SrMod enabled
        if (!"true".equalsIgnoreCase(eliEnv.getProperty(SRMOD_ENABLED, "true")))
        {
            return;
        }
        srmodEnabled = true;
        // srmodOff parm
        if (parameters.containsKey(StdParm.srmodOff.id))
        {
            srmodEnabled = false;
        }
    }
    
    /** EliEnv property handler */
    private static final EliEnv eliEnv = EliEnv.getInstance();
    /** DBDataArea object pooling factory */
    private static DBDataAreaFactory dbDataAreaFactory;
    /** The minimum number of objects the pool should hold at all times */
    private static int minObjects;
    /**
     * The soft max number of objects the pool should drain down to once
     * objects are "over used".
     */
    private static int softMaxObjects;
    /** The hard max number of objects the pool can contain at one time */
    private static int hardMaxObjects;
    /**
     * The amount of time an object must have been held over before it is
     * deemed "over used" when draining down to the min level
     */
    private static long holdTimeOverMin;
    /**
     * The amount of time an object must have been held over before it is deemed
     * "over used" when draining down to the soft max level
     */
    private static long holdTimeOverSoftMax;
    /**
     * The max amount of time a borrower can wait for an object to become
     * available
     */
    private static long maxWaitTime;
    /**
     * The number of times an object can be (re)used before it is retired
     * regardless of previous hold times
     */
    private static int reuseLimit;
    
    /**
     * Pool settings are read once and shared by every Driller. If any one of them fails to read or
     * parse, all seven fall back to the defaults.
     */
    static
    {
        try
        {
            // set up the dataArea pool
            minObjects =
                Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.drill.driller.minObjects", "0"));
            softMaxObjects =
                Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.drill.driller.softMaxObjects", "10"));
            hardMaxObjects =
                Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.drill.driller.hardMaxObjects", "40"));
            holdTimeOverMin =
                Long.parseLong(eliEnv.getProperty(
                    "com.lorrovia.ios.drill.driller.holdTimeOverMin", "60000"));
            holdTimeOverSoftMax =
                Long.parseLong(eliEnv.getProperty(
                    "com.lorrovia.ios.drill.driller.holdTimeOverSoftMax",
                    "600000"));
            maxWaitTime =
                Long.parseLong(eliEnv.getProperty(
                    "com.lorrovia.ios.drill.driller.maxWaitTime", "10000"));
            reuseLimit =
                Integer.parseInt(eliEnv.getProperty(
                    "com.lorrovia.ios.drill.driller.reuseLimit", "1000"));
        }
        // if any env parm cannot be read or parsed, sub in default values
        catch (Exception e)
        {
            minObjects = 0;
            softMaxObjects = 10;
            hardMaxObjects = 40;
            holdTimeOverMin = 60000L;
            holdTimeOverSoftMax = 600000L;
            maxWaitTime = 10000L;
            reuseLimit = 1000;
            if (log.isDebugEnabled())
            {
                log.debug(ERROR + "Error configuring dig object pools from configuration file");
            }
        }
        dbDataAreaFactory =
            new DBDataAreaFactory(minObjects, softMaxObjects, hardMaxObjects, holdTimeOverMin, holdTimeOverSoftMax,
                maxWaitTime, reuseLimit);
        dbDataAreaFactory.setPoolName("IOS_Driller_DBDataArea");
    }
    
    /**
     * Encapsulates information, including DMS information, about a file.
     */
    private class FileThing
    {
        private FileInfo fileInfo;
        private String fileName;
        private int fileNbr;
        private Index index;
        private String indexName;
        // The fields of the index used.
        private String[] indexFields;
        private int nIndFlds;
        private DBDataArea dbDataArea;
        private EvalRecord evalRecord;
        private RecordSet rs;
        private Map<String, Boolean> evaluatedConditions;
        private Map<String, Boolean> evaluatedRelations;
        
        FileThing(String fileName, String dataArea) throws ActionException
        {
            this(fileName, null, dataArea);
        }
        
        FileThing(String fileName, String indexName, String dataArea) throws ActionException
        {
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "New FileThing: FileName=" + fileName);
            }
            Dictionary dictionary = Dictionary.getDictionary(dataArea);
            fileInfo = dictionary.getFileInfo(fileName);
            // The dictionary's name for the file is kept, not the name passed in.
            this.fileName = fileInfo.getName();
            this.fileNbr = fileInfo.getNumber();
            // A null index name selects the primary index; an unknown name fails with
            // VALUE_NOT_VALID_FOR.
            index = (indexName == null) ? fileInfo.getPrimaryIndex()
                                        : fileInfo.getIndex(indexName);
            if (index == null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug(ERROR + "Not Valid Value: Index:" + indexName + " File:" + fileName);
                }
                throw new DrillException("VALUE_NOT_VALID_FOR",
                    new String[]{"Index", indexName, "file", fileName});
            }
            this.indexName = index.getName();
            this.indexFields = index.getFieldNames();
            this.nIndFlds = indexFields.length;
        }
        
        String getIndexName(int number)
        {
            return fileInfo.getIndexName(number);
        }
        
        Relation getRelation(String name)
        {
            return fileInfo.getRelation(name);
        }
        
        /**
         * Walks the index range that starts at the given key values and returns the first record
         * that passes every condition and that the user may read. Returns null when no record
         * qualifies. The pooled data area checked out here stays with this FileThing until
         * closeDataArea is called, so every caller closes it in a finally block.
         */
        private EvalRecord getPrimaryRecord(String[] keyValues, String[] conditions)
            throws ActionException
        {
            boolean recordFound = false;
            DBFile dbFile = null;
            EvalRecord evalRec = null;
            try
            {
                if (dbDataArea == null)
                {
                    dbDataArea =
                        dbDataAreaFactory.checkOut(dataArea, "Driller", DBUser.makeUser(userProfile.getId()));
                }
                dbFile = dbDataArea.openFile(fileInfo.getNumber(), 0);
                int indexNbr = index.getNumber();
                LawsonFormatter formatter = LawsonFormatter.getFormatter(locale);
                DBField[] indexFields = dbFile.getIndexFields(indexNbr);
                // There is one key per supplied value, and there may be fewer values than index
                // fields, which gives a partial-key range. Supplying more values than the index
                // has fields fails on the field arrays and surfaces as a SystemRuntimeException.
                DBKey[] dbKeys = new DBKey[keyValues.length];
                FieldInfo[] indexFieldInfos = index.getFieldInfos();
                for (int i = 0; i < dbKeys.length; i++)
                {
                    FieldInfo fld = indexFieldInfos[i];
                    // Request values are in display form, so they are parsed with the user's
                    // locale into stored form before the key is built.
                    String keyValue = formatter.parse(fld, keyValues[i]);
                    dbKeys[i] = indexFields[i].makeKey(keyValue, false);
                }
                DBRecord dbRecord = dbFile.firstRange(indexNbr, dbKeys);
                Set<?> emptyFieldSet = new HashSet<Object>();
                // The label lets a failed condition or a secured record move straight to the next
                // record in the range.
                records:
                while (!recordFound && dbRecord != null)
                {
                    if (evalRec == null)
                    {
                        evalRec = EvalRecord.create(dbFile, dbRecord);
                    }
                    else
                    {
                        evalRec.setDBRecord(dbRecord);
                    }
                    for (int i = 0; i < conditions.length; i++)
                    {
                        if (!evalRec.evaluateCondition(conditions[i]))
                        {
                            dbRecord = dbFile.nextRange(indexNbr);
                            continue records;
                        }
                    }
                    /*
                     * If system code not obtained from rule, obtain it now.
                     */
                    if (systemCode == null)
                    {
                        systemCode = Dictionary.getDictionary(dataArea)
                            .getFileInfo(dbFile.getRawDictFile().getName())
                            .getSystemCode();
                    }
                    // data secured?
                    IosSecurityResult secResult = runtime
                        .isTableDataSecured(dataArea, systemCode, dbFile, "I", emptyFieldSet, evalRec, userProfile);
                    // Full access accepts the record. Partial access is also accepted unless one
                    // of the index fields is secured, because the key values must be exposed in
                    // the drill calls.
                    if (secResult.isAllAccess())
                    {
                        recordFound = true;
                    }
                    else if (secResult.isNoAccess() ||
                        isIndexFieldSecured(secResult.getSecuredFields(), indexFieldInfos))
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug(ERROR + " User (" + userProfile.getId() +
                                ") has no " + "I" + " access on " +
                                dataArea + '/' + systemCode);
                        }
                        dbRecord = dbFile.nextRange(indexNbr);
                    }
                    else
                    {
                        recordFound = true;
                    }
                }
            }
            catch (Throwable t)
            {
                // Every failure, including errors and drill exceptions raised inside the loop,
                // reaches the caller as a SystemRuntimeException.
                throw new SystemRuntimeException("Lawson Database", t);
            }
            finally
            {
                // Only the file is closed here; the data area stays checked out for later reads of
                // this FileThing.
                if (dbFile != null)
                {
                    dbFile.close();
                }
            }
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "Primary record found?" + recordFound);
            }
            return recordFound ? evalRec : null;
        }
        
        private DBKey[] getRelatedRecordKeys(ObjView rule)
        {
            // We must use this relation name and get its index
            Relation relation = fileInfo.getRelation(rule.relationName);
            return evalRecord.getRelatedRecordKeys(relation.getNumber());
        }
        
        private boolean isIndexFieldSecured(Set<?> securedFields, FieldInfo[] indexFields)
        {
            boolean isIndexFieldSecured = false;
            for (int i = 0; i < indexFields.length; i++)
            {
                if (securedFields.contains(indexFields[i].getName()))
                {
                    return true;
                    // something in index is secured
                }
            }
            return isIndexFieldSecured;
        }
        
        public boolean evalCondition(String condition) throws DrillException
        {
            // cached condition evaluation
            if (evaluatedConditions == null)
            {
                evaluatedConditions = new HashMap<String, Boolean>();
            }
            else if (evaluatedConditions.containsKey(condition))
            {
                if (log.isDebugEnabled())
                {
                    log.debug(STATUS + "Using cached condition evaluation for " + condition);
                }
                return evaluatedConditions.get(condition).booleanValue();
            }
            boolean result = false;
            if (condition != null)
            {
                try
                {
                    result = evalRecord.evaluateCondition(condition);
                    evaluatedConditions.put(condition, result);
                }
                catch (Throwable e)
                {
                    // A failed condition is cached as false before the exception is thrown.
                    evaluatedConditions.put(condition, Boolean.FALSE);
                    if (log.isDebugEnabled())
                    {
                        log.debug(ERROR + "Error evaluating condition. FILE=" +
                            fileName + ", COND=" + condition);
                    }
                    throw new SystemRuntimeException("Lawson Database", "Error evaluating condition. FILE=" +
                        fileName + ", COND=" + condition, e);
                }
            }
            return result;
        }
        
        /**
         * True only when every validity condition holds, with evaluation stopping at the first
         * false one. A rule without conditions is valid.
         */
        boolean isValidRule(DrillRule rule)
        {
            boolean ruleIsValid = true;
            try
            {
                Iterator<String> cit = rule.getValidityIterator();
                while (ruleIsValid && cit.hasNext())
                {
                    String condition = cit.next();
                    ruleIsValid = evalCondition(condition);
                }
            }
            catch (DrillException e)
            {
                ruleIsValid = false;
                log.error(ERROR + "Error evaluating condition on rule " + rule.id, e);
            }
            return ruleIsValid;
        }

        /**
         * Returns true if the primary record has a related record satisfying the conditions specified in
         * the object rule. If conditions are not specified or not checked then this method returns true
         * if the primary record has a related record.
         * 
         * @param rule the object view rule
         * @param checkForConditions whether the rule's filter conditions are evaluated
         * @return true if the primary record has a related record based on the rule criteria
         */
        boolean hasRelatedRecord(ObjView rule, boolean checkForConditions)
        {
            boolean hasRelatedRecord = false;
            String relationName = rule.relationName;
            if (evaluatedRelations == null)
            {
                evaluatedRelations = new HashMap<String, Boolean>();
            }
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "Eval Relation " + relationName);
            }
            
            // Create a key to store the result of this evaluation so future evaluations for the same condition
            // can retrieve the result without actually performing the evaluation again.
            String key = relationName;
            String[] conditions = rule.getFilterConditions();
            for (int i = 0; i < conditions.length; i++)
            {
                key += "--" + conditions[i];
            }
            if (evaluatedRelations.containsKey(key))
            {
                if (log.isDebugEnabled())
                {
                    log.debug(STATUS + "Using cached value for relation evaluation. relation= " + relationName);
                }
                hasRelatedRecord = evaluatedRelations.get(key).booleanValue();
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug(STATUS + "EvalRec=" + evalRecord +
                        ", FileName[" + this.fileNbr + "]=" + this.fileName + ", relationName=" + relationName);
                }
                Relation relation = fileInfo.getRelation(relationName);
                EvalSet evalSet = evalRecord.getRelatedRecords(relation.getNumber());
                if (evalSet != null)
                {
                    if (conditions.length > 0 && checkForConditions)
                    {
                        // Evaluate criteria to see if any of the related records satisfies it.
                        EvalRecord relatedRecord = evalSet.firstEval();
                        relatedRecords:
                        while (relatedRecord != null && !hasRelatedRecord)
                        {
                            for (int i = 0; i < conditions.length; i++)
                            {
                                if (!relatedRecord.evaluateCondition(conditions[i]))
                                {
                                    relatedRecord = evalSet.nextEval();
                                    continue relatedRecords;
                                }
                            }
                            hasRelatedRecord = true;
                        }
                    }
                    else
                    {
                        // Doesn't matter what conditions exist, a related record has been found.
                        hasRelatedRecord = evalSet.first() != null;
                    }
                    evalSet.close();
                }
                // Cache the result of this evaluation.
                evaluatedRelations.put(key, hasRelatedRecord ? Boolean.TRUE : Boolean.FALSE);
            }
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "Relation " + relationName + " has related record? " +
                    hasRelatedRecord);
            }
            return hasRelatedRecord;
        }
        
        /**
         * Looks up the attachment header for the record's L_INDEX value and type ("0" comment, "1"
         * URL). It then matches the TYPE= entry of each object against the rule's user-defined
         * type.
         */
        boolean hasAttachments(Attachment rule) throws ActionException
        {
            boolean result = false;
            // if the product doesn't have attachments, no need to look
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "file.hasAttach?" + fileInfo.hasAttach());
            }
            // Files without attachments are answered without any database access.
            if (fileInfo.hasAttach())
            {
                DBFile file1 = null;
                DBFile file2 = null;
                try
                {
                    if (dbDataArea == null)
                    {
                        dbDataArea =
                            dbDataAreaFactory.checkOut(dataArea, "Driller", DBUser.makeUser(userProfile.getId()));
                    }
                    file1 = dbDataArea.openFile(fileName, 0);
                    DBField lIndexFld = file1.getField("L_INDEX");
                    String attachmentIndex = lIndexFld.getString(evalRecord.getDBRecord(), 0);
                    String prefix = fileInfo.getPrefix();
                    file2 = dbDataArea.openFile("L_H"+prefix, 0);
                    int indexNbr = file2.getIndexNbr("L_H"+prefix+"SET3");
                    // index 3 has 'Type' as the 2nd field
                    String attachmentType = (rule instanceof CommentAttachment ? "0" : "1");
                    DBKey[] dbKeys = {lIndexFld.makeKey(attachmentIndex), file2.getField("Type").makeKey(attachmentType)};
                    DBField objectFld = file2.getField("object");
                    for (DBRecord record = file2.firstRange(indexNbr, dbKeys); record != null && !result;)
                    {
                        String object = objectFld.getString(record, 0);
                        // The type runs from after "TYPE=" to the next comma, so "X,TYPE=ABC,Y"
                        // gives "ABC". With no comma after it, substring throws and the caller
                        // gets a SystemRuntimeException.
                        int start = object.indexOf("TYPE=") + 5; // put the cursor after "TYPE="
                        String type = object.substring(start, object.indexOf(",", start));
                        if (type.equals(rule.userDefinedType))
                        {
                            result = true;
                        }
                        else
                        {
                            record = file2.nextRange(indexNbr);
                        }
                    }
                }
                catch (Throwable t)
                {
                    throw new SystemRuntimeException("Lawson Database", t);
                }
                finally
                {
                    if (file1 != null)
                    {
                        file1.close();
                    }
                    if (file2 != null)
                    {
                        file2.close();
                    }
                }
            }
            if (log.isDebugEnabled())
            {
                log.debug(STATUS + "File has attachments?" + result);
            }
            return result;
        }
        
        /**
         * Safe to call more than once; the area is returned to the pool only once.
         */
        public void closeDataArea()
        {
            if (dbDataArea != null)
            {
                dbDataAreaFactory.checkIn(dbDataArea);
                dbDataArea = null;
            }
        }
    }
    
    @Override
    public int getStatus()
    {
        if (dme != null)
        {
            return dme.getStatus();
        }
        return AsyncActionStatus.READY;
    }
    
    @Override
    public int getProgress()
    {
        if (dme != null)
        {
            return dme.getProgress();
        }
        return 0;
    }
    
    @Override
    public void cancel()
    {
        if (dme != null)
        {
            dme.cancel();
        }
    }
}
