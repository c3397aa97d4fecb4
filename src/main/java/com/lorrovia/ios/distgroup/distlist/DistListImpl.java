package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.PatternWrapper;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.xml.sax.Attributes;

/**
 * Mutable DistList. Users are always stored as DistListUserImpl copies, so later changes to the
 * objects passed in do not reach this list.
 */
public class DistListImpl implements DistList
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistListImpl.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";

    private String m_name;
    private String m_description;
    private List<DistListUser> m_users;

    /**
     * Initialize an empty DistListImpl object.
     */
    public DistListImpl()
    {
        m_users = new ArrayList<DistListUser>();
    }

    /**
     * Initialize a DistListImpl object from a DistList object.
     * All member data, including the entire user list, will be copied.
     * 
     * @param _list DistList object to copy.
     */
    public DistListImpl(DistList _list)
    {
        m_name = _list.getName();
        m_description = _list.getDescription();

        // Create a new user list, but populate it with copies of the DistListUser objects.
        m_users = new ArrayList<DistListUser>();
        // Deep copy: each user is copied as well, so later changes to either list's users stay
        // separate. A null _list throws NullPointerException.
        for (DistListUser user : _list.getAllUsers())
        {
            m_users.add(new DistListUserImpl(user));
        }
    }

    /**
     * Initialize a DistListImpl object from a set of XML attributes.
     * This constructor is called when a new DistListImpl object needs 
     * to be instantiated during an XML parsing phase.
     *
     * @param _attributes The XML attributes.
     */
    public DistListImpl(Attributes _attributes)
    {
        // Name and description are stored as read, without the checks in setName.
        m_users = new ArrayList<DistListUser>();

        // The distribution list name and description could be null if the
        // attributes are not present.
        m_name = _attributes.getValue(StdParm.DistListName.id);
        m_description = _attributes.getValue(StdParm.DistListDescription.id);
    }

    /**
     * Initialize a DistListImpl object from an AttributeReader object.
     * This constructor is called when a new DistListImpl object needs 
     * to be instantiated to perform a particular operation.
     *
     * @param _attributes The AttributeReader object.
     */
    public DistListImpl(AttributeReader _attributes)
    {
        // As with the XML constructor, the name is stored without the checks in setName.
        m_name = _attributes.getString(StdParm.DistListName.id);
        m_description = _attributes.getString(StdParm.DistListDescription.id);
        m_users = new ArrayList<DistListUser>();
    }

    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistList#getName()
     */
    public String getName()
    {
        return m_name;
    }
    
    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistList#getDescription()
     */
    public String getDescription()
    {
        return m_description;
    }
    
    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistList#getAllUsers()
     */
    public Collection<DistListUser> getAllUsers()
    {
        // Return an immutable collection in order to force all add/delete/update
        // operations to be performed through the DistListUser objects on the 
        // DistListRequest object.
        return Collections.unmodifiableCollection(m_users);
    }

    /**
     * Set the name of this distribution list.
     *
     * @param _listName Name of this distribution list.
     * 
     * @throws IllegalValueException if the _listName parameter is not contiguous or
     * if it contains one or more of the invalid punctuation characters.
     */
    public void setName(String _listName)
    {
        // A null name is stored without any checks.
        if (_listName != null)
        {
            final String INVALID_NAME_CHARS = "._()|!/?@+=\\`'\"<>[]*&#$%{}^~";
            PatternWrapper invalidChars = new PatternWrapper(INVALID_NAME_CHARS);

            Matcher m = invalidChars.getPattern().matcher(_listName);

            if (m.matches())
            {
                throw new IllegalValueException(
                   StdParm.DistListName.id,
                   _listName,
                   "DistListImpl:setListName(): Invalid character present: "
                      + INVALID_NAME_CHARS);
            }

            // Trimming first allows leading and trailing spaces, so only inner spaces fail. For
            // example, "MY LIST" is rejected, while " MYLIST " is accepted and stored untrimmed.
            if (_listName.trim().contains(" "))
            {
                throw new IllegalValueException(
                   StdParm.DistListName.id,
                   _listName,
                   "DistListImpl:setListName(): " + StdParm.DistListName.id + " Name must be contiguous.");
            }
        }

        m_name = _listName;
    }

    /**
     * Set the description of this distribution list.
     *
     * @param _listDescription Description of this distribution list.
     */
    public void setDescription(String _listDescription)
    {
        // No validation is done; null is allowed.
        m_description = _listDescription;
    }
    
    /**
     * Set the list of users for this distribution list.
     *
     * @param _userList List of users for this distribution list.
     */
    public void setUsersFromList(List<DistListUser> _userList)
    {
        // Clear the existing list of users prior to initializing
        // the new list.
        m_users.clear();
        
        // Populate the list with copies of the DistListUser objects.
        if (_userList != null)
        {
            // A null list leaves no users. Passing this object's own getAllUsers() view empties
            // the list, because that view is cleared before the copy loop runs.
            for (DistListUser user : _userList)
            {
                m_users.add(new DistListUserImpl(user));
            }
        }
    }

    /**
     * Add a copy of a user to the current distribution list. 
     *
     * @param _user user to add to the distribution list
     */
    public void addUser(DistListUser _user)
    {
        // A copy is stored, not the caller's object. A null _user throws NullPointerException in
        // the copy constructor.
        m_users.add(new DistListUserImpl(_user));
    }

    /**
     * Generate a string representation of this class object.
     * 
     * @return String representation of this class object.
     * 
     */
    public String toString()
    {
        HashMap<String,String> members = new HashMap<String, String>();
        
        // A null name or description is passed on as a null map value.
        members.put(StdParm.DistListName.id, m_name);
        members.put(StdParm.DistListDescription.id, m_description);
        members.put("NumberUsers", 
           m_users != null ? String.valueOf(m_users.size()) : null);

        return LoggingHelper.formatParameterMap(members);
    }
}
