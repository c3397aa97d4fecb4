/*
 * Reads and writes job queue records in the JOBQUEUE table and answers queries against the
 * RECURJOB, QUEUEDJOB and JOBQDFLT tables. Each public method first points the shared m_dbFile
 * field at the table it needs through TransactionController. It then builds key values from the
 * fields of a named index and calls find, findAndLock or a firstRange/nextRange loop. The private
 * converters and field readers work on whatever file m_dbFile holds, so they are only valid after
 * the calling method has set it to the matching table. Database failures are wrapped in the
 * project's exception types, with the queue name attached as a property.
 */
package com.lorrovia.ios.jobs.jobqueue.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.JobQueueConst;
import com.lorrovia.ios.jobs.jobqueue.JobQueueImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobQueueDAOImpl implements JobQueueDAO {
  @SuppressWarnings({"UnusedDeclaration"})
  // @def_ignore_long_line@
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/impl/dao/Attic/JobQueueDAOImpl.java,v 1.1.4.2 2008/07/07 05:23:12 devuser Exp $";
  private static final Log log = LogFactory.getLog(JobQueueDAOImpl.class);

  //
  // JOBQUEUE fields
  //
  public static final String JQ_TABLE_NAME = "JOBQUEUE";
  private static final String JQ_INDEX_NAME = "JQESET1";
  /**
   * Record field positions in JOBQUEUE: name 0, maximum jobs 1, maximum update jobs 2, status 3,
   * priority 4. JOBQUEUE is also used as the position of the name within the JQESET1 index fields,
   * where the code keys the first field with the queue name.
   */
  private static final int JOBQUEUE = 0;
  private static final int MJOBS = 1;
  private static final int MUPDATEJOBS = 2;
  private static final int STATUS = 3;
  private static final int NICEVALUE = 4;
  //
  // END JOBQUEUE fields
  //

  //
  // RECURJOB fields
  //
  private static final String RECURJOB_TABLE_NAME = "RECURJOB";
  /**
   * The code keys the first field of this index with a queue name, so a one-key range over it
   * yields the recurring jobs assigned to that queue.
   */
  private static final String RECURJOB_INDEX_NAME = "RCJSET2";
  /**
   * Record positions read by convertToRecurringJob: owner user name, sequence number and job name.
   */
  private static final int RECURJOB_USERNAME = 0;
  private static final int RECURJOB_SEQNUMBER = 1;
  private static final int RECURJOB_JOBNAME = 2;
  //
  // END RECURJOB fields
  //

  //
  // QUEUEDJOB fields
  //
  private static final String QUEUEDJOB_TABLE_NAME = "QUEUEDJOB";
  /**
   * Index whose first field is keyed with the queue name by getUncompletedJobsUsingQueue.
   */
  private static final String QUEUEDJOB_INDEX_NAME = "QJBSET4";
  /**
   * Record positions read by convertToQueuedJob.
   */
  private static final int QUEUEDJOB_JOBNUMBER = 0;
  private static final int QUEUEDJOB_USERNAME = 1;
  private static final int QUEUEDJOB_JOBNAME = 2;
  /**
   * Position 3 (JOBQUEUE) of QUEUEDJOB is not read here; the status field is at 4.
   */
  private static final int QUEUEDJOB_STATUS = 4;
  //
  // END QUEUEDJOB fields
  //

  //
  // JOBQDFLT fields
  //
  private static final String JQDFLT_TABLE_NAME = "JOBQDFLT";
  /**
   * JQDSET1 is keyed by product line and then system code in getDefaultQueue; JQDSET2 is keyed by
   * queue name in isDefaultQueue.
   */
  private static final String JQDFLT_INDEX_NAME1 = "JQDSET1";
  private static final String JQDFLT_INDEX_NAME2 = "JQDSET2";
  /**
   * Record position of the queue name in a JOBQDFLT row, returned by getDefaultQueue.
   */
  private static final int JOBQDFLT_JOBQUEUE = 2;
  //
  // END JOBQDFLT fields
  //

  private DBFile m_dbFile;

  /**
   * Opens JOBQUEUE before converting, because convertToDBRecord builds the record from m_dbFile's
   * layout. An IOException from insert becomes DBAccessException, and an existing record with the
   * same key becomes DBWriteException carrying the queue name. The queue's numeric getters and its
   * status must be non-null, since they are converted with toString or ordinal.
   */
  public void addJobQueue(JobQueue _jobQueue) {
    m_dbFile = null;
    m_dbFile = TransactionController.getFile(JQ_TABLE_NAME, 4);
    DBRecord record = convertToDBRecord(_jobQueue);
    try {
      m_dbFile.insert(record);
    } catch (IOException ioe) {
      throw new DBAccessException(JQ_TABLE_NAME,
          "addJobQueue(): unable to open file.", ioe);
    } catch (OPFDuplicateElementException odee) {
      DBWriteException dbw = new DBWriteException(JQ_TABLE_NAME,
          "addJobQueue(): duplicate job queue record.", odee);
      dbw.addProperty(StdParm.JobQueueName.id, _jobQueue.getName());
      throw dbw;
    }
  }

  /**
   * Finds and locks the record matching the queue name through JQESET1, then deletes it. Only the
   * name of _keyData is used. When no record matches, it throws RecordNotFoundException carrying
   * the name.
   */
  public void deleteJobQueue(JobQueue _keyData) {
    m_dbFile = null;
    m_dbFile = TransactionController.getFile(JQ_TABLE_NAME, 4);
    String jqName = _keyData.getName();
    // Get index field
    DBField indexFlds[];    // Index fields
    DBKey keys[];           // Keys of search
    int indexNbr;           // Index number
    indexNbr = m_dbFile.getIndexNbr(JQ_INDEX_NAME);
    indexFlds = m_dbFile.getIndexFields(indexNbr);
    keys = new DBKey[1];
    keys[0] = indexFlds[JOBQUEUE].makeKey(jqName);
    if(log.isDebugEnabled()) {
      StringBuffer logMsg = new StringBuffer("deleteJobQueue(): keys: [");
      logMsg.append(StdParm.JobQueueName.id).append("=").append(jqName).append("]");
      log.debug(logMsg.toString());
    }
    DBRecord dbRecord = m_dbFile.findAndLock(indexNbr, keys);
    if (dbRecord == null) {
      RecordNotFoundException rnfe = new RecordNotFoundException(
          JQ_TABLE_NAME,
          "deleteJobQueue(): Job Queue not found: find returned null.");
      rnfe.addProperty(StdParm.JobQueueName.id, jqName);
      throw rnfe;
    } else {
      m_dbFile.delete(dbRecord);
    }
  }

  /**
   * Finds and locks the record by the queue's name, overwrites all five fields from _jobQueue
   * (including the name) and writes the record back. Because the lookup uses the same name that is
   * written, this method cannot rename a queue; an unknown name gives RecordNotFoundException. A
   * stale-element failure becomes StaleDataException, asking the caller to re-read and resubmit,
   * and a key collision becomes DBWriteException.
   */
  public void updateJobQueue(JobQueue _jobQueue) {
    String jqName = _jobQueue.getName();
    m_dbFile = null;
    m_dbFile = TransactionController.getFile(JQ_TABLE_NAME, 4);
    // Get index field
    DBField indexFields[]; // Index fields
    DBKey keys[]; //keys of search
    int indexNbr;
    indexNbr = m_dbFile.getIndexNbr(JQ_INDEX_NAME);
    indexFields = m_dbFile.getIndexFields(indexNbr);
    keys = new DBKey[1];
    keys[0] = indexFields[JOBQUEUE].makeKey(jqName);
    if(log.isDebugEnabled()) {
      StringBuffer logMsg = new StringBuffer("updateJobQueue(): keys: [");
      logMsg.append(StdParm.JobQueueName.id).append("=").append(jqName).append("]");
      log.debug(logMsg.toString());
    }
    DBRecord dbRecord = m_dbFile.findAndLock(indexNbr, keys);
    if (dbRecord == null) {
      RecordNotFoundException rnfe = new RecordNotFoundException(
          JQ_TABLE_NAME,
          "updateJobQueue(): Job Queue not found: find returned null.");
      rnfe.addProperty(StdParm.JobQueueName.id, jqName);
      throw rnfe;
    } else {
      updateDBRecordFields(dbRecord, _jobQueue);
      try {
        m_dbFile.update(dbRecord);
      } catch (OPFStaleElementException osee) {
        StaleDataException sde = new StaleDataException(JQ_TABLE_NAME,
            "updateJobQueue(): Refresh data and resubmit request.", osee);
        sde.addProperty(StdParm.JobQueueName.id, jqName);
        throw sde;
      } catch (OPFDuplicateElementException odee) {
        DBWriteException dbw = new DBWriteException(JQ_TABLE_NAME,
            "updateJobQueue(): duplicate job queue record.", odee);
        dbw.addProperty(StdParm.JobQueueName.id, jqName);
        throw dbw;
      }
    }
  }

  public JobQueue readJobQueue(String _jobQueue) {
    return getJobQueue(_jobQueue);
  }

  /**
   * Both overloads delegate to getJobQueue; this form uses only the name of _keyData.
   */
  public JobQueue readJobQueue(JobQueue _keyData) {
    return getJobQueue(_keyData.getName());
  }

  /**
   * Reads the row by name through JQESET1 with find, which takes no lock, and converts it. An
   * absent name throws RecordNotFoundException carrying the requested name, so this method never
   * returns null.
   */
  public JobQueue getJobQueue(String _jobQueue) {
    JobQueue jobQueue = new JobQueueImpl();
    m_dbFile = TransactionController.getFile(JQ_TABLE_NAME, 0);
    int indexNbr = m_dbFile.getIndexNbr(JQ_INDEX_NAME);
    DBField[] jqeset1Fields = m_dbFile.getIndexFields(indexNbr);
    DBKey[] jobQueueKey = new DBKey[1];
    jobQueueKey[0] = jqeset1Fields[JOBQUEUE].makeKey(_jobQueue);
    if(log.isDebugEnabled()) {
      StringBuffer logStr = new StringBuffer();
      logStr.append("getJobQueue(): keys: [")
          .append(StdParm.JobQueue.id).append("=")
          .append(_jobQueue)
          .append("]");
      log.debug(logStr);
    }
    DBRecord d_record = m_dbFile.find(indexNbr, jobQueueKey);
    if (d_record == null) {
      RecordNotFoundException rnfe = new RecordNotFoundException(
          JQ_TABLE_NAME,
          "JobQueueDAOImpl:getJobQueue(): find returned null.");
      rnfe.addProperty(StdParm.JobQueue.id, _jobQueue);
      throw rnfe;
    } else {
      jobQueue = convertToJobQueue(d_record);
    }
    return jobQueue;
  }

  /**
   * Walks the RCJSET2 range whose first key field equals the queue name, converting each row until
   * nextRange returns null. When no recurring job uses the queue, the result is an empty list.
   */
  @SuppressWarnings({"UnnecessarySemicolon"})
  public List<RecurringJobData> getRecurJobsUsingQueue(JobQueue _jobQueue) {
    m_dbFile = null;
    m_dbFile = TransactionController.getFile(RECURJOB_TABLE_NAME, 0);
    // Get index field
    DBField recurJobKeyFlds[];
    DBKey recurJobKeys[]; //keys of search
    int indexNbr;
    indexNbr = m_dbFile.getIndexNbr(RECURJOB_INDEX_NAME);
    recurJobKeyFlds = m_dbFile.getIndexFields(indexNbr);
    recurJobKeys = new DBKey[1];
    recurJobKeys[0] = recurJobKeyFlds[0].makeKey(_jobQueue.getName());
    if(log.isDebugEnabled()) {
      StringBuffer logStr = new StringBuffer();
      logStr.append("getRecurJobsUsingQueue(): keys: [")
          .append(StdParm.JobQueue.id).append("=")
          .append(_jobQueue.getName())
          .append("]");
      log.debug(logStr);
    };
    DBRecord dbRecord = m_dbFile.firstRange(indexNbr, recurJobKeys);
    List<RecurringJobData> recurJobs = new ArrayList<RecurringJobData>();
    while (dbRecord != null) {
      recurJobs.add(convertToRecurringJob(dbRecord));
      dbRecord = m_dbFile.nextRange(indexNbr);
    }
    return recurJobs;
  }

  /**
   * Walks the QJBSET4 range keyed by queue name, the same way as getRecurJobsUsingQueue, but
   * passes firstRange a filter on STATUS. Only rows whose status is numerically below the integer
   * code of JobStatus.recurringSkipped are returned. The job status codes are therefore treated as
   * ordered, with every state below recurringSkipped counted as uncompleted. When nothing matches,
   * the result is an empty list.
   */
  @SuppressWarnings({"UnnecessarySemicolon"})
  public List<QueuedJobData> getUncompletedJobsUsingQueue(JobQueue _jobQueue) {
    m_dbFile = null;
    m_dbFile = TransactionController.getFile(QUEUEDJOB_TABLE_NAME, 0);
    // Get index field
    DBField queuedJobKeyFlds[];
    DBKey queuedJobKeys[]; //keys of search
    int indexNbr;
    indexNbr = m_dbFile.getIndexNbr(QUEUEDJOB_INDEX_NAME);
    queuedJobKeyFlds = m_dbFile.getIndexFields(indexNbr);
    queuedJobKeys = new DBKey[1];
    queuedJobKeys[0] = queuedJobKeyFlds[0].makeKey(_jobQueue.getName());
    if(log.isDebugEnabled()) {
      StringBuffer logStr = new StringBuffer();
      logStr.append("getUncompletedJobsUsingQueue(): keys: [")
          .append(StdParm.JobQueue.id).append("=")
          .append(_jobQueue.getName())
          .append("]");
      log.debug(logStr);
    }
    // The filter takes its parameter values as strings, so the integer status code is converted
    // with toString.
    String[] filterValues = { StdConst.JobStatus.recurringSkipped.toInt().toString() };
    final DBFilter filter = m_dbFile.getFilter("STATUS < ?", filterValues);
    DBRecord dbRecord = m_dbFile.firstRange(indexNbr, queuedJobKeys, filter);
    List<QueuedJobData> queuedJobs = new ArrayList<QueuedJobData>();
    while (dbRecord != null) {
      queuedJobs.add(convertToQueuedJob(dbRecord));
      dbRecord = m_dbFile.nextRange(indexNbr);
    }
    return queuedJobs;
  }

  /**
   * Reports whether any JOBQDFLT row names this queue, by testing whether a JQDSET2 range keyed on
   * the queue name has a first record. Only existence is checked, and no row is converted.
   */
  @SuppressWarnings({"UnnecessarySemicolon"})
  public boolean isDefaultQueue(JobQueue _jobQueue) {
    m_dbFile = null;
    m_dbFile = TransactionController.getFile(JQDFLT_TABLE_NAME, 0);
    // Get index field
    DBField jqDfltKeyFlds[];
    DBKey jqDfltKeys[]; //keys of search
    int indexNbr;
    indexNbr = m_dbFile.getIndexNbr(JQDFLT_INDEX_NAME2);
    jqDfltKeyFlds = m_dbFile.getIndexFields(indexNbr);
    jqDfltKeys = new DBKey[1];
    jqDfltKeys[0] = jqDfltKeyFlds[0].makeKey(_jobQueue.getName());
    if(log.isDebugEnabled()) {
      StringBuffer logStr = new StringBuffer();
      logStr.append("isDefaultQueue(): keys: [")
          .append(StdParm.JobQueue.id).append("=")
          .append(_jobQueue.getName())
          .append("]");
      log.debug(logStr);
    }
    DBRecord dbRecord = m_dbFile.firstRange(indexNbr, jqDfltKeys);
    if (dbRecord != null) {
      return true;
    }
    return false;
  }

  /**
   * Looks up the default queue for a product line through JQDSET1. With a system code, both key
   * fields are used. With a null system code only the product line is keyed, so the first matching
   * row for that product line supplies the answer, whatever its system code. Returns the trimmed
   * queue name from field 2, or null (rather than throwing) when no row matches.
   */
  @SuppressWarnings({"UnnecessarySemicolon"})
  public String getDefaultQueue(String PDL, String SystemCode) {
    m_dbFile = null;
    m_dbFile = TransactionController.getFile(JQDFLT_TABLE_NAME, 0);
    // Get index field
    DBField jqDfltKeyFlds[];
    DBKey jqDfltKeys[]; //keys of search
    int indexNbr;
    indexNbr = m_dbFile.getIndexNbr(JQDFLT_INDEX_NAME1);
    jqDfltKeyFlds = m_dbFile.getIndexFields(indexNbr);
    if (SystemCode != null) {
      jqDfltKeys = new DBKey[2];
      jqDfltKeys[0] = jqDfltKeyFlds[0].makeKey(PDL);
      jqDfltKeys[1] = jqDfltKeyFlds[1].makeKey(SystemCode);
    } else {
      jqDfltKeys = new DBKey[1];
      jqDfltKeys[0] = jqDfltKeyFlds[0].makeKey(PDL);
    }
    if(log.isDebugEnabled()) {
      StringBuffer logStr = new StringBuffer();
      logStr.append("getDefaultQueue(): keys: [")
          .append(StdParm.ProductLine.id).append("=")
          .append(PDL)
          .append(StdParm.SystemCode.id).append("=")
          .append((SystemCode != null) ? SystemCode : "")
          .append("]");
      log.debug(logStr);
    }
    DBRecord dbRecord = m_dbFile.firstRange(indexNbr, jqDfltKeys);
    if (dbRecord != null) {
      return getStrField(JOBQDFLT_JOBQUEUE, dbRecord);
    }
    return null;
  }

  /**
   * Product-line-only lookup; takes the null system code path of the two-argument form.
   */
  public String getDefaultQueue(String PDL) {
    return getDefaultQueue(PDL, null);
  }

  /**
   * Builds a JobQueueImpl from a JOBQUEUE row. Numeric fields are parsed from trimmed strings, so
   * a blank or non-numeric value throws NumberFormatException. Status is stored as the enum
   * ordinal by convertToDBRecord and mapped back through QueueStatus.getValue.
   */
  private JobQueue convertToJobQueue(DBRecord record) {
    JobQueueImpl resultJobQueue = new JobQueueImpl();
    resultJobQueue.setName(getStrField(JOBQUEUE, record));
    resultJobQueue.setMaxJobs(getIntField(MJOBS, record));
    resultJobQueue.setMaxUpdateJobs(getIntField(MUPDATEJOBS, record));
    resultJobQueue.setQueuePriority(getIntField(NICEVALUE, record));
    resultJobQueue.setStatus(JobQueueConst.QueueStatus.getValue(getIntField(STATUS, record)));
    return resultJobQueue;
  }

  /**
   * The stored owner is translated through UserNameUtil.getDomainUserNameFromEnvOSId before it is
   * set, unlike the owner in convertToRecurringJob.
   */
  private QueuedJobData convertToQueuedJob(DBRecord record) {
    QueuedJobDataImpl queuedJob = new QueuedJobDataImpl();
    queuedJob.setJobNumber(getStrField(QUEUEDJOB_JOBNUMBER, record));
    queuedJob.setJobOwner(UserNameUtil.getDomainUserNameFromEnvOSId(getStrField(QUEUEDJOB_USERNAME, record)));
    queuedJob.setJobName(getStrField(QUEUEDJOB_JOBNAME, record));
    queuedJob.setJobStatus(StdConst.JobStatus.getValue(getIntField(QUEUEDJOB_STATUS, record)));
    return queuedJob;
  }

  /**
   * The owner name is set as stored, only trimmed, without the user-name translation applied to
   * queued jobs.
   */
  private RecurringJobData convertToRecurringJob(DBRecord record) {
    RecurringJobDataImpl recurJob = new RecurringJobDataImpl();
    recurJob.setJobOwner(getStrField(RECURJOB_USERNAME, record));
    recurJob.setSequenceNumber(getIntField(RECURJOB_SEQNUMBER, record));
    recurJob.setJobName(getStrField(RECURJOB_JOBNAME, record));
    return recurJob;
  }

  /**
   * Creates a new record from m_dbFile, which must already be the JOBQUEUE file. Every value is
   * written as a string at offset 0: numbers through toString and status as its ordinal, so a
   * status whose ordinal is 1 is stored as "1".
   */
  private DBRecord convertToDBRecord(JobQueue jobQueue) {
    DBRecord record = m_dbFile.newRecord();
    DBField[] fields = m_dbFile.getFields();
    fields[JOBQUEUE].putString(record, 0, jobQueue.getName());
    fields[MJOBS].putString(record, 0, jobQueue.getMaxJobs().toString());
    fields[MUPDATEJOBS].putString(record, 0, jobQueue.getMaxUpdateJobs().toString());
    fields[STATUS].putString(record, 0, Integer.toString(jobQueue.getStatus().ordinal()));
    fields[NICEVALUE].putString(record, 0, jobQueue.getQueuePriority().toString());
    return record;
  }

  /**
   * Writes the same five fields as convertToDBRecord into an existing locked record. Both methods
   * must stay in step with the field positions above and with the reading done in
   * convertToJobQueue.
   */
  private void updateDBRecordFields(DBRecord record, JobQueue updatedJobQueue) {
    DBField[] fields = m_dbFile.getFields();
    fields[JOBQUEUE].putString(record, 0, updatedJobQueue.getName());
    fields[MJOBS].putString(record, 0, updatedJobQueue.getMaxJobs().toString());
    fields[MUPDATEJOBS].putString(record, 0, updatedJobQueue.getMaxUpdateJobs().toString());
    fields[STATUS].putString(record, 0, Integer.toString(updatedJobQueue.getStatus().ordinal()));
    fields[NICEVALUE].putString(record, 0, updatedJobQueue.getQueuePriority().toString());
  }

  /**
   * Reads from whichever table m_dbFile currently holds, so fldNumber must be a position in that
   * table. Leading and trailing blanks are trimmed; for example, a padded "Q1   " comes back as
   * "Q1".
   */
  private String getStrField(int fldNumber, DBRecord record) {
    return m_dbFile.getField(fldNumber).getString(record, 0).trim();
  }

  /**
   * Parses the trimmed string, so a stored " 12" gives 12; an empty or non-numeric field throws
   * NumberFormatException.
   */
  private Integer getIntField(int fldNumber, DBRecord record) {
      return new Integer(getStrField(fldNumber, record));
  }

}
