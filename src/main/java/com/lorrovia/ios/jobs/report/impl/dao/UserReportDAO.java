package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.report.ListReportData;
import com.lorrovia.ios.jobs.report.ReportData;

import java.util.List;

/**
 * Manages storage and retrieval of user report records.
 */
public interface UserReportDAO {

	/**
	 * Find all reports matching the given list criteria.
	 * @param keyData ListReportData object
	 * @param firstCall true = first time called for this scroll
	 * @return List of ReportData objects
	 */
	List<ReportData> getReports(ListReportData keyData, boolean firstCall);

	/**
	 * Find the database record that matches the passed in data
	 *
	 * @param reportData
	 * @return A reportData object that matches described in data object
	 */
	ReportData readUserReportRecord(ReportData reportData);


	/**
	 * Determine if a report is associated with particular job.
	 * @param jobData for job to check
	 * @return True if job is already associated with report defs, otherwise false
	 */
	Boolean jobHasReport(JobData jobData);

	/**
	 * Add a new report/report detail to the DB.
	 * @param reportData
	 */
	void addUserReport(ReportData reportData);

	/**
	 * Delete a report.
	 * @param reportData
	 */
	void deleteUserReport(ReportData reportData);

    /**
     * Determines if a report is still in use.
     *
     * @param reportData report details to find
     * @return true if the report is still used
     */
    public boolean isReportStillUsed(ReportData reportData);

}
