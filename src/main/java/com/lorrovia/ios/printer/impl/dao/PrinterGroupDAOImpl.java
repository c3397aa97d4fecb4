/*
 * Stores printer groups in the prtgrp file and their members in the prtgrpdtl detail file, one
 * detail record per member, where a member is either a printer or another group. Reads expand a
 * group into a full tree: getPrinterGroup finds the group record, and getPrinterGroupMembers loads
 * its detail records, then reloads each member group through getPrinterGroup and each printer
 * through the printer DAO. Two fields shared across these recursive calls, a cycle root name and a
 * stack of names being loaded, reject member groups that lead back to a group already on the path.
 * Adds and deletes go member by member through addPrinterGroupMember and deletePrinterGroupMember.
 * Deleting a group is refused while any user record names it.
 */
package com.lorrovia.ios.printer.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.PrinterGroupDetailInvalidException;
import com.lorrovia.ios.common.impl.PrinterInUseException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterGroup;
import com.lorrovia.ios.printer.PrinterGroupImpl;
import com.lorrovia.ios.printer.PrinterImpl;
import com.lorrovia.ios.printer.UserData;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrinterGroupDAOImpl implements PrinterGroupDAO {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/impl/dao/Attic/PrinterGroupDAOImpl.java,v 1.1.4.1 2007/10/22 15:46:23 cvsuser Exp $";

    private static final Log log = LogFactory
            .getLog(PrinterGroupDAOImpl.class);

    // file field numbers prtgrp
    private static final int PRINTERGROUP = 0;

    private static final int DESCRIPTION = 1;

    // Fields in the Printer Group Detail file prtgrpdtl
     private static final int PRTGRP = 0;

     /**
      * Holds the member's name, whether the member is a printer or a group.
      */
     private static final int PRINTER = 1;

     /**
      * Holds the member kind as text, "71" for a group and "80" for a printer, parsed back to an
      * Integer on read.
      */
     private static final int TYPE = 2;

    /**
     * Shared handle that most methods reassign; getStrField and the record builders read through
     * it, so it must point at prtgrp before they run.
     */
    private DBFile m_printerGroupFile;

    /**
     * Root group name for the cycle check in getPrinterGroupMembers. The top-level lookup that sets
     * it clears it again when its members are loaded.
     */
    private String m_parentGroupNameForRecursionCheck;

    /**
     * Names of the groups whose members are being loaded, outermost first.
     */
    private final List<String> m_groupNamesBeingLoaded = new ArrayList<String>();

    /**
     * Inserts each member's detail record first, then the group record. Each addPrinterGroupMember
     * call checks that its member exists and that a member group does not lead back to this group,
     * so a bad member throws before the group record is written. An IOException becomes
     * DBAccessException, and a duplicate group name becomes DBWriteException carrying the name.
     */
    public void addPrinterGroup(PrinterGroup _printerGroup) {
        try {
            // Assigned before createDBRecordFromPrinterGroup, which builds the record through this
            // handle.
            m_printerGroupFile = TransactionController.getFile("prtgrp", 4);
            // Kept locally because the member loop below can call getPrinterGroup, which reassigns
            // m_printerGroupFile to a handle opened with mode 0; the insert must use the one
            // opened here.
            DBFile printerGroupFile = m_printerGroupFile;
            DBRecord d_record = createDBRecordFromPrinterGroup(_printerGroup);

            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr
                        .append("addPrinterGroup(): keys: [")
                        .append(StdParm.PrinterGroup.id)
                        .append("=")
                        .append(_printerGroup.getName())
                        .append(", ")
                        .append(StdParm.PrinterGroupDescription.id)
                        .append("=")
                        .append(_printerGroup.getDescription() + "]");
                log.debug(logStr);

            }
            for (GroupMember member : _printerGroup.getMembers())
                this.addPrinterGroupMember(member, _printerGroup.getName());

            printerGroupFile.insert(d_record);

        } catch (IOException ie) {
            throw new DBAccessException("PRTGRP",
                    "PrinterGroupDAOImpl:addPrinterGroup():unable to add record.");
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException(
                    "PRTGRP",
                    "PrinterGroupDAOImpl:addPrinterGroup():duplicate printer group record.");
            dbw.addProperty(StdParm.PrinterGroup.id, _printerGroup.getName());
            throw dbw;
        }
    }

    /**
     * Validates, then inserts one detail record linking the member to groupName. A member group
     * must not be groupName itself and must exist, and loading it walks its whole subtree with
     * groupName as the cycle root. Example: adding B to A, where B contains C and C contains A,
     * throws PrinterGroupDetailInvalidException when C's member A is checked. Duplicates raise
     * DBWriteException carrying group, member and type.
     */
    public void addPrinterGroupMember(GroupMember member, String groupName) {
        String type = "";
        // Sets the cycle root to the target group so a member group that leads back to it is
        // rejected.
        m_parentGroupNameForRecursionCheck = groupName;
        try {
            if (member instanceof PrinterGroup) {
                // Same codes that createDBRecordFromPrinterGroupMember writes; here the local only
                // feeds the log and the duplicate error.
                type = "71";
                if (groupName.equals(member.getName()))
                    throw new PrinterGroupDetailInvalidException(groupName,
                            "PrinterGroupDAOImpl:addPrinterGroupMember:this member causes recursion.");
                // Result discarded; the lookup throws RecordNotFoundException for an unknown group
                // and runs the cycle check over the member's subtree.
                getPrinterGroup((PrinterGroup) member);
            } else {
                type = "80";
                PrinterDAO printerDAO = DAOFactory.getPrinterDAO();
                printerDAO.getPrinter((Printer) member);

            
            }

            DBFile prtGrpDtlFile = TransactionController.getFile("prtgrpdtl", 4);
            DBRecord record = createDBRecordFromPrinterGroupMember(member,
                    groupName, prtGrpDtlFile);

            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("addPrinterGroupMember(): keys: [").append(
                        StdParm.PrinterGroup.id).append("=").append(groupName)
                        .append(", ").append(
                                StdParm.Printer.id + "=" + member.getName() + ", ")
                        .append(StdParm.PrinterGroupType.id).append("=").append(
                                type + "]");
                log.debug(logStr);

            }

            prtGrpDtlFile.insert(record);

        } catch (IOException ie) {
            throw new DBAccessException("PRTGRPDTL",
                    "PrinterGroupDAOImpl:addPrinterGroupMember():unable to add record.");
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException(
                    "PRTGRPDTL",
                    "PrinterGroupDAOImpl:addPrinterGroupMember():duplicate printer group detail record.");
            dbw.addProperty(StdParm.PrinterGroup.id, groupName);
            dbw.addProperty(StdParm.Printer.id, member.getName());
            dbw.addProperty(StdParm.PrinterGroupType.id, type);
            throw dbw;
        } finally {
            // Clears the root even when validation or the insert throws, so a later read starts
            // without a root set.
            resetParentGroupNameForRecursion();
        }
        
    }

    /**
     * Collects every prtgrp record by scanning pgpset1 with no key, then reloads each by name so
     * its members are attached. Stubs are gathered first so the scan is finished before
     * getPrinterGroup reassigns m_printerGroupFile, the handle the scan steps through.
     */
    public List<PrinterGroup> getPrinterGroups() {

        List<PrinterGroup> printerGroups = new ArrayList<PrinterGroup>();

        m_printerGroupFile = null;
        m_printerGroupFile = TransactionController.getFile(
                "prtgrp", 0);

        int indexNbr = m_printerGroupFile.getIndexNbr("pgpset1");
        List<PrinterGroup> groupStubs = new ArrayList<PrinterGroup>();
        for (DBRecord record = m_printerGroupFile.firstRange(indexNbr, null); record != null; record = m_printerGroupFile
                .nextRange(indexNbr)) {
            groupStubs.add(createPrinterGroupFromDBRecord(record));
        }
        for (PrinterGroup groupStub : groupStubs) {
            // The cast holds because getPrinterGroup always builds a PrinterGroupImpl.
            // Each group is reloaded through getPrinterGroup so its members are attached
            // recursively.
            PrinterGroupImpl printerGroup = (PrinterGroupImpl) getPrinterGroup(groupStub);
            // Makes sure the next group's load starts as a top-level one with no cycle root.
            resetParentGroupNameForRecursion();
            printerGroups.add(printerGroup);

        }
        return printerGroups;
    }
    
    /**
     * Returns groups that list the printer directly, matched by name. A group that reaches the
     * printer only through a nested member group is not returned, because only direct members that
     * are printers are compared. Every group is loaded in full first.
     */
    public List<PrinterGroup> getPrinterGroupsContainingPrinter(Printer _printer) {
        List<PrinterGroup> groups = getPrinterGroups();
        List<PrinterGroup> returnGroups = new ArrayList<PrinterGroup>();
        for (PrinterGroup group:groups) {
            for (GroupMember member:group.getMembers()) {
                if((member instanceof Printer) &&
                        (_printer.getName().equals(member.getName()))) {
                    returnGroups.add(group);
                    // Stops at the first match, so each group is added at most once.
                    break;
                }
            }
            
        }
        
        return returnGroups;
        
    }


     /**
      * Only the argument's name is used; the result is a new PrinterGroupImpl read from the files,
      * with its members expanded.
      */
     public PrinterGroup getPrinterGroup(PrinterGroup _printerGroup) {
     return getPrinterGroup(_printerGroup.getName());
     }


    /**
     * Finds the group record by name through pgpset1 and throws RecordNotFoundException, carrying
     * the name, when none exists.
     */
    private PrinterGroup getPrinterGroup(String printerGroupName) {
        PrinterGroupImpl resultPrinterGroup = null;
        m_printerGroupFile = null;
        m_printerGroupFile = TransactionController.getFile(
                "prtgrp", 0);
        int indexNbr = m_printerGroupFile.getIndexNbr("pgpset1");
        DBField[] pgpset1Fields = m_printerGroupFile.getIndexFields(indexNbr);

        DBKey[] printerGroupKey = new DBKey[1];
        printerGroupKey[0] = pgpset1Fields[0].makeKey(printerGroupName);

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getPrinterGroup(): keys: [").append(
                    StdParm.PrinterGroup.id).append("=").append(printerGroupName)
                    .append("]");
            log.debug(logStr);
        }

        DBRecord record = m_printerGroupFile.find(indexNbr, printerGroupKey);

        if (record == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException(
                    "prtgrp",
                    "PrinterGroupDAOImpl:getPrinterGroup: find returned null");
            rnfe.addProperty(StdParm.PrinterGroup.id, printerGroupName);
            throw rnfe;
        }

        resultPrinterGroup = (PrinterGroupImpl) createPrinterGroupFromDBRecord(record);
        // Members are loaded recursively, so the returned group holds full member groups and
        // printers, not name-only stubs.
        resultPrinterGroup.setMembers(getPrinterGroupMembers(printerGroupName));
        
        return resultPrinterGroup;
    }

    /**
     * Works in two passes. The first scans prtgrpdtl through pgdset1, with only the first of three
     * key slots filled with the group name, and builds name-only stubs. The second replaces each
     * stub with the full object, recursing through getPrinterGroup for groups. Nested calls share
     * the cycle root and the stack of names being loaded, so the first call that finds no root
     * becomes the root and clears it on return.
     */
    private List<GroupMember> getPrinterGroupMembers(String printerGroupName) {
        List<GroupMember> groupMembers = new ArrayList<GroupMember>();
        DBFile prtGrpDtlFile = TransactionController.getFile("prtgrpdtl", 0);
        int indexNbr = prtGrpDtlFile.getIndexNbr("pgdset1");
        DBField[] pgdset1Fields = prtGrpDtlFile.getIndexFields(indexNbr);
        DBKey[] prtGrpDtlKeys = new DBKey[3];
        prtGrpDtlKeys[0] = pgdset1Fields[0].makeKey(printerGroupName);
        PrinterDAO printerDAO = DAOFactory.getPrinterDAO();
        for (DBRecord record = prtGrpDtlFile.firstRange(indexNbr,
                prtGrpDtlKeys); record != null; record = prtGrpDtlFile
                .nextRange(indexNbr)) {
            Integer type = this.getMemberIntField(TYPE, record, prtGrpDtlFile);
            // Any TYPE other than 71, including 80, is read as a printer.
            if (type == 71) {
                PrinterGroupImpl group = new PrinterGroupImpl();
                group.setName(this.getMemberStrField(PRINTER, record,
                        prtGrpDtlFile));
                groupMembers.add(group);
            } else {
                PrinterImpl printer = new PrinterImpl();
                printer.setName(this.getMemberStrField(PRINTER, record,
                        prtGrpDtlFile));
                groupMembers.add(printer);
            }
        }
        // loop through the list and get the full group record or printer record
        List<GroupMember> returnGroupMembers = new ArrayList<GroupMember>();
        // Example: loading A with no root set makes A the root; the nested load of member B sees
        // the root already set and leaves it, so only A's call clears it.
        boolean isRoot = (m_parentGroupNameForRecursionCheck == null);
        if (isRoot)
            m_parentGroupNameForRecursionCheck = printerGroupName;
        // Pushed before members are resolved, so a member group already on the current path is
        // caught at any depth, such as B listing A while A is loading.
        m_groupNamesBeingLoaded.add(printerGroupName);
        try {
        for (GroupMember member : groupMembers) {
            if (member instanceof PrinterGroup) {
                // Compares names only; a name equal to the root or to any name on the stack counts
                // as a cycle.
                if (m_parentGroupNameForRecursionCheck.equals(member.getName())
                        || m_groupNamesBeingLoaded.contains(member.getName())) {
                    throw new PrinterGroupDetailInvalidException(
                            printerGroupName,
                            "PrinterGroupDAOImpl:addPrinterGroupMember:this member causes recursion.");
                }

                PrinterGroup group = (PrinterGroupImpl) getPrinterGroup((PrinterGroup) member);
                // Skips a group for which contains finds an equal one already added.
                if (!returnGroupMembers.contains(group))
                    returnGroupMembers.add(group);
            } else {

                Printer printer = (PrinterImpl) printerDAO
                        .getPrinter((Printer) member);
                // Skips a printer for which contains finds an equal one already added.
                if (!returnGroupMembers.contains(printer))
                    returnGroupMembers.add(printer);
            }
        }
        } finally {
            // Pops this call's own entry even when a nested load throws, keeping the stack in step
            // with the recursion depth.
            m_groupNamesBeingLoaded.remove(m_groupNamesBeingLoaded.size() - 1);
        }
        if (isRoot)
            resetParentGroupNameForRecursion();
        return returnGroupMembers;
    }

    /**
     * Locks the group record found by name and rewrites it; only the prtgrp record changes, not
     * the member records. A stale-record exception becomes DBAccessException, and a duplicate key
     * becomes DBWriteException carrying name and description.
     */
    public void updatePrinterGroup(PrinterGroup _printerGroupData) {
        String groupName = _printerGroupData.getName();
        try {
            m_printerGroupFile = TransactionController.getFile("prtgrp", 4);
            int indexNbr = m_printerGroupFile.getIndexNbr("pgpset1");
            DBField[] pgpset1Fields = m_printerGroupFile
                    .getIndexFields(indexNbr);

            DBKey[] printerGroupKey = new DBKey[1];
            printerGroupKey[0] = pgpset1Fields[0].makeKey(groupName);

            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr
                        .append("updatePrinterGroup(): key: [")
                        .append(StdParm.PrinterGroup.id)
                        .append("=")
                        .append(groupName)
                        .append(", ")
                        .append(StdParm.PrinterGroupDescription.id)
                        .append("=")
                        .append(
                                _printerGroupData.getDescription() + "]");
                log.debug(logStr);
            }

            DBRecord printerGroupRecord = m_printerGroupFile.findAndLock(
                    indexNbr, printerGroupKey);

            printerGroupRecord = updateDBRecordFromPrinterGroup(
                    printerGroupRecord, _printerGroupData);
            m_printerGroupFile.update(printerGroupRecord);

        } catch (OPFStaleElementException e) {
            throw new DBAccessException(
                    "PRTGRP",
                    "PrinterGroupDAOImpl:updatePrinterGroup():unable to update printer group in file.");
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException(
                    "PRTGRP",
                    "PrinterGroupDAOImpl:updatePrinterGroup():duplicate printer group record.");
            dbw.addProperty(StdParm.PrinterGroup.id, groupName);
            dbw.addProperty(StdParm.PrinterGroupDescription.id,
                    _printerGroupData.getDescription());
            throw dbw;
        }
    }

    /**
     * True when currentMembers holds an entry with the same name and the same kind. Example: a
     * printer named P1 does not match a group named P1.
     */
    private boolean memberIsGroupMember(GroupMember member,
            List<GroupMember> currentMembers) {
        boolean memberIsGroup;
        if (member instanceof PrinterGroup)
            memberIsGroup = true;
        else
            memberIsGroup = false;
        for (GroupMember checkMember : currentMembers) {
            if (checkMember.getName().equals(member.getName())) {
                boolean currentMemberIsGroup;
                if (checkMember instanceof PrinterGroup)
                    currentMemberIsGroup = true;
                else
                    currentMemberIsGroup = false;
                if (memberIsGroup == currentMemberIsGroup)
                    return true;
            }
        }
        return false;
    }

    /**
     * Refuses with PrinterInUseException when any user record names this group, listing each user
     * under the UserName id plus a 1-based count, so the first user gets suffix 1. Otherwise it
     * removes each member's detail record, then the group record.
     */
    public void deletePrinterGroup(PrinterGroup _printerGroup) {
        m_printerGroupFile = TransactionController.getFile(
                "prtgrp", 20);

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr
                    .append("deletePrinterGroup(): keys: [")
                    .append(StdParm.PrinterGroup.id)
                    .append("=")
                    .append(_printerGroup.getName())
                    .append(", ")
                    .append(StdParm.PrinterGroupDescription.id)
                    .append("=")
                    .append(_printerGroup.getDescription() + "]");
            log.debug(logStr.toString());

        }
        // check to make sure that user data is no longer assigned to the group
        UserDAO userDAO = DAOFactory.getUserDAO();
        List<UserData> users = userDAO.getUsersUsingPrinterGroup(_printerGroup);

        if (users.size() > 0) {
            PrinterInUseException piue = new PrinterInUseException(_printerGroup
                    .getName(),
                    "PrinterGroupDAOImpl:deletePrinterGroup():printer group is being used by:");
            int count = 0;
            for (UserData user : users) {
                count++;
                String userName = user.getUserName();
                piue
                        .addProperty(StdParm.UserName.id + Integer.toString(count),
                                UserNameUtil.getDomainUserNameFromEnvOSId(userName));
            }
            throw piue;
        }

        // Saved and restored because each deletePrinterGroupMember call reloads the group through
        // getPrinterGroup, which reassigns m_printerGroupFile to a handle opened with mode 0; the
        // group delete must use the handle opened above.
        DBFile printerGroupFile = m_printerGroupFile;
        for (GroupMember groupMember : _printerGroup.getMembers()) {
            deletePrinterGroupMember(groupMember, _printerGroup.getName());
        }
        m_printerGroupFile = printerGroupFile;
        // The record to delete is built fresh from the argument's name and description rather than
        // read from the file.
        DBRecord printerGroupRecord = createDBRecordFromPrinterGroup(_printerGroup);
        m_printerGroupFile.delete(printerGroupRecord);
    }

    /**
     * Reloads the parent in full and deletes only when it lists a member with the same name and
     * kind, so an absent member is a no-op. The reload throws RecordNotFoundException for an
     * unknown parent. The detail record is rebuilt from parent name, member name and TYPE code.
     */
    public void deletePrinterGroupMember(GroupMember groupMember,
            String parentName) {
        List<GroupMember> currentMembers = this.getPrinterGroup(parentName)
                .getMembers();
        if (memberIsGroupMember(groupMember, currentMembers)) {
            DBFile prtGrpDtlFile = TransactionController.getFile("prtgrpdtl", 20);
            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("deletePrinterFromGroupDetail(): keys: [").append(
                        StdParm.PrinterGroup.id).append("=").append(parentName)
                        .append(", ").append(
                                StdParm.Printer.id).append(
                                "=").append(groupMember.getName() + "]");
                
                log.debug(logStr.toString());
            }
            DBRecord record = createDBRecordFromPrinterGroupMember(groupMember,
                    parentName, prtGrpDtlFile);
            prtGrpDtlFile.delete(record);
        }
    }

    /**
     * Writes the name, and the description only when it is non-null, so a null description keeps
     * the stored one.
     */
    private DBRecord updateDBRecordFromPrinterGroup(DBRecord record,
            PrinterGroup printerGroup) {
        DBField[] fields = m_printerGroupFile.getFields();

        fields[PRINTERGROUP]
                .putString(record, 0, printerGroup.getName());
        if(printerGroup.getDescription() != null) {
        fields[DESCRIPTION].putString(record, 0, printerGroup
                .getDescription());
        }
        return record;

    }

    /**
     * Builds the record through m_printerGroupFile, so that handle must already point at prtgrp;
     * unlike the update path, the description is written without a null check.
     */
    private DBRecord createDBRecordFromPrinterGroup(PrinterGroup printerGroup) {

        DBRecord d_record = m_printerGroupFile.newRecord();
        DBField[] fields = m_printerGroupFile.getFields();

        fields[PRINTERGROUP].putString(d_record, 0, printerGroup
                .getName());
        
        fields[DESCRIPTION]
                .putString(d_record, 0, printerGroup.getDescription());

        return d_record;

    }

    /**
     * Reads through getStrField, which uses m_printerGroupFile and trims each value; members are
     * left unset here.
     */
    private PrinterGroup createPrinterGroupFromDBRecord(DBRecord record) {
        PrinterGroupImpl printerGroup = new PrinterGroupImpl();

        printerGroup.setName(this.getStrField(PRINTERGROUP, record));

        printerGroup.setDescription(this.getStrField(DESCRIPTION, record));

        return printerGroup;

    }

    /**
     * The TYPE value is stored as the text 71 for a group member and 80 for a printer, which
     * getPrinterGroupMembers parses back to choose the stub kind.
     */
    private DBRecord createDBRecordFromPrinterGroupMember(
            GroupMember printerDtl, String parentName, DBFile prtGrpDtlFile) {

        DBRecord d_record = prtGrpDtlFile.newRecord();

        DBField[] fields = prtGrpDtlFile.getFields();

        fields[PRTGRP].putString(d_record, 0, parentName);

        fields[PRINTER].putString(d_record, 0, printerDtl
                .getName());
        if(printerDtl instanceof PrinterGroup)
            fields[TYPE].putString(d_record, 0, Integer.toString(71));
        else
            fields[TYPE].putString(d_record, 0, Integer.toString(80));

        return d_record;

    }

    /**
     * Reads from m_printerGroupFile, so it suits only records of the prtgrp file.
     */
    private String getStrField(int fldNumber, DBRecord record) {
        return m_printerGroupFile.getField(fldNumber).getString(record, 0)
                .trim();
    }

    private String getMemberStrField(int fldNumber, DBRecord record,
            DBFile prtGrpDtlFile) {
        return prtGrpDtlFile.getField(fldNumber).getString(record, 0).trim();
    }

    /**
     * Parses the trimmed text with new Integer; a blank or non-numeric value throws
     * NumberFormatException.
     */
    private Integer getMemberIntField(int fldNumber, DBRecord record,
            DBFile prtGrpDtlFile) {
        return new Integer(prtGrpDtlFile.getField(fldNumber).getString(record,
                0).trim());
    }

    /**
     * Null means no top-level load or add is in progress, which getPrinterGroupMembers uses to
     * pick the root.
     */
    private void resetParentGroupNameForRecursion() {
        m_parentGroupNameForRecursionCheck = null;
    }

}
