/*
 * Declares the operations a report service offers: listing, showing, printing, deleting and
 * distributing reports. Each call takes a data object and the acting user's profile, and list and
 * show return a data object in place of a string.
 */
package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.agent.UserProfile;

import java.util.Map;

public interface ReportService {
    
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/ReportService.java,v 1.1.6.1.2.14 2008/10/21 15:12:43 devone Exp $";
  
  public ListReportData listReports(ListReportData _reportList, UserProfile _user);
  public ShowReportData showReport(ShowReportData _reportData, UserProfile _user);
  public String printReport(PrintRequest _printRequest, UserProfile _user, Map _params);
  public String deleteReport(ReportData _reportData, UserProfile _user);
  public String distributeReport(DistributeReportData _rptDistData, UserProfile _user);
}
