package com.lorrovia.ios.util;

import com.lorrovia.ios.common.impl.IllegalValueException;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to define the constants that are used commonly across 
 * the software.
 */
public class StdConst {
	
	
	/*
	 * Constants for xml parsing.
	 */
	
    public static final String listNode     = "LIST";
    /**
     * Alias of listNode. Both name the same "LIST" element, so changing listNode changes this too.
     */
    public static final String joblistNode  = listNode;
    public static final String listJobsNode = "LISTJOBS";			// example <LISTJOBS></LISTJOBS>

    public static final String inquireJobNode 		= "INQUIREJOB";
    public static final String jobStepNode 	  		= "JOBSTEP";
    public static final String oldJobStepNode 	  	= "OLDJOBSTEP";
    public static final String jobNode        		= "JOB";
    public static final String lastRunNode    		= "LASTRUN";
    public static final String listRecurringJobsNode = "LISTRECURRINGJOBS";
    public static final String recurJobNode   		= "RECURRINGJOB";
    public static final String listReportsNode		= "LISTREPORTS";
    public static final String reportNode			= "REPORT";
    public static final String listQueuedJobsNode	= "LISTQUEUEDJOBS";
    public static final String queuedJobNode		= "QUEUEDJOB";
    public static final String jobStepRptNode 		= "JOBSTEPREPORT";
    public static final String jobStepWrkNode 		= "JOBSTEPWORK";    
    public static final String csvAttributeNode     = "CSVATTRIBUTES";
    public static final String showReportNode  = "SHOWREPORT";
    public static final String reportContentsNode  = "REPORTCONTENTS";
    public static final String printerNode				= "PRINTER";
    public static final String printerGroupNode			= "PRINTERGROUP";
    public static final String oldPrinterNode			= "OLDPRINTER";
    public static final String distributionGroupNode	= "DISTRIBUTIONGROUP";
    public static final String distributionUserNode		= "USER";
    
    public static final String searchNode 				= "SEARCH";
    public static final String searchReportNode 		= "SEARCHREPORT";
    public static final String searchRequestNode 		= "SEARCHREQUEST";
    public static final String searchTableNode			= "SEARCHTABLE";
    
    public static final String indexTableNode				= "INDEXTABLE";
    
    
    public static final String fieldsNode				= "FIELDS";
    
    public static final String fieldNode				= "FIELD";
    public static final String listAttachmentsNode      = "LISTATTACHMENTS";
    public static final String attachmentNode			= "ATTACHMENT";
    
    public static final String attachmentNameNode		= "ATTACHMENT-NAME";
    public static final String attachmentTextNode		= "ATTACHMENT-TEXT";
    /**
     * XML element names are case-sensitive, and this one is mixed case. It does not match
     * "CUSTOMIZATION" in upper case.
     */
    public static final String customizationNode		= "Customization";
    public static final String customizationsNode		= "CUSTOMIZATIONS";
    //////////////////////////////////////////////////////////////
    public static final String countAttribute		    = "count";
    public static final String dataAreaAttribute     	= "dataArea";
    public static final String descriptionAttribute     = "description";
    public static final String nameAttribute       		= "name";
    public static final String tokenAttribute     	    = "token";
    public static final String typeAttribute     	    = "type";
    //////////////////////////////////////////////////////////////
    
    public static final String sourceTypeAttribute		= "sourceType";
    public static final String sourceNameAttribute		= "sourceName";
    public static final String targetTypeAttribute		= "targetType";
    public static final String targetNameAttribute		= "targetName";
    
    //////////////////////////////////////////////////////////
    public static final String oldCsvAttributes			= "OLDCSVATTRIBUTES";
    public static final String newCsvAttributes			= "NEWCSVATTRIBUTES";
    public static final String oldRecurJobNode	 		= "OLDRECURRINGJOB";
    public static final String newRecurJobNode	 		= "NEWRECURRINGJOB";
    //////////////////////////////////////////////////////////
    
    /*
	 * Constants for headers used in logging.
	 */ 
    public static final String ATTACHMENT_HDR = "ATTACHMENT DATA";
    public static final String ATTACHMENT_LIST_HDR = "ATTACHMENT LIST DATA";
    public static final String COPIED_JOB_HDR = "JOB COPY";
    public static final String CSV_ATTR_HDR = "CSV ATTRIBUTES";
    public static final String CSV_ATTR_CURRENT_HDR = "CURRENT CSV ATTRIBUTES";
    public static final String CSV_ATTR_UPDATED_HDR = "UPDATED CSV ATTRIBUTES";
    public static final String DIST_REPORT_HDR = "DISTRIBUTION DATA";  
    public static final String FILEVIEW_HDR = "FILE DATA";
    public static final String JOB_HDR = "JOB DATA";
    public static final String JOB_LIST_HDR = "JOB LIST DATA";
    public static final String JOB_STEP_HDR = "JOB STEP DATA";
    public static final String JOB_STEP_OLD_HDR = "OLD JOB STEP";
    public static final String LANGUAGE_HDR = "LANGUAGE DATA";
    public static final String LANGUAGE_LIST_HDR = "LANGUAGE LIST DATA";
    public static final String LANGUAGE_CURRENT_HDR = "CURRENT LANGUAGE DATA";
    public static final String LANGUAGE_UPDATED_HDR = "UPDATED LANGUAGE DATA";
    public static final String NAVIGATION_HDR = "NAVIGATION DATA";
    public static final String PERSONALIZATION_HDR = "PERSONALIZATION DATA";
    public static final String PERSONALIZATION_LIST_HDR = "PERSONALIZATION LIST DATA";
    public static final String PHRASE_HDR = "PHRASE DATA";
    public static final String PHRASE_LIST_HDR = "PHRASE LIST DATA";
    public static final String PHRASE_CURRENT_HDR = "CURRENT PHRASE DATA";
    public static final String PHRASE_UPDATED_HDR = "UPDATED PHRASE DATA";
    public static final String PRINT_REQ_HDR = "PRINT REQUEST DATA";
    public static final String PRINTER_HDR = "PRINTER DATA";
    public static final String PRINTER_GRP_HDR = "PRINTER GROUP DATA";
    public static final String QUEUED_JOB_HDR = "QUEUED JOB DATA";
    public static final String QUEUED_JOB_LIST_HDR = "QUEUED JOB LIST DATA";
    public static final String QUEUED_JOB_CURRENT_HDR = "CURRENT QUEUED JOB DATA";
    public static final String QUEUED_JOB_UPDATED_HDR = "UPDATED QUEUED JOB DATA";
    public static final String RECUR_JOB_HDR = "RECURRING JOB DATA";
    public static final String RECUR_JOB_LIST_HDR = "RECURRING JOB LIST DATA";
    public static final String RECUR_JOB_CURRENT_HDR = "CURRENT RECURRING JOB DATA";
    public static final String RECUR_JOB_UPDATED_HDR = "UPDATED RECURRING JOB DATA";
    public static final String REPORT_HDR = "REPORT DATA";
    public static final String REPORT_FILE_HDR = "REPORT FILE DATA";
    public static final String REPORT_LIST_HDR = "REPORT LIST DATA";
    public static final String REQUEST_PARAM_HDR = "REQUEST PARAMETERS";
    public static final String SHOW_REPORT_HDR = "SHOW REPORT DATA";      
    public static final String SRMOD_HDR = "SRMOD DATA";
    
    /*
	 * Constants to identify the major steps in the processing of requests,
     * used for instrumentation messages.
	 */ 
    public static final String EXEC_REQUEST_MSG = "executing request";
    public static final String PARAMS_VALID_MSG = "validating parameters";
    public static final String PARSE_CGI_RESPONSE_XML_MSG = "parsing cgi response xml";
    public static final String PARSE_REQ_XML_MSG = "parsing xml request";
    public static final String PROCESSING_REQ_MSG = "processing request";
    public static final String RENDER_MSG = "rendering response";
    public static final String REQUEST_COMPLETE_MSG = "request completed";
    public static final String SECURITY_VALID_MSG = "validating security";
    public static final String STALE_DATA_CHECK_MSG = "checking for stale data";
	
	/*
	 * Constants for data validation at the ui.
	 */
	public static final String INVALID_STDTEXT_CHARS = "._()|!/?@+=\\`'\"<>[]*&#$%{}^~";
    /**
     * Eight zero digits, matching the eight characters of LAWSON_DATE_FMT.
     */
    public static final String DBDATE_NULLSTR        = "00000000";
    /**
     * Six zero digits, matching the six characters of LAWSON_TIME_FMT.
     */
    public static final String DBTIME_NULLSTR        = "000000";
    public static final String LAWSON_DATE_FMT       = "yyyyMMdd";
    public static final String LAWSON_TIME_FMT       = "HHmmss";
    
    /*
	 * Constants for job type.
	 */
	public enum JobType       { multiStep, singleStep; 
		/**
		 * Get enum type from string value.
		 * @param type  string to be converted into enum type.
		 * @return  Enum type converted from string. 
		 */
		public static JobType getValue( String type)
		{
			JobType jobType;
			
			if( type != null)
			{
				try
				{
					// The match is on the exact, case-sensitive constant name, so "MultiStep" or
					// an empty string is rejected. A null argument returns null instead of
					// throwing.
					jobType = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					// The caller gets an IllegalValueException carrying the StdParm id, the
					// rejected text and the original exception as cause. Only
					// IllegalArgumentException is translated; anything else propagates unchanged.
					throw new IllegalValueException( 
									   StdParm.JobType.id,
									   type, 
									   "JobType:getValue(): Invalid value for job type.",
									   iae);
				}
			}
			else { jobType = null; }
			return( jobType);
		}
		/**
		 * Get enum type from integer value.
		 * @param type  integer to be converted into enum type.
		 * @return  Enum type converted from integer. 
		 */
		public static JobType getValue( Integer type)
		{
			JobType jobType;
			
			if( type != null)
			{
				try
				{
					// Integer lookup is by ordinal position: 0 gives multiStep and 1 gives
					// singleStep. Inserting or reordering constants changes what stored numbers
					// mean. Negative and too-large values both raise the caught exception.
					jobType = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.JobType.id,
									   type.toString(), 
									   "JobType:getValue(): Invalid value for job type.",
									   aiobe);
				}
			}
			else { jobType = null; }
			return( jobType);
		}
	}
	/*
	 * Constants for job step type.
	 */
	public enum StepType {  application, universe, user, menu;
		/**
		 * Get enum type from string value.
		 * @param type The string to be converted into enum type.
		 * @return Enum type converted from string.
		 */
		public static StepType getValue( String type)
		{
			StepType stepType;
				
			if( type != null)
			{
				try
				{
					// Exact, case-sensitive name match. Null returns null.
					stepType = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.StepType.id,
									   type, 
									   "StepType:getValue(): Invalid value for step type.",
									   iae);
				}
			}
			else { stepType = null; }
			return( stepType);
		}
		/**
		 * Get enum Type from integer value.
		 * @param type The integer to be converted into enum type.
		 * @return Enum type converted from integer.
		 */
		public static StepType getValue( Integer type)
		{
			StepType stepType;
				
			if( type != null)
			{
				try
				{
					// Ordinal lookup: 0 application, 1 universe, 2 user, 3 menu.
					stepType = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.StepType.id,
									   type.toString(), 
									   "StepType:getValue(): Invalid value for step type.",
									   aiobe);
				}
			}
			else { stepType = null; }
			return( stepType);
		}
	}
	/*
	 * Constants for attachment category.
	 */
	public enum AttachmentCategory { commentAtch, urlAtch;
		/**
		 * Get enum type from string value.
		 * @param category  String to be converted into enum type.
		 * @return  Enum type converted from string.
		 */
		public static AttachmentCategory getValue( String category)
		{
			AttachmentCategory categoryType;
			
			if( category != null)
			{
				try
				{
					// Any value whose upper-cased form starts with "C" is taken as commentAtch, so
					// "c", "Comment" and "commentAtch" all match. The "U" test below also uses
					// the upper-cased form, so "URL", "url" and "urlAtch" map to urlAtch. Other
					// input goes on to valueOf, which accepts only the exact constant names.
					// An empty string passes neither test and fails in valueOf.
					if(category.toUpperCase().startsWith("C"))
					{
						categoryType = commentAtch;
					}
					else if(category.toUpperCase().startsWith("U"))
					{
						categoryType = urlAtch;
					}
					else
					{
						categoryType = valueOf( category );
					}					
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.AttachmentCategory.id,
									   category, 
									   "AttachmentType:getValue(): Invalid value for attachment category.",
									   iae);
				}
			}
			else { categoryType=null; }
			return( categoryType);
		}
		/**
		 * Get enum type from integer value.
		 * @param category Integer to be converted into enum type
		 * @return Enum type converted from integer.
		 */
		public static AttachmentCategory getValue( Integer category)
		{
			AttachmentCategory categoryType;
			
			if( category != null)
			{
				try
				{
					// Ordinal lookup: 0 commentAtch, 1 urlAtch. Unlike the String form, there is
					// no prefix matching here.
					categoryType = values()[ category.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.AttachmentCategory.id,
									   category.toString(), 
									   "AttachmentCategory:getValue(): Invalid value for attachment category.",
									   aiobe);
				}
			}
			else { categoryType = null; }
			return( categoryType);
		}
	}
	
	/*
	 * Constants for job states and access types.
	 */
	public static final String active     = "active"; 
	public static final String waiting    = "waiting"; 
	public static final String completed  = "completed";
	
	/*
	 * Constants for job status, each with its integer code.
	 */
	public enum JobStatus { running( 0), 
							suspended( 1), 
							waiting( 30), 
							waitingStep( 31), 
							waitingOnTime( 32), 
							waitingRecovery( 33),
							needsRecovery( 34), 
							invalidParameters( 35), 
							queueInactive( 36), 
							hold( 37),
							waitingReplication( 38), 
							needsReplication( 39),
							recurringSkipped( 60),
							recoveryDeleted( 61), 
							canceled( 62), 
							normalCompletion( 63),
							replicationDeleted( 64),
							nextJobNumber( 80);
		private Integer m_value;
		
		/**
		 * Each code is fixed by its constructor argument, not by declaration order. Constants can
		 * be reordered without changing their codes, unlike the ordinal lookups in the other
		 * enums.
		 */
		JobStatus( Integer value)
		{
			m_value = value;
		}
	
		/**
		 * Returns the status code, for example 63 for normalCompletion. This is not ordinal().
		 */
		public Integer toInt() { return( m_value); }
		
		/**
		 * The static block below fills this map after the enum constants exist. The declaration
		 * must stay above that block so the map is created before it is filled.
		 */
		private static Map<Integer, String> m_valueMap = new HashMap< Integer, String>();
		
		static 
		{
			JobStatus[] statuses = JobStatus.values();
			
			for( int i = 0; i < statuses.length; ++i)
			{
				// JobStatus codes are not ordinals, so integer lookup goes through this map from
				// code to constant name. If a second constant were given an existing code, it
				// would replace the earlier entry here and leave the earlier constant unreachable
				// by code. The name comes from toString(), which getValue(String) later passes to
				// valueOf. Overriding toString in this enum would therefore break the integer
				// lookup.
				m_valueMap.put( statuses[ i].m_value, statuses[ i].toString());
			}
		}
		/**
		 * Get enum type from integer value.
		 * @param status Integer to be converted into enum type
		 * @return Enum type converted from integer.
		 */
		public static JobStatus getValue( Integer status)
		{
			JobStatus jobstatus;
			
			if( status != null)
			{
				// For example, 31 gives "waitingStep" and then waitingStep. 2 is not a code, so it
				// is rejected here with no cause attached, unlike the ordinal lookups.
				String statusStr = m_valueMap.get( status);
				
				if( statusStr == null)
				{
					throw new IllegalValueException( 
									   StdParm.jobStatus.id,
									   Integer.toString( status.intValue()), 
									   "JobStatus:getValue(): Invalid value for job status.");
				}
				else
				{
					// The name came from the map, so this String lookup finds a constant and does
					// not throw.
					jobstatus = getValue( statusStr);
				}
			}
			else { jobstatus = null; }
			return( jobstatus);
		}
		
		/**
		 * Get enum type from string value.
		 * @param status The string to be converted into enum type.
		 * @return Enum type converted from string.
		 */
		public static JobStatus getValue( String status)
		{
			JobStatus jobstatus;
			
			if( status != null)
			{
				try
				{
					jobstatus = valueOf( status);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.jobStatus.id,
									   status, 
									   "JobStatus:getValue(): Invalid value for job status.",
									   iae);
				}
			}
			else { jobstatus = null; }
			return( jobstatus);
		}
	}
	
	/*
	 * Constants for job frequency.
	 */
	public enum RecurringJobFrequency { halfHourly, hourly, daily, weekly, monthly, annually;
	
		/**
		 * Get enum type from string value.
		 * @param _freq The string to be converted into enum type.
		 * @return Enum type converted from string.
		 */
		public static RecurringJobFrequency getValue( String _freq)
		{
			RecurringJobFrequency frequency;
			
			if( _freq != null)
			{
				try
				{
					// Exact, case-sensitive name match, so "Daily" is rejected. Null returns null.
					frequency = valueOf( _freq);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.Frequency.id,
									   _freq, 
									   "RecurringJobFrequency:getValue(): Invalid value for job frequency.",
									   iae);
				}
			}
			else { frequency = null; }
			return( frequency);
		}
		/**
		 * Get enum type from integer value.
		 * @param _freq The integer to be converted into enum type.
		 * @return Enum type converted from integer.
		 */
		public static RecurringJobFrequency getValue( Integer _freq)
		{
			RecurringJobFrequency frequency;
			
			if( _freq != null)
			{
				try
				{
					// Ordinal lookup: 0 halfHourly through 5 annually, so 3 gives weekly. 6 or any
					// negative value is rejected.
					frequency = values()[ _freq.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.Frequency.id,
									   _freq.toString(), 
									   "RecurringJobFrequency:getValue(): Invalid value for job frequency.",
									   aiobe);
				}
			}
			else { frequency = null; }
			return( frequency);
		}		
	}
	
	/*
	 * Constants for job late flag.
	 */
	public enum RecurringJobLateFlag { hold, next;
	
		/**
		 * Get enum type from string value.
		 * @param _lateFlag The string to be converted into enum type.
		 * @return Enum type converted from string.
		 */
		public static RecurringJobLateFlag getValue( String _lateFlag)
		{
			RecurringJobLateFlag lateFlag;
			
			if( _lateFlag != null)
			{
				try
				{
					lateFlag = valueOf( _lateFlag);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.LateFlag.id,
									   _lateFlag, 
									   "RecurringJobLateFlag:getValue(): Invalid value for job late flag.",
									   iae);
				}
			}
			else { lateFlag = null; }
			return( lateFlag);
		}
		/**
		 * Get enum type from integer value.
		 * @param _lateFlag The integer to be converted into enum type.
		 * @return Enum type converted from integer.
		 */
		public static RecurringJobLateFlag getValue( Integer _lateFlag)
		{
			RecurringJobLateFlag lateFlag;
			
			if( _lateFlag != null)
			{
				try
				{
					// Ordinal lookup: 0 gives hold and 1 gives next.
					lateFlag = values()[ _lateFlag.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.LateFlag.id,
									   _lateFlag.toString(), 
									   "RecurringJobLateFlag:getValue(): Invalid value for job late flag.",
									   aiobe);
				}
			}
			else { lateFlag = null; }
			return( lateFlag);
		}
	}
	
	
	/*
	 * Default maximum number of records.
	 */
	public static final int defaultMaxRecords = 500;

	/*
	 * Constants for field seperator.
	 */
    public enum FieldSeperator { comma, tab, space, none, userDefined;
		/**
		 * Get enum type from string value.
		 * @param fieldSep The String to be converted into enum type.
		 * @return Enum type converted from string.
		 */
		public static FieldSeperator getValue( String fieldSep)
		{
			FieldSeperator fieldSeperator;
			
			if( fieldSep != null)
			{
				try
				{
					fieldSeperator = valueOf( fieldSep);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.FieldSeparator.id,
									   fieldSep, 
									   "FieldSeparator:getValue(): Invalid value for field seperator.",
									   iae);
				}
			}
			else { fieldSeperator = null; }
			return( fieldSeperator);
		}
		/**
		 * Get enum type from integer value.
		 * @param fieldSep The integer to be converted into enum type.
		 * @return Enum type converted from integer.
		 */
		public static FieldSeperator getValue( Integer fieldSep)
		{
			FieldSeperator fieldSeperator;
			
			if( fieldSep != null)
			{
				try
				{
					// Ordinal lookup: 0 comma through 4 userDefined.
					fieldSeperator = values()[ fieldSep.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aob)
				{
					throw new IllegalValueException( 
									   StdParm.FieldSeparator.id,
									   fieldSep.toString(), 
									   "FieldSeparator:getValue(): Invalid value for field seperator.",
									   aob);
				}
			}
			else { fieldSeperator = null; }
			return( fieldSeperator);
		}
	}
         
     /*
      * Constants for file usage.
      */
     public enum FileUsage  { output, input, inputOutput;
		/**
		 * Get enum type from string value.
		 * @param usage The string to be converted into enum type.
		 * @return Enum type converted from string.
		 */
		public static FileUsage getValue( String usage)
		{
			FileUsage fileUsage;
			
			if( usage != null)
			{
				try
				{
					fileUsage = valueOf( usage);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.FileUsage.id,
									   usage, 
									   "FileUsage:getValue(): Invalid value for file usage.",
									   iae);
				}
			}
			else { fileUsage= null; }
			return( fileUsage);
		}
		/**
		 * Get enum type from integer value.
		 * @param usage The integer to be converted into enum type.
		 * @return Enum type converted from integer.
		 */
		public static FileUsage getValue( Integer usage)
		{
			FileUsage fileUsage;
			
			if( usage != null)
			{
				try
				{
					// Ordinal lookup: 0 output, 1 input, 2 inputOutput.
					fileUsage = values()[ usage.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aob)
				{
					throw new IllegalValueException( 
									   StdParm.FileUsage.id,
									   usage.toString(), 
									   "FileUsage:getValue(): Invalid value for file usage.",
									   aob);
				}
			}
			else { fileUsage = null; }
			return( fileUsage);
		}
     }
     
     /*
 	 * Constants for date format.
 	 */
	public enum DateFormat { mmddccyy, ddmmccyy, ccyymmdd, yymmdd, mmddyy, ddmmyy; 
		
		/**
		 * Get enum type from string value.
		 * @param dateFmt The string to be converted into enum type.
		 * @return Enum type converted from string.
		 */
		public static DateFormat getValue( String dateFmt)
		{
			DateFormat dateFormat;
			
			if( dateFmt != null)
			{
				try
				{
					// Input is lower-cased first, and every constant name is lower case, so
					// "MMDDCCYY" and "mmddccyy" both give mmddccyy. Lower-casing uses the default
					// locale.
					dateFormat = valueOf( dateFmt.toLowerCase());
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.DateFormat.id,
									   dateFmt, 
									   "DateFormat:getValue(): Invalid value for date format.",
									   iae);
				}
			}
			else { dateFormat = null; }
			return( dateFormat);
		}	
		/**
		 * Get enum type from integer value.
		 * @param dateFmt The Integer to be converted into enum type.
		 * @return Enum type converted from integer.
		 */
		public static DateFormat getValue( Integer dateFmt)
		{
			DateFormat dateFormat;
			
			if( dateFmt != null)
			{
				try
				{
					// Ordinal lookup with no case handling: 2 gives ccyymmdd and 5 gives ddmmyy.
					dateFormat = values()[ dateFmt.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aob)
				{
					throw new IllegalValueException( 
									   StdParm.DateFormat.id,
									   dateFmt.toString(), 
									   "DateFormat:getValue(): Invalid value for date format.",
									   aob);
				}
			}
			else { dateFormat = null; }
			return( dateFormat);
		}		
     }
     
     /*
 	 * Constants for line terminator.
 	 */
   	public enum LineTerminator { newLine, carriageReturn, carriageReturnNewLine; 
   	/**
	 * Get enum type from string value.
	 * @param lineTerm The string to be converted into enum type.
	 * @return Enum type converted from string.
	 */
	public static LineTerminator getValue( String lineTerm)
	{
		LineTerminator lineTerminator;
		
		if( lineTerm != null)
		{
			try
			{
				lineTerminator = valueOf( lineTerm);
			}
			catch( IllegalArgumentException iae)
			{
				throw new IllegalValueException( 
								   StdParm.LineTerminator.id,
								   lineTerm, 
								   "LineTerminator:getValue(): Invalid value for line terminator.",
								   iae);
			}
		}
		else { lineTerminator = null; }
		return( lineTerminator);
	}	
	/**
	 * Get enum type from integer value.
	 * @param lineTerm The Integer to be converted into enum type.
	 * @return Enum type converted from integer.
	 */
	public static LineTerminator getValue( Integer lineTerm)
	{
		LineTerminator lineTerminator;
		
		if( lineTerm != null)
		{
			try
			{
				// Ordinal lookup: 0 newLine, 1 carriageReturn, 2 carriageReturnNewLine.
				lineTerminator = values()[ lineTerm.intValue()];
			}
			catch( ArrayIndexOutOfBoundsException aob)
			{
				throw new IllegalValueException( 
								   StdParm.LineTerminator.id,
								   lineTerm.toString(), 
								   "LineTerminator:getValue(): Invalid value for line terminator.",
								   aob);
			}
		}
		else { lineTerminator = null; }
		return( lineTerminator);
	}  
   	}
   	/*
	 * Constants for report types.
	 */
	public enum ReportType { CSV, PDF, HTML; 
		/**
		 * Get the report type from string value.
		 * @param type  String to be converted into enum type.
		 * @return  Enum type converetd from string type.
		 */
		public static ReportType getValue( String type)
		{
			ReportType reportType;
			
			if( type != null)
			{
				try
				{
					// Names are upper case and matched exactly, so "pdf" is rejected.
					reportType = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.ReportType.id,
									   type, 
									   "ReportType:getValue(): Invalid value for report type.",
									   iae);
				}
			}
			else { reportType = null; }
			return( reportType);
		}
		/**
		 * Get the report type from integer value.
		 * @param type  Integer to be converted into enum type.
		 * @return  Enum type converetd from integer type.
		 */
		public static ReportType getValue( Integer type)
		{
			ReportType reportType;
			
			if( type != null)
			{
				try
				{
					// Ordinal lookup: 0 CSV, 1 PDF, 2 HTML.
					reportType = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.ReportType.id,
									   type.toString(), 
									   "ReportType:getValue(): Invalid value for report type.",
									   aiobe);
				}
			}
			else { reportType = null; }
			return( reportType);
		}
	}
	
	/*
	 * Constants for report layout.
	 */
	public enum ReportLayout { PORTRAIT, LANDSCAPE, PDF158, PDF198, PDF233; 
		
		/**
		 * Get the report layout from string value.
		 * @param type  String to be converted into enum type.
		 * @return  Enum type converted from string.
		 */
		public static ReportLayout getValue( String type) 
		{
			ReportLayout reportLayout;
			
			if( type != null)
			{
				try
				{
					reportLayout = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.ReportLayout.id,
									   type, 
									   "ReportLayout:getValue(): Invalid value for report layout.",
									   iae);
				}
			}
			else { reportLayout= null; }
			return( reportLayout);
		}
		/**
		 * Get the report layout from integer value.
		 * @param type  Integer to be converted into enum type.
		 * @return  Enum type converted from integer.
		 */
		public static ReportLayout getValue( Integer type)
		{
			ReportLayout reportLayout;
			
			if( type != null)
			{
				try
				{
					// Ordinal lookup: 0 PORTRAIT, 1 LANDSCAPE, 2 PDF158, 3 PDF198, 4 PDF233.
					reportLayout = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.ReportLayout.id,
									   type.toString(), 
									   "ReportLayout:getValue(): Invalid value for report layout.",
									   aiobe);
				}
			}
			else { reportLayout = null; }
			return( reportLayout);
		}
	}
	
	
	/*
	 * Constants for report delivery type.
	 */
	public enum ReportDeliveryType { XML, INLINE, ATTACHMENT, HTML; 
		/**
		 * Get the report delivery type from string value.
		 * @param type  String to be converted into enum type.
		 * @return  Enum type converted from string.
		 */
		public static ReportDeliveryType getValue( String type)
		{
			ReportDeliveryType reportDeliveryType;
			
			if( type != null)
			{
				try
				{
					reportDeliveryType = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					// The message names the parameter through StdParm.DeliveryType.id, so the
					// message text follows any change to that id.
					throw new IllegalValueException( 
									   StdParm.DeliveryType.id,
									   type, 
									   "ReportDeliveryType:getValue(): Invalid value for "+
									   StdParm.DeliveryType.id + ".",
									   iae);
				}
			}
			else { reportDeliveryType = null; }
			return( reportDeliveryType);
		}
		/**
		 * Get the report delivery type from integer value.
		 * @param type  Integer to be converted into enum type.
		 * @return  Enum type converted from integer.
		 */
		public static ReportDeliveryType getValue( Integer type)
		{
			ReportDeliveryType reportDeliveryType;
			
			if( type != null)
			{
				try
				{
					// Ordinal lookup: 0 XML, 1 INLINE, 2 ATTACHMENT, 3 HTML. This HTML is a
					// different constant from ReportType.HTML.
					reportDeliveryType = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.DeliveryType.id,
									   type.toString(), 
									   "ReportDeliveryType:getValue(): Invalid value for "+
									   StdParm.DeliveryType.id + ".",
									   aiobe);
				}
			}
			else { reportDeliveryType = null; }
			return( reportDeliveryType);
		}
	}
	/*
	 * Constants for work file type
	 */
	public enum WorkFileType { stepWorkFile, workFileOptions, userLocaleDefaults; 
	
	/**
	 * Get work file type from string value
	 * @param type string value to be mapped to enum type.
	 * @return Enum type converted from string value.
	 */
		public static WorkFileType getValue( String type)
		{
			WorkFileType workFileType;
			
			if( type != null)
			{
				try
				{
					workFileType = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.WorkFileType.id,
									   type, 
									   "WorkFileType:getValue(): Invalid value for "+
									   StdParm.WorkFileType.id + ".",
									   iae);
				}
			}
			else { workFileType = null; }
			return( workFileType);
		}
		/**
		 * Get work file type from integer value.
		 * @param type integer value to be mapped to enum type.
		 * @return Enum type converted from integer value.
		 */
		public static WorkFileType getValue( Integer type)
		{
			WorkFileType workFileType;
			
			if( type != null)
			{
				try
				{
					// Ordinal lookup: 0 stepWorkFile, 1 workFileOptions, 2 userLocaleDefaults.
					workFileType = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.WorkFileType.id,
									   type.toString(), 
									   "WorkFileType:getValue(): Invalid value for "+
									   StdParm.WorkFileType.id + ".",
									   aiobe);
				}
			}
			else { workFileType = null; }
			return( workFileType);
		}
	}
	/*
	 * Constants for job step work type.
	 */
	public enum JobStepWrkType { printer, sequential, indexedSequential, random, extSequential, 
								 tape, csv;
			/**
			 * Get editable job step work type from string.
			 * @param type string value to be mapped to enum type.
	 		 * @return Job step work type from string.
			 */
		public static JobStepWrkType getValue( String type)
		{
			JobStepWrkType wrkType;
			
			if( type != null)
			{
				try
				{
					wrkType = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.JobStepWrkType.id,
									   type, 
									   "JobStepWrkType:getValue(): Invalid value for "+
									   StdParm.JobStepWrkType.id + ".",
									   iae);
				}
			}
			else { wrkType = null; }
			return( wrkType);
		}
		/**
		 * Get editable job step work type from integer
		 * @param type integer value to be mapped to enum type.
		 * @return Job step work type from integer.
		 */
		public static JobStepWrkType getValue( Integer type)
		{
			JobStepWrkType wrkType;
			
			if( type != null)
			{
				try
				{
					// Ordinal lookup: 0 printer through 6 csv, so 3 gives random.
					wrkType = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.JobStepWrkType.id,
									   type.toString(), 
									   "JobStepWrkType:getValue(): Invalid value for "+
									   StdParm.JobStepWrkType.id + ".",
									   aiobe);
				}
			}
			else { wrkType = null; }
			return( wrkType);
		}
	}
	
	/*
	 * Personalization services with their executables.
	 */
	public enum P13nService { FORM_COPIER, FORM_DELETER, FORM_GETTER, FORM_PUBLISHER;
		
		/**
		 * Returns an empty string for every constant.
		 */
		public String getProductLine() { return( ""); }
		public String getExecutable()
		{
			switch( this)
			{
				// Each constant maps to its own executable name, and all four constants are
				// covered.
				case FORM_GETTER: { return( "fp_fmgetr"); }
				case FORM_DELETER: { return( "fp_fmdeltr") ; }
				case FORM_PUBLISHER: { return( "fp_fmpubsr"); }
				case FORM_COPIER: { return( "fp_fmcopr"); }
			}
			// Reached only for a constant with no case above. A new constant added without a case
			// here gets an empty executable name.
			return( "");
		}
		/**
		 * toString is overridden, so FORM_GETTER prints as "FormGetter". valueOf(toString()) does
		 * not round-trip; name() gives the constant name.
		 */
		public String toString()
		{
			switch( this)
			{
				case FORM_GETTER: { return( "FormGetter"); }
				case FORM_DELETER: { return( "FormDeleter") ; }
				case FORM_PUBLISHER: { return( "FormPublisher"); }
				case FORM_COPIER: { return( "FormCopier"); }
			}
			// Reached only for a constant with no case above, which then prints its constant name.
			return( super.toString());
		}
		
		/**
		 * A single identifier for the enum as a whole, the same for every constant.
		 */
		public static String id() { return( "P13nService"); }
		
	}
	
	public enum P13nType { USER, ROLE, GLOBAL;
	
		public static P13nType getValue( String type)
		{
			// Message prefix for the exception. The parameter id reported is StdParm.FormType.
			String methodSignature = "P13nType:getValue(): ";
			P13nType p13nType;
			
			if( type != null)
			{
				try
				{
					p13nType = valueOf( type);
				}
				catch( IllegalArgumentException iae)
				{
					throw new IllegalValueException( 
									   StdParm.FormType.id,
									   type, 
									   methodSignature +
									   "Invalid value for "+
									   StdParm.FormType.id + ".",
									   iae);
				}
			}
			else { p13nType= null; }
			return( p13nType);
		}
		public static P13nType getValue( Integer type)
		{
			String methodSignature = "P13nType:getValue(): ";
			P13nType p13nType;
			
			if( type != null)
			{
				try
				{
					// Ordinal lookup: 0 USER, 1 ROLE, 2 GLOBAL.
					p13nType = values()[ type.intValue()];
				}
				catch( ArrayIndexOutOfBoundsException aiobe)
				{
					throw new IllegalValueException( 
									   StdParm.FormType.id,
									   type.toString(), 
									   methodSignature +
									   "Invalid value for "+
									   StdParm.FormType.id + ".",
									   aiobe);
				}
			}
			else { p13nType = null; }
			return( p13nType);
		}
	}
	
	/**
	 * This enum has no getValue converters. valueOf, with its plain IllegalArgumentException, is
	 * the only string lookup.
	 */
	public enum IndexType 
	{
		REPORT,
		TABLE
		;
	}
	public enum UsageDisplayType {LIST, DETAIL, TABLE;
	
	public static UsageDisplayType getValue( String type)
	{
		String methodSignature = "UsageDisplayType:getValue(): ";
		UsageDisplayType usageDisplayType;
		
		if( type != null)
		{
			try
			{
				// Exact, case-sensitive name match, so "list" is rejected. Null returns null.
				usageDisplayType = valueOf( type);
			}
			catch( IllegalArgumentException iae)
			{
				throw new IllegalValueException( 
								   StdParm.Display.id,
								   type, 
								   methodSignature +
								   "Invalid value for "+
								   StdParm.Display.id + ".",
								   iae);
			}
		}
		else { usageDisplayType= null; }
		return( usageDisplayType);
	}}
}
