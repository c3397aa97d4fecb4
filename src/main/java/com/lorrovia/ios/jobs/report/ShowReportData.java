/*
 * Describes a request to show a report: the file, page range, security and parameter flags, report
 * type, layout and delivery type, plus the ReportData with owner and print-file details. It also
 * writes HTTP response headers and streams the report to a servlet response.
 */
package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.util.StdConst;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

public interface ShowReportData {

  public String getContentType();
  
  public File getReportFile();
  
  public Boolean includeParameters();
  
  public Boolean isSecure();
  
  public String getOwner();
  
  public ReportData getReportData();
  
  /**
   * @return reportType
   */
  public StdConst.ReportType getReportType();
  
  /**
   * @return report layout
   */
  public StdConst.ReportLayout getLayout();
  
  public String getLawsonPrtFilePath();
  
  public String getFixedPrtFilePath();
  
  public String getPrtFileName();
  
  public StdConst.ReportDeliveryType getDeliveryType();
  
  public Integer getStartPage();
  
  public Integer getNumPages();
  
  /**
   * Writes the report body to the given response; addHttpResponseHeaders sets the matching
   * headers.
   */
  public void streamReport(HttpServletResponse _response);
  
  public void addHttpResponseHeaders(HttpServletResponse _response);
}
