package com.lorrovia.ios.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A string-backed constant set. Each instance carries a fixed id, and that id, not the Java field
 * name, is the parameter name. Examples are FileUsage carrying "usage" and ReportLayout carrying
 * "layout". The class does not override equals, so two instances that share an id are still
 * different objects. Compare on id to treat them as the same parameter.
 */
public class StdParm {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/StdParm.java,v 1.1.6.1.2.34 2009/09/15 02:45:23 asmith Exp $";

	/**
	 * Constructor to define and initialize an immutable String Enum.
	 * @param enumStr String value of this Enum
	 */
	protected StdParm(String enumStr) {
		// The constructor is protected, so only subclasses and this package can create new
		// parameters.
		id = enumStr;
	}

	/**
	 * Returns the String id value for this StdParm object.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Because toString returns id, string concatenation and String.valueOf produce the
		// parameter name.
		return id;
	}

	/**** Start of Standard Parameters ****/
	public static final StdParm StartKey = new StdParm("startKey");
	public static final StdParm FileName = new StdParm("fileName");
	public static final StdParm IndexName = new StdParm("indexName");
	public static final StdParm MaxRecords = new StdParm("maxRecords");
	public static final StdParm OutType  = new StdParm("outType");
	public static final StdParm ProductLine = new  StdParm("productLine");
	public static final StdParm DataArea = new  StdParm("dataArea");
	public static final StdParm SystemCode = new  StdParm("systemCode");
	public static final StdParm Token = new  StdParm("token");
	public static final StdParm SECTION= new  StdParm("section");
	public static final StdParm FilePrefix = new StdParm("filePrefix");
	public static final StdParm KeyUsage = new StdParm("keyUsage");
	/**
	 * Returns a Map of the standard StdParm.
	 * @return Map with Keys being the standard parameter names and Values being the StdParm Id.
	 */
	public static Map<String,String> getStdParms() {
		Map<String,String> map = new HashMap<String,String>();
		// Keys are the short request names, such as "_SK", and values are ids. For example, "_SK"
		// maps to "startKey".
		map.put("_SK",StartKey.id);
		map.put("_FN",FileName.id);
		map.put("_IN",IndexName.id);
		map.put("_MAXRECS",MaxRecords.id);
		map.put("_OUT",OutType.id);
		map.put("_PDL",ProductLine.id);		
        map.put("_SYS",SystemCode.id);		
		map.put("_TKN",Token.id);
		map.put("_SECTION",SECTION.id);
		// AttachmentCategory and AttachmentType are declared further down the class. This works
		// because their values are read when the method runs, after class initialization. A call
		// from a static initializer placed above those fields would see null.
		map.put("_ATYP",AttachmentCategory.id);
		map.put("_AUDT",AttachmentType.id);
		// A new HashMap is returned each time, so the per-service getters below can add entries
		// without changing what other callers receive.
		return map;
	}	/**** End of Standard Parameters ****/

	/**** Start of Standard Map Key Parameters ****/
	public static final StdParm Action = new StdParm("action");
	public static final StdParm Display = new StdParm("display");
	public static final StdParm JobOwner = new StdParm("jobOwner");
	public static final StdParm JobName = new StdParm("jobName");
	public static final StdParm JobQueue = new StdParm("jobQueue");
	public static final StdParm StartDate = new StdParm("startDate");
	public static final StdParm StartTime = new StdParm("startTime");
	public static final StdParm StopDate = new StdParm("stopDate");
	public static final StdParm SubmitUser = new StdParm("submitUser");
	public static final StdParm UserName = new StdParm("userName");
	public static final StdParm jobStatus = new StdParm("jobStatus");
	public static final StdParm FieldName = new StdParm("fieldName");
	public static final StdParm FieldSize = new StdParm("fieldSize");
	public static final StdParm CreateDate = new StdParm("createDate");
	public static final StdParm CreateTime = new StdParm("createTime");
	public static final StdParm DistributionGroup = new StdParm("distributionGroup");
	public static final StdParm PrintFileName = new StdParm("printFileName");
	public static final StdParm PrintFilePath = new StdParm("printFilePath");
	public static final StdParm ReportOwner = new StdParm("reportOwner");
	public static final StdParm ReportUser = new StdParm("reportUser");
	public static final StdParm Printer = new StdParm("printer");
	public static final StdParm NumCopies = new StdParm("numCopies");
	public static final StdParm PrinterDescription = new StdParm("printerDescription");
	public static final StdParm PrinterCommand = new StdParm("printerCommand");
	public static final StdParm PrinterGroup = new StdParm("printerGroup");
	public static final StdParm PrinterGroupDescription = new StdParm("printerGroupDescription");
	public static final StdParm PrinterGroupType = new StdParm("printerGroupType");
	public static final StdParm JobType = new StdParm("jobType");
	public static final StdParm WorkFileName = new StdParm("workFileName");
	public static final StdParm StepType = new StdParm("stepType");
	public static final StdParm HasReport = new StdParm("hasReport");
	public static final StdParm IsRecurring = new StdParm("isRecurring");
	public static final StdParm Frequency = new StdParm("frequency");
	public static final StdParm GracePeriod = new StdParm("gracePeriod");
	public static final StdParm LastSubmitDate = new StdParm("lastSubmitDate");
	public static final StdParm LateFlag = new StdParm("lateFlag");
	public static final StdParm NextRunDate = new StdParm("nextRunDate");
	public static final StdParm SequenceNumber = new StdParm("sequenceNumber");
	public static final StdParm RunTime = new StdParm("runTime");
	public static final StdParm CopyToJobOwner = new StdParm("copyToJobOwner");
	public static final StdParm CopyToJobName = new StdParm("copyToJobName");
	public static final StdParm JobNumber = new StdParm("jobNumber");
	public static final StdParm ActStartDate = new StdParm("actStartDate");
	public static final StdParm ActStartTime = new StdParm("actStartTime");
	public static final StdParm StopTime = new StdParm("stopTime");
	public static final StdParm RunningStepNumber = new StdParm("runningStepNumber");
	public static final StdParm ProcessId = new StdParm("processId");
	public static final StdParm State = new StdParm("state");
	public static final StdParm NumRecords = new StdParm("numRecords");
	public static final StdParm MaxRecordCount = new StdParm("maxRecordCount");
	public static final StdParm MaxStepsPerJob = new StdParm("maxStepsPerJob");
	public static final StdParm HasMoreRecords = new StdParm("hasMoreRecords");
	public static final StdParm Filter = new StdParm("filter");
	public static final StdParm FirstStepOnly = new StdParm("firstStepOnly");
	public static final StdParm WorkFilePath = new StdParm("workFilePath");
	public static final StdParm JobDescription = new StdParm("jobDescription");
	public static final StdParm NextStepKey = new StdParm("nextStepKey");
	public static final StdParm JobStepDescription = new StdParm("jobStepDescription");
	public static final StdParm JobStepKey = new StdParm("jobStepKey");
	public static final StdParm JobStepNumber = new StdParm("jobStepNumber");
	public static final StdParm JobStepType = new StdParm("jobStepType");
	public static final StdParm JobStepParams = new StdParm("jobStepParams");
	public static final StdParm MachineName = new StdParm("machineName");
	public static final StdParm JobStepParameters = new StdParm("jobStepParameters");
	public static final StdParm IntRptServer = new StdParm("intRptServer");
	public static final StdParm JobStepTranSize = new StdParm("jobStepTranSize");
	public static final StdParm hasCSVAttributes = new StdParm("hasCSVAttributes");
	public static final StdParm hasParameters = new StdParm("hasParameters");
	
	public static final StdParm FieldType = new StdParm("fieldType");
	public static final StdParm findFld = new StdParm("findFld");
	public static final StdParm isFilter = new StdParm("isFilter");
	public static final StdParm objName = new StdParm("objName");
	public static final StdParm lastUsed = new StdParm("lastUsed");
	public static final StdParm srmodOff = new StdParm("srmodOff");
	public static final StdParm keyNbr = new StdParm("keyNbr");
	public static final StdParm ruleId = new StdParm("ruleId");
	public static final StdParm drillType = new StdParm("drillType");
	public static final StdParm lineKeyNbr = new StdParm("lineKeyNbr");
	public static final StdParm prevPage = new StdParm("prevPage");
	public static final StdParm screenKeyNbr = new StdParm("screenKeyNbr");
	public static final StdParm profileValues = new StdParm("profileValues");

	public static final StdParm AttachmentNbr = new StdParm("attachmentNbr");
	public static final StdParm LIndex = new StdParm("lIndex");
	public static final StdParm AttachmentCategory = new StdParm("attachmentCategory");
	public static final StdParm AttachmentType = new StdParm("attachmentType");
	public static final StdParm AttachmentName = new StdParm("attachmentName");
	public static final StdParm ModifiedDate = new StdParm("modifiedDate");
	public static final StdParm ModifiedTime = new StdParm("modifiedTime");
	public static final StdParm AttachmentText = new StdParm("attachmentText");
	public static final StdParm AttachmentSize = new StdParm("attachmentSize");
	public static final StdParm HeaderSize = new StdParm("headerSize");
	public static final StdParm CreateUser = new StdParm("createUser");
	public static final StdParm ModifiedUser = new StdParm("modifiedUser");
	public static final StdParm UrlScheme = new StdParm("urlScheme");	
	public static final StdParm ProgramCode = new StdParm("programCode");
	public static final StdParm MiscOpts = new StdParm("miscOpts");
	public static final StdParm PCFileName = new StdParm("pcFileName");
	public static final StdParm JobStepWrkType = new StdParm("jobStepWrkType");
	public static final StdParm FileHeader = new StdParm("fileHeader");
	public static final StdParm XltHeader = new StdParm("xltHeader");
	public static final StdParm FieldSeparator = new StdParm("fieldSeparator");
	public static final StdParm DateFormat = new StdParm("dateFormat");
	public static final StdParm DateSeparator = new StdParm("dateSeparator");
	public static final StdParm TimeSeparator = new StdParm("timeSeparator");
	public static final StdParm DecimalSeparator = new StdParm("decimalSeparator");
	public static final StdParm ThousandSeparator = new StdParm("thousandSeparator");
	public static final StdParm QuoteCharacter = new StdParm("quoteCharacter");
	public static final StdParm FileTerminator = new StdParm("fileTerminator");
	public static final StdParm LineTerminator = new StdParm("lineTerminator");
	/**
	 * Several ids here do not match their field names: FileUsage is "usage", ReportLayout is
	 * "layout", IndexingStatus is "indexing", RepositoryGroups is "group" and FormData is "data".
	 * Use the id whenever text is compared.
	 */
	public static final StdParm FileUsage = new StdParm("usage");
	public static final StdParm AutoDownload = new StdParm("autoDownload");
	public static final StdParm WorkFileType = new StdParm("workFileType");
	public static final StdParm LibraryName = new StdParm("libraryName");
	public static final StdParm ReportType = new StdParm("reportType");
	public static final StdParm ReportLayout = new StdParm("layout");
	public static final StdParm DeliveryType = new StdParm("deliveryType");
	public static final StdParm StartPage = new StdParm("startPage");
	public static final StdParm NumberPages = new StdParm("numberPages");
	public static final StdParm TotalPages = new StdParm("totalPages");
	public static final StdParm IncludeParameters = new StdParm("includeParameters");
	public static final StdParm AutoPrint = new StdParm("autoPrint");
	public static final StdParm Save = new StdParm("save");
	public static final StdParm Filler = new StdParm("filler");

	public static final StdParm DestinationType = new StdParm("destinationType");
	public static final StdParm Destination = new StdParm("destination");
	public static final StdParm DistGroupType = new StdParm("distGroupType");
	public static final StdParm UserGroupType = new StdParm("userGroupType");
	
	public static final StdParm SearchTerm = new StdParm("searchTerm");
	public static final StdParm SearchQuery = new StdParm("searchQuery");
	public static final StdParm IndexingStatus = new StdParm("indexing");
	public static final StdParm MaxResults = new StdParm("maxResults");
	public static final StdParm SearchRepository = new StdParm("searchRepository");
	public static final StdParm RepositoryGroups = new StdParm("group");
	
	public static final StdParm DistListName = new StdParm("listName");
	public static final StdParm DistListDescription = new StdParm("listDescription");
	/**
	 * The ids "groupName" and "groupDescription" are also used by JobQueueGroupName and
	 * JobQueueGroupDescription. A map keyed by id cannot keep the two apart.
	 */
	public static final StdParm DistGroupName = new StdParm("groupName");
	public static final StdParm DistGroupDescription = new StdParm("groupDescription");
	public static final StdParm GroupMemberName = new StdParm("memberName");
	public static final StdParm GroupMemberDescription = new StdParm("memberDescription");
	public static final StdParm GroupMemberType = new StdParm("memberType");	
	
	public static final StdParm JobQueueName = new StdParm("queueName");
	public static final StdParm JobQueueMaxJobs = new StdParm("maxJobs");
	public static final StdParm JobQueueMaxUpdateJobs = new StdParm("maxUpdateJobs");
	public static final StdParm JobQueueStatus = new StdParm("queueStatus");
	public static final StdParm JobQueuePriority = new StdParm("queuePriority");
	public static final StdParm JobQueueGroupName = new StdParm("groupName");
	public static final StdParm JobQueueGroupDescription = new StdParm("groupDescription");

	public static final StdParm FormData = new StdParm("data");
	public static final StdParm FormFolder = new StdParm("folder");
	/**
	 * FormRoleName, FormUserName, FormTargetRoleName and FormTargetUserName all have the id
	 * "targetName". FormSourceRoleName and FormSourceUserName share "sourceName". FormType and
	 * FormTargetType share "targetType".
	 */
	public static final StdParm FormRoleName = new StdParm("targetName");
	public static final StdParm FormUserName = new StdParm("targetName");
	public static final StdParm FormType = new StdParm("targetType");
	public static final StdParm FormSourceRoleName = new StdParm("sourceName");
	public static final StdParm FormSourceUserName = new StdParm("sourceName");
	public static final StdParm FormSourceType = new StdParm("sourceType");

	public static final StdParm FormTargetRoleName = new StdParm("targetName");
	public static final StdParm FormTargetUserName = new StdParm("targetName");
	public static final StdParm FormTargetType = new StdParm("targetType");
	public static final StdParm TokenTitle = new StdParm("title");
	public static final StdParm TokenCategory = new StdParm("category");
	

	/**
	 * This is set once in the constructor and never changes, because the field is final.
	 */
	public final String id;

	/**
	 * Returns a Map of the standard StdParm for Report Services.
	 * @return Map with Keys being the Standard Report Parameters and Values being the StdParm Id.
	 */
	public static Map<String,String> getReportStdParms() {
		// This starts from a new copy of the standard map and adds the report-specific keys. The
		// added keys are written without the leading underscore that the standard keys use.
		Map<String,String> map = StdParm.getStdParms();
		map.put("PROD",DataArea.id);
		map.put("TOKEN",Token.id);
		map.put("JOBOWNER",JobOwner.id);
		map.put("PRINTFILENAME",PrintFileName.id);
		map.put("PRINTFILEPATH",PrintFilePath.id);
		return map;
	}

	/**
	 * Returns a Map of the standard StdParm for PrintReport Service.
	 * @return Map with Key being the Standard PrintReport Parameter and Value being the StdParm Id.
	 */
	public static Map getPrintReportStdParms() {
		// This returns the standard map unchanged. The raw Map return type drops the String
		// generics for callers. The same applies to getDrillStdParms and getSearchReportStdParms.
		return StdParm.getStdParms();
	}

	/**
	 * Returns a Map of the standard StdParm for Job Services.
	 * @return Map with Key being the Standard Job Parameter and Value being the StdParm Id.
	 */
	public static Map<String,String> getJobStdParms() {
		return StdParm.getStdParms();
	}	
	
	/**
	 * Returns a Map of the standard StdParm for Listing Jobs.
	 * @return Map with Key being the Standard Job Parameter and Value being the StdParm Id.
	 */
	public static Map<String,String> getListJobsStdParms() {
		return StdParm.getStdParms();
	}

	/**
	 * Returns a Map of the standard StdParm for Listing Reports.
	 * @return Map with Key being the Standard Report Parameter and Value being the StdParm Id.
	 */
	public static Map<String,String> getListReportsStdParms() {
		return StdParm.getStdParms();
	}
	
	/**
	 * Returns a Map of the standard StdParm for QueuedJobs Service.
	 * @return Map with Key being the Standard QueuedJob Parameter and Value being the StdParm Id.
	 */
	public static Map<String,String> getQueuedJobStdParms() {
		return StdParm.getStdParms();
	}
	
	/**
	 * Returns a Map of the standard StdParm for RecurringJobs Service.
	 * @return Map with Key being the Standard RecurringJob Parameter and Value being the StdParm Id.
	 */
	public static Map<String,String> getRecurringJobStdParms() {
		return StdParm.getStdParms();
	}

	/**
	 * Returns a Map of the standard StdParm for Drill Services.
	 * @return Map with Keys being the Standard Drill Parameters and Values being the StdParm Id.
	 */
	public static Map getDrillStdParms() {
		Map<String,String> map = StdParm.getStdParms();
		// Drill keys are added on top of the standard set. None of them reuse a standard key, so
		// nothing is overwritten.
		map.put("_FL",isFilter.id);
		map.put("_FF",findFld.id);
		map.put("_KNB",keyNbr.id);
		map.put("_LKN",lineKeyNbr.id);
		map.put("_ON",objName.id);
		map.put("_PREV",prevPage.id);
		map.put("_RID",ruleId.id);
		map.put("_SKN",screenKeyNbr.id);
		map.put("_TYP",drillType.id);
		// "_RECSTOGET" and the standard "_MAXRECS" both resolve to maxRecords. A drill request can
		// therefore send either one.
		map.put("_RECSTOGET",MaxRecords.id);
		return map;
	}

	/**
	 * Returns a Map of the standard StdParm for Show Report Services.
	 * @return Map with Keys being the Standard Report Parameters and Values being the StdParm Id.
	 */
	public static Map<String,String> getShowReportStdParms() {
		return StdParm.getStdParms();
	}
	
	/**
	 * Returns a Map of the standard StdParm for Csv Services.
	 * @return Map with Keys being the Standard Csv Parameters and Values being the StdParm Id.
	 */
	public static Map<String,String> getCsvStdParms() {
		return StdParm.getStdParms();
	}

	/**
	 * Returns a Map of the standard StdParm for Search Report Services.
	 * @return Map with Keys being the Standard Search Parameters and Values being the StdParm Id.
	 */
	public static Map getSearchReportStdParms() {
		return StdParm.getStdParms();
	}

	/**
	 * Returns a Map of the standard StdParm for DistributionGroup Services.
	 * @return Map with Key being the Standard DistributionGroup Parameter and Value being the StdParm Id.
	 */
	public static Map<String,String> getDistGroupStdParms() {
		return StdParm.getStdParms();
	}

	public static Map<String,String> getPersonalizationStdParms() {
		// Every entry maps an id to itself. Because the form ids are shared, the 11 put calls
		// leave only 6 entries: dataArea, token, targetType, targetName, sourceType and
		// sourceName. The later puts overwrite earlier ones with identical values.
		Map<String,String> map = new HashMap<String,String>();
		map.put(DataArea.id,DataArea.id);
		map.put(Token.id,Token.id);
		map.put(FormType.id,FormType.id);
		map.put(FormUserName.id,FormUserName.id);
		map.put(FormRoleName.id,FormRoleName.id);
		map.put(FormSourceType.id,FormSourceType.id);
		map.put(FormSourceUserName.id,FormSourceUserName.id);
		map.put(FormSourceRoleName.id,FormSourceRoleName.id);
		map.put(FormTargetType.id,FormTargetType.id);
		map.put(FormTargetUserName.id,FormTargetUserName.id);
		map.put(FormTargetRoleName.id,FormTargetRoleName.id);
		return map;
	}

}
