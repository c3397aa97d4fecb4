/*
 * Copies one existing user report record to a destination, which is either a single user or every
 * user in a distribution group. distributeReport drives the flow: it checks the caller's profile
 * and the required request fields, runs batch-user and report security checks, and confirms that
 * the destination exists. It then uses isDistributable to confirm the requestor may reach that
 * destination, builds the recipient list, and inserts one record per recipient. distributeReport
 * sets m_rmid and m_iosSecRuntime, which the private helpers read, so the helpers only work after
 * it has started. Each database step opens its own TransactionController transaction keyed by
 * m_rmid, and rolls it back before rethrowing any RuntimeException.
 */
package com.lorrovia.ios.jobs.report.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.distgroup.distgroup.DistGroupImpl;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAOImpl;
import com.lorrovia.ios.jobs.job.DstGrpUserData;
import com.lorrovia.ios.jobs.job.DstGrpUserDataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.DstGrpUserDAO;
import com.lorrovia.ios.jobs.report.DistGroupDetailData;
import com.lorrovia.ios.jobs.report.DistGroupDetailDataImpl;
import com.lorrovia.ios.jobs.report.DistributeReportData;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.SecurableReportDataImpl;
import com.lorrovia.ios.jobs.report.UserGroupDetailData;
import com.lorrovia.ios.jobs.report.UserGroupDetailDataImpl;
import com.lorrovia.ios.jobs.report.UserInfoData;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserGroupDetailDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserInfoDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportDistributor
{
  public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/Attic/ReportDistributor.java,v 1.1.2.10 2008/09/19 03:41:56 jdoe Exp $";
  private static final Log log = LogFactory.getLog( ReportDistributor.class );
  /**
   * Destination types are trimmed and lower-cased before they are compared with these constants,
   * so a request type of " User " matches USERTYPE.
   */
  private static final String GROUPTYPE = "group";
  private static final String USERTYPE = "user";

  private DistributeReportData m_distRptData;
  private UserProfile m_userProfile;
  private String m_rmid;
  private IosSecurityRuntime m_iosSecRuntime;

  public ReportDistributor( DistributeReportData _distRptData, UserProfile _userProfile )
  {
    m_distRptData = _distRptData;
    m_userProfile = _userProfile;
  }
  
  public String distributeReport()
  {
    if( log.isDebugEnabled() )
    {
      log.debug( "distributeReport(): processing request" );
      String logStr = LoggingHelper.formatHeader( "DISTRIBUTION DATA" ) +
                      ( m_distRptData != null ? m_distRptData.toString() : "null" );
      log.debug( "distributeReport(): " + logStr );
    }
    
    // Cleared first so that, if getId throws below, no id from an earlier call on this instance
    // remains set.
    m_rmid = null;
    if ( m_userProfile == null )
    {
      throw new ComponentNotFoundException( "UserProfile",
        "ReportDistributor:distributeReport(): UserProfile not found." );
    }
    else
    {
	    try
	    {
	      m_rmid = m_userProfile.getId();
	      if ( m_rmid == null || "".equals( m_rmid ) )
	      {
	        throw new ComponentNotFoundException( "RMID",
	          "ReportDistributor:distributeReport(): Rmid not found." );
	      }
	    }
	    catch( AgentException ae )
	    {
	      // AgentException is checked, so it is converted here into the runtime exception that the
	      // rest of the method propagates.
	      throw AgentExceptionConversionUtil.convertAgentException( ae,
	        "ReportDistributor:distributeReport(): " );
	    }
    }
    
    // Only the key fields of the source report come from the request; the full record is read from
    // the user report table further down.
    ReportData reportKeyData = m_distRptData.getReportData();
    
    if( log.isDebugEnabled() )
    {
      log.debug( "distributeReport(): validating parameters" ); 
    }
    
    // Each check throws on the first null or empty value, so the order decides which parameter is
    // reported; with both the file name and the destination missing, PrintFileName is reported.
    checkForMissingField( reportKeyData.getPrintFileName(), StdParm.PrintFileName.id );
    checkForMissingField( reportKeyData.getPrintFilePath(), StdParm.PrintFilePath.id );
    checkForMissingField( reportKeyData.getReportOwner(), StdParm.ReportOwner.id );
    checkForMissingField( m_distRptData.getDestinationType(), StdParm.DestinationType.id );
    checkForMissingField( m_distRptData.getDestination(), StdParm.Destination.id );
    
    UserReportDAO userRptDAO = DAOFactory.getUserReportDAO();
    // Replaced by the record read at the next transaction; the distribution loop reuses this
    // object for every recipient.
    ReportDataImpl reportData = new ReportDataImpl();
    
    try
    {
      if( log.isDebugEnabled() )
      {
        log.debug( "distributeReport(): validating security" );
      }
      
      m_iosSecRuntime = IosSecurityFactory.getInstance();
      // The batch-user check runs against the report owner named in the request, before the record
      // is read, so its exception carries the job name and owner from the key data.
      if ( m_iosSecRuntime.isBatchUserSecured( reportKeyData.getReportOwner(), m_userProfile ).isNoAccess() )
      {
        BatchUserSecuredException bus = new BatchUserSecuredException( m_rmid,
          "ReportDistributor:distributeReport():user is secured" );
        bus.addProperty( StdParm.JobName.id, reportKeyData.getJobName() );
        bus.addProperty( StdParm.JobOwner.id, reportKeyData.getJobOwner() );
        throw bus;
      }
      
      try
      {
        if( log.isDebugEnabled() )
        {
          log.debug( "distributeReport(): verify that UserRpt record exists" );
        }
  
        // The read gets its own short transaction; the catch rolls it back so that a failed read
        // does not leave it open.
        TransactionController.begin( m_rmid );
        reportData = new ReportDataImpl( userRptDAO.readUserReportRecord( reportKeyData ) );
        TransactionController.commit();
      }
      catch( RuntimeException re )
      {
        TransactionController.rollback();
        throw re;
      }
  
      // Report security is evaluated on the full record just read, so the exception reports that
      // record's job name and owner.
      if ( m_iosSecRuntime.isReportSecured( new SecurableReportDataImpl( reportData ), m_userProfile ).isNoAccess() )
      {
        SecurityViolationException sve = new SecurityViolationException( "Job",
          "ReportDistributor:distributeReport():job is secured" );
        sve.addProperty( StdParm.JobName.id, reportData.getJobName() );
        sve.addProperty( StdParm.JobOwner.id, reportData.getJobOwner() );
        sve.addProperty( StdParm.SubmitUser.id, m_rmid );
        throw sve;
      }
    }
    catch ( IosSecurityException se )
    {
      // Any IosSecurityException from either security check ends here and is reported as "Unsure",
      // using the key data because the full record may not have been read yet.
      SecurityViolationException sve = new SecurityViolationException( "Unsure",
        "ReportDistributor:distributeReport():Problem was found testing security.", se );
      sve.addProperty( StdParm.JobName.id, reportKeyData.getJobName() );
      sve.addProperty( StdParm.JobOwner.id, reportKeyData.getJobOwner() );
      sve.addProperty( StdParm.SubmitUser.id, m_rmid );
      throw sve;
    }
    
    // Existence of the destination is checked before permission, so a missing user or group fails
    // on its own read rather than as a security violation.
    verifyDestinationExists();
    
    if ( log.isDebugEnabled() )
    {
      log.debug( "distributeReport(): Required data validated for report." );
    }
    
    // A destination outside the requestor's reachable groups is rejected, and the exception
    // carries all five request fields.
    if( !isDistributable() )
    {
      SecurityViolationException sv = new SecurityViolationException( "Report",
        "ReportDistributor:distributeReport(): Security Violation." );
      sv.addProperty( StdParm.PrintFileName.id, reportKeyData.getPrintFileName() );
      sv.addProperty( StdParm.PrintFilePath.id, reportKeyData.getPrintFilePath() );
      sv.addProperty( StdParm.ReportOwner.id, reportKeyData.getReportOwner() );
      sv.addProperty( StdParm.DestinationType.id, m_distRptData.getDestinationType() );
      sv.addProperty( StdParm.Destination.id, m_distRptData.getDestination() );
      throw sv;
    }
    
    List<String> userList = getDistributionUserList();
    if( userList == null )
    {
      return "Distribution of report failed: no users in group.";
    }
    
    // All inserts share one transaction, so a runtime failure on any recipient rolls back the
    // records already added for earlier recipients.
    TransactionController.begin( m_rmid );
    
    try
    {
      if( log.isDebugEnabled() )
      {
        log.debug( "distributeReport(): distributing report" ); 
      }
      
      for( String user : userList )
      {
        // The same object is changed in place: for recipients [A, B], it is written once with
        // owner A and then again with owner B, and every other field comes from the source record.
        reportData.setReportOwner( user );
        try
        {
          userRptDAO.addUserReport( reportData );
        }
        catch( DBWriteException dwe )
        {
          // A write failure is treated as an already existing record for that user; the loop
          // continues and the transaction still commits. An empty recipient list also reaches the
          // commit and returns the success message.
          if( log.isDebugEnabled() )
          {
            log.debug( "distributeReport: Duplicate record skipped. user=" + user );
          }
        }
      }
      
      TransactionController.commit();
      
      return "Report Distributed.";
    }
    catch( RuntimeException re )
    {
      TransactionController.rollback();
      throw re;
    }
  }
  
  /**
   * For type user, walks the requestor's user group and any nested groups, looking for a USER
   * member equal to the destination. For type group, walks the requestor's distribution group and
   * nested DISTGROUPGROUP members, looking for a DISTGROUP member with the destination's name. Any
   * other type returns false.
   */
  private boolean isDistributable()
  {
    String destinationType = m_distRptData.getDestinationType().trim().toLowerCase();
    String destination = m_distRptData.getDestination();
    // The requestor's user info record is keyed by the EnvOS id derived from the caller's id.
    String requestorName = UserNameUtil.getEnvOSIdFromRMID( m_rmid );
    UserInfoDAO userInfoDAO = DAOFactory.getUserInfoDAO();
    UserInfoData userInfo = null;

    if( log.isDebugEnabled() )
    {
      StringBuffer logStr = new StringBuffer();
      logStr.append( "isDistributable(): " )
        .append( StdParm.DestinationType.id ).append( "=" ).append( destinationType )
        .append( ", "  )
        .append( StdParm.Destination.id ).append( "=" ).append( destination );
      log.debug( logStr.toString() );
    }
    
    try
    {
      if( log.isDebugEnabled() )
      {
        log.debug( "isDistributable(): checking if report is distributable" );
      }
      TransactionController.begin( m_rmid );
      
      // The stack gives a depth-first walk. cachedMembers records each group as it is popped, so a
      // cycle ends: with A containing B and B containing A, B is not pushed again after A has been
      // processed, and A is not pushed again after B.
      Stack<String> membersToProcess = new Stack<String>();
      List<String> cachedMembers = new ArrayList<String>();
      
      userInfo = userInfoDAO.readUserInfoRecord( requestorName );
      if ( destinationType.equals( USERTYPE ) )
      {
        String userGrp = userInfo.getUserGroup().trim();
        // The destination is converted to EnvOS-id form here so that it compares with member names
        // in the same form that verifyDestinationExists tries first.
        destination = UserNameUtil.getEnvOSIdFromDomainId( destination );
        if( userGrp.equals( "" ) )
        {
          if( log.isDebugEnabled() )
          {
            log.debug( "isDistributable(): no UserGrp defined for user" );
          }
          // No finally block closes the transaction, so every return inside the try must commit it
          // first, as here and at each early exit below.
          TransactionController.commit();
          return false;
        }
        membersToProcess.push( userGrp );
        while( !membersToProcess.empty() )
        {
          String group = membersToProcess.pop();
          cachedMembers.add( group );
          List<UserGroupDetailData> userGrpDtls = null;
          UserGroupDetailDAO userGrpDtlDAO = DAOFactory.getUserGroupDetailDAO();
          userGrpDtls = userGrpDtlDAO.readUserGroupDetailRecords( group );
          for ( UserGroupDetailData dtlRec : userGrpDtls )
          {
            if ( dtlRec.getMemberType().equals( UserGroupDetailDataImpl.USER ) )
            {
              if ( destination.equals( dtlRec.getMemberName() ) )
              {
                TransactionController.commit();
                return true;
              }
            }
            else if ( dtlRec.getMemberType().equals( UserGroupDetailDataImpl.GROUP ) )
            {
              if( !cachedMembers.contains( dtlRec.getMemberName() ) )
              {
                membersToProcess.push( dtlRec.getMemberName() );
              }
            }
          }
        }
      }
      else if ( destinationType.equals( GROUPTYPE ) )
      {
        // The whole value is pushed as a single group name; it is trimmed only for the emptiness
        // test.
        String distGrp = userInfo.getDistGroupList();
        if ( distGrp.trim().equals( "" ) )
        {
          if( log.isDebugEnabled() )
          {
            log.debug( "isDistributable(): no DistGrp defined for user" );
          }
          TransactionController.commit();
          return false;
        }
        membersToProcess.push( distGrp );
        while ( !membersToProcess.empty() )
        {
          String group = membersToProcess.pop();
          cachedMembers.add( group );
          List<DistGroupDetailData> distGrpDtlRecs = null;
          DistGroupDetailDAO dstGrpDtlDAO = DAOFactory.getDistGroupDetailDAO();
          distGrpDtlRecs = dstGrpDtlDAO.readDistGroupDetailRecords(group);
          for ( DistGroupDetailData dtlRec : distGrpDtlRecs )
          {
            // In this walk, DISTGROUPGROUP entries are nested groups to expand, and DISTGROUP
            // entries are the candidate destinations. The destination is compared exactly as
            // given, without the EnvOS conversion used for users.
            if ( dtlRec.getMemberType().equals( DistGroupDetailDataImpl.DISTGROUPGROUP ) )
            {
              if( !cachedMembers.contains( dtlRec.getMemberName() ) )
              {
                membersToProcess.push( dtlRec.getMemberName() );
              }
            }
            else if ( dtlRec.getMemberType().equals( DistGroupDetailDataImpl.DISTGROUP ) )
            {
              if ( destination.equals( dtlRec.getMemberName() ) )
              {
                TransactionController.commit();
                return true;
              }
            }
          }
        }
      }
      TransactionController.commit();
    }
    catch( RuntimeException re )
    {
      TransactionController.rollback();
      throw re;
    }
    
    if( log.isDebugEnabled() )
    {
      log.debug( "isDistributable(): could not find destination" );
    }
    
    return false;   
  }

  /**
   * For type user, the list holds one converted id. For type group, it holds each user name read
   * for the group, in the order the DAO returns them. Any other type throws IllegalValueException.
   */
  private List<String> getDistributionUserList()
  {
    List<String> distList = new ArrayList<String>();
    String destinationType = m_distRptData.getDestinationType().trim().toLowerCase();
    
    if( log.isDebugEnabled() )
    {
      log.debug( "getDistributionUserList(): getting list of users" );
    }
    
    if( destinationType.equals( USERTYPE ) )
    {
      distList.add( UserNameUtil.getEnvOSIdFromDomainId( m_distRptData.getDestination() ) );
    } 
    else if ( destinationType.equals( GROUPTYPE ) )
    {
      if( log.isDebugEnabled() )
      {
        log.debug( "getDistributionUserList(): validating DistGrp" ); 
      }
      // Runs and ends its own transaction before the read below opens a new one.
      validateDistGroup( m_distRptData.getDestination() );
      DstGrpUserDataImpl keyData = new DstGrpUserDataImpl();
      keyData.setDstGrp( m_distRptData.getDestination() );
      DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();
      List<DstGrpUserData> distUsers = null; 
      try
      {
        TransactionController.begin( m_rmid );
        
        distUsers = dstGrpUserDAO.readDstGrpUsers( keyData );
        
        TransactionController.commit();
      }
      catch( RuntimeException re )
      {
        TransactionController.rollback();
        throw re;
      }
      
      // A group with no user rows gives an empty list, not an exception.
      for( DstGrpUserData user : distUsers )
      {
        distList.add( user.getUserName() );
      }
    }
    else
    {
      throw new IllegalValueException( StdParm.DestinationType.id,
        destinationType, "ReportDistributor:getDistributionUserList(): Invalid value for " +
        StdParm.DestinationType.id + "." );
    }
    
    return distList;
  }

  /**
   * Turns a missing group record into an IllegalValueException on the Destination parameter; other
   * runtime failures pass through unchanged after rollback.
   */
  private void validateDistGroup( String distGroup )
  {
    DistGroupDAO distGroupDAO = DAOFactory.getDistGroupDAO();
    TransactionController.begin( m_rmid );
    try
    {
      distGroupDAO.readDistGroupRecord( distGroup );
      TransactionController.commit();
    }
    catch(RecordNotFoundException dwe)
    {
      TransactionController.rollback();
      throw new IllegalValueException( StdParm.Destination.id,
          distGroup, "ReportDistributor:validateDistGroup(): Distribution group does not exist.", dwe );
    }
    catch(RuntimeException re)
    {
      TransactionController.rollback();
      throw re;
    }
  }

  /**
   * Only null and "" count as missing; a value of " " passes.
   */
  private void checkForMissingField( String value, String paramName )
  {
    // If the value is not empty (null or "")
    if ( ( ( value != null ) && ( !(value.equals("") ) ) ) )
    {
      return;
    }
    // throw exceptions if the value is empty.
    else
    {
      throw new RequiredParameterMissingException( paramName,
        "ReportDistributor:checkField(): " + paramName + " is required." );
    }
  }

  /**
   * Existence is checked only by reading the destination's record, so any read failure that
   * reaches the outer catch is rolled back and rethrown. A type that is neither user nor group
   * reads nothing and just commits.
   */
  private void verifyDestinationExists()
  {
    try
    {
      TransactionController.begin( m_rmid );

      if( log.isDebugEnabled() )
      {
        log.debug( "distributeReport(): verify that destination exists" );
      }

      String destType = m_distRptData.getDestinationType();

      //if destination is a user an EnvOS id need to be passed to readUserInfoRecord..otherwise domain id should work.
      if ( destType.trim().equalsIgnoreCase( USERTYPE ) )
      {
        UserInfoDAO userDAO = DAOFactory.getUserInfoDAO();
        String destination = m_distRptData.getDestination();
        String envOsId = "";
        try
        {
          envOsId = UserNameUtil.getEnvOSIdFromDomainId( destination );
          userDAO.readUserInfoRecord( envOsId );

        }
        catch( Exception e )
        {
          // failed to convert destination to an envOS id
          //try to use destination itself as an id.
          log.debug( "verifyDestinationExists(): unable to convert user destination "+destination+" to Env OS ID", e );
          // Reached when either the conversion or the read by converted id throws. The raw
          // destination is tried as the key, and a failure here is not caught locally and escapes
          // to the outer catch.
          userDAO.readUserInfoRecord( destination );
        }
      }
      else if ( destType.trim().equalsIgnoreCase( GROUPTYPE ) )
      {
        // The group is looked up by the destination name alone, through a directly created DAO
        // rather than the factory.
        DistributionGroupDAOImpl groupDAO = new DistributionGroupDAOImpl();
        DistGroupImpl keyData = new DistGroupImpl();
        keyData.setName( m_distRptData.getDestination() );
        groupDAO.getDistGroup( keyData );
      }

      TransactionController.commit();
    }
    catch( RuntimeException re )
    {
      TransactionController.rollback();
      throw re;
    }
  }
}
