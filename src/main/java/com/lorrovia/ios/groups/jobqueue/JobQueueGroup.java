package com.lorrovia.ios.groups.jobqueue;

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
 * <b>Job Queue Group</b>
 * <p>
 * This implementation of {@code Group} has the purpose of defining a
 * job queue group. A group can include one or more job queues.
 * A job queue group can be added as a subgroup
 * to another group, which creates a tree of groups.
 * This class provides methods for creating the job queue group and
 * accessing its information.
 * </p>
 * @see Group
 * @see JobQueue
 * 
 */
public class JobQueueGroup implements Group {
	
	
	/**
	 * the serialization ID for this class
	 */
	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(JobQueueGroup.class);
	
	/**
     * The logical file names for various databases
     */
    private static final String FILE_JOBQUEUE = "JOBQUEUE";
    private static final String FILE_JOBQGRP = "JOBQGRP";
    private static final String FILE_JOBQGRPDTL = "JOBQGRPDTL";
    
    /**
     * names of the fields read from the files
     */
    private static final String FIELD_DESCRIPTION = "DESCRIPTION";
    private static final String FIELD_JOBQGRP = "JOBQGRP";
    private static final String FIELD_JOBQUEUE = "JOBQUEUE";
    private static final String FIELD_TYPE = "TYPE";
    
    /**
     * names of the index values for the various input parameters
     */
    private static final String INDEX_JGDSET1 = "JGDSET1";
    private static final String INDEX_JQGSET1 = "JQGSET1";
    private static final String INDEX_JQESET1 = "JQESET1";
    
    /**
     * values of the job-queue type
     */
    private static final String JOBQUEUE_TYPE = "74";
    
    /**
     * values of the job-queue-group type
     */
    private static final String JOBQUEUE_GROUP_TYPE = "71";
    
    private static final String GROUP_NAME = "JobQueueGroup";
    private static final String ITEM_NAME = "JobQueue";

	/**
	 * the name of the job queue group
	 */
	private String m_name;
	
	/**
	 * a brief description of the job queue group
	 */
	private String m_description;
	
	/**
	 * a list of job queues currently belonging to the group
	 */
	private List<Item> m_items;
	
	/**
	 * Don't allow other classes to instantiate this class.
     * 
	 * 
	 * @param _name the name of the job queue group
	 * @param _description an optional short description of the job
	 * 				queue group
	 * @param _items a list of job queues belonging to the group
	 */
    private JobQueueGroup(String _name, String _description, List<Item> _items) {
        m_name = _name;
        m_description = _description;
        // The list is kept by reference and not copied, so getItemsInGroup() returns this same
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
		// This returns the internal list. A caller that changes it changes this group and the
		// cached instance.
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
		return m_items.contains(_item);
	}

	/**
	 * @see Group#isItemInGroup(String)
	 */
	@Override
	public Boolean isItemInGroup(String _item) {
		Boolean result = false;
		
        // The argument is trimmed to match the trimmed stored names. A null argument matches
        // nothing. Only JobQueue entries count.
        for(Item item : m_items) {
            if(item != null 
                && item instanceof JobQueue
                    && item.getName().equals(StringUtils.trim(_item))) {
                result = true;
                break;
            }
        }
		
        return result;
	}
	
	/**
	 * Creates and returns a populated instance of this class taking the following input:
	 *
	 * @param _rmid the current Resource Manager ID
	 * @param _groupName the name of the job queue group
	 * 
	 * @return the job queue group that matches the groupName
     * @throws RuntimeException if record not found
	 */
    public synchronized static JobQueueGroup getJobQueueGroup(String _rmid, String _groupName) {

        // The method is synchronized on the class, so concurrent misses do not both build the
        // group. The cache key is the name exactly as passed, untrimmed.
        LawsonCache<String, JobQueueGroup> jobQueueGroupCache = 
                new LawsonCache<String, JobQueueGroup>(
                        (LawsonCacheManager.getInstance().getCache("jobqueueGroupCache")));
        JobQueueGroup jobQueueGroup = jobQueueGroupCache.getEntry(_groupName);
        
        // The entry JobQueueGroup is not in the cache, so add it
        if (jobQueueGroup == null) {

            // One transaction covers every file read below. Any RuntimeException rolls it back and
            // is rethrown.
            TransactionController.begin(_rmid);
            try {
                // groupNames is both the work queue and the visited set. Subgroups found while
                // scanning are appended and picked up by the index loop. The contains check on
                // insert stops a repeated or cyclic subgroup from being scanned twice, so the walk
                // always finishes.
                List<String> groupNames = new ArrayList<String>(1);
                List<Item> jobQueues = new ArrayList<Item>();

                groupNames.add(_groupName);

                DBFile jobQueueGroupDetailFile = TransactionController.getFile(FILE_JOBQGRPDTL, 0);
                int jobQueueGroupDetailFileIndex = jobQueueGroupDetailFile.getIndexNbr(INDEX_JGDSET1);
                DBField[] jobQueueGroupDetailFields = jobQueueGroupDetailFile.getIndexFields(jobQueueGroupDetailFileIndex);
                DBKey[] jobQueueGroupDetailKeys = new DBKey[jobQueueGroupDetailFields.length];

                // The size is read again on every pass because the list grows inside the loop.
                // This gives a breadth-first walk in first-seen order.
                for (int i = 0; i < groupNames.size(); i++) {
                    // Only the first key slot is set, to the group currently being scanned. The
                    // other slots stay null.
                    jobQueueGroupDetailKeys[0] = jobQueueGroupDetailFields[0].makeKey(groupNames.get(i));
                    for (DBRecord record = jobQueueGroupDetailFile.firstRange(jobQueueGroupDetailFileIndex,
                                            jobQueueGroupDetailKeys);
                                        record != null;
                                        record = jobQueueGroupDetailFile.nextRange(jobQueueGroupDetailFileIndex)) {

                        String itemName = StringUtils.trim(jobQueueGroupDetailFile.getField(FIELD_JOBQUEUE).getString(record, 0));

                        String type = StringUtils.trim(jobQueueGroupDetailFile.getField(FIELD_TYPE).getString(record, 0));

                        // Rows whose type matches neither constant are ignored.
                        if (JOBQUEUE_TYPE.equals(type)) {

                            // Create a JobQueue object
                            JobQueue jobQueue = createjobQueue(itemName);
                            // A queue listed in the group but missing from JOBQUEUE is logged and
                            // skipped rather than failing the group.
                            if (jobQueue == null) {
                                String groupName = StringUtils.trim(groupNames.get(i));
                                log.warn(groupName + " Group - Job Queue "
                                            + itemName + " does not exist.");
                            } else if (!jobQueues.contains(jobQueue)) {
                                // Queues are deduplicated by name, so one reached through several
                                // subgroups appears once.
                                jobQueues.add(jobQueue);
                            }
                        }
                        else if (JOBQUEUE_GROUP_TYPE.equals(type)) {
                            // Subgroup names are only used as keys into JOBQGRPDTL and are not
                            // checked against JOBQGRP. An unknown subgroup simply adds nothing.
                            if (!groupNames.contains(itemName)) {
                                groupNames.add(itemName);
                            }
                        }
                    }
                }

                // Only the top-level group is looked up in JOBQGRP. A missing row gives null,
                // which the check below reports as not found.
                jobQueueGroup = createjobQueueGroup(_groupName, jobQueues);

                jobQueueGroupCache.putEntry(_groupName, jobQueueGroup);

                TransactionController.commit();
            } catch(RuntimeException re) {
                TransactionController.rollback();
                throw re;
            }
        }
        
        // This is reached when no group was found. A group with no queues is still returned, with
        // an empty list.
        if (jobQueueGroup == null) {
            String methodSignature = "JobQueueGroup:getJobQueueGroup(): ";
            RecordNotFoundException rnfe = new RecordNotFoundException(GROUP_NAME,
                    methodSignature + "Job queue group not found.");
            rnfe.addProperty(GROUP_NAME, _groupName);
            throw rnfe;
        }

        return jobQueueGroup;
    }

	/**
	 * Creates a JobQueue object from the job queue file.
	 * 
	 * @param _jobQueueName
	 * 
	 * @return the jobQueue
     * @throws RuntimeException if the file JOBQUEUE can't be found or the if
     *              the record can't be read.
	 */
    private static JobQueue createjobQueue(String _jobQueueName) {

        DBFile jobQueueFile = TransactionController.getFile(FILE_JOBQUEUE, 0);
        int jobQueueFileIndex = jobQueueFile.getIndexNbr(INDEX_JQESET1);
        DBField[] jobQueueFields = jobQueueFile.getIndexFields(jobQueueFileIndex);
        DBKey[] jobQueueKeys = new DBKey[jobQueueFields.length];

        jobQueueKeys[0] = jobQueueFields[0].makeKey(_jobQueueName);

        DBRecord record = jobQueueFile.firstRange(jobQueueFileIndex, jobQueueKeys);

        // We are only expecting one record to match the key, so only the
        // first record is used.
        JobQueue jobQueue = null;
        if (record != null) {
            String jobQueueName = StringUtils.trim(jobQueueFile.getField(
                    FIELD_JOBQUEUE).getString(record, 0));

            // Only the name is read from JOBQUEUE, so every queue built here has a null
            // description.
            jobQueue = new JobQueue(jobQueueName, null);
        }

        return jobQueue;
    }

    /**
     * Creates a JobQueueGroup object from the group job queue
     * file.
     * 
     * @param _jobQueueGroupName
     * @param _jobQueues the list of job queue names
     * 
     * @return the jobQueueGroup
     * @throws RuntimeException if the file JOBQGRP can't be found
     * 				or the if the record can't be read.
     */
    private static JobQueueGroup createjobQueueGroup(String _jobQueueGroupName,
            List<Item> _jobQueues) {

        DBFile jobQueueGroupFile = TransactionController.getFile(FILE_JOBQGRP, 0);
        int jobQueueGroupFileIndex = jobQueueGroupFile.getIndexNbr(INDEX_JQGSET1);
        DBField[] jobQueueGroupFields = jobQueueGroupFile.getIndexFields(jobQueueGroupFileIndex);
        DBKey[] jobQueueGroupKeys = new DBKey[jobQueueGroupFields.length];

        jobQueueGroupKeys[0] = jobQueueGroupFields[0].makeKey(_jobQueueGroupName);

        DBRecord record = jobQueueGroupFile.firstRange(jobQueueGroupFileIndex, jobQueueGroupKeys);

        // We are only expecting one record to match the key, so only the
        // first record is used.
        JobQueueGroup jobQueueGroup = null;
        if (record != null) {
            String jobQueueGroupName = StringUtils.trim(jobQueueGroupFile.getField(
                    FIELD_JOBQGRP).getString(record, 0));
            String description = StringUtils.trim(jobQueueGroupFile.getField(
                    FIELD_DESCRIPTION).getString(record, 0));

            // The name comes from the record and is trimmed. The queues passed in are attached by
            // reference.
            jobQueueGroup = new JobQueueGroup(jobQueueGroupName, description, _jobQueues);
        }
        
        return jobQueueGroup;
    }
	
	/**
	 * The contract of {@code equals} is as follows:<br/>
	 * <b>Symmetric:</b> for any reference values x and y, x.equals(y) should return true if and only if y.equals(x) return true.<br/>
	 * <b>Reflexive:</b> for any non-null reference value x, x.equals(x) should return true.<br/>
	 * <b>Transitive:</b> for any reference values x, y, z, if x.equals(y) returns true and x.equals(z) returns true, then y.equals(z) should return true.<br/>
	 * <b>Consistent:</b> multiple invocations of x.equals consistently return true or consistently return false, provided no information used in equals comparisions on the object is modified.<br/>
	 * For any non-null value x, x.equals(null) should return false.
	 *
	 * Checks the equality of two objects:
	 * <ul>
	 * 			<li>_item is not null</li>
	 * 			<li>_item is an instance of this implementation of {@code Group}</li>
	 * 			<li>_item's "name" is the same as this object's "name"</li>
	 * </ul>
	 * 
	 * @param _item The object to compare with.
	 * @return true if the _item meets the criteria listed in the above bullet list, false otherwise.
	 * 
	 * @see Group#equals(Object)
	 */
	@Override
	public boolean equals(Object _item) {
		boolean equivalent = false;
		if(_item != null && _item instanceof JobQueueGroup) {
			equivalent = (((JobQueueGroup) _item).getName().equals(m_name));
		}
		return equivalent;
	}

	@Override
	public int hashCode() {
		return m_name == null ? 0 : m_name.hashCode();
	}

}
