/*
 * Holds one user's id, attribute map and group-id list, all fetched from DirectoryManager when
 * getInstance builds a new profile, which it does on every call. Group profiles are not held but
 * built on request, and only for groups the user belongs to.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;
import com.lorrovia.ios.agent.UserProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A user's profile as directory.xml describes it: the user's attributes and groups, read from
 * DirectoryManager when the profile is made. An unknown user gives USER_ERROR.
 */
public class UserProfileImpl implements UserProfile, Serializable {

    private final String m_uid;
    private final Map<String, List<Object>> m_attributes;
    private final List<String> m_groupIds;

    @SuppressWarnings("unchecked")
    private UserProfileImpl(String uid) throws AgentException {
        DirectoryManager directory = DirectoryManager.getInstance();
        m_uid = uid;
        m_attributes = directory.getUserAttributes(uid);
        m_groupIds = directory.getUserGroupIds(uid);
    }

    public static UserProfile getInstance(String uid) throws AgentException {
        return new UserProfileImpl(uid);
    }

    public String getId() {
        return m_uid;
    }

    public List<Object> getAttributes(String name) {
        List<Object> values = m_attributes.get(name);
        // Returns a fresh copy each time. A name the user lacks gives an empty list, not null.
        return values == null ? new ArrayList<Object>() : new ArrayList<Object>(values);
    }

    public Iterator getAttributeNames() {
        return m_attributes.keySet().iterator();
    }

    public GroupProfile getGroupProfile(String gid) throws AgentException {
        // Gives null for a group outside the user's list. Otherwise it returns a new
        // GroupProfileImpl, which reads the directory again.
        return m_groupIds.contains(gid) ? GroupProfileImpl.getInstance(gid) : null;
    }

    public Iterator getGroupProfileIds() {
        return m_groupIds.iterator();
    }
}
