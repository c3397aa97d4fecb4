package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.jobs.job.DstGrpUserData;
import com.lorrovia.ios.jobs.job.ExeRptData;
import com.lorrovia.ios.jobs.job.ExeRptDataImpl;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.JobStepRptDataImpl;
import com.lorrovia.ios.jobs.job.ProgramData;
import com.lorrovia.ios.jobs.job.ProgramDataImpl;
import com.lorrovia.ios.jobs.job.WorkFile1Data;
import com.lorrovia.ios.jobs.job.WorkFile1DataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.DstGrpUserDAO;
import com.lorrovia.ios.jobs.job.impl.dao.ExeRptDAO;
import com.lorrovia.ios.jobs.job.impl.dao.ProgramDAO;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFile1DAO;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFile1DAOImpl;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.navigation.impl.dao.ExecutableDAO;
import com.lorrovia.ios.navigation.impl.dao.TitleDAOImpl;
import com.lorrovia.ios.navigation.impl.dto.ExecutableData;
import com.lorrovia.ios.navigation.impl.dto.ExecutableDataImpl;
import com.lorrovia.ios.navigation.impl.dto.TitleDataImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.lawrm.exception.RMDirectoryException;
import com.lorrovia.lawrm.util.RMUserApis;
import com.lorrovia.lawsec.api.LawsonSecurity;
import com.lorrovia.lawsec.api.LawsonSecurityRuntime;
import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.util.Lawson;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for loading and completing job steps and their reports, for building step parameter
 * strings and print paths, and for security checks on the submit user.
 */
public class JobDefUtils
{

    public static final String WhatStr = "@(#)$Header: "
                                            + "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/JobDefUtils.java,v 1.1.2.28 2010/01/12 06:32:54 jdoe Exp $";

    public static final String MODIFY_ACTIONCODE = "M";

    public static final String DELETE_ACTIONCODE = "D";

    public static final String SUBMIT_ACTIONCODE = "S";

    public static final String USRATTR_DELETEUPDATEJOBS = "DelUpdateJobs";

    public static final String USRATTR_JOBQUEUEGROUP = "JobQueueGroup";

    public static final String USRATTR_SECURITYCLASS = "SecurityClass";

    public static final String USRATTR_SECURITYOFFICER = "SecurityOfficer";

    /**
     * Builds a new step for the given job from the caller's step data, validating each field as it
     * goes. The order matters. The step number must be resolved before the step key. Token, data
     * area and product line must be set before the executable, description and report lookups,
     * because those lookups are keyed on them. Bad input throws IllegalValueException,
     * RequiredParameterMissingException or ComponentNotFoundException.
     */
    public JobStepData loadJobStep(JobStepData jobStepData, JobData jobData,
            String language, boolean isAddJob)
    {
        JobStepDataImpl jobStep = new JobStepDataImpl();

        jobStep.setJobOwner(jobData.getJobOwner());
        jobStep.setJobName(jobData.getJobName());

        // validate or retrieve the jobStepNbr
        if (!isNullObject(jobStepData.getStepNbr()))
        {
            // For a single-step job, a step number is accepted only when isAddJob is true and the
            // number is 0. Any other combination throws.
            if (StdConst.JobType.singleStep.equals(jobData.getJobType()))
            { // case 1: singleStep job
                if (!isAddJob)
                { // error: cannot add step to singleStep
                    throw new IllegalValueException(
                            StdParm.JobStepNumber.id,
                            Integer
                                    .toString(jobStepData
                                            .getStepNbr()
                                            .intValue()),
                            "JobDefUtils:loadJobStep():cannot add step to singleStep job.");
                }
                if (jobStepData.getStepNbr()
                        .intValue() != 0)
                { // error: a singleStep job only has step 0
                    throw new IllegalValueException(
                            StdParm.JobStepNumber.id,
                            Integer
                                    .toString(jobStepData
                                            .getStepNbr()
                                            .intValue()),
                            "JobDefUtils:loadJobStep:Need valid jobStepNumber to process.");
                }
                // else the single step (step 0) is being processed
                jobStep.setStepNbr(jobStepData.getStepNbr());
            } // case 1: singleStep job
            else
            { // case 2: multiStep job
                // For a multi-step job, the number must lie between 0 and the job's next step key,
                // inclusive. With a next step key of 5, numbers 0 to 5 pass and 6 is rejected.
                if ((jobStepData.getStepNbr()
                        .intValue() > jobData
                        .getNxtStepKey()
                        .intValue())
                        || (jobStepData.getStepNbr()
                                .intValue() < (0)))
                { // error: step number out of range
                    throw new IllegalValueException(
                            StdParm.JobStepNumber.id,
                            Integer
                                    .toString(jobStepData
                                            .getStepNbr()
                                            .intValue()),
                            "JobDefUtils:loadJobStep:Need valid jobStepNumber to process.");
                }
                // else valid step for case 2: multiStep job
                jobStep.setStepNbr(jobStepData.getStepNbr());
            } // case 2: multiStep job
        } // stepNumber not null ( add or modify )
        else
        { // step number is null
            // With no step number, an add is rejected. A non-add on a multi-step job takes the
            // job's next step key as the number.
            if (isAddJob)
            { // add or error
                throw new RequiredParameterMissingException(
                        StdParm.JobStepNumber.id,
                        "JobDefUtils:loadJobStep:Must send jobStepNumber to process add.");
            }
            if (!StdConst.JobType.multiStep.equals(jobData.getJobType()))
            { // case 3: singleStep job
                throw new IllegalValueException(
                        StdParm.JobStepNumber.id,
                        String.valueOf(jobStepData.getStepNbr()),
                        "JobDefUtils:loadJobStep:cannot add step to singleStep job.");
            } // case 3: singleStep job
            else
            { // new step for case 4: multiStep job
                jobStep.setStepNbr(jobData.getNxtStepKey());
            } // new step for case 4: multiStep job
        } // case 4: step number is null (new step on multiStep job)

        // validate or retrieve the jobStepKeyNbr
        if ((isNullObject(jobStepData.getStepKey()))
                || (jobStepData.getStepKey() != jobStepData.getStepNbr()))
        {
            // When the caller sends no key, the step key becomes the step number resolved above.
            // Otherwise the caller's key is kept.
            jobStep.setStepKey(jobStep.getStepNbr());
        }
        else
        {
            jobStep.setStepKey(jobStepData.getStepKey());
        }

        // validate stepType
        if (!isNullObject(jobStepData.getStepType()))
        {
            // validate stepType provided
            try
            {
                // getValue is called only to validate the step type. The RuntimeException it
                // throws for an unknown name is rethrown as IllegalValueException, with the
                // original as the cause.
                StdConst.StepType
                        .getValue(jobStepData.getStepType()
                                .toString());
                jobStep.setStepType(jobStepData.getStepType());
            }
            catch (RuntimeException re)
            {
                throw new IllegalValueException(
                        StdParm.StepType.id,
                        jobStepData.getStepType()
                                .toString(),
                        "JobDefUtils:loadJobStep:stepType you provided is invalid.",
                        re);
            }
        } // stepType provided
        else
        { // stepType is required
            throw new RequiredParameterMissingException(
                    StdParm.StepType.id,
                    "JobDefUtils:loadJobStep:Need stepType for step.");
        } // stepType is required

        // validate token
        if (!isNullObject(jobStepData.getToken()))
        {
            // upper case token for application step, otherwise lower case
            // token
            if (jobStep.getStepType() == StdConst.StepType.application)
            {// upper case
                // Application tokens are stored in upper case and all others in lower case. The
                // executable, program and title lookups below use this cased token.
                jobStep.setToken(jobStepData.getToken()
                        .toUpperCase());
            }
            else
            { // lower case
                jobStep.setToken(jobStepData.getToken()
                        .toLowerCase());
            }
        } // token provided
        else
        { // token is required
            throw new RequiredParameterMissingException(
                    StdParm.Token.id,
                    "JobDefUtils:loadJobStep:Need token for step.");
        } // token is required

        // validate dataArea
        if (StdConst.StepType.universe.equals(jobStepData.getStepType())
                || StdConst.StepType.user.equals(jobStepData.getStepType()))
        {
            // can not have a dataArea on a universe or user step
            jobStep.setDataArea("");
            // Universe and user steps always get a blank data area and product line, so their
            // executable lookup runs with an empty product line.
            jobStep.setProductLine("");
        }
        else
        { // need dataArea if not universe or user step
            if (!isNullObject(jobStepData.getDataArea()))
            {
                jobStep.setDataArea(jobStepData.getDataArea()
                        .toUpperCase());

                try
                {
                    // The dictionary is queried with the data area exactly as the caller sent it,
                    // while the stored data area is upper-cased.
                    String prodLine = Dictionary
                            .getProductLineName(jobStepData.getDataArea());

                    jobStep.setProductLine(prodLine);

                }
                catch (DictionaryNotFoundException e)
                {
                    throw new ComponentNotFoundException(
                            StdParm.ProductLine.id,
                            "JobDefUtils:loadJobStep():unable to retrieve product line from dictionary.",
                            e);
                }
            } // dataArea provided
            else
            { // need dataArea if not universe or user
                throw new RequiredParameterMissingException(
                        StdParm.DataArea.id,
                        "JobDefUtils:loadJobStep:Need dataArea for step.");
            } // need dataArea if not universe or user
        }

        // validate description
        if (!isNullObject(jobStepData.getDescription()))
        {
            jobStep.setDescription(jobStepData.getDescription());
        } // description provided
        else
        { // no description provided

            // get the description from the title records.
            TitleDAOImpl titleDao = new TitleDAOImpl();
            TitleDataImpl titleData = new TitleDataImpl();
            // The title is looked up with the data area in the product-line slot, title sequence
            // "0" and the caller's language. A missing title leaves the description empty instead
            // of failing.
            titleData.setProdLine(jobStep.getDataArea());
            titleData.setToken(jobStep.getToken());
            titleData.setSequenceNumber("0");
            titleData.setLanguage(language);

            try
            {
                jobStep.setDescription(titleDao.getTitle(titleData));
            }
            catch (RecordNotFoundException rnfe)
            {
                jobStep.setDescription("");
            }
        }

        // When no params are sent, universe and user steps get 2000 spaces, the length
        // updateParameters produces, and other steps get an empty string.
        if (jobStepData.getParams() == null)
        {
            jobStep.setParams("");
            if (jobStepData.getStepType() == StdConst.StepType.universe
                    || jobStepData.getStepType() == StdConst.StepType.user)
            {
                jobStep.setParams(getSpaces(2000));
            }
        } // params have not been passed
        else
        { // can be populated for universes and users
            jobStep.setParams(jobStepData.getParams());
        }

        if (jobStepData.getFilePathName() == null)
        {
            jobStep.setFilePathName("");
        } // filePathName not provided
        else
        {

            jobStep.setFilePathName(jobStepData.getFilePathName());
        } // filePathName provided

        // retrieve the executable using product line and token
        ExecutableData exe = getExecutableData(jobStep);

        // validate exe
        if ((exe.getIsBatch() == 0)
                && (StdConst.StepType.universe.equals(jobStep.getStepType())))
        {
            // must be batch executable for universe
            throw new IllegalValueException(
                    StdParm.Token.id,
                    jobStepData.getToken(),
                    "JobDefUtil:loadJobStep:universe token must be batch.");
        }

        // get the integrated report server from the ExecutableData
        jobStep.setIntRptServer(exe.getIntRptServer());

        // determine the machine name
        if (exe.getMachineName() != null)
        {
            jobStep.setMachineName(exe.getMachineName());
        }
        else
        {
            jobStep.setMachineName("");
        }

        // determine has parameters
        if ((exe.getHasPrmScr() == 1)
                || (StdConst.StepType.application
                        .equals(jobStep.getStepType())))
        {
            jobStep.setHasParameters(true);
        }
        else
        {
            jobStep.setHasParameters(false);
        }

        // program is read only for application steps. The workfile1 block below dereferences it,
        // so both blocks must keep the same application-only condition.
        ProgramData program = null;
        // tran size
        if (StdConst.StepType.application.equals(jobStep.getStepType()))
        {
            ProgramDataImpl programData = new ProgramDataImpl();
            programData.setProductLine(jobStep.getProductLine());
            programData.setProgramCode(jobStep.getToken());
            ProgramDAO programDAO = DAOFactory.getProgramDAO();
            program = programDAO.readProgram(programData);
            // Update programs get a transaction size of 50. Every other step gets 0.
            if (program.getIsUpdate())
            {
                // update programs use a transaction size of 50
                jobStep.setTranSize(50);
            }
            else
            {
                jobStep.setTranSize(0);
            }
        }
        else
        {
            jobStep.setTranSize(0);
        }

        // build the job step rpt
        List<JobStepRptData> jobStepRpts = new ArrayList<JobStepRptData>();
        // An application step gets exactly one report here, with an empty file name.
        // Non-application steps get reports only when the executable's PrtStdout is 1; otherwise
        // the list can stay empty.
        if (StdConst.StepType.application.equals(jobStep.getStepType()))
        { // one job step rpt
            JobStepRptDataImpl jobStepRpt = loadJobStepRpt(jobStep,
                    jobData.getJobOwner(), jobData.getJobName());
            jobStepRpts.add(jobStepRpt);
        }
        else
        { // build job rpt from exe rpt
            if (exe.getPrtStdout() == 1)
            {
                // see if there are any registered standard output files
                ExeRptDataImpl exeRpt = new ExeRptDataImpl();
                exeRpt.setToken(jobStep.getToken());

                // get all exe rpts from exeRpt file based on the token.
                ExeRptDAO exeDAO = DAOFactory.getExeRptDAO();
                List<ExeRptData> exeRpts = exeDAO.readExeRpts(exeRpt);
                if (exeRpts.size() == 0)
                {
                    // send one jobstep rpt. just one entry.
                    JobStepRptDataImpl jobStepRpt = loadJobStepRpt(jobStep,
                            jobData.getJobOwner(), jobData.getJobName());

                    // The file name is the print file name cut to 10 characters. For token
                    // "abcdefgh", "abcdefgh.prt" (12 characters) becomes "abcdefgh.p".
                    if (jobStepRpt.getPrtFileName()
                            .length() > 10)
                    {
                        String fileName = jobStepRpt.getPrtFileName()
                                .substring(0, 10);

                        jobStepRpt.setFileName(fileName);
                    }
                    else
                    {
                        jobStepRpt.setFileName(jobStepRpt.getPrtFileName());
                    }

                    jobStepRpts.add(jobStepRpt);
                }
                else
                {

                    // send a jobstep rpt entry for each rpt
                    for (ExeRptData exeReport : exeRpts)
                    {

                        JobStepRptDataImpl jobStepRpt = loadJobStepRpt(
                                jobStep, jobData
                                        .getJobOwner(),
                                jobData.getJobName());

                        // Each registered report replaces the default token.prt name. The same
                        // 10-character cut is applied to the file name.
                        jobStepRpt
                                .setPrtFileName(exeReport
                                        .getPrintFileName());

                        if (jobStepRpt.getPrtFileName()
                                .length() > 10)
                        {
                            String fileName = jobStepRpt.getPrtFileName()
                                    .substring(0, 10);

                            jobStepRpt.setFileName(fileName);
                        }
                        else
                        {
                            jobStepRpt.setFileName(jobStepRpt.getPrtFileName());
                        }

                        // add the jobstep rpt to the collection
                        jobStepRpts.add(jobStepRpt);
                    }
                }
            }
        }
        // check for ifs/workfile1 records for reports
        if (StdConst.StepType.application.equals(jobStep.getStepType()))
        {

            WorkFile1DataImpl workfile1Data = new WorkFile1DataImpl();
            workfile1Data.setProductLine(jobStep.getProductLine());
            workfile1Data.setSystemCode(program.getSystemCode());
            workfile1Data.setProgramCode(program.getProgramCode());
            WorkFile1DAO workfile1DAO = DAOFactory.getWorkFile1DAO();
            List<WorkFile1Data> workFile1Records = workfile1DAO
                    .readWorkFile1(workfile1Data);
            for (WorkFile1Data workfile1Record : workFile1Records)
            {

                // Only workfile1 records with StatIsRec 1 add a report. Both of its names are the
                // record's file name, with no 10-character cut.
                if (workfile1Record.getStatIsRec() == 1)
                {
                    JobStepRptDataImpl workfile1JobStepRpt = loadJobStepRpt(
                            jobStep, jobData.getJobOwner(),
                            jobData.getJobName());

                    // update the file name
                    workfile1JobStepRpt.setPrtFileName(workfile1Record
                            .getFileName());
                    workfile1JobStepRpt.setFileName(workfile1Record
                            .getFileName());

                    // add as a jobStepRpt
                    jobStepRpts.add(workfile1JobStepRpt);

                }

                // check if this workfile1 entry has a flat file type of COMMA
                // or PIPE
                if (workfile1Record.getMedia() == StdConst.JobStepWrkType.csv.ordinal())
                {
                    jobStep.setHasCSVAttributes(true);
                }

            }

            // if there is no local CSV attribute, check if there is a global
            // CSV attribute for the token.
            if (!jobStep.getHasCSVAttributes())
            {

                // check if this workfile1 entry has a CSV global
                // attribute entry
                // for flat file type of COMMA or PIPE
                WorkFile1DAOImpl workfile1DAOImpl = new WorkFile1DAOImpl();
                jobStep.setHasCSVAttributes(workfile1DAOImpl
                        .tokenHasGlobalCSV(jobStep.getProductLine(),
                                program.getSystemCode(), program
                                        .getProgramCode()));
            }
        }
        else
        {
            // non-application steps cannot have CSV attributes
            jobStep.setHasCSVAttributes(false);
        }

        jobStep.setJobStepRpts(jobStepRpts);
        return jobStep;
    } // loadJobStep

    /**
     * Builds one report entry for a step. It sets the step key, the print file name token.prt, the
     * print path, and the owner's destination-group defaults. The file name is left empty for the
     * caller to fill in.
     */
    public JobStepRptDataImpl loadJobStepRpt(JobStepData jobStepData,
            String jobOwner, String jobName)
    {
        // get destination group user data.
        DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();
        DstGrpUserData dstGrpUser = dstGrpUserDAO.readDstGrpUser(jobOwner);

        JobStepRptDataImpl jobStepRpt = new JobStepRptDataImpl();
        jobStepRpt.setJobOwner(jobOwner);
        jobStepRpt.setJobName(jobName);
        jobStepRpt.setStepKey(jobStepData.getStepKey());
        jobStepRpt.setFCDA(0);
        jobStepRpt.setFileName("");
        jobStepRpt.setIsStdOut(0);
        jobStepRpt.setPrtFileName(jobStepData.getToken() + ".prt");
        // The print path uses the step number, not the step key. getPrintFilePath adds 1 to it.
        jobStepRpt.setPrtFilePath(getPrintFilePath(jobOwner, jobName,
                jobStepData.getStepNbr()));

        // If the owner has no destination-group record with a user name, the defaults are no
        // group, no printer, save 1, auto-print 0 and one copy.
        if (isNullObject(dstGrpUser.getUserName()))
        {
            jobStepRpt.setDstGrp("");
            jobStepRpt.setPrinterName("");
            jobStepRpt.setSave(1);
            jobStepRpt.setAutoPrint(0);
            jobStepRpt.setNCopies(1);
        }
        else
        {
            jobStepRpt.setDstGrp(dstGrpUser.getDstGrp());
            jobStepRpt.setPrinterName(dstGrpUser.getPrinterName());
            jobStepRpt.setSave(dstGrpUser.getSave());
            jobStepRpt.setAutoPrint(dstGrpUser.getAutoPrint());
            jobStepRpt.setNCopies(dstGrpUser.getNCopies());
        }

        return jobStepRpt;
    }

    public String getPrintFilePath(String jobOwner, String jobName,
            int stepNumber)
    {
        // format osid into prt path user
        String prtPathUser = "";
        String copyOSId = UserNameUtil.getDomainUserNameFromEnvOSId(jobOwner);
        int domainSize = copyOSId.indexOf("\\");
        // Only a backslash after the first character marks a domain. Without one, the name is used
        // as it is.
        if (domainSize > 0)
        {
            String domain = copyOSId.substring(0, domainSize);
            prtPathUser = domain.toUpperCase() + "_"
                    + copyOSId.substring(domainSize + 1);
        }
        else
        {
            prtPathUser = copyOSId;
        }

        return Lawson.lawdir + "/" + "print" + "/"
                + prtPathUser + "/" + jobName.toLowerCase() + "/"
                + (stepNumber + 1);
    }

    /**
     * True only for null or the empty String. Blank strings and non-String values such as an
     * Integer 0 count as present.
     */
    public boolean isNullObject(Object parm)
    {
        return (parm == null || "".equals(parm)) ? true : false;
    } // isNullObject

    /**
     * Adds missing attributes to each job step of the job.
     *
     * @param jobData
     * @return the JobData interface with updated job steps
     */
    public JobData addListStepsMissingAttributes(JobData jobData)
    {
        // Returns a copy of the job whose step list is replaced by a new list of updated step
        // copies. The list returned by jobData itself is not modified.
        JobDataImpl job = new JobDataImpl(jobData);

        List<JobStepData> currentJobSteps = job.getJobSteps();
        List<JobStepData> newJobSteps = new ArrayList<JobStepData>();

        for (JobStepData jobStepData : currentJobSteps)
        {
            newJobSteps.add(addStepMissingAttributes(jobStepData));
        }

        job.setJobSteps(newJobSteps);
        return job;
    }

    /**
     * Adds the has-parameters and CSV attributes to the job step.
     *
     * @param jobStepData
     * @return the JobStepData interface with updated attributes
     */
    public JobStepData addStepMissingAttributes(JobStepData jobStepData)
    {
        JobStepDataImpl jobStep = new JobStepDataImpl(jobStepData);

        ProgramData program = null;

        if (StdConst.StepType.application.equals(jobStepData.getStepType()))
        {
            // read program file to determine if program has parameters
            ProgramDataImpl programData = new ProgramDataImpl();
            programData.setProductLine(jobStep.getProductLine());
            programData.setProgramCode(jobStep.getToken());
            ProgramDAO programDAO = DAOFactory.getProgramDAO();
            program = programDAO.readProgram(programData);

            if (program.getHasParam())
            {
                jobStep.setHasParameters(true);
            }
            else
            {
                jobStep.setHasParameters(false);
            }

            // read workfile1 entries to determine if the token has a
            // CSV attribute (COMMA or PIPE format)
            WorkFile1DataImpl workfile1Data = new WorkFile1DataImpl();
            workfile1Data.setProductLine(jobStep.getProductLine());
            workfile1Data.setSystemCode(program.getSystemCode());
            workfile1Data.setProgramCode(program.getProgramCode());
            WorkFile1DAO workfile1DAO = DAOFactory.getWorkFile1DAO();
            List<WorkFile1Data> workFile1Records = workfile1DAO
                    .readWorkFile1(workfile1Data);
            for (WorkFile1Data workfile1Record : workFile1Records)
            {

                // check if this workfile1 entry has a flat file type of COMMA
                // or PIPE
                if (workfile1Record.getMedia() == StdConst.JobStepWrkType.csv.ordinal())
                {
                    jobStep.setHasCSVAttributes(true);
                }
            }
            // if there is no local CSV attribute, check if there is a global
            // CSV attribute for the token.
            if (!jobStep.getHasCSVAttributes())
            {

                // check if this workfile1 entry has a CSV global
                // attribute entry
                // for flat file type of COMMA or PIPE
                WorkFile1DAOImpl workfile1DAOImpl = new WorkFile1DAOImpl();
                jobStep.setHasCSVAttributes(workfile1DAOImpl
                        .tokenHasGlobalCSV(jobStep.getProductLine(),
                                program.getSystemCode(), program
                                        .getProgramCode()));
            }

        }
        else
        {
            // get the exe for the token
            ExecutableData exe = getExecutableData(jobStepData);

            if (exe.getHasPrmScr() == 1)
            {
                jobStep.setHasParameters(true);
            }
            else
            {
                jobStep.setHasParameters(false);
            }

            // non-application steps cannot have CSV attributes
            jobStep.setHasCSVAttributes(false);

        }

        return jobStep;
    }

    /**
     * Returns the first value of the attribute as a String. It returns "" when the list is empty
     * or when any exception occurs, including a value that is not a String.
     */
    public String getUserProfileAttr(UserProfile user, String Attribute)
    {

        String attrValue = "";
        try
        {
            List<Object> attrs = user.getAttributes(Attribute);
            if (!attrs.isEmpty())
            { // return the first value in the list.
                attrValue = (String) attrs.get(0);
            }
        }
        catch (AgentException ae)
        {
            // attribute not available, return the empty value
        }
        catch (Exception ex)
        {
            // attribute not available, return the empty value
        }

        return attrValue;
    }

    /**
     * Maps AgentException to IosSecurityException, keeping its key. RMDirectoryException becomes
     * an unchecked SystemRuntimeException.
     */
    public boolean checkLS(UserProfile user) throws IosSecurityException
    {
         try
        {
            return RMUserApis.checkLS(user.getId());
         }
        catch ( AgentException ae)
        {
            throw new IosSecurityException(ae.getKey() , ae);
        }
        catch ( RMDirectoryException rmde )
        {
            throw new SystemRuntimeException("Lawson RM", rmde);
        }
     }

    /**
     * Reads the "user" file through the first field of index USRSET1 inside a transaction opened
     * for rmid. Any failure rolls the transaction back and returns false, so false means either
     * that no record was found or that the lookup failed.
     */
    public boolean doesUserExist(String userName, String rmid)
    {
        boolean doesUserExist = false;

        DBFile genUserTable = null;
        try
        {
            TransactionController.begin(rmid);
            genUserTable = TransactionController.getFile("user", 0);

            int indexNbr = genUserTable.getIndexNbr("USRSET1");

            DBField[] usrset1Fields = genUserTable.getIndexFields(indexNbr);

            DBKey[] userKeys = new DBKey[1];

            userKeys[0] = usrset1Fields[0].makeKey(userName);

            DBRecord record = genUserTable.find(indexNbr, userKeys);

            // if the user record exists
            if (record != null)
            {
                doesUserExist = true;
            }

            // Commit is reached even for a pure read, so the transaction opened above is always
            // ended on the success path.
            TransactionController.commit();
        }
        catch (Exception ex)
        {
            TransactionController.rollback();
            // if there is a problem checking the user table
            // we assume the user does not exist.
            doesUserExist = false;
        }

        return doesUserExist;
    }

    /**
     * Determines if an executable is secured for a user.
     *
     * @param _executable
     * @param _dataArea
     * @param _action
     * @param _submitUserProfile
     */
    public void isExecutableSecured(String _executable, String _dataArea,
            String _action, UserProfile _submitUserProfile)
    {
        String rmid = null;
        LawsonSecurityRuntime runtime = null;

        try
        {
            // no need to check security if the submit user is
            // not setup in lawson security.
            if (!checkLS(_submitUserProfile))
            {
                return;
            }

            // rmid is set before the security calls, so a violation raised after this point
            // carries the submit user's id.
            rmid = _submitUserProfile.getId();

            LawsonSecurity.initialize();

            // The runtime is borrowed per user and data area and must go back to the pool. The
            // finally block returns it on every path, and skips this when borrowing never
            // happened.
            runtime = LawsonSecurity.borrowRuntime(_submitUserProfile.getId(),
                    _dataArea);

            if (runtime.isExecutableSecured(_executable, _action))
            {
                SecurityViolationException sve = new SecurityViolationException(
                        "Unsure",
                        "JobDefUtils:isExecutableSecured():Exception was caught testing security.");
                sve.addProperty(StdParm.DataArea.id, _dataArea);
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                throw sve;
            }
        }
        catch (LocalizedException lex)
        {
            SecurityViolationException sve = new SecurityViolationException(
                    "Unsure",
                    "JobDefUtils:isExecutableSecured():Exception was caught testing security.");
            sve.addProperty(StdParm.DataArea.id, _dataArea);
            sve.addProperty(StdParm.SubmitUser.id, rmid);
            throw sve;
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil
                    .convertAgentException(ae,
                            "JobDefUtils:isExecutableSecured():");
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    } // end of isExecutableSecured

    /**
     * Determines if a job is secured for a user.
     *
     * @param _jobNumber
     * @param _dataArea
     * @param _action
     * @param _submitUserProfile
     */
    public void isJobActionSecured(String _jobNumber, String _dataArea,
            String _action, UserProfile _submitUserProfile)
    {

        String rmid = null;
        LawsonSecurityRuntime runtime = null;

        try
        {
            // no need to check security if the submit user is
            // not set up in lawson security.
            if (!checkLS(_submitUserProfile))
            {
                return;
            }

            rmid = _submitUserProfile.getId();

            LawsonSecurity.initialize();

            runtime = LawsonSecurity.borrowRuntime(_submitUserProfile.getId(),
                    _dataArea);

            if (runtime.isQueuedJobSecured(_jobNumber, _action))
            {
                SecurityViolationException sve = new SecurityViolationException(
                        "Unsure",
                        "JobDefUtils:isJobActionSecured():Exception was caught testing security.");
                sve.addProperty(StdParm.DataArea.id, _dataArea);
                sve.addProperty(StdParm.JobName.id, _jobNumber);
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                throw sve;
            }
        }
        catch (LocalizedException lex)
        {
            SecurityViolationException sve = new SecurityViolationException(
                    "Unsure",
                    "JobDefUtils:isJobActionSecured():Exception was caught testing security.");
            sve.addProperty(StdParm.DataArea.id, _dataArea);
            sve.addProperty(StdParm.JobName.id, _jobNumber);
            sve.addProperty(StdParm.SubmitUser.id, rmid);
            throw sve;
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil
                    .convertAgentException(ae,
                            "JobDefUtils:isJobActionSecured():");
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Determines if a token is secured for a user.
     *
     * @param _token
     * @param _dataArea
     * @param _action
     * @param _submitUserProfile
     */
    public void isTokenActionSecured(String _token, String _dataArea,
            String _action, UserProfile _submitUserProfile)
    {

        String rmid = null;
        LawsonSecurityRuntime runtime = null;

        try
        {
            // no need to check security if the submit user is
            // not setup in lawson security.
            if (!checkLS(_submitUserProfile))
            {
                return;
            }

            rmid = _submitUserProfile.getId();

            LawsonSecurity.initialize();

            runtime = LawsonSecurity.borrowRuntime(_submitUserProfile.getId(),
                    _dataArea);

            if (runtime.isTokenSecured(_token, _action))
            {
                SecurityViolationException sve = new SecurityViolationException(
                        "Unsure",
                        "JobDefUtils:isTokenActionSecured():Exception was caught testing security.");
                sve.addProperty(StdParm.DataArea.id, _dataArea);
                sve.addProperty(StdParm.Token.id, _token);
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                throw sve;
            }
        }
        catch (LocalizedException lex)
        {
            SecurityViolationException sve = new SecurityViolationException(
                    "Unsure",
                    "JobDefUtils:isTokenActionSecured():Exception was caught testing security.");
            sve.addProperty(StdParm.DataArea.id, _dataArea);
            sve.addProperty(StdParm.Token.id, _token);
            sve.addProperty(StdParm.SubmitUser.id, rmid);
            throw sve;
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil
                    .convertAgentException(ae,
                            "JobDefUtils:isTokenActionSecured():");
        }
        finally
        {
            if (runtime != null)
            {
                LawsonSecurity.returnRuntime(runtime);
            }
        }
    }

    /**
     * Determines whether a job or batch is secured for a user.
     *
     * @param _jobOwner
     * @param _jobName
     * @param _submitUserProfile
     */
    public void isBatchOrJobSecured(String _jobOwner, String _jobName,
            UserProfile _submitUserProfile)
    {

        String rmid = null;

        try
        {
            IosSecurityRuntime iosSecRuntime = IosSecurityFactory
                    .getInstance();

            rmid = _submitUserProfile.getId();

            // first test if submitUser is batch secured.
            if (iosSecRuntime.isBatchUserSecured(_jobOwner, _submitUserProfile)
                    .isNoAccess())
            { // submit user does not have batch access
                BatchUserSecuredException bus = new BatchUserSecuredException(
                        rmid,
                        "JobDefUtils:isBatchOrJobSecured():user is secured to run batch programs.");
                bus.addProperty(StdParm.JobName.id, _jobName);
                bus.addProperty(StdParm.JobOwner.id, _jobOwner);
                throw bus;
            }

            if (iosSecRuntime.isJobSecured(_jobName, _jobOwner,
                    _submitUserProfile).isNoAccess())
            {
                SecurityViolationException sve = new SecurityViolationException(
                        "Job",
                        "JobDefUtils:isBatchOrJobSecured():job is secured");
                sve.addProperty(StdParm.JobName.id, _jobName);
                sve.addProperty(StdParm.JobOwner.id, _jobOwner);
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                throw sve;
            }

        }
        catch (IosSecurityException se)
        {
            SecurityViolationException sve = new SecurityViolationException(
                    "Unsure",
                    "JobDefUtils:isBatchOrJobSecured():Exception was caught testing security.",
                    se);
            sve.addProperty(StdParm.JobName.id, _jobName);
            sve.addProperty(StdParm.JobOwner.id, _jobOwner);
            sve.addProperty(StdParm.SubmitUser.id, rmid);
            throw sve;
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil
                    .convertAgentException(ae,
                            "JobDefUtils:isBatchOrJobSecured():");
        }

    }

    /**
     * Reads the executable record keyed by the step's product line and token, exactly as they are
     * set on the step passed in.
     */
    public ExecutableData getExecutableData(JobStepData _jobStep)
    {
        ExecutableDataImpl executable = new ExecutableDataImpl();
        executable.setProdLine(_jobStep.getProductLine());
        executable.setToken(_jobStep.getToken());
        ExecutableDAO executableDAO = DAOFactory.getExecutableDAO();

        return executableDAO.readExecutable(executable);
    }

    /**
     * Builds the 2000-character parameter string. With several fields it has three parts: a
     * 400-character command-line area (" -value" for options, " value" otherwise, empty fields
     * skipped), then a fixed-width area that opens with one space and pads each value to its field
     * size, then spaces up to 1998 and a closing "NA". Example: option "x" of size 1 and text "ab"
     * of size 4 give " -x ab" padded to 400, then " xab  ", for 406 characters, then 1592 spaces
     * and "NA", for 2000.
     */
    public String updateParameters(List<FormField> fields)
    {
        StringBuffer parameters = new StringBuffer();
        int sizeOfSpaces = 0;
        // a single field is passed through without formatting.
        if (fields.size() != 1)
        { // stringBuffer that iterates over parameter values
            StringBuffer parametersSpaced = new StringBuffer();
            parametersSpaced.append(" "); // start 2000 parameter String
            for (FormField field : fields)
            { // iterate parameter field per form
                String value = field.getValue()
                        .trim();
                FormField.FieldType type = field.getType();
                if (!"".equals(value))
                { // field not empty
                    if (FormField.FieldType.OPTION == type)
                    { // format the option
                        parameters.append(" -" + value);
                    } // append option
                    else
                    { // append parameter
                        parameters.append(" " + value);
                    } // append parameter
                } // end field not empty
                int size = field.getSize();
                int sizeDifference = size - value.length();
                // A value longer than its field size is left out of the fixed-width area, so every
                // later field shifts left. An empty value still takes its full width in spaces.
                if (sizeDifference >= 0)
                { // the length of the the parmeter is less than max
                    parametersSpaced.append(value);
                    parametersSpaced.append(getSpaces(sizeDifference));
                }
            } // end iterate parameter field per form
            // append parameters to 400 char length string
            sizeOfSpaces = 400 - parameters.toString()
                    .length();
            parameters.append(getSpaces(sizeOfSpaces));
            // append parameters to 2000 char length string
            parameters.append(parametersSpaced.toString());
        } // end if param fields != 1
        else
        { // use first parameter value and do not format with spaces
            // A single field is copied as sent, without trimming or padding. An empty list goes
            // through the multi-field branch and yields only blanks plus "NA".
            FormField field = fields.get(0);
            String value = field.getValue();
            parameters.append(value);
        } // end use first parameter value and do not format with spaces
        // format string if length is < 2000 and append NA to end of string
        sizeOfSpaces = 1998 - parameters.toString()
                .length();
        parameters.append(getSpaces(sizeOfSpaces) + "NA");
        return parameters.toString();
    } // method: updateParameters

    // reads the executable and program records to get the system code
    // for the token.
    public String getSystemCodeFromToken(String _productLine, String _token)
    {
        ExecutableDataImpl execData = new ExecutableDataImpl();
        execData.setProdLine(_productLine);
        execData.setToken(_token);
        execData = (ExecutableDataImpl) DAOFactory.getExecutableDAO()
                .readExecutable(execData);

        // read Program file
        ProgramDataImpl progData = new ProgramDataImpl();
        progData.setProductLine(_productLine);
        progData.setProgramCode(execData.getProgramCode());
        progData = (ProgramDataImpl) DAOFactory.getProgramDAO().readProgram(
                progData);
        return progData.getSystemCode();
    }

    /**
     * Returns "" for a zero or negative count.
     */
    private String getSpaces(int numberOfSpaces)
    { // create a spaces string
        StringBuffer stringOfSpaces = new StringBuffer();
        for (int i = 0; i < numberOfSpaces; i++)
        {
            stringOfSpaces.append(" ");
        }
        return stringOfSpaces.toString();
    }
}
