package com.lorrovia.ios.distgroup.distlist.impl.dao;

import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListUser;

import java.util.List;

/**
 * Persistence for the users of a distribution list. Each user object must carry its list name,
 * which the implementation stores as the record's group.
 */
public interface DistListUserDAO {

    /**
     * Adds a user to the distribution list.
     *
     * @param _user
     *            The DistListUser data object containing the user to add
     *
     */
    public void addDistListUser(DistListUser _user);

    /**
     * Removes a user from a distribution list.
     *
     * @param _keyData
     *            A DistListUser data object.
     *
     */
    public void deleteDistListUser(DistListUser _keyData);

    /**
     * Retrieves a user from a distribution list.
     *
     * @param _user
     *            A user data object.
     *
     */
    public DistListUser readDistListUser (DistListUser _user);

    /**
     * Updates a user on a distribution list.  This service is too generic
     * to allow specification of explicit defaults for unspecified fields,
     * so such fields are left alone.
     *
     * @param _user
     *            A DistListUser data object.
     */
    public void updateDistListUser (DistListUser _user);

    /**
     * Retrieves all users in a list.
     *
     * @param _keyData
     *            The distribution list key.
     *
     * @return list
     *            The users in the list.
     */
    public List<DistListUser> readAllUsersInList(DistList _keyData);

    /**
     * Verifies whether the specified user exists.
     *
     * @param _user
     *            The user information
     *
     * @return True if user exists, false otherwise.
     */
    public boolean userExists(DistListUser _user);

    /**
     * Checks the printer name to verify it exists in the Printer table.
     *
     * @param _user
     *            The DistListUser data object containing the printer name
     *
     * @return True if the printer exists, false otherwise.
     */
    public boolean printerExists(DistListUser _user);
}
