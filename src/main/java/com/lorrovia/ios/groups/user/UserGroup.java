package com.lorrovia.ios.groups.user;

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

public class UserGroup implements Group 
{
	private static final long serialVersionUID = 1L;
	
	private static Log log = LogFactory.getLog(UserGroup.class);
	
	// Constants for files, fields, and indexes.
	private static final String FILE_USER = "USER";
	private static final String FILE_USERGRP = "USERGRP";
	private static final String FILE_USERGRPDTL = "USERGRPDTL";
	
	private static final String FIELD_DESCRIPTION = "DESCRIPTION";
	private static final String FIELD_USERGRP = "USERGRP";
	private static final String FIELD_USERNAME = "USERNAME";
	private static final String FIELD_TYPE = "TYPE";
	
	private static final String INDEX_UGDSET1 = "UGDSET1";
	private static final String INDEX_UGPSET1 = "UGPSET1";
	private static final String INDEX_USRSET1 = "USRSET1";
	
	/**
	 * Byte.toString turns 'U' into "85" and 'G' into "71", the same group code PrinterGroup uses.
	 */
	private static final String USER_TYPE = Byte.toString((byte)'U');
	private static final String USER_GROUP_TYPE = Byte.toString((byte)'G');
	
	private static final String GROUP_NAME = "UserGroup";
	private static final String ITEM_NAME = "User";
	
	private String m_name;
	private String m_description;
	private List<Item> m_items;
	
	/**
    * Creates <code>UserGroup</code> object by initializing object properties
    * with the values specified.  This creation of this class is
    * limited to the getUserGroup method of this class. 
    *
    * @param _name the name of this <code>UserGroup</code> object.
    * @param _description the description of this <code>UserGroup</code> object.
    * @param _items the users currently associated with this user group.
    */
	private UserGroup(String _name, String _description, List<Item> _items)
	{
		this.m_name = _name;
		this.m_description = _description;
		this.m_items = _items;
	}
	
	public String getName() 
	{
		return this.m_name;
	}

	public String getDescription() 
	{
		return this.m_description;
	}

	public List<Item> getItemsInGroup() 
	{
		return this.m_items;
	}
	
	public List<Item> getItemsInGroup(int _offset, int _size) 
	{
		// Same bounds as PrinterGroup: an out-of-range offset or a negative size gives an empty
		// list, otherwise the end is clamped. With 4 users, offset 2 and size 5 give users 2 and 3
		// as a view of the shared list.
		int fromIndex = (_offset > -1 && _offset < this.m_items.size() ? _offset : -1);
      int toIndex = (_size < this.m_items.size() - _offset ? _offset + _size : this.m_items.size());
      List<Item> tmp;

      if(fromIndex != -1 && _size >= 0)
         tmp = this.m_items.subList(fromIndex, toIndex);
      else
         tmp = new ArrayList<Item>();

      return tmp;
	}

	public Integer getSize() 
	{
		return this.m_items.size();
	}

	public Boolean isEmpty() 
	{
		return this.m_items.isEmpty();
	}

	public Boolean isItemInGroup(Item _item) 
	{
		return this.m_items.contains(_item);
	}
	
	public Boolean isItemInGroup(String _item)
	{
		// The item name(s) may have trailing spaces.
      for(Item item : this.m_items)
      {
         // Stored user names are already trimmed; only the argument is trimmed here.
         if(item != null && item instanceof User 
            && item.getName().equals(StringUtils.trim(_item)))
               return true;
      }

      return false;
	}
	
	/**
	 * Returns the named group, building it on a cache miss from USERGRPDTL with nested groups
	 * flattened into one list of users. Throws RecordNotFoundException when USERGRP has no header
	 * row for the name.
	 */
	public static synchronized UserGroup getUserGroup(String _rmid, String _groupName)
	{
		LawsonCache<String, UserGroup> userGroupCache = new LawsonCache<String, UserGroup>(
         LawsonCacheManager.getInstance().getCache("userGroupCache"));
		// The cache is keyed by the untrimmed caller string.
		UserGroup userGroup = userGroupCache.getEntry(_groupName);
		
		if(userGroup == null)
		{
			TransactionController.begin(_rmid);
			
			try
			{
				List<String> groupNames = new ArrayList<String>(1);
				List<Item> users = new ArrayList<Item>();
				
				// Add the initial group.
				groupNames.add(_groupName);
				
				// Obtain the users associated with the requested user group as well
				// as any user groups associated with it.
				DBFile userGroupDetailFile = TransactionController.getFile(FILE_USERGRPDTL, 0);
				int userGroupFileDetailIndex = userGroupDetailFile.getIndexNbr(INDEX_UGDSET1);
				DBField[] userGroupDetailFields = userGroupDetailFile.getIndexFields(userGroupFileDetailIndex);
				DBKey[] userGroupDetailKeys = new DBKey[userGroupDetailFields.length];
				
				// The list grows while it is walked; each nested group is added once, so every
				// reachable group is read once and cycles end.
				for(int i = 0; i < groupNames.size(); i++)
				{
					userGroupDetailKeys[0] = userGroupDetailFields[0].makeKey(groupNames.get(i));
					
					DBRecord record = userGroupDetailFile.firstRange(userGroupFileDetailIndex,
                  userGroupDetailKeys);
					
					// Obtain all the users associated with a user group and recurse any user groups
					// associated with the newly added user group.
					while(record != null)
					{
						String itemName = StringUtils.trim(userGroupDetailFile.getField(
							FIELD_USERNAME).getString(record, 0));
						String type = StringUtils.trim(userGroupDetailFile.getField(
							FIELD_TYPE).getString(record, 0));
						
						if(USER_TYPE.equals(type))
						{
							// Users missing from USER are logged and dropped; users reached
							// through several groups are kept once, by name.
							User user = createUser(itemName);
							
							if(user == null)
							{
								// Log a non-existant user warning.
								String groupName = StringUtils.trim(groupNames.get(i));
								log.warn(groupName + " Group - " + ITEM_NAME + " " + itemName + " does not exist.");
							}
							else if(!users.contains(user))
							{
								users.add(user);
							}
						}
						else if(USER_GROUP_TYPE.equals(type))
						{
							if(!groupNames.contains(itemName))
								groupNames.add(itemName);
						}
						
						record = userGroupDetailFile.nextRange(userGroupFileDetailIndex);
					}
				}
				
				// Create the user group object with the pertinent data obtained from the data store.
				userGroup = createUserGroup(_groupName, users);
				
				// Add the user group to cache to be used for future requests.
				userGroupCache.putEntry(_groupName, userGroup);
				
				TransactionController.commit();
			}
			catch(RuntimeException re)
			{
				// Any RuntimeException during the load rolls back the transaction and is rethrown.
				TransactionController.rollback();
				throw re;
			}
		}
		
		// A user group was not found.
		if(userGroup == null)
		{
			String methodSignature = GROUP_NAME + ":" + "getUserGroup(): ";
			RecordNotFoundException rnfe = new RecordNotFoundException(GROUP_NAME,
				methodSignature + "User group not found.");
			rnfe.addProperty(GROUP_NAME, _groupName);
			throw rnfe;
		}
		
		return userGroup;
	}
	
	/**
    * Creates a <code>User</code> with the values associated with the specified record.
    * This method will return null if the specified record does not exist.
    *
    * @param _userName the user to be created.
    *
    * @return the <code>User</code> object; null if it is not found.
    */
	private static User createUser(String _userName)
	{
		DBFile userFile = TransactionController.getFile(FILE_USER, 0);
		int userFileIndex = userFile.getIndexNbr(INDEX_USRSET1);
		DBField[] userFields = userFile.getIndexFields(userFileIndex);
		DBKey[] userKeys = new DBKey[userFields.length];
		userKeys[0] = userFields[0].makeKey(_userName);
		// Only the first record in the key range is read.
		DBRecord record = userFile.firstRange(userFileIndex, userKeys);
		User user = null; // return null if the record is not found
		
		// Create the user object.
		if(record != null)
		{
			String userName = StringUtils.trim(userFile.getField(FIELD_USERNAME).getString(
            record, 0));
			
			// Users built here never carry a description, so getDescription returns null for them.
			user = new User(userName, null);
		}
		
		return user;
	}
	
	/**
    * Creates a <code>UserGroup</code> with the values associated with the specified record. 
    * This method will return null if the specified record does not exist.
    *
    * @param _userGroupName the user group to be created.
    *
    * @return the <code>UserGroup</code> object; null if it is not found.
    */
	private static UserGroup createUserGroup(String _userGroupName, List<Item> _users)
	{
		DBFile userGroupFile = TransactionController.getFile(FILE_USERGRP, 0);
		int userGroupFileIndex = userGroupFile.getIndexNbr(INDEX_UGPSET1);
		DBField[] userGroupFields = userGroupFile.getIndexFields(userGroupFileIndex);
		DBKey[] userGroupKeys = new DBKey[userGroupFields.length];
		userGroupKeys[0] = userGroupFields[0].makeKey(_userGroupName);
		DBRecord record = userGroupFile.firstRange(userGroupFileIndex, userGroupKeys);
		UserGroup userGroup = null; // return null if the record is not found
		
		// Create the user group object.
		if(record != null)
		{
			String userGroupName = StringUtils.trim(userGroupFile.getField(FIELD_USERGRP).getString(
            record, 0));
			String description = StringUtils.trim(userGroupFile.getField(FIELD_DESCRIPTION).getString(
            record, 0));
			
         // The list built in getUserGroup is kept as is, not copied.
         userGroup = new UserGroup(userGroupName, description, _users);
		}
		
		return userGroup;
	}

   /**
    * Compares two user groups based on their name.  
    *
    * @param _item the item to be compared for equality.
    * @return true if the specified object is equal to this object; else false.
    */
   @Override
   public boolean equals(Object _item) 
   {
      // Only the name is compared.
      return (_item != null && _item instanceof UserGroup
         && ((UserGroup)_item).getName().equals(m_name));
   }

   @Override
   public int hashCode()
   {
      return m_name == null ? 0 : m_name.hashCode();
   }

}
