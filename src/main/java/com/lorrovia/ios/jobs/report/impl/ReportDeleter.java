/*
 * Removes one user's report record and, when no other record still refers to it, the print files
 * behind it. The constructor checks that a user profile with a non-empty id is given and keeps
 * that id as m_rmid. deletePrintFile runs inside a transaction begun for that id. It validates the
 * path, name and owner, reads the stored record through UserReportDAO, calls the job definition
 * check and deletes the record. It deletes the files only when isReportStillUsed is false. Any
 * RuntimeException rolls the transaction back and is rethrown, while file deletion errors are
 * swallowed in deleteFile and never cause a rollback.
 */
package com.lorrovia.ios.jobs.report.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.job.impl.JobDefUtils;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *****************************************************************************
 *
 * ReportDeleter is responsible for deleting a user's report.
 *
 *****************************************************************************
 */
public class ReportDeleter
{
    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     constants
    ///
    ///////////////////////////////////////////////////////////////////////////

    public final static String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/Attic/ReportDeleter.java,v 1.1.6.1.2.10 2010/01/12 03:41:00 devtwo Exp $";

    private final static Log log =
        LogFactory.getLog(ReportDeleter.class);

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     member data
    ///
    ///////////////////////////////////////////////////////////////////////////
    private UserProfile m_UserProfile;

    /**
     * Holds the request values; deletePrintFile rewrites the owner in place by casting, so this
     * must be a ReportDataImpl.
     */
    private ReportData  m_ReportData;

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///     constructors
    ///
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Public constructor.
     *
     * @param _reportData ReportData
     * @param _userProfile  User profile
     */
    public ReportDeleter(
            ReportData _reportData,
            UserProfile _userProfile
            )
    {
        m_ReportData  = _reportData;
        m_UserProfile = _userProfile;

        // The profile is checked here, before getId is called; the report data is not checked
        // until deletePrintFile reads it.
        if (m_UserProfile == null)
            throw new ComponentNotFoundException("userProfile",
                    "ReportDeleter:ReportDeleter(): UserProfile is required.");

        // get the user profile id
        try
        {
            m_rmid = _userProfile.getId();
            // A null or empty id fails construction, so m_rmid is always non-empty once an
            // instance exists.
            if ((m_rmid == null) || "".equals(m_rmid))
                throw new ComponentNotFoundException("RMID",
                        "ReportDeleter:ReportDeleter():"
                        + "could not retrieve rmid from UserProfile");
        }
        catch (AgentException ae)
        {
            // An AgentException from getId is rethrown as the exception returned by the conversion
            // utility, tagged with this constructor's name.
            throw AgentExceptionConversionUtil.convertAgentException(
                    ae,
                    "ReportDeleter:ReportDeleter():");
        }

    }

    /**
     * Delete Print file and data
     */
    public String deletePrintFile()
    {
        // log the parameters if debugging
        if (log.isDebugEnabled())
        {
            log.debug("deletePrintFile(): processing request");

            String logStr =
                LoggingHelper.formatHeader("REPORT DATA")
                + ((m_ReportData != null) ? m_ReportData.toString() : "    null");
            log.debug("deletePrintFile(): " + logStr);
        }


        String printFilePath = null;
        String printFileName = null;
        String reportOwnerName = null;

        // The transaction is tied to the caller's rmid; the method either commits it before
        // returning or rolls it back on any RuntimeException.
        TransactionController.begin(m_rmid);

        try
        {

            // read required report print file path
            printFilePath = m_ReportData.getPrintFilePath();
            // An empty string counts as missing, as it does for the name and owner below.
            if ((printFilePath == null) || "".equals(printFilePath))
                throw new RequiredParameterMissingException(
                        StdParm.PrintFilePath.id,
                        "ReportDeleter:deletePrintFile():"
                        + "print file path is required.");

            // read required report print file name
            printFileName = m_ReportData.getPrintFileName();
            if ((printFileName == null) || "".equals(printFileName))
                throw new RequiredParameterMissingException(
                        StdParm.PrintFileName.id,
                        "ReportDeleter:deletePrintFile():"
                        + "print file name is required.");

            // read required report owner name
            reportOwnerName = m_ReportData.getReportOwner();
            // The owner is converted from a domain id to the environment OS id and written back
            // into m_ReportData, which the DAO read below uses; an absent owner becomes empty and
            // fails the check that follows.
            reportOwnerName = reportOwnerName != null ? 
                    UserNameUtil.getEnvOSIdFromDomainId(reportOwnerName) : "";
            ((ReportDataImpl)m_ReportData).setReportOwner(reportOwnerName);

            if ((reportOwnerName == null) || "".equals(reportOwnerName))
                throw new RequiredParameterMissingException(
                        StdParm.ReportOwner.id,
                        "ReportDeleter:deletePrintFile():"
                        + "report owner name is required.");

            UserReportDAO userreportDAO = DAOFactory.getUserReportDAO();
            // Reads the stored record that matches the request; its job name, path, file name and
            // data area drive the rest of the delete.
            ReportData reportData =
                userreportDAO.readUserReportRecord(m_ReportData);

            // Called before anything is removed; its return value is not used here, so only an
            // exception from it stops the delete and rolls back.
            m_jobDefHelper.isBatchOrJobSecured(reportOwnerName, reportData.getJobName(), m_UserProfile);
            userreportDAO.deleteUserReport(reportData);

            // Files can be shared between records, so they are removed only once no other user
            // report still refers to them; otherwise only this user's row goes.
            if (!userreportDAO.isReportStillUsed(reportData))
            {
                // build the base full path to the print file
                String baseFileName =
                    reportData.getPrintFileName().substring(0,
                            reportData.getPrintFileName().indexOf('.'));
                // The file name is cut at its first dot and joined to the path: path
                // /print/u1/ap100 with name ap100.prt gives /print/u1/ap100/ap100, and a name with
                // no dot throws StringIndexOutOfBoundsException, which rolls back.
                baseFileName =
                    reportData.getPrintFilePath() + File.separator
                    + baseFileName;

                // delete the file from the file system
                deleteFile(baseFileName + ".prt");

                // A non-blank data area means the report may have derived outputs, so each
                // companion file is also tried; files that do not exist are skipped by deleteFile.
                if (!reportData.getDataArea().trim().equals(""))
                {
                    deleteFile(baseFileName + ".ovr");
                    deleteFile(baseFileName + ".dtl");
                    deleteFile(baseFileName + ".csv");
                    deleteFile(baseFileName + ".grp");
                    deleteFile(baseFileName + ".prop");
                    deleteFile(baseFileName + ".pdf");
                    deleteFile(baseFileName + ".xml");
                    deleteFile(baseFileName + "_ado.xid");
                    deleteFile(baseFileName + "_ado.xml");
                    deleteFile(baseFileName + "_ado_schema.xml");
                    deleteFile(baseFileName + "_P.pdf");
                    deleteFile(baseFileName + "_L158.pdf");
                    deleteFile(baseFileName + "_L198.pdf");
                    deleteFile(baseFileName + "_L233.pdf");
                    deleteFile(baseFileName + ".html");
                    deleteFile(baseFileName + "_html.xid");
                }

                //Delete the report's folder under the print directory on AS400
                if ((System.getProperty("os.name").equals("OS/400")))
                {
                    String sLawsonPrintPath = Lawson.lawdir + File.separator + "print"; 
                    // The folder is removed only when the print path begins with the lawdir print
                    // directory, compared without regard to letter case.
                    if (sLawsonPrintPath.equalsIgnoreCase(reportData.getPrintFilePath().substring(0, sLawsonPrintPath.length())))
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Deleting print file folder (" +
                                    reportData.getPrintFilePath() + ") in AS400 system.");
                        }                        
                        // File.delete removes a directory only when it is empty, so a folder that
                        // still holds files stays in place.
                        deleteFile(reportData.getPrintFilePath());
                    }
                }
            }

            // Committed only after the row delete and all file attempts; file failures were
            // already swallowed and do not prevent the commit.
            TransactionController.commit();
            return "Report Deleted";
        }
        catch (RuntimeException rex)
        {
            // roll back, then let the caller handle the exception
            TransactionController.rollback();
            // Rethrown unchanged after the rollback, so the caller sees the original error.
            throw rex;
        }


    }

    /**
     * Delete the given file if it is writable; errors are ignored.
     * @param _fileName
     */
    private void deleteFile(String _fileName)
    {
        try
        {
            File reportFile = new File(_fileName);
            // canWrite is false for a file that does not exist, so absent companion files are
            // skipped without error.
            if (reportFile.canWrite())
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Deleting print file (" + _fileName + ")");
                }
                // The boolean result of delete is ignored, so a file that could not be removed is
                // not reported.
                reportFile.delete();
            }
        }
        catch (RuntimeException rex)
        {
            // Runtime failures such as a SecurityException are logged only at debug level and
            // swallowed, so one file never stops the others or the commit.
            if (log.isDebugEnabled())
            {
                log.debug("Error deleting print file (" + _fileName + ")");
            }
            // ignore
        }

    }

 
    //////////////////////////////////////////////////////////////////////////
    //
    //  Private data member
    //
    private JobDefUtils m_jobDefHelper = new JobDefUtils();
    /**
     * Set once in the constructor and used to begin each transaction.
     */
    private String      m_rmid;
    
    
}
