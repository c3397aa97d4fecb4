/*
 * Declares the create, read, update, delete and list operations for Printer records, each keyed by
 * a Printer object.
 */
package com.lorrovia.ios.printer.impl.dao;

import com.lorrovia.ios.printer.Printer;

import java.util.List;

public interface PrinterDAO
{
    void addPrinter(Printer _printerData);
    Printer getPrinter(Printer _printerData);
    void updatePrinter(Printer _printerData);
    void deletePrinter(Printer _printerData);
    List<Printer> getPrinterList();
}
