package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.CGIResponseException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.TokenRequiredException;
import com.lorrovia.ios.common.impl.UserNotFoundException;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.util.eli.CgiResponseData;
import com.lorrovia.util.eli.CgiRunner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The JobSubmitter class submits the queuedjob to be executed by
 * the job scheduler. 
 *
 */
public class JobSubmitter {

   private static final Log log = LogFactory.getLog(JobSubmitter.class);
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobSubmitter.java,v 1.1.6.1.2.6 2008/08/04 11:03:24 devuser Exp $";

   /**
    * CGI Program names used to run jobs.
    */
   private static final String CGINAME = "jobrun.exe";

   /********************************************************************
    * Strings used in parsing CGI response data.
    ********************************************************************/
   private static final String SUBMIT_FAILED = "Job Submit Failed";

   /**
    * Any of these three substrings maps to BatchUserSecuredException, matched case-sensitively.
    */
   private static final String SECURITY_0 = "Security";
   private static final String SECURITY_1 = "Secured";
   private static final String SECURITY_2 = "permission";

   private static final String USER_NOT_FOUND = "USER not found";

   private static final String NO_JOBSTEP = "No Jobstep records";

   private static final String NO_JOB = "Unable to find job";

   /**
    * Both casings are listed because indexOf is case-sensitive.
    */
   private static final String TOKEN_REQUIRED_0 = "TOKEN";
   private static final String TOKEN_REQUIRED_1 = "Token";

   /**
    * Only these markers are matched, not full CDATA syntax. Offsets below start one character past
    * each open marker.
    */
   private static final String CDATA_OPEN = "[CDATA[";
   private static final String CDATA_CLOSE = "]]";
   private static final String ERROR_OPEN = "<ERROR";
   private static final String ERROR_CLOSE = "</ERROR>";

   private static final String DETAILS_OPEN = "<DETAILS>";
   private static final String DETAILS_CLOSE = "</DETAILS>";

   private static final String SUBMIT_SUCCESS_MSG = "Job Has Been Submitted";

   /**
    * Parsed data from current request.
    */
   private QueuedJobData m_queuedJobData;

   private UserProfile m_userProfile;

   /**
    * The caller's map is modified: buildQueryString adds QUERY_STRING to it before it is passed to
    * the CGI call.
    */
   private Map<String, String> m_headers;

   /**
    * Constructor requiring queuedjob data.
    * @param _queuedJobData the queued job data
    * @param _userProfile the user profile.
    * @param _headers the headers data.
    */
   public JobSubmitter( QueuedJobData _queuedJobData,
                        UserProfile _userProfile,
                        Map<String, String> _headers ) {
      m_queuedJobData = _queuedJobData;
      m_userProfile = _userProfile;
      m_headers = _headers;
   }
   
   /**
    * Submits the job for processing to CGI.
    * @return String the job number, if job was successfully submitted.
    */
   public String submitJob() {
     // Returns the job number only when the response holds the success message; every other path
     // throws, because handleError never returns normally.
     CgiResponseData data = null;
     String rmid = null;
     String jobNumber = null;

     // The query string is built before the RMID check. A missing job name or owner is therefore
     // reported first, and the header map already holds QUERY_STRING even if the CGI call later
     // fails.
     if ( log.isDebugEnabled() ) {
       log.debug( "JobSubmitter:submitJob():start building query string." );
     }
     /*
      * Builds the query string according to
      * API for the Jobrun CGI program.
      */
     String queryString = buildQueryString();
     if ( log.isDebugEnabled() ) {
       log.debug( "JobSubmitter:submitJob():built query string." );
     }

     try {

       if ( log.isDebugEnabled() ) {
         log.debug( "JobSubmitter:submitJob():preparing cgi for execution." );
       }
       CgiRunner cgiRunner = CgiRunner.getInstance();

       rmid = m_userProfile.getId();
       // An empty RMID is rejected like null, so the CGI program is never run without one.
       if ( rmid == null || "".equals( rmid ) ) {
         throw new ComponentNotFoundException( "RMID",
                                               "JobSubmitter:submitJob():could not retrieve rmid from UserProfile" );
       }

       if ( log.isDebugEnabled() ) {
         log.debug( "JobSubmitter:submitJob():executing query string in cgi." );
       }

       // m_headers now also carries the QUERY_STRING entry added by buildQueryString.
       data = cgiRunner.simGet( rmid, CGINAME, queryString, m_headers );

       if ( ! data.isSuccessful() ) {
         throw new CGIResponseException( CGINAME, 
                                         "JobSubmitter:submitJob():no data received from jobrun.exe" );
       }
     } catch ( AgentException ae ) {
       // AgentException is converted to the component's exception type, and the prefix names this
       // method as the source.
       throw AgentExceptionConversionUtil.convertAgentException( ae, "JobSubmitter:submitJob():" );
     }

     /*
      *  Jobrun returns the success message when the job was submitted,
      *  otherwise the response is parsed for error data.
      */
     String responseData = data.getResponseData();

     // Success is detected by substring, so the message may appear anywhere in the response.
     if ( responseData.indexOf( SUBMIT_SUCCESS_MSG ) >= 0 ) {

       if ( log.isDebugEnabled() ) {
         log.debug( "JobSubmitter:submitJob():job submit successful." );
       }
       jobNumber = getJobNumber( responseData );
       responseData = SUBMIT_SUCCESS_MSG;

     } else {

       if ( log.isDebugEnabled() ) {
         log.debug( "JobSubmitter:submitJob():parsing error message from cgi." );
       }
       // handleError always throws, so this branch never reaches the return below.
       String errorMsg = parseCgiResponse( responseData );
       handleError( errorMsg );
     }
     return jobNumber;
   }

   /**
    * This method will parse the response data for a jobnumber
    * and return the associated jobnumber.
    *
    * @param  _response - the response data to be parsed
    *
    * @return String representing the job number
    * @throws IndexOutOfBoundsException
    */
   private String getJobNumber( String _response ) {
      String jobNumberOpen = "<JOBNUMBER>";

      // need to hard code the length of the job number
      // since there is no close tag
      int jobNumberOpenIndex = _response.indexOf( jobNumberOpen );
      // The ten characters right after the tag are taken as the job number. For example,
      // "<JOBNUMBER>0000001234..." yields "0000001234".
      int jobNumberLength = 10;
      String jobNumberSubstring = _response.substring( jobNumberOpenIndex + jobNumberOpen.length() );
      // Fewer than ten characters after the tag makes substring throw
      // StringIndexOutOfBoundsException.
      return jobNumberSubstring.substring( 0, jobNumberLength );
   }

   /**
   * Builds the query string for the CGI Jobrun program.
   * Takes the parsed job data and puts into the query
   * string according to the jobrun API.
   * Throws a RequiredParameterMissingException if
   * job name or job owner is missing.
   * It does not throw an exception if other fields
   * are missing.
   * @return String the query string to pass to the cgi program
   */
   private String buildQueryString() {

     String jobName = null;
     String jobOwner = null;
     String jobQueue = null;
     String startDate = null;
     String startTime = null;

     jobName = m_queuedJobData.getJobName();
     // Empty is rejected like null. Job name and owner are the only required fields.
     if ( jobName == null || "".equals( jobName ) ) {
        throw new RequiredParameterMissingException( StdParm.JobName.id,
                                                     "JobSubmitter:buildQueryString():job name is required" );
     }

     jobOwner = m_queuedJobData.getJobOwner();
     if ( jobOwner == null || "".equals( jobOwner ) ) {
        throw new RequiredParameterMissingException( StdParm.JobOwner.id,
                                                     "JobSubmitter:buildQueryString():job owner name is required" );
     }

     jobQueue = m_queuedJobData.getJobQueue();
     startDate = m_queuedJobData.getStartDateString();
     startTime = m_queuedJobData.getStartTimeString();

     // Values are URL-encoded so a space or '&' in a value cannot split parameters. For example,
     // "AP 100" becomes "AP+100".
     String queryString = "FUNC=RUN&" +
                            "JOB=" + encodeQueryValue( jobName ) +
                            "&USER=" + encodeQueryValue( jobOwner ) +
                            "&OUT=XML";

     // Optional fields are appended only when non-empty, so the CGI program never gets an empty
     // parameter.
     if ( jobQueue != null && !"".equals( jobQueue ) ) {
        queryString += "&QUEUE=" + encodeQueryValue( jobQueue );
     }

     if ( startDate != null && !"".equals( startDate ) ) {
        queryString += "&DATE=" + encodeQueryValue( startDate );
     }

     if ( startTime != null && !"".equals( startTime ) ) {
        queryString += "&TIME=" + encodeQueryValue( startTime );
     }

     if ( queryString != null && !"".equals( queryString ) ) {
        // This changes the caller's header map, and any earlier QUERY_STRING entry is replaced.
        m_headers.put( "QUERY_STRING", queryString );
     }

     return queryString;
   }

   /**
    * URL-encodes a single query string parameter value.
    * @param _value the parameter value
    * @return String the encoded value
    */
   private static String encodeQueryValue( String _value ) {
      try {
         // Every Java platform must support UTF-8, so the catch below is not expected to run. It
         // is rethrown unchecked rather than declared.
         return URLEncoder.encode( _value, "UTF-8" );
      } catch ( UnsupportedEncodingException e ) {
         throw new IllegalStateException( e );
      }
   }

   /**
    * Parses the response data returned from the 
    * CGI Jobrun program whose data is returned inside the
    * following tags: <error></error>
    *
    *
   * @param  _responseData - the string to parse for the error message
    *
   * @return String  with the error message
    */
   private String parseCgiResponse( String _responseData ) {

      String errorMsg = null;

      /*
       * A response without an error tag cannot be interpreted,
       * so it is reported as a CGI response exception.
       */
      int errorOpenIdx = _responseData.indexOf( ERROR_OPEN );
      // Without an error tag the response cannot be classified, so the whole response goes into
      // the exception message.
      if ( errorOpenIdx < 0 ) {
         throw new CGIResponseException( CGINAME,
                                         "JobSubmitter:parseCgiResponse():" + _responseData );
      }

      /*
       * If the response data does not have an error
       * close tag, the data should be checked for
       * the CDATA and Details tags. The CDATA will surround
       * details data. The details data will contain some of
       * the revelant information needed to handle the error.
       */
      int errorCloseIdx = _responseData.indexOf( ERROR_CLOSE );
      if ( errorCloseIdx >= 0 ) {
         // CDATA is searched in the whole response, not just inside the error element. Any CDATA
         // marker sends parsing on to the DETAILS branch.
         int cdataIdx = _responseData.indexOf( CDATA_OPEN );
         if ( cdataIdx < 0 ) {
            // The +1 skips the '>' that ends the opening tag, which ERROR_OPEN leaves out.
            errorMsg = _responseData.substring( errorOpenIdx + ERROR_OPEN.length() + 1, errorCloseIdx );
            errorMsg = errorMsg.trim();
            if ( errorMsg.endsWith( "@" ) ) {
               errorMsg = errorMsg.substring( 0, errorMsg.length() - 1 );
            }
            return errorMsg;
         }
      }
      int detailsOpenIdx = _responseData.indexOf( DETAILS_OPEN );
      int detailsCloseIdx = _responseData.indexOf( DETAILS_CLOSE );
      if ( detailsOpenIdx >= 0 ) {
         // The +1 skips one character after the tag, as the one after the CDATA marker does below.
         errorMsg = _responseData.substring( detailsOpenIdx + DETAILS_OPEN.length() + 1, detailsCloseIdx );
         int cdataOpenIdx = errorMsg.indexOf( CDATA_OPEN );
         int cdataCloseIdx = errorMsg.indexOf( CDATA_CLOSE );
         // The close marker must come after the open marker; otherwise parsing falls through to
         // the exception.
         if ( cdataOpenIdx >= 0 && cdataCloseIdx > cdataOpenIdx ) {
            errorMsg = errorMsg.substring( cdataOpenIdx + CDATA_OPEN.length() + 1, cdataCloseIdx );
            return errorMsg;
         }
      }

      // Reached when neither the plain error text nor DETAILS with CDATA yields a message.
      throw new CGIResponseException( CGINAME,
                                      "JobSubmitter:parseCgiResponse():" + _responseData );
   }

   /**
    * Throws a job specific exception based on
    * the error parsed from the response data
    * contained in the CGI response document.
    *
    * @param _errorMsg  The error message parsed from the response data.
    */
   private void handleError( String _errorMsg ) {

      // Checks run in order and the first substring match wins. A message holding both "Job Submit
      // Failed" and "Security" is therefore reported as a submit failure. Every path throws.
      if ( _errorMsg != null && !"".equals( _errorMsg ) ) {

         if ( _errorMsg.indexOf( SUBMIT_FAILED ) >= 0 ) {
            CGIResponseException cre = new CGIResponseException( CGINAME,
                                                                 "JobSubmitter:handleError():Job Submit Failed, check your parameters." );
            // Owner and name are always attached; queue, date and time only when set, matching
            // what buildQueryString sent.
            cre.addProperty( StdParm.JobOwner.id, m_queuedJobData.getJobOwner() );
            cre.addProperty( StdParm.JobName.id, m_queuedJobData.getJobName() );
            if ( m_queuedJobData.getJobQueue() != null && !"".equals( m_queuedJobData.getJobQueue() ) ) {
               cre.addProperty( StdParm.JobQueue.id, m_queuedJobData.getJobQueue() );
            }
            if ( m_queuedJobData.getStartDateString() != null && !"".equals( m_queuedJobData.getStartDateString() ) ) {
               cre.addProperty( StdParm.StartDate.id, m_queuedJobData.getStartDateString() );
            }
            if ( m_queuedJobData.getStartTimeString() != null && !"".equals( m_queuedJobData.getStartTimeString() ) ) {
               cre.addProperty( StdParm.StartTime.id, m_queuedJobData.getStartTimeString() );
            }
            throw cre;
         } else if ( _errorMsg.indexOf( USER_NOT_FOUND ) >= 0 ) {
            throw new UserNotFoundException( StdParm.JobOwner.id,
                                             m_queuedJobData.getJobOwner(),
                                             "JobSubmitter:handleError():user not found." );
         } else if ( _errorMsg.indexOf( NO_JOB ) >= 0 ) {
            RecordNotFoundException rnfe = new RecordNotFoundException( "JOB",
                                                                        "JobSubmitter:handleError():job record not found for job." );
            rnfe.addProperty( StdParm.JobOwner.id, m_queuedJobData.getJobOwner() );
            rnfe.addProperty( StdParm.JobName.id, m_queuedJobData.getJobName() );
            throw rnfe;
         } else if ( _errorMsg.indexOf( NO_JOBSTEP ) >= 0 ) {
            RecordNotFoundException rnfe = new RecordNotFoundException( "JOBSTEP",
                                                                        "JobSubmitter:handleError():job step record not found for job." );
            rnfe.addProperty( StdParm.JobOwner.id, m_queuedJobData.getJobOwner() );
            rnfe.addProperty( StdParm.JobName.id, m_queuedJobData.getJobName() );
            throw rnfe;
         } else if ( ( _errorMsg.indexOf( TOKEN_REQUIRED_0 ) >= 0 ) ||
                     ( _errorMsg.indexOf( TOKEN_REQUIRED_1 ) >= 0 ) ) {
            TokenRequiredException tre = new TokenRequiredException( null,
                                                                     "JobSubmitter:handleError():token for job missing." );
            tre.addProperty( StdParm.JobOwner.id, m_queuedJobData.getJobOwner() );
            tre.addProperty( StdParm.JobName.id, m_queuedJobData.getJobName() );
            throw tre;
         } else if ( ( _errorMsg.indexOf( SECURITY_0 ) >= 0 ) ||
                     ( _errorMsg.indexOf( SECURITY_1 ) >= 0 ) ||
                     ( _errorMsg.indexOf( SECURITY_2 ) >= 0 ) ) {
            BatchUserSecuredException buse = new BatchUserSecuredException( m_queuedJobData.getJobOwner(),
                                                                            "JobSubmitter:handleError():user secured to submit job." );
            buse.addProperty( StdParm.JobName.id, m_queuedJobData.getJobName() );
            throw buse;
         }
         // A non-empty message that matches no known text is carried in the exception unchanged.
         throw new CGIResponseException( CGINAME,
                                         "JobSubmitter:handleError:" + _errorMsg );
      } else {
         throw new CGIResponseException( CGINAME,
                                         "JobSubmitter:handleError():unexpected error from jobrun.exe" );
      }
   }

}
