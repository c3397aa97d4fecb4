package com.lorrovia.ios.distgroup.distlist.impl.dao;

import com.lorrovia.ios.distgroup.distlist.DistList;

/**
 * Persistence for distribution lists. Every method identifies the list by its name.
 */
public interface DistListDAO {

    /**
     * Adds distribution list data and all the users in the list to the database.
     * <br>
     * Also adds the distribution list to the logged in user's global distribution list.
     *
     * @param _dstGrpData
     *            A DistListData object containing the distribution list data.
     * @param _rmid
     *            The resource manager id needed to look up the user's information.
     *
     * @throws <code>IosDataException</code> if the specified distribution list already exists.
     */
    public void addDistList(DistList _dstGrpData, String _rmid);

    /**
     * Deletes a distribution list from the system.
     * <br>
     * Also deletes the distribution list from any assigned distribution groups.
     *
     * @param _dstGrpData
     *            A DstGrpData object containing the group to delete.
     *
     * @throws <code>RecordNotFoundException</code> if the specified list doesn't exist
     */
    public void deleteDistList(DistList _dstGrpData);

    /**
     * Retrieves a distribution list from the database
     *
     * @param _dstGrpData
     *            A DstGrpData object containing the key for the distribution list to retrieve
     *
     * @return The DistList object.
     *
     * @throws <code>RecordNotFoundException</code> if the specified list doesn't exist
     */
    public DistList readDistList(DistList _dstGrpData);

    /**
     * Updates an existing distribution list in the database.  This service is too generic
     * to allow explicit defaults for unspecified optional fields, so such fields are left alone.
     *
     * @param _dstGrpData
     *            A DistListData object containing the distribution list data.  All fields
     *            are updated except the distribution list name, which identifies the list.
     *
     * @throws <code>RecordNotFoundException</code> if the specified list does not exist.
     */
    public void updateDistList(DistList _dstGrpData);

    /**
     * Verifies that a distribution list is not used in a JOBSTEPRPT record.
     *
     * @param _dstGrpData
     *            DstGrpData object containing the distribution list key.
     *
     * @return true if distribution list is used in a JOBSTEPRPT record, false otherwise.
     */
    public boolean isDistListInUse(DistList _dstGrpData);

    /**
     * Determines if a distribution list exists.
     *
     * @param _dstGrpData
     *            DstGrpData object containing the distribution list key.
     *
     * @return true if distribution list exists, false otherwise
     */
    public boolean distListExists(DistList _dstGrpData);

}
