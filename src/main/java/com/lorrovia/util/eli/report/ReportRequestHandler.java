package com.lorrovia.util.eli.report;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.rdtech.jnilauntdll.JniLauntdll;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will interpret the request (parms) and handle any command via
 * methods which call the ReportEngine methods.
 * <p>
 */

public class ReportRequestHandler {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/report/Attic/ReportRequestHandler.java,v 1.1.4.1.2.7 2008/09/19 03:49:49 jdoe Exp $";

	// Parm keys
	public static final String KEY_ACTION = "ACTION";
	public static final String KEY_FILE = "FILE";
	public static final String KEY_REPORT_OWNER = "REPORT_OWNER";
	public static final String KEY_DATA_AREA = "PDL";
	public static final String KEY_TOKEN = "TKN";
	public static final String KEY_PAGE = "PAGE";
	public static final String KEY_MAX = "MAX";

	// Values for ACTION parm
	public static final String ACTION_XML_REPORT = "XMLREPORT";
	public static final String ACTION_REPORT = "REPORT";
	public static final String ACTION_ADO_XML_REPORT = "ADOXML";
	public static final String ACTION_CSV_REPORT = "CSV";
	public static final String ACTION_SCHEMA = "SCHEMA";
	public static final String ACTION_PROPERTIES = "PROPERTIES";
	public static final String ACTION_GROUP = "GROUP";
	public static final String ACTION_PDF_REPORT = "PDF";
	public static final String LAYOUT = "LAYOUT";
	public static final String PORTRAIT = "PORTRAIT";
	public static final String LANDSCAPE = "LANDSCAPE";
	public static final String CONDENSED158 = "CONDENSED158";
  public static final String CONDENSED198 = "CONDENSED198";
  public static final String CONDENSED233 = "CONDENSED233";

	/** Use this to determine if we are running on Windows */
	private static final boolean IS_WINDOWS;

	static {
		// Computed once at class load. Any os.name containing "window" in any case counts, and
		// this decides whether owner names are converted through JniLauntdll.
		IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("window") != -1;
	}
	/**
	 * Each handler assigns this just before calling isUserSecured, which reads it. The assignment
	 * has to stay ahead of that check.
	 */
	private IosSecurityRuntime iosSecRuntime;

	private ReportEngine engine = new ReportEngine();
	private ReportFinder finder = new ReportFinder();
	private static final Log LOG = LogFactory.getLog(ReportRequestHandler.class);

	/**
	 * FILE is required and REPORT_OWNER is optional. A supplied owner is converted to a user name
	 * and checked for security before the report is looked up. Without one, the finder locates the
	 * report and its owner's display name is derived. The layout defaults to LANDSCAPE.
	 */
	public void handlePdfRequest(Map parameters, String user, UserProfile userProfile, OutputStream outstream) throws ReportException, AgentException {
		String file = this.getRequiredParameter(parameters, KEY_FILE); // Must have filename

		// The REPORT_OWNER value is a display name, not a username; on Windows it has to be converted.
		String reportOwnerDisplayName = (String) parameters.get(KEY_REPORT_OWNER); // Might not have reportOwner
		ReportFinder.ReportInfo reportInfo = null;
		if (reportOwnerDisplayName != null) {
			String reportOwnerUserId = this.getUserNameFromDisplayName(reportOwnerDisplayName);
			// Check to see if the target reportOwner is secured
			// if so, just throw an exception
      iosSecRuntime = IosSecurityFactory.getInstance();
			// The check runs before findReport. A secured owner therefore yields ITEM_SECURED even
			// when the file would not be found.
			if( this.isUserSecured(reportOwnerUserId, userProfile)) {
				throw new ReportException("ITEM_SECURED", new String[] {"Report", file});
			}
			reportInfo = finder.findReport(reportOwnerUserId, file, userProfile);
		} else {
			reportInfo = finder.findReport(file, userProfile);
			// With no owner supplied, the display name comes from the owner the finder returned,
			// so the engine always gets both forms of the name.
			reportOwnerDisplayName = this.getDisplayNameFromUserName(reportInfo.reportOwnerUserId);
		}

	  engine.streamPdfRptOutput(reportOwnerDisplayName, reportInfo.prtFileName,
		  reportInfo.prtFilePath, reportInfo.getFullPath(), getPdfLayoutParameter(parameters,LAYOUT),
		  user, reportInfo.reportOwnerUserId, outstream);
	}

  /**
   * PAGE and MAX default to -1 here, not to the 0 and 1 used by handleRequest. The display name is
   * always derived from the found owner, even when REPORT_OWNER was given.
   */
  public void handleAdoXmlRequest ( Map parameters, String user, UserProfile userProfile, OutputStream outstream)
  throws ReportException, AgentException {
    ReportFinder.ReportInfo reportInfo = retrieveReportInfo(parameters, userProfile);
		String reportOwnerDisplayName = this.getDisplayNameFromUserName(reportInfo.reportOwnerUserId);
    engine.streamAdoXmlRptOutput(reportOwnerDisplayName,
      reportInfo.prtFileName,
      reportInfo.prtFilePath,
      reportInfo.getFullPath(),
      this.getIntegerArgument(parameters, KEY_PAGE, -1),
      this.getIntegerArgument(parameters, KEY_MAX, -1),
      user, reportInfo.reportOwnerUserId, outstream );
  }

  /**
   * Applies the same lookup and security rule as the handlers but only returns the report info. A
   * secured owner throws ITEM_SECURED.
   */
  public ReportFinder.ReportInfo retrieveReportInfo ( Map parameters, UserProfile userProfile)
    throws AgentException{

		String file = this.getRequiredParameter(parameters, KEY_FILE); // Must have filename

		// The REPORT_OWNER value is a display name, not a username; on Windows it has to be converted.
		String reportOwnerDisplayName = (String) parameters.get(KEY_REPORT_OWNER); // Might not have reportOwner
		if (reportOwnerDisplayName != null) {
			String reportOwnerUserId = this.getUserNameFromDisplayName(reportOwnerDisplayName);
			// Check to see if the target reportOwner is secured
			// if so, just throw an exception
      iosSecRuntime = IosSecurityFactory.getInstance();
			if( this.isUserSecured(reportOwnerUserId, userProfile)) {
				throw new ReportException("ITEM_SECURED", new String[] {"Report", file});
			}
			return finder.findReport(reportOwnerUserId, file, userProfile);
		} else {
			return finder.findReport(file, userProfile);
		}
	}


	public void handleCsvRequest(Map parameters, String user, UserProfile userProfile, OutputStream outstream)
		throws ReportException, AgentException {
		String file = this.getRequiredParameter(parameters, KEY_FILE); // Must have filename

		// The REPORT_OWNER value is a display name, not a username; on Windows it has to be converted.
		String reportOwnerDisplayName = (String) parameters.get(KEY_REPORT_OWNER); // Might not have reportOwner
		ReportFinder.ReportInfo reportInfo = null;
		if (reportOwnerDisplayName != null) {
			String reportOwnerUserId = this.getUserNameFromDisplayName(reportOwnerDisplayName);
			// Check to see if the target reportOwner is secured
			// if so, just throw an exception
      iosSecRuntime = IosSecurityFactory.getInstance();
			if( this.isUserSecured(reportOwnerUserId, userProfile)) {
				throw new ReportException("ITEM_SECURED", new String[] {"Report", file});
			}

			reportInfo = finder.findReport(reportOwnerUserId, file, userProfile);
		} else {
			reportInfo = finder.findReport(file, userProfile);
			reportOwnerDisplayName = this.getDisplayNameFromUserName(reportInfo.reportOwnerUserId);
		}


		// The CSV flags come from the located report's info, not from request parameters.
		engine.streamCsvRptOutput(reportOwnerDisplayName, reportInfo.prtFileName,
			reportInfo.prtFilePath, reportInfo.getFullPath(), reportInfo.rw100CSV, reportInfo.hr170CSV, reportInfo.hr70CSV,
			user, reportInfo.reportOwnerUserId, outstream);

	}

	/**
	 * Parse the parameters Map to determine the command to be executed, and then
	 * execute it.
	 * @param parameters A Map containing parameters.
	 * @return Any output from the command execution.
	 */
	public byte[] handleRequest(Map parameters, String user, UserProfile userProfile) throws AgentException {
		// Upper-casing makes the action match case-insensitively, so "report" selects
		// ACTION_REPORT. Missing ACTION or FILE fails before any lookup.
		String action = this.getRequiredParameter(parameters, KEY_ACTION).toUpperCase(); // Must have action
		String file = this.getRequiredParameter(parameters, KEY_FILE); // Must have filename

		// The REPORT_OWNER value is a display name, not a username; on Windows it has to be converted.
		String reportOwnerDisplayName = (String) parameters.get(KEY_REPORT_OWNER); // Might not have reportOwner
		ReportFinder.ReportInfo reportInfo = null;
		if (reportOwnerDisplayName != null) {
			String reportOwnerUserId = this.getUserNameFromDisplayName(reportOwnerDisplayName);
			// Check to see if the target reportOwner is secured
			// if so, just throw an exception
      iosSecRuntime = IosSecurityFactory.getInstance();
			if( this.isUserSecured(reportOwnerUserId, userProfile)) {
				throw new ReportException("ITEM_SECURED", new String[] {"Report", file});
			}
			reportInfo = finder.findReport(reportOwnerUserId, file, userProfile);
		} else {
			reportInfo = finder.findReport(file, userProfile);
			reportOwnerDisplayName = this.getDisplayNameFromUserName(reportInfo.reportOwnerUserId);
		}

		// Only the action dispatch is inside this try, so lookup and security failures propagate
		// unchanged. FileNotFoundException must be caught before IOException because it is a
		// subclass.
		try {

			if (action.equals(ACTION_PROPERTIES)) {
				return engine.retrieveProperties(reportOwnerDisplayName, reportInfo.prtFileName,
					reportInfo.prtFilePath, reportInfo.getFullPath(), user, reportInfo.reportOwnerUserId);
			} else if (action.equals(ACTION_GROUP)) {
				return engine.retrieveGrouping(reportOwnerDisplayName, reportInfo.prtFileName,
					reportInfo.prtFilePath, reportInfo.getFullPath(), user, reportInfo.reportOwnerUserId);
			} else if (action.equals(ACTION_SCHEMA)) {
				return engine.retrieveSchema(reportOwnerDisplayName, reportInfo.prtFileName,
					reportInfo.prtFilePath, reportInfo.getFullPath(), user, reportInfo.reportOwnerUserId);
			} else if (action.equals(ACTION_REPORT)) {
				// With neither PAGE nor MAX given, page 0 and max 1 are passed.
				return engine.retrieveRptOutput(reportOwnerDisplayName, reportInfo.getFullPath(),
					this.getIntegerArgument(parameters, KEY_PAGE, 0),
					this.getIntegerArgument(parameters, KEY_MAX, 1));
			} else if (action.equals(ACTION_XML_REPORT)) {
				return engine.retrieveXmlRptOutput(reportOwnerDisplayName, reportInfo.prtFileName,
					reportInfo.prtFilePath, reportInfo.getFullPath(),
					this.getIntegerArgument(parameters, KEY_PAGE, 0),
					this.getIntegerArgument(parameters, KEY_MAX, 1),
					user, reportInfo.reportOwnerUserId);
			} 
			else {
				// Any action other than the five above lands here, including ADOXML, CSV and PDF,
				// which have their own handler methods.
				throw new ReportException("INVALID_PARAMETER_VALUE", new String[] {KEY_ACTION, action});
			}
		} catch (FileNotFoundException e) {
			// A missing file is reported to the user.
			throw new ReportException("FILE_NOT_FOUND", new String[] {e.getMessage()}, e);
		} catch (IOException e) {
			// Any other I/O problem is a processing error.
			throw new ReportException("PROCESSING_ERROR", e);
		} // end catches for all actions
	} // end handleRequest

	/**
	 * Get an integer parm; if not present, return the default.
	 * If a format error occurs, log it and return the default.
	 */
	private int getIntegerArgument(Map parameters, String key, int defaultValue) {
		String value = (String) parameters.get(key);

		if (value != null) {
			try {
				// For example, "12" gives 12. Because parseInt does not trim, " 12" or "abc"
				// throws, is logged, and the default is returned.
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				if (LOG.isErrorEnabled()) LOG.error("Integer value expected for " + key, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Gets a value for the parameter "name"
	 * and return it. We assume that every parameter we handle is required, so
	 * throw an AgentException if the parameter is missing or blank.
	 * @param parameters A Map of parameters for the current request.
	 * @param name The name of the parameter to look for.
	 * @return String The value of the parameter "name".
	 */
	private String getRequiredParameter(Map parameters, String name) throws AgentException {
		final String value = (String) parameters.get(name);
		// A value that is blank after trimming counts as missing, but the untrimmed value is what
		// gets returned, so " x " comes back as " x ".
		if ((value == null) || value.trim().equals("")) {
			throw new AgentException("MISSING_PARAMETER", new String[]{name});
		}
		return value;
	}

	private String getUserNameFromDisplayName(String displayName) {
		if (IS_WINDOWS) {
			// Conversion happens only on Windows. Elsewhere the display name and the user name are
			// the same string.
			return JniLauntdll.laConvertDspNameToUserName(displayName);
		}
		return displayName;
	}

	private String getDisplayNameFromUserName(String userName) {
		if (IS_WINDOWS) {
			return JniLauntdll.laConvertUserNameToDspName(userName);
		}
		return userName;
	}

	private boolean isUserSecured(String userName, UserProfile userProfile) throws IosSecurityException {
		IosSecurityResult iosSecResult = iosSecRuntime.isBatchUserViewReportSecured(userName, userProfile);
		// Only a no-access result counts as secured. Any other result lets the request proceed.
		return iosSecResult.isNoAccess();
	}
  private static String getRmAttribute(UserProfile u, String name)
      throws AgentException
  {
    // Only the first value is used, trimmed. An empty string is returned when the attribute has no
    // values.
    List attrList = u.getAttributes(name);
    if (attrList.size() > 0) {
      return ((String)attrList.get(0)).trim();
    }
  /// Return empty string if not there..
    return "";
  }

	private String getPdfLayoutParameter(Map parameters, String name)
    throws AgentException
  {
		// Value defaults to LANDSCAPE unless one of the known layouts is supplied
		final String value = (String) parameters.get(name);
		// Matching is exact and case-sensitive after trimming, so "portrait" or any unknown value
		// falls back to LANDSCAPE.
		if ((value == null) || value.trim().equals("")) {
			return LANDSCAPE;
		} else if (value.trim().equals(PORTRAIT)) {
				return PORTRAIT;
		} else if (value.trim().equals(CONDENSED158)) {
				return CONDENSED158;
		} else if (value.trim().equals(CONDENSED198)) {
				return CONDENSED198;
		} else if (value.trim().equals(CONDENSED233)) {
				return CONDENSED233;
    } else {
				return LANDSCAPE;
    }
	}


}
