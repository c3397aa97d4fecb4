/*
 * Carries the settings for showing one report and hands header writing and streaming to a
 * ReportFileData object chosen by report type. Owner and print-file details live in a
 * ReportDataImpl, while page range, flags, layout and delivery type are plain fields.
 * setReportType creates the PDF, CSV or HTML file DTO, and setOwner or setReportType, whichever
 * runs once both values exist, initialises that DTO with identities derived from the owner.
 * getContentType turns delivery and report type into a MIME type, and toString formats every field
 * for logging.
 */
package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.util.StringUtil;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShowReportDataImpl implements ShowReportData {



  private static final Log log = LogFactory.getLog(ShowReportDataImpl.class);
  
  
  
  
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/ShowReportDataImpl.java,v 1.1.2.7 2007/03/30 15:30:14 devone Exp $";
  
  
  
  /**
   * Data members
   */
  private File                      m_reportFile;
  private Boolean                   m_isSecure;
  private Boolean                   m_includeParams;
  private Integer                   m_startPage;
  private Integer                   m_numPages;

  /**
   * Chooses which ReportFileData implementation setReportType creates, and the MIME type
   * getContentType returns for non-XML delivery.
   */
  private StdConst.ReportType       m_reportType;
  
  /**
   * The type of report layout
   */
  private StdConst.ReportLayout     m_layout;
  
  /**
   * Created only by setReportType, so it stays null until a report type is set; headers and
   * streaming are delegated to it.
   */
  private ReportFileData            m_rptFileData;
  private ReportDataImpl            m_reportData;
  /**
   * When left null, getContentType stores XML here, so a later addHttpResponseHeaders takes its
   * XML path.
   */
  private StdConst.ReportDeliveryType m_deliveryType;
  
  
  
  
  
  
  
  
  
  /**
   * No args constructor
   */
  public ShowReportDataImpl() {
    // Starts with an empty ReportDataImpl so owner and print-file setters have an object to write
    // into.
    m_reportData = new ReportDataImpl();
  }
  
  
  
  /**
   * Copy constructor
   */
  public ShowReportDataImpl(ShowReportData _report) {
    if (log.isDebugEnabled()) {
      log.debug("copy constructor called");
    }
    ReportData reportData = _report.getReportData();
    
    // Builds a new ReportDataImpl from the source's report data, or an empty one when the source
    // has none.
    m_reportData = reportData != null ? new ReportDataImpl(reportData) : new ReportDataImpl();
    
    m_startPage = _report.getStartPage();
    m_numPages  = _report.getNumPages();
    m_isSecure  = _report.isSecure();
    m_deliveryType = _report.getDeliveryType();
    m_layout = _report.getLayout();
    m_reportFile = _report.getReportFile();
    m_includeParams = _report.includeParameters();
    // Marks the file DTO as not yet initialised until setOwner or setReportType below initialises
    // it.
    m_needsInit = true;
    
    // Owner must be set before the report type: m_rptFileData is still null here, so setOwner only
    // records the owner, and setReportType then creates the DTO and initialises it with that
    // owner.
    setOwner(_report.getOwner() );
    setReportType(_report.getReportType() );
  }

  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#isSecure()
   */
  public Boolean isSecure() {
    return m_isSecure;
  }

  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getDeliveryType()
   */
  public StdConst.ReportDeliveryType getDeliveryType() {
    return m_deliveryType;
  }
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getContentType()
   */
  public String getContentType() {
    String contentType =  null;
    // A null delivery type is stored as XML, a lasting change that later calls observe.
    if (m_deliveryType == null) {
      m_deliveryType = StdConst.ReportDeliveryType.XML;
    }
    switch (m_deliveryType) {
      case XML:
        contentType = "text/xml";
        break;
      default:
        // Non-XML delivery with no report type still falls back to text/xml.
        if (m_reportType == null) {
          contentType = "text/xml";
          break;
        }
        // For example, delivery type not XML and report type CSV gives "application/vnd.ms-excel",
        // PDF gives "application/pdf".
        switch (m_reportType) {
          case PDF: contentType = "application/pdf";
            break;
          case CSV: contentType = "application/vnd.ms-excel";
            break;
          case HTML: contentType="text/html";
            break;
          default: contentType = "text/xml";
            break;
        }        
        break;
    }
    if (log.isDebugEnabled()) {
      log.debug("getContentType(): Content-Type: "+contentType);
    }
    return contentType;
  }
  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getReportFile()
   */
  public File getReportFile() {
    return m_reportFile;
  }
  
  
  
  
  /**
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getReportType()
   */
  public StdConst.ReportType getReportType() {
    return m_reportType;
  }
  
  
  
  
  /**
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getLayout()
   */
  public StdConst.ReportLayout getLayout() {
    return m_layout;
  }
  
  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getOwner()
   */
  public String getOwner() {
    return m_reportData.getReportOwner();
  }

  
  
  
  
  /**
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getLawsonPrtFilePath()
   */
  public String getLawsonPrtFilePath() {
    return m_reportData.getPrintFilePath();
  }

  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getFixedPrtFilePath()
   */
  public String getFixedPrtFilePath() {
    // Same path as getLawsonPrtFilePath but passed through StringUtil.fixPath.
    return StringUtil.fixPath(m_reportData.getPrintFilePath());
  }
  
  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getPrtFileName()
   */
  public String getPrtFileName() {
    return m_reportData.getPrintFileName();
  }
  
  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getReportData()
   */
  public ReportData getReportData() {
    return m_reportData;
  }

  
  
  
  
  /**
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getStartPage()
   */
  public Integer getStartPage() {
    return m_startPage;
  }
  
  
  
  
  /**
   * @see com.lorrovia.ios.jobs.report.ShowReportData#getNumPages()
   */
  public Integer getNumPages() {
    return m_numPages;
  }
  
  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.ShowReportData#includeParameters()
   */
  public Boolean includeParameters() {
    return m_includeParams;
  }
  
  
  
  
  public void setIncludeParameters(Boolean includeParams) {
    m_includeParams = includeParams;
  }
  
  
  
  public void setDeliveryType(StdConst.ReportDeliveryType type) {
    m_deliveryType = type;
  }
  
  
  
  
  
  /**
   * Sets the file that contains the report to be displayed
   */
  public void setReportFile(File reportFile) {
    m_reportFile = reportFile;
  }
  
  
  
  /**
   * Determines whether the report resource is secure
   */
  public void setSecure(Boolean secure) {
    m_isSecure = secure;
  }
  
  
  
  
  /**
   * Sets the report type and creates the matching report file DTO
   */
  public void setReportType(StdConst.ReportType reportType) {
    m_reportType = reportType;
    // A null type clears the stored type but leaves any existing file DTO and the init flag as
    // they were.
    if (reportType == null)
      return;

    switch(reportType) {
      case PDF:
        m_rptFileData = new ReportFilePdfDataImpl();
        break;
      case CSV: m_rptFileData = new ReportFileCsvDataImpl();
        break;
      case HTML: m_rptFileData = new ReportFileHtmlDataImpl();
        break;
      // Only PDF, CSV and HTML have a file DTO; any other type throws IllegalValueException naming
      // the ReportType parameter, after m_reportType has already been set.
      default: throw new IllegalValueException(
      StdParm.ReportType.id,
      reportType != null ? reportType.toString() : "", 
      "ShowReportDataImpl:setReportType: Report Type not supported.");
    }

    //Initialize the new DTO now if the owner is already known
    if (m_reportData.getReportOwner() != null) {
      initReportFileData(m_reportData.getReportOwner());
      m_needsInit = false;
    } else {
      m_needsInit = true;
    }
  }
  
  
  
  
  
  
  public void setLayout(StdConst.ReportLayout reportLayout) {
    m_layout = reportLayout;
  }
  
  
  
  
 public void setOwner(String owner) {
   m_reportData.setReportOwner(owner);
   // If no report type has been set yet, only the owner is stored and setReportType initialises
   // the DTO later.
   if (m_rptFileData != null) {
      initReportFileData(owner);
      m_needsInit = false;
    } 
  }
  
  
  
  
  
  public void setLawsonPrtFilePath(String path) {
    m_reportData.setPrintFilePath(path);
  }
  
  
  
  
  
  public void setPrtFileName(String name) {
    m_reportData.setPrintFileName(name);
  }
  
  
  public void setReportData(ReportData reportData) {
    // A null argument leaves m_reportData null rather than empty, unlike the constructors.
    if (reportData != null) 
      m_reportData = new ReportDataImpl(reportData);
    else
      m_reportData = null;
  }
  

  
  
  
  /**
   * @param startPage The Start Page to set.
   */
  public void setStartPage(Integer startPage) {
    m_startPage = startPage;
  }
  
  
  /**
   * @param numPages The Num Pages to set.
   */
  public void setNumPages(Integer numPages) {
    m_numPages = numPages;
  }
  
  
  
  
  
  
  public void addHttpResponseHeaders(HttpServletResponse _response) {
    // No-cache headers are set for every delivery type, including XML.
    _response.setHeader("Pragma","no-cache");
    _response.setHeader("Expires","Mon, 01 Jan 1990 00:00:01 GMT");
    
    // Expects a delivery type to be set, directly or via getContentType's XML default; for XML no
    // further headers are added.
    if (m_deliveryType.equals(StdConst.ReportDeliveryType.XML)) {
      return;
    }
    // For non-XML delivery a report type must have been set so that m_rptFileData exists.
    m_rptFileData.addHttpResponseHeaders(_response, this);
  }
  
  
  
  public void streamReport(HttpServletResponse _response) {
    // Streaming is fully delegated, so a report type must have been set first.
    m_rptFileData.streamReport(_response, this);
  }
  
  
  
  
  
  /**
   * Initialize the Report File DTO
   */
  private void initReportFileData(String owner) {
    if (log.isDebugEnabled()) {
      log.debug("initReportFileData(): initializing ReportFile DTO; "+StdParm.ReportOwner.id+"="+owner);
    }
    //RMID-enable user name
    m_rptFileData.setEnvOSId(owner);
    
    // The domain id is derived from the owner, and the rmid from that domain id, so both follow
    // from the owner alone; a null owner yields null for both.
    String domainId = owner != null 
                    ? UserNameUtil.getDomainUserNameFromEnvOSId(owner) 
                    : null;
    m_rptFileData.setDomainId(domainId);
    m_rptFileData.setRmid(owner != null ? UserNameUtil.getRmIdFromDomainId(domainId) : null);
  }
  
  
  
  
  
  
  
  
  
  
  
  
  public String toString() {
    // Collects each field as a string, with null for unset fields, for LoggingHelper to format.
    HashMap<String,String> members = new HashMap<String,String>();
    members.put("reportFile", m_reportFile != null ? m_reportFile.getAbsolutePath() : null);
    members.put("isSecure", m_isSecure != null ? m_isSecure.toString() : null);
    members.put(StdParm.IncludeParameters.id, m_includeParams != null ? m_includeParams.toString() : null);
    members.put(StdParm.StartPage.id, m_startPage != null ? m_startPage.toString() : null);
    members.put(StdParm.NumberPages.id, m_numPages != null ? m_numPages.toString() : null);
    members.put(StdParm.ReportType.id, m_reportType != null ? m_reportType.toString() : null);
    members.put(StdParm.ReportLayout.id, m_layout != null ? m_layout.toString() : null);
    members.put(StdParm.DeliveryType.id, m_deliveryType != null ? m_deliveryType.toString() : null);
    members.put("needsInit", m_needsInit.toString());
    
    StringBuffer strBuff = new StringBuffer();
    strBuff.append(LoggingHelper.formatParameterMap(members));
    strBuff.append(LoggingHelper.formatHeader("REPORT FILE DATA"));
    // Appends the file DTO and report data sections, printing a "null" header when either is
    // absent.
    strBuff.append(m_rptFileData != null ? m_rptFileData.toString() : LoggingHelper.formatHeader("null"));
    strBuff.append(LoggingHelper.formatHeader("REPORT DATA"));
    strBuff.append(m_reportData != null ? m_reportData.toString() : LoggingHelper.formatHeader("null"));
    return strBuff.toString();
  }
  
  
  
  /**
   * True until the file DTO has been initialised with an owner; setOwner and setReportType clear
   * it, and toString reports it.
   */
  private Boolean m_needsInit= true;
}
