package com.lorrovia.ios.printer.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.printer.PrinterGroupImpl;
import com.lorrovia.ios.printer.impl.dao.PrinterGroupDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains the core business logic needed to process all PrinterGroup
 * operations. The methods provided by this class are executed directly by the service class. 
 * The implementation of this class also opens/closes transactions, prepares/validates all needed data parameters,
 * performs a security access check and invokes the data access objects 
 * that are needed for ultimate database access.  
 * All of the methods in here 'throw' runtime exceptions instead of checked
 * exceptions.
 * @hidden
 */
public class PrinterGroupWorker {


    /**
     * The following varible is used by the what utility command.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/impl/Attic/PrinterGroupWorker.java,v 1.1.4.1 2007/10/22 15:46:29 devuser Exp $";
    
    private static final Log log = LogFactory.getLog( PrinterGroupWorker.class );
    
    /**
     * Request data as given by the caller, or null for listing. deletePrinterGroup replaces it
     * with the stored group.
     */
    private PrinterGroup m_printerGroup;
    private UserProfile m_userProfile;  
    private PrinterGroupDAO m_printerGroupDAO;
    /**
     * The profile id passed to every TransactionController.begin. It is never null or empty once
     * the constructor returns.
     */
    private String m_rmid;    

	/**
     * This constructor is used for all requests (methods) to be executed
     * by this class.
     * @param _printerGroupData Printer group data to use for the request
     * @param _userProfile User profile information
     */
	public PrinterGroupWorker(PrinterGroup _printerGroupData, 
							  UserProfile _userProfile) 
	{

        m_printerGroup = _printerGroupData;
        m_userProfile = _userProfile;
        m_printerGroupDAO = DAOFactory.getPrtGrpDAO();

        // getId can throw the checked AgentException. It is converted here so that every method of
        // this class throws only runtime exceptions.
        try 
        {
            m_rmid = m_userProfile.getId();
            // An empty id is rejected the same way as a missing one.
            if (m_rmid == null || "".equals(m_rmid))
            {
                throw new ComponentNotFoundException("RMID",
                        "PrinterGroupWorker:PrinterGroupWorker():" +
                        "could not retrieve rmid from " +
                        "UserProfile");
            }
        }
        catch (AgentException ae) 
        {
           throw AgentExceptionConversionUtil.convertAgentException(
                   ae, "PrinterGroupWorker:PrinterGroupWorker():");
        }
    }

	/**
     * Handles the processing needed to return a printer group definition.
     * @return Returns the printer group data of the requested printer group.
     */
    public PrinterGroup inquirePrinterGroup()
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("inquirePrinterGroup(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER GROUP DATA" ) +
            (( m_printerGroup != null) ? m_printerGroup.toString() : "null" );
            log.debug( "inquirePrinterGroup(): " + logStr );
        }
        try 
        {
            // Validation and the security check both run before begin. A bad request or a denied
            // user fails before any transaction work is done.
            checkRequiredParameters();
            // Inquiry and listing check function code I. Add uses A, update and member changes use
            // C, and delete uses D.
            isTokenSecured("I");                       
            TransactionController.begin(m_rmid);  
            PrinterGroup returnPrinterGroup = m_printerGroupDAO.getPrinterGroup(m_printerGroup);
            
            TransactionController.commit();
            return returnPrinterGroup;
        }
        catch (RuntimeException re)
        {
            // Any runtime failure is rolled back and rethrown unchanged, so callers see the
            // original exception type.
            TransactionController.rollback();            
            throw re;
        }
    }
    /**
     * Handles the processing needed to return a list of all printer groups.
     * @return Returns ths list of all printer groups.
     */
	public List<PrinterGroup> listPrinterGroups() 
	{
		if ( log.isDebugEnabled() )
        {
            log.debug("listPrinterGroups(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER GROUP DATA" );
            log.debug( "listPrinterGroups(): " + logStr );
        }
		try 
		{

            // No parameter check here, because the worker for listing was built with a null group.
            // Only the security check guards this call.
            isTokenSecured("I");
			TransactionController.begin(m_rmid);                                                           
			
			List<PrinterGroup> returnPrinterGroupList = m_printerGroupDAO.getPrinterGroups();

			TransactionController.commit();
			return returnPrinterGroupList;
		}
		catch (RuntimeException re)
		{
			TransactionController.rollback();            
			throw re;
		}			
	}
    /**
     * Handles the processing needed to add a printer group.
     * @return Returns the added printer group object.
     */
    public PrinterGroup addPrinterGroup()
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("addPrinterGroup(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER GROUP DATA" ) +
			(( m_printerGroup != null) ? m_printerGroup.toString() : "null" );
            log.debug( "addPrinterGroup(): " + logStr );
        }
		
        try 
        {
			checkRequiredParameters();
            isTokenSecured("A");                        
            TransactionController.begin(m_rmid);              
            // Add has no stored description to fall back on, so a null description is rejected; an
            // empty string is accepted. This check runs after begin, so the catch below rolls back
            // the transaction. The group name is attached so the caller can tell which request
            // failed.
            if ( m_printerGroup.getDescription() == null )
            {
                RequiredParameterMissingException rpm = new RequiredParameterMissingException( 
                		StdParm.PrinterGroupDescription.id,
                        "PrinterGroupAdder:addPrinterGroup():printer group needs a description.");
                rpm.addProperty(StdParm.PrinterGroup.id, m_printerGroup.getName());
                throw rpm;
            }

			m_printerGroupDAO.addPrinterGroup(m_printerGroup);
            
			// The group is read back after the insert so the caller gets the stored row, including
			// any defaults filled in, rather than only what was sent.
			PrinterGroup returnPrinterGroup = m_printerGroupDAO.getPrinterGroup(m_printerGroup);
			
            TransactionController.commit();
			return returnPrinterGroup;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();            
            throw re;
        }			
    }

    /**
     * Handles the processing needed to update the items in a printer group.
     * @return Returns the updated printer group object.
     */
    public PrinterGroup updatePrinterGroup()
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("updatePrinterGroup(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER GROUP DATA" ) +
			(( m_printerGroup != null) ? m_printerGroup.toString() : "null" );
            log.debug( "updatePrinterGroup(): " + logStr );
        }
        try 
        {
            checkRequiredParameters();
            isTokenSecured("C");                       
            TransactionController.begin(m_rmid);    
            
            // Changes are made to a PrinterGroupImpl built from the request, not to m_printerGroup
            // directly.
            PrinterGroupImpl returnPrinterGroup = new PrinterGroupImpl(m_printerGroup);
            // If there is no description, maintain the old one
            if ( returnPrinterGroup.getDescription() == null ) 
            {
            	// Only a null description takes the stored value. An empty string is written as
            	// given.
            	PrinterGroup prtGrp = m_printerGroupDAO.getPrinterGroup(returnPrinterGroup);
            	returnPrinterGroup.setDescription(prtGrp.getDescription());
            }
            
            m_printerGroupDAO.updatePrinterGroup(returnPrinterGroup);
            // The cast succeeds only if the DAO returns a PrinterGroupImpl. The read after the
            // update returns the state as stored.
            returnPrinterGroup = (PrinterGroupImpl)m_printerGroupDAO.getPrinterGroup(m_printerGroup);
            
            TransactionController.commit();
            
            return returnPrinterGroup;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();            
            throw re;
        }
    }
	/**
	 * Handles the processing needed to add a printer or a user to a printer group.
     * @return Returns a printer group object.
	 */	
	public PrinterGroup addPrinterGroupMember()
	{
        if ( log.isDebugEnabled() )
        {
            log.debug("addPrinterGroupMember(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER GROUP DATA" ) +
			(( m_printerGroup != null) ? m_printerGroup.toString() : "null" );
            log.debug( "addPrinterGroupMember(): " + logStr );
        }
        try 
        {
            checkRequiredParameters();
            isTokenSecured("C");                       
            TransactionController.begin(m_rmid);   
            
            // All members are added inside one transaction. A failure on any member reaches the
            // rollback below, together with the adds made before it.
            for (GroupMember member : m_printerGroup.getMembers()) // Add all the user/printers on the request
            {
                m_printerGroupDAO.addPrinterGroupMember(member, m_printerGroup.getName());
            }
            
            PrinterGroup returnPrinterGroup = m_printerGroupDAO.getPrinterGroup(m_printerGroup);
            
            TransactionController.commit();
            
            return returnPrinterGroup;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();            
            throw re;
        }		
	}
	/**
	 * Handles the processing needed to remove users/printers from a print group.
     * @return Returns a printer group.
	 */
	public PrinterGroup removePrinterGroupMember()
	{
        if ( log.isDebugEnabled() )
        {
            log.debug("removePrinterGroupMember(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER GROUP DATA" ) +
			(( m_printerGroup != null) ? m_printerGroup.toString() : "null" );
            log.debug( "removePrinterGroupMember(): " + logStr );
        }
        try 
        {
            checkRequiredParameters();
            isTokenSecured("C");                       
            TransactionController.begin(m_rmid);     
            
            // Removals run in one transaction, like adds. A failure part way reaches the rollback
            // with the earlier removals.
            for (GroupMember member : m_printerGroup.getMembers() ) // remove all the users/printers on the request
            {
                m_printerGroupDAO.deletePrinterGroupMember(member, m_printerGroup.getName());
            }
            
            PrinterGroup returnPrinterGroup = m_printerGroupDAO.getPrinterGroup(m_printerGroup);
            TransactionController.commit();

            return returnPrinterGroup;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();            
            throw re;
        }		
	}
	/**
	 *  Handles the processing needed to delete a printer group.
     * @return Returns the printer group object.
	 */
	public PrinterGroup deletePrinterGroup()
	{
        if ( log.isDebugEnabled() )
        {
            log.debug("deletePrinterGroup(): processing request");
            String logStr = LoggingHelper.formatHeader( "PRINTER GROUP DATA" ) +
			(( m_printerGroup != null) ? m_printerGroup.toString() : "null" );
            log.debug( "deletePrinterGroup(): " + logStr );
        }
        try 
        {
			
            checkRequiredParameters();
			isTokenSecured("D");
			
            // The group is read inside the same transaction as the delete, so the returned
            // description matches the row that was removed.
            TransactionController.begin( m_rmid );
            
			// get Description to return it
            m_printerGroup = m_printerGroupDAO.getPrinterGroup(m_printerGroup);

			// delete the group
			m_printerGroupDAO.deletePrinterGroup(m_printerGroup);
			
            TransactionController.commit();
			return m_printerGroup;
        }
        catch (RuntimeException re)
        {
            TransactionController.rollback();             
            throw re;
        }		
	}
	
    /**
     * Checks to see if a printer group was provided and that the key was provided. 
     */
    private void checkRequiredParameters()
    {
        // A null group means the service was called without one. Listing never calls this method.
        if ( m_printerGroup == null )
        {
            throw new ComponentNotFoundException( 
            		StdParm.PrinterGroup.id,
                    "PrinterGroupWorker:checkRequiredParameters():" +
                    "must provide a printer group.");            
        }
		
        // An empty name is rejected like a null one, because the name is the key used for the DAO
        // lookups and member calls.
        if((m_printerGroup.getName() == null) ||
                ("".equals(m_printerGroup.getName())))
        {
            throw new RequiredParameterMissingException(
            		StdParm.PrinterGroup.id,
            		"PrinterGroupWorker:checkRequiredParameters():" +
                    "must provide a printer group name.");
        }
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
            
            // Access is refused only when the result reports no access. The gen and prtgrpdef
            // names are fixed for every printer group operation.
            if (iosSecurityRuntime.isTokenSecured("gen", "prtgrpdef", functionCode, m_userProfile).isNoAccess())
            {
                throw new SecurityViolationException("prtgrpdef",
                        "PrinterGroupWorker:isTokenSecured():" +
                        "token is secured ." );
            }
        }
        catch(IosSecurityException ise)
        {
            // A failure while checking is also reported as a security violation, so an error in
            // the check never lets the request go on.
            throw new SecurityViolationException("prtgrpdef",
                    "PrinterGroupWorker:isTokenSecured():" +
                    "problem was detected checking token security.");
        }
    }
}
