package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.report.ListReportData;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdFilterParm;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/******************************************************************************
 *                       UserReportDAOImpl.java
 *                      =================================
 *
 *
 *	The UserReportDAOImpl class is responsible for handling the database
 *	interface to the USERRPT table.  The specific database API used in this
 *	class is the DBFile, DBRecord, DBField, DBKey, DBFilter interfaces.
 *
 ******************************************************************************
 */

public class UserReportDAOImpl implements UserReportDAO {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/dao/Attic/UserReportDAOImpl.java,v 1.1.6.1.2.12 2009/08/20 09:26:38 devuser Exp $";

    // Use an obtained Log object to log messages from this class.
    private static final Log log = LogFactory.getLog(UserReportDAOImpl.class);

    // DB file constants
    private static final int USERNAME=0;
    /**
     * These positions index getFields() and getField(int), so they must follow the table's column
     * order, which getUserRptFieldArray also lists by name.
     */
    private static final int PRTFILENAME=1;
    private static final int PRTFILEPATH=2;
    private static final int JOBUSERNAME=3;
    private static final int JOBNAME=4;
    private static final int DSTGRP=5;
    private static final int SUBMITUSER=6;
    private static final int TOKEN=7;
    private static final int PRODUCTLINE=8;
    private static final int STEPNBR=9;
    private static final int CREATEDATE=10;
    private static final int CREATETIME=11;
    private static final int MACHINENAME=12;

    private String m_rmid;
    /**
     * Each public method reopens this before use. The private helpers read whichever file was
     * opened last.
     */
    private DBFile m_reportFile;

    /**
     * Creates a DAO for the given rmid (database name).
     */
    public UserReportDAOImpl (String _rmid) {
	m_rmid = _rmid;
    }

    public UserReportDAOImpl() { }

    /** Retrieves a string value given the field number */
    private String getStrField(int fldNumber, DBRecord record) { 
	// Reads the first occurrence of the field and drops surrounding whitespace.
	return m_reportFile.getField(fldNumber).getString( record, 0).trim();
    }

    private Integer getIntField(int fldNumber, DBRecord record) { 
	// new Integer throws NumberFormatException when the trimmed value is empty or not a whole
	// number.
	return new Integer(m_reportFile.getField(fldNumber).getString( record, 0).trim());
    }

    /** Create a DTO representation of the data in a DB record */
    private ReportDataImpl createReportDTOFromDBRecord(DBRecord d_record) {

	ReportDataImpl resultReportData =  new ReportDataImpl();
	resultReportData.setReportOwner(getStrField(USERNAME,d_record));
	resultReportData.setPrintFileName(getStrField(PRTFILENAME,d_record));
	resultReportData.setPrintFilePath(getStrField(PRTFILEPATH,d_record));
	resultReportData.setJobOwner(getStrField(JOBUSERNAME,d_record));
	resultReportData.setJobName(getStrField(JOBNAME,d_record));
	resultReportData.setDistributionGroup(getStrField(DSTGRP,d_record));
	resultReportData.setSubmitUser(getStrField(SUBMITUSER,d_record));
	resultReportData.setToken(getStrField(TOKEN,d_record));
	resultReportData.setDataArea(getStrField(PRODUCTLINE,d_record));
	resultReportData.setStepNumber(getIntField(STEPNBR,d_record));
	resultReportData.setCreateDate(getStrField(CREATEDATE,d_record));
	resultReportData.setCreateTime(getStrField(CREATETIME,d_record));
	resultReportData.setMachineName(getStrField(MACHINENAME, d_record));

	return resultReportData;

    }

    /**
     * Use the Filter to build a similar filter on the db2 file
     * from the user report filter parameters.
     * @param dbFile DBfile the filter is built for
     * @param filter Filter object used as filter criteria
     * @return the DBFilter, or null if no filter was given
     */
    private DBFilter makeDBFilterString (DBFile dbFile, Filter filter)
    {

	// If no filter was passed then need to handle null case
 
	if ( filter == null )
	    return null;
	
    	// Turns the generic Filter into a filter string with positional values, using the user
    	// report parameter set.
    	DBFilterComponents filterComponents = filter.getDBFilterComponents( StdFilterParm.getUserReportFilterParms() );
    
   	String filterString = filterComponents.getFilterString();
    	String filterValues [] = filterComponents.getFilterValues();
	DBFilter result = dbFile.getFilter( filterString, filterValues );
	if ( log.isDebugEnabled() ) {

	    StringBuffer logStr = new StringBuffer();
	    logStr.append( "makeDBFilterString(): " ).append( LoggingHelper.NEWLINE );
	    logStr.append( "     filterString=" ).append( filterString ).append( LoggingHelper.NEWLINE );
	    logStr.append( "     filterValues=" ).append( Arrays.toString( filterValues ) );

	    log.debug( logStr );

	}
    	return result;

    }

    /**
     * This method will get a set of reports from the db, name
     * of a report owner is given and a list of reports will be
     * returned for that owner. If a null owner is given the first
     * set of reports are returned for all report owners.
     * @param keyData object that contains a reportData object for the filter key,
     * the filter and the maxRecordCount.
     * @param firstCall true = first time called for this scroll
     * @return list of ReportData objects
     * @see ListReportData
     */
    @Override
    public List<ReportData> getReports (ListReportData keyData, boolean firstCall) {
	
	ArrayList<ReportData> reportList = null;
	ReportData reportDTO = keyData.getReportData();
	String _reportOwnerName = reportDTO.getReportOwner();
	Filter filter = keyData.getFilter();
	
	if ( log.isDebugEnabled() ) {

		StringBuffer logStr = new StringBuffer();
		logStr.append( "getReports(): " ).append( StdParm.ReportOwner.id ).append( "=" ).append( _reportOwnerName );
		logStr.append( ", firstCall=" ).append( Boolean.toString(firstCall) );
		log.debug( logStr );
	}

	// Set the max recs from the passed key.
	Integer max = keyData.getMaxRecordCount();
	// m_maxRecs lives on the instance, so a call with no maximum uses the last maximum given, or
	// 500 if none was ever given.
	if (max != null )
	    m_maxRecs = max;

	// get the db

	m_reportFile = TransactionController.getFile(REPORTTABLE,0);
	// getUserReportRecord keys urpset2 by owner, print file name, print file path and machine
	// name, in that order.
	int indexNumber = m_reportFile.getIndexNbr("urpset2");
    
	// retrieve records from db2 repeatedly until there is no more
	// or we filled our buffer for scrolling.
    
	DBRecord record=null;
	// Only a first call opens a range with this call's owner and filter. Later calls continue the
	// range left open on the file, keeping the earlier key and filter, and only the owner check
	// below uses the new owner.
	if (firstCall)  record=firstRangeUserRptRec(_reportOwnerName, filter);

	else record=m_reportFile.nextRange(indexNumber);

	reportList = new ArrayList<ReportData>();
	while (record != null) {
	    // Only keep records of the requested owner, or all records if no owner was given.
	    DBField[] fields=getUserRptFieldArray(m_reportFile);
	    String[] values=fields[USERNAME].getString(record);
	    // && binds tighter than ||, so a record is kept when the owner is null or when its first
	    // username value equals the owner ignoring case. An empty owner opens an unkeyed range but
	    // still keeps only records whose username equals "" ignoring case.
	    if (values.length>0 && (_reportOwnerName != null && _reportOwnerName.equalsIgnoreCase(values[0]) || _reportOwnerName == null)) {
		reportDTO = createReportDTOFromDBRecord(record);
		reportList.add(reportDTO);
	    }
	    // The limit is checked after every record, matched or not, and before the next read, so
	    // the next non-first call resumes just past the last record read. Because the check
	    // follows the add, a limit of 0 or less still returns up to one record.
	    if (reportList.size() >= m_maxRecs) break;
	    record= m_reportFile.nextRange(indexNumber);

	}

	return reportList;

    }

    /**
     * Gets the first record according to the index, starting a range scan.
     * @param reportOwnerKey name to retrieve reports for
     * @param filter optional filter applied to the range
     * @return DBRecord
     */
    private DBRecord firstRangeUserRptRec(String reportOwnerKey, Filter filter)
    {
	int indexNumber = m_reportFile.getIndexNbr("urpset2");
	DBField[] dbKeyFields = m_reportFile.getIndexFields(indexNumber);
	DBKey[] keys = new DBKey[dbKeyFields.length];
	// A null or empty owner leaves key part 0 open, so the range spans every owner.
	if (reportOwnerKey != null && ! reportOwnerKey.equals("")) {
	    keys[0] = dbKeyFields[0].makeKey(reportOwnerKey);
	}
	else {
	    keys[0] = null;
	}
	// Key part 1 and any later parts stay open, so the range covers every print file of the owner.
	keys[1] = null;
	DBFilter dbFilter = null;

	if ( filter != null )
	    dbFilter = makeDBFilterString( m_reportFile, filter );

	return m_reportFile.firstRange( indexNumber, keys, dbFilter );
    }
    /**
     * jobHasReport This method will take a job and determine if the
     * userrpt DB file contains a report record for it.
     * <p>
     * @param _jobData the job which is used to determine if a record exists
     * that has the same job name and job owner.
     * @return a Boolean reflecting the existence of a record, true = report record
     * exists, false = report record does not exist.
     */
    @Override
    public Boolean jobHasReport(JobData _jobData) {

	boolean result = false;
	m_reportFile = this.openReportFile(0);
	int indexNbr = m_reportFile.getIndexNbr("urpset5");
	DBField[] urpset5Fields = m_reportFile.getIndexFields(indexNbr);
	// Only the first two key parts, job owner and job name, are set. The rest stay open, so any
	// report of that job counts.
	DBKey[] userRptKeys = new DBKey[4];
	userRptKeys[0] = urpset5Fields[0].makeKey(_jobData.getJobOwner());
	userRptKeys[1] = urpset5Fields[1].makeKey(_jobData.getJobName());

	// Only whether the range yields a first record matters; the scan is never continued.
	DBRecord record = m_reportFile.firstRange(indexNbr, userRptKeys);

	if (record != null) {
	    result = true;
	}

	return result;
    
    }
    /**
     * getUserRptFieldArray will get an array of fields that are read into a given
     * record.
     * <p>
     * @param _userReportFile the userrpt table file pointer which will be used to
     * get the fields from.
     * @return an array of DBFields that represent the fields in the
     * file.
     */
    private DBField[] getUserRptFieldArray(DBFile _userReportFile) {

	DBField[] fields = new DBField[13];
        fields[USERNAME] = _userReportFile.getField("username");
        fields[PRTFILENAME] = _userReportFile.getField("prtfilename");
        fields[PRTFILEPATH] = _userReportFile.getField("prtfilepath");
        fields[JOBUSERNAME] = _userReportFile.getField("jobusername");
        fields[JOBNAME] = _userReportFile.getField("jobname");
        fields[DSTGRP] = _userReportFile.getField("dstgrp");
        fields[SUBMITUSER] = _userReportFile.getField("submituser");
        fields[TOKEN] = _userReportFile.getField("token");
        fields[PRODUCTLINE] = _userReportFile.getField("productline");
        fields[STEPNBR] = _userReportFile.getField("stepnbr");
        fields[CREATEDATE] = _userReportFile.getField("createdate");
        fields[CREATETIME] = _userReportFile.getField("createtime");
	fields[MACHINENAME] = _userReportFile.getField("machinename");

	return fields;
    
    }
    /**
     * readUserReportRecord will take a passed in ReportData and read a
     * database record.
     * <p>
     * @param reportData a ReportData object that will be used as a find
     * key to extract the desired userrpt record.
     * @return a ReportData which represents the content of the database
     * record.
     */
    @Override
    public ReportData readUserReportRecord(ReportData reportData) {

	return getUserReportRecord( reportData );
    
    }
    /**
     * getUserReportRecord will take a passed in ReportData and will use it
     * as a key to query the userrpt table and extract the desired record.
     * <p>
     * @param reportData the ReportData represents the key passed to find
     * the desired record.
     * @return a ReportData which represents the read database record.
     */
    private ReportData getUserReportRecord(ReportData reportData) {

	m_reportFile = this.openReportFile(0);
	int indexNbr = m_reportFile.getIndexNbr("urpset2");
	DBField[] urpset2Fields = m_reportFile.getIndexFields(indexNbr);
	DBKey[] reportKeys = new DBKey[4];
	// Key parts 0 to 2 are set only for non-null values, while part 3 is always set.
	if (reportData.getReportOwner() != null) {
	    reportKeys[0] = urpset2Fields[0].makeKey(reportData.getReportOwner());
	}

	if (reportData.getPrintFileName() != null) {
	    reportKeys[1] = urpset2Fields[1].makeKey(reportData.getPrintFileName());
	}

	if (reportData.getPrintFilePath() != null) {
	    reportKeys[2] = urpset2Fields[2].makeKey(reportData.getPrintFilePath());
	}

	// A missing machine name is keyed as an empty string.
	reportKeys[3] = urpset2Fields[3].makeKey(reportData.getMachineName() != null ? reportData.getMachineName() : "");
	if ( log.isDebugEnabled() ) {

	    StringBuffer logStr = new StringBuffer();
	    logStr.append( "getUserReportRecord(): keys: " ).append( "[" ).append( StdParm.ReportOwner.id ).append( "=" ).append( reportData.getReportOwner() );
	    logStr.append( ", " ).append( StdParm.PrintFileName.id ).append( "=" ).append( reportData.getPrintFileName() );
	    logStr.append( ", " ).append( StdParm.PrintFilePath.id ).append( "=" ).append( reportData.getPrintFilePath() );
	    logStr.append( ", " ).append( StdParm.MachineName.id ).append( "=" ).append( reportData.getMachineName() ).append( "]" );

	    log.debug( logStr );

	}

	// A find returns at most one record. When none is found, RecordNotFoundException carries all
	// four key values.
	DBRecord d_record = m_reportFile.find(indexNbr, reportKeys);
	  
	if ( d_record == null ) {
		    
	    RecordNotFoundException rnfe = new RecordNotFoundException ( "userrpt", "UserReportDAOImpl:getUserReportRecord(): find returned null." );
	    rnfe.addProperty( StdParm.ReportOwner.id, reportData.getReportOwner() );
    	    rnfe.addProperty( StdParm.PrintFileName.id, reportData.getPrintFileName() );
    	    rnfe.addProperty( StdParm.PrintFilePath.id, reportData.getPrintFilePath() );
	    rnfe.addProperty( StdParm.MachineName.id, reportData.getMachineName() );

	    throw rnfe;
	}

	return createReportDTOFromDBRecord( d_record );

    }

    /**
     * Create a DB record representation of the data in a ReportData */
    private DBRecord createDBRecordFromReportDTO(ReportData _rptDto) {
	DBRecord record = m_reportFile.newRecord();
	DBField[] fields=m_reportFile.getFields();
	fields[USERNAME].putString(record,0,_rptDto.getReportOwner());
	fields[PRTFILENAME].putString(record,0,_rptDto.getPrintFileName());
	fields[PRTFILEPATH].putString(record,0,_rptDto.getPrintFilePath());	    
        fields[JOBUSERNAME].putString(record,0,_rptDto.getJobOwner());
        fields[JOBNAME].putString(record,0,_rptDto.getJobName());
        fields[DSTGRP].putString(record,0,_rptDto.getDistributionGroup());
        fields[SUBMITUSER].putString(record,0,_rptDto.getSubmitUser());
        fields[TOKEN].putString(record,0,_rptDto.getToken());
        fields[PRODUCTLINE].putString(record,0,_rptDto.getDataArea());
        // A null step number is stored as an empty string.
        fields[STEPNBR].putString(record,0,_rptDto.getStepNumber() != null ? _rptDto.getStepNumber().toString() : "");
        fields[CREATEDATE].putString(record,0,_rptDto.getCreateDateString());
        fields[CREATETIME].putString(record,0,_rptDto.getCreateTimeString());
        fields[MACHINENAME].putString(record,0,_rptDto.getMachineName());

	return record;
    }

    /**
     * Open the transaction controlled userrpt file
     *
     * @param vLockOpt lock option passed to the transaction controller
     *
     */
    private DBFile openReportFile (Integer vLockOpt) {
	return TransactionController.getFile(REPORTTABLE,vLockOpt);
    }

    /**
     * add a new report to the reports table.
     */
    @Override
    public void addUserReport ( ReportData rptDto ) {

	// Writes open the file with lock option 4, while reads use 0.
	m_reportFile = openReportFile(4);
	DBRecord d_record = createDBRecordFromReportDTO(rptDto);
	try {
	    if ( log.isDebugEnabled() ) log.debug( "addUserReport(): adding record" );
	    m_reportFile.insert(d_record);
	}

	catch(IOException ioe) {
	    throw new DBAccessException ( "USERRPT", "UserReportDAOImpl:addUserReport():unable to open file.", ioe );
	}
	catch(OPFDuplicateElementException opf) {
		    
	    // The duplicate error carries owner, print file name and path, but not machine name.
	    DBWriteException dbw = new DBWriteException("USERRPT", "UserReportDAOImpl:addUserReport():duplicate report record.", opf);
	    dbw.addProperty( StdParm.ReportOwner.id, rptDto.getReportOwner() );
	    dbw.addProperty( StdParm.PrintFileName.id, rptDto.getPrintFileName() );
	    dbw.addProperty( StdParm.PrintFilePath.id, rptDto.getPrintFilePath() );
		    
	    throw dbw;
	}
    
    }
    /**
     * delete a report from the reports table.
     */
    @Override
    public void deleteUserReport(ReportData _rpt) {

	m_reportFile = openReportFile(4);
	// delete is given a record built from every DTO field, not only the key fields.
	DBRecord d_record = createDBRecordFromReportDTO( _rpt );

	if ( log.isDebugEnabled() )  log.debug( "deleteUserReport(): deleting record" );
	m_reportFile.delete( d_record );
    
    }
    /**
     * Checks whether another userrpt record with the same print file
     * name and path exists for the report's data area.
     */
    @Override
    public boolean isReportStillUsed( ReportData rpt ) {
    	
    	m_reportFile = openReportFile(0);

    	boolean bReportUsed = false;

    	int indexNbr = m_reportFile.getIndexNbr("urpset3");
    	DBField[] urpset3Fields = m_reportFile.getIndexFields(indexNbr);
    	DBKey[] reportKeys = new DBKey[2];

    	// A null print file name or path leaves that key part open, which widens the range.
    	if ( rpt.getPrintFileName() != null ) {

	    reportKeys[0] = urpset3Fields[0].makeKey(rpt.getPrintFileName());

    	}

    	if ( rpt.getPrintFilePath() != null ) {

	    reportKeys[1] = urpset3Fields[1].makeKey(rpt.getPrintFilePath());

    	}

    	DBRecord record = m_reportFile.firstRange( indexNbr, reportKeys );
    	while ( record != null ) {
	
    		// equalsIgnoreCase(null) is false, so a report with no data area is never counted as
    		// still used. Nothing skips rpt's own record, so it counts as a use while it is still
    		// stored.
    		if ( getStrField( PRODUCTLINE, record ).equalsIgnoreCase( rpt.getDataArea() )) {
	    
	    		bReportUsed = true;
	    		break;

	    	}

	    	record = m_reportFile.nextRange( indexNbr );

	}

	return( bReportUsed );

    }

    // Maximum number of records returned by one getReports call
    private int m_maxRecs = StdConst.defaultMaxRecords;

    // Actual name of the DB table that is in use
    private final String REPORTTABLE = "userrpt";

    // Index names of userRpt table
    private final String REPORTINDEXSET2  = "urpset2";
    private final String REPORTINDEXSET5  = "urpset5";

}
