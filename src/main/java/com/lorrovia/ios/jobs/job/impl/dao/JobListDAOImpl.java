package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.FilterNode;
import com.lorrovia.ios.common.FilterNodeImpl;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.ListJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @brief Job List data access based on ListJobData inputs.
 * Data is returned in a List<JobData>.  Objects of this class keep search
 * state in their fields and should not be reused.
 */
public class JobListDAOImpl implements JobListDAO {

    // Revision information:
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/JobListDAOImpl.java,v 1.1.2.9.2.1 2010/06/04 08:03:22 jdoe Exp $";


    // Internal logger
    private static final Log log = LogFactory.getLog(JobListDAOImpl.class);


    // Constructors to load dependencies
    public JobListDAOImpl() {
        m_jobDAO = new JobDAOImpl();
        // This is the concrete type because readJobStepsForList is not declared in JobStepDAO.
        m_jobStepDAO = new JobStepDAOImpl();
        m_queuedJobDAO = DAOFactory.getQueuedJobDAO();
        m_recJobDAO = DAOFactory.getRecurringJobDAO();
        m_userRptDAO = DAOFactory.getUserReportDAO();
    }


    /**
     * Read and return the list of job records.
     * getJobList reads job step data (JobStepDAOImpl) and then searches for
     * matching job records (JobDAOImpl), filtering and formatting as needed.
     * Done with subqueries (see getJobsForRange, readJobsForRange and
     * createJobData).
     */
    @Override
    public List<JobData> getJobList(ListJobData keyList, boolean firstCall) {
        // Only the first step read of this call uses the caller's flag. Later loop passes read the
        // following page.
        boolean firstPass = firstCall;
        boolean done = false;
        boolean noMoreSteps = true;
        List<JobStepData> jobStepList;
        Map<String, JobData> jobRecMap;
        int iStep;

        m_keyList = keyList;
        List<JobData> resultJobList = new ArrayList<JobData>();

        while (done == false) {
            if (log.isDebugEnabled()) {
                log.debug("getJobList(): getting jobSteps");
            }
            jobStepList = m_jobStepDAO.readJobStepsForList(m_keyList, firstPass);
            firstPass = false;
            if (jobStepList.size() == 0) {
                return resultJobList;            // no matches
            }
            // Only a full page of steps means more may follow. Once set to false it stays false
            // for this call.
            if (jobStepList.size() >= m_keyList.getMaxRecordCount().intValue()) {
                noMoreSteps = false;            // more steps to process
            }
            if (log.isDebugEnabled()) {
                log.debug("getJobList(): getting jobs");
            }
            jobRecMap = getJobsForRange(jobStepList, 0);
            // With no job records for this page, the call ends if the steps are exhausted.
            // Otherwise the next page of steps is read.
            if (jobRecMap == null) {
                if (noMoreSteps == true) {
                    return resultJobList;           // no matches
                }
                continue;
            }

            // Merge job steps with job master to build result list:
            m_filter = m_keyList.getFilter();
            // This is cleared so that the first step of each page always builds a job.
            m_currentJobValid = false;
            JobDataImpl currentJob = new JobDataImpl();
            for (iStep = 0; iStep < jobStepList.size(); iStep++) {

                // Make sure there are enough job records:
                if (iStep > m_lastJobInStepList) {
                    if (log.isDebugEnabled()) {
                        log.debug("getJobList(): getting more jobs");
                    }
                    jobRecMap = getJobsForRange(jobStepList, iStep);
                    if (jobRecMap == null) {
                        if (noMoreSteps == true) {
                            done = true;
                        }
                        break;
                    }
                }

                JobStepData jobStepData = jobStepList.get(iStep);
                // Because steps are sorted by owner and then name, all steps of one job are
                // adjacent and are appended to the same result.
                if (jobStepData.getJobOwner().equals(currentJob.getJobOwner()) &&
                    jobStepData.getJobName().equals(currentJob.getJobName())) {

                    // same job, append step if we have current job:
                    if (m_currentJobValid == true) {
                        currentJob.getJobSteps().add(jobStepData);
                    }
                    continue;                        // added step
                }

                if (m_currentJobValid == false) {

                    // no valid current job, build one from this step:
                    currentJob = createJobData(jobStepData, jobRecMap);
                    continue;
                }

                // New job - add old one to results and start a new one:
                resultJobList.add(currentJob);
                // The result stops at exactly the maximum. The job this step would start is never
                // built, so it is not returned.
                if (resultJobList.size() == m_keyList.getMaxRecordCount().intValue()) {
                    done = true;             // completed with records remaining
                    // current job is already in the result list:
                    m_currentJobValid = false;
                    break;
                }

                // Start processing a new job (added to result list above):
                currentJob = createJobData(jobStepData, jobRecMap);
            }

            // The last job has no following step with a different key, so it is added here.
            if (m_currentJobValid == true) {

                // put last result in list:
                resultJobList.add(currentJob);
            }

            // Another pass runs only when the step page was full and the result limit was not
            // reached.
            if (noMoreSteps ||
                resultJobList.size() >= m_keyList.getMaxRecordCount().intValue()) {
                done = true;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("getJobList(): more steps to process");
                }
            }
        }
        return resultJobList;
    }

    /**
     * Return map containing JobData list read for given step range.
     * Assumes jobStepList collection is in sorted order (by job owner + job name).
     * @param jobStepList The full List<JobStepData> (should not be empty).
     * @param first The first entry in the list to process.
     */
    private Map<String, JobData> getJobsForRange(List<JobStepData> jobStepList,
                                                 int first) {
        // Read job records using top and bottom job info from jobStepList:
        List<JobData> jobRecList = readJobsForRange(jobStepList, first);

        // Callers test for null, not for an empty map.
        if (jobRecList.size() == 0) {           // no matches
            if (log.isDebugEnabled()) {
                log.debug("getJobsForRange(): no jobs found in range");
            }
            return null;
        }

        if (jobRecList.size() == m_keyList.getMaxRecordCount().intValue()) {
            int last = jobRecList.size() - 1;
            JobData jd = jobRecList.get(last);

            // Find last step for last job:
            int lastStep = jobStepList.size() - 1;
            // A full page of job records may have cut off later jobs in the range. Only the steps
            // up to the step of the last job read are covered by this map. For example, with a
            // maximum of 100, if the 100th job's step sits at index 57, a new read is needed from
            // step 58 on.
            m_lastJobInStepList = findStepBreak(jobStepList,
                                                first,
                                                lastStep,
                                                jd.getJobOwner(),
                                                jd.getJobName());
        } else {
            // Every job in the range was read. The list size is greater than any step index, so no
            // later step triggers a re-read.
            m_lastJobInStepList = jobStepList.size();
        }
        if (log.isDebugEnabled()) {
            log.debug("getJobsForRange(): lastJobInStepList=" +
                      Integer.toString(m_lastJobInStepList));
            log.debug("getJobsForRange(): building jobRecMap");
        }

        // Build jobRecMap (use key makeKey() to make key value):
        Map<String, JobData> jobRecMap = new HashMap<String, JobData>();
        for (JobData job : jobRecList) {
            String key = makeKey(job.getJobOwner(), job.getJobName());
            jobRecMap.put(key, job);
        }
        return jobRecMap;
    }

    /**
     * Return List<JobData> for given step range.
     * Assumes jobStepList collection is in sorted order (by job owner + job name).
     * Uses first search value (first) and the ending list value (last) to get
     * a range of job records containing necessary related records.
     * @param jobStepList The full List<JobStepData> (should not be empty).
     * @param first The first entry in the list to process.
     */
    private List<JobData> readJobsForRange(List<JobStepData> jobStepList,
                                           int first) {
        if (log.isDebugEnabled()) {
            log.debug("readJobsForRange(): building job rec list");
        }

        // Find first and last job values to use (from step list):
        JobStepData js = jobStepList.get(first);
        String firstJob = makeKey(js.getJobOwner(), js.getJobName());
        js = jobStepList.get(jobStepList.size() - 1);
        // The upper bound is always the last step of the whole list, whatever first is.
        String lastJob = makeKey(js.getJobOwner(), js.getJobName());

        return m_jobDAO.readJobRecsForList(m_keyList, firstJob, lastJob);
    }

    /**
     * Return new JobData, joining JobData with stepData data.
     * Create additional query lists, adding job steps and general filtering.
     */
    private JobDataImpl createJobData(JobStepData stepData,
                                      Map<String, JobData> jobMap) {
        String key = makeKey(stepData.getJobOwner(), stepData.getJobName());
        JobData jd = jobMap.get(key);
        // A step without a job record yields an invalid placeholder, and its steps are skipped.
        if (jd == null) {
            m_currentJobValid = false;
            return new JobDataImpl();
        }

        JobDataImpl jobData = new JobDataImpl(jd);

        // Add report flag:
        boolean hasReport = m_userRptDAO.jobHasReport(jobData);

        // Each flag is tested against its filter before it is stored. A failing job returns before
        // the next lookup is made.
        if (m_filter != null) {
            boolean valid = 
                FilterNodeImpl.evaluateBoolean(m_filter.getNode(StdParm.HasReport.id),
                                               hasReport);
            if (!valid) {
                m_currentJobValid = false;
                return new JobDataImpl();
            }
        }

        jobData.setHasReport(hasReport);

        // Add recurring job flag:
        boolean isRecurring = m_recJobDAO.jobIsRecurring(jobData);

        if (m_filter != null) {
            boolean valid = 
                FilterNodeImpl.evaluateBoolean(m_filter.getNode(StdParm.IsRecurring.id),
                                               isRecurring);
            if (!valid) {
                m_currentJobValid = false;
                return new JobDataImpl();
            }
        }

        jobData.setIsRecurring(isRecurring);

        // Add last run queued execution:
        QueuedJobData lastRunJob = m_queuedJobDAO.getLastRunForJob(jobData);

        if (m_filter != null) {

            // Apply jobStatus filter (from lastRunJob data):
            if (m_filter.containsNode(StdParm.jobStatus.id)) {
                StdConst.JobStatus status = lastRunJob.getJobStatus();
                FilterNode filter = 
                    m_filter.getNode(StdParm.jobStatus.id);
                String statusStr = filter.getRight().trim();
                // A missing status passes only when the filter value is the two-character literal
                // "".
                if (status == null) {           // handle empty cases
                    if (!statusStr.equals("\"\"")) {
                        m_currentJobValid = false;
                        return new JobDataImpl();
                    }
                } else {
                    StdConst.JobStatus filterStatus = null;
                    try {
                        // An unknown status value fails the job rather than being ignored.
                        filterStatus = StdConst.JobStatus.getValue(statusStr);
                    } catch (IllegalValueException ive) {
                        // invalid status filter, fail the job:
                        m_currentJobValid = false;
                        return new JobDataImpl();
                    }
                    if (!status.equals(filterStatus)) {
                        m_currentJobValid = false;
                        return new JobDataImpl();
                    }
                }
            }

            // Apply last run start date filter:
            // NOTE: An empty start date only fails an EQ filter whose value
            // is not "", other ops let it pass.
            if (m_filter.containsNode(StdParm.StartDate.id)) {

                String startDate = lastRunJob.getActStartDateString();

                FilterNodeImpl filter = 
                    (FilterNodeImpl)m_filter.getNode(StdParm.StartDate.id);
                String op = filter.getOp().trim();
                String filterStartDate = filter.getRight().trim();

                if (startDate == null || "".equals(startDate)) {
                    if (op.equals("EQ") && !filterStartDate.equals("\"\"")) {
                        m_currentJobValid = false;
                        return new JobDataImpl();
                    }
                } else {
                    // Start dates compare as integers. For example, a jobStart of 105 passes GT
                    // 100 and fails LE 100.
                    int jobStart = Integer.valueOf(startDate);
                    int filterStart = 0;
                    try {
                        filterStart = Integer.valueOf(filterStartDate);
                    } catch (final NumberFormatException nfe) {
                        // invalid start date filter, fail the job:
                        m_currentJobValid = false;
                        return new JobDataImpl();
                    }

                    // An unrecognised operator leaves isValid true, so the date filter has no
                    // effect.
                    boolean isValid = true;
                    if (op.equals("EQ")) {
                        if (jobStart != filterStart) {
                            isValid = false;
                        }
                    } else if (op.equals("GT")) {
                        if (jobStart <= filterStart) {
                            isValid = false;
                        }
                    } else if (op.equals("GE")) {
                        if (jobStart < filterStart) {
                            isValid = false;
                        }
                    } else if (op.equals("LT")) {
                        if (jobStart >= filterStart) {
                            isValid = false;
                        }
                    } else if (op.equals("LE")) {
                        if (jobStart > filterStart) {
                            isValid = false;
                        }
                    } else if (op.equals("NE")) {
                        if (jobStart == filterStart) {
                            isValid = false;
                        }
                    }

                    if (!isValid) {
                        m_currentJobValid = false;
                        return new JobDataImpl();
                    }
                }
            }
        }

        List<QueuedJobData> lastRunList =
            new ArrayList<QueuedJobData>(1);
        lastRunList.add(lastRunJob);
        jobData.setQueuedJobs(lastRunList);

        // Build single job step list (stepData param):
        List<JobStepData> stepList = new ArrayList<JobStepData>(1);
        stepList.add(stepData);
        jobData.setJobSteps(stepList);

        // getJobList reads this flag to decide whether the returned job is kept.
        m_currentJobValid = true;
        return(jobData);
    }

    /**
     * Find the last JobStep associated with a particular job.
     * Called when a full group of job records is read.
     * Using a binary search.
     * @param stepList The sorted list of job steps.
     * @param start The first step index to process.
     * @param end The last step index to process.
     * @param jobOwner Job owner to look for.
     * @param jobName Job name (with owner) to look for.
     */
    private int findStepBreak(List<JobStepData> stepList,
                              int start,
                              int end,
                              String jobOwner,
                              String jobName) {
        // This form stays inside int range, where start + end could overflow.
        int midPoint = ((end - start) / 2) + start;
        // The comparison is job against step, so a positive value means the job sorts after the
        // midpoint step.
        int comparison = compareStepToJob(stepList.get(midPoint), jobOwner, jobName);

        if (comparison == 0) {
            return midPoint;
        }

        if (comparison > 0) {
            if (end == start) {                 // no more to search
                return start;
            }
            return findStepBreak(stepList, midPoint + 1, end, jobOwner, jobName);
        }

        // comparison < 0.
        // Negative comparison moves toward front of collection:
        if (end == start) {                     // at front, no more
            // The job sorts before every remaining step, so the result can be one less than the
            // original start, which is -1 when start is 0.
            return start - 1;
        }

        // This branch narrows the range only by one from the end, not by half.
        return findStepBreak(stepList, start, end - 1, jobOwner, jobName);
    }

    /**
     * Compare job step value with job, return <0, 0, or >0.
     */
    private int compareStepToJob(JobStepData step,
                                 String jobOwner,
                                 String jobName) {
        int jo = jobOwner.compareTo(step.getJobOwner());
        if (jo != 0) {
            return jo;
        }
        // Owner is compared before name, which matches the order the step list is assumed to be
        // sorted in.
        return jobName.compareTo(step.getJobName());
    }

    /**
     * Make key from two strings.  Key is Owner:Name.
     */
    private String makeKey(String a, String b) {
        // For example, "OWN" and "JOB1" give "OWN:JOB1". These keys serve both as map keys and as
        // the range bounds sent to the job read.
        return(new String(a + ":" + b));
    }

    private JobDAOImpl m_jobDAO;
    private JobStepDAOImpl m_jobStepDAO;
    private QueuedJobDAO m_queuedJobDAO;
    private RecurringJobDAO m_recJobDAO;
    private UserReportDAO m_userRptDAO;

    /**
     * Both createJobData and getJobList set and read this, so one instance cannot serve two
     * searches at once.
     */
    private boolean m_currentJobValid = false;
    private ListJobData m_keyList;
    private Filter m_filter;

    // Last index processed in stepList for last job:
    private int m_lastJobInStepList;

}
