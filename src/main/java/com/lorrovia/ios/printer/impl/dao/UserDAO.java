package com.lorrovia.ios.printer.impl.dao;

import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.printer.UserData;

import java.util.List;

public interface UserDAO {

    // Find user records that have the printer passed in as their printer name
    public List<UserData> getUsersUsingPrinter(Printer _printerData);

    // Find user records that have the printer group name passed in as their
    // printer group

    public List<UserData> getUsersUsingPrinterGroup(PrinterGroup _printerGroup);

    /**
     * Returns the stored record for the given user's name; the implementation throws
     * RecordNotFoundException when none exists.
     */
    public UserData getUserRecord(UserData _user);
}
