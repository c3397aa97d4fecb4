package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.agent.UserProfile;

/**
 * Interface definition for distribution list services which provides service 
 * methods for:
 * <nl compact>
 * <li>Add or delete a distribution list.
 * <li>Update a distribution list - i.e. change its description only since the 
 * name is immutable.
 * <li>Add, update, or delete a user for a distribution list.
 * </p>
 * <p>
 * This is a synchronous service so all service calls are blocking calls.
 * </p>
 * 
 */
public interface DistListService
{
    /**
     * List operations are keyed by the list name. User operations take the owning list alongside
     * the user, and each call also takes the requester's profile.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistListService.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";

    /**
     * Inquire about the list and its users.
     * 
     * @param _distList The distribution list data to query for this list, using
     * the list name to retrieve the rest of the list's attributes.
     * @param _userProfile The IOS user profile data of the requester of this service.
     *
     * @return The distribution list requested using the list name as the sole
     *         key value to uniquely identify which list data to re-use.
     */
    public DistList inquireDistList(DistList _distList, UserProfile _userProfile);

    /**
     * Add a new list to a distribution group.
     * 
     * @param _distList The distribution list data to add for a distribution group,
     * using the group name to add to and the proposed list name and description for
     * this new list.
     * @param _userProfile The IOS user profile data of the requester of this service.
     *
     * @return The distribution list added to the groups's collection, using the 
     *         same list name and description as listed in the request.
     */
    public DistList addDistList(DistList _distList, UserProfile _userProfile);
    
    /**
     * Update an existing list associated with a distribution group.
     * Use the group name and the list name to find the existing list to 
     * update even though the list name is immutable for now.  The description 
     * (and its user list) will be refreshed with the new values.
     * 
     * @param _distList The distribution list data to be updated for this list, using
     * the list name as the key to find the list and the associated description to
     * update the list.
     * @param _userProfile The IOS user profile data of the requester of this service.
     *
     * @return The distribution list updated with the same description as listed
     *         in the request.
     */
    public DistList updateDistList(DistList _distList, UserProfile _userProfile);

    /**
     * Delete a list from a distribution group.
     * 
     * @param _distList The distribution list data to delete, using the list name and
     * group name to find the list to update.
     * @param _userProfile The IOS user profile data of the requester of this service.
     *
     * @return The distribution list deleted from the group's collection.
     */
    public DistList deleteDistList(DistList _distList, UserProfile _userProfile);

    /**
     * Add a new user to a distribution list.
     *
     * <p>
     * This is a two-part operation:
     * <nl compact>
     *   <li>Verify that all system users match the input list of users.
     *   <li>Verify that the related members of the distribution list also match
     *       the list of non-system users with distribution group attributes as supplied.
     * </p>
     * <p>
     * The second part implies that if it includes both system users and non-system users
     * only in this request, then the distribution list is updated to have only those 
     * same users and attributes.  If the request only includes non-system users, then
     * both system users and non-system users will exist in the distribution list.
     * </p>
     * 
     * @param _user           The distribution group user to check.
     * @param _distList       The distribution list to check for the membership of
     *     this user.
     * @param _userProfile    The user of the system as identified by the OS.
     * 
     * @return The resulting user data from performing the add which could be a new
     *         object is the user was originally a new user or the same object from the
     *         request if it was an existing user.
     * 
     */
    public DistListUser addUser(DistListUser _user, DistList _distList, UserProfile _userProfile);

    /**
     * Update a user for a list on a distribution group.
     *
     * <p>
     * This is a two-part operation:
     * <nl compact>
     *   <li>Verify that all system users match the input list of users.
     *   <li>Verify that the related members of the distribution list also match
     *       the list of non-system users with distribution group attributes as supplied.
     * </p>
     * <p>
     * The second part implies that if it includes both system users and non-system users
     * only in this request, then the distribution list is updated to have only those 
     * same users and attributes.  If the request only includes non-system users, then
     * both system users and non-system users will exist in the distribution list.
     * </p>
     * 
     * @param _user           The distribution group user to check.
     * @param _distList       The distribution list to check for the membership of
     *     this user.
     * @param _userProfile    The user of the system as identified by the OS.
     * 
     * @return The resulting user data from performing the update which could be a new
     *         object is the user was originally a new user or the same object from the
     *         request if it was an existing user.
     * 
     */
    public DistListUser updateUser(DistListUser _user, DistList _distList, UserProfile _userProfile);

    /**
     * Delete a user from a list on a distribution group.
     * 
     * @param _user The distribution group user to check.
     * @param _distList The distribution list to check for the membership of this user.
     * @param _userProfile The user of the system as identified by the OS.
     * 
     * @return The resulting user data from performing the delete which should have the
     * matching user name to the input value if it was successfully deleted or null
     * if it was never a user.
     */
    public DistListUser deleteUser(DistListUser _user, DistList _distList, UserProfile _userProfile);
}
