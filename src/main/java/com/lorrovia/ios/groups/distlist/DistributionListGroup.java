package com.lorrovia.ios.groups.distlist;

import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.groups.Group;
import com.lorrovia.ios.groups.Item;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>Distribution List Group</b>
 * <p>
 * This implementation of {@code Group} has the purpose of defining a
 * distribution list group. A group can include one or more lists. A
 * distribution list group can be added as a subgroup to another group, which
 * creates a tree of groups. This class provides methods for creating the
 * distribution list group and accessing its information.
 * </p>
 * @see Group
 * @see DistributionList
 * 
 */
public class DistributionListGroup implements Group {

    /**
     * the serialization ID for this class
     */
    private static final long serialVersionUID = 1L;

    private static Log log = LogFactory.getLog(DistributionListGroup.class);

    /**
     * The logical file names for various databases
     */
    private static final String FILE_DSTGRP    = "DSTGRP";
    private static final String FILE_DSTGRPGRP = "DSTGRPGRP";
    private static final String FILE_DSTGRPDTL = "DSTGRPDTL";

    /**
     * names of the fields read from the files
     */
    private static final String FIELD_DESCRIPTION = "DESCRIPTION";
    private static final String FIELD_DSTGRPGRP = "DSTGRPGRP";
    private static final String FIELD_DSTGRP = "DSTGRP";
    private static final String FIELD_TYPE = "TYPE";

    /**
     * names of the index values for the various input parameters
     */
    private static final String INDEX_DGTSET1 = "DGTSET1";
    private static final String INDEX_DGGSET1 = "DGGSET1";
    private static final String INDEX_DGPSET1 = "DGPSET1";

    /**
     * value of the distribution-list type
     */
    private static final String DISTLIST_TYPE = Byte.toString((byte) 'L');

    /**
     * value of the distribution-list-group type
     */
    private static final String DISTLIST_GROUP_TYPE = Byte.toString((byte) 'G');

    private static final String GROUP_NAME = "DistributionListGroup";
    private static final String ITEM_NAME = "DistributionList";

    /**
     * the name of the distribution list group
     */
    private String m_name;

    /**
     * a brief description of the distribution list group
     */
    private String m_description;

    /**
     * a list of distribution lists currently belonging to the group
     */
    private List<Item> m_items;

    /**
     * Don't allow other classes to instantiate this class.
     * 
     * 
     * @param _name
     *            the name of the distribution list group
     * @param _description
     *            an optional short description of the distribution list group
     * @param _items
     *            a list of distribution lists belonging to the group
     */
    private DistributionListGroup(String _name, String _description,
            List<Item> _items) {
        m_name = _name;
        m_description = _description;
        // The list is kept by reference and not copied. getItemsInGroup() hands out this same
        // list.
        m_items = _items;
    }

    /**
     * @see Group#getName()
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * @see Group#getDescription()
     */
    @Override
    public String getDescription() {
        return m_description;
    }

    /**
     * @see Group#getItemsInGroup()
     */
    @Override
    public List<Item> getItemsInGroup() {
        // This returns the internal list. A caller that changes it changes this group, including
        // the instance held in the cache.
        return m_items;
    }

    /**
     * @see Group#getItemsInGroup(int, int)
     */
    @Override
    public List<Item> getItemsInGroup(int _offset, int _size) {

        // if _offset is out of bounds then use -1, otherwise use the offset itself.
        int fromIndex = (_offset > -1 && _offset < m_items.size()) ? _offset : -1;
   
        // exclusive end index: the offset plus the size, capped at the total
        // number of items.
        int toIndex = (_size < (m_items.size() - _offset)) ? (_offset + _size)
                : (m_items.size());

        // Worked example with 5 items: offset 3, size 10 gives items 3 and 4. Offset 5 or -1 gives
        // an empty list. Size 0 gives an empty sublist.
        List<Item> list;
        // if there is an invalid offset or the size is invalid then return an
        // empty list, otherwise return the correct subset
        if (fromIndex == -1 || _size < 0) {
            list = new ArrayList<Item>();
        }
        else {
            // subList returns a view backed by m_items, not a copy.
            list = m_items.subList(fromIndex, toIndex);
        }

        return list;
    }

    /**
     * @see Group#getSize()
     */
    @Override
    public Integer getSize() {
        return m_items.size();
    }

    /**
     * @see Group#isEmpty()
     */
    @Override
    public Boolean isEmpty() {
        return m_items.isEmpty();
    }

    /**
     * @see Group#isItemInGroup(Item)
     */
    @Override
    public Boolean isItemInGroup(Item _item) {
        // The item's equals decides the match, so the item must have the same class and name. A
        // group with a list's name never matches.
        return m_items.contains(_item);
    }

    /**
     * @see Group#isItemInGroup(String)
     */
    @Override
    public Boolean isItemInGroup(String _item) {
        Boolean result = false;

        // The argument is trimmed because stored names are trimmed. A null argument trims to null
        // and matches nothing. Only DistributionList entries are considered.
        for (Item item : m_items) {
            if (item != null && item instanceof DistributionList
                    && item.getName().equals(StringUtils.trim(_item))) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Creates and returns a populated instance of this class taking the
     * following input:
     * 
     * @param _rmid
     *            the current Resource Manager ID
     * @param _groupName
     *            the name of the distribution list group
     * 
     * @return the distribution list group that matches the groupName
     * @throws RuntimeException
     *             if record not found
     */
    public synchronized static DistributionListGroup getDistributionListGroup(
            String _rmid, String _groupName) {

        // The method is synchronized on the class, so two callers that miss at once do not both
        // build the same group. The cache key is the name exactly as passed, untrimmed.
        LawsonCache<String, DistributionListGroup> distributionListGroupCache = 
                new LawsonCache<String, DistributionListGroup>(
                        LawsonCacheManager.getInstance().getCache("distlistGroupCache"));
        DistributionListGroup distributionListGroup =
                        distributionListGroupCache.getEntry(_groupName);
        
        // The entry DistributionListGroup is not in the cache, so add it
        if (distributionListGroup == null) {

            // One transaction covers every file read below. Any RuntimeException rolls it back and
            // is rethrown unchanged.
            TransactionController.begin(_rmid);
            try {
                // groupNames is both the work queue and the visited set. Subgroups found while
                // scanning are appended and picked up by the index loop below. The contains check
                // on insert stops a group that appears twice, or that refers back to an ancestor,
                // from being scanned again, so nested groups that form a cycle still finish.
                List<String> groupNames = new ArrayList<String>(1);
                List<Item> distributionLists = new ArrayList<Item>();
    
                groupNames.add(_groupName);
    
                DBFile distlistGroupDetailFile = TransactionController
                        .getFile(FILE_DSTGRPDTL, 0);
                int distlistGroupDetailFileIndex = distlistGroupDetailFile
                        .getIndexNbr(INDEX_DGTSET1);
                DBField[] distlistGroupDetailFields = distlistGroupDetailFile
                        .getIndexFields(distlistGroupDetailFileIndex);
                DBKey[] distlistGroupDetailKeys = new DBKey[distlistGroupDetailFields.length];
    
                // The size is read again on every pass because the list grows inside the loop.
                // This makes the walk breadth-first: the top group's rows come first, then each
                // subgroup in the order found.
                for (int i = 0; i < groupNames.size(); i++) {
                    // Only the first key slot is set, to the group currently being scanned. The
                    // other slots stay null.
                    distlistGroupDetailKeys[0] = distlistGroupDetailFields[0]
                            .makeKey(groupNames.get(i));
    
                    for (DBRecord record = distlistGroupDetailFile.firstRange(
                            distlistGroupDetailFileIndex,
                            distlistGroupDetailKeys); record != null; record = distlistGroupDetailFile
                            .nextRange(distlistGroupDetailFileIndex)) {
    
                        String itemName = StringUtils
                                .trim(distlistGroupDetailFile.getField(
                                        FIELD_DSTGRP).getString(record, 0));
    
                        String type = StringUtils.trim(distlistGroupDetailFile
                                .getField(FIELD_TYPE).getString(record, 0));
    
                        // TYPE holds the decimal code of the type letter, so a list row reads "76"
                        // rather than "L". Rows whose type is neither list nor group are ignored.
                        if (DISTLIST_TYPE.equals(type)) {
    
                            // Create a DistributionList object
                            DistributionList distributionList = createDistributionList(itemName);
                            // A list named in the group but missing from DSTGRP is logged and
                            // skipped. It does not fail the whole group.
                            if (distributionList == null) {
                                String groupName = StringUtils.trim(groupNames.get(i));
                                log.warn(groupName + " Group - Distribution List "
                                            + itemName + " does not exist.");
                            } else if (!distributionLists.contains(distributionList)) {
                                // Lists are deduplicated by name, so a list reached through
                                // several subgroups appears once, in first-seen order.
                                distributionLists.add(distributionList);
                            }
                        }
                        else if (DISTLIST_GROUP_TYPE.equals(type)) {
                            // Subgroup names are only used as keys into DSTGRPDTL and are never
                            // checked against DSTGRPGRP. An unknown subgroup just yields no rows.
                            if (!groupNames.contains(itemName)) {
                                groupNames.add(itemName);
                            }
                        }
                    }
                }
    
                // Only the top-level group is looked up in DSTGRPGRP. The result is null when that
                // row is missing, and the check below turns that into the not-found exception.
                distributionListGroup = createDistributionListGroup(_groupName,
                        distributionLists);
    
                // The entry is stored under the same untrimmed name used for the lookup above, so
                // a later call with that exact string finds it.
                distributionListGroupCache.putEntry(_groupName, distributionListGroup);
                
                TransactionController.commit();
            } catch(RuntimeException re) {
                TransactionController.rollback();
                throw re;
            }
        }
        
        // This is reached when no group was found, either from the cache or from the build above.
        // A group that exists but has no lists is returned normally with an empty item list.
        if (distributionListGroup == null) {
            String methodSignature = "DistributionListGroup:getDistributionListGroup(): ";
            RecordNotFoundException rnfe = new RecordNotFoundException(GROUP_NAME,
                    methodSignature + "Distribution list group not found.");
            rnfe.addProperty(GROUP_NAME, _groupName);
            throw rnfe;
        }
        
        return distributionListGroup;
    }

    /**
     * Creates a DistributionList object from the distribution list file.
     * 
     * @param _distlistName
     * 
     * @return the distributionList
     * @throws RuntimeException
     *             if the file DSTGRP can't be found or the if if the record can't be
     *             read.
     */
    private static DistributionList createDistributionList(String _distlistName) {

        DBFile distlistFile = TransactionController.getFile(FILE_DSTGRP, 0);
        int distlistFileIndex = distlistFile.getIndexNbr(INDEX_DGPSET1);
        DBField[] distlistFields = distlistFile.getIndexFields(distlistFileIndex);
        DBKey[] distlistKeys = new DBKey[distlistFields.length];

        // Only the first key slot gets the list name. The result is null when DSTGRP has no row
        // for it.
        distlistKeys[0] = distlistFields[0].makeKey(_distlistName);

        DBRecord record = distlistFile.firstRange(distlistFileIndex, distlistKeys);

        // We are only expecting one record to match the key, so only the
        // first record is used.
        DistributionList distlist = null;
        if (record != null) {
            // The name is taken from the record and trimmed, not from the argument.
            String distlistName = StringUtils.trim(distlistFile.getField(
                    FIELD_DSTGRP).getString(record, 0));
            String description = StringUtils.trim(distlistFile.getField(
                    FIELD_DESCRIPTION).getString(record, 0));

            distlist = new DistributionList(distlistName, description);
        }

        return distlist;
    }

    /**
     * Creates a DistributionListGroup object from the group distribution list
     * file.
     * 
     * @param _distlistGroupName
     * @param _distlists
     *            the list of distribution list names
     * 
     * @return the distributionListGroup
     * @throws RuntimeException
     *             if the file DSTGRPGRP can't be found or the if the record can't
     *             be read.
     */
    private static DistributionListGroup createDistributionListGroup(
            String _distlistGroupName, List<Item> _distlists) {

        DBFile distlistGroupFile = TransactionController.getFile(FILE_DSTGRPGRP, 0);
        int distlistGroupFileIndex = distlistGroupFile
                .getIndexNbr(INDEX_DGGSET1);
        DBField[] distlistGroupFields = distlistGroupFile
                .getIndexFields(distlistGroupFileIndex);
        DBKey[] distlistGroupKeys = new DBKey[distlistGroupFields.length];

        distlistGroupKeys[0] = distlistGroupFields[0]
                .makeKey(_distlistGroupName);

        DBRecord record = distlistGroupFile.firstRange(
                distlistGroupFileIndex, distlistGroupKeys);

        // We are only expecting one record to match the key, so only the
        // first record is used.
        DistributionListGroup distlistGroup = null;
        // The group name comes from the record. The lists passed in are attached by reference.
        if (record != null) {
            String distlistGroupName = StringUtils.trim(distlistGroupFile
                    .getField(FIELD_DSTGRPGRP).getString(record, 0));
            String description = StringUtils.trim(distlistGroupFile.getField(
                    FIELD_DESCRIPTION).getString(record, 0));

            distlistGroup = new DistributionListGroup(distlistGroupName,
                    description, _distlists);
        }

        return distlistGroup;
    }

    /**
     * The contract of {@code equals} is as follows:<br/>
     * <b>Symmetric:</b> for any reference values x and y, x.equals(y) should
     * return true if and only if y.equals(x) return true.<br/>
     * <b>Reflexive:</b> for any non-null reference value x, x.equals(x) should
     * return true.<br/>
     * <b>Transitive:</b> for any reference values x, y, z, if x.equals(y)
     * returns true and x.equals(z) returns true, then y.equals(z) should return
     * true.<br/>
     * <b>Consistent:</b> multiple invocations of x.equals consistently return
     * true or consistently return false, provided no information used in equals
     * comparisions on the object is modified.<br/>
     * For any non-null value x, x.equals(null) should return false.
     *
     * Checks the equality of two objects:
     * <ul>
     * <li>_item is not null</li>
     * <li>_item is an instance of this implementation of {@code Group}</li>
     * <li>_item's "name" is the same as this object's "name"</li>
     * </ul>
     * 
     * @param _item
     *            The object to compare with.
     * @return true if the _item meets the criteria listed in the above bullet
     *         list, false otherwise.
     * 
     * @see Group#equals(Object)
     */
    @Override
    public boolean equals(Object _item) {
        boolean equivalent = false;
        if (_item != null && _item instanceof DistributionListGroup) {
            // Equality is by name only and requires the same class, so a group never equals a list
            // with the same name.
            equivalent = (((DistributionListGroup) _item).getName().equals(m_name));
        }
        return equivalent;
    }

    /**
     * Consistent with {@link #equals(Object)}: based on the name only.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return (m_name == null) ? 0 : m_name.hashCode();
    }
}
