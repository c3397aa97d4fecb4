package com.lorrovia.ios.jobs.report.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.jobs.report.DistributeReportData;
import com.lorrovia.ios.jobs.report.ListReportData;
import com.lorrovia.ios.jobs.report.PrintRequest;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportService;
import com.lorrovia.ios.jobs.report.ShowReportData;

import java.util.Map;

/**
 * Each operation builds a new helper object per call, so nothing is kept between requests.
 */
public class ReportServiceImpl implements ReportService {

	/*
	 * What string for version control.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/Attic/ReportServiceImpl.java,v 1.1.6.1.2.14 2008/10/21 15:12:42 asmith Exp $";
	
    /**
     * Default constructor
     */
    public ReportServiceImpl() {
    }

    /**
     * Retrieves a list of reports and sets the values of the specified
     * ListReportData object
     *
     * @param _listReportData      the ListReportData object
     * @param _user                the user profile
     * @return the ListReportData object
     *
     */
    @Override
    public ListReportData listReports(
        ListReportData _listReportData,
        UserProfile _user) {

        ReportListCreator creator = new ReportListCreator();

        return creator.getReportList(_listReportData, _user);
    }

    /**
     * Retrieves the report output and sets the values of the specified
     * ShowReportData object
     *
     * @param _reportOutputData      the ShowReportData object
     * @param _userProfile           the user profile
     * @return the ShowReportData object
     *
     */
    @Override
    public ShowReportData showReport(
        ShowReportData _reportOutputData,
        UserProfile _userProfile) {

        // A new creator is built for each request, using the data object and profile that were
        // passed in.
        ShowReportCreator creator = new ShowReportCreator(_reportOutputData,
                                          _userProfile);
        return creator.getReportData();
    }

    /**
     * Prints a report
     *
     * @param _printRequest   the PrintRequest object
     * @param _userProfile    the user profile
     * @param _headers        the headers to be passed to the CGI (Name,Value pairs)
     * @return String - "File Has Been Printed" if successful
     *
     */
    @Override
    public String printReport(
        PrintRequest _printRequest,
        UserProfile _userProfile,
        java.util.Map _headers) {

        // The untyped header map is passed straight to ReportPrinter, which adds QUERY_STRING to
        // it, so the caller's map is changed.
        ReportPrinter rp = new ReportPrinter(_printRequest,_userProfile,
                                       _headers);
        // Only the success text is ever returned; every failure comes back as an exception.
        return rp.sendToPrinter();

    }

    /**
     * Deletes a report
     *
     * @param _reportData   contains the data for the report to be deleted.
     * @param _userProfile  the user profile
     * @return the result of the delete
     *
     */
    @Override
    public String deleteReport(
        ReportData _reportData,
        UserProfile _userProfile) {

        ReportDeleter rd = new ReportDeleter(_reportData,_userProfile);
        return rd.deletePrintFile();
    }

    /**
     * Distributes a report
     *
     * @param _distReportData contains the data for the report to be distributed.
     * @param _userProfile   user profile
     * @return the result of the distribution
     *
     */
    @Override
    public String distributeReport(
        DistributeReportData _distReportData,
        UserProfile _userProfile) {
        ReportDistributor rd = new ReportDistributor(_distReportData, _userProfile);
        return rd.distributeReport();
    }

}
