package com.lorrovia.ios.printer.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterService;

import java.util.List;

/**
 * Implementation of the Printer Web Service.
 */
public class PrinterServiceImpl implements PrinterService
{
    /**
     * The following varible is used by the what utility command.
     * @hidden
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/impl/Attic/PrinterServiceImpl.java,v 1.1.4.1 2007/10/22 15:46:29 devuser Exp $";
    /**
     * This method defines a new printer
     * @param _printerData Printer to add
     * @param _userProfile User's profile information
     * @return Returns a printer object of the added printer.
     */
    @Override
    public Printer addPrinter(Printer _printerData, 
            UserProfile _userProfile)
    {
        // A new worker per request. Its constructor rejects a profile without an id before any
        // printer work.
        PrinterWorker pw = new PrinterWorker(_printerData, _userProfile);
        
        return pw.addPrinter();
    }
    
    /**
     * This method inquires about the information pertaining to
     * a specific printer
     * @param _printerData Printer to query
     * @param _userProfile User's profile information
     * @return Returns a printer definition.
     */    
    @Override
    public Printer inquirePrinter(Printer _printerData, 
            UserProfile _userProfile)
    {
        PrinterWorker pw = new PrinterWorker(_printerData, _userProfile);
        return pw.inquirePrinter();
    }
    
    /**
     * This method returns a list containing every defined printer
     * @param _userProfile User's profile information
     * @return Returns a list of printer definition.
     */    
    @Override
    public List<Printer> listPrinters(UserProfile _userProfile)
    {
        // Listing needs no printer, so null is passed. listPrinters does not check it.
        PrinterWorker pw = new PrinterWorker(null, _userProfile);
        return pw.listPrinters();
    }
    
    /**
     * This method will update the information for a specific printer.
     * @param _currentPrinterData Printer with current data
     * @param _newPrinterData Printer with new data
     * @param _userProfile User's profile information
     * @return Returns a printer definition.
     */
    @Override
    public Printer updatePrinter(Printer _currentPrinterData,
            Printer _newPrinterData,
            UserProfile _userProfile)
    {
        // The worker holds the new data. The current data is kept apart and compared with the
        // stored record before anything is written.
        PrinterWorker pw = new PrinterWorker(_newPrinterData, _userProfile);
        
        // This must be set before updatePrinter, which compares the stored record against it.
        pw.setCurrentPrinterData(_currentPrinterData);
        
        return pw.updatePrinter();
    }
    
    /**
     * Method for deleting Printers
     * @param _printerData Printer to delete
     * @param _userProfile User's profile information
     * @return Returns the supplied printer data of the deleted printer.
     */
    @Override
    public Printer deletePrinter(Printer _printerData, 
            UserProfile _userProfile)
    {
        // The delete is refused if users, distribution groups or job step reports still use the
        // printer.
        PrinterWorker pw = new PrinterWorker(_printerData, _userProfile);
        return pw.deletePrinter();
    }
    
}
