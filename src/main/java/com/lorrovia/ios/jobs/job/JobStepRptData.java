/*
 * Getter-only view of one job step report: job owner and name, step key, print file, printer and
 * numeric print settings.
 */
package com.lorrovia.ios.jobs.job;

public interface JobStepRptData
{

	String getJobOwner();
	String getJobName();
	int getStepKey();
	String getPrtFileName();
	String getPrtFilePath();
	String getDstGrp();
	String getPrinterName();
	String getFileName();
	int getNCopies();
	int getAutoPrint();
	int getSave();
	int getFCDA();
	int getIsStdOut();
}
