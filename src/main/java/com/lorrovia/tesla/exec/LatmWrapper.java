package com.lorrovia.tesla.exec;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.arm.LawsonArmTransaction;
import com.lorrovia.ios.util.ReverseFileReader;
import com.lorrovia.rdtech.appserver.ApplicationComponent;
import com.lorrovia.rdtech.appserver.ApplicationServer;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.framework.LawsonContext;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Invokes program components through the Lawson application server, passing
 * and returning flat messages.
 */
public class LatmWrapper {

  /**
   * CVS revision metadata.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/LatmWrapper.java,v 1.3.2.1.2.4.4.1 2010/03/31 02:05:13 devuser1 Exp $";

  // the server which provides the connection to the program component
  private ApplicationServer applicationServer;

  private Log log = LogFactory.getLog(LatmWrapper.class);
  
  private static int MAX_JOBLOG_LINES_READ = 100;

  /*
   * constructor
   */
  public LatmWrapper(String dataArea, LawsonContext lawContext) {
    applicationServer = ApplicationServer.getInstance(lawContext);
    if (log.isDebugEnabled() ) {
      log.debug("Application Server obtained successfully:");
    }
  }

  /**
   * Invoke a program component through the application server. 
   * 
   * @param inputMsg
   *    the flat message representation of the tranxml
   * @param programCode
   *    the program code to invoke
   * @param lawContext
   *    the LawsonContext, the object that contains the environment for this
   *    user, including the data area and environment variables
   * 
   * @return 
   *    the result of the program component invocation in the form of a
   *    flat message representation.
   */
  public DynamicCrtioMsg invoke(DynamicCrtioMsg inputMsg, String programCode, LawsonContext lawContext) {
  
    DynamicCrtioMsg outputMsg = null;
    ApplicationComponent comp = null;

    try {
      if (log.isDebugEnabled() ) {
        log.debug("getting application component");
      }
      comp = applicationServer.getApplicationComponent(lawContext, programCode);
      if ( comp == null) {
        log.error("Unable to get ApplicationComponent");
        throw new IllegalStateException("Unable to get ApplicationComponent for " + programCode);
      }
      
      if (log.isDebugEnabled() ) {
        log.debug("invoking appplication component");
      }
      
      byte[] correlator = LawsonArmTransaction.getCorrelatorBytes();
      
      int corrLength = correlator == null ? 0 : correlator.length;
      LawsonArmTransaction.blocked();
      try {
        outputMsg = (DynamicCrtioMsg) comp.invoke(lawContext, inputMsg,
            correlator, corrLength);
      } finally {
        LawsonArmTransaction.unblocked();
      }
      
    } catch (Exception ex) {
      String exceptionMsg = readExceptionLog(ex);
      throw new SystemRuntimeException("Lawson Application",
          "\n"+exceptionMsg, ex);
    } finally {
      if (comp != null) {
        applicationServer.releaseApplicationComponent(comp);
        if (log.isDebugEnabled() ) {
          log.debug("released appplication component");
        }
      }
    }

    return outputMsg;
  }
  
  private String readExceptionLog(Exception ex) {
    
    String returnMessage = "";
    
    String exMessage = ex.getMessage();
    
    if (exMessage != null) {
      try {
        
        // the exception message carries the process id after "Pid"
        int pidIndex = exMessage.indexOf("Pid");
        if (pidIndex >= 0) {
          int blankIndex = exMessage.indexOf(' ', (pidIndex+4));
          String pidValue = exMessage.substring((pidIndex+4), (blankIndex-1)).trim();
                  
          // now that we have the PID, lets read the joblog file
          String logFileName = Lawson.lawdir + File.separator +
                               "system" + File.separator + "joblog" + File.separator +
                               "lapm." + pidValue;
          ReverseFileReader rfr = new ReverseFileReader(logFileName);
          String logMessage;
          try {
            logMessage = rfr.getNLines(MAX_JOBLOG_LINES_READ);
          } finally {
            rfr.close();
          }
          returnMessage = "Last " + MAX_JOBLOG_LINES_READ + " lines from file: $LAWDIR/system/joblog/lapm." + pidValue + "\n" + logMessage;
          
          if (log.isDebugEnabled() ) {
            log.debug("LAPM Log file: " + logFileName);
            log.debug("Log contents: " + returnMessage);
          }
        }
      } catch (Exception logEx) {
        if (log.isDebugEnabled() )
          log.debug("Error encountered in reading log file.", logEx);
        // ignore any problems in reading the log....
        returnMessage = "";
      }
      if (returnMessage == null || ("".equalsIgnoreCase(returnMessage)) ) {
        returnMessage = exMessage;
      }
    } else {
      returnMessage =  "No message from LATM.";
    }
    
    return returnMessage;
  }

  public void closeConnection() {
    applicationServer.closeConnection();
  }
}
