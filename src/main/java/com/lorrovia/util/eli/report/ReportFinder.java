package com.lorrovia.util.eli.report;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks up report files in the GEN USERRPT table and checks whether the
 * current user may access them.
 */
public class ReportFinder {
	
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/report/Attic/ReportFinder.java,v 1.1.4.1.2.10 2008/09/19 03:49:22 devuser2 Exp $";
	
	// How this program is identified for messaging (log, users and so forth)
	private static final String  PROGRAM_NAME = "ReportFinder"; 
	private static final Log LOG = LogFactory.getLog(ReportFinder.class);
	
    private IosSecurityRuntime iosSecRuntime; 

    /*
     * Return a ReportInfo object if the report (and file) of the given owner can be found.
     */
    public ReportInfo findReport(String reportOwnerUserId, String file, UserProfile userProfile) throws AgentException {

	   ReportInfo reportInfo = null;
        reportInfo = new ReportInfo();
        reportInfo.rw100CSV = null;
        reportInfo.hr170CSV = null;
        reportInfo.hr70CSV = null;

	   
	   // Parsing file to get prtFileName and prtFilePath

       String[] locationStrings = getReportFileAndPath(file);
       String prtFilePath = locationStrings[0];
	   String prtFileName = locationStrings[1];
	   boolean fRw100 = false;
	   boolean fHr170 = false;
	   boolean fHr70 = false;
	   
		if (prtFileName == null) {
			throw new ReportException(ReportException.INVALID_PARAMETER_VALUE, 
				new String[] {"FILE", file});
		}
		

		// Locating the filename using the prtFileName, prtFilePath and owner

		DmeRequest userrptFile = new DmeRequest(PROGRAM_NAME, "GEN", "USERRPT");
		userrptFile.setIndexName("URPSET3");
		String[] keyValues = {prtFileName,prtFilePath,reportOwnerUserId};
		userrptFile.setKeyValues(keyValues);
		userrptFile.setFieldNames(new String[] { "Token" });
		Dme dme = new Dme();
		RecordSet rs = dme.executeRequest(userrptFile);
	  
	  
		if (rs.size() > 0) {
			
          if ( rs.get(0).getFieldValue(0).trim().equals("RW100") && !prtFileName.equals("RW100.prt")  ) {
			 fRw100 = true;
		  }

		  if ( rs.get(0).getFieldValue(0).trim().equals("HR170")  && !prtFileName.equals("HR170.prt") ) {
			 fHr170 = true;
		  }

		  if ( rs.get(0).getFieldValue(0).trim().equals("HR70.3")  ) {
			 fHr70 = true;
		  }

	   
			reportInfo.reportOwnerUserId = reportOwnerUserId;
			reportInfo.prtFilePath = prtFilePath;
			reportInfo.prtFileName = prtFileName;
          if (fRw100 )
		     reportInfo.rw100CSV = reportInfo.prtFilePath + "/SS" +  prtFileName.toUpperCase() + ".csv";
          if (fHr170 )
			 reportInfo.hr170CSV = reportInfo.prtFilePath+"/"+  prtFileName;
          if (fHr70 )
			 reportInfo.hr70CSV = reportInfo.prtFilePath+"/"+  prtFileName;


			return reportInfo;
			
		} else {
			throw new ReportException(ReportException.REPORT_NOT_FOUND,
				new String[] { prtFileName });
		}


	}

	
    /*
     * Return a ReportInfo object if the report (and file) can be found.
     */
    public ReportInfo findReport(String file, UserProfile userProfile) throws AgentException {
	// Given the file name and the user getting said file, see that if we have
	// permission to do so, and if so, get the file name and path.
	   
	   ReportInfo reportInfo = null;
        reportInfo = new ReportInfo();
        reportInfo.rw100CSV = null;
        reportInfo.hr170CSV = null;

	   
	   // Parsing file to get prtFileName and prtFilePath

       String[] locationStrings = getReportFileAndPath(file);
       String prtFilePath = locationStrings[0];
	   String prtFileName = locationStrings[1];
	   
		if (prtFileName == null) {
			throw new ReportException(ReportException.INVALID_PARAMETER_VALUE, 
				new String[] {"FILE", file});
		}
		

		// Locating the filename using the prtFileName and prtFilePath

		DmeRequest userrptFile = new DmeRequest(PROGRAM_NAME, "GEN", "USERRPT");
		userrptFile.setIndexName("URPSET3");
		String[] keyValues = {prtFileName,prtFilePath};
		userrptFile.setKeyValues(keyValues);
		String[] fieldNames = {"Token", "UserName"};
		userrptFile.setFieldNames(fieldNames);
		Dme dme = new Dme();
		RecordSet rs = dme.executeRequest(userrptFile);
	  
	  
		boolean fAccessAllowed = false;
	  
		if (rs.size() == 0)
			throw new ReportException(ReportException.REPORT_NOT_FOUND,
				new String[] { prtFileName });
	  
		// Iterate thru rs, looking for a user we can access.
		for (Iterator<Record> it = rs.iterator(); it.hasNext(); ) {
			Record record = it.next();

			reportInfo.reportOwnerUserId = record.getFieldValue(1).trim();
			reportInfo.prtFilePath = prtFilePath;
			reportInfo.prtFileName = prtFileName;

			if (checkUserAuth(reportInfo, userProfile))
			{
				// The owner of the file matches this user, and/or this user
				// is allowed to see items owned by this userrptFile owner.
				
				if ( record.getFieldValue(0).trim().equals("RW100") && !prtFileName.equals("RW100.prt") ) {
					reportInfo.rw100CSV = reportInfo.prtFilePath+"/SS"+prtFileName.toUpperCase()+".csv";
				}
		
				if ( record.getFieldValue(0).trim().equals("HR170") && !prtFileName.equals("HR170.prt") ) {
					reportInfo.hr170CSV = reportInfo.prtFilePath+ "/" + prtFileName;
				}

				if ( record.getFieldValue(0).trim().equals("HR70.3") ) {
					reportInfo.hr70CSV = reportInfo.prtFilePath+ "/" + prtFileName;
				}

				return reportInfo;
			} // if
			
		} // for
		
		if (LOG.isErrorEnabled()) {
			LOG.error("user " + userProfile.getId() + 
				" attempted access a restricted report file: "
				+ reportInfo.prtFilePath);
		}
			
		throw new ReportException(ReportException.ITEM_SECURED,
			new String[] {"Report", reportInfo.prtFileName});
		
	}


	/**
	 * getReportFileAndPath from file
	 * @param file <code>String</code>
	 * @return <code>String[]</code> element 0 is prtFilePath, element 1 is prtFileName
	 */
	private String[] getReportFileAndPath(String file) {
    	String prtFilePath = null;
    	String prtFileName = null;
		if (file != null && file.lastIndexOf('/') >= 0) {
			prtFileName = file.substring(file.lastIndexOf('/') + 1);
			prtFilePath = file.substring(0, file.lastIndexOf('/'));
		}
		if (prtFileName == null)
	   		prtFileName = "";
		if (prtFilePath == null)
	   		prtFilePath = "";
	   	
		return new String[] {fixString(prtFilePath), fixString(prtFileName)};
		
	}

	/**
	 * Fix the string s so that a null, or blank string is returned
	 * as a null.  If there is a non-blank value in s, then return s.
	 */
	private String fixString(String str) {
		if (str == null || str.trim().length() < 1)
			return null;
		return str;
	}    

	/**
	 * ReportInfo is a struct-like class to hold info about a known report
	 * on the file system.
	 */
	class ReportInfo {
		String reportOwnerUserId,
			prtFilePath,
			prtFileName,
			rw100CSV,
            hr170CSV,
			hr70CSV;

		/** Return back the fully qualified path to the associated file. */
		public String getFullPath() {
	   	return prtFilePath + '/' + prtFileName;
		}
	}

	/**
	 * Return true if the given user owns the report or may access
	 * the batch files of the report's owner, false otherwise.
	 */

	private boolean checkUserAuth(ReportInfo reportInfo, UserProfile userProfile)
			throws AgentException 
	{
		if (LOG.isDebugEnabled()) {
			LOG.debug("user: " + reportInfo.reportOwnerUserId);
			LOG.debug("filePath: " + reportInfo.prtFilePath);
			LOG.debug("fileName: " + reportInfo.prtFileName);
		}

		// could the user see his own batch file, or does he have access to
		// other users who own batch files?
		
       String userId = getRmAttribute(userProfile, "LawsonUserLogin");
		if (userId != null
			&& userId.trim().equals(reportInfo.reportOwnerUserId))
		{
			return true;
		}
		else
		{
	       	iosSecRuntime = IosSecurityFactory.getInstance();
	       	
	       	IosSecurityResult result = iosSecRuntime.isBatchUserSecured(
	       		reportInfo.reportOwnerUserId, userProfile);
	       		
			if (!result.isNoAccess())
			{
				return true;
			}
		}
		
		return false;
	} // checkUserAuth

	private static String getRmAttribute( UserProfile u, String name )
					throws AgentException
	{
		List  attrList   = u.getAttributes( name );
		if (attrList.size() > 0)
			return((String)attrList.get(0)).trim();
		return( "" );
	}
    	
} // class
