package com.lorrovia.tesla.batch;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a single step of a job, stored in the JOBSTEP file.
 **/

public class JobStep {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/JobStep.java,v 1.1.4.1.2.5 2008/04/03 19:45:33 devuser Exp $";


	/**
	 *
	 * Name of user running the job.
	 * 
	 */
	private String m_userName = null;

	/**
	 *
	 * Name for a specified job.
	 * 
	 */
	private String m_jobName = null;

	/**
	 *
	 * Step number - identifies job step (alternate component for identifying
	 * individual job steps in a job).
	 * 
	 */
	private Integer m_stepNumber = -1;

	/**
	 *
	 * Alternate component for identifying individual job steps in a job.
	 * 
	 */
	private Integer m_stepKey = -1;

	/**
	 *
	 * Description
	 * 
	 */
	private String m_description;

	/**
	 *
	 * Type - identifies what kind of executable program it is.
	 * 
	 */
	private Integer m_type = -1;

	/**
	 *
	 * Token - program name used to identify the executable.
	 * 
	 */
	private String m_token;

	/**
	 *
	 * product of which program is a part
	 * 
	 */
	private String m_productLine;

	/**
	 *
	 * project (data area) name
	 * 
	 */
	private String m_project;

	/**
	 *
	 * params - argument list passed to the program at execution
	 * 
	 */
	private String m_params;

	/**
	 *
	 * Set to 0.
	 * 
	 */
	private Integer m_intRptServer;

	/**
	 *
	 * Set to 0.
	 * 
	 */
	private Integer m_tranSize;

	/**
	 *
	 * File path name
	 * 
	 */
	private String m_filePathName;

	/**
	 *
	 * Machine name
	 * 
	 */
	private String m_machineName;

	/**
	 *
	 * Index to JOBSTEP set 2 (USERNAME, JOBNAME, STEPNUMBER)
	 * 
	 */
	private int m_indexJstSet2 = -1;

	/**
	 *
	 * Class representing the Reports that are produced in a job
	 * 
	 */
	private JobStepRpt m_jobStepRpt = null;

	/**
	 *
	 * The jobstep datafile
	 * 
	 */
	private DBFile m_jobStepFile = null;

	/**
	 *
	 * The datafile fields 
	 * 
	 */
	private DBField m_userNameField, m_jobNameField, m_stepNumberField,
			m_stepKeyField, m_descriptionField, m_typeField, m_tokenField,
			m_productLineField, m_projectField, m_paramsField,
			m_intRptServerField, m_tranSizeField, m_filePathNameField,
			m_machineNameField;

	/**
	 *
	 * List of open DBFile handles.
	 * 
	 */
	private List<DBFile> m_openFiles = new ArrayList<DBFile>();

	private Log log = LogFactory.getLog(JobStep.class);

	/**
	 * Construct a JobStep obj and initializes the values of the properties 
	 * based on the params you gave
	 * 
	 * @param _gen  Data Base handle for the SecDataArea
	 * @param _jobStepAttributes The Hash Map that holds the properties needed
	 * to initialize the properties
	 * 
	 * @throws AgentException
	 */
	public JobStep(DBDataArea _gen, Map<String, Object> _jobStepAttributes)
			throws AgentException {

		// Initialize the filehandles to the required JobStep record fields.
		init(_gen);

		m_userName = (String) _jobStepAttributes.get(StdParm.JobOwner.id);
		m_jobName = (String) _jobStepAttributes.get(StdParm.JobName.id);
		m_stepNumber = (Integer) _jobStepAttributes
				.get(StdParm.JobStepNumber.id);
		// STEPKEY is stored as a copy of STEPNBR for steps built from attributes; getFields may
		// later load a different stored value.
		m_stepKey = m_stepNumber; // set stepkey to the same as stepnbr
		m_description = (String) _jobStepAttributes
				.get(StdParm.JobDescription.id);
		m_productLine = (String) _jobStepAttributes.get(StdParm.ProductLine.id);
		m_project = (String) _jobStepAttributes.get(StdParm.DataArea.id);

		m_token = (String) _jobStepAttributes.get(StdParm.Token.id);

		m_params = (String) _jobStepAttributes.get(StdParm.JobStepParameters.id);
		m_intRptServer = 0;
		m_tranSize = 0;
		m_filePathName = "";
		m_machineName = "";

		// Get the type of this job step from the corresponding Executable
		// record.
		Executable executable = null;
		// The finally block records the executable's file even when getType throws, so it is
		// closed below if construction fails.
		boolean built = false;
		try {
			try {
				executable = new Executable();
				m_type = executable.getType(_gen, m_project, m_token);
			} finally {
				// track the executable file so it is reported by getOpenFiles
				if (executable != null)
					m_openFiles.add(executable.getExecutableFile());
			}

			// The task object.
			m_jobStepRpt = new JobStepRpt(_gen, _jobStepAttributes);
			built = true;
		} finally {
			if (!built) {
				for (DBFile file : m_openFiles) {
					if (file != null)
						file.close();
				}
			}
		}

	}

	/**
	 * Construct an instance of the jobstep object using the fields submitted:
	 * 
	 * @param _gen  Data Base handle for the SecDataArea
	 * @param _userName The username which started this job
	 * @param _jobName The Job name
	 * @param _stepNumber The step number this object represents
	 * 
	 * @throws AgentException
	 */
	public JobStep(DBDataArea _gen, String _userName, String _jobName,
			int _stepNumber) throws AgentException {

		// This form leaves m_jobStepRpt, m_token and m_project null. add, delete and deleteRange
		// need the report object, and inquire returns false without a requested token and data
		// area, so this object suits first, next and update.
		init(_gen);
		m_userName = _userName;
		m_jobName = _jobName;
		m_stepNumber = _stepNumber;

	}

	/**
	 * Initializes all the DB handles needed for this job step object
	 * 
	 * @param _gen Data Base handle for the SecDataArea
	 * 
	 * @throws AgentException
	 */
	private void init(DBDataArea _gen) throws AgentException {
		// open the jobStepFile if not already open.
		if (m_jobStepFile == null) {
			// The null guard makes init run once per object. If openFile fails, m_jobStepFile
			// stays null, nothing is tracked and AgentException is raised, so no half-built object
			// escapes.
			try {
				m_jobStepFile = _gen.openFile("jobstep", 0, 4);
			} catch (IOException io) {
				log.error("Could not open the JOBSTEP file", io);
				throw new AgentException("DATABASE_ERROR", io);
			} finally {
				// track the DBFile so it is reported by getOpenFiles
				if (m_jobStepFile != null)
					m_openFiles.add(m_jobStepFile);

			}

			// now get indices and instances of required fields.
			m_indexJstSet2 = m_jobStepFile.getIndexNbr("JSTSET2");
			m_userNameField = m_jobStepFile.getField("USERNAME");
			m_jobNameField = m_jobStepFile.getField("JOBNAME");
			m_stepNumberField = m_jobStepFile.getField("STEPNBR");
			m_stepKeyField = m_jobStepFile.getField("STEPKEY");
			m_descriptionField = m_jobStepFile.getField("DESCRIPTION");
			m_typeField = m_jobStepFile.getField("TYPE");
			m_tokenField = m_jobStepFile.getField("TOKEN");
			m_productLineField = m_jobStepFile.getField("PRODUCTLINE");
			m_projectField = m_jobStepFile.getField("PROJECT");
			m_paramsField = m_jobStepFile.getField("PARAMS");
			m_intRptServerField = m_jobStepFile.getField("INTRPTSERVER");
			m_tranSizeField = m_jobStepFile.getField("TRANSIZE");
			m_filePathNameField = m_jobStepFile.getField("FILEPATHNAME");
			m_machineNameField = m_jobStepFile.getField("MACHINENAME");
		}
	}

	/**
	 * builds a key array for the JST set 2 index of the jobstep file
	 * 
	 * @return the array of the db keys to be used to find a jobstep record
	 * 
	 */
	private DBKey[] makeKeysForJstSet2Index() {
		if (m_jobStepFile == null) {
			log.error("Null jobStepFile detected");
			throw new NullPointerException(
					"makeKeysForJstSet2Index: null jobStepFile detected");
		}
		// The three index fields are taken in JSTSET2 order: user name, job name, step number.
		DBField[] keyFields = m_jobStepFile.getIndexFields(m_indexJstSet2);
		DBKey keys[] = new DBKey[3];

		keys[0] = keyFields[0].makeKey(m_userName);
		keys[1] = keyFields[1].makeKey(m_jobName);

		// A negative step number leaves the third key null, so only user name and job name are
		// supplied to the JSTSET2 lookup. Because m_stepNumber is an Integer, a null step number
		// from the attribute map throws NullPointerException on this comparison.
		if (m_stepNumber >= 0) {
			keys[2] = keyFields[2].makeKeyFromValue(new Integer(m_stepNumber));
		} else
			keys[2] = null;

		return keys;
	}

	/**
	 * Sets the description of this jobstep.
	 * @param description
	 */
	public void setDescription(String description) {
		m_description = description;
		if (log.isDebugEnabled())
			log.debug("setting job (" + m_jobName + ") job step ("
					+ m_stepNumber + ") description to: " + description);
	}

	/**
	 * sets the parameters used by the executable for this jobstep
	 * 
	 * @param params The parameters
	 */
	public void setParams(String params) {
		if (log.isDebugEnabled())
			log.debug("setting job (" + m_jobName + ") job step ("
					+ m_stepNumber + ") parameters to: " + params);
		m_params = params;
	}

	/**
	 * Returns the jobName for this jobstep
	 * @return jobName of type String
	 */
	public String getJobName() {
		return m_jobName;
	}

	/**
	 * Returns the stepNumber for this jobstep
	 * @return returns the stepNumber of type int
	 */
	public int getStepNumber() {
		// This unboxes m_stepNumber and throws NullPointerException if it is null.
		return m_stepNumber;
	}

	/**
	 * Returns the user name which started this job
	 * @return a String object
	 */
	public String getUserName() {
		return m_userName;
	}

	/**
	 * Returns the token value identifying the executable of this jobstep.
	 * @return the Token value
	 */
	public String getToken() {
		return m_token;
	}

	/**
	 * Returns the project name ( aka dataarea) this job was run against
	 * @return the project name as a string
	 */
	public String getDataArea() {
		return m_project;
	}

	/**
	 * Returns the Description of this jobstep
	 * @return the description
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Returns the parameters that the executable this job represents will use.
	 * @return the parameters
	 */
	public String getParams() {
		return m_params;
	}

	/**
	 * Returns the file path name.
	 * @return the filepathname
	 */
	public String getFilePathName() {
		return m_filePathName;
	}

	/**
	 * returns the type of this jobstep
	 * @return the type of this jobstep
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * Adds this job step and its reports to the database
	 * 
	 * @return true if successful, else returns false
	 */
	public boolean add() {
		boolean success = false;
		try {
			// Order matters. Old reports are cleared and new report records are added before the
			// step record is inserted, so a failed report add returns false with no step record
			// written. Reports removed by deleteRange are not restored.
			DBRecord jobStepRec = m_jobStepFile.newRecord();
			setFields(jobStepRec);
			// clear any old reports hanging around.
			m_jobStepRpt.deleteRange();

			// add the report records.
			if (!m_jobStepRpt.add()) {
				// A report failure returns false without inserting the step record.
				return success;
			}

			m_jobStepFile.insert(jobStepRec);
			success = true;
		} catch (IOException e) {
			log.error("Could not add JobStep", e);
		} catch (OPFDuplicateElementException e) {
			// A duplicate step record is logged as a warning and add returns false. Report records
			// added above stay in place.
			log.warn("Could not add JobStep, duplicate record", e);
		}
		return success;
	}

	/**
	 * @return Returns true if the job step exists and matches the requested
	 *         token and data area
	 */
	public boolean inquire() {

		DBRecord record = m_jobStepFile.find(m_indexJstSet2,
				makeKeysForJstSet2Index());
		if (record != null) {
			// The requested token and data area are saved before getFields overwrites them with
			// the stored values. A match needs both to be non-null and equal after trimming. On a
			// mismatch this object keeps the stored values.
			String requestedToken = m_token;
			String requestedDataArea = m_project;

			// fill the variables with JobStep info
			getFields(record);
			if (log.isDebugEnabled())
				log.debug("inquire found job step for job: " + m_jobName);
			// double check the values found are the requested ones
			if (requestedToken != null
					&& m_token.trim().equals(requestedToken.trim())
					&& requestedDataArea != null
					&& m_project.trim().equals(requestedDataArea.trim())) {
				// Found the record and it matches the given token and data area
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * deletes the job step key and the job step rpt from the database
	 * 
	 * @param _stepNumber The step number to be deleted.
	 */
	public void delete(int _stepNumber) {
		// set to the ones you want to delete then delete.
		m_stepNumber = _stepNumber;
		// m_stepNumber is set before this call so that deleteRange builds its keys for the given
		// step rather than the step held before.
		m_jobStepRpt.delete(_stepNumber);
		deleteRange();
	}

	/**
	 * Deletes this object and its reports from the database
	 */
	public void deleteRange() {
		// The keys come from the current user, job and step number. With a negative step number,
		// only user and job name are keyed.
		m_jobStepRpt.deleteRange();
		DBKey keys[] = makeKeysForJstSet2Index();
		m_jobStepFile.delete(m_indexJstSet2, keys);
	}

	/**
	 * Updates the stored record of this job step with the current values
	 * @return a boolean true if the update was applied successfully, false if otherwise.
	 */
	public boolean update() {
		boolean success = false; // assume failure until proven otherwise.

		DBKey keys[] = makeKeysForJstSet2Index();

		try {
			DBRecord jobStepRec = null;
			if (m_jobStepFile == null) {
				log
						.error("Database Error: Null DBFile handle returned for jobstep table");
				return false;
			}
			// The record is found and locked before being overwritten from this object's fields.
			// If no record matches, update returns false and nothing is written.
			jobStepRec = m_jobStepFile.findAndLock(m_indexJstSet2, keys);

			if (jobStepRec != null) {
				if (log.isDebugEnabled())
					log.debug("update: found jobstep record for " + m_jobName);
				setFields(jobStepRec);
				m_jobStepFile.update(jobStepRec);
				success = true;
			}
		} catch (OPFDuplicateElementException e) {
			log.warn("Could not update JobStep, duplicate record", e);
		} catch (OPFStaleElementException e) {
			// A stale handle is logged as a warning and reported as failure rather than thrown.
			log.warn("Could not update Jobstep, stale handle", e);
		}
		return success;
	}

	/**
	 * Copies the variables of this object into the given record.
	 * @param jobStepRec
	 */
	private void setFields(DBRecord jobStepRec) {
		// set the fields
		m_userNameField.putString(jobStepRec, 0, m_userName);
		m_jobNameField.putString(jobStepRec, 0, m_jobName);
		m_stepNumberField.putValue(jobStepRec, 0, m_stepNumber);
		m_stepKeyField.putValue(jobStepRec, 0, m_stepKey);
		m_descriptionField.putString(jobStepRec, 0, m_description);
		m_typeField.putValue(jobStepRec, 0, m_type);
		m_tokenField.putString(jobStepRec, 0, m_token);
		m_productLineField.putString(jobStepRec, 0, m_productLine);
		m_projectField.putString(jobStepRec, 0, m_project);
		m_paramsField.putString(jobStepRec, 0, m_params, false);
		m_intRptServerField.putValue(jobStepRec, 0, m_intRptServer);
		m_tranSizeField.putValue(jobStepRec, 0, m_tranSize);
		m_filePathNameField.putString(jobStepRec, 0, m_filePathName);
		m_filePathNameField.putString(jobStepRec, 0, m_filePathName);
		m_machineNameField.putString(jobStepRec, 0, m_machineName);
	}

	/**
	 * Loads the values of the given record into the variables of this object.
	 * @param jobStepRec
	 */
	private void getFields(DBRecord jobStepRec) {
		// get the fields
		m_userName = m_userNameField.getString(jobStepRec, 0);
		m_jobName = m_jobNameField.getString(jobStepRec, 0);
		// A null stored value leaves m_stepNumber null, and getStepNumber would then throw
		// NullPointerException on unboxing.
		m_stepNumber = (Integer) m_stepNumberField.getValue(jobStepRec, 0);
		m_stepKey = (Integer) m_stepKeyField.getValue(jobStepRec, 0);
		m_description = m_descriptionField.getString(jobStepRec, 0);
		m_type = (Integer) m_typeField.getValue(jobStepRec, 0);
		m_token = m_tokenField.getString(jobStepRec, 0);
		m_productLine = m_productLineField.getString(jobStepRec, 0);
		m_project = m_projectField.getString(jobStepRec, 0);
		m_params = m_paramsField.getString(jobStepRec, 0);
		m_intRptServer = (Integer) m_intRptServerField.getValue(jobStepRec, 0);
		m_tranSize = (Integer) m_tranSizeField.getValue(jobStepRec, 0);
		m_filePathName = m_filePathNameField.getString(jobStepRec, 0);
		m_filePathName = m_filePathNameField.getString(jobStepRec, 0);
		m_machineName = m_machineNameField.getString(jobStepRec, 0);
	}

	/**
	 * Creates a string from the user name, job name and the step number
	 * @return "jobStep." + user name + "." + job name + "." + stepnumber
	 */
	@Override
	public String toString() {
		// For user USER1, job JOB1 and step 2 this gives "jobStep.USER1.JOB1.2".
		return "jobStep." + m_userName + "." + m_jobName + "." + m_stepNumber;
	}

	/**
	 * Returns a list of the open db files.
	 * @return List<DBFile>
	 */
	public List<DBFile> getOpenFiles() {

		// A copy is returned, so callers can change the list without altering m_openFiles. Report
		// files are appended after this object's own files.
		List<DBFile> returnFiles = new ArrayList<DBFile>(m_openFiles);
		if (m_jobStepRpt != null) {
			List<DBFile> files = m_jobStepRpt.getOpenFiles();
			for (DBFile file : files) {
				returnFiles.add(file);
			}
		}
		return returnFiles;
	}

	/**
	 * Closes the jobstep file.
	 */
	public void closeJobStepFile() {
		if (m_jobStepFile != null) {
			// Only the JOBSTEP file is closed. The executable file and report files stay open, and
			// the closed handle is still listed by getOpenFiles.
			m_jobStepFile.close();
		}
	}

	/**
	 * Return the job step rpt
	 * @return JobStepRpt object
	 */
	public JobStepRpt getJobStepRpt() {
		return m_jobStepRpt;
	}

	/**
	 * flag to support the first / next pattern
	 */
	private boolean firstCalled = false;

	/**
	 * Gets the first jobstep record and sets the localvariables to represent this record
	 * @return true if a record was found, false otherwise.
	 */
	public boolean first(DBDataArea _gen) {
		// first always restarts the range from the current keys, so calling it again begins a
		// fresh scan.
		firstCalled = true;
		boolean success = false; // assume failure until proven otherwise.

		DBKey keys[] = makeKeysForJstSet2Index();
		DBRecord jobStepRec = m_jobStepFile.firstRange(m_indexJstSet2, keys);
		if (jobStepRec != null) {
			getFields(jobStepRec);
			success = true;
		}

		return success;
	}

	/**
	 * Gets the next jobstep record and sets the localvariables to represent this record
	 * @return true if a record was found, false otherwise.
	 */
	public boolean next(DBDataArea _gen) {
		// Calling next without first starts the scan, so a loop of next calls alone visits every
		// matching record.
		if (!firstCalled) {
			return first(_gen);
		}
		boolean success = false; // assume failure until proven otherwise.

		// nextRange continues the range opened by the last firstRange on this file.
		DBRecord jobStepRec = m_jobStepFile.nextRange(m_indexJstSet2);
		if (jobStepRec != null) {
			getFields(jobStepRec);
			success = true;
		}
		return success;
	}
}
