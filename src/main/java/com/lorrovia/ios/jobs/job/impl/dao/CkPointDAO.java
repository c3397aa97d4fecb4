package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;

/**
 * Data Access interface for the CkPoint DPS file.
 */
public interface CkPointDAO {

   /**
    * Deletes all checkpoint file rows for the given range of job owner and job name from QueuedJobData.
    * @param _queuedJobData - QueuedJobData containing the range of job owner and job name to delete
    * @throws DBAccessException
    */
   void deleteRange(QueuedJobData _queuedJobData);
}
