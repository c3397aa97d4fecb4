package com.lorrovia.ios.distgroup.distlist.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListUser;
import com.lorrovia.ios.distgroup.distlist.DistListUserImpl;
import com.lorrovia.ios.jobs.job.DstGrpUserData;
import com.lorrovia.ios.jobs.job.DstGrpUserDataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.DstGrpUserDAO;
import com.lorrovia.ios.jobs.report.UserInfoData;
import com.lorrovia.ios.jobs.report.impl.dao.UserInfoDAO;
import com.lorrovia.ios.printer.PrinterImpl;
import com.lorrovia.ios.printer.impl.dao.PrinterDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state. It converts between DistListUser and DstGrpUserData and delegates each call to
 * DstGrpUserDAO.
 */
public class DistListUserDAOImpl implements DistListUserDAO {

    // Identification of the version
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/dao/Attic/DistListUserDAOImpl.java,v 1.1.4.1 2007/10/22 15:46:48 devuser Exp $";

    /**
  *
  * Adds a user to the distribution list.
  *
  * @param _user
  *            The DistListUser data object containing the user to add
  *
  */
    @Override
    public void addDistListUser(DistListUser _user) {

        DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();
        DstGrpUserData dstGrpUserData = convertToDstGrpUserData(_user);
        dstGrpUserDAO.addDistGroupUser(dstGrpUserData);
    }

    /**
  *
  * Removes a user from a distribution list.
  *
  * @param _keyData
  *            A DistListUser data object.
  *
  */
    @Override
    public void deleteDistListUser(DistListUser _keyData) {

        DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();

        // Read the stored record, then delete it
        DstGrpUserData user = convertToDstGrpUserData(_keyData);
        // The stored record, not the converted caller data, is what gets passed to the delete.
        user = dstGrpUserDAO.readDstGrpUserRecord(user);
        dstGrpUserDAO.deleteDistGroupUser(user);
    }

    /**
  *
  * Uses the DAO to read the DstGrpUser
  * <p>
  * @param _user
  *            A user key data object.
  *
  * @return
  *            A DistListUser object, if found.
  */
    @Override
    public DistListUser readDistListUser(DistListUser _user) {

        DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();

        DstGrpUserData user = convertToDstGrpUserData(_user);
        // A not-found result is handled by readDstGrpUserRecord; this method adds no handling of
        // its own.
        user = dstGrpUserDAO.readDstGrpUserRecord(user);
        return convertToDistListUser(user);
    }

    /**
  *
  * Updates a user on a distribution list.  This service is too generic
  * to allow specification of explicit defaults for unspecified fields,
  * so such fields are left alone.
  *
  * @param _userData
  *            A DistListUser data object.
  */
    @Override
    public void updateDistListUser(DistListUser _userData) {

        DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();
        DstGrpUserData user = convertToDstGrpUserData(_userData);
        // Every converted field is passed on. The updater merges the stored values in before this
        // is called.
        dstGrpUserDAO.updateDistGroupUser(user);
    }

    /**
  *
  * Retrieves all users in a list.
  *
  * @param _keyData
  *            A distribution list data object with the key to browse.
  *
  *
  * @return
  *            The users in the list.
  */
    @Override
    public List<DistListUser> readAllUsersInList(DistList _keyData) {

        DstGrpUserDAO dstGrpUserDAO = DAOFactory.getDstGrpUserDAO();
        DstGrpUserDataImpl keyData = new DstGrpUserDataImpl();
        // Only the list name is set on the browse key. Users come back in the order
        // readDstGrpUsers returns them.
        keyData.setDstGrp(_keyData.getName());
        List<DstGrpUserData> dstGrpUserList =
            dstGrpUserDAO.readDstGrpUsers(keyData);
        List<DistListUser> userList = new ArrayList<DistListUser>();
        Iterator<DstGrpUserData> it = dstGrpUserList.iterator();

        DstGrpUserData user;
        while (it.hasNext()) {
            user = it.next();
            userList.add(convertToDistListUser(user));
        }
        return userList;
    }

    /**
  *
  * Verifies whether the specified user exists.
  *
  * @param _user
  *            The user information
  *
  * @return
  *            True if user exists, false otherwise.
  *
  */
    @Override
    public boolean userExists(DistListUser _user) {

        // Existence is checked in the user-info table, independent of any distribution list.
        String userName = _user.getUserName();

        // Read the user using the name passed in
        UserInfoDAO userInfoDAO = DAOFactory.getUserInfoDAO();
        UserInfoData userData;
        try {
            userData = userInfoDAO.readUserInfoRecord(userName);
        }
        catch (RecordNotFoundException rnfe) {
            return false;
        }
        if (userData == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
  *
  * Checks the printer name to verify it exists in the Printer table.
  *
  * @param _user
  *            The DistListUser data object containing the printer name.
  *
  *
  * @return
  *            True if the printer exists, false otherwise.
  */
    @Override
    public boolean printerExists(DistListUser _user) {

        String printer = _user.getPrinterName();

        // Convert name into PrinterData
        PrinterImpl keyData = new PrinterImpl();
        keyData.setName(printer);

        // Native Printer data access
        PrinterDAO printerDAO =
            DAOFactory.getPrinterDAO();

        // check in database
        try {
            // A not-found printer, whether signalled by exception or by null, gives false.
            keyData = (PrinterImpl)printerDAO.getPrinter(keyData);
        }
        catch (RecordNotFoundException rnfe) {
            return false;
        }
        if (keyData == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * All six fields are copied. The list name and user name carry the record's identity.
     */
    private DstGrpUserData convertToDstGrpUserData(DistListUser user) {
        DstGrpUserDataImpl dstGrpUser = new DstGrpUserDataImpl();

        dstGrpUser.setAutoPrint(user.isAutoPrint());
        dstGrpUser.setDstGrp(user.getDistListName());
        dstGrpUser.setNCopies(user.getNumberCopies());
        dstGrpUser.setPrinterName(user.getPrinterName());
        dstGrpUser.setSave(user.isSave());
        dstGrpUser.setUserName(user.getUserName());

        return dstGrpUser;
    }

    private DistListUser convertToDistListUser(DstGrpUserData dstGrpUser) {
        DistListUserImpl user = new DistListUserImpl();

        // The stored flags are numbers, and only 1 reads as true; for example, 0 or 2 reads as
        // false. getAutoPrint() and getSave() must not be null, since unboxing null throws
        // NullPointerException.
        user.setAutoPrint(dstGrpUser.getAutoPrint().intValue() == 1);
        user.setDistListName(dstGrpUser.getDstGrp());
        user.setNumberCopies(dstGrpUser.getNCopies());
        user.setPrinterName(dstGrpUser.getPrinterName());
        user.setSave(dstGrpUser.getSave().intValue() == 1);
        user.setUserName(dstGrpUser.getUserName());

        return user;
    }
}
