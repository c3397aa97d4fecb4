package com.lorrovia.ios.jobs.report.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.CGIInfrastructureException;
import com.lorrovia.ios.common.impl.CGIResponseException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.report.PrintRequest;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.SecurableReportDataImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.util.eli.CgiResponseData;
import com.lorrovia.util.eli.CgiRunner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 *    Sends a report print file to a printer through the report CGI.
 */
public class ReportPrinter {

    /*
     * What string for version control.  
     */
    public static final String
    WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/Attic/ReportPrinter.java,v 1.1.6.1.2.10 2010/01/12 03:43:15 jdoe Exp $";

    private static final Log log = LogFactory.getLog(ReportPrinter.class);
    /*
     * Constants
     */

    private static final String CGINAME = "webrpt.exe";
    /*

        Error types
    */
    private static final String MEMORY        = "Memory";
    /**
     * These markers are matched in handlePrintResult as case-sensitive substrings of the extracted
     * result.
     */
    private static final String UNABLE_OPEN   = "Cannot open the requested file";

    private static final String SECURITY      = "Security";
    private static final String NO_DATA       = "No Data";
    private static final String VER_MISMATCH  = "Mismatch";
    private static final String INVALID_FILE  = "Invalid file.";
    private static final String DETAIL_STRING_0  = "Detail";
    private static final String DETAIL_STRING_1  = "detail";
    private static final String DETAIL_STRING_2  = "dtl";

    // html string constants
    private static final String BODY_OPEN  = "<B>";
    private static final String BODY_CLOSE  = "</B>";
    private static final String H_OPEN  = "<H1>";
    private static final String H_CLOSE  = "</H1>";
    private static final String ERROR_TITLE  = "Error</TITLE>";
    private static final String ERROR_STR  = "Error:";

    /**
     * Searched for in the raw CGI response and also returned to callers as the success value.
     */
    private static final String
    SUCCESSMSG = "File Has Been Printed";

    private Map<String,String> m_Headers;

    private UserProfile m_UserProfile;

    private PrintRequest m_PrintRequest;

    // Reference to the security runtime
    private IosSecurityRuntime m_iosSecRuntime;
   
    /**
     * The map is kept by reference, not copied, and sendToPrinter writes QUERY_STRING into it, so
     * the caller's map is changed.
     */
    public ReportPrinter (
      PrintRequest  _printRequest,
      UserProfile   _userProfile,
      Map<String,String>   _headers
    ) {

        m_PrintRequest = _printRequest;
        m_UserProfile  = _userProfile;
        m_Headers      = _headers;
    }

    /**
     * Checks the profile and request first, then report security, then runs the CGI, so nothing is
     * sent to the printer unless every check passes. Returns SUCCESSMSG or throws; it never
     * returns any other value.
     */
    public String sendToPrinter () 
    {

      String querystr;
      CgiResponseData data = null;
      String methodSignature = "ReportPrinter:sendToPrinter(): ";

      if(log.isDebugEnabled()) {
        log.debug(methodSignature + "processing request");
        String logStr = LoggingHelper.formatHeader("PRINT " +
          "REQUEST DATA");
        logStr += (m_PrintRequest != null) ?  m_PrintRequest.toString() : "null";
        log.debug(methodSignature + logStr);
      }
      try 
      {
        CgiRunner eliRunner = CgiRunner.getInstance();

        //Contstruct the Parameters for the CGI Environment
        if(log.isDebugEnabled()) {
          log.debug(methodSignature + "validating parameters");
        }

        if (m_UserProfile == null) {
          throw new ComponentNotFoundException("UserProfile", 
          methodSignature + "User Profile not found."); 
        }  

        String rmid  = m_UserProfile.getId();

        if ( rmid == null || "".equals(rmid) ) {
          throw new ComponentNotFoundException("RMID", 
            methodSignature + "Rmid not found.");        
        }   

        String printFilePath  =  m_PrintRequest.getPrintFilePath();

        //Make sure we have the file path parameter 
        if (printFilePath == null || "".equals(printFilePath)) {
          throw new RequiredParameterMissingException(
            StdParm.PrintFilePath.id,
            methodSignature + "Print file path is required.");
        }

        //Make sure we have the file name parameter 
        String printFileName  =  m_PrintRequest.getPrintFileName();

        if (printFileName == null || "".equals(printFileName)) {
          throw new RequiredParameterMissingException(
            StdParm.PrintFileName.id,
            methodSignature + "Print file name is required.");
        }

        // this is the IOS domainId id
        String reportOwner = m_PrintRequest.getReportOwner();

        //Make sure we have the report owner parameter 
        if (reportOwner == null || "".equals(reportOwner)) {
          throw new RequiredParameterMissingException(
            StdParm.ReportOwner.id, 
            methodSignature + "Report owner is required.");
        }

        // From here on reportOwner holds the environment OS id, and secureReport looks up USERRPT
        // with this converted value.
        reportOwner = UserNameUtil.getEnvOSIdFromDomainId(reportOwner);

        // this is the IOS domain id for the report user.
        String reportUser = m_PrintRequest.getReportUser();

        if (reportUser != null  && !"".equals(reportUser)) {
          UserNameUtil.getEnvOSIdFromDomainId(reportUser);
        }
        else {
          if(log.isDebugEnabled()) {
            log.debug(methodSignature + "Report user not defined.");
          }
          // With no report user in the request, the print goes to the domain user of the current
          // rmid.
          reportUser = com.lorrovia.ios.util.UserNameUtil.getDomainUserNameFromRMID(rmid);
        }

        String numCopies  =  m_PrintRequest.getNumCopies();
        if (numCopies == null || "".equals(numCopies)) {
          // Defaults to one copy when none is given.
          numCopies  = Integer.toString(1);
        }

        String printerName = m_PrintRequest.getPrinterName();

        //Make sure we have a printer name 
        if (printerName == null || "".equals(printerName)) {
          throw new RequiredParameterMissingException(
            StdParm.Printer.id, 
            methodSignature + "Printer name is required.");
        }

        // may throw SecurityViolationException
        secureReport(rmid, reportOwner);

        // Each value is URL-encoded as UTF-8, so "/" becomes %2F and a space becomes "+". For
        // example, path "/a b" and name "x" give "_FN=%2Fa+b%2Fx". The two fixed flags at the end
        // are added without encoding.
        querystr="_FN="+encodeParam(printFilePath+"/"+printFileName)+"&"
                 + "_DSTUSR="+encodeParam(reportUser)+"&"
                 + "_COPIES="+encodeParam(numCopies)+"&"
                 + "_PRINTER="+encodeParam(printerName)+"&"
                 + "_PRINT=TRUE&_DMD=PRINT";

        // Replaces any QUERY_STRING already in the headers; the CGI reads its parameters from this
        // entry.
        m_Headers.put("QUERY_STRING",querystr);

        if(log.isDebugEnabled()) {
          log.debug(methodSignature + "queryString=" + querystr);
        }

        data = eliRunner.simGet(rmid, CGINAME, querystr, m_Headers);

        // validate call successful
        if ( !data.isSuccessful() ) 
        {
          // A failed call stops here, before the response body is read.
          throw new CGIResponseException(CGINAME,
          methodSignature + "Invalid response from " + CGINAME ); 
        }

      } catch (AgentException ae) {
        throw AgentExceptionConversionUtil.convertAgentException(ae, 
          methodSignature);
      }

      String responseData = data.getResponseData();

      // getPrintResult never returns null, so trim() is safe here. An empty result goes on to
      // handlePrintResult.
      String printResult = getPrintResult(responseData).trim();

      // check response and process errors
      if ( !printResult.equals(SUCCESSMSG) ) {
        // may throw exception
        handlePrintResult(printResult);
      }

      return SUCCESSMSG;

    }

    /** Validates the security for the specified user on the specified
     *   report.  To do this validation we need to look of the user
     *   in the USERRPT table and reconstruct the report data object.
     *
     *   @param  _rmid         the rmid for the current user.
     *   @param  _reportOwner  the domainId of the owner of the report. 
     *
     *   @throws SecurityViolationException is the specified user does
     *       not have security access for the specified report.
     *
     */
    private void secureReport(String   _rmid, 
                              String   _reportOwner) 
    {
      String methodSignature = "ReportPrinter:secureReport(): ";

      if(log.isDebugEnabled()) {
        log.debug(methodSignature + "validating security");
      }

      IosSecurityResult secResult;

      try {

        UserReportDAO userReport = DAOFactory.getUserReportDAO();

        // get the user report rec
        ReportData reportData;
        try {

          if(log.isDebugEnabled()) {
            log.debug(methodSignature + "Verify if record exists in USERRPT.");
          }

          // The transaction runs under the current rmid. It is committed only after the record is
          // copied and rolled back before any RuntimeException leaves, so none is left open.
          TransactionController.begin(_rmid);
          ReportDataImpl keys = new ReportDataImpl();
          keys.setReportOwner(_reportOwner);
          keys.setPrintFilePath(m_PrintRequest.getPrintFilePath());
          keys.setPrintFileName(m_PrintRequest.getPrintFileName());
          ReportData record = userReport.readUserReportRecord(keys);

          // Make a copy of it...
          reportData = new ReportDataImpl(record);

          TransactionController.commit();

        } catch (RecordNotFoundException rnfe) {
          // The USERRPT key that missed (owner, file name and path) is attached, so the error
          // shows which report was asked for.
          RecordNotFoundException rnfe1 = new RecordNotFoundException(
            "USERRPT",
            methodSignature + "Invalid file. Must be in USERRPT.");
          rnfe1.addProperty(StdParm.ReportOwner.id, _reportOwner);
          rnfe1.addProperty(StdParm.PrintFileName.id, 
            m_PrintRequest.getPrintFileName());
          rnfe1.addProperty(StdParm.PrintFilePath.id, 
            m_PrintRequest.getPrintFilePath());

          TransactionController.rollback();
          throw rnfe1;

        } catch (RuntimeException re) {
          TransactionController.rollback();
          throw re;
        }

        // The batch-user check below is given the owner exactly as it appears in the request, not
        // the converted reportOwner used for the USERRPT lookup.
        m_iosSecRuntime = IosSecurityFactory.getInstance();

        // Make sure we are not secured for the report owner
        secResult = m_iosSecRuntime.isBatchUserSecured(
          m_PrintRequest.getReportOwner(), m_UserProfile);

        if (secResult.isNoAccess()) {
          BatchUserSecuredException bus = new BatchUserSecuredException(
            _rmid, methodSignature + "User is secured.");
          bus.addProperty(StdParm.JobName.id, reportData.getJobName());
          bus.addProperty(StdParm.JobOwner.id, reportData.getJobOwner());
          throw bus;
        } 

        // Test that the current user has access to the report
        secResult = m_iosSecRuntime.isReportSecured(
                                         new SecurableReportDataImpl(reportData), 
                                            m_UserProfile );

        // Reached only when the batch-user check allows access. The job details come from the
        // USERRPT record read above.
        if (secResult.isNoAccess()) {
          SecurityViolationException sve = new SecurityViolationException(
                                            "Job", methodSignature +
                                             "Job is secured." );
          sve.addProperty(StdParm.JobName.id, reportData.getJobName());
          sve.addProperty(StdParm.JobOwner.id, reportData.getJobOwner());
          sve.addProperty(StdParm.SubmitUser.id, reportData.getSubmitUser());
          throw sve;
        }  
      } catch (IosSecurityException se) {
        // An IosSecurityException from either check becomes a SecurityViolationException of kind
        // "Unsure", with the original kept as its cause.
        throw new SecurityViolationException(
          "Unsure", methodSignature + "Problem was found testing security.", se);
      }
    }

    /**
     * Encodes a value for use in the CGI query string.
     */
    private static String encodeParam(String _value) {
      try {
        // String.valueOf turns a null value into the text "null", which is sent as is.
        return URLEncoder.encode(String.valueOf(_value), "UTF-8");
      } catch (UnsupportedEncodingException uee) {
        // Every Java platform must support UTF-8, so this is not expected to run.
        throw new IllegalStateException(uee);
      }
    }

    /**
     * Extract the print result from the http response.
     */
    private String getPrintResult(String _response) {

      // Looks for the success text first. Otherwise it takes the text between <B> and </B>, or
      // else everything from "Error:" to the end. If that is still empty, it takes the text after
      // </H1> up to the next closing tag. Returns "" rather than null when nothing is found.
      String methodSignature = "ReportPrinter:getPrintResult(): ";

      // first search for the success case and then for any numbers of errors.
      if (_response.indexOf(SUCCESSMSG) >= 0) {
        return SUCCESSMSG;
      }

      int bodyOpenIdx = _response.indexOf(BODY_OPEN);
      int bodyCloseIdx = _response.indexOf(BODY_CLOSE);
      int hdrOpenIdx = _response.indexOf(H_OPEN);
      int hdrCloseIdx = _response.indexOf(H_CLOSE);
      int errorIdx = _response.indexOf(ERROR_STR);

      if (log.isDebugEnabled()) {
        log.debug(methodSignature + "Searching cgi response for errors.");
      }

      String errorMsg = null;

      if (bodyOpenIdx > 0 && bodyCloseIdx > bodyOpenIdx) {
        // For example, "...<B>Security</B>..." gives "Security".
        errorMsg = _response.substring(bodyOpenIdx + BODY_OPEN.length(), bodyCloseIdx);
      } else if (errorIdx > 0) {
        // Keeps the "Error:" label and any markup that follows it.
        errorMsg = _response.substring(errorIdx);
      }

      if ((errorMsg == null || "".equals(errorMsg))
          && (hdrOpenIdx > 0 && hdrCloseIdx > hdrOpenIdx)) {
        // For example, "<H1>Error</H1>Cannot open the requested file</P>" gives "Cannot open the
        // requested file".
        errorMsg = _response.substring(hdrCloseIdx + H_CLOSE.length());
        int closeIdx = errorMsg.indexOf("</"); // end of element
        if (closeIdx > 0) {
          errorMsg = errorMsg.substring(0, closeIdx);
        }
      }

      if (errorMsg == null) {
        errorMsg = "";
      } else {
        errorMsg = errorMsg.trim();
      }

      if (log.isDebugEnabled()) {
        log.debug(methodSignature + "error msg=" + errorMsg);
      }

      return errorMsg;
    }

    // method to inspect the print result string from the CGI execution for various errors
    // and throw an exception as appropriate.
    private void handlePrintResult(String _printResult) {

      // Always throws. The checks run in a fixed order and the first match wins, so a result
      // containing both "Memory" and "Security" is reported as an infrastructure error.
      String methodSignature = "ReportPrinter:handlePrintResult(): ";
      String printFilePath = null;
      String printFileName = null;

      // retrieve from the printRequest
      printFilePath = m_PrintRequest.getPrintFilePath();
      printFileName = m_PrintRequest.getPrintFileName();

      // if the result is null, there must have been a some problem
      // during the cgi processing.
      if (_printResult == null || "".equals(_printResult)) {
        throw new  CGIResponseException(CGINAME, 
          methodSignature + "Null or empty response from cgi.");
      }

      // check for memory errors
      if  ( _printResult.indexOf(MEMORY) >= 0 ){
        throw new CGIInfrastructureException(
          CGINAME, methodSignature + _printResult);
      } 

      // check for file not exists errors
      if  ( _printResult.indexOf(UNABLE_OPEN) >= 0 )
      {
        IOSFileNotFoundException fnfe =  new 
           IOSFileNotFoundException(printFileName, methodSignature +
           "File not found");
        fnfe.addProperty(StdParm.PrintFilePath.id,printFilePath);
        throw fnfe;  
      } 

      // check for ros security errors
      if  ( _printResult.indexOf(SECURITY) >= 0 )
      {
        SecurityViolationException sve = new SecurityViolationException(
          "printer", methodSignature + "Security Violation");
        sve.addProperty(StdParm.Printer.id,
          m_PrintRequest.getPrinterName());
        throw sve;
      } 


      // check for not in userrpt file not exists errors
      if  ( _printResult.indexOf(INVALID_FILE) >= 0 )
      {
        IOSFileNotFoundException fnfe =  new 
           IOSFileNotFoundException(printFileName, methodSignature +
           "File not found in GEN/USERRPT");
        fnfe.addProperty(StdParm.PrintFilePath.id,printFilePath);
        throw fnfe;  
      } 

      // now generic..
      throw new CGIResponseException(CGINAME, methodSignature + _printResult);
    }
}
