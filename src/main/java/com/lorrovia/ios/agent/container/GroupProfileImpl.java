/*
 * Holds one group's id and the attribute map the directory returned for it. The map is fetched in
 * the private constructor, which getInstance runs anew on every call.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A group's profile as directory.xml describes it: the group's attributes, read from
 * DirectoryManager when the profile is made. An unknown group gives GROUP_ERROR.
 */
public class GroupProfileImpl implements GroupProfile, Serializable {

    private final String m_gid;
    private final Map<String, List<Object>> m_attributes;

    @SuppressWarnings("unchecked")
    private GroupProfileImpl(String gid) throws AgentException {
        m_gid = gid;
        m_attributes = DirectoryManager.getInstance().getGroupAttributes(gid);
    }

    public static GroupProfile getInstance(String gid) throws AgentException {
        return new GroupProfileImpl(gid);
    }

    public String getId() {
        return m_gid;
    }

    public List getAttributes(String name) {
        List<Object> values = m_attributes.get(name);
        // Returns a fresh copy, so a caller can change it without touching the stored values. An
        // unknown name gives an empty list rather than null.
        return values == null ? new ArrayList<Object>() : new ArrayList<Object>(values);
    }

    public Iterator getAttributeNames() {
        return m_attributes.keySet().iterator();
    }
}
