/*
 * Answers each IosSecurityRuntime question by asking a pooled LawsonSecurityRuntime and wrapping
 * the answer in an LsSecurityResult, a number or a field set. Every public check follows the same
 * path: call LawsonSecurity.initialize(), borrow a runtime for the user id, ask one or two
 * questions, and hand the runtime back in a finally block. The runtime is borrowed with a data
 * area (or the fixed "GEN") through borrowRuntime/returnRuntime, or without one through
 * borrowRuntimeForEnv/returnRuntimeForEnv. AgentException is rethrown as IosSecurityException with
 * the same key, and LocalizedException as the unchecked SystemRuntimeException. The record-level
 * table and token checks first run a company/process-level test from the object's alias map, and
 * only if that does not deny do they build a SecurityEvalSpec request and wrap its SecurityResult.
 */
package com.lorrovia.ios.security.ls;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.ObjView;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.lawsec.api.LawsonSecurity;
import com.lorrovia.lawsec.api.LawsonSecurityRequest;
import com.lorrovia.lawsec.api.LawsonSecurityRuntime;
import com.lorrovia.lawsec.api.SecurableObjectDescriptor;
import com.lorrovia.lawsec.api.SecurableObjectSpec;
import com.lorrovia.lawsec.api.SecurityEvalSpec;
import com.lorrovia.lawsec.api.SecurityResult;
import com.lorrovia.lawsec.api.job.Job;
import com.lorrovia.lawsec.api.job.Report;
import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.EvalRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>LsSecurityRuntime</code> is an implementation of the IosSecurityRuntime, using the
 * Lawson Security SDK and Runtime API.
 */
public class LsSecurityRuntime implements IosSecurityRuntime
{
    /** Revision comment */
    public final static String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/ls/Attic/LsSecurityRuntime.java,v 1.1.4.1.2.27.2.1 2010/08/18 04:14:13 builder Exp $;";

    /**
     * The Log for use within this class
     */
    private static final Log LOG = LogFactory.getLog(LsSecurityRuntime.class) ;

    /**
     * Decides whether the whole data area is closed to the user by calling isDataSourceSecured on
     * a runtime borrowed for this user and data area. The boolean is returned as the first
     * LsSecurityResult flag, with the second flag fixed at false.
     */
    @Override
    public IosSecurityResult isDataAreaSecured(String dataAreaName, UserProfile user)
            throws IosSecurityException
    {
        // Starts null so the finally block can tell whether borrowRuntime succeeded; if borrowing
        // throws, nothing is handed back to the pool.
        LawsonSecurityRuntime runtime = null;
        // Declared before the try so both catch blocks can put them in their error messages; each
        // stays null if the failure comes before it is set.
        String userId = null;
        // Filled only when debug logging is on, so error messages logged with debug off show the
        // text "null" in its place.
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isDataAreaSecured() called for user=" + userId +
                        ", dataArea=" + dataAreaName);
                // The leading ", " lets the suffix sit right after the user id in later messages;
                // for a data area named PROD the suffix is ", PROD".
                params = ", " + dataAreaName;
            }

            // Each check calls initialize itself before borrowing, since this class holds no
            // runtime or other state of its own between calls.
            LawsonSecurity.initialize();
            // The runtime is keyed by user and data area, so its answers apply only to that pair.
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);
            // A true value means no access, and it is passed through unchanged as the result's
            // first flag.
            boolean isNoAccess = runtime.isDataSourceSecured();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isDataAreaSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }
            return new LsSecurityResult(isNoAccess, false);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isDataAreaSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            // The AgentException key is kept, so callers can still tell which agent error
            // occurred.
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isDataAreaSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            // Turns the library's checked failure into an unchecked system error, so callers get
            // an exception rather than a security answer that looks like a denial.
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            // Every runtime got from borrowRuntime must go back through returnRuntime, the
            // matching pool call; the null check skips this when the borrow itself failed.
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Never consults LawsonSecurity: whatever dgName or user is passed, the result's first flag is
     * false and its second flag is true.
     */
    @Override
    public IosSecurityResult isDistributionGroupSecured(String dgName, UserProfile user)
            throws IosSecurityException
    {
        // The first flag is built as !allAccess and the second as allAccess, so with allAccess
        // true the result is (false, true).
        boolean allAccess = true;
        return new LsSecurityResult(!allAccess, allAccess);
    }

    /**
     * Checks inquiry access to the drill rule's file, and for an OBJVIEW rule also to its related
     * file. Access is granted only when every file checked is open to the user.
     */
    @Override
    public IosSecurityResult isDrillSecured(String dataAreaName,
                                            DrillRule drillRule,
                                            UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String fileName = null;
        String params = null;
        try
        {
            userId = user.getId();
            // The file name is kept in a variable because the OBJVIEW branch replaces it with the
            // related file for logging and the second check.
            fileName = drillRule.fileName;

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isDrillSecured()/isTableSecured() called for user=" + userId +
                              ", dataArea=" + dataAreaName +
                              ", drillRule.id=" + drillRule.id +
                              ", fileName=" + fileName);
                // The "::"-joined suffix lets log lines be matched to their call; for data area
                // DA, rule R1 and file F1 it is ", DA::R1::F1".
                params = ", " + dataAreaName + "::" + drillRule.id + "::" + fileName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);
            // The action code is fixed at "I", so only inquiry access to the rule's table decides
            // the result.
            boolean isNoAccess = runtime.isTableSecured(drillRule.fileName, "I");
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isDrillSecured()/isTableSecured() returns isNoAccess=" + isNoAccess +
                              " for user=" + userId + params);
            }

            // The related file is checked only when the primary file is open. A denial on the
            // primary file is therefore final, and no second query is made.
            if (!isNoAccess && drillRule.getType() == RuleType.OBJVIEW)
            {
                // The cast depends on every rule whose getType() is OBJVIEW being an ObjView
                // instance.
                fileName = ((ObjView)drillRule).relatedFileName;
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("isDrillSecured()/isTableSecured() called for user=" + userId +
                                  ", dataArea=" + dataAreaName +
                                  ", relatedFileName=" + fileName);
                    // Appends the related file, so with related file F2 the suffix from the
                    // example above becomes ", DA::R1::F1::F2".
                    params = params + "::" + fileName;
                }

                // Overwrites the first answer; at this point the primary file was open, so the
                // related file alone decides the final result.
                isNoAccess = runtime.isTableSecured(fileName, "I");
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("isDrillSecured()/isTableSecured() returns isNoAccess=" + isNoAccess +
                                  " for user=" + userId + params);
                }
            }

            // As with the data-area check, the second flag is false.
            return new LsSecurityResult(isNoAccess, false);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isDrillSecured() throws AgentException:  user=" + userId +
                              params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isDrillSecured() throws LocalizedException:  user=" + userId +
                              params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Printers are not tied to a data area, so the runtime comes from borrowRuntimeForEnv, keyed
     * by user only, and goes back through returnRuntimeForEnv.
     */
    @Override
    public IosSecurityResult isPrinterSecured(String printerName, UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isPrinterSecured() called for user=" + userId +
                        ", printerName=" + printerName);
                params = ", " + printerName;
            }

            LawsonSecurity.initialize();
            // A runtime borrowed with borrowRuntimeForEnv is paired with returnRuntimeForEnv in
            // the finally block below.
            runtime = LawsonSecurity.borrowRuntimeForEnv(user.getId());
            boolean isNoAccess = runtime.isPrinterSecured(printerName);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isPrinterSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }
            // Unlike the data-area and table checks, the second flag is the negation of
            // isNoAccess: a denied printer gives (true, false) and an allowed one gives (false,
            // true).
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isPrinterSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isPrinterSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                // This is the env-pool counterpart of the borrowRuntimeForEnv call above.
                LawsonSecurity.returnRuntimeForEnv(runtime);
            }
        }
    }

    /**
     * Asks whether the system code within the given data area is secured for the user; the runtime
     * is borrowed per data area.
     */
    @Override
    public IosSecurityResult isSystemCodeSecured(String dataAreaName, String systemCode, UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isSystemCodeSecured() called for user=" + userId +
                        ", dataArea=" + dataAreaName + ", systemCode=" + systemCode);
                // The suffix joins data area and system code, for example ", DA::AP".
                params = ", " + dataAreaName + "::" + systemCode;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);
            // Only the system code goes to the runtime; the data area was already fixed when the
            // runtime was borrowed.
            boolean isNoAccess = runtime.isSystemCodeSecured(systemCode);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isSystemCodeSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }
            // The second flag mirrors the first one negated, the same pattern as the printer
            // check.
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isSystemCodeSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isSystemCodeSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }


    /**
     * Checks the user's access to a whole table for a caller-chosen action code, instead of the
     * fixed "I" used by the drill check.
     */
    @Override
    public IosSecurityResult isTableSecured(String dataAreaName,
                                            String tableName,
                                            String actionCode,
                                            UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTableSecured() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", table=" + tableName +
                        ", actionCode=" + actionCode);
                // Includes the action code so entries for different actions on the same table can
                // be told apart in the log.
                params = ", " + dataAreaName + "::" + tableName + "::" + actionCode;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);
            // The action code is passed through as given, with no trimming or defaulting.
            boolean isNoAccess = runtime.isTableSecured(tableName, actionCode);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTableSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }
            // Only the first flag reflects the answer; the second is false, as with the other
            // table-level checks.
            return new LsSecurityResult(isNoAccess, false);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTableSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTableSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Returns the set of table fields the runtime reports as secured for this user and data area,
     * without wrapping it in an LsSecurityResult.
     */
    @Override
    public Set getSecuredTableFields(String dataAreaName, String tableName, UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        // Stays null only if the runtime returns null; any failure before the assignment leaves
        // through an exception rather than the return.
        Set securedFields = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("getSecuredTableFields() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", table=" + tableName);
                params = ", " + dataAreaName + "::" + tableName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);


            // The set comes back exactly as the runtime hands it over; it is a raw Set, so the
            // element type is not stated here.
            securedFields = runtime.getSecuredTableFields(tableName);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("getSecuredTableFields() returns for user=" + userId + params +
                              ": securedFields=" + securedFields);
            }
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getSecuredTableFields() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getSecuredTableFields() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }

        // The return sits after the finally block, so the runtime is already back in the pool when
        // the caller gets the set.
        return securedFields;
    }

    /**
     * Returns the runtime's numeric restriction code for the table and action unchanged; the codes
     * are named here only for logging.
     */
    @Override
    public int getTableRestrictionType(String dataAreaName, String tableName,
                                       String actionCode, UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        // The starting value is never returned: the return is reached only after the runtime call
        // has assigned type, because every failure before that throws.
        int type = 8;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("getTableRestrictionType() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", table=" + tableName);
                // This suffix includes the action code, although the "called" message above does
                // not.
                params = ", " + dataAreaName + "::" + tableName + "::" + actionCode;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);


            // The int is returned as given; no range check is made.
            type = runtime.getTableRestrictionType(tableName, actionCode);

            if (LOG.isDebugEnabled())
            {
                String msg;
                // The switch only builds log text. Codes 5, 6 and 4 are labelled FULL_ACCESS,
                // RESTRICTED_ACCESS and ACCESS_DENIED, and any other value is logged as
                // ACCESS_UNDEFINED but still returned unchanged.
                switch (type)
                {
                case 5:
                    msg = "FULL_ACCESS";
                    break;
                case 6:
                    msg = "RESTRICTED_ACCESS";
                    break;
                case 4:
                    msg = "ACCESS_DENIED";
                    break;
                default:
                    msg = "ACCESS_UNDEFINED";
                    break;
                }
                LOG.debug("getTableRestrictionType() returns for user=" + userId + params +
                              ": " + msg);
            }
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getTableRestrictionType() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getTableRestrictionType() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }

        // Reached only after the runtime call succeeded and the runtime was handed back in
        // finally.
        return type;
    }

    /**
     * Returns the table's restricted fields for the action as an array of sets taken straight from
     * the runtime.
     */
    @Override
    public Set[] getRestrictedTableFields(String dataAreaName, String tableName,
                                          String actionCode, UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        // Starts null; the array from the runtime is returned as obtained.
        Set[] securedFields = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("getRestrictedTableFields() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", table=" + tableName);
                params = ", " + dataAreaName + "::" + tableName + "::" + actionCode;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);

            // The debug log below reads entries 0 and 1 and labels them as unconditionally and
            // conditionally secured fields, so with debug on it expects at least two entries.
            securedFields = runtime.getRestrictedTableFields(tableName, actionCode);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("getRestrictedTableFields() returns for user=" + userId + params +
                              ": unconditiolally secured fields=" + securedFields[0] +
                              ", conditiolally secured fields=" + securedFields[1]);
            }
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getRestrictedTableFields() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getRestrictedTableFields() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }

        // The runtime has already been handed back by the finally block when this runs.
        return securedFields;
    }

    /**
     * Record-level table check in two phases. A company/process-level test decides first, and only
     * if it does not deny does a full evaluation produce a SecurityResult. This overload has no
     * system code, so the helper takes it from the table's descriptor.
     */
    @Override
    public IosSecurityResult isTableDataSecured
                                     (String dataAreaName,
                                      DBFile tableDef,
                                      String actionCode,
                                      Set securedFieldAliases,
                                      EvalRecord evalRecData,
                                      UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String tableName = null;
        String params = null;
        try
        {
            userId = user.getId();
            // The table name comes from the DBFile dictionary through getFileName; it is used for
            // logging, and the spec below makes its own call.
            tableName = getFileName(tableDef);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTableDataSecured() called for user=" + userId +
                              ", dataArea=" + dataAreaName + ", table=" + tableName +
                              ", actionCode=" + actionCode);
                params = ", " + dataAreaName + "::" + tableName + "::" + actionCode;
            }


            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);

            // The spec names the object as a TABLE. Both phases below use this same spec, so they
            // evaluate the same securable object.
            SecurableObjectSpec soSpec = new SecurableObjectSpec();
            soSpec.setProperty("OBJECT_NAME", getFileName(tableDef));
            soSpec.setProperty("OBJECT_TYPE", "TABLE");

            // Passing null as the system code makes isTableDataCPSecured use the first containment
            // part of the descriptor.
            boolean isSecured = isTableDataCPSecured(runtime, soSpec, null, tableDef, evalRecData, actionCode, user.getId());
            if (isSecured)
            {
                // if object is secured based on CP Security
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("isTableDataSecured() returns for user=" + userId + params + ":" +
                        " table isSecured=" + isSecured + " because of isTableDataCPSecured.");
                }

                // A company/process-level denial returns at once with only the boolean, so no
                // field-level detail is computed for it.
                return (new LsSecurityResult(isSecured, false));
            }

            // otherwise, check for different types of security, by
            // getting the security result per table/record
            SecurityResult res = getTableDataSecurityResult(runtime, soSpec, null, tableDef, evalRecData , actionCode);

            // The result is logged here without a null check, so this line relies on the
            // evaluation returning an entry for actionCode.
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTableDataSecured() returns for user=" + userId + params + ":" +
                    " table isSecured=" + res.isObjectSecured() +
                    ", secured fields=" + ((Map) res.getSecuredObjElms()).keySet());
            }

            // This constructor takes the table definition along with the SecurityResult, unlike
            // the boolean-only result of the early return.
            return (new LsSecurityResult(tableDef, res));
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTableDataSecured() throws AgentException:  user=" +
                        userId + params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTableDataSecured() throws LocalizedException:  user=" +
                        userId + params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * The same two-phase check as the overload above, except the caller's system code is passed to
     * both the company/process-level test and the full evaluation.
     */
    @Override
    public IosSecurityResult isTableDataSecured
        (String dataAreaName, String systemCode, DBFile tableDef, String actionCode,
         Set securedFieldAliases, EvalRecord evalRecData, UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String tableName = null;
        String params = null;
        try
        {
            userId = user.getId();
            tableName = getFileName(tableDef);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTableDataSecured() called for user=" + userId +
                              ", dataArea=" + dataAreaName +
                              ", systemCode=" + systemCode +
                              ", table=" + tableName +
                              ", actionCode=" + actionCode);
                // This suffix starts with "," and no space, and adds the system code, for example
                // ",DA::AP::TBL::I".
                params = "," + dataAreaName + "::" + systemCode +
                    "::" + tableName + "::" + actionCode;
            }


            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);

            SecurableObjectSpec soSpec = new SecurableObjectSpec();
            soSpec.setProperty("OBJECT_NAME", getFileName(tableDef));
            soSpec.setProperty("OBJECT_TYPE", "TABLE");

            // With a non-null system code the helper skips its descriptor lookup and uses this
            // one.
            boolean isSecured = isTableDataCPSecured(runtime, soSpec, systemCode,
                tableDef, evalRecData, actionCode, user.getId());
            if (isSecured)
            {
                // if object is secured based on CPSecurity
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("isTableDataSecured() returns for user=" + userId + params + ":" +
                        " table isSecured=" + isSecured + " because of isTableDataCPSecured.");
                }

                // Same early denial as the other overload: the result has only the boolean, with
                // false as the second flag.
                return new LsSecurityResult(isSecured, false);
            }

            // otherwise, check for different types of security, by
            // getting the security result per table/record
            SecurityResult res = getTableDataSecurityResult(runtime, soSpec,
                    systemCode, tableDef, evalRecData , actionCode);

            // As above, the result is logged without a null check.
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTableDataSecured() returns for user=" + userId + params + ":" +
                    " table isSecured=" + res.isObjectSecured() +
                    ", secured fields=" + ((Map) res.getSecuredObjElms()).keySet());
            }

            // Wraps both the table definition and the full result, so secured fields can be
            // reported per field.
            return (new LsSecurityResult(tableDef, res));
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTableDataSecured() throws AgentException:  user=" + userId +
                              params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTableDataSecured() throws LocalizedException:  user=" + userId +
                              params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    // check for company/process level security and process alias, on a table level.
    private boolean isTableDataCPSecured(LawsonSecurityRuntime runtime, SecurableObjectSpec soSpec,
        String systemCode, DBFile tableDef, EvalRecord evalRecData, String actionCode, String userId)
        throws LocalizedException
    {
        // Company/process-level test for one record. It reads the COMPANY and PROCESS-LEVEL alias
        // fields from the record and asks the runtime about their values as a pair or alone. It
        // returns false when the alias map is missing or neither value is present.
        String params = null;
        if (LOG.isDebugEnabled() )
        {
            LOG.debug(
                "isTableDataCPSecured() called for user=" +
                userId + ", dataArea=" + runtime.getDataSourceName() +
                ", systemCode=" + systemCode +
                ", table=" + getFileName(tableDef) +
                ", actionCode=" + actionCode
            );

            // runtime.getDataSourceName() stands in for the data area, which is not passed to this
            // method.
            params =
                ", " + runtime.getDataSourceName() +
                "::" + systemCode + "::=" + getFileName(tableDef) + "::" + actionCode;
        }

        boolean isSecured = false;
        String companyVal = null;
        String proclvlVal = null;
        String compName = null;
        String plName = null ;
        // The record is read once; every alias field below is read from it with
        // fld.getString(dbRec, 0).
        DBRecord dbRec = evalRecData.getDBRecord();

        // The descriptor for the TABLE spec supplies both the containment parts used for a missing
        // system code and the alias map.
        SecurableObjectDescriptor desc = runtime.getSecObjectDescriptor(soSpec);

        // Only the five-argument overload passes null. The local parameter is replaced by the
        // descriptor's first containment part, and the debug suffix is rebuilt so later log lines
        // show the derived code.
        if (systemCode == null)
        {
            systemCode = desc.getContainmentParts()[0];
            if (LOG.isDebugEnabled())
            {
                params =
                    ", " + runtime.getDataSourceName() +
                    "::" + systemCode + "::=" + getFileName(tableDef) + "::" + actionCode;
                LOG.debug(
                    "isTableDataCPSecured() called for user=" +
                    userId + params
                );
            }
        }

        // Use alias map to check company and the process level fields
        HashMap aliasMap = desc.getAliasMap(userId, runtime.getContext());
        // With no alias map, none of the company or process-level logic runs and the method
        // returns false, so the caller goes on to the full evaluation.
        if (aliasMap != null)
        {
            // check for the values in the Company alias
            HashSet flds = (HashSet) aliasMap.get("COMPANY");
            // In this form the alias map values are cast to HashSet; the token variant uses the
            // no-argument getAliasMap and ArrayList values.
            if (flds != null)
            {
                // Alias names missing from the table definition are skipped. If more than one is
                // present, each later match overwrites the value, so the field that comes last in
                // the set's iteration order supplies the company.
                for (Iterator it = flds.iterator(); it.hasNext();)
                {
                    String fldName = (String) it.next();
                    DBField fld = tableDef.getField(fldName);
                    if (fld == null)
                    {
                        // company name is not a field in the list of field values passed in
                        // try the next one
                        continue;
                    }
                    else
                    {
                        // The field name is kept only for the debug messages; the value is what
                        // gets checked.
                        companyVal = fld.getString(dbRec, 0);
                        compName = fld.getName();
                    }
                }
            }

            // The same lookup as for COMPANY, reusing flds, with the same rule that the last match
            // found wins.
            flds = (HashSet) aliasMap.get("PROCESS-LEVEL");
            if (flds != null)
            {
                for (Iterator it = flds.iterator(); it.hasNext();)
                {
                    String fldName = (String) it.next();
                    DBField fld = tableDef.getField(fldName);
                    if (fld == null)
                    {
                        // process level is not a field in the list of field values passed in
                        // try the next one
                        continue;
                    }
                    else
                    {
                        proclvlVal = fld.getString(dbRec, 0);
                        plName = fld.getName();
                    }
                }
            }

            //
            // now use company and process level to determine if object is secured
            //
            boolean fCompanyVal = companyVal != null && companyVal.trim().length() != 0 ;
            // A null or all-blank value counts as missing, so a process level of "   " sets this
            // flag to false.
            boolean fProclvlVal = proclvlVal != null && proclvlVal.trim().length() != 0;

            // When both values are present they are checked together as the PROCLEVEL group,
            // company at index 0 and process level at index 1. For company "100" and process level
            // "NE" the list is ["100", "NE"].
            if (fCompanyVal && fProclvlVal)
            {
                ArrayList elmValueList = new ArrayList(2);
                elmValueList.add(0, companyVal);
                elmValueList.add(1, proclvlVal);

                if (LOG.isDebugEnabled())
                {
                    LOG.debug(
                        "isTableDataCPSecured()/isElementGroupSecured() called for user=" +
                        userId + params + ", group=" + "PROCLEVEL" + ", compName=" + compName +
                        ", plName=" + plName + ", elmValueList=" + elmValueList
                    );
                }

                // The system code here is either the caller's or the one derived from the
                // descriptor.
                isSecured = runtime.isElementGroupSecured("PROCLEVEL", systemCode, actionCode, elmValueList);
            }
            else if (fCompanyVal)
            {
                // Company alone: a company without a usable process level is checked as a single
                // COMPANY element.
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(
                        "isTableDataCPSecured()/isElementSecured() called for user=" +
                        userId + params + ", element=" + "COMPANY" + ", compName=" + compName +
                        ", companyVal=" + companyVal
                    );
                }

                // The raw, untrimmed company value is passed; only the presence test trimmed it.
                isSecured = runtime.isElementSecured("COMPANY", systemCode, actionCode, companyVal);
            }
            else if (fProclvlVal)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(
                        "isTableDataCPSecured()/isElementSecured() called for user=" +
                        userId + params + ", element=" + "PROCESS-LEVEL" + ", plName=" + plName +
                        ", proclvlVal=" + proclvlVal
                    );
                }

                // Process level alone is checked as a PROCESS-LEVEL element. If neither value is
                // present, isSecured stays false.
                isSecured = runtime.isElementSecured("PROCESS-LEVEL", systemCode, actionCode, proclvlVal);
            }
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("isTableDataCPSecured() returns isSecured=" + isSecured + " for user=" + userId + params);
        }

        // True only when one of the runtime calls above reported the company or process level as
        // secured.
        return isSecured;
    }

    // return the security result pr. table/record
    private SecurityResult getTableDataSecurityResult(LawsonSecurityRuntime runtime,
            SecurableObjectSpec soSpec, String systemCode, DBFile tableDef, EvalRecord evalRecData,
            String actionCode) throws LocalizedException
    {
        // Builds a single-action evaluation request: ACTION_LIST holds just actionCode, DATA pairs
        // the table definition with the record, and EXTRA_PARAMS holds the system code, which is
        // null when called from the five-argument overload.
        SecurityEvalSpec evalSpec = new SecurityEvalSpec();
        evalSpec.setProperty("ACTION_LIST", new String[] { actionCode });
        evalSpec.setProperty("SECTION", new Integer(7) );
        evalSpec.setProperty("DATA", new Object[]{ tableDef, evalRecData } );
        evalSpec.setProperty("EXTRA_PARAMS", new String[]{ systemCode });
        // The request joins the same TABLE spec used for the company/process-level test with this
        // evaluation spec.
        LawsonSecurityRequest rq = runtime.newRequest(soSpec, evalSpec);

        // evaluate() returns a map keyed by action code, and the entry for the one action put in
        // ACTION_LIST is taken.
        return (SecurityResult) rq.evaluate().get(actionCode);
    }

    /**
     * Checks token security with auditing enabled.
     */
    @Override
    public IosSecurityResult isTokenSecured(String dataAreaName,
                                            String tokenName,
                                            String actionCode,
                                            UserProfile user)
            throws IosSecurityException
    {
        // The four-argument form always audits, by delegating with audit set to true.
        return isTokenSecured(dataAreaName, tokenName, actionCode, user, true);
    }

    /**
     * Checks token security. The audit flag is applied to the runtime for
     * this call only; auditing is reset to true before the runtime is returned.
     */
    @Override
    public IosSecurityResult isTokenSecured(String dataAreaName,
                                            String tokenName,
                                            String actionCode,
                                            UserProfile user,
                                            boolean audit)
            throws IosSecurityException
    {
        // Checks the token, with or without an action code, under the caller's audit setting, and
        // then gathers its secured fields into the result.
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTokenSecured() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", token=" + tokenName +
                        ", actionCode=" + actionCode);
                // A null action code shows in the log suffix as empty, so a token-only check ends
                // with "::".
                params = ", " + dataAreaName + "::" + tokenName + "::" +
                        (actionCode != null? actionCode: "");
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);
            // The flag is set before both runtime calls below, so the check and the field lookup
            // run under the same audit setting.
            runtime.setAudit(audit); // set auditing explicitly, per user request
            boolean isTokenSecured = false;

            // A null action code selects the token-only overload, and any other value selects the
            // token-and-action form.
            if (actionCode == null)
            {
               isTokenSecured = runtime.isTokenSecured(tokenName);
            }
            else
            {
               isTokenSecured = runtime.isTokenSecured(tokenName, actionCode);
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTokenSecured() returns isTokenSecured=" + isTokenSecured + " for user=" + userId + params);
            }


            // get the secured fields
            if (LOG.isDebugEnabled())
            {
                LOG.debug("getSecuredTokenFields() called for user=" + userId + params);
            }

            // The secured fields are fetched whether or not the token itself was reported as
            // secured.
            Set securedFields = runtime.getSecuredTokenFields(tokenName);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("getSecuredTokenFields() returns for user=" + userId + params +
                              ": securedFields=" + securedFields);
            }

            // The three-argument result carries the secured field set along with the token answer.
            return new LsSecurityResult(isTokenSecured, false, securedFields);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTokenSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTokenSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                // Resetting must come before returnRuntime; otherwise the pooled runtime would go
                // back carrying this call's audit setting to its next borrower.
                runtime.setAudit(true); // put explicit auditing back to default
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * The token counterpart of getTableRestrictionType: it returns the runtime's numeric code for
     * the token and action unchanged.
     */
    @Override
    public int getTokenRestrictionType(String dataAreaName,
                                       String tokenName,
                                       String actionCode,
                                       UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        // As in the table version, this starting value is always replaced before the return is
        // reached.
        int type = 8;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("getTokenRestrictionType() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", token=" + tokenName);
                params = ", " + dataAreaName + "::" + tokenName + "::" + actionCode;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);


            // A null action code is passed through as given; unlike isTokenSecured, there is no
            // separate overload for it here.
            type = runtime.getTokenRestrictionType(tokenName, actionCode);

            if (LOG.isDebugEnabled())
            {
                String msg;
                // The names apply only to the log text. Codes 5, 6 and 4 are named, and every
                // other code is logged as ACCESS_UNDEFINED.
                switch (type)
                {
                case 5:
                    msg = "FULL_ACCESS";
                    break;
                case 6:
                    msg = "RESTRICTED_ACCESS";
                    break;
                case 4:
                    msg = "ACCESS_DENIED";
                    break;
                default:
                    msg = "ACCESS_UNDEFINED";
                    break;
                }
                LOG.debug("getTokenRestrictionType() returns for user=" + userId + params +
                              ": " + msg);
            }
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getTokenRestrictionType() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getTokenRestrictionType() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }

        // Returns the runtime's code after the runtime has been handed back.
        return type;
    }

    /**
     * Returns the token's restricted fields for the action, as the runtime's array of sets.
     */
    @Override
    public Set[] getRestrictedTokenFields(String dataAreaName,
                                          String tokenName,
                                          String actionCode,
                                          UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        Set[] securedFields = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("getRestrictedTokenFields() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", token=" + tokenName);
                params = ", " + dataAreaName + "::" + tokenName + "::" + actionCode;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);

            // With debug on, the log below reads entries 0 and 1, so it expects the array to have
            // at least two entries.
            securedFields = runtime.getRestrictedTokenFields(tokenName, actionCode);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("getRestrictedTokenFields() returns for user=" + userId + params +
                              ": unconditiolally secured fields=" + securedFields[0] +
                              ", conditiolally secured fields=" + securedFields[1]);
            }
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getRestrictedTokenFields() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("getRestrictedTokenFields() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }

        // The runtime has been handed back before the array reaches the caller.
        return securedFields;
    }

    /**
     * Prepare and evaluate security for a token and
     * given the action code on the context
     */
    @Override
    public IosSecurityResult isTokenDataSecured
        (String dataAreaName, DynamicCrtioMsg crtioMsg, String actionCode, UserProfile user)
            throws IosSecurityException
    {
        // Like the table version, a company/process-level test runs first. The full evaluation
        // also gets, for each detail area, the action code to check, derived from the
        // function-code fields in the message.
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String tokenName = null;
        String params = null;
        try
        {
            userId = user.getId();
            // The token name is the message's own token, so the check always concerns the form
            // that sent the message.
            tokenName = getTokenName(crtioMsg);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTokenDataSecured() called for user=" + userId +
                              ", dataArea=" + dataAreaName + ", token=" + tokenName +
                              ", actionCode=" + actionCode);
                params = ", " + dataAreaName + "::" + tokenName + "::" + actionCode;
            }


            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);

            // The object type is FORM here, where the table checks use TABLE.
            SecurableObjectSpec soSpec = new SecurableObjectSpec();
            soSpec.setProperty("OBJECT_NAME", getTokenName(crtioMsg));
            soSpec.setProperty("OBJECT_TYPE", "FORM");

            // A true answer ends the check at once with a boolean-only result.
            boolean isSecured = isTokenDataCPSecured(runtime, soSpec, crtioMsg, actionCode);
            if (isSecured)
            {
                // if object is secured based on CP Security
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("isTokenDataSecured() returns for user=" + userId + params + ":" +
                        " token isSecured=" + isSecured + " because of isTokenDataCPSecured.");
                }

                return (new LsSecurityResult(isSecured, false));
            }

            // Names of the detail fields that carry a function code
            ArrayList fcFieldNames = null;

            // Hold the detail areas checked for security as keys, with values being
            // the action codes that we check against.
            HashMap detAreasActions = null;

            // Scans every field of the message, looking only at detail fields that carry a
            // function code.
            Iterator fields = crtioMsg.getFldIterator();
            while (fields.hasNext())
            {
                TranFld fld = (TranFld) fields.next();
                // A field must be both a function-code field and a detail field to affect the
                // detail-area actions.
                if (fld.fc && fld.detail)
                {
                    // Both collections are created lazily. With no such fields, detAreasActions
                    // stays null and the evaluation spec gets no DETAILAREAS_ACTIONS entry.
                    if (fcFieldNames == null)
                    {
                        fcFieldNames = new ArrayList();
                    }
                    fcFieldNames.add(fld.name);

                    if (detAreasActions == null)
                    {
                        detAreasActions = new HashMap();
                    }
                    // The detail area's string form is the map key, so all fields in one area
                    // share one entry.
                    String detAreaName = String.valueOf(fld.detailArea);
                    // The function code is read from the message by field id, not by name.
                    String detFc = (String) crtioMsg.get(fld.id);

                    // With main action "I", every area maps to "I". Otherwise a blank code only
                    // fills in "I" when the area has no entry yet, and a non-blank code always
                    // replaces the entry. So for action "C" in area "1": blank then "A" gives "A";
                    // "A" then blank stays "A"; "A" then "D" gives "D".
                    if (actionCode.equals("I") || detFc == null || "".equals(detFc.trim()))
                    {
                        // Either the main action code is "I", or there is no FC in this
                        // detail field.  In either case, we add "I" to the detail area actions
                        // if not there already.
                        if (!detAreasActions.containsKey(detAreaName))
                        {
                            detAreasActions.put(detAreaName, "I");
                            if (LOG.isDebugEnabled())
                            {
                                LOG.debug("isTokenDataSecured() will check for detail area = " +
                                    detAreaName + ", FC = I" + " : " +
                                    " token = " + tokenName + ".");
                            }
                        }
                    }
                    else
                    {
                        // We do have an FC for the detail field, so place
                        // a new entry (which will override any previous entry),
                        // on the detail area map with the new FC for the area
                        // pointing to it.
                        String detAreaFC = Character.toString(detFc.charAt(0));
                        // Only the first character of the untrimmed code is kept, so a code of
                        // "AX" is recorded as "A".
                        detAreasActions.put(detAreaName, detAreaFC);
                        if (LOG.isDebugEnabled())
                        {
                            LOG.debug("isTokenDataSecured() will check for detail area = " +
                                detAreaName + ", FC = " + detAreaFC + " : " +
                                " token = " + tokenName + ".");
                        }
                    }
                }
            }

            // Stays null only if this method were to reach the code below with isSecured true,
            // which cannot happen because that case already returned.
            SecurityResult res = null;

            // isSecured is always false here, since a true value returned earlier, so the full
            // evaluation always runs on this path.
            if (!isSecured)
            {
                // otherwise, check for different types of security, by
                // getting the security result per token/record
                res = getTokenDataSecurityResult(runtime, soSpec,
                    crtioMsg, actionCode, detAreasActions, null);
            }

            // The result is logged without a null check, so this line relies on the evaluation
            // returning an entry for actionCode.
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTokenDataSecured() returns for user=" + userId + params + ":" +
                    " token isSecured=" + res.isObjectSecured() +
                    ", secured fields=" + ((Map) res.getSecuredObjElms()).keySet());
            }

            // The one-argument constructor wraps the full result; unlike the table version, no
            // table definition is passed.
            return (new LsSecurityResult(res));
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTokenDataSecured() throws AgentException:  user=" +
                        userId + params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTokenDataSecured() throws LocalizedException:  user=" +
                        userId + params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * return the security result pr. token/record
     */
    private SecurityResult getTokenDataSecurityResult(LawsonSecurityRuntime runtime,
            SecurableObjectSpec soSpec, DynamicCrtioMsg crtioMsg, String actionCode,
            HashMap detAreasActions, String[] contentList)
                throws LocalizedException
    {
        // Builds the token evaluation request with actionCode as the only action. Detail-area
        // actions and the content list are added only when they are non-null; the one call in
        // isTokenDataSecured passes null for contentList, so CHECK_CONTENT is not set there.
        SecurityEvalSpec evalSpec = new SecurityEvalSpec();
        evalSpec.setProperty("ACTION_LIST", new String[] { actionCode });
        if (detAreasActions != null)
        {
            evalSpec.setProperty("DETAILAREAS_ACTIONS", detAreasActions);
        }
        if (contentList != null)
        {
            evalSpec.setProperty("CHECK_CONTENT", contentList);
        }
        evalSpec.setProperty("SECTION", new Integer(7) );
        // DATA is the message itself, where the table version passes an array of the table
        // definition and the record.
        evalSpec.setProperty("DATA", crtioMsg);
        LawsonSecurityRequest rq = runtime.newRequest(soSpec, evalSpec);

        // The entry keyed by the single requested action is taken from the map that evaluate()
        // returns.
        return (SecurityResult) rq.evaluate().get(actionCode);
    }

    /**
     * check for company/process level security and process alias, on a token level.
     */
    private boolean isTokenDataCPSecured(LawsonSecurityRuntime runtime, SecurableObjectSpec soSpec,
                                         DynamicCrtioMsg crtioMsg, String actionCode)
            throws AgentException, LocalizedException
    {
        // User and data area come from the runtime, not from the caller, so they always match the
        // runtime the checks run on.
        String userId = runtime.getUserName();
        String dataArea = runtime.getDataSourceName();
        String token = getTokenName(crtioMsg);
        // The system code comes from the message, with no fallback to the descriptor as in the
        // table version.
        String sc = crtioMsg.getSystemCode();
        String params = null;
        if (LOG.isDebugEnabled())
        {
            LOG.debug(
                "isTokenDataCPSecured() called for user=" + runtime.getUserName() +
                ", dataArea=" + dataArea +
                ", systemCode=" + sc +
                ", token=" + token +
                ", actionCode=" + actionCode
            );
            params = ", " + dataArea + "::=" + sc + "::" + token + "::" + actionCode;
        }

        boolean isSecured = false;
        // Tells the loop below whether company and process-level aliases can be paired by index.
        boolean fEqSizes = false;

        SecurableObjectDescriptor desc = runtime.getSecObjectDescriptor(soSpec);

        // Use alias map to check company and the process level fields
        HashMap aliasMap = desc.getAliasMap();
        // The no-argument getAliasMap is used here, and its COMPANY and PROCESS-LEVEL entries are
        // cast to ordered ArrayLists.
        if (aliasMap != null)
        {
            String value = null;
            // One two-slot list is reused and cleared for each company value, so earlier pairs do
            // not leak into later calls.
            ArrayList elmValueList = new ArrayList(2);

            ArrayList compNames = (ArrayList) aliasMap.get("COMPANY");
            ArrayList plNames = (ArrayList) aliasMap.get("PROCESS-LEVEL");

            // Lists of equal length are paired by position; otherwise every company is paired with
            // the first process level. For companies [C1, C2] and process levels [P1, P2] the
            // pairs are C1/P1 and C2/P2; with process levels [P1] both companies pair with P1.
            if (compNames != null && plNames != null &&
                compNames.size() == plNames.size())
            {
                // have same sizes -> we can process in parallel
                fEqSizes = true;
            }

            if (compNames != null)
            {
                int j = 0;
                for(int i=0; i<compNames.size(); i++)
                {
                    String compName = (String)compNames.get(i);
                    if (compName != null)
                    {
                        // check for the values in the Company alias
                        value = (String)crtioMsg.get(compName);
                        // A company value counts only if it is non-blank and its trimmed form is
                        // not "0", so " 0 " is skipped; process-level values get only the blank
                        // test.
                        if (value != null && (value.trim().length()!=0) && !value.trim().equals("0"))
                        {
                            elmValueList.clear();
                            elmValueList.add(0, value);
                            String plName = null;

                            // With unequal lengths the index is reset to 0 each time, so the first
                            // process-level alias is used for every company.
                            if (!fEqSizes)
                            {
                                j = 0;
                            }

                            // The assignments reuse value for the process level. This is safe only
                            // because the company value is already stored at index 0 of
                            // elmValueList, which is why the COMPANY fallback reads it from there.
                            if (plNames != null &&
                                ((plName=(String)plNames.get(j))!=null) &&
                                ((value=(String)crtioMsg.get(plName))!=null) &&
                                (value.trim().length()!=0))
                            {
                                // The list now holds [company, process level], the order the
                                // PROCLEVEL group check expects.
                                elmValueList.add(1, value);

                                if (LOG.isDebugEnabled())
                                {
                                    LOG.debug(
                                        "isTokenDataCPSecured()/isElementGroupSecured() called for user=" +
                                        userId + params + ", group=" + "PROCLEVEL" + ", compName=" + compName +
                                        ", plName=" + plName + ", elmValueList=" + elmValueList
                                    );
                                }

                                // The pair is checked as one PROCLEVEL group under the message's
                                // system code.
                                isSecured = runtime.isElementGroupSecured(
                                    "PROCLEVEL", sc, actionCode, elmValueList);
                            }
                            else
                            {

                                if (LOG.isDebugEnabled())
                                {
                                    LOG.debug(
                                        "isTokenDataCPSecured()/isElementSecured() called for user=" +
                                        userId + params + ", element=" + "COMPANY" + ", compName=" + compName +
                                        ", elmValue=" + elmValueList.get(0)
                                    );
                                }

                                // if process level is not found, treat company
                                // value as independent
                                isSecured = runtime.isElementSecured (
                                    "COMPANY", sc, actionCode, (String)elmValueList.get(0));
                            }
                            // Stopping at the first denial means the result is true if any
                            // company, alone or paired, is secured; a later allowed pair cannot
                            // overwrite it.
                            if (isSecured)
                            {
                                break;
                            }
                        } // check values in the company field
                    } // check if company name is valid
                    // The index advances for every company alias, including null or blank ones, so
                    // alignment with the process-level list is kept when pairing by position.
                    j++;
                } // end of company name loop
            }
            else if (plNames != null)
            {
                // Process levels are checked on their own only when there is no COMPANY alias list
                // at all. If company aliases exist but their values are blank, process levels are
                // not checked here.
                for (int i = 0; i < plNames.size(); i++)
                {
                    String plName = (String)plNames.get(i);
                    if (plName != null)
                    {
                        if (((value=(String)crtioMsg.get(plName)) != null) &&
                            (value.trim().length() != 0))
                        {
                            // process level is not empty, check its validity
                            if (LOG.isDebugEnabled())
                            {
                                LOG.debug(
                                    "isTokenDataCPSecured()/isElementSecured() called for user=" +
                                    userId + params + ", element=" + "PROCESS-LEVEL" + ", plName=" + plName +
                                    ", elmValue=" + value
                                );
                            }

                            // Each non-blank process level is checked as a single PROCESS-LEVEL
                            // element under the message's system code.
                            isSecured = runtime.isElementSecured (
                                "PROCESS-LEVEL", sc, actionCode, value);

                            // The first secured process level ends the scan, so any single denial
                            // makes the result true.
                            if (isSecured) break;
                        }
                    } // if plName is not null
                } // process level alias list loop
            } // if only process level aliases are present
        } // if alias map is not null

        if (LOG.isDebugEnabled())
        {
            LOG.debug("isTokenDataCPSecured() returns isSecured=" + isSecured + " for user=" + userId + params);
        }

        // False when the alias map is missing, when no usable company or process-level values are
        // present, or when every check allowed access.
        return isSecured;
    }

    /**
     * Checks one tab of a token by asking which of the given tabs are secured; only lsTabName is
     * sent to the runtime.
     */
    @Override
    public IosSecurityResult isTabSecured(String dataAreaName,
                                          String tokenName,
                                          String lsTabName,
                                          String tabName,
                                          int tabNumber,
                                          UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTabSecured() called for user=" + userId +
                        ", dataArea=" + dataAreaName +
                        ", token=" + tokenName +
                        ", lsTabName=" + lsTabName);
                // This suffix uses "::=" as its separator, unlike the "::" used by most other
                // methods.
                params = ", " + dataAreaName + "::=" + tokenName + "::=" + lsTabName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), dataAreaName);

            // A one-element array holding the trimmed tab name is sent, so surrounding blanks in
            // lsTabName do not affect the match.
            String[] securedTabs = runtime.getSecuredTokenTabs(tokenName, new String[] {lsTabName.trim()});

            // Any returned tab means denial; an empty array means the tab is open.
            boolean isNoAccess = securedTabs.length != 0;
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isTabSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            return new LsSecurityResult(isNoAccess, false);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTabSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isTabSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Check the ability to view this batch user report.
     *
     * @param userName the batch user name to check
     * @param user the user being checked
     * @return the security result
     */
    @Override
    public IosSecurityResult isBatchUserViewReportSecured(String userName, UserProfile user)
            throws IosSecurityException
    {
        // Runs the same inquiry check on a batch user as isBatchUserSecured, but passes userName
        // without trimming it.
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isBatchUserSecured() called for user=" + userId +
                        ", userName=" + userName);
                params = ", " + userName;
            }

            LawsonSecurity.initialize();
            // The runtime is always borrowed for the fixed data area "GEN", whatever the caller's
            // context.
            runtime = LawsonSecurity.borrowRuntime(user.getId(), "GEN");

            // The action is fixed at "I", and userName goes to the runtime exactly as received.
            boolean isNoAccess = runtime.isUserSecured(userName, "I");

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isBatchUserSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // Like the other environment-level checks, the second flag is the negation of
            // isNoAccess.
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isBatchUserSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isBatchUserSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Check the ability to view this batch user.
     *
     * @param userName the batch user name to check
     * @param user the user being checked
     * @return the security result
     */
    @Override
    public IosSecurityResult isBatchUserSecured(String userName, UserProfile user)
            throws IosSecurityException
    {
        // Checks inquiry access to another batch user, using the runtime borrowed for "GEN".
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isBatchUserSecured() called for user=" + userId +
                        ", userName=" + userName);
                params = ", " + userName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntime(user.getId(), "GEN");

            // Here the name is trimmed before the check, so padded names such as "JOBUSER  " match
            // as "JOBUSER".
            boolean isNoAccess = runtime.isUserSecured(userName.trim(), "I");

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isBatchUserSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // A denied batch user gives (true, false) and an allowed one gives (false, true).
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isBatchUserSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isBatchUserSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Checks whether an executable may be run. The runtime is borrowed by user only and handed
     * back through returnRuntimeForEnv.
     */
    @Override
    public IosSecurityResult isExecutableSecured(String executableName, UserProfile user)
            throws IosSecurityException
    {
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isExecutableSecured() called for user=" + userId +
                        ", executable=" + executableName);
                params = ", " + executableName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntimeForEnv(user.getId());

            // Only the executable name is passed; no action code is involved.
            boolean isNoAccess = runtime.isExecutableSecured(executableName);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isExecutableSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // Unlike the other environment-level checks, the second flag is false here whatever
            // the answer.
            return new LsSecurityResult(isNoAccess, false);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isExecutableSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isExecutableSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntimeForEnv(runtime);
            }
        }
    }

    /**
     * Check the ability to submit jobs to this job queue.
     *
     * @param jobQueue the job queue to check
     * @param user the user being checked
     * @return the security result
     */
    @Override
    public IosSecurityResult isJobQueueSecured(String jobQueue, UserProfile user)
            throws IosSecurityException
    {
        // Checks whether the user may submit to a job queue, using the environment runtime pool.
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobQueueSecured() called for user=" + userId +
                        ", jobQueue=" + jobQueue);
                params = ", " + jobQueue;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntimeForEnv(user.getId());

            // The queue name is passed as received, with no trimming.
            boolean isNoAccess = runtime.isJobQueueSecured(jobQueue);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobQueueSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // The second flag is the negation of the answer.
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobQueueSecured() throws AgentException:  user=" + userId +
                        params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobQueueSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntimeForEnv(runtime);
            }
        }
    }

    /**
     * Check the ability to view or drop this job.
     *
     * @param job the job (record number) to check
     * @param jobOwnerUserName the user name associated with this job
     * @param user the user being checked
     * @return the security result
     */
    @Override
    public IosSecurityResult isJobSecured(String job, String jobOwnerUserName,
                                          UserProfile user)
            throws IosSecurityException
    {
        // Checks a job given by name and owner, using the environment runtime pool.
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobSecured() called for user=" + userId +
                        ", job=" + job + ", jobOwnerUserName=" + jobOwnerUserName);
                params = ", " + job + "::" + jobOwnerUserName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntimeForEnv(user.getId());

            // The runtime takes the owner first and the job second, the reverse of this method's
            // parameter order.
            boolean isNoAccess = runtime.isJobSecured(jobOwnerUserName, job);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // Same flag pattern as the other job and queue checks.
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobSecured() throws AgentException:  user=" +
                        userId + params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntimeForEnv(runtime);
            }
        }
    }

    /**
     * Check the ability to view this report.
     *
     * @param myReport the Report to check
     * @param user the user being checked
     * @return the security result
     */
    @Override
    public IosSecurityResult isReportSecured( Report myReport, UserProfile user)
            throws IosSecurityException
    {
        // Checks whether a report may be viewed. Product line and token are read from the report
        // only for the log messages.
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        // These reads happen before the try block, so any exception they throw bypasses the error
        // logging and exception conversion below.
        String productLine = myReport.getProductLine();
        String tokenName = myReport.getToken();
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isReportSecured() called for user=" + userId +
                        ", productLine=" + productLine +
                        ", tokenName=" + tokenName);
                params = ", " + productLine + "::" + tokenName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntimeForEnv(user.getId());

            // The whole Report is handed to the runtime, so it decides which report attributes
            // matter.
            boolean isNoAccess = runtime.isReportSecured(myReport);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isReportSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // A denied report gives (true, false) and an allowed one gives (false, true).
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isReportSecured() throws AgentException:  user=" +
                        userId + params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isReportSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntimeForEnv(runtime);
            }
        }
    }

    /**
     * Check the ability to view or drop this job.
     *
     * @param myJob the {@link com.lorrovia.lawsec.api.job.Job} object to check
     * @param user the user being checked
     * @return the security result
     */
    @Override
    public IosSecurityResult isJobSecured(Job myJob, UserProfile user)
            throws IosSecurityException
    {
        // The Job overload: name and owner are extracted only for logging, and the runtime
        // receives the Job object itself.
        String job = myJob.getJobName();
        String jobOwnerUsername = myJob.getJobOwner();

        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobSecured() called for user=" + userId +
                        ", job=" + job + ", jobOwnerUserName=" + jobOwnerUsername);
                params = ", " + job + "::" + jobOwnerUsername;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntimeForEnv(user.getId());

            // Uses the runtime's Job-object overload instead of the name-and-owner form called by
            // the String version.
            boolean isNoAccess = runtime.isJobSecured(myJob);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobSecured() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // Same flag pattern as the String overload.
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobSecured() throws AgentException:  user=" +
                        userId + params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobSecured() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntimeForEnv(runtime);
            }
        }
    }

    /**
     * Never consults the runtime: it always returns (false, true) for every user.
     */
    @Override
    public IosSecurityResult isGenUserSecured(UserProfile user)
            throws IosSecurityException
    {
        return(new LsSecurityResult(false, true));
    }

    /**
     * Does nothing, because this class keeps no cache; each check queries a freshly borrowed
     * runtime.
     */
    @Override
    public void refreshCache() throws IosSecurityException
    {
    }

    /*
     * get the table name
     */
    private String getFileName(DBFile tableDef)
    {
        // Follows the table definition to its raw dictionary file info to get the table name sent
        // to LawsonSecurity.
        return(tableDef.getRawDictFile().getInfo().getFileName());
    }

    /*
     * get the token name
     */
    private String getTokenName(DynamicCrtioMsg crtioMsg)
    {
        // The token name is whatever the message reports through getToken().
        return(crtioMsg.getToken());
    }

    /**
     * Check the ability to view or drop this job.
     *
     * @param job the job (record number) to check
     * @param jobOwnerUserName the user name associated with this job
     * @param jobTokenName the token associated with this job
     * @param user the user being checked
     * @return the security result
     */
    @Override
    public IosSecurityResult isJobSecuredByToken(String job,
                                                 String jobOwnerUserName,
                                                 String jobTokenName,
                                                 UserProfile user)
            throws IosSecurityException
    {
        // Checks a job identified by owner, job and token, using the environment runtime pool.
        LawsonSecurityRuntime runtime = null;
        String userId = null;
        String params = null;
        try
        {
            userId = user.getId();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobSecuredByToken() called for user=" + userId +
                        ", jobOwnerUserName=" + jobOwnerUserName +
                        ", job=" + job + ", jobTokenName=" + jobTokenName);
                // The log suffix lists owner first, then job, then token, for example ",
                // OWNER::JOB1::TOKEN".
                params = ", " + jobOwnerUserName + "::" + job + "::" + jobTokenName;
            }

            LawsonSecurity.initialize();
            runtime = LawsonSecurity.borrowRuntimeForEnv(user.getId());

            // The runtime takes the owner first, then the job and then the token, in a different
            // order from this method's parameters.
            boolean isNoAccess = runtime.isJobSecuredByToken(jobOwnerUserName, job,
                                                             jobTokenName);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("isJobSecuredByToken() returns isNoAccess=" + isNoAccess +
                        " for user=" + userId + params);
            }

            // As with the other job checks, the second flag is the negation of the answer.
            return new LsSecurityResult(isNoAccess, !isNoAccess);
        }
        catch (AgentException ae)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobSecuredByToken() throws AgentException:  user=" +
                        userId + params + "\n" + ae);
            }
            throw new IosSecurityException(ae.getKey(), ae);
        }
        catch (LocalizedException le)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("isJobSecuredByToken() throws LocalizedException:  user=" + userId +
                        params + "\n" + le);
            }
            throw new SystemRuntimeException("Lawson Security", le);
        }
        finally
        {
            if (runtime != null)
            {
                // This returns the runtime taken with borrowRuntimeForEnv above, through its
                // matching env call.
                LawsonSecurity.returnRuntimeForEnv(runtime);
            }
        }
    }
}
