package com.lorrovia.ios.printer.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.PrinterInUseException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.job.DstGrpUserData;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.jobs.job.impl.dao.DstGrpUserDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepRptDAO;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.printer.UserData;
import com.lorrovia.ios.printer.impl.dao.PrinterDAO;
import com.lorrovia.ios.printer.impl.dao.PrinterGroupDAO;
import com.lorrovia.ios.printer.impl.dao.UserDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains the core business logic needed to process all Printer
 * operations. The methods provided by this class are executed directly by the service class. 
 * The implementation of this class also opens/closes transactions, prepares/validates 
 * all needed data parameters, performs a security 
 * access check and invokes the data access objects that are needed for ultimate database access.  
 * All of the methods in here 'throw' runtime exceptions instead of 
 * checked exceptions.
 * @hidden
 */
public class PrinterWorker
{
    
    /**
     * The following varible is used by the what utility command.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/impl/Attic/PrinterWorker.java,v 1.1.4.1 2007/10/22 15:46:29 devuser Exp $";
    
    private static final Log log = LogFactory.getLog( PrinterWorker.class );
    
    private Printer m_printer;
    /**
     * Set only through setCurrentPrinterData and read only by updatePrinter. Every other operation
     * leaves it null.
     */
    private Printer m_currentPrinter;
    private UserProfile m_userProfile;
    /**
     * The profile id passed to every TransactionController.begin. It is non-null and non-empty
     * after construction.
     */
    private String m_rmid;
    private PrinterDAO m_printerDAO;
    
    /**
     * This constructor is used for all requests (methods) to be executed
     * by this class.
     * @param _printerData Printer data for the request
     * @param _userProfile User profile information
     */
    public PrinterWorker(Printer _printerData, UserProfile _userProfile)
    {
        
        m_printer = _printerData;
        m_userProfile = _userProfile;
        m_printerDAO = DAOFactory.getPrinterDAO();
        
        try
        {
            // getId can throw the checked AgentException. It is converted below so callers only
            // see runtime exceptions.
            m_rmid = m_userProfile.getId();
            
            if (m_rmid == null || "".equals(m_rmid))
                throw new ComponentNotFoundException("RMID",
                        "PrinterWorker:PrinterWorker():" + 
                        "could not retrieve rmid from "+
                        "UserProfile");
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae, 
                    "PrinterWorker:PrinterWorker():");
        }
    }
    
    /**
     * For the update printer method, the printer is checked to ensure that the
     * cached printer data is the current printer data.  This method sets the
     * current printer data value.
     * @param _currentPrinter A printer object that is set as the current printer definition.
     */
    public void setCurrentPrinterData(Printer _currentPrinter)
    {
        m_currentPrinter = _currentPrinter;
    }
    
    /**
     * Handles the processing needed to return the definition of requested printer.
     * @return Returns a printer definition.
     */
    public Printer inquirePrinter()
            
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("inquirePrinter(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER DATA" ) +
                    (( m_printer != null) ? m_printer.toString() : "null" );
            
            log.debug( "inquirePrinter(): " + logStr );
        }
        try
        {
            haveRequiredParameters();
            isTokenSecured("I");
            
            TransactionController.begin( m_rmid );
            
            // m_printer is replaced with the stored record, so the caller gets the database copy,
            // not its own request.
            m_printer = m_printerDAO.getPrinter(m_printer);
            
            TransactionController.commit();
            return m_printer;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();
            throw re;
        }
    }
    
    /**
     * Handles the processing needed to return a list of all printers.
     * @return Returns ths list of all printers.
     */
    public List<Printer> listPrinters()
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("listPrinters(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER DATA" );
            log.debug( "listPrinters(): " + logStr );
        }
        try
        {
            // No parameter check, because listing is built with a null printer. Only the security
            // check applies.
            isTokenSecured("I");
            
            TransactionController.begin( m_rmid );
            
            List<Printer> printers = m_printerDAO.getPrinterList();
            
            TransactionController.commit();
            return printers;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();
            throw re;
        }
    }
    
    /**
     * Handles the processing needed to add a printer.
     * @return Returns a printer.
     */
    public Printer addPrinter()
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("addPrinter(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER DATA" ) +
                    (( m_printer != null) ? m_printer.toString() : "null" );
            log.debug( "addPrinter(): " + logStr );
        }
        
        try
        {
            // Checks run before begin, so a missing printer or name, or denied access, fails
            // before any transaction work.
            if ( !haveRequiredParameters() )
                throw new RequiredParameterMissingException(
                        StdParm.Printer.id,
                        "PrinterWorker:addPrinter():" +
                        "must provide a printer description and command.");
            isTokenSecured("A");
            
            TransactionController.begin(m_rmid);
            
            // The caller's own object is returned, not a read of the stored row as in update.
            m_printerDAO.addPrinter(m_printer);
            
            TransactionController.commit();
            return m_printer;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();
            throw re;
        }
    }
    
    /**
     * Handles the processing needed to update printer definitions.
     * @return Returns a printer object.
     */
    public Printer updatePrinter()
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("updatePrinter(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER DATA" ) +
                    (( m_printer != null) ? m_printer.toString() : "null" );
            log.debug( "updatePrinter(): " + logStr );
        }
        try
        {
            
            if ( !haveRequiredParameters() )
                throw new RequiredParameterMissingException(
                        StdParm.Printer.id,
                        "PrinterWorker:updatePrinter():" +
                        "must provide a printer description and command.");
            isTokenSecured("C");
            
            TransactionController.begin(m_rmid);
            
            // Retrieve the record so that we can check the current values from
            // what was passed in.
            Printer printerRecord = m_printerDAO.getPrinter(m_printer);
            
            // The stored record must equal the caller's copy of the current data. Otherwise the
            // record changed since the caller read it, and the update is refused before anything
            // is written.
            if ( !printerRecord.isEqual(m_currentPrinter) )
            {
                StaleDataException sde = new StaleDataException( "PRINTER",
                        "PrinterWorker:updatePrinter:current printer record data sent does not match the printer record in the database.");
                // The caller's current values are attached so the mismatch can be shown against
                // what is stored.
                sde.addProperty(StdParm.Printer.id, m_currentPrinter.getName());
                sde.addProperty(StdParm.PrinterDescription.id, m_currentPrinter.getDescription());
                sde.addProperty(StdParm.PrinterCommand.id, m_currentPrinter.getCommand());
                throw sde;
            }
            // Update the printer record
            m_printerDAO.updatePrinter(m_printer);
            // Return the printer record.
            printerRecord = m_printerDAO.getPrinter(m_printer);
            TransactionController.commit();
            
            return printerRecord;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();
            throw re;
        }
    }
    
    /**
     * Handles the processing needed to delete a printer.
     * @return Returns a printer object.
     */
    public Printer deletePrinter()
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("deletePrinter(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER DATA" ) +
                    (( m_printer != null) ? m_printer.toString() : "null" );
            log.debug( "deletePrinter(): " + logStr );
        }
        
        try
        {
            haveRequiredParameters();
            isTokenSecured("D");
            
            TransactionController.begin(m_rmid);
            
            // The stored record, not the request, is used for the usage lookups, the group
            // removals and the delete.
            Printer printer = m_printerDAO.getPrinter(m_printer);
            
            UserDAO userDAO = DAOFactory.getUserDAO();
            PrinterGroupDAO prtGrpDAO = DAOFactory.getPrtGrpDAO();
            JobStepRptDAO jobStepRptDAO = DAOFactory.getJobStepRptDAO();
            DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();
            
            int count = 0;
            
            List<UserData> users = userDAO.getUsersUsingPrinter(printer);
            List<DstGrpUserData> dstGrpUsers = dstGrpUserDAO.getDstGroupsUsingPrinter(printer);
            List<JobStepRptData> jobStepRpts = jobStepRptDAO.getJobStepRptsUsingPrinter(printer);
            
            // Deletion is refused while any user, distribution group or job step report uses the
            // printer. Membership in printer groups does not block it.
            if ( users.size() > 0 || dstGrpUsers.size() > 0 || jobStepRpts.size() > 0 )
            {
                PrinterInUseException piue = new PrinterInUseException(printer.getName(),
                        "PrinterWorker:deletePrinter():printer is being used by:");
                
                for (UserData user: users)
                {
                    // Property keys get a counter suffix starting at 1; for example, two users
                    // give UserName id + "1" and + "2". The counter restarts for each list, so the
                    // same suffix appears under each kind of key.
                    count++;
                    String userName = user.getUserName();

                    piue.addProperty(StdParm.UserName.id + Integer.toString(count), UserNameUtil.getDomainUserNameFromEnvOSId(userName));
                }
                count = 0;
                for (DstGrpUserData dstGrpUser : dstGrpUsers)
                {
                    count++;

                    piue.addProperty(StdParm.DistributionGroup.id + Integer.toString(count), dstGrpUser.getDstGrp());
                }
                count = 0;
                for (JobStepRptData jobStepRpt : jobStepRpts)
                {
                    count++;

                    piue.addProperty(StdParm.JobName.id + Integer.toString(count), jobStepRpt.getJobName());
                }
                throw piue;
            }
               
            // Not in use remove from any and all printer groups
            List<PrinterGroup> prtGrps = prtGrpDAO.getPrinterGroupsContainingPrinter(printer);
            // The printer is removed from every group before its own record is deleted, all in the
            // same transaction, so no group is left pointing at a missing printer.
            for (GroupMember prtGrp : prtGrps)
            {
                prtGrpDAO.deletePrinterGroupMember(printer, prtGrp.getName());
            }
            m_printerDAO.deletePrinter(printer);
            TransactionController.commit();
            
            // The caller's request object is returned, not the record that was read before the
            // delete.
            return m_printer;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();
            throw re;
        }
    }
    
    /**
     * Checks to see if the required parameters are completed
     */
    private boolean haveRequiredParameters()
    {
        // Throws when the printer or its name is missing. Otherwise it returns false when the
        // description is null or the command is null or empty, and true when all are present.
        if ( m_printer == null )
            throw new ComponentNotFoundException(
                    StdParm.Printer.id,
                    "PrinterGroupWorker:haveRequiredParameters():"  +
                    "must provide a printer.");
        
        if((m_printer.getName() == null) ||
                ("".equals(m_printer.getName())))
        {
            throw new RequiredParameterMissingException(
                    StdParm.PrinterGroup.id,
                    "PrinterWorker:checkRequiredParameters():" +
                    "must provide a printer group name.");            
        }
        
        if( m_printer.getDescription() == null )
            return false;
        
        if( m_printer.getCommand() == null || "".equals(m_printer.getCommand()) )
            return false;
        
        return true;
    }
    
    /**
     * Checks to see if the token for the current user is secured for
     * the requested action. If the token is secured - throw SecurityViolationException.
     *
     * @param functionCode - a String containing the required function code.
     */
    private void isTokenSecured(String functionCode)
    {
        try
        {
            IosSecurityRuntime iosSecurityRuntime = IosSecurityFactory.getInstance();
            
            // Access is refused only when the result reports no access. The gen and prtdef names
            // are fixed for every printer operation.
            if (iosSecurityRuntime.isTokenSecured("gen", "prtdef",
                    functionCode, m_userProfile).isNoAccess())
            {
                throw new SecurityViolationException("prtdef",
                        "PrinterWorker:isTokenSecured():" +
                        "token is secured ." );
            }
        }
        catch(IosSecurityException ise)
        {
            // A failure during the check is also reported as a security violation, so an error in
            // the check never lets the request go on.
            throw new SecurityViolationException("prtdef",
                    "PrinterWorker:isTokenSecured():" +
                    "problem was detected checking token security.");
        }
    }
}
