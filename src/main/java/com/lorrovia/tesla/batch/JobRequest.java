/*
 * Handles one batch job-maintenance request. The constructor reads the request map, resolves the
 * job owner, checks that the caller may act for that owner, and fills a screen message with the
 * request fields. process() then runs once: it checks data security, inquires on the job and
 * branches on the function letter to add, change, delete, inquire, page, validate or transfer to
 * another screen. A pooled gen data area is checked out for the call and checked back in, and
 * helpers add the files they open to m_openFiles so they are closed at the end. Add, change and
 * delete write inside gen transactions that are rolled back when the step fails. Apart from a
 * data-security refusal, which returns the request message with an error set, an unsuccessful run
 * throws TransactionException after this cleanup.
 */
package com.lorrovia.tesla.batch;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.security.combined.CombinedSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonUtil;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.crtio.UserAnniversary;
import com.lorrovia.rdtech.crtio.UserDateYMD;
import com.lorrovia.rdtech.crtio.UserPeriod;
import com.lorrovia.rdtech.crtio.UserTimeHMS;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.rdtech.util.LawsonJNI;
import com.lorrovia.rdtech.util.Translate;
import com.lorrovia.rdtech.util.ValidationReply;
import com.lorrovia.rdtech.util.ValidationRequest;
import com.lorrovia.tesla.agent.TransactionException;
import com.lorrovia.tesla.exec.EnvMsg;
import com.lorrovia.util.eli.txlt.Translator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobRequest contains the pre-processing of generic batch job maintenance
 * requests including job security checks. Once the general request
 * requirements are met, the request is processed and the result is returned
 * as a DynamicCrtio message.
 */
public class JobRequest {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/JobRequest.java,v 1.1.4.1.2.29 2009/07/27 05:30:33 devuser Exp $";

	/**
	 * Set at the start of process(). It makes a second process() call fail and lets getResultJob
	 * answer, even when process() threw.
	 */
	boolean processingComplete = false;

	/**
	 * Raw request map, stored only after the owner checks pass. Keys may be abbreviated ids such
	 * as "_f7" or full names such as "JOB-NAME", and lookups try the abbreviation first.
	 */
	Map params = null;

	/**
	 * Only the first character selects the function (see getFunction); the whole string,
	 * upper-cased, is echoed into the result message.
	 */
	String functionCode = null;

	/**
	 * Non-null only while process() runs: it is checked out at the start of the try block and
	 * checked in by its finally block. Every database helper relies on it being set.
	 */
	DBDataArea gen = null;

	/**
	 * Profile of the requesting user, not of the job owner. It drives both security checks and the
	 * choice of gen data area.
	 */
	UserProfile userProfile = null;

	// ////////////////////
	// user data
	String ownerRmId = null;

	/**
	 * Owner OS id taken from the request, or from the requesting user when validation is off. It
	 * is trimmed before the RM id lookup and echoed into the result.
	 */
	String ownerOsId = null;

	/**
	 * First login attribute of the owner's profile. It is the JobOwner key for job records and
	 * inquiries and the user name sent to validation.
	 */
	String ownerOSLogin = null;

	/**
	 * First "Name" attribute of the owner. It stays null when the profile has none, and
	 * createCrtioMsg then writes "UNKNOWN".
	 */
	String ownerLongName = null;

	/**
	 * Required transaction code. Together with the data area it identifies the program whose jobs
	 * are kept, and it is upper-cased for the result message.
	 */
	String token = null;

	/**
	 * Step number from "_STEPNBR", 0 when the field is absent. It keys job inquiries, job step
	 * reports and the step-specific result layout.
	 */
	int stepNumber = 0;

	int jobStepRptCount = 1;

	/**
	 * Set by process() when the found job is multi-step. A change then updates only the step, and
	 * createCrtioMsg builds the step layout.
	 */
	boolean multiStep = false;

	/**
	 * Data area, upper-cased in the constructor before the product line lookup and before every
	 * comparison with stored job steps.
	 */
	String dataArea = null;

	/**
	 * Product line resolved from the data area. It keys title lookup, the program record read by
	 * isUpdate and the result message layout.
	 */
	String productLine = null;

	/**
	 * Request message until process() finishes its dispatch, then replaced by the result built in
	 * createCrtioMsg. getRequestCrtioMsg therefore returns different objects before and after
	 * process().
	 */
	DynamicCrtioMsg requestCrtioMsg = null;

	/**
	 * Long names of fields the user may not set, captured in process() for every function except
	 * inquire, next and previous. It stays null for those three, which never reach the add or
	 * change checks.
	 */
	Set<String> securedFields;

	// ////////////////////

	boolean preInquire = false;

	/**
	 * True unless "_IGNREQD" equals "1" in any case. When false it also lets a request with no
	 * owner fall back to the requesting user.
	 */
	boolean validateMsg = false;

	/**
	 * Session language for message and phrase lookups, empty when the caller passes null.
	 */
	String language = "";

	private Log log = LogFactory.getLog(JobRequest.class);

	// //////////////////
	// Job data
	JobRecord job = null;

	/**
	 * Step of the current job. It is filled together with job by inquire, simpleAdd, change and
	 * paging, and cleared with it when a result should echo the request instead.
	 */
	JobStep jobStep = null;

	/**
	 * Outcome of process(). Every branch must set it true, or process() throws PROCESSING_ERROR
	 * after cleanup.
	 */
	boolean successful = false;

	/**
	 * Latest user-facing text. It is overwritten freely during processing, and the last value is
	 * copied into the result message.
	 */
	String message = null;

	/**
	 * Field number to flag in the result, or -1 for none. It is set by validation replies and by
	 * the changed-secured-field check.
	 */
	int errFieldNumber = -1;

	// //////////////////
	// dynamic crtio field constants

	public static final String TOKEN_FIELD = "_TKN";

	/**
	 * Request keys read by the constructor: the token is required, the data area is required and
	 * upper-cased, and the step number is optional.
	 */
	public static final String DATA_AREA_FIELD = "_PDL"; // program data area

	public static final String STEP_NUMBER_FIELD = "_STEPNBR"; // job step number

	public static final int MAX_JOB_REPORTS = 10;

	// convenience array index constants for static job fields
	public static final int JOB_TRANCODE_FIELD_IDX = 0; // transaction code

	/**
	 * Positions of fixed fields in the screen message, used with get(int) and set(int). Indexes 0
	 * to 12 are the header, 13 to 72 are the report groups, and 73 onward are job parameters.
	 */
	public static final int JOB_FUNCCODE_FIELD_IDX = 1; // function code

	public static final int JOB_HKEY_IDX = 2;

	public static final int JOB_SUBMIT_IDX = 3;

	public static final int JOB_REPORT_IDX = 4;

	public static final int JOB_JOBSCH_IDX = 5;

	public static final int JOB_PRTMGR_IDX = 6;

	public static final int JOB_JOBNAME_FIELD_IDX = 7; // job name

	public static final int JOB_JOBDESC_FIELD_IDX = 8; // job description

	public static final int JOB_USERNAME_FIELD_IDX = 9; // os id of job owner

	public static final int JOB_LONGNAME_FIELD_IDX = 10; // long name of job owner

	public static final int JOB_PRODLINE_FIELD_IDX = 11; // jobstep prodline

	// number of job reports for this job step

	public static final int JOB_NBRRPTS_IDX = 12;

	// first jobstep rpt field index

	public static final int JOB_FILENAME_IDX = 13;

	/**
	 * Report group layout: file name, destination type, printer or group, copies, save and path,
	 * at base indexes 13 to 18. Report n (counting from 0) adds 6n, so the third report's copies
	 * field is at 16 + 12 = 28. Ten groups end at 72.
	 */
	public static final int JOB_TYPE_IDX = 14;

	public static final int JOB_PTRGRP_IDX = 15;

	public static final int JOB_COPIES_IDX = 16;

	public static final int JOB_SAVE_IDX = 17;

	public static final int JOB_PRTPATH_IDX = 18;

	// start of a block of values
	// representing jobstep parameters
	public static final int JOB_PARAMSTART_IDX = 73;

	// number of fields in job reports group
	public static final int JOB_NUM_PRTFILE_INFO_FIELDS = 6;

	// maximum number of job reports
	public static final int JOB_MAX_NBRRPTS = 10;

	// JobMaint field names
	// convenience constants for static field names
	public static final String JOB_FUNCCODE_FIELD_ABBR = "_f1";

	/**
	 * Abbreviated field ids. "_f73" marks where the job parameter block begins in getParams,
	 * setJobParams and the sign-adjust walks.
	 */
	public static final String JOB_JOBNAME_FIELD_ABBR = "_f7";

	public static final String JOB_JOBDESC_FIELD_ABBR = "_f8";

	public static final String JOB_LONGNAME_FIELD_ABBR = "_f10";

	public static final String JOB_PARAMSTART_FIELD_ABBR = "_f73";

	public static final String JOB_USERNAME_FIELD_ABBR = "_f9";

	/**
	 * Full field names, tried when the abbreviated id is missing from the request.
	 */
	public static final String JOB_TRANCODE_FIELD_NAME = "TC";

	public static final String JOB_FUNCCODE_FIELD_NAME = "FC";

	public static final String JOB_JOBNAME_FIELD_NAME = "JOB-NAME";

	public static final String JOB_JOBDESC_FIELD_NAME = "JOB-DESCRIPTION";

	public static final String JOB_USERNAME_FIELD_NAME = "USER-NAME";

	public static final String JOB_LONGNAME_FIELD_NAME = "LONG-NAME";

	// JOB function codes
	private static final int JOB_FUNCTION_UNKNOWN = -1;

	/**
	 * Internal function numbers. getFunction maps the first letter of the function code to them,
	 * and both switches in process() dispatch on them.
	 */
	private static final int JOB_FUNCTION_ADD = 0;

	private static final int JOB_FUNCTION_CHANGE = 1;

	private static final int JOB_FUNCTION_DELETE = 2;

	private static final int JOB_FUNCTION_INQUIRE = 3;

	private static final int JOB_FUNCTION_XFER_JOBSCHED_SCREEN = 4;

	private static final int JOB_FUNCTION_XFER_PRINTMGR_SCREEN = 5;

	private static final int JOB_FUNCTION_NEXT = 6;

	private static final int JOB_FUNCTION_PREVIOUS = 7;

	private static final int JOB_FUNCTION_XFER_REPORT_SCREEN = 8;

	private static final int JOB_FUNCTION_XFER_SUBMIT_SCREEN = 9;

	private static final int JOB_FUNCTION_VALIDATE = 10;

	/**
	 * Width of a job description. lookupTitle truncates a translated title to this length.
	 */
	private static final int JOB_DESCRIPTION_LENGTH = 30;

	/**
	 * Target width of the stored parameter block, including the 4-character indicator appended by
	 * getParams.
	 */
	private static final int JOB_PARAM_SIZE = 2000;

	private static final int LOG_TRAN_SIZE = 4;

	/**
	 * Width job names are padded to before they are inserted into user messages.
	 */
	private static final int JOB_NAME_LENGTH = 10;

	/**
	 * Shared pool that hands out gen data areas by user profile. Each getGen must be matched by
	 * checkIn, which process() does in its finally block.
	 */
	private SharedGen genFactory = SharedGen.getInstance();

	// a list of opened files
	private List<DBFile> m_openFiles = new ArrayList<DBFile>();

	// true if in a gen transaction
	private boolean m_genInTransaction = false;

	// Validate job name for illegal characters
	private static final String invalidJobNameCharacters = " ,;:_()|!/?@+=\\`'\"<>[]*&#$%{}^~";

	/**
	 * Source of blank padding. pad, simpleAdd and lookupTitle take prefixes of it, so the widths
	 * they ask for must not exceed its 40 characters.
	 */
	public static final String SPACES = "                                        ";

	/**
	 * Construct a job request object to process the given request. This also
	 * does some basic argument and security validations. Processing of the
	 * request will generate a response Dynamic CrtioMsg object.
	 * 
	 * @param params
	 *            an HTTP style property list of the batch request
	 * @param requestMsg
	 *            an optional prepared DynamicCrtioMsg for the request;
	 *            provides info like date/time separator characters
	 * @param userRmId
	 *            the RMId of the user performing the batch operation
	 * @param language
	 *            the session ISO language string if known
	 */
	public JobRequest(Map params, DynamicCrtioMsg requestMsg, String userRmId,
			String language) throws LSFSecurityAuthenException, AgentException {
		/*
		 * Hydrate local vars with values from the batch request.
		 */
		if (userRmId == null) {
			// The user id is checked first because every later step, including profile creation,
			// depends on it.
			log.error("CTOR: userRmId is null");
			throw new AgentException("VALUE_IS_NULL", new String[] { "User's RM Id" });
		}
		if (params == null) {
			log.error("CTOR: params input is null");
			throw new TransactionException("VALUE_IS_NULL", new String[] { "Batch request params" });
		}
		if (log.isDebugEnabled())
			log.debug("userRmId = " + userRmId);

		// The token is required before anything else because it names the program whose screen
		// message is built below.
		token = (String) params.get(TOKEN_FIELD);

		if (token == null) {
			log.error("CTOR: token field is null");
			throw new TransactionException("VALUE_IS_NULL", new String[] { "Token field" });
		}

		// Abbreviated id first, then the full name; only when both are missing is the request
		// rejected.
		functionCode = (String) params.get(JOB_FUNCCODE_FIELD_ABBR);

		if (functionCode == null) {
			functionCode = (String) params.get(JOB_FUNCCODE_FIELD_NAME);

			if (functionCode == null) {
				log.error("Function code missing from request");
				throw new TransactionException("VALUE_IS_NULL", new String[] { "function code field" });
			}
		}

		// getFunction reads only the first character, so "chg" and "C" both mean change.
		int function = getFunction();

		// Unknown letters are rejected here, so the default branch of the dispatch switch in
		// process() is not reached for requests built by this constructor.
		if (function == JOB_FUNCTION_UNKNOWN) {
			log.error("Unknown function code: " + functionCode);
			throw new TransactionException("INVALID_PARAMETER_VALUE", new String[] { "function code field" });
		}

		/* dataArea is kept in uppercase */
		dataArea = (String) params.get(DATA_AREA_FIELD);

		if (dataArea == null) {
			log.error("Data Area missing from request");
			throw new TransactionException("MISSING_PARAMETER", new String[] { "Data area field" });
		}

		// Upper-casing here makes later equalsIgnoreCase comparisons and the dictionary lookup
		// independent of how the caller typed the area.
		dataArea = dataArea.toUpperCase();

		if (language != null) {
			this.language = language;

			if (log.isDebugEnabled())
				log.debug("language = " + language);
		}

		// Example: "2" gives step 2, and "x" is rejected with both the raw value and the field
		// label. An absent field leaves step 0.
		String stepString = (String) params.get(STEP_NUMBER_FIELD);

		if (stepString != null) {
			try {
				stepNumber = Integer.parseInt(stepString);
			} catch (NumberFormatException e) {
				log.error("Unable to convert step to a number: " + stepString);
				throw new TransactionException("INVALID_PARAMETER_VALUE", new String[] { stepString, "Job step Number" });
			}
		} else {
			stepNumber = 0;
		}

		/*
		 * By default validate job steps properties values. Some callers might
		 * want to turn this off.
		 */
		String ignreq = (String) params.get("_IGNREQD");

		// Only "1" in any case turns validation off; any other value, including an empty one,
		// leaves it on.
		if (ignreq != null && ignreq.equalsIgnoreCase("1"))
			validateMsg = false;
		else
			validateMsg = true;

		/*
		 * Initialize user profile info from user rmId. This is the id of the
		 * user making the request, not necessarily the id of the job owner.
		 */
		AgentContainerFactory agentContainerFactory = AgentContainerFactory
				.getInstance();

		// Profile of the caller, used below for the owner access check and in process() for the
		// data check and the gen lookup.
		userProfile = agentContainerFactory.createUserProfile(userRmId);

		/*
		 * Initialize the job owner attributes
		 */
		try {
			/* Get the owner os/id from the CrtioMessage (would be _f9 field). */
			ownerOsId = (String) params.get(JOB_USERNAME_FIELD_ABBR);

			if (ownerOsId == null)
				ownerOsId = (String) params.get(JOB_USERNAME_FIELD_NAME);

			// Falling back to the requesting user only when validation is off means that a
			// validated request must name its owner explicitly.
			if (ownerOsId == null && !validateMsg) {
				/* If no owner id in request, use user os id */
				userRmId = userRmId.trim();
				ownerOsId = LawsonUtil.getOSIdForRMId(userRmId);
			}

			if (ownerOsId == null) {
				log.error("Job Owner OsId missing from request ");
				throw new TransactionException("MISSING_PARAMETER", new String[] { "Batch owner id" });
			}

			if (log.isDebugEnabled())
				log.info("Get RMId for Job Owner OsId: " + ownerOsId);

			ownerOsId = ownerOsId.trim();
			// The OS id must map to an RM id, because the owner's profile, and through it the
			// login and name, is built from that id.
			ownerRmId = LawsonUtil.getRmIdForOSId(ownerOsId);

			if (ownerRmId == null) {
				log.error("Null RMId for Job Owner: " + ownerOsId);
				throw new TransactionException("INVALID_PARAMETER_VALUE",
						new String[] { ownerOsId, "Batch owner id" });
			}
			// Get ownerLongName, ownerOSLogin from ownerRmId
			UserProfile ownerProfile = agentContainerFactory
					.createUserProfile(ownerRmId);
			// Only the first "Name" value is kept; an empty list leaves ownerLongName null.
			List longNameList = ownerProfile.getAttributes("Name");

			if (longNameList.size() > 0) {
				ownerLongName = (String) longNameList.get(0);
				ownerLongName = ownerLongName.trim();
			}

			List OSLoginList = ownerProfile.getAttributes("LawsonUserLogin");

			// A missing login is fatal because job records are keyed by it.
			if (OSLoginList.size() <= 0) {
				log.error("ownerOSLogin not found");
				throw new TransactionException(
						"INVALID_PARAMETER_VALUE", new String[] { ownerOsId,
								"OwnerOSLogin missing" });
			}

			ownerOSLogin = (String) OSLoginList.get(0);
			ownerOSLogin = ownerOSLogin.trim();

			try {
				// Security check: make sure that requesting user can access
				// the job's owner.
				IosSecurityRuntime iosSecRuntime = new CombinedSecurityRuntime();
				// Asks whether the requesting user may act for this owner login. A no-access
				// result and a security exception both end the request with SECURITY_ERROR.
				IosSecurityResult iosSecResult = iosSecRuntime
						.isBatchUserSecured(ownerOSLogin,
								userProfile);

				if (iosSecResult.isNoAccess()) {
					// log the error and throw an exception
					log.error("No access allowed for given job owner: "
							+ ownerOSLogin);
					throw new TransactionException("SECURITY_ERROR");
				} else {
					if (log.isDebugEnabled())
						log.debug("User: " + userRmId + " has access to: "
								+ ownerOSLogin);
				}
			} catch (IosSecurityException ise) {
				// log the error and throw an agent exception
				log.error("Exception caught while verifying user access to job owner: "
						+ ownerOsId);
				throw new TransactionException("SECURITY_ERROR", ise);
			}

			if (log.isDebugEnabled()) {
				log.info("Job owner RMId = " + ownerRmId);
				log.info("Job owner LongName = " + ownerLongName);
				log.info("Job owner OSLogin = " + ownerOSLogin);
				log.info("Job owner LawsonName = "
						+ (String) ownerProfile.getAttributes(
								"LawsonUserName").get(0));
			}

		} catch (LSFSecurityAuthenException e) {
			// Authentication failures from the id lookups are reported as a security error, with
			// the original exception kept as the cause.
			log.error("Exception getting RMId for Owner OSId: " + ownerOsId, e);
			throw new TransactionException("SECURITY_ERROR", e);
		} catch (AgentException e) {
			log.error("Exception getting Job Owner info: " + ownerOsId, e);
			// Agent errors raised while reading the owner profile are logged with the owner id and
			// rethrown unchanged.
			throw e;
		}

		// params is stored only after the owner checks succeed, so a rejected request leaves the
		// object without parameters.
		this.params = params;

		if (log.isDebugEnabled())
			log.debug("params = " + params);

		try {
			// The product line is resolved from the data area; without it no screen message can be
			// built.
			productLine = Dictionary.getProductLineName(dataArea);

			if (productLine == null) {
				log.error("Null productLine for given dataArea: " + dataArea);
				throw new TransactionException(
						"Unable to get productLine for dataArea: " + dataArea);
			}

			// A message given by the caller is reused so that its date, time and number formats
			// apply. Otherwise a fresh message is created for the product line and token.
			if (requestMsg == null) {
				// create a new DynamicCrtioMsg
				if (log.isDebugEnabled())
					log
							.debug("Creating new DynamicCrtioMsg for: "
									+ dataArea + ", " + token);

				requestCrtioMsg = new DynamicCrtioMsg(productLine, token);

			} else {
				requestCrtioMsg = requestMsg;

				if (log.isDebugEnabled()) {
					log.debug("Using given request crtio message");
					log.debug("request dateFmt = " + requestMsg.getDateFmt());
				}
			}

			// Set given params to fields
			requestCrtioMsg.setFlds(params);

			// If BadFldValue and not inquire - prep for failure
			if (requestCrtioMsg.hasBadFldValue
					&& function != JOB_FUNCTION_INQUIRE
					&& function != JOB_FUNCTION_NEXT
					&& function != JOB_FUNCTION_PREVIOUS) {
				// A bad field value fails every function except inquire, next and previous, which
				// only read. The catch below rewraps this exception as PROCESSING_ERROR.
				throw new TransactionException("INVALID_PARAMETER_VALUE");
			}

			// At trace level the request map is dumped as one Java-style put statement per entry.
			if (log.isTraceEnabled()) {
				// print initial request params
				Set keys = params.keySet();
				Iterator i = keys.iterator();
				StringBuffer paramsBuffer = new StringBuffer();

				while (i.hasNext()) {
					Object key = i.next();
					Object val = params.get(key);
					paramsBuffer.append("flds.put(\"" + key + "\", \"" + val + "\");\n");
				}

				log.trace("Initial params to JobRequest:\n" + paramsBuffer);
			}
		} catch (Exception e) {
			// Any failure in this block, including the exceptions thrown inside it, reaches the
			// caller as PROCESSING_ERROR wrapping the cause.
			log.error("Could not create DynamicCrtioMsg to process job request", e);
			throw new TransactionException("PROCESSING_ERROR", e);
		}
	}

	/**
	 * Process the batch request; this will cause the job maintenance batch
	 * request validations and actions. Can be called only once.
	 * 
	 * @return a valid DyanicCrtioMessage with correctly labeled fields set per
	 *         the results of the batch request
	 * @throws AgentException
	 *             when validations/processing error occurs
	 */
	public DynamicCrtioMsg process() throws AgentException {
		// A second call is refused so that the gen area, open files and result fields are never
		// reused.
		if (processingComplete)
			throw new IllegalStateException("JobRequest.process() can be called only once");

		int func = getFunction();

		// Set before any work, so a call that later throws still counts as complete and
		// getResultJob can be called after it.
		processingComplete = true;

		// The job name comes from the abbreviated id or the full name, is trimmed, and becomes ""
		// when absent, so later code never sees null.
		String jobName = (String) params.get(JOB_JOBNAME_FIELD_ABBR);

		if (jobName == null)
			jobName = (String) params.get(JOB_JOBNAME_FIELD_NAME);

		if (jobName != null)
			jobName = jobName.trim();
		else
			jobName = "";

		// The data-security check is skipped only for inquire, next and previous. Every other
		// function, including the transfers and validate, must pass it.
		if (func != JOB_FUNCTION_INQUIRE && func != JOB_FUNCTION_NEXT
				&& func != JOB_FUNCTION_PREVIOUS) {
			// Ensure user has security to batch data item
			IosSecurityRuntime iosSecurityRuntime = IosSecurityFactory
					.getInstance();
			// The check covers the data area, the message fields and the function code for the
			// requesting user. On success it also returns the secured fields used by the add and
			// change checks.
			IosSecurityResult iosSecurityResult = iosSecurityRuntime
					.isTokenDataSecured(dataArea, requestCrtioMsg,
							functionCode, userProfile);

			if (iosSecurityResult.isNoAccess()) {
				// log the security error and return a valid crtioMsg
				if (log.isWarnEnabled())
					log.warn("Failed security check on batch data: " + dataArea
							+ ", " + functionCode);

				// A refusal returns the request message itself with a security error number,
				// category and message set, without throwing. No gen area has been checked out
				// yet, so there is nothing to release.
				DynamicCrtioMsg resultMsg = requestCrtioMsg;

				resultMsg.setFlds(params);

				resultMsg.setErrorNbr(EnvMsg.PM_SECVIOL);

				resultMsg.setErrorCat("LAPM");

				resultMsg.setMessage(EnvMsg.getUnivMsg(language,
						"Security Violation", pad(jobName, JOB_NAME_LENGTH)));

				return resultMsg;
			} else {
				// Save the secured fields for the add/change checks.
				securedFields = iosSecurityResult.getSecuredFields();
				// securedFields is set only on this path; the add and change checks that read it
				// run only for functions that reach this point.
				if (log.isDebugEnabled())
					log.debug("Batch secured fields are: "
							+ securedFields.toString());
			}
		}
		// Catch any dbapi (runtime) exceptions

		try {
			gen = null;

			// The gen area is checked out per call. The finally block at the end of this try
			// returns it whether or not processing succeeds.
			gen = genFactory.getGen(userProfile);

			if (gen == null) {
				log.error("Unable to get handle to gen data area");
				throw new AgentException("DATABASE_ERROR",
						new NullPointerException(
								"Unable to get handle to gen data area"));
			}

			// Validate the message before processing if validateMsg is set
			if (validateMsg && !requestCrtioMsg.validate(JOB_PARAMSTART_IDX)) {
				// Field validation of the message up to the parameter start index failed. The
				// error text is looked up from the message's own error code, and the throw still
				// passes through the finally cleanup.
				if (log.isWarnEnabled())
					log.warn("process: Validate failed for given requestMsg");

				try {
					// Lookup error for display
					Integer errNumber = new Integer(requestCrtioMsg
							.getErrorNbr());

					// The error is resolved for the data area, system code, program code, category
					// and number reported by the message, with its variable text.
					requestCrtioMsg.setMessage(EnvMsg.getErrMsg(dataArea,
							language, requestCrtioMsg.getSystemCode(),
							requestCrtioMsg.getProgramCode(),
							requestCrtioMsg.getErrorCat().toString(), errNumber.toString(),
							requestCrtioMsg.getErrorVar().toString()));
				} catch (Exception e) {
					log.warn("Exception setting error message: "
							+ e.getMessage());
					// If the lookup itself fails, a generic required-field text is used so the
					// user still sees a reason.
					requestCrtioMsg.setMessage("Field is Required");
				}

				throw new TransactionException("INVALID_PARAMETER_VALUE");
			}

			// Use job name to see if it's an add or change
			boolean jobExists = false;

			// get JobRecord and JobStep
			int nReturn = 0;

			// First pass: find out whether the job exists, and set job and jobStep when an inquiry
			// finds it.
			switch (func) {
			case JOB_FUNCTION_ADD:
				// For an add, a full match or a name-only match both mean that the name is taken.
				// job is cleared so the result echoes the request rather than the existing job.
				nReturn = inquire(jobName);

				if (nReturn == JobRecord.INQUIRE_JOB_FOUND
						|| nReturn == JobRecord.INQUIRE_JOB_NAME_ONLY_FOUND) {
					jobExists = true;

					// Reset JobRecord so no job result is returned
					job = null;
				}

				break;

			case JOB_FUNCTION_CHANGE:
			case JOB_FUNCTION_DELETE:
				// Change and delete keep a found job's files open (closeFiles false), because the
				// update or delete below reuses them.
				nReturn = inquire(jobName, false);

				switch (nReturn) {
				case JobRecord.INQUIRE_JOB_FOUND:
					jobExists = true;

					break;

				default:
					jobExists = false;

					// Set JobRecord to null to have clean JobResult set
					job = null;

					break;
				}

				break;

			case JOB_FUNCTION_INQUIRE:
			case JOB_FUNCTION_NEXT:
			case JOB_FUNCTION_PREVIOUS:
			case JOB_FUNCTION_XFER_REPORT_SCREEN:
			case JOB_FUNCTION_XFER_SUBMIT_SCREEN:
			case JOB_FUNCTION_VALIDATE:
				// Read and transfer functions inquire normally; only a full match counts as
				// existing.
				nReturn = inquire(jobName);

				if (nReturn == JobRecord.INQUIRE_JOB_FOUND) {
					jobExists = true;
				}

				break;

			default:
				break;
			}

			// A multi-step job cannot be added or deleted from here
			multiStep = false;

			if (jobExists && job != null) {
				// Multi-step jobs can be inquired on and changed one step at a time here, but not
				// added or deleted.
				if (job.getType().intValue() == JobRecord.MULTISTEPJOB) {
					multiStep = true;

					if (func == JOB_FUNCTION_ADD) {
						// Already exists - cannot add
						log.error("process: Transaction not successful, cannot perform function from parameter screen");
						throw new TransactionException("PROCESSING_ERROR");
					}

					if (func == JOB_FUNCTION_DELETE) {
						// files of the found job were kept open for the delete
						m_openFiles.addAll(job.getOpenFiles());
						// For a refused multi-step delete the job's files were left open by the
						// inquiry, so they are queued for closing before the throw.
						log.error("process: Transaction not successful, cannot perform function from parameter screen");
						throw new TransactionException("PROCESSING_ERROR");
					}
				}
			}

			// Second pass: perform the function and choose the user message. For add, change,
			// delete, next, previous and validate, successful comes from the helper's result.
			switch (func) {
			case JOB_FUNCTION_ADD:
				if (!jobExists) {
					// simpleAdd runs only when no job of that name exists. An existing name leaves
					// successful false, and process() then throws after setting the message.
					successful = simpleAdd(jobName);

					if (successful)
						setMessage(EnvMsg.getUnivMsg(language, "Job Added"));
				} else {
					setMessage(EnvMsg.getUnivMsg(language,
							"Job Record Already Exists"));
				}

				break;

			case JOB_FUNCTION_CHANGE:
				if (jobExists) {
					// On a multi-step job only the current step and its reports are rewritten;
					// otherwise the job record and its step are rewritten.
					if (multiStep)
						successful = changeJobStep();
					else
						successful = changeJob();

					if (successful) {
						setMessage(EnvMsg.getUnivMsg(language, "Job Changed"));
					} else {
						// After a failed change the records are dropped so the result message
						// echoes the request fields instead of stale job data.
						log.warn("changeJob error; reset job");
						
						// Change failed, reset records
						job = null;
						jobStep = null;
					}
				} else {
					setMessage(EnvMsg.getUnivMsg(language,
							"Job %s Not Found", pad(jobName, JOB_NAME_LENGTH)));
				}

				break;

			case JOB_FUNCTION_DELETE:
				if (jobExists) {
					// delete() refuses running or suspended jobs and sets its own message; the
					// queue text below then replaces it on failure.
					successful = delete();

					if (successful) {
						setMessage(EnvMsg.getUnivMsg(language,
								"Job %.*s Deleted", pad(jobName, JOB_NAME_LENGTH)));
					} else {
						setMessage(EnvMsg.getUnivMsg(language,
								"Job %.*s Can't Be Deleted -- In Queue", pad(jobName, JOB_NAME_LENGTH)));
					}
				} else {
					setMessage(EnvMsg.getUnivMsg(language,
							"Job %s Not Found", pad(jobName, JOB_NAME_LENGTH)));
				}

				break;

			case JOB_FUNCTION_INQUIRE:
				if (jobExists) {
					successful = jobExists;

					setMessage(EnvMsg.getUnivMsg(language,
							"Inquiry Complete"));
				} else {
					// With no job found, the message depends on whether a name was given and, for
					// a blank name, on whether validation is on.
					if (jobName != null && jobName.length() > 0) {
						// Inquiring on job name but none found
						setMessage(EnvMsg.getUnivMsg(language,
								"Job %s Not Found", pad(jobName, JOB_NAME_LENGTH)));
					} else if (validateMsg) {
						// Field Required
						// jobName blank
						setMessage(EnvMsg.getUnivMsg(language,
								"Field Is Required"));
					} else {
						// jobName blank and validation is off
						setMessage(EnvMsg.getUnivMsg(language,
								"Job %s Not Found",
								jobName != null ? jobName : " "));

					}
				}

				break;

			case JOB_FUNCTION_XFER_JOBSCHED_SCREEN:
				break;

			case JOB_FUNCTION_XFER_PRINTMGR_SCREEN:
				break;

			case JOB_FUNCTION_NEXT:
			case JOB_FUNCTION_PREVIOUS:
				// Pages from the current name to the next or previous simple job of the owner with
				// the same token and data area.
				successful = nextSimpleJob(func == JOB_FUNCTION_NEXT, jobName);

				if (successful) {
					setMessage(EnvMsg.getUnivMsg(language,
							"Inquiry Complete"));
				} else {
					// When paging finds nothing, the original job is inquired on again so the
					// result still shows it.
					nReturn = inquire(jobName); // reset JobRecord

					setMessage(EnvMsg.getUnivMsg(language,
							"No More %.*s Records Found", token));
				}

				break;

			case JOB_FUNCTION_XFER_REPORT_SCREEN:
				break;

			case JOB_FUNCTION_XFER_SUBMIT_SCREEN:
				break;

			// Validate runs the job-maintenance validation against the stored job without changing
			// it.
			case JOB_FUNCTION_VALIDATE:
				if (jobExists) {
					successful = validate(job);
				} else {
					setMessage(EnvMsg.getUnivMsg(language,
							"Job %s Not Found", pad(jobName, JOB_NAME_LENGTH)));
				}

				// reset for clean xfer job result
				job = null;
				// Cleared so the transfer result carries the request fields, not the validated
				// job.
				jobStep = null;

				break;

			default:
				throw new IllegalArgumentException("function code "
						+ functionCode + " not recognized.");
			}

			// Return new message loaded with field values.
			requestCrtioMsg = createCrtioMsg();

			// set screen requests for the xfer functions in crt msg
			switch (func) {
			// Transfer functions mark the result as a screen request ('G') with pass and display
			// function codes and a target screen. The job scheduler and print manager transfers
			// always succeed.
			case JOB_FUNCTION_XFER_JOBSCHED_SCREEN:
				requestCrtioMsg.setCrtRequest('G');

				requestCrtioMsg.setPassFC('*');
				requestCrtioMsg.setDspFC('I');
				requestCrtioMsg.setScreen("UNJS.1");

				successful = true;
				break;

			case JOB_FUNCTION_XFER_PRINTMGR_SCREEN:
				requestCrtioMsg.setCrtRequest('G');
				requestCrtioMsg.setPassFC('I');
				requestCrtioMsg.setDspFC('O');
				requestCrtioMsg.setScreen("UNPM.1");
				successful = true;
				break;

			case JOB_FUNCTION_XFER_REPORT_SCREEN:
				requestCrtioMsg.setCrtRequest('G');
				requestCrtioMsg.setPassFC('*');
				requestCrtioMsg.setDspFC('I');
				requestCrtioMsg.setScreen("@URS.2");

				// The report and submit transfers succeed only for a non-blank name of an existing
				// job; the break statements leave successful false.
				if (jobName != null && jobName.length() > 0) {
					if (!jobExists) {
						setMessage(EnvMsg.getUnivMsg(language,
								"Job %s Not Found", pad(jobName, JOB_NAME_LENGTH)));
						successful = false;
						break;
					} else {
						successful = true;
					}
				} else {
					setMessage(EnvMsg.getUnivMsg(language,
							"Field Is Required"));
					successful = false;
					break;
				}

				break;

			case JOB_FUNCTION_XFER_SUBMIT_SCREEN:
				requestCrtioMsg.setCrtRequest('G');
				requestCrtioMsg.setPassFC('I');
				requestCrtioMsg.setDspFC('S');
				requestCrtioMsg.setScreen("@URS.1");

				if (jobName != null && jobName.length() > 0) {
					if (!jobExists) {
						setMessage(EnvMsg.getUnivMsg(language,
								"Job %s Not Found", pad(jobName, JOB_NAME_LENGTH)));
						successful = false;
						break;
					} else {
						successful = true;
					}
				} else {
					setMessage(EnvMsg.getUnivMsg(language,
							"Field Is Required"));
					successful = false;
					break;
				}

				break;
			}

			// A field number found by validation or by the secured-field check is written into the
			// result so the screen can point at that field.
			if (errFieldNumber != -1)
				requestCrtioMsg.setCblFldNbr(errFieldNumber);
		} finally {
			// Cleanup runs on every path after the gen check-out: files are closed first, then the
			// gen area goes back to the pool and the field is cleared.
			closeDBFiles(m_openFiles);

			if (gen != null) {
				genFactory.checkIn(gen);
				gen = null;
			}
		}

		// Failure is reported only after cleanup; the message and the field number remain
		// available through the getters.
		if (!successful) {

			log.warn("process: Transaction not successful for FC: " + getFunctionString(func) + " on job: " + jobName);

			throw new TransactionException("PROCESSING_ERROR");

		}

		return requestCrtioMsg;
	}

	/*
	 * Close the given list of open DBFiles.
	 */
	private void closeDBFiles(List<DBFile> files) {
		// A close failure is logged with the file name and the loop continues, so one bad file
		// does not keep the others open.
		if (log.isDebugEnabled())
			log.debug("closing DBFiles, count: " + files.size());

		for (DBFile file : files) {
			if (file != null) {
				try {
					file.close();
					file = null;
				} catch (RuntimeException re) {
					log.warn("close failed for DBFile: "
							+ file.getRawDictFile().getName());
				}
			}
		}
	}

	/**
	 * Readable function names, used only in the failure log of process().
	 */
	private String getFunctionString(int func) {
		switch (func) {

		case JOB_FUNCTION_ADD:
			return "ADD";

		case JOB_FUNCTION_CHANGE:
			return "CHANGE";

		case JOB_FUNCTION_DELETE:
			return "DELETE";

		case JOB_FUNCTION_INQUIRE:
			return "INQUIRE";

		case JOB_FUNCTION_XFER_JOBSCHED_SCREEN:
			return "XFER_JOBSCHED_SCREEN";

		case JOB_FUNCTION_XFER_PRINTMGR_SCREEN:
			return "XFER_PRINTMGR_SCREEN";

		case JOB_FUNCTION_NEXT:
			return "NEXT";

		case JOB_FUNCTION_PREVIOUS:
			return "PREVIOUS";

		case JOB_FUNCTION_XFER_REPORT_SCREEN:
			return "XFER_REPORT_SCREEN";

		case JOB_FUNCTION_XFER_SUBMIT_SCREEN:
			return "XFER_SUBMIT_SCREEN";

		case JOB_FUNCTION_VALIDATE:
			return "VALIDATE";

		default:
			return "UNKNOWN";
		}
	}

	/**
	 * Get the processed job of the job request.
	 * 
	 * @return the processed JobRecord of the job request, possibly null
	 * @throws IllegalStateException
	 *             if process() has not been called yet
	 */
	public JobRecord getResultJob() {
		// The job may be null even after success, for example after an add refused for a duplicate
		// or after validate, which clears it.
		if (processingComplete)
			return job;
		else {
			log.warn("getResultJob: processing not completed, process() must be called first");
			throw new IllegalStateException("JobRequest.process() must be called first");
		}
	}

	/**
	 * Get the created or given crtio message that executed the job request.
	 * 
	 * @return the request crtio message
	 */
	public DynamicCrtioMsg getRequestCrtioMsg() {
		// Before process() this is the request message; after process() reaches createCrtioMsg it
		// is the result message.
		return requestCrtioMsg;
	}

	/**
	 * Returns true if the job request was processed sucessfully.
	 */
	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * Location of the marker file whose presence turns application validation off (see
	 * validationTurnedOff).
	 */
	public static String getParamTouchFilePath() {
		return paramTouchFilePath;
	}

	/**
	 * Returns the field number of the found validation error, -1 otherwise.
	 */
	public int getErrFieldNumber() {
		return errFieldNumber;
	}

	/**
	 * Called by validate with the reply's field number and by isAnyChangedFieldSecured with the
	 * index of the changed field.
	 */
	public void setErrFieldNumber(int errFieldNumber) {
		this.errFieldNumber = errFieldNumber;
	}

	/**
	 * Get the message associated with this JobRequest result. This is mostly
	 * for informational or error purposes.
	 */
	public String getMessage() {
		// Trimmed on the way out because message texts are often padded lookups.
		if (message != null)
			return message.trim();
		else
			return message;
	}

	/**
	 * Set the current message associated with this Job Request. This is used
	 * throughout the processing of the job request.
	 * 
	 * @param message
	 *            A String containing the new message.
	 */
	public void setMessage(String message) {
		if (log.isDebugEnabled())
			log.debug("setMessage: " + message);

		this.message = message;
	}

	private JobRecord getJob() {
		return job;
	}

	/**
	 * Helpers set job and jobStep in pairs so that createCrtioMsg sees a consistent record and
	 * step.
	 */
	private void setJob(JobRecord job) {
		this.job = job;
	}

	private void setJobStep(JobStep jobStep) {
		this.jobStep = jobStep;
	}

	private int getFunction() {
		// Only the first character matters, in either case; for example "next" gives
		// JOB_FUNCTION_NEXT.
		switch (functionCode.charAt(0)) {
		case 'A':
		case 'a':
			return JOB_FUNCTION_ADD;

		case 'C':
		case 'c':
			return JOB_FUNCTION_CHANGE;

		case 'D':
		case 'd':
			return JOB_FUNCTION_DELETE;

		case 'I':
		case 'i':
			return JOB_FUNCTION_INQUIRE;

		case 'J':
		case 'j':
			return JOB_FUNCTION_XFER_JOBSCHED_SCREEN;

		case 'M':
		case 'm':
			return JOB_FUNCTION_XFER_PRINTMGR_SCREEN;

		case 'N':
		case 'n':
			return JOB_FUNCTION_NEXT;

		case 'P':
		case 'p':
			return JOB_FUNCTION_PREVIOUS;

		case 'R':
		case 'r':
			return JOB_FUNCTION_XFER_REPORT_SCREEN;

		case 'S':
		case 's':
			return JOB_FUNCTION_XFER_SUBMIT_SCREEN;

		case 'V':
		case 'v':
			return JOB_FUNCTION_VALIDATE;

		default:
			return JOB_FUNCTION_UNKNOWN;
		}
	}

	/**
	 * The tokenizer returns each invalid character as its own token, so a valid name of two or
	 * more characters gives exactly one token. Example: "PAY RUN" gives "PAY", " ", "RUN", and the
	 * space leads to "Name Must Be Contiguous"; "PAY*1" gives the message naming '*'.
	 */
	private boolean isGoodJobName(String jobName) {
		StringTokenizer tokenizer = new StringTokenizer(jobName.trim(),
				invalidJobNameCharacters, true);

		boolean goodName = false;

		if (jobName.length() > 1) {
			goodName = (tokenizer.countTokens() == 1);
		} else if (jobName.length() == 1) {
			// A one-character name is valid only if that character is not in the invalid set; for
			// example "A" passes and "*" fails.
			goodName = (invalidJobNameCharacters.indexOf(jobName.charAt(0)) == -1);
		} else {
			// An empty name fails at once with a required-field message, before the token search
			// below.
			setMessage(EnvMsg.getUnivMsg(language, "Field Is Required"));
			goodName = false;
			return goodName;
		}

		if (!goodName) {
			String badToken = null;

			// The first token that starts with an invalid character becomes the reported
			// character.
			while (badToken == null & tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();

				if (invalidJobNameCharacters.indexOf(token.charAt(0)) >= 0) {
					badToken = token.substring(0, 1);
				}
			}

			if (badToken.equals(" ")) {
				setMessage(EnvMsg.getUnivMsg(language,
						"Name Must Be Contiguous"));
			} else {
				setMessage(EnvMsg.getUnivMsg(language,
						"Name Entered Can Not Contain A '%c'", badToken));
			}
		}

		return goodName;
	}

	/**
	 * Adds a single-step job with the given job name.
	 * 
	 * @param jobName
	 *            name for this job
	 * @return true if the job was added
	 */
	private boolean simpleAdd(String jobName) throws AgentException {
		// Order of checks: name syntax, then secured fields, then application validation, then
		// description defaulting, then the insert inside a transaction.
		boolean success = false;
		JobRecord job = null;

		try {
			if (!isGoodJobName(jobName))
				return false;

			// Any secured field that has a non-empty value in the request blocks the add;
			// isAnyAddedFieldSecured also marks the error on the request message.
			if (isAnyAddedFieldSecured()) {
				// set error message "Security Violation" and return
				setMessage(EnvMsg.getUnivMsg(language, "Security Violation", "Field is secured against Add function"));
				return false;
			}

			// The parameter block is built from the request message, with padding and a trailing
			// indicator.
			String params = getParams();

			/*
			 * Validate job maintenance fields.
			 */
			ValidationRequest validationRequest = new ValidationRequest();

			validationRequest.dataArea = dataArea;
			validationRequest.token = token;
			validationRequest.userName = ownerOSLogin;
			validationRequest.jobName = jobName;
			validationRequest.params = params;

			// Validation runs against the owner login and the new name before anything is written.
			if (!validate(validationRequest)) {
				log.error("simpleAdd: Application validation returned failure");
				return false;
			}

			/*
			 * Get a description if needed..
			 */
			String desc = getJobDescription();

			// The description counts as blank when it equals a run of spaces of the same length;
			// for example a 30-space field compares with SPACES.substring(0, 30). A blank
			// description is replaced by the program title.
			String nullString = SPACES.substring(0, desc.length());

			if (desc.equals(nullString))
				desc = lookupTitle(token, productLine, language);

			Map<String, Object> jobAttributes = new HashMap<String, Object>();

			jobAttributes.put(StdParm.JobName.id, jobName);
			jobAttributes.put(StdParm.JobOwner.id, ownerOSLogin);
			jobAttributes.put(StdParm.UserName.id, ownerOsId);
			jobAttributes.put(StdParm.DataArea.id, dataArea);
			jobAttributes.put(StdParm.ProductLine.id, productLine);
			jobAttributes.put(StdParm.Token.id, token);
			jobAttributes.put(StdParm.JobStepParameters.id, params);

			jobAttributes.put(StdParm.JobDescription.id, desc);
			// A single-step job is stored with step number 0 and next step key 0.
			jobAttributes.put(StdParm.JobStepNumber.id, 0);
			jobAttributes.put(StdParm.NextStepKey.id, 0);

			// pull the SystemCode from the request CrtioMsg
			jobAttributes.put(StdParm.SystemCode.id, requestCrtioMsg.getSystemCode());

			// The transaction starts just before the insert. It is ended only on success, and the
			// finally block rolls it back otherwise.
			gen.beginTransaction();
			m_genInTransaction = true;

			job = new JobRecord(gen, jobAttributes);
			success = job.add();

			if (!success) {
				log.error("simpleAdd failed for job: " + jobName);
			} else {
				gen.endTransaction();
				m_genInTransaction = false;

				if (log.isDebugEnabled())
					log.debug("simpleAdd: setting JobResult with JobRecord and JobStep for " + job.getJobName());

				setJob(job);
				setJobStep(job.getJobStep());

			}
		} finally {
			// The new job's files are queued for closing whether or not the add succeeded, and a
			// transaction still open after a failure is rolled back.
			if (job != null)
				m_openFiles.addAll(job.getOpenFiles());

			if (m_genInTransaction && !success) {
				gen.rollbackTransaction();
			}
		}

		return success;
	}

	/**
	 * inquire based on jobName
	 * 
	 * @param jobName
	 * @return the status returned by the JobRecord inquiry
	 */
	private int inquire(String jobName) throws AgentException {
		// Plain inquiries close the job's files at the end; see the two-argument form.
		return inquire(jobName, true);
	}

	private int inquire(String jobName, boolean closeFiles)
			throws AgentException {
		int nReturn = 0;
		JobRecord job = null;

		try {
			// A null name returns 0 without any lookup.
			if (jobName == null) {
				log.warn("inquire: null jobName");
				return nReturn;
			}

			if (log.isDebugEnabled()) {
				log.debug("inquire: creating Forward Range Iterator");
			}

			Map<String, Object> jobAttributes = new HashMap<String, Object>();

			jobAttributes.put(StdParm.JobOwner.id, ownerOSLogin);
			jobAttributes.put(StdParm.JobName.id, jobName);
			jobAttributes.put(StdParm.JobStepNumber.id, stepNumber);
			jobAttributes.put(StdParm.Token.id, token);
			jobAttributes.put(StdParm.DataArea.id, dataArea);

			job = new JobRecord(gen, jobAttributes);

			if (log.isDebugEnabled()) {
				log.debug("inquire: getting first JobRecord ");
			}

			nReturn = job.inquire();

			// Only a full match sets job and jobStep; other statuses leave the previous values in
			// place.
			if (nReturn == JobRecord.INQUIRE_JOB_FOUND) {
				setJob(job);
				setJobStep(job.getJobStep());
			}
		} catch (RuntimeException re) {
			if (job != null)
				m_openFiles.addAll(job.getOpenFiles());
		} finally {
			// keep files of a found job open when the caller asked for it
			if ((closeFiles || nReturn != JobRecord.INQUIRE_JOB_FOUND) && job != null)
				m_openFiles.addAll(job.getOpenFiles());
		}

		return nReturn;
	}

	/**
	 * Delete the current job unless it is running or has an action pending.
	 * 
	 * @return true if the job was deleted
	 */
	private boolean delete() throws AgentException {
		boolean success = false;

		try {
			// Running and suspended jobs cannot be deleted; both checks use the owner and job name
			// stored on the record.
			if (QueuedJob.hasRunningJob(job.getUserName(), job.getJobName())) {
				setMessage("Could Not Delete The Job, Job Is Running");
				return false;
			}

			if (QueuedJob.hasSuspendedJob(job.getUserName(), job.getJobName())) {
				setMessage("Could Not Delete The Job, Action Pending");
				return false;
			}

			gen.beginTransaction();
			m_genInTransaction = true;

			// The delete runs in a transaction that is ended only on success; the finally block
			// rolls it back otherwise and queues the job's files.
			success = job.delete();

			if (success) {
				gen.endTransaction();
				m_genInTransaction = false;
			}

		} finally {
			if (job != null) {
				m_openFiles.addAll(job.getOpenFiles());
			}

			if (m_genInTransaction && !success) {
				gen.rollbackTransaction();
			}
		}

		return success;
	}

	/**
	 * Updates the description and step parameters of the current job and its
	 * job step reports.
	 * 
	 * @return true if the job was changed
	 */
	private boolean changeJob() throws AgentException {
		boolean success = false;

		try {
			// Queued jobs cannot be changed; the user sees the padded job name in the message.
			if (QueuedJob.isQueuedJob(job.getUserName(), job.getJobName())) {
				setMessage(EnvMsg.getUnivMsg(language,
						"Job %.*s Can't Be Changed -- In Queue", pad(job.getJobName(), JOB_NAME_LENGTH)));

				return false;
			}

			/*
			 * Validate job maintenance fields.
			 */
			ValidationRequest validationRequest = new ValidationRequest();

			validationRequest.dataArea = dataArea;
			validationRequest.token = token;
			validationRequest.userName = ownerOSLogin;

			String jobName = job.getJobName();
			validationRequest.jobName = jobName;

			String desc = getJobDescription();
			String stepParams = getParams();

			validationRequest.params = stepParams;

			// The secured-field check runs before the transaction starts, so a refusal writes
			// nothing.
			if (isAnyChangedFieldSecured()) {
				// set error message "Security Violation" and return
				setMessage(EnvMsg.getUnivMsg(language, "Security Violation",
						"Field secured against Change action"));
				return false;
			}

			gen.beginTransaction();
			m_genInTransaction = true;

			// Validation runs inside the transaction; a failure leaves success false, so the
			// finally block rolls back.
			if (validate(validationRequest)) {
				job.setDescription(desc);

				JobStep jobStep = job.getJobStep();

				jobStep.setDescription(desc);
				jobStep.setParams(stepParams);

				job.setJobStep(jobStep);

				if (log.isDebugEnabled()) {
					log.debug("updating job: " + job.getJobName());
				}

				// The job record is written first. The reports are updated only if that succeeds,
				// because && stops the evaluation.
				success = job.update() && changeJobStepRpts(jobStep);

				if (success) {
					gen.endTransaction();
					m_genInTransaction = false;
	
					setJob(job);
					setJobStep(job.getJobStep());
				} else {
					// This text covers both a failed job update and a failed report update.
					setMessage(EnvMsg.getUnivMsg(language,
							"Could Not Change Job %.s Unknown Error During Update",
							pad(job.getJobName(), JOB_NAME_LENGTH)));
				}
			}
			else {
				log.error("changeJob: Application validation returned failure");
			}
		} finally {
			if (job != null)
				m_openFiles.addAll(job.getOpenFiles());

			if (m_genInTransaction && !success) {
				gen.rollbackTransaction();
			}
		}
		
		return success;
	}

	private boolean changeJobStep() throws AgentException {
		boolean success = false;

		try {
			if (QueuedJob.isQueuedJob(job.getUserName(), job.getJobName())) {
				log.warn("Unable to change jobstep, job exists in job queue: "
						+ job.getJobName());
				setMessage(EnvMsg.getUnivMsg(language,
						"Job %.*s Can't Be Deleted -- In Queue", pad(job.getJobName(), JOB_NAME_LENGTH)));

				return success;
			}

			JobStep jobStep = job.getJobStep();

			if (jobStep == null) {
				log.warn("Unable to change jobstep, jobstep not found: "
						+ job.getJobName());
				setMessage(EnvMsg.getUnivMsg(language,
						"MvRecToScr: No Step Record Found"));
				return success;
			}

			if (isAnyChangedFieldSecured()) {
				// set error message "Security Violation" and return
				setMessage(EnvMsg.getUnivMsg(language, "Security Violation",
						"Field secured against Change action"));
				return success;
			}

			String params = getParams();

			/*
			 * Validate job maintenance fields.
			 */
			ValidationRequest validationRequest = new ValidationRequest();

			// Validation uses the data area, token, user and name stored on the step rather than
			// those from the request, so the step is checked in its own context.
			validationRequest.dataArea = jobStep.getDataArea().trim();
			validationRequest.token = jobStep.getToken().trim();
			validationRequest.userName = jobStep.getUserName().trim();

			validationRequest.jobName = jobStep.getJobName().trim();
			validationRequest.params = params;

			if (!validate(validationRequest)) {
				log.error("changeJobStep: Application validation returned failure");
				return success;
			}

			gen.beginTransaction();
			m_genInTransaction = true;

			jobStep.setParams(params);
			jobStep.setDescription(this.getJobDescription());

			// The step record is updated first, then its reports; both must succeed before the
			// transaction is ended.
			success = jobStep.update();

			// Change job step reports
			if (success) {
				success = changeJobStepRpts(jobStep);
			}

			if (success) {
				gen.endTransaction();
				m_genInTransaction = false;

				setJobStep(jobStep);
			}
		} finally {
			if (job != null)
				m_openFiles.addAll(job.getOpenFiles());

			if (m_genInTransaction && !success) {
				gen.rollbackTransaction();
			}
		}

		return success;
	}

	private boolean changeJobStepRpts(JobStep jobStep) throws AgentException {
		boolean success = false;
		// One report object taken from the step is refilled and written for each report group in
		// the request.
		JobStepRpt jobStepRpt = jobStep.getJobStepRpt();

		/*
		 * Update the print report info of each report field set in the
		 * request.
		 */
		String jobStepRptCount = this.requestCrtioMsg.get(JOB_NBRRPTS_IDX);
		// The count comes from field 12 of the request. Example: "3" updates the groups at offsets
		// 0, 6 and 12, while 0 or 11 falls back to updating only the first. A non-numeric count
		// throws NumberFormatException.
		int rptCount = new Integer(jobStepRptCount).intValue();

		if (rptCount < 1 || rptCount > JOB_MAX_NBRRPTS) {
			log.warn("invalid jobsteprpt count specified: " + rptCount);
			rptCount = 1; // only update the first report
		}

		int offset = 0;

		for (int i = 0; i < rptCount; i++) {

			String prtFileName = this.requestCrtioMsg
					.get(JOB_FILENAME_IDX + offset);

			// Example: with token "AP100", an entered name "ap100out" leaves fileName "", while
			// "myrpt" gives "MYRPT".
			String fileName = "";

			/*
			 * Use an upper case version of the user entered print file name
			 * unless it already starts with the job step token.
			 */
			if (!prtFileName.toUpperCase().startsWith(
					jobStep.getToken().trim().toUpperCase())) {
				fileName = prtFileName.toUpperCase();
			}

			String prtFilePath = this.requestCrtioMsg
					.get(JOB_PRTPATH_IDX + offset);

			String dstGrp = null;

			String printerName = null;

			// Get Group Pointer type and trim it
			String grpPtr = this.requestCrtioMsg
					.get(JOB_TYPE_IDX + offset).trim();
			/*
			 * The group pointer type is "Dist Group", "Printer" or "None"; the
			 * next field holds the dist group name or printer name. Both
			 * dstGrp and printerName are "" if the request is "none".
			 */

			if (grpPtr == null
					|| grpPtr.trim().length() == 0
					|| grpPtr.equals(EnvMsg.getUnivPhrs(null,
							"None      ").trim()) || grpPtr.equals("None")) {
				// Blank, the translated "None" phrase or the literal "None" means neither a group
				// nor a printer.
				dstGrp = "";
				printerName = "";
			} else if (grpPtr.equalsIgnoreCase(EnvMsg.getUnivPhrs(null,
					"Dist Group").trim())) {
				// The type is compared without regard to case against the translated "Dist Group"
				// phrase, and the following field is then the group name.
				dstGrp = this.requestCrtioMsg.get(JOB_PTRGRP_IDX + offset);
				printerName = "";
			} else { // group ptr is printer
				// Any other type is treated as a printer, and the following field is then the
				// printer name.
				dstGrp = "";
				printerName = this.requestCrtioMsg.get(JOB_PTRGRP_IDX
						+ offset);
			}

			// The copies field must hold an integer, or this line throws NumberFormatException.
			Integer nCopies = new Integer(this.requestCrtioMsg.get(JOB_COPIES_IDX
					+ offset));
			Integer save = new Integer(0);

			String saveStr = this.requestCrtioMsg.get(JOB_SAVE_IDX + offset);

			// Save is 1 only for the exact text "Yes"; anything else stores 0.
			if (saveStr.equals("Yes")) {
				if (log.isDebugEnabled()) {
					log.debug("Setting save to YES: " + save);
				}

				save = new Integer(1);
			}

			Integer autoPrint = new Integer(0);

			// Naming a printer turns auto-print on; group and none destinations leave it 0.
			if (printerName != null && !printerName.equals("")) {
				autoPrint = new Integer(1);
			}

			// The same JobStepRpt object is refilled and written for each report. The first
			// failed update ends the loop and is returned.
			jobStepRpt.setJobStepRptFields(this.ownerOSLogin, job.getJobName(),
					this.stepNumber, prtFileName, prtFilePath, dstGrp,
					printerName, fileName, nCopies, save, autoPrint);

			success = jobStepRpt.updateJobStepRpt();
			if (!success)
				break;
			offset = offset + JOB_NUM_PRTFILE_INFO_FIELDS;
		}

		return success;
	}

	/**
	 * Position to the next or previous job of the owner with matching token
	 * and data area.
	 * 
	 * @param forward
	 *            true for next job false for previous job
	 * 
	 * @return returns true if a job is set, false otherwise
	 * 
	 */
	private boolean nextSimpleJob(boolean forward, String jobName)
			throws AgentException {
		// Positions from the given name in the chosen direction and walks records until one
		// matches the owner, has a simple job type, and has a step whose token and data area equal
		// this request's.
		boolean success = false;
		JobRecord job = null;

		try {
			Map<String, Object> jobAttributes = new HashMap<String, Object>();

			jobAttributes.put(StdParm.JobOwner.id, this.ownerOSLogin);
			jobAttributes.put(StdParm.JobName.id, jobName);
			jobAttributes.put(StdParm.DataArea.id, this.dataArea);
			jobAttributes.put(StdParm.Token.id, this.token);

			job = new JobRecord(gen, jobAttributes);

			if (log.isDebugEnabled())
				log.debug("nextSimpleJob: getting first JobRecord");

			// If positioning lands on the current job itself, the walk steps once more so the same
			// job is not returned.
			success = job.firstNlt(forward);

			if (success) {
				String tempJobName = job.getJobName().trim();

				if (tempJobName.equals(jobName))
					success = job.nextNlt();
			}

			while (success) {
				if (job == null) {
					success = false;
					break;
				}

				// Records of other owners are skipped without reading their steps.
				if (this.ownerOSLogin.equals(job.getUserName().trim())) {
					// The user is the same now look at the Step file
					// to see if the token and dataarea match

					if (log.isDebugEnabled())
						log
								.debug("Next/prev checking for matching job step data.");

					if (job.getType().intValue() == JobRecord.SIMPLEJOB) {
						// The step is read with this request's step number to compare its token
						// and data area, both trimmed and compared without regard to case.
						JobStep jobStep = this.findJobStep(job.getUserName(),
								job.getJobName());

						String jobStepToken = jobStep.getToken();
						String tmpDataArea = jobStep.getDataArea();

						if (jobStepToken != null
								&& this.token.equalsIgnoreCase(jobStepToken
										.trim())
								&& tmpDataArea != null
								&& this.dataArea.equalsIgnoreCase(tmpDataArea
										.trim())) {
							setJobStep(jobStep);

							if (log.isDebugEnabled()) {
								log.debug("nextSimpleJob: "
										+ "found matching JobRecord");
							}

							setJob(job);

							if (jobStep != null) {
								// The matching step's files are queued for closing at the end of
								// process().
								m_openFiles.addAll(jobStep.getOpenFiles());
							}

							break;
						} else {
							// no match, close file to prevent leaking
							if (jobStep != null)
								jobStep.closeJobStepFile();
						}
					}
				}

				if (log.isDebugEnabled()) {
					log.debug("nextSimpleJob: getting next JobRecord");
				}

				// Moves on in the direction chosen when positioning; the loop ends when no record
				// remains.
				success = job.nextNlt();
			}
		} finally {
			if (job != null)
				m_openFiles.addAll(job.getOpenFiles());
		}

		return success;
	}

	/**
	 * Right-pads with spaces up to the given width; for example pad("PAY", 10) is "PAY" followed
	 * by 7 spaces. Longer values are returned unchanged.
	 */
	private String pad(String val, int space) {
		if (space > val.length())
			return val + SPACES.substring(0, space - val.length());
		else
			return val;
	}

	/**
	 * Collects every field from "_f73" onward, takes the smallest start offset and the largest
	 * end, and copies that span of raw message bytes as the parameter block.
	 */
	private String getParams() {
		int count = 0;
		TranFld tranFld = null;
		boolean paramsStarted = false;
		int minOffset = Integer.MAX_VALUE;
		int maxEnd = Integer.MIN_VALUE;

		debug("Getting parameters...");
		debug(pad("Name", 20) + "\tId\t\tOffset\t\tSize\t\tValue");
		debug(pad("----", 20) + "\t--\t\t------\t\t----\t\t-----");

		Iterator i = requestCrtioMsg.getFldIterator();

		while (i.hasNext()) {
			tranFld = (TranFld) i.next();

			if (tranFld.id.equalsIgnoreCase(JOB_PARAMSTART_FIELD_ABBR)) {
				paramsStarted = true;
			}

			if (paramsStarted) {
				if (tranFld.offset < minOffset) {
					minOffset = tranFld.offset;
				}

				int fldEnd = tranFld.offset + tranFld.size;

				if (fldEnd > maxEnd) {
					maxEnd = fldEnd;
				}

				debug(pad(requestCrtioMsg.getFldName(count), 20) + "\t"
						+ requestCrtioMsg.getFldId(count) + "\t\t"
						+ tranFld.offset + "\t\t" + tranFld.size + "\t\t`"
						+ requestCrtioMsg.get(count) + "`");
			}

			count++;
		}

		String params = "";

		if (paramsStarted) {
			debug("minOffset = " + minOffset + ", maxEnd = " + maxEnd);

			// Example: fields at offset 100 with size 8 and at offset 108 with size 4 give
			// minOffset 100, maxEnd 112 and length 13.
			int length = maxEnd - minOffset + 1;
			byte[] crtio = requestCrtioMsg.getCrtioDataByteArray();

			params = new String(crtio,
					requestCrtioMsg.getTranOffset() + minOffset, length);

			debug("params = \"" + params + "\"");

			// if we didn't fill up all 2000 spaces of params then pad it with
			// space
			if (length <= JOB_PARAM_SIZE) {
				// Appends one space for each i1 from length+1 to 1996. For length 13 that is 1983
				// spaces, which gives 1996 characters before the 4-character indicator.
				for (int i1 = 0; i1 <= (JOB_PARAM_SIZE - 4); i1++) {
					if (i1 > length)
						params = params + " ";
				}
			}

			// append the trailing 4 character indicator
			if (jobStep != null && jobStep.getStepNumber() != 0)
				params = params + "0000";
			else if (isUpdate())
				params = params + "0050";
			else
				params = params + "  NA";
		}

		// When the Translate platform flag is set, the signed numeric fields in the block are
		// rewritten to the stored form.
		if (Translate.OS400) {
			params = adjustSignedParms(params);
			if (log.isDebugEnabled())
				log.debug("Adjusted params: " + params);
		}

		return params;
	}

	/**
	 * Debug output helper used by the parameter walks.
	 */
	private void debug(String s) {
		if (log.isDebugEnabled())
			log.debug(s);
	}

	/**
	 * The marker file lives in the system directory under the base directory constant.
	 */
	private static String paramTouchFilePath = Lawson.lawdir
			+ File.separator + "system" + File.separator + "NOPARAMVAL";

	/**
	 * The file is checked on each call, so creating or removing it takes effect without a restart.
	 */
	private boolean validationTurnedOff() {
		File paramTouchFile = new File(paramTouchFilePath);

		return paramTouchFile.exists();
	}

	/**
	 * Validates the request parameters for the given job.
	 */
	private boolean validate(JobRecord job) {
		// Builds the same request as add and change do, but from the stored job name, for the
		// validate function.
		ValidationRequest validationRequest = new ValidationRequest();

		validationRequest.dataArea = dataArea;
		validationRequest.token = token;
		validationRequest.userName = ownerOSLogin;
		validationRequest.jobName = job.getJobName();
		validationRequest.params = getParams();

		return validate(validationRequest);
	}

	/**
	 * Returns true when validation is switched off or when the reply reports no error. It returns
	 * false on an error reply or when the call cannot complete.
	 */
	private boolean validate(ValidationRequest validationRequest) {
		boolean rv = false; // Be one of the following:
							// true = validation turned off;
							// true = validation result is no error;
							// false = validation result is error

		if (validationTurnedOff()) {
			rv = true;

			// Even when validation is skipped, the message is set from a fixed error key so the
			// user sees a notice.
			setMessage(lookupErrMsg("\\LAPM 009"));

			if (log.isDebugEnabled()) {
				log.debug("validate: validation turned off; returning true");
			}

		} else {
			ValidationReply validationReply = new ValidationReply();
			// The external call fills the reply and returns whether validation ran at all.
			boolean validationComplete = LawsonJNI.validateJob(
					validationRequest, validationReply);

			if (validationComplete) {
				String message = validationReply.message;

				requestCrtioMsg.setMessage(message);

				// Reply texts that start with a backslash are error keys and are resolved through
				// lookupErrMsg; other texts are shown as they are.
				if (message.charAt(0) == '\\')
					message = lookupErrMsg(message);

				setMessage(message);
				setErrFieldNumber(validationReply.fieldNumber);

				if (log.isDebugEnabled()) {
					log.debug("validate message: " + message);
				}

				// The reply's error flag is inverted to give the result.
				rv = !validationReply.error;

				if (!rv) {
					log.error("validate: Application validation error detected: "
							+ validationReply.message
							+ " for field: "
							+ validationReply.fieldNumber);
				}
			} else {
				log.error("validate: unable to complete validation request, "
						+ "possible bad COBDIR setting.  Reply: "
						+ validationReply.message);
				// If validation cannot run, the result stays false and the user gets an
				// end-of-file message.
				setMessage(EnvMsg.getUnivMsg(language,
						"Validate:  EOF Encountered"));
			}
		}

		return rv;
	}

	/**
	 * Walks the fields from "_f73" in the same order as getParams, skipping alternate references,
	 * and keeps a running offset into the block. Each type 10 or 13 field is rewritten there.
	 */
	private String adjustSignedParms(String parms) {
		boolean paramsStarted = false;
		int parmOffSet = 0;

		Iterator i = requestCrtioMsg.getFldIterator();

		while (i.hasNext()) {
			TranFld tranFld = (TranFld) i.next();

			if (tranFld.id.equalsIgnoreCase(JOB_PARAMSTART_FIELD_ABBR)) {
				// this is the first parameter
				paramsStarted = true;
			}

			if (paramsStarted && !tranFld.altRef) {
				if (tranFld.type == 10 || tranFld.type == 13) {
					parms = adjustSignedFld(parms, parmOffSet, tranFld.size);
				}

				if (tranFld.type == 4 || tranFld.type == 6
						|| tranFld.type == 5) {
					// Types 4, 5 and 6 advance by 8 bytes regardless of size, and type 15 does not
					// advance. Others advance by size, plus 1 for type 2 and plus 2 when hasFN is
					// set. Example: a type 4 field, then a type 2 field of size 5 with hasFN,
					// leaves the offset at 8 + 5 + 1 + 2 = 16.
					parmOffSet += 8;
				} else if (tranFld.type != 15) {
					parmOffSet += tranFld.size;

					if (tranFld.type == 2) // need to account for decimal
						parmOffSet += 1;

					if (tranFld.hasFN)
						parmOffSet += 2;
				}
			}
		}

		return parms;
	}

	/**
	 * When the field's last byte is 0x2D it is marked negative. Every byte then shifts one place
	 * to the right, the first becomes 0x30, and the old last byte is dropped.
	 */
	private String adjustSignedFld(String parms, int parmOffSet, int size) {
		byte[] byteArr = parms.getBytes();
		boolean neg = false;

		if (byteArr[(parmOffSet + (size - 1))] == 0x2D)
			neg = true;

		byte[] tmpArr = new byte[parms.length()];

		for (int i = 0; i < parms.length(); i++) {
			if (i >= parmOffSet && i <= (parmOffSet + (size - 1))) {
				if (i == parmOffSet) // first digit becomes zero, rest shift right
					tmpArr[i] = 0x30;
				else
					tmpArr[i] = byteArr[(i - 1)];
			} else
				tmpArr[i] = byteArr[i];
		}

		if (neg) {
			byte b = Translate.toEbcdic(tmpArr[(parmOffSet + (size - 1))]);

			// For a negative field the new last byte is converted to EBCDIC, its 0x20 bit is
			// cleared, and it is converted back to ASCII.
			b = (byte) (b & ~0x20); /* clear zone bit 0x20 of the last byte */
			tmpArr[(parmOffSet + (size - 1))] = Translate.toAscii(b);
		}

		return new String(tmpArr);
	}

	/**
	 * Reverses adjustSignedFld. A last byte whose EBCDIC 0x20 bit is clear marks the field as
	 * negative and gets the bit back. The bytes then shift one place to the left, and the last
	 * byte becomes 0x2D when negative or 0x2B otherwise.
	 */
	private String unAdjustSignedFld(String parms, int parmOffSet, int size) {
		byte[] byteArr = parms.getBytes();
		boolean neg = false;

		if ((Translate.toEbcdic(byteArr[(parmOffSet + (size - 1))]) & 0x20) == 0) {
			neg = true;
			// set zone bit 0x20 of the last byte again
			byteArr[(parmOffSet + (size - 1))] = (byte) (Translate
					.toEbcdic(byteArr[(parmOffSet + (size - 1))]) | 0x20);
			byteArr[(parmOffSet + (size - 1))] = Translate
					.toAscii(byteArr[(parmOffSet + (size - 1))]);
		}

		byte[] tmpArr = new byte[parms.length()];

		for (int i = 0; i < parms.length(); i++) {
			if (i >= parmOffSet && i <= (parmOffSet + (size - 1))) {
				// shift the field left by one byte, dropping the leading zero
				if (i == parmOffSet || i <= (parmOffSet + (size - 1))) {
					tmpArr[i] = byteArr[(i + 1)];
				}
			} else
				tmpArr[i] = byteArr[i];
		}

		if (neg)
			tmpArr[(parmOffSet + (size - 1))] = 0x2D;
		else
			tmpArr[(parmOffSet + (size - 1))] = 0x2B;

		return new String(tmpArr);
	}

	/**
	 * Uses the same offset walk as adjustSignedParms, so both must advance identically for a
	 * stored block to read back correctly.
	 */
	private String unAdjustSignedParms(String parms) {
		boolean paramsStarted = false;
		int parmOffSet = 0;

		Iterator i = requestCrtioMsg.getFldIterator();

		while (i.hasNext()) {
			TranFld tranFld = (TranFld) i.next();

			if (tranFld.id.equalsIgnoreCase(JOB_PARAMSTART_FIELD_ABBR)) {
				// this is the first parameter
				paramsStarted = true;
			}

			if (paramsStarted && !tranFld.altRef) {
				if (tranFld.type == 10 || tranFld.type == 13) {
					parms = unAdjustSignedFld(parms, parmOffSet, tranFld.size);
				}

				if (tranFld.type == 4 || tranFld.type == 6
						|| tranFld.type == 5) {
					parmOffSet += 8;
				} else if (tranFld.type != 15) {
					parmOffSet += tranFld.size;

					if (tranFld.type == 2) // need to account for decimal
						parmOffSet += 1;

					if (tranFld.hasFN)
						parmOffSet += 2;
				}
			}
		}

		return parms;
	}

	/**
	 * Example: a message of a backslash followed by "XYZ 12" is looked up as category "XYZ",
	 * number "12" in the "GEN" area. A missing number or a failed lookup keeps the original text.
	 */
	private String lookupErrMsg(String message) {
		String errMsg = message;

		if (message.charAt(0) == '\\') {
			String errCat = null;
			String errNbr = null;
			StringTokenizer tokenizer = new StringTokenizer(message
					.substring(1));

			if (tokenizer.hasMoreTokens()) {
				errCat = tokenizer.nextToken();

				if (tokenizer.hasMoreTokens()) {
					errNbr = tokenizer.nextToken();

					try {
						errMsg = EnvMsg.getErrMsg("GEN", language, errCat,
								errNbr, null);
					} catch (Exception e) {
						log.warn("Lookup of '" + message + "' failed", e);
					}
				}
			}
		}

		return errMsg;
	}

	private String lookupTitle(String token, String productLine, String language)
	{
		// Starts from 29 spaces and asks the translator for the program title, first in the
		// session language and then, if that gives a blank or null title, in the default language.
		String descTitle = SPACES.substring(0, JOB_DESCRIPTION_LENGTH - 1);

		Translator translator = Translator.getInstance(language);

		descTitle = translator.translateTitle(productLine, token, descTitle);

		if (descTitle == null || descTitle.trim().equals("")) {
			// Has no title on local lang table - get it on default
			translator = Translator.getInstance("");
			descTitle = translator.translateTitle(productLine, token,
					descTitle);
		}

		// The title is cut to 30 characters to fit the description field.
		if (descTitle.length() > JOB_DESCRIPTION_LENGTH)
			descTitle = descTitle.substring(0, JOB_DESCRIPTION_LENGTH);

		return descTitle;
	}

	/**
	 * Builds the result message: the step layout for multi-step jobs, the request's locale,
	 * default values, and then header, report and parameter fields.
	 */
	private DynamicCrtioMsg createCrtioMsg() throws TransactionException {
		DynamicCrtioMsg crtioMsg = null;

		if (log.isDebugEnabled())
			log.debug("CreateResultMsg (crtioMsg) for " + dataArea + ", "
					+ token);

		try {
			if (productLine == null) {
				productLine = Dictionary.getProductLineName(dataArea);

				if (productLine == null) {
					throw new TransactionException("Unable to get productline "
							+ "for given dataArea: " + dataArea);
				}
			}

			if (multiStep) {
				crtioMsg = new DynamicCrtioMsg(productLine.toUpperCase(), token
						.toUpperCase(), stepNumber);
			} else {
				crtioMsg = new DynamicCrtioMsg(productLine.toUpperCase(), token
						.toUpperCase());
			}

			// Copies the request's date, time and number formats so values are shown as the user
			// entered them.
			setLocale(requestCrtioMsg, crtioMsg);

			crtioMsg.setDefaultValues();
		} catch (Exception e) {
			// Any failure while building the message is rethrown as a TransactionException
			// carrying the cause's text.
			log.error("Unable to create DynamicCrtioMsg for: " + productLine
					+ "/" + token);
			e.printStackTrace();
			throw new TransactionException(e.getMessage() + ", exception = "
					+ e);
		}

		// Header fields: the upper-cased token and function code, plus the translated button
		// labels.
		crtioMsg.set(JOB_TRANCODE_FIELD_IDX, token.toUpperCase()); // set transaction code

		crtioMsg.set(JOB_FUNCCODE_FIELD_IDX, functionCode.toUpperCase());

		crtioMsg.set(JOB_SUBMIT_IDX, EnvMsg.getUnivPhrs(language, "Submit"));
		crtioMsg.set(JOB_REPORT_IDX, EnvMsg.getUnivPhrs(language, "Reports"));
		crtioMsg.set(JOB_JOBSCH_IDX, EnvMsg.getUnivPhrs(language, "Job Sched"));
		crtioMsg.set(JOB_PRTMGR_IDX, EnvMsg.getUnivPhrs(language, "Print Mgr"));

		// With a job, the fields come from the stored records; without one, the request fields are
		// echoed.
		if (job != null) // job record/step exist, get results
		{
			if (log.isDebugEnabled())
				log.debug("Getting results for job: " + job.getJobName());

			crtioMsg.set(JOB_JOBNAME_FIELD_IDX, job.getJobName());

			// A simple job shows its own description; other types show the step description, when
			// a step is set.
			if (job.getType().intValue() == JobRecord.SIMPLEJOB) {
				crtioMsg.set(JOB_JOBDESC_FIELD_IDX, job.getDescription());
			} else if (jobStep != null)
				crtioMsg
						.set(JOB_JOBDESC_FIELD_IDX, jobStep.getDescription());

			crtioMsg.set(JOB_USERNAME_FIELD_IDX, ownerOsId);
			crtioMsg
					.set(JOB_LONGNAME_FIELD_IDX,
							ownerLongName != null ? ownerLongName : "UNKNOWN");

			if (jobStep != null) {
				if (log.isDebugEnabled())
					log.debug("JobStep dataArea = " + jobStep.getDataArea());
				crtioMsg.set(JOB_PRODLINE_FIELD_IDX, jobStep.getDataArea());
			}

			// Reports are read for the owner, the job name and this request's step number; at most
			// JOB_MAX_NBRRPTS of them are copied.
			JobStepRpt jobStepRpt = new JobStepRpt(job.getUserName().trim(), job
					.getJobName().trim(), this.stepNumber);

			boolean rptDef = jobStepRpt.first(gen);
			int nRpts = 0;

			while (rptDef) {
				if (log.isDebugEnabled())
					log
							.debug("CreateResultMsg: found jobsteprpt ("
									+ nRpts + ")");

				// Each report fills six fields starting at 13 + 6 × its position; the second
				// report starts at 19.
				int offset = nRpts * JOB_NUM_PRTFILE_INFO_FIELDS;

				nRpts++;

				crtioMsg.set(JOB_FILENAME_IDX + offset, jobStepRpt
						.getPrtFileName());

				// set distribution group or printer name (or none)

				String dstGrp = jobStepRpt.getDstGrp().trim();
				String printerName = jobStepRpt.getPrinterName().trim();

				/*
				 * In most cases we just want to reflect back the group pointer
				 * associated with the selected job step report.
				 * 
				 * For the FC=R case with a received group pointer other than
				 * "None" or blank, reflect back the group pointer as it was set
				 * in the request, so the user does not have to re-enter the
				 * printer destination.
				 */
				if (getFunction() == JOB_FUNCTION_XFER_REPORT_SCREEN
						&& !requestCrtioMsg.get(JOB_TYPE_IDX).equalsIgnoreCase(
						"none")
						&& !requestCrtioMsg.get(JOB_TYPE_IDX).trim().equals("")) {
					// For the report-screen transfer, when the first report's type in the request
					// is neither "none" nor blank, every report echoes the request's own type and
					// destination so they need not be entered again.
					crtioMsg.set(JOB_TYPE_IDX + offset, requestCrtioMsg
							.get(JOB_TYPE_IDX + offset));
					crtioMsg.set(JOB_PTRGRP_IDX + offset, // printer or group
							requestCrtioMsg.get(JOB_PTRGRP_IDX + offset));
				}

				else if (dstGrp.length() > 0) {
					if (log.isDebugEnabled())
						log.debug("createResultMsg: dstGrp = " + dstGrp);

					// Otherwise the stored group, then the stored printer, decides the type
					// phrase, and "None" is written when both are blank.
					crtioMsg.set(JOB_TYPE_IDX + offset, EnvMsg.getUnivPhrs(
							null, "Dist Group").trim());
					crtioMsg.set(JOB_PTRGRP_IDX + offset, // Group 
									dstGrp);
				} else if (printerName.length() > 0) {
					if (log.isDebugEnabled())
						log.debug("createResultMsg: printer = " + printerName);

					crtioMsg.set(JOB_TYPE_IDX + offset, EnvMsg.getUnivPhrs(
							null, "Printer   ").trim());
					crtioMsg.set(JOB_PTRGRP_IDX + offset, // Printer
									printerName);
				} else {
					if (log.isDebugEnabled())
						log
								.debug("createResultMsg: no printer or group selected");

					crtioMsg.set(JOB_TYPE_IDX + offset, EnvMsg.getUnivPhrs(
							null, "None      ").trim());
					crtioMsg.set(JOB_PTRGRP_IDX + offset, // Printer
							""); // none selected
				}

				String prtPath = jobStepRpt.getPrtFilePath();

				crtioMsg.set(JOB_PRTPATH_IDX + offset, prtPath);
				crtioMsg.set(JOB_COPIES_IDX + offset, jobStepRpt.getnCopies()
						.toString());

				int save = jobStepRpt.getSave();

				// A save value of 0 shows the "No" phrase; any other value shows "Yes".
				crtioMsg.set(JOB_SAVE_IDX + offset, save == 0 ? EnvMsg
						.getUnivPhrs(null, "No ") : EnvMsg.getUnivPhrs(null,
						"Yes"));

				rptDef = jobStepRpt.next(gen);

				if (rptDef) {
					// Reading stops at 10 reports even if more exist.
					if (nRpts >= JOB_MAX_NBRRPTS) {
						log.warn("Max jobsteprpts encountered: " + nRpts);
						rptDef = false;
					}
				}
			}

			// The report count written here is what changeJobStepRpts later reads back from field
			// 12.
			crtioMsg.set(JOB_NBRRPTS_IDX, new Integer(nRpts).toString());

			if (jobStep != null) {

				// The stored step parameters are spread back into the parameter fields.
				setJobParams(jobStep, crtioMsg);
			}

			if (jobStepRpt != null) {
				jobStepRpt.closeJobStepRptFile();
			}
		} else {
			// Without a job, the request values are copied in and the report count is set to 0.
			if (log.isDebugEnabled())
				log
						.debug("job is null; setting number of job reports to 0");

			// copy the request params into the result
			crtioMsg.setFlds(params);

			// number of jobsteprpts is 0
			crtioMsg.set(JOB_NBRRPTS_IDX, "0");
		}

		if (log.isDebugEnabled()) {
			log.debug("Return crtio message: " + message);
		}

		// The last message set during processing becomes the result message's text.
		crtioMsg.setMessage(message);

		return crtioMsg;
	}

	/**
	 * Reverse of getParams: each field from "_f73" onward is cut from the stored block at its
	 * offset relative to "_f73". Example: "_f73" at 300 and a field at 312 of size 8 read
	 * characters 12 to 20.
	 */
	private void setJobParams(JobStep jobStep, DynamicCrtioMsg msg) {
		int count = 0;
		TranFld tranFld = null;
		boolean paramsStarted = false;
		int minOffset = Integer.MAX_VALUE;

		String stepParams = jobStep.getParams();

		// When the Translate platform flag is set, signed fields are restored from the stored form
		// before slicing.
		if (Translate.OS400) {
			stepParams = unAdjustSignedParms(stepParams);
			if (log.isDebugEnabled())
				log.debug("unAdjusted params " + stepParams);
		}

		debug("Setting parameters...");
		debug(pad("Name", 20) + "\tId\t\tOffset\t\tSize\t\tValue");
		debug(pad("----", 20) + "\t--\t\t------\t\t----\t\t-----");

		Iterator i = msg.getFldIterator();

		while (i.hasNext()) {
			tranFld = (TranFld) i.next();

			if (tranFld.id.equalsIgnoreCase(JOB_PARAMSTART_FIELD_ABBR)) {
				paramsStarted = true;
				minOffset = tranFld.offset;
			}

			if (paramsStarted) {
				int offset = tranFld.offset - minOffset;
				int size = tranFld.size;

				if (offset >= 0 && size > 0) {
					String value = stepParams.substring(offset, offset + size);

					// Convert stored date/time values to user format;
					// "zero" values become blank.
					if (tranFld.type == 4) {
						if (this.validIntValue(value)) {
							if (value.equals("00000000"))
								value = "";
							else {
								UserDateYMD tmpDate = new UserDateYMD(value);
								value = tmpDate.userFormat(requestCrtioMsg
										.getDateFmt(), requestCrtioMsg
										.getDateSep());

								if (log.isDebugEnabled())
									log
											.debug("setJobParams: converted date type: "
													+ value);
							}
						}
					} else if (tranFld.type == 5) {
						// Type 5 values are formatted as periods and have no zero-to-blank rule.
						if (this.validIntValue(value)) {
							UserPeriod tmpVal = new UserPeriod(value);
							value = tmpVal.userFormat(requestCrtioMsg
									.getDateFmt(), requestCrtioMsg.getDateSep());

							if (log.isDebugEnabled())
								log
										.debug("setJobParams: converted date type: "
												+ value);
						}
					} else if (tranFld.type == 6) {
						// Type 6 "0000" becomes blank; other values are formatted as
						// anniversaries.
						if (this.validIntValue(value)) {
							if (value.equals("0000"))
								value = "";
							else {
								UserAnniversary tmpVal = new UserAnniversary(value);
								value = tmpVal
										.userFormat(requestCrtioMsg.getDateFmt(),
												requestCrtioMsg.getDateSep());

								if (log.isDebugEnabled())
									log
											.debug("setJobParams: converted date type: "
													+ value);
							}
						}
					}

					else if (tranFld.type == 11) {
						// Type 11 times of size 4 or 6 that are all zeros become blank; others are
						// formatted with the request's time separator.
						if (this.validIntValue(value)) {
							if ((tranFld.size == 4 && value.equals("0000"))
									|| (tranFld.size == 6 && value.equals("000000"))) // HHMM or HHMMSS
								value = "";
							else {
								UserTimeHMS tmpVal;

								tmpVal = new UserTimeHMS(value);
								value = tmpVal.userFormat(tranFld.size,
										requestCrtioMsg.getTimeSep());

								if (log.isDebugEnabled())
									log
											.debug("setJobParams: converted time type: "
													+ value);
							}
						}
					}

					// Blank values are not written, so those fields keep their defaults. Types 9,
					// 10, 12 and 13 go through the numeric setter.
					if (value != null && value.trim().length() > 0) {
						switch (tranFld.type) {
						case 9:
						case 10:
						case 12:
						case 13:

							msg.setNumericJobParam(count, value);

							break;

						default:
							msg.set(count, value);

							break;
						}
					}

					debug(pad(msg.getFldName(count), 20) + "\t"
							+ msg.getFldId(count) + "\t\t" + tranFld.offset + "\t\t"
							+ tranFld.size + "\t\t`" + value + "`");
				}
			}

			count++;
		}
	}

	/**
	 * Accepts only text that parses as a non-negative int. Example: "00001234" passes, "-5" fails,
	 * "12a" fails with a warning, and a value too large for an int also fails.
	 */
	private boolean validIntValue(String value) {
		if (value == null || value.trim().length() == 0) {
			log.debug("validIntValue: null or 0 length value");
			return false;
		} else {
			try {
				Integer intValue = new Integer(value);

				if (intValue.intValue() >= 0) {
					return true;
				} else {
					log.debug("validIntValue: invalid value: " + intValue);
				}
			} catch (Exception e) {
				log.warn("validIntValue: invalid int value: " + value);
			}
		}

		return false;
	}

	/*
	 * If any field that is present on our add screen is secured then bail on
	 * add.
	 */
	private boolean isAnyAddedFieldSecured() {
		// For each secured long name, the field id is found and the request map is checked.
		// Example: if a secured name maps to "_f8" and the request has "_f8" set to "PAYROLL", the
		// add is refused and the field is flagged on the request message.
		if (securedFields.size() <= 0)
			return false;

		String secLongname = null;
		String secFieldName = null;
		String fieldValue = null;

		Iterator secFieldIter = securedFields.iterator();

		while (secFieldIter.hasNext()) {
			secLongname = (String) secFieldIter.next();

			secFieldName = requestCrtioMsg.getFldId(secLongname);

			if (params.containsKey(secFieldName)) {
				fieldValue = (String) params.get(secFieldName);

				if (log.isDebugEnabled())
					log.debug("fieldValue for fc=Add is:" + fieldValue);

				// check for value; return null or 0-len as false
				if (fieldValue != null
						&& !fieldValue.equalsIgnoreCase("")) {
					if (log.isDebugEnabled())
						log
								.debug("isAnyAddedFieldSecured: "
										+ "secured field with value detected: "
										+ fieldValue);

					requestCrtioMsg.setErrorNbr(EnvMsg.PM_SECVIOL);
					requestCrtioMsg.setErrorCat("LAPM");

					requestCrtioMsg.setCblFldNbr(requestCrtioMsg
							.getFN(secFieldName));

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Compares the request with the stored job in three passes: description (index 8), report
	 * fields (13 to 72) and parameters (73 onward). Only secured fields are compared, and the
	 * first difference flags that field and returns true.
	 */
	private boolean isAnyChangedFieldSecured() {
		int count = 0;
		TranFld tranFld = null;
		String reqValue = null;
		String jobValue = null;
		String secFld = null;
		boolean breakOut = false;
		final int JOB_DESC_COMPARE_IDX = JOB_JOBDESC_FIELD_IDX;
		int minOffset = Integer.MAX_VALUE;

		// A copy is used because matched, unchanged names are removed as they are found, and
		// securedFields must stay intact.
		HashSet<String> localSecuredFields = new HashSet<String>(this.securedFields);

		if (securedFields.size() < 1)
			return false;

		debug("Checking parameters...");

		Iterator msgFldIt = requestCrtioMsg.getFldIterator();
		Iterator secFldIt = localSecuredFields.iterator();

		debug("Description check");
		debug(pad("req name/Desc", 30) + "   "
				+ pad("secFld name/job Desc", 30));
		debug(pad("-------------", 30) + "   "
				+ pad("--------------------", 30));

		/*
		 * See if any secured fields had their values changed compared to the
		 * existing job.
		 */
		while (msgFldIt.hasNext() && count <= JOB_NBRRPTS_IDX) {
			// Pass one walks indexes 0 to 12; only the description index is compared, and only if
			// it is secured.
			tranFld = (TranFld) msgFldIt.next();

			if (count == JOB_DESC_COMPARE_IDX) {
				breakOut = false;

				while (secFldIt.hasNext() && !breakOut) {
					secFld = (String) secFldIt.next();
					debug("-" + pad(tranFld.name, 30) + "-" + "   " + "-"
							+ pad(secFld, 30) + "-");

					if (tranFld.name.equalsIgnoreCase(secFld)) {
						debug("tranFld/secFld match found");

						String reqDesc = getJobDescription().trim();

						// get the job description from existing job
						String jobDesc = job.getDescription().trim();

						debug("*" + pad(reqDesc, 30) + "*" + "   " + "*"
								+ pad(jobDesc, 30) + "*");

						if (!reqDesc.equals(jobDesc)) {
							debug("reqDesc/jobDesc change found");

							setErrFieldNumber(count);
							return true;
						} else {
							secFldIt.remove();
							breakOut = true;
						}
					}
				}

				// The iterator is restarted after each field so every remaining secured name is
				// tried against the next one.
				secFldIt = localSecuredFields.iterator();
			}

			count++;
		}

		// If the message has fewer header fields than expected, no report or parameter comparison
		// is done.
		if (count != (JOB_FILENAME_IDX)) {
			debug("count does not equal JOB_FILENAME_IDX. count:" + count);
			return false;
		}

		JobStepRpt jobStepRpt = new JobStepRpt(job.getUserName().trim(), job
				.getJobName().trim(), this.stepNumber);
		boolean rptDef = jobStepRpt.first(gen);
		int paramPos = 0;

		debug("job step report parameters");
		debug(pad("req name/Value", 30) + "   "
				+ pad("secFld name/job Value", 30));
		debug(pad("--------------", 30) + "   "
				+ pad("---------------------", 30));

		while (msgFldIt.hasNext() && count < JOB_PARAMSTART_IDX) {
			tranFld = (TranFld) msgFldIt.next();

			// Report fields are compared only while a stored report exists; fields past the last
			// stored report are not checked.
			if (rptDef) {
				breakOut = false;
				// Report fields run from 13 to 72 in groups of six, and paramPos picks the stored
				// report value to compare. Example: count 20 gives (20 - 13) % 6 = 1, which is
				// compared with the stored destination type.
				paramPos = (count - JOB_FILENAME_IDX) % JOB_NUM_PRTFILE_INFO_FIELDS;

				while (secFldIt.hasNext() && !breakOut) {
					secFld = (String) secFldIt.next();
					debug("-" + pad(tranFld.name, 30) + "-" + "   " + "-"
							+ pad(secFld, 30) + "-");

					if (tranFld.name.equalsIgnoreCase(secFld)) {
						debug("tranFld/secFld match found");
						reqValue = requestCrtioMsg.get(count).trim();

						switch (paramPos) {
						case 0:
							jobValue = jobStepRpt.getPrtFileName().trim();
							break;
						case 1:
							jobValue = jobStepRpt.getDstGrp().trim().length() > 0 ? EnvMsg.getUnivPhrs(null, "Dist Group").trim()
									: jobStepRpt.getPrinterName().trim().length() > 0 ? EnvMsg.getUnivPhrs(null, "Printer   ").trim()
									: EnvMsg.getUnivPhrs(null, "None      ").trim();
							break;
						case 2:
							jobValue = jobStepRpt.getDstGrp().trim().length() > 0 ? jobStepRpt.getDstGrp().trim()
									: jobStepRpt.getPrinterName().trim();
							break;
						case 3:
							jobValue = new Integer(jobStepRpt.getnCopies()
									.intValue()).toString().trim();
							break;
						case 4:
							jobValue = EnvMsg.getUnivPhrs(null, jobStepRpt.getSave()
									.intValue() == 0 ? "No " : "Yes").trim();
							break;
						case 5:
							jobValue = jobStepRpt.getPrtFilePath().trim();
							break;
						default:
							jobValue = "";
							break;
						}

						debug("*" + pad(reqValue, 30) + "*" + "   " + "*"
								+ pad(jobValue, 30) + "*");

						if (!reqValue.equals(jobValue)) {
							debug("reqValue/jobValue change found");

							setErrFieldNumber(count);
							jobStepRpt.closeJobStepRptFile();
							return true;
						} else {
							secFldIt.remove();
							breakOut = true;
						}
					}
				}

				secFldIt = localSecuredFields.iterator();

				// After the sixth field of a group, the stored report advances to match the next
				// group.
				if (paramPos == JOB_NUM_PRTFILE_INFO_FIELDS - 1)
					rptDef = jobStepRpt.next(gen);
			}

			count++;
		}

		if (jobStepRpt != null) {
			jobStepRpt.closeJobStepRptFile();
		}

		// A message that ends before the parameter block returns false without comparing
		// parameters.
		if (count != (JOB_PARAMSTART_IDX)) {
			debug("count does not equal JOB_PARAMSTART_IDX. count:" + count);
			return false;
		}

		debug("job parameters");
		debug(pad("req name/Value", 30) + "   "
				+ pad("secFld name/job Value", 30));
		debug(pad("--------------", 30) + "   "
				+ pad("---------------------", 30));

		// Both blocks are sliced at the same field offsets relative to "_f73"; the request block
		// is rebuilt by getParams and the stored one comes from the current step.
		String reqParams = getParams();
		String jobParams = jobStep.getParams();

		// The loop ends when no secured names remain, so an unsecured tail is never sliced.
		while (msgFldIt.hasNext() && secFldIt.hasNext()) {
			tranFld = (TranFld) msgFldIt.next();

			if (tranFld.id.equalsIgnoreCase(JOB_PARAMSTART_FIELD_ABBR)) {
				minOffset = tranFld.offset;
			}

			breakOut = false;

			while (secFldIt.hasNext() && !breakOut) {
				secFld = (String) secFldIt.next();
				debug("-" + pad(tranFld.name, 30) + "-" + "   " + "-"
						+ pad(secFld, 30) + "-");

				if (tranFld.name.equalsIgnoreCase(secFld)) {
					debug("tranFld/secFld match found");
					int offset = tranFld.offset - minOffset;
					int size = tranFld.size;

					// A field before "_f73" or of zero size is logged and skipped, but its secured
					// name is still removed.
					if (offset < 0 || size <= 0) {
						debug("@@@ Error: ");
						debug("    tranFld.name: " + tranFld.name);
						debug("          offset: " + offset);
						debug("            size: " + size);
					} else {
						reqValue = reqParams.substring(offset,
								offset + size);
						jobValue = jobParams.substring(offset,
								offset + size);

						debug("*" + pad(reqValue, 30) + "*" + "   " + "*"
								+ pad(jobValue, 30) + "*");

						if (!reqValue.equals(jobValue)) {
							debug("reqValue/jobValue change found");

							setErrFieldNumber(count);
							return true;
						}
					}

					secFldIt.remove();
					breakOut = true;
				}
			}

			secFldIt = localSecuredFields.iterator();

			count++;
		}
		return false;
	}

	/*
	 * Gets the program's update-able attribute.
	 */
	private boolean isUpdate() {
		// Only steps of type 0 are looked up. The program record is found by product line and
		// token through index PGMSET2, and an IsUpdate value of "0" means false.
		if (jobStep == null || jobStep.getType() != 0)
			return false;

		DBFile programFile = null;

		try {
			programFile = gen.openFile("program", 0, 0);
			if (programFile == null)
				return false;

			try {
				gen.beginTransaction();
				int indexPgmSet2 = programFile.getIndexNbr("PGMSET2");
				DBField[] keyFields = programFile.getIndexFields(indexPgmSet2);
				DBKey[] keys = new DBKey[keyFields.length];
				keys[0] = keyFields[0].makeKey(this.productLine);
				keys[1] = keyFields[1].makeKey(this.token);
				DBField isUpdateField = programFile.getField("IsUpdate");
				DBRecord programRec = null;
				programRec = programFile.find(indexPgmSet2, keys);
				String isUpdate = isUpdateField.getString(programRec, 0);
				gen.endTransaction();

				if (isUpdate.equals("0")) {
					return false;
				} else {
					return true;
				}

			} catch (RuntimeException re) {
				// A read failure rolls back the read transaction and returns false; other
				// exceptions are logged and also give false.
				gen.rollbackTransaction();
				return false;
			}
		} catch (Exception e) {
			log.error("Could not read program record in getParams", e);
		} finally {
			if (programFile != null) {
				// The program file is queued for closing at the end of process().
				m_openFiles.add(programFile);
			}
		}

		return false;
	}

	/**
	 * Find the job step for the given user and job name.
	 * 
	 * @param tmpUserName
	 *            the os name of the job step to find
	 * @param tmpJobName
	 *            the job name of the job step to find
	 * @return the JobStep for this user/job after its inquiry
	 */
	private JobStep findJobStep(String tmpUserName, String tmpJobName)
			throws AgentException {
		// The step is read with this request's step number, not a number stored on the job.
		JobStep tmpJobStep = null;

		tmpJobStep = new JobStep(gen, tmpUserName, tmpJobName, this.stepNumber);
		tmpJobStep.inquire();

		return tmpJobStep;
	}

	/*
	 * Copy the locale settings of the request message to the result message.
	 */
	private void setLocale(DynamicCrtioMsg reqMsg, DynamicCrtioMsg crtioMsg) {
		// Nothing is copied unless both messages exist; process() always passes the request
		// message here.
		if (reqMsg != null && crtioMsg != null) {
			crtioMsg.setDateFmt(reqMsg.getDateFmt());
			crtioMsg.setDateSep(reqMsg.getDateSep());
			crtioMsg.setTimeFmt(reqMsg.getTimeFmt());
			crtioMsg.setTimeSep(reqMsg.getTimeSep());
			crtioMsg.setCommaSep(reqMsg.getCommaSep());
			crtioMsg.setDecimalSep(reqMsg.getDecimalSep());
			crtioMsg.setCurrencySym(reqMsg.getCurrencySym());
			crtioMsg.setPercentSym(reqMsg.getPercentSym());
			crtioMsg.setSufCurrencySym(reqMsg.isSufCurrencySym());
			crtioMsg.setPfxSign(reqMsg.isPfxSign());
		}
	}

	/**
	 * Returns the raw description field of the request message, untrimmed; callers trim when they
	 * compare.
	 */
	private String getJobDescription() {
		return this.requestCrtioMsg.get(JOB_JOBDESC_FIELD_IDX);
	}
}
