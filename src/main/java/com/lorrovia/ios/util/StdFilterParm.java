package com.lorrovia.ios.util;

import com.lorrovia.ios.localization.StdLocalizationParm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static tables that pair StdParm ids with the field names used in client responses. Every getter
 * builds a new collection on each call, so a caller may modify what it gets back without affecting
 * other callers.
 */
public class StdFilterParm {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/StdFilterParm.java,v 1.1.2.2 2009/09/08 07:02:56 jdoe Exp $";


	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put Attachment service.
	 */
	public static Map<String,String> getAttachmentFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(StdParm.CreateDate.id,"CRTDATE");
		map.put(StdParm.CreateTime.id,"CRTTIME");
		map.put(StdParm.ModifiedDate.id,"MODDATE");
		map.put(StdParm.ModifiedTime.id,"MODTIME");
		return map;
	}
	
	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put Job service.
	 */
	public static Map<String,String> getJobFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		// JobOwner maps to USERNAME here, but in getUserReportFilterParms it maps to JOBUSERNAME.
		// Field names are chosen per service and cannot be reused from one map in another.
		map.put(StdParm.JobType.id,"TYPE");
		map.put(StdParm.WorkFileName.id,"FILEPATHNAME");
		map.put(StdParm.JobOwner.id,"USERNAME");
		map.put(StdParm.JobName.id,"JOBNAME");
		map.put(StdParm.JobDescription.id,"DESCRIPTION");
		return map;
	}

	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put JobStep service.
	 */
	public static Map<String,String> getJobStepFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(StdParm.DataArea.id,"PROJECT");
		map.put(StdParm.Token.id,"TOKEN");
		map.put(StdParm.JobName.id,"JOBNAME");
		map.put(StdParm.JobOwner.id,"USERNAME");
		return map;
	}

	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put QueuedJob service.
	 */
	public static Map<String,String> getQueuedJobFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(StdParm.JobName.id,"JOBNAME");
		map.put(StdParm.JobOwner.id,"USERNAME");
		map.put(StdParm.JobNumber.id,"JOBNUMBER");
		map.put(StdParm.JobQueue.id,"JOBQUEUE");
		map.put(StdParm.StartDate.id,"STARTDATE");
		map.put(StdParm.StartTime.id,"STARTTIME");
		// The state id and, further down, the jobStatus id both map to STATUS. Looking up by field
		// name therefore does not give back a single id.
		map.put(StdParm.State.id,"STATUS");
		map.put(StdParm.StopDate.id,"STOPDATE");
		map.put(StdParm.StopTime.id,"STOPTIME");
		map.put(StdParm.ActStartDate.id,"ACTSTARTDATE");
		map.put(StdParm.ActStartTime.id,"ACTSTARTTIME");
		map.put(StdParm.Token.id,"TOKEN");
		// JobStepType is shown as TYPE here, while the job map uses TYPE for JobType.
		map.put(StdParm.JobStepType.id,"TYPE");
		map.put(StdParm.jobStatus.id,"STATUS");
		return map;
	}

	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put RecurringJob service.
	 */
	public static Map<String,String> getRecurringJobFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(StdParm.JobOwner.id,"USERNAME");
		map.put(StdParm.JobName.id,"JOBNAME");
		map.put(StdParm.JobQueue.id,"JOBQUEUE");
		map.put(StdParm.Frequency.id,"FREQUENCY");
		map.put(StdParm.StartDate.id,"STARTDATE");
		map.put(StdParm.StopDate.id,"STOPDATE");
		// The RunTime id is returned under STARTTIME. This map has no StartTime entry, so the two
		// do not collide.
		map.put(StdParm.RunTime.id,"STARTTIME");
		map.put(StdParm.NextRunDate.id,"NXTRUNDATE");
		map.put(StdParm.LastSubmitDate.id,"LSTSUBMITDATE");
		map.put(StdParm.GracePeriod.id,"GRACEPERIOD");
		map.put(StdParm.LateFlag.id,"LATEFLAG");
		return map;
	}

	/**
	 * Returns a List of StdParm Id that is to be used as a Filter to remove fields from Generic response before being
	 * returned to client.
	 */
	public static List<String> getStdUserFieldFilterParms() {
		// These ids name the user fields. The list keeps insertion order and has no duplicates.
		List<String> list = new ArrayList<String>();
		list.add(StdParm.ReportOwner.id);
		list.add(StdParm.JobOwner.id);
		list.add(StdParm.SubmitUser.id);
		return list;
	}
	
	/**
	 * Returns a List of StdParm Id that is to be used as a Filter to remove fields from Generic response before being
	 * returned to client.
	 */
	public static List<String> getStdJobStatusFilterParms() {
		// This holds the two ids that getQueuedJobFilterParms sends to STATUS.
		List<String> list = new ArrayList<String>();
		list.add(StdParm.jobStatus.id);
		list.add(StdParm.State.id);
		return list;
	}
	
	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put UserReport service.
	 */
	public static Map<String,String> getUserReportFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(StdParm.JobName.id,"JOBNAME");
		// In this map ReportOwner takes USERNAME, and JobOwner is moved to JOBUSERNAME.
		map.put(StdParm.ReportOwner.id,"USERNAME");
		map.put(StdParm.JobOwner.id,"JOBUSERNAME");
		map.put(StdParm.SubmitUser.id,"SUBMITUSER");
		map.put(StdParm.DistributionGroup.id, "DSTGRP");
		map.put(StdParm.Token.id, "TOKEN");
		// DataArea is returned as PRODUCTLINE here and as PROJECT in getJobStepFilterParms.
		map.put(StdParm.DataArea.id,"PRODUCTLINE");
		map.put(StdParm.PrintFileName.id,"PRTFILENAME");
		map.put(StdParm.CreateDate.id,"CREATEDATE");
		map.put(StdParm.CreateTime.id,"CREATETIME");
		return map;
	}
	
	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put Language service.
	 */
	public static Map<String,String> getLanguageFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		// The keys in this map and in getPhraseFilterParms come from StdLocalizationParm, not
		// StdParm.
		map.put(StdLocalizationParm.BaseLanguage.id,"BASELANGUAGE");
		map.put(StdLocalizationParm.IsDialect.id,"ISDIALECT");
		map.put(StdLocalizationParm.IsInstalled.id,"ISINSTALLED");
		return map;
	}

	/**
	 * Returns a Map of StdParm Id to Field Name that is to be returned to client as a result of get/put FieldPhrase service.
	 */
	public static Map<String,String> getPhraseFilterParms() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(StdLocalizationParm.ActualSize.id,"ACTUALSIZE");
		map.put(StdLocalizationParm.ShortSize.id,"SHORTSIZE");
		map.put(StdLocalizationParm.LongSize.id,"LONGSIZE");
		map.put(StdLocalizationParm.ColmHeight.id,"COLMHEIGHT");
		return map;
	}

	
}
