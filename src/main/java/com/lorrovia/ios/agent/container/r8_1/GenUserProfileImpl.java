/*
 * Builds a user profile entirely at construction time. It resolves the OS id from the rmid, then
 * queries the GEN USER and USERINFO tables. When a security class is set it also queries SECCLASS,
 * and it then loads the user's locale attributes. Each query's fields are gathered by
 * processRecordSet into a temporary map keyed by upper-cased field name, and the constructor
 * copies selected values into m_genAttrs under new names. After that no further lookups occur:
 * getAttributes and getAttributeNames only read m_genAttrs, and no group profiles are offered.
 */
package com.lorrovia.ios.agent.container.r8_1;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonUtil;
import com.lorrovia.util.eli.LawsonLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenUserProfileImpl implements UserProfile {

    public static final String WhatStr = "$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/r8_1/Attic/GenUserProfileImpl.java,v 1.1.4.1.2.6 2009/08/26 03:40:21 msmith Exp $";
    private static final Log log =
            LogFactory.getLog(GenUserProfileImpl.class);

    /**
     * Id the profile was built for; getId returns it exactly as given.
     */
    private String m_rmid;
    /**
     * OS id resolved from m_rmid; it is the key value for the USER and USERINFO queries.
     */
    private String m_osid;
    /**
     * Filled once by the constructor and only read afterwards; keys starting with "com.lorrovia."
     * are kept out of getAttributeNames.
     */
    private Map<String, String> m_genAttrs;

    GenUserProfileImpl(String rmid)
            throws AgentException {
        if (log.isDebugEnabled()) {
            log.debug("constructing");
        }

        /* get the user information from gen then construct a profile
         * object. At this point all we know is the user's rmid.
         * 
         * Determine the os user id
         * Load attributes from gen/user application
         * Load attributes from gen/userinfo application
         * Determine security class and check if super class
         * Load attributes from gen/secclass application
         * Determine locale
         * Load attributes from gen/locale application
         * 
         * Map all attributes to LAUA and RM names.
         */
        m_rmid = rmid;
        try {
            // A LSFSecurityAuthenException from the lookup is rethrown wrapped in
            // SystemRuntimeException, so no profile is built.
            m_osid = LawsonUtil.getEnvOSIdForRMId(m_rmid, true);
        } catch (LSFSecurityAuthenException sae) {
            throw new SystemRuntimeException("Lawson Security", sae);
        }

        if (log.isDebugEnabled()) {
            log.debug("rmid: " + m_rmid);
            log.debug("osid: " + m_osid);
        }

        // Reads by getAttributes go through the synchronized wrapper; tempMap lives only inside
        // this constructor and is a plain HashMap.
        m_genAttrs = Collections.synchronizedMap(new HashMap<String, String>());
        Map<String, String> tempMap = new HashMap<String, String>();

        // load gen/user attributes
        if (log.isDebugEnabled()) {
            log.debug("loading gen/user attributes for " + m_osid);
        }

        DmeRequest request = new DmeRequest(getClass().getName(), "GEN", "USER");
        // Order matters because processRecordSet pairs each name with the record value at the same
        // index. For example, index 0 "secClass" takes getFieldValue(0) and becomes key SECCLASS.
        String[] fieldNames = new String[]{"secClass", "admClass", "secOfficer",
                    "classSup", "secOnOff", "hiLiteReqFlds", "userName", "printerName",
                    "printerGroup", "productLine", "locale", "DelUpdateJobs"};
        request.setFieldNames(fieldNames);
        request.setKeyValues(new String[]{m_osid});
        // The same Dme instance runs every query in this constructor.
        Dme dme = new Dme();
        RecordSet recordSet = dme.executeRequest(request);
        // An empty result stops construction with AgentException USER_ERROR before any later query
        // is sent.
        if (recordSet.size() == 0) {
            if (log.isErrorEnabled()) {
                log.error("gen/user returned zero records");
            }
            throw new AgentException("USER_ERROR");
        }
        processRecordSet(tempMap, fieldNames, recordSet);

        //    Load gen/userinfo attributes
        if (log.isDebugEnabled()) {
            log.debug("loading gen/userinfo attributes for " + m_osid);
        }
        request = new DmeRequest(getClass().getName(), "GEN", "USERINFO");
        // These keys land in the same tempMap as the USER fields, so any repeated name would
        // overwrite the earlier value.
        String[] fieldNames2 = new String[]{"dstGrpGrp", "jobQGrp", "userGrp"};
        request.setFieldNames(fieldNames2);
        request.setKeyValues(new String[]{m_osid});
        recordSet = dme.executeRequest(request);
        if (recordSet.size() == 0) {
            if (log.isErrorEnabled()) {
                log.error("gen/userinfo returned zero records");
            }
            throw new AgentException("USER_ERROR");
        }
        processRecordSet(tempMap, fieldNames2, recordSet);
        // SECCLASS came from the USER query; it is read here to key the SECCLASS lookup and for
        // the log line.
        String secClass = tempMap.get("SECCLASS").toString();

        // Load gen/secclass attributes
        if (log.isDebugEnabled()) {
            log.debug("loading gen/secclass attributes for " +
                    m_osid + " with security class " + secClass);
        }
        // The "0" default makes ISSUPCLASS present even when the class is blank or SECCLASS
        // returns no rows. A returned row overwrites it with the table's isSupClass value.
        tempMap.put("ISSUPCLASS", "0");
        // A blank security class skips the query: for example "   " trims to "", so ISSUPCLASS
        // stays "0".
        if (!"".equals(secClass.trim())) {
            request = new DmeRequest(getClass().getName(), "GEN", "SECCLASS");
            String[] fieldNames3 = new String[]{"isSupClass"};
            request.setFieldNames(fieldNames3);
            request.setKeyValues(new String[]{secClass});
            recordSet = dme.executeRequest(request);
            // Zero rows are only logged; processRecordSet then adds nothing, so the default
            // stands.
            if ((recordSet.size() == 0) && (log.isWarnEnabled())) {
                log.warn("gen/secclass returned zero records, " +
                        "this is ok for an LS secured user");
            }
            processRecordSet(tempMap, fieldNames3, recordSet);
        }

        // Load gen/locale attributes
        String locale = tempMap.get("LOCALE");
        // The "DEFAULT" fallback is used only for the LawsonLocale lookup and is not written back.
        // The Locale attribute below therefore still holds tempMap's LOCALE value, unless the
        // locale itself supplies an attribute with that name.
        if ((locale == null) || ("".equals(locale.trim()))) {
            locale = "DEFAULT";
        }
        if (log.isDebugEnabled()) {
            log.debug("loading gen/locale attributes for " +
                    m_osid + " with locale " + locale);
        }
        LawsonLocale lawsonLocale = LawsonLocale.getInstance(locale);
        // Locale attributes are added after the GEN fields, so a matching name replaces the GEN
        // value. LANGUAGE, DATEFMTSTR and the other format keys read below appear in no GEN field
        // list, so only this loop can supply them; otherwise the mapped value is null.
        Iterator i = lawsonLocale.getAttributeNames();
        while (i.hasNext()) {
            String name = (String) i.next();
            tempMap.put(name, lawsonLocale.getAttribute(name));
        }

        // rework attribute names
        if (log.isDebugEnabled()) {
            log.debug("translate attributes to LAUA names");
        }
        // The com.lorrovia. entries are hidden from getAttributeNames but still returned by
        // getAttributes. Each of these five is trimmed, and a null source value throws
        // NullPointerException.
        m_genAttrs.put("com.lorrovia.security.laua.ClassSup",
                tempMap.get("CLASSSUP").toString().trim());
        m_genAttrs.put("com.lorrovia.security.laua.SecClass",
                tempMap.get("SECCLASS").toString().trim());
        m_genAttrs.put("com.lorrovia.security.laua.SecOfficer",
                tempMap.get("SECOFFICER").toString().trim());
        m_genAttrs.put("com.lorrovia.security.laua.UserName",
                tempMap.get("USERNAME").toString().trim());
        m_genAttrs.put("com.lorrovia.security.laua.IsSuperClass",
                tempMap.get("ISSUPCLASS").toString().trim());

        // Unlike the five entries above, UserGroup is stored untrimmed and may be null.
        m_genAttrs.put("com.lorrovia.security.laua.UserGroup", tempMap.get("USERGRP"));

        if (log.isDebugEnabled()) {
            log.debug("translate attributes to probable RM names");
        }
        // From here on values are copied untrimmed. A null or blank value is still kept as a key,
        // but getAttributes answers it with an empty list.
        m_genAttrs.put("HighLiteRequiredFields",
                tempMap.get("HILITEREQFLDS"));
        try {
            // This value comes from a separate getOSIdForRMId call, not from m_osid. Its exception
            // is wrapped the same way as before.
            m_genAttrs.put("LawsonUserName",
                    LawsonUtil.getOSIdForRMId(m_rmid));
        } catch (LSFSecurityAuthenException sae) {
            throw new SystemRuntimeException("Lawson Security", sae);
        }
        // Same source as the LAUA UserName entry, but left untrimmed.
        m_genAttrs.put("LawsonUserLogin", tempMap.get("USERNAME"));
        m_genAttrs.put("PrinterName", tempMap.get("PRINTERNAME"));
        m_genAttrs.put("PrinterGroup", tempMap.get("PRINTERGROUP"));
        m_genAttrs.put("GenProductLine", tempMap.get("PRODUCTLINE"));
        m_genAttrs.put("Locale", tempMap.get("LOCALE"));
        m_genAttrs.put("SecurityClass", tempMap.get("SECCLASS"));
        m_genAttrs.put("SecurityOfficer", tempMap.get("SECOFFICER"));
        m_genAttrs.put("DelUpdateJobs", tempMap.get("DELUPDATEJOBS"));
        m_genAttrs.put("DistributionGroup", tempMap.get("DSTGRPGRP"));
        m_genAttrs.put("JobQueueGroup", tempMap.get("JOBQGRP"));
        // Repeats the LAUA IsSuperClass value without trimming, so it holds "0" unless a SECCLASS
        // row supplied another value.
        m_genAttrs.put("IsSuperClass", tempMap.get("ISSUPCLASS"));
        m_genAttrs.put("Language", tempMap.get("LANGUAGE"));
        m_genAttrs.put("DateFormat", tempMap.get("DATEFMTSTR"));
        m_genAttrs.put("DateSeparator", tempMap.get("DATESEP"));
        m_genAttrs.put("TimeFormat", tempMap.get("TIMEFMT"));
        m_genAttrs.put("TimeSeparator", tempMap.get("TIMESEP"));
        m_genAttrs.put("CommaSeparator", tempMap.get("COMMASEP"));
        m_genAttrs.put("DecimalSeparator", tempMap.get("DECIMALSEP"));
        m_genAttrs.put("CurrencySymbol", tempMap.get("CURENCYSYMBOL"));
        m_genAttrs.put("PercentSymbol", tempMap.get("PERCENTSYMBOL"));
        m_genAttrs.put("SuffixCurrencySymbol", tempMap.get("SUFCURRSYMBOL"));
        m_genAttrs.put("PrefixSign", tempMap.get("PFXSIGN"));
    }

    @Override
    public String getId() {
        return m_rmid;
    }

    /**
     * Returns at most one value: the stored value when the name is present and the value is
     * non-null and non-blank after trimming. Otherwise it returns an empty list; for example, a
     * PrinterName of "  " yields [].
     */
    @Override
    public java.util.List getAttributes(String name)
            throws AgentException {
        if (log.isDebugEnabled()) {
            log.debug("attribute " + name + " requested");
        }
        List attrs = new ArrayList();
        if (m_genAttrs.containsKey(name)) {
            if (log.isDebugEnabled()) {
                log.debug("found attribute named " + name);
            }
            Object value = m_genAttrs.get(name);
            if ((value != null) && (!"".equals(value.toString().trim()))) {
                attrs.add(value);
            }
        }
        return attrs;
    }

    /**
     * Names are copied into a new list, so the returned iterator does not walk the live map, and
     * removing through it leaves the profile unchanged.
     */
    @Override
    public Iterator getAttributeNames()
            throws AgentException {
        if (log.isDebugEnabled()) {
            log.debug("all attribute names requested");
        }
        // Only names without the "com.lorrovia." prefix are listed, so the LAUA entries are left
        // out.
        List attrNames = new ArrayList();
        Iterator i = m_genAttrs.keySet().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            if (!name.startsWith("com.lorrovia.")) {
                attrNames.add(name);
            }
        }
        return attrNames.iterator();
    }

    /**
     * Returns null for every gid, so callers need a null check.
     */
    @Override
    public GroupProfile getGroupProfile(String gid) {
        // we are not supporting group profiles at this level
        return null;
    }

    /**
     * A fresh empty list lets callers loop over the result without a null check.
     */
    @Override
    public Iterator getGroupProfileIds() {
        if (log.isDebugEnabled()) {
            log.debug("group ids requested");
        }
        // we are not supporting group profile ids at this level
        List ids = new ArrayList();
        return ids.iterator();
    }

    /**
     * Processes an IOS API record set and adds the information to a map. The
     * field names will always be converted to upper case in the map. For
     * example, a field name "class_Sup" becomes the map entry "CLASS_SUP".
     * 
     * @param _destMap
     *            destination map
     * @param _fieldNames
     *            field names
     * @param _recordSet
     *            record set returned from API
     */
    private void processRecordSet(Map _destMap, String _fieldNames[], RecordSet _recordSet) {
        // Every record is copied, so when a query returns several rows the last row's value wins
        // for each field; values are stored as getFieldValue returns them.
        java.util.Iterator<Record> it = _recordSet.iterator();
        while (it.hasNext()) {
            Record record = it.next();
            // One index addresses both the requested name and the record field, treating field i
            // as the i-th requested name.
            for (int i = 0; i < _fieldNames.length; i++)
                _destMap.put(_fieldNames[i].toUpperCase(), record.getFieldValue(i));
        }
    }
}
