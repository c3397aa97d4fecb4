package com.lorrovia.ios.printer.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.printer.PrinterGroupService;

import java.util.List;

/**
 * Implementation of the Printer Group Web Service.
 * This class is responsible for calling the appropriate methods contained
 * in the Worker Class based on the operation.
 */
public class PrinterGroupServiceImpl implements PrinterGroupService 
{

    /**
     * The following varible is used by the what utility command.
     * @hidden
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/impl/Attic/PrinterGroupServiceImpl.java,v 1.1.4.1 2007/10/22 15:46:29 devuser Exp $";
    
    /**
     * Default Constructor
     */
    public PrinterGroupServiceImpl()
	{

	}

	/**
     * This method is called when there is a request to add a printer group.
     * @param _printerGroupData Printer group to add
     * @param _userProfile User's profile information
     * @return Returns an object containing the supplied, plus default, 
     * information of the added group.
     */
    @Override
    public PrinterGroup addPrinterGroup(PrinterGroup _printerGroupData, 
								  	    UserProfile _userProfile) 
    {
    	// A new worker is built for every call, so no group or profile data carries over between
    	// requests. Its constructor fails before any work if the profile has no id.
    	PrinterGroupWorker pgw = new PrinterGroupWorker(_printerGroupData, _userProfile);
    	
    	return pgw.addPrinterGroup();
	}
	
	/**
	 * This method is called when there is a request to return
	 * information about a specific printer group.
     * @param _printerGroupData User supplied printer group
     * @param _userProfile User's profile information
     * @return Returns an object containing a printer group definition.
	 */
	@Override
	public PrinterGroup inquirePrinterGroup(PrinterGroup _printerGroupData,
										    UserProfile _userProfile)
	{
    	PrinterGroupWorker pgw = new PrinterGroupWorker(_printerGroupData, _userProfile);
    	
    	return pgw.inquirePrinterGroup();
	}
	
	/**
	 * This method is called when there is a request to update
	 * information about a specific printer group.  This
	 * method will update the description.
	 * @param _printerGroupData User supplied printer group
     * @param _userProfile User's profile information
     * @return Returns the printer group object.
	 */
	@Override
	public PrinterGroup updatePrinterGroup(PrinterGroup _printerGroupData, 
										   UserProfile _userProfile)
	{
    	PrinterGroupWorker pgw = new PrinterGroupWorker(_printerGroupData, _userProfile);
    	
    	return pgw.updatePrinterGroup();
	}
	
	
	/**
	 * This method is called when there is a request to add a printer
	 * or a user to a specific printer group.
     * @param _printerGroupData User supplied printer group
     * @param _userProfile Users profile information
	 * @return Returns an object containing a printer group definition
	 */	
	@Override
	public PrinterGroup addPrinterGroupMember(PrinterGroup _printerGroupData, 
										 	  UserProfile _userProfile)
	{
    	// Each member on the request is added, and the group is then read back. An empty member
    	// list adds nothing but still returns the stored group.
    	PrinterGroupWorker pgw = new PrinterGroupWorker(_printerGroupData, _userProfile);
    	
    	return pgw.addPrinterGroupMember();
	}
	
	/**
	 * This method is called when there is a request to remove a printer or a user
	 * from a specific printer group.
     * @param _printerGroupData User supplied printer group
     * @param _userProfile Users profile information
	 * @return Returns an object containing a printer group definition
	 */	
	@Override
	public PrinterGroup removePrinterGroupMember(PrinterGroup _printerGroupData, 
										         UserProfile _userProfile)
	{
    	PrinterGroupWorker pgw = new PrinterGroupWorker(_printerGroupData, _userProfile);
    	
    	return pgw.removePrinterGroupMember();
	}

	/**
	 * This method is called when there is a request to delete a printer group.
     * @param _printerGroupData User supplied printer group
     * @param _userProfile User's profile information
	 * @return Returns an object containing a printer group definition.
	 */	
	@Override
	public PrinterGroup deletePrinterGroup(PrinterGroup _printerGroupData, 
										   UserProfile _userProfile)
	{
    	PrinterGroupWorker pgw = new PrinterGroupWorker(_printerGroupData, _userProfile);
    	
    	// The returned group is the one read just before the delete, so it describes a group that
    	// no longer exists.
    	return pgw.deletePrinterGroup();
	}

	/**
	 * This method is called when a list of all of the printer groups
	 * is required.
     * @param _userProfile User's profile information
	 * @return Returns a list of objects containing a printer group definition.
	 */	
	@Override
	public List<PrinterGroup> listPrinterGroups(UserProfile _userProfile) 
	{
    	// Listing has no single group to act on, so the worker gets null. listPrinterGroups never
    	// calls checkRequiredParameters, so the null is never rejected.
    	PrinterGroupWorker pgw = new PrinterGroupWorker(null, _userProfile);
    	
    	return pgw.listPrinterGroups();
	}

}
