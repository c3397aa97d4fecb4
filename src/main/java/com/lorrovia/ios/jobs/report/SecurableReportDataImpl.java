/*
 * Adapts a ReportData to the Report interface of the lawsec API so report details can be checked
 * by that API. The constructor wraps the given report in a ReportDataImpl, and every accessor
 * forwards to that wrapped object without changing the value. The one renamed mapping is the
 * product line, which is answered from the data area.
 */
package com.lorrovia.ios.jobs.report;

import com.lorrovia.lawsec.api.job.Report;

public class SecurableReportDataImpl implements Report {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/SecurableReportDataImpl.java,v 1.1.2.1 2007/02/13 22:49:11 devthree Exp $";
  
  
  /**
   * Data members
   */
  private ReportData m_reportData;
  
  
  
  
  /**
   * Constructor
   * @param _report ReportData to wrap
   */
  public SecurableReportDataImpl(ReportData _report) {
    // Holds a new ReportDataImpl built from the argument rather than the argument itself, so later
    // calls read this wrapper's object.
    m_reportData = new ReportDataImpl(_report);
  }

  
  
  /** 
   * @see com.lorrovia.lawsec.api.job.Report#getReportOwner()
   */
  public String getReportOwner() {
    return m_reportData.getReportOwner();
  }

  
  
  
  
  /** 
   * @see com.lorrovia.lawsec.api.job.Report#getPrintFileName()
   */
  public String getPrintFileName() {
    return m_reportData.getPrintFileName();
  }

  
  
  
  /** 
   * @see com.lorrovia.lawsec.api.job.Report#getPrintFilePath()
   */
  public String getPrintFilePath() {
    return m_reportData.getPrintFilePath();
  }

  
  
  
  
  
  /** 
   * @see com.lorrovia.lawsec.api.job.Report#getJobOwner()
   */
  public String getJobOwner() {
    return m_reportData.getJobOwner();
  }

  
  
  
  
  /**
   * Job name, distribution group, submit user and token are forwarded unchanged like the
   * documented getters above.
   */
  public String getJobName() {
    return m_reportData.getJobName();
  }
  
  
  
  
  
  public String getDistributionGroup() {
    return m_reportData.getDistributionGroup();
  }

  
  
  
  
  public String getSubmitUser() {
    return m_reportData.getSubmitUser();
  }

  
  
  
  public String getToken() {
    return m_reportData.getToken();
  }
  
  
  
  
  
  
  /**
   * The product line is the report's data area.
   */
  public String getProductLine() {
    return m_reportData.getDataArea();
  }
  
}
