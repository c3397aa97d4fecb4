package com.lorrovia.ios.jobs.report.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.report.ListReportData;
import com.lorrovia.ios.jobs.report.ListReportImpl;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.SecurableReportDataImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAOImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the list of reports visible to a user, filtered by batch user and report security.
 */
public class ReportListCreator
{
  public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/Attic/ReportListCreator.java,v 1.1.2.11 2009/08/20 09:26:37 asmith Exp $";
  private static final Log log = LogFactory.getLog( ReportListCreator.class );

  private IosSecurityRuntime m_iosSecRuntime;

  /**
   * The security runtime is fetched once per instance and shared by every call.
   */
  public ReportListCreator()
  {
    m_iosSecRuntime = IosSecurityFactory.getInstance();
  }

  /**
   * Reads reports page by page and returns up to the maximum record count of
   * reports the user is allowed to access.
   * @param listReportData
   */
  public ListReportData getReportList( ListReportData listReportData,
    UserProfile userProfile )
  {
    if( log.isDebugEnabled() )
    {
      log.debug( "getReportList(): processing request" );
      String logStr = LoggingHelper.formatHeader( "REPORT LIST DATA" ) +
                      ( listReportData != null ? listReportData.toString() : "null" );
      log.debug( "getReportList(): " + logStr );
    }
    
    IosSecurityResult batchSecurityResult = null;
    IosSecurityResult reportSecurityResult = null;
    boolean done = false;
    boolean currentReportValid = true;
    ReportData keyReportData = listReportData.getReportData();
    String rmid = null;

    try
    {
      rmid = userProfile.getId();
    }
    catch( AgentException ae )
    {
      throw AgentExceptionConversionUtil.convertAgentException( ae,
        "ReportListCreator:getReportList: " );
    }

    ListReportImpl result = new ListReportImpl();
    List<ReportData> resultReportList = new ArrayList<ReportData>();

    try
    {
      if( log.isDebugEnabled() )
      {
        log.debug( "getReportList(): retrieving list" );
      }
      TransactionController.begin( rmid );

      // Create the DAO instance and read the Reports
      UserReportDAO reportDAO = new UserReportDAOImpl( rmid );
      // The first read passes true and the follow-up reads below pass false.
      List<ReportData> reportList = reportDAO.getReports( listReportData, true );

      // Batch-user results are cached per job owner for this call only, so each owner is checked
      // once however many reports share it.
      Map<String, IosSecurityResult> checkedBatchUserList = new HashMap<String, IosSecurityResult>();

      while( !done )
      {
        if( log.isDebugEnabled() )
        {
          log.debug( "getReportList(): validating security" );
        }
        
        for( ReportData currentReport : reportList )
        {
          try
          {
            // If we have already checked for this user no need to get security again so take it from the checked list.
            if( checkedBatchUserList.containsKey( currentReport.getJobOwner() ) )
            {
              batchSecurityResult = checkedBatchUserList.get( currentReport.getJobOwner() );
            }
            else
            {
              // we have not yet checked this user so get the result and cache it.
              batchSecurityResult = m_iosSecRuntime.isBatchUserSecured( currentReport.getJobOwner(), userProfile );
              checkedBatchUserList.put( currentReport.getJobOwner(), batchSecurityResult );
            }

            // Only check the report security if the batch user is not secured
            if( !batchSecurityResult.isNoAccess() )
            {
              reportSecurityResult = m_iosSecRuntime.isReportSecured( new SecurableReportDataImpl( currentReport ), userProfile );
              // Check the security for the report
              if( !reportSecurityResult.isNoAccess() )
              {
                // Add the report to the list
                if( currentReportValid )
                {
                  resultReportList.add( currentReport );
                  // Checked after each add, so the list stops at exactly the maximum and the rest
                  // of the current page is dropped. A null maximum throws here.
                  if( resultReportList.size() == listReportData.getMaxRecordCount().intValue() )
                  {
                    // the list is full so the process is compleated.
                    done = true;
                    break;
                  }
                }
              }
            }
          }
          catch( IosSecurityException se )
          {
            SecurityViolationException sve = new SecurityViolationException( "Unsure",
              "ReportListCreator:getReportList():Problem was found testing security.", se );
            sve.addProperty( StdParm.JobName.id, currentReport.getJobName() );
            sve.addProperty( StdParm.JobOwner.id, currentReport.getJobOwner() );
            sve.addProperty( StdParm.SubmitUser.id, rmid );
            throw sve;
          }
        }

        // the list is not full so get more data.
        if( resultReportList.size() < listReportData.getMaxRecordCount().intValue() )
        {
          if( log.isDebugEnabled() )
          {
            log.debug( "getReportList(): retrieving additional results" );
          }
          
          reportList = reportDAO.getReports( listReportData, false );
          if( reportList == null || reportList.size() == 0 )
          {
            done = true;
          }
        }
      }

      // setup results data and return
      result.setReportData( keyReportData );
      result.setReportList( resultReportList );
      result.setMaxRecordCount( listReportData.getMaxRecordCount() );

      // populate the numRecords/HasMoreRecords data items
      if( resultReportList != null )
      {

        // Set whenever the list is exactly full, even if no later report would pass security.
        // Example: a maximum of 10 with 10 visible reports gives true.
        if( resultReportList.size() == listReportData.getMaxRecordCount().intValue() )
        {
          result.setHasMoreRecords( true );
        }
        else
        {
          result.setHasMoreRecords( false );
        }

        result.setNumRecords( resultReportList.size() );
      }
      else // no result
      {
        result.setNumRecords( 0 );
        result.setHasMoreRecords( false );
      }

    }
    finally
    {
      // Commits whether the listing finishes or throws.
      TransactionController.commit();
    }

    return( result );

  }

}
