/*
 * Declares operations on printer groups and their members, plus queries listing all groups or the
 * groups that hold a given printer.
 */
package com.lorrovia.ios.printer.impl.dao;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterGroup;

import java.util.List;

public interface PrinterGroupDAO
{
    void addPrinterGroup(PrinterGroup _printerGroupData);
    /**
     * Member operations name their group by a plain string, while whole-group operations take a
     * PrinterGroup object.
     */
    void addPrinterGroupMember(GroupMember _printMemberData, 
                               String _printerGroupName);
    void updatePrinterGroup(PrinterGroup _printerGroupData);
    void deletePrinterGroup(PrinterGroup _printerGroupData);
    void deletePrinterGroupMember(GroupMember _printMemberData, 
                                  String _printerGroupName);
    PrinterGroup getPrinterGroup(PrinterGroup _printerGroup);
	List<PrinterGroup> getPrinterGroups();
	List<PrinterGroup> getPrinterGroupsContainingPrinter(Printer printer);
}
