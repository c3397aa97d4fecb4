/*
 * Builds an XML text fragment for one job: a JOB element whose attributes come from the job, with
 * a JOBSTEP child per step, and under each step a self-closing JOBSTEPREPORT per report and a
 * JOBSTEPWRK per work file. When an exception has been set, a JOB element with status fail and the
 * formatted exception is built instead. The constructor supplies the job data and the pass flag,
 * and setException may be called before render to switch to the error output. render builds the
 * whole string again on each call from the current field values.
 */
package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ErrorFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.List;

public class JobFormatter implements Renderable
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/JobFormatter.java,v 1.1.6.1.2.10 2009/09/15 02:45:22 devuser Exp $";

    /**
     * Job whose attributes and steps are written. It must be non-null when render runs without an
     * exception, because render calls its getters directly.
     */
    JobData m_jobData;
    /**
     * Picks the status attribute of the normal output: true gives pass and false gives fail. It is
     * ignored when an exception is set.
     */
    boolean m_pass;
    /**
     * When non-null, render writes only the error form of the JOB element and reads neither the
     * job nor the pass flag.
     */
    Exception m_exception;

    /**
     * Leaves the job null and the pass flag false, so render only works after setException has
     * been given a non-null exception.
     */
    public JobFormatter()
    {
    }

    public JobFormatter(JobData _jobData, boolean _pass)
    {
        m_jobData = _jobData;
        m_pass = _pass;
        // Starts with no exception, so render builds the full job output unless setException is
        // called later.
        m_exception = null;
    }

    /**
     * Calling this with a non-null exception makes render produce the failure element. Passing
     * null brings back the normal output.
     */
    public void setException(Exception e)
    {
        m_exception = e;
    }

    @Override
    public String render()
    {
        // A single buffer collects the whole fragment. The text begins with a newline, and so does
        // each element, which gives one element per line.
        StringBuffer responseXml = new StringBuffer();
        if (m_exception == null)
        {
            responseXml.append("\n<JOB ");
            // Each owner attribute, at every level, first goes through UserNameUtil to map the
            // stored OS id to a domain user name, and the result is then escaped for use inside a
            // double-quoted attribute.
            responseXml.append(StdParm.JobOwner.id + "=\"" + XmlUtil.getEscapedXmlString(UserNameUtil.getDomainUserNameFromEnvOSId(m_jobData.getJobOwner())) + "\" ");
            responseXml.append(StdParm.JobName.id + "=\"" + XmlUtil.getEscapedXmlString(m_jobData.getJobName()) + "\" ");
            responseXml.append(StdParm.JobDescription.id + "=\"" + XmlUtil.getEscapedXmlString(m_jobData.getDescription()) + "\" ");
            // Job type, next step key and the other boxed or enum values are converted with
            // toString or intValue without a null check. A null value here throws a
            // NullPointerException instead of writing an empty attribute.
            responseXml.append(StdParm.JobType.id + "=\"" + XmlUtil.getEscapedXmlString(m_jobData.getJobType().toString()) + "\" ");
            responseXml.append(StdParm.NextStepKey.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(m_jobData.getNxtStepKey().intValue())) + "\" ");
            responseXml.append(StdParm.WorkFilePath.id + "=\"" + XmlUtil.getEscapedXmlString(m_jobData.getWorkFilePath()) + "\" ");
            // The status attribute also closes the JOB start tag, so any attribute added later has
            // to go before it.
            if (m_pass)
            {
                responseXml.append("status=\"pass\">");
            }
            else
            {
                responseXml.append("status=\"fail\">");
            }

            List<JobStepData> jobSteps = m_jobData.getJobSteps();
            // A null step list, like an empty one, produces a JOB element with no JOBSTEP children
            // that is still closed further down.
            if (jobSteps != null)
            {
                for (JobStepData jobStep : jobSteps)
                {
                    // Parameters are written as stored unless the rewrite below applies.
                    String stepParameters = jobStep.getParams();
                    // Long universe step parameters get the character at position 400 replaced by a space
                    if ((jobStep.getStepType() == StdConst.StepType.universe)
                            && (jobStep.getParams() != null) && (jobStep.getParams().length() > 400))
                    {
                        // The rewrite keeps the length the same. For example, a 405-character
                        // string keeps indexes 0 to 399, gets a space at index 400, then keeps
                        // indexes 401 to 404. The check that the length is over 400 makes
                        // substring(401) valid. With exactly 401 characters it returns an empty
                        // string.
                        stepParameters = jobStep.getParams().substring(0, 400) + " " + jobStep.getParams().substring(401);
                    }
                    responseXml.append("\n\t<JOBSTEP ");
                    responseXml.append(StdParm.JobOwner.id + "=\"" + XmlUtil.getEscapedXmlString(UserNameUtil.getDomainUserNameFromEnvOSId(jobStep.getJobOwner())) + "\" ");
                    responseXml.append(StdParm.JobName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getJobName()) + "\" ");
                    responseXml.append(StdParm.Token.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getToken()) + "\" ");
                    responseXml.append(StdParm.JobStepDescription.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getDescription()) + "\" ");
                    // Step key, step number, transaction size and report server flag are boxed
                    // Integers that are unboxed here. All of them must be non-null.
                    responseXml.append(StdParm.JobStepKey.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStep.getStepKey().intValue())) + "\" ");
                    responseXml.append(StdParm.JobStepNumber.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStep.getStepNbr().intValue())) + "\" ");
                    responseXml.append(StdParm.JobStepType.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getStepType().toString()) + "\" ");
                    responseXml.append(StdParm.ProductLine.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getProductLine()) + "\" ");
                    responseXml.append(StdParm.DataArea.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getDataArea()) + "\" ");
                    responseXml.append(StdParm.JobStepParameters.id + "=\"" + XmlUtil.getEscapedXmlString(stepParameters) + "\" ");
                    responseXml.append(StdParm.WorkFilePath.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getFilePathName()) + "\" ");
                    responseXml.append(StdParm.MachineName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStep.getMachineName()) + "\" ");
                    responseXml.append(StdParm.JobStepTranSize.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStep.getTranSize().intValue())) + "\" ");
                    responseXml.append(StdParm.IntRptServer.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStep.getIntRptServer().intValue())) + "\" ");
                    // Both flags are added through string concatenation and do not go through the
                    // XML escaping used for the other attributes.
                    responseXml.append(StdParm.hasParameters.id + "=\"" + jobStep.getHasParameters() + "\" ");
                    // The closing angle bracket ends the JOBSTEP start tag, so the report and work
                    // file elements that follow become its children.
                    responseXml.append(StdParm.hasCSVAttributes.id + "=\"" + jobStep.getHasCSVAttributes() + "\">");

                    List<JobStepRptData> jobStepRpts = jobStep.getJobStepRpts();
                    // A null report list skips this loop, so the step can still have work file
                    // children or none at all.
                    if (jobStepRpts != null)
                    {
                        for (JobStepRptData jobStepRpt : jobStepRpts)
                        {
                            responseXml.append("\n\t\t<JOBSTEPREPORT ");
                            responseXml.append(StdParm.JobOwner.id + "=\"" + XmlUtil.getEscapedXmlString(UserNameUtil.getDomainUserNameFromEnvOSId(jobStepRpt.getJobOwner())) + "\" ");
                            responseXml.append(StdParm.JobName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepRpt.getJobName()) + "\" ");
                            // Report key and counts are plain ints at this level. They are
                            // converted with Integer.toString and have no null case.
                            responseXml.append(StdParm.JobStepKey.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepRpt.getStepKey())) + "\" ");
                            responseXml.append(StdParm.PrintFileName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepRpt.getPrtFileName()) + "\" ");
                            responseXml.append(StdParm.PrintFilePath.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepRpt.getPrtFilePath()) + "\" ");
                            responseXml.append(StdParm.DistributionGroup.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepRpt.getDstGrp()) + "\" ");
                            responseXml.append(StdParm.Printer.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepRpt.getPrinterName()) + "\" ");
                            responseXml.append(StdParm.FileName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepRpt.getFileName()) + "\" ");
                            responseXml.append(StdParm.NumCopies.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepRpt.getNCopies())) + "\" ");
                            // These four attributes use literal names instead of StdParm ids. Each
                            // numeric value is written as a decimal string.
                            responseXml.append("autoPrint=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepRpt.getAutoPrint())) + "\" ");
                            responseXml.append("save=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepRpt.getSave())) + "\" ");
                            responseXml.append("fCDA=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepRpt.getFCDA())) + "\" ");
                            // The slash closes each report element on its own, so reports never
                            // contain children.
                            responseXml.append("isStdOut=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepRpt.getIsStdOut())) + "\"/>");
                        }
                    }

                    List<JobStepWrkData> jobStepWrks = jobStep.getJobStepWrks();
                    // Work file elements are written after all of the step's reports. They are
                    // children of JOBSTEP, since each report element is already closed.
                    if (jobStepWrks != null)
                    {
                        for (JobStepWrkData jobStepWrk : jobStepWrks)
                        {
                            responseXml.append("\n\t\t\t<JOBSTEPWRK ");
                            responseXml.append(StdParm.JobOwner.id + "=\"" + XmlUtil.getEscapedXmlString(UserNameUtil.getDomainUserNameFromEnvOSId(jobStepWrk.getJobOwner())) + "\" ");
                            responseXml.append(StdParm.JobName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getJobName()) + "\" ");
                            responseXml.append(StdParm.JobStepKey.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepWrk.getStepKey())) + "\" ");
                            responseXml.append(StdParm.JobStepNumber.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepWrk.getStepNbr())) + "\" ");
                            responseXml.append(StdParm.ProductLine.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getProductLine()) + "\" ");
                            responseXml.append(StdParm.SystemCode.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getSystemCode()) + "\" ");
                            responseXml.append(StdParm.Token.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getProgramCode()) + "\" ");
                            responseXml.append(StdParm.WorkFileName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getFileName()) + "\" ");
                            responseXml.append(StdParm.WorkFilePath + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getFilePathName()) + "\" ");
                            // The work type is the only enum in this element with a null check.
                            // When it is null the attribute is written as an empty string.
                            responseXml.append(StdParm.JobStepWrkType.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getTypeAsEnum() != null ? jobStepWrk.getTypeAsEnum().toString() : "") + "\" ");
                            responseXml.append(StdParm.MiscOpts.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getMiscOpts()) + "\" ");
                            responseXml.append(StdParm.PCFileName.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getPCFileName()) + "\" ");
                            // The usage, field separator, date format and line terminator values
                            // are written through toString without a null check. Each must be
                            // non-null.
                            responseXml.append(StdParm.FileUsage.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getUsage().toString()) + "\" ");
                            // The integer flags for header, translated header and file terminator
                            // are turned into text by testing for exactly 1. So 1 gives true, and
                            // 0, 2 or any other value gives false.
                            responseXml.append(StdParm.FileHeader.id + "=\"" + (jobStepWrk.getHasHeader() == 1 ? "true" : "false") + "\" ");
                            responseXml.append(StdParm.XltHeader.id + "=\"" + (jobStepWrk.getHasXltHeader() == 1 ? "true" : "false") + "\" ");
                            responseXml.append(StdParm.FieldSeparator.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getFldSep().toString()) + "\" ");
                            responseXml.append(StdParm.DateFormat.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getDateFmt().toString()) + "\" ");
                            // The date, time, decimal, thousand and quote separators are each
                            // turned into text with String.valueOf before escaping.
                            responseXml.append(StdParm.DateSeparator.id + "=\"" + XmlUtil.getEscapedXmlString(String.valueOf(jobStepWrk.getDateSepChar())) + "\" ");
                            responseXml.append(StdParm.TimeSeparator.id + "=\"" + XmlUtil.getEscapedXmlString(String.valueOf(jobStepWrk.getTimeSepChar())) + "\" ");
                            responseXml.append(StdParm.DecimalSeparator.id + "=\"" + XmlUtil.getEscapedXmlString(String.valueOf(jobStepWrk.getDecimalSepChar())) + "\" ");
                            responseXml.append(StdParm.ThousandSeparator.id + "=\"" + XmlUtil.getEscapedXmlString(String.valueOf(jobStepWrk.getThouSepChar())) + "\" ");
                            responseXml.append(StdParm.QuoteCharacter.id + "=\"" + XmlUtil.getEscapedXmlString(String.valueOf(jobStepWrk.getQuoteChar())) + "\" ");
                            responseXml.append(StdParm.FileTerminator.id + "=\"" + (jobStepWrk.getHasFileTerm() == 1 ? "true" : "false") + "\" ");
                            responseXml.append(StdParm.LineTerminator.id + "=\"" + XmlUtil.getEscapedXmlString(jobStepWrk.getLineTerm().toString()) + "\" ");
                            // The work file element closes itself, as report elements do.
                            responseXml.append(StdParm.AutoDownload.id + "=\"" + XmlUtil.getEscapedXmlString(Integer.toString(jobStepWrk.getAutoDownLd())) + "\"/>");
                        }
                    }
                    // The step is closed only after both the report loop and the work file loop
                    // have run.
                    responseXml.append("\n\t</JOBSTEP>");
                }
            }
            // Written whether or not any steps were present, so the normal output is always a
            // complete element.
            responseXml.append("\n</JOB>");
        }
        else
        {
            // The error form has only the status attribute and the formatted exception. The job
            // data and the pass flag are not read, so this branch also works after the default
            // constructor.
            responseXml.append("\n<JOB ");
            responseXml.append("status=\"fail\">");
            // The exception text comes from ErrorFormatter.format and is added on its own line
            // inside the JOB element.
            responseXml.append("\n" + ErrorFormatter.format(m_exception));
            responseXml.append("\n</JOB>");
        }
        return responseXml.toString();
    }

}
