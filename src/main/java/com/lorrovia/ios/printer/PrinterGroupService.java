package com.lorrovia.ios.printer;

import com.lorrovia.ios.agent.UserProfile;

import java.util.List;

/**
 * Operations behind the printer group web service. Each one takes the caller's UserProfile; the
 * members to add or remove travel in the group's member list.
 */
public interface PrinterGroupService {

    public PrinterGroup addPrinterGroup(PrinterGroup _printerGroupData, UserProfile _userProfile);

    public PrinterGroup inquirePrinterGroup(PrinterGroup _printerGroupData, UserProfile _userProfile);

    public PrinterGroup updatePrinterGroup(PrinterGroup _printerGroupData, UserProfile _userProfile);

    public PrinterGroup addPrinterGroupMember(PrinterGroup _printerGroupData, UserProfile _userProfile);

    public PrinterGroup removePrinterGroupMember(PrinterGroup _printerGroupData, UserProfile _userProfile);

    public PrinterGroup deletePrinterGroup(PrinterGroup _printerGroupData, UserProfile _userProfile);

    public List<PrinterGroup> listPrinterGroups(UserProfile _userProfile);
}
