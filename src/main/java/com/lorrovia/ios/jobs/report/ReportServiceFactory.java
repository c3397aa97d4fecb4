/*
 * Returns a new ReportServiceImpl on every call, caching no instance.
 */
package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.jobs.report.impl.ReportServiceImpl;

public class ReportServiceFactory {

  public static ReportService getReportService() {
    return new ReportServiceImpl();
  }
}
