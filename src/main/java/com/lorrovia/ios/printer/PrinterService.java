package com.lorrovia.ios.printer;

import com.lorrovia.ios.agent.UserProfile;

import java.util.List;

/**
 * Operations behind the printer web service. Each one takes the caller's UserProfile.
 */
public interface PrinterService {

    public Printer addPrinter(Printer _printerData, UserProfile _userProfile);

    public Printer inquirePrinter(Printer _printerData, UserProfile _userProfile);

    public List<Printer> listPrinters(UserProfile _userProfile);

    /**
     * Updates the printer after checking that the stored record still equals _currentPrinterData.
     */
    public Printer updatePrinter(Printer _currentPrinterData, Printer _newPrinterData,
            UserProfile _userProfile);

    public Printer deletePrinter(Printer _printerData, UserProfile _userProfile);
}
