/*
 * Looks up the stored USERRPT record for the report described by the caller and returns the
 * request data with that record attached, once the caller is shown to have access to it. The
 * constructor only stores its inputs, and all the work happens in getReportData. It takes the
 * caller's id from the profile, then calls validateRequiredParams, which may write HTML defaults
 * into the request. It then reads the record inside a transaction opened under that id and runs
 * two security checks. Every failure is thrown as an exception; no null result is ever returned.
 */
package com.lorrovia.ios.jobs.report.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.SecurableReportDataImpl;
import com.lorrovia.ios.jobs.report.ShowReportData;
import com.lorrovia.ios.jobs.report.ShowReportDataImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class controller is controlling the creation of the ShowReportData object.
 */
public class ShowReportCreator {
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/Attic/ShowReportCreator.java,v 1.1.2.13 2010/01/19 06:37:02 devuser1 Exp $";

    /**
     * Debug output is built only when debug logging is enabled, so the string concatenation costs
     * nothing otherwise.
     */
    private static final Log log = LogFactory.getLog(ShowReportCreator.class);

    /**
     * Request state that getReportData both reads and changes: validation writes HTML defaults
     * into it, and the successful lookup attaches the USERRPT record before it is returned.
     */
    private ShowReportDataImpl m_reportData;

    /**
     * Gives the rmid that keys the transaction and the security checks. It is not checked here, so
     * a null profile is only reported when getReportData runs.
     */
    private UserProfile m_userProfile;

    /**
     * Assigned inside getReportData on each call rather than in the constructor, so it stays null
     * until a request reaches the security step.
     */
    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * Constructs a ShowReportCreator object.
     * 
     * @param _reportData
     *            the new report data
     * @param _userProfile
     *            the user profile
     */
    public ShowReportCreator(ShowReportData _reportData, UserProfile _userProfile) {
        // No validation at construction time; both arguments are checked lazily by getReportData.
        m_userProfile = _userProfile;
        m_reportData = new ShowReportDataImpl(_reportData);
    }

    /**
     * This method processes the getReportData request and performs the following:<br>
     * 1. Input validated<br>
     * 2. Attempt to find USERRPT record<br>
     * 3. Check security<br>
     * 
     * @return The ReportData object if look up was successful.
     */
    public ShowReportData getReportData() {

        if (log.isDebugEnabled()) {
            log.debug("getReportData(): processing request");
            String logStr = LoggingHelper.formatHeader("SHOW REPORT DATA") + (m_reportData != null ? m_reportData.toString() : "null");
            log.debug("getReportData(): " + logStr);
        }

        String rmid = null;

        // get rmid from UserProfile
        if (m_userProfile == null) {
            // Thrown before validation or any database work, because every later step needs the
            // rmid.
            throw new ComponentNotFoundException("UserProfile", "ShowReportCreator:getReportData(): UserProfile not found.");
        } else {
            try {
                rmid = m_userProfile.getId();
                // An empty id is treated like a missing one, so the transaction below is never
                // opened under an empty id.
                if (rmid == null || "".equals(rmid)) {
                    throw new ComponentNotFoundException("RMID", "ShowReportCreator:getReportData(): Rmid not found.");
                }
            } catch (AgentException ae) {
                // AgentException from the profile is turned into the component's own exception
                // type, with this prefix on the message.
                throw AgentExceptionConversionUtil.convertAgentException(ae, "ShowReportCreator:getReportData: ");
            }
        }

        // perform input validation
        if (log.isDebugEnabled()) {
            log.debug("getReportData(): validating parameters");
        }
        // Runs before the transaction starts, so bad input never opens a transaction. For HTML
        // reports this call can also change startPage, includeParameters and numPages in
        // m_reportData.
        validateRequiredParams();

        // Get the UserReportDAO.
        UserReportDAO reportDAO = DAOFactory.getUserReportDAO();

        // Only the three key fields (owner, print file name and print file path) are set here; the
        // DAO uses them to find the record.
        ReportDataImpl rptData = new ReportDataImpl();
        // UserRpt keys
        rptData.setReportOwner(m_reportData.getOwner());
        rptData.setPrintFileName(m_reportData.getPrtFileName());
        rptData.setPrintFilePath(m_reportData.getLawsonPrtFilePath());

        // lookup USERRPT record in DB
        TransactionController.begin(rmid);
        try {
            if (log.isDebugEnabled()) {
                log.debug("getReportData(): checking for UserRpt record");
            }

            // The DAO result replaces the key-only object, so the security checks below see the
            // values as stored.
            rptData = new ReportDataImpl(reportDAO.readUserReportRecord(rptData));
            m_reportData.setReportData(rptData);
            TransactionController.commit();
        } catch (RecordNotFoundException rnfe) {
            // The transaction is rolled back on every failure path, and the original exception is
            // rethrown unchanged.
            TransactionController.rollback();
            throw rnfe;
        } catch (RuntimeException rex) {
            TransactionController.rollback();
            throw rex;
        }

        // The security checks run after the commit. If they fail, nothing is rolled back, but
        // m_reportData already holds the record even though it is not returned.
        try {
            if (log.isDebugEnabled()) {
                log.debug("addRecurringJob(): validating security");
            }
            m_iosSecRuntime = IosSecurityFactory.getInstance();
            // Access to the report owner's batch user is checked first, and a denial here stops
            // before the report-level check.
            if (m_iosSecRuntime.isBatchUserSecured(rptData.getReportOwner(), m_userProfile).isNoAccess()) {
                BatchUserSecuredException bus = new BatchUserSecuredException(rmid,
                    "ShowReportCreator:getReportData():user is secured");
                bus.addProperty(StdParm.JobOwner.id, rptData.getReportOwner());
                throw bus;
            }
            if (m_iosSecRuntime.isReportSecured(new SecurableReportDataImpl(rptData), m_userProfile).isNoAccess()) {
                SecurityViolationException sve = new SecurityViolationException("Job", "ShowReportCreator:getReportData():job is secured");
                sve.addProperty(StdParm.JobOwner.id, rptData.getReportOwner());
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                throw sve;
            }
        } catch (IosSecurityException se) {
            // An IosSecurityException from either check is reported as a violation with the
            // "Unsure" component, with the original exception attached as the cause.
            SecurityViolationException sve = new SecurityViolationException("Unsure",
                "ShowReportCreator:getReportData():Problem was found testing security.", se);
            sve.addProperty(StdParm.JobOwner.id, rptData.getReportOwner());
            sve.addProperty(StdParm.SubmitUser.id, rmid);
            throw sve;
        }

        if (log.isDebugEnabled()) {
            log.debug("getReportData(): USERRPT record found.");
        }

        // Returns the same instance held in the field, now carrying any defaults set during
        // validation plus the USERRPT record.
        return m_reportData;
    }

    /**
     * This method validates that all required parameters exists and that they are valid. Various combinations of both required and optional
     * parameters depend on the the report type (PDF, CSV, HTML).
     */
    private void validateRequiredParams() {

        // The four common checks run in a fixed order, and the first missing value decides which
        // parameter the exception names.
        if (m_reportData.getOwner() == null || m_reportData.getOwner().equals("")) {
            throw new RequiredParameterMissingException(StdParm.ReportOwner.id, "ShowReportCreator:validateRequiredParams(): "
                + StdParm.ReportOwner.id + " is required.");
        }

        // Also guards the switch below, because switching on a null enum would throw a
        // NullPointerException.
        if (m_reportData.getReportType() == null) {
            throw new RequiredParameterMissingException(StdParm.ReportType.id, "ShowReportCreator:validateRequiredParams(): "
                + StdParm.ReportType.id + " is required.");
        }

        if (m_reportData.getLawsonPrtFilePath() == null || m_reportData.getLawsonPrtFilePath().equals("")) {
            throw new RequiredParameterMissingException(StdParm.PrintFilePath.id, "ShowReportCreator:validateRequiredParams(): "
                + StdParm.PrintFilePath.id + " is required.");
        }

        if (m_reportData.getPrtFileName() == null || m_reportData.getPrtFileName().equals("")) {
            throw new RequiredParameterMissingException(StdParm.PrintFileName.id, "ShowReportCreator:validateRequiredParams(): "
                + StdParm.PrintFileName.id + " is required.");
        }

        // Validation specific to the report type PDF, CSV, HTML.
        StdConst.ReportType rptType = m_reportData.getReportType();
        // May be null. Every case below treats a null delivery type as acceptable.
        StdConst.ReportDeliveryType delivType = m_reportData.getDeliveryType();

        // Check required parameters per report type.
        switch (rptType) {

        // PDF needs a layout and rejects HTML delivery.
        case PDF:
            if (m_reportData.getLayout() == null) {
                throw new RequiredParameterMissingException(StdParm.ReportLayout.id, "ShowReportCreator:validateRequiredParams(): "
                    + StdParm.ReportLayout.id + " is required for pdf reports.");
            }
            if (delivType != null && delivType.equals(StdConst.ReportDeliveryType.HTML)) {
                throw new IllegalValueException(StdParm.DeliveryType.id, delivType.toString(),
                    "ShowReportCreator:validateRequiredParams(): Unsupported delivery type for PDF reports.");
            }
            break;

        case CSV:
            if (delivType != null && delivType.equals(StdConst.ReportDeliveryType.HTML)) {
                throw new IllegalValueException(StdParm.DeliveryType.id, delivType.toString(),
                    "ShowReportCreator:validateRequiredParams(): Unsupported delivery type for CSV reports.");
            }
            break;

        case HTML:
            // HTML reports reject ATTACHMENT and INLINE delivery but accept a null delivery type.
            if (delivType != null && (delivType.equals(StdConst.ReportDeliveryType.ATTACHMENT) || delivType.equals(StdConst.ReportDeliveryType.INLINE))) {
                throw new IllegalValueException(StdParm.DeliveryType.id, delivType.toString(),
                    "ShowReportCreator:validateRequiredParams(): Unsupported delivery type for HTML reports.");
            }
            Integer startPage = m_reportData.getStartPage();
            Integer numPages = m_reportData.getNumPages();
            Boolean inclParamPg = m_reportData.includeParameters();

            // HTML default values
            if (startPage == null) {
                // The default is written back into m_reportData, so the caller's returned data
                // shows startPage=1.
                startPage = 1;
                if (log.isDebugEnabled()) {
                    log.debug("validateRequiredParams(): setting default " + StdParm.StartPage.id + "=" + startPage.toString());
                }
                m_reportData.setStartPage(startPage);
            }
            if (inclParamPg == null) {
                // Defaulting here means the automatic unboxing of inclParamPg below cannot throw a
                // NullPointerException.
                inclParamPg = false;
                if (log.isDebugEnabled()) {
                    log.debug("validateRequiredParams(): setting default " + StdParm.IncludeParameters.id + "=" + inclParamPg.toString());
                }
                m_reportData.setIncludeParameters(false);
            }
            // A value the caller supplied as 0 or less fails here; the default of 1 always passes.
            if (startPage.intValue() <= 0) {
                throw new IllegalValueException(StdParm.StartPage.id, startPage.toString(), "ShowReportCreator:validateRequiredParams(): "
                    + StdParm.StartPage.id + " must be greater than zero.");
            }

            // numPages could be null only if just parameters page is requested.
            if (numPages == null) {
                // Example: numPages null with inclParamPg true sets numPages to 0, meaning only
                // the parameters page is shown. With inclParamPg false, the same null is rejected.
                if (inclParamPg) {
                    // parameters page only
                    if (log.isDebugEnabled()) {
                        log.debug("validateRequiredParams(): only parameters page selected");
                    }
                    m_reportData.setNumPages(0);
                } else {
                    RequiredParameterMissingException rpm = new RequiredParameterMissingException(StdParm.NumberPages.id,
                        "ShowReportCreator:validateRequiredParams(): Can only omit " + StdParm.NumberPages.id + " if requesting parameters page only.");
                    rpm.addProperty(StdParm.IncludeParameters.id, inclParamPg.toString());
                    throw rpm;
                }
            } else if (numPages.intValue() < 0) {
                throw new IllegalValueException(StdParm.NumberPages.id, numPages.toString(),
                    "ShowReportCreator:validateRequiredParams(): Negative " + StdParm.NumberPages.id + ".");
            } else if (numPages.intValue() == 0 && !inclParamPg) {
                throw new IllegalValueException(StdParm.NumberPages.id, numPages.toString(), "ShowReportCreator:validateRequiredParams(): "
                    + StdParm.NumberPages.id + " must be greater than zero.");
            }
            break;
        // Report types without a case here get no further checks beyond the four common ones.
        default:
            break;
        }
    }

}
