/*
 * Checks that a user may search a report before passing the search request to the search service.
 * The constructor keeps the request and the profile. searchReport reads the USERRPT record keyed
 * by report owner, print file name and path, inside a transaction begun for the user's id. It
 * tests batch-user security against that record's job owner, commits when access is allowed and
 * rolls back on any failure, then creates the search service instance from the request.
 */
package com.lorrovia.ios.jobs.report.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAOImpl;
import com.lorrovia.ios.jobs.report.search.ReportSearchRequest;
import com.lorrovia.ios.jobs.report.search.SearchServiceFactory;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportSearcher {
    /*
     * What string for version control.
     */
    public static final String
    WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/Attic/ReportSearcher.java,v 1.1.2.12 2010/01/12 03:45:38 jdoe Exp $";

    private static final Log log =
        LogFactory.getLog(ReportSearcher.class);

    /**
     * Obtained once when each searcher is constructed and used by every call to searchReport on
     * it.
     */
    private IosSecurityRuntime m_iosSecRuntime =
        IosSecurityFactory.getInstance();

    private UserProfile m_userProfile;

    private ReportSearchRequest m_searchRequest;

    /**
     * Used in searchReport when the request gives no maximum.
     */
    private static final int DEFAULT_MAX = 100;

    public ReportSearcher(
        ReportSearchRequest _searchRequest,
        UserProfile _userProfile
    ) {
        m_searchRequest = _searchRequest;
        m_userProfile = _userProfile;
    }

    public void searchReport() {
        if(log.isDebugEnabled()) {
            log.debug("entering searchReport");
        }
        String rmid = null;
        try {
            // The id is read first so an AgentException is converted with this method's label; it
            // is later recorded as the submit user on a security violation.
            rmid = m_userProfile.getId();
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                "ReportSearcher:searchReport() ");
        }
        IosSecurityResult secResult;

        //Put into a try/catch block to check the security before searching
        try {
            // The transaction is begun before the DAO read and ends by commit on success or
            // rollback in either catch, so no path leaves it open.
            TransactionController.begin(m_userProfile.getId());
            /* search in to the USERRPT to get the user */
            /* test if User has permission, if User has permissions,
             * then procede */
            UserReportDAO userRptDao =
                new UserReportDAOImpl(m_userProfile.getId());
            ReportDataImpl reportData =
                new ReportDataImpl();
            reportData.setReportOwner(m_searchRequest.getReportOwner());
            reportData.setPrintFileName(
                m_searchRequest.getPrintFileName());
            reportData.setPrintFilePath(
                m_searchRequest.getPrintFilePath());
            // The owner, file name and path set above are the lookup keys; batch security is
            // tested against the job owner of the record found, not against the requested report
            // owner.
            ReportData verifyReport =
                    userRptDao.readUserReportRecord(reportData);
            secResult = m_iosSecRuntime.
                isBatchUserSecured(verifyReport.getJobOwner(),
                m_userProfile);
            if (secResult.isNoAccess()) {
                SecurityViolationException sve = new
                    SecurityViolationException("report",
                    "access violation");
                sve.addProperty(
                    StdParm.PrintFileName.id,
                    m_searchRequest.getPrintFileName());
                sve.addProperty(
                    StdParm.PrintFilePath.id,
                    m_searchRequest.getPrintFilePath());
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                // SecurityViolationException is unchecked here, so this throw reaches the
                // RuntimeException catch below, which rolls back before rethrowing.
                throw sve;
            }
            // Reached only when the record was read and batch security allowed access.
            TransactionController.commit();
        } catch (AgentException e1) {
            TransactionController.rollback();
            throw AgentExceptionConversionUtil.convertAgentException(e1, "");
        } catch (RuntimeException rex) {
            TransactionController.rollback();
            throw rex;
        }

        // Initialize the search service and pass the search criteria to it.
        SearchServiceFactory.createInstance(m_searchRequest);

        Integer maxResults = m_searchRequest.getMaxResults();

        // Default the maximum number of results to the default maximum
        // if no max is specified.
        if (maxResults == null) {
            // A missing maximum becomes DEFAULT_MAX, so null yields 100, while a request giving 25
            // keeps 25.
            maxResults = DEFAULT_MAX;
        }

    }
}
