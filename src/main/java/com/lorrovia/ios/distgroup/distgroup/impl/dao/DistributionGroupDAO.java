package com.lorrovia.ios.distgroup.distgroup.impl.dao;

import com.lorrovia.ios.distgroup.distgroup.DistGroup;

/**
 * The methods defined in this class are used to retrieve or manipulate
 * distribution group data on the database.
 */
public interface DistributionGroupDAO {

    /**
     * This method returns a <code>DistGroup<code> object
     * from the DSTGRPGRP table based on DSTGRPGRP fields of a <code>DistGroup<code>
     * object.
     *
     * @param   group   the data object to use to return a distrubription group from the database
     * @return          a distribution group object from the database
     */
    public DistGroup readDistGroup(DistGroup group);

    /**
     * This method adds a record into the DSTGRPGRP
     * table with the values of a <code>DistGroup<code> object.
     *
     * @param   group    the object to use to add a distribution group to the database
     */
    public void addDistGroup(DistGroup group);

    /**
     * This method deletes a <code>DistGroup<code> object from the DSTGRPGRP file with the values of a
     * <code>DistGroup<code> object. It also deletes the members of that group and removes
     * the group from other distribution groups.
     *
     * @param  group_key  the object to use to delete a distribution group and its memberships
     */
    public void deleteDistGroup(DistGroup group_key);

    /**
     * This method updates a record in the DSTGRPGRP file with the values of a
     * <code>DistGroup<code> object.
     *
     * @param        group    the data object to use to update a distrubription group entry in the database
     */
    public void updateDistGroup(DistGroup group);

    /**
     * This method returns boolean based on whether or not a distrubution group is used by a user.
     *
     * @param  group    the data object to use for check a distrubution group in the database
     * @return true     if the distribution group is used
     *         false    if the distribution group is not used
     */
    public boolean isDistGroupInUse(DistGroup group);
    
    /**
     * This method determines whether or not the distribution group exists
     * in the database.
     * 
     * @return true if a recrod exists, false if not.
     */
    public boolean distGroupExists(DistGroup group);
    
}
