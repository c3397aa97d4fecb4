package com.lorrovia.ios.distgroup.distlist;

import java.util.Collection;

/**
 * Read-only view of a distribution list. Name and description may be null when they were absent on
 * input.
 */
public interface DistList
{
    /**
     * Get the name of this distribution list.
     *
     * @return Name of this distribution list.
     */
    public String getName();

    /**
     * Get the description of this distribution list.
     *
     * @return Description of this distribution list.
     */
    public String getDescription();

    /**
     * Get the list of all users for this distribution list.  The list is immutable
     * to force all add/update/delete operations to be performed through the DistListUser
     * objects on the DistListRequest object.
     *
     * @return List of all users for this distribution.
     */
    public Collection<DistListUser> getAllUsers();
}
