/*
 * Holds a distribution group's name, description and member list, built empty, deep-copied from
 * another group, or filled from SAX attributes. The member list is created lazily: getMembers()
 * and addMember() make an empty list on first use, while getMembers(String) returns any held list
 * and otherwise reads members through a DAO inside a transaction.
 */
package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistGroupMemberDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class DistGroupImpl implements DistGroup {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/DistGroupImpl.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";

    // Instance Variables

    private String  m_name;
    private String  m_description;
    private List<GroupMember>  m_members;

/*--------------------------------
 *  Constructor methods
 */
/**
 *  Constructs a new DistGroupImpl instance with no values.
 */
    public DistGroupImpl() {
        super();
    }

    /**
     * Copies nested DistGroup members recursively and DistGroupMemberImpl members by value; a
     * member of any other GroupMember type is dropped from the copy.
     */
    public DistGroupImpl(DistGroup _group) {
        super();
        m_name = _group.getName();
        m_description = _group.getDescription();
        m_members = new ArrayList<GroupMember>();
        for(GroupMember member : _group.getMembers()) {
            if (member instanceof DistGroup) {
                m_members.add(new DistGroupImpl((DistGroup)member));
            }
            else if (member instanceof DistGroupMemberImpl) {
                m_members.add(new DistGroupMemberImpl(member));
          }
        }
    }

    /**
     * Passing true reads the member attribute names, as the handler does for a MEMBER whose type
     * is "group"; false reads the group attribute names of the DISTRIBUTIONGROUP node itself.
     */
    public DistGroupImpl(Attributes _attributes, boolean _isMember) {
        super();
        if (_isMember) {
            m_name = _attributes.getValue(StdParm.GroupMemberName.id);
            m_description = _attributes.getValue(StdParm.GroupMemberDescription.id);
        }
        else {
            m_name = _attributes.getValue(StdParm.DistGroupName.id);
            m_description = _attributes.getValue(StdParm.DistGroupDescription.id);
        }
    }

    public List<GroupMember> getMembers() {
        if (m_members == null) {
            m_members = new ArrayList<GroupMember>();
        }
        return m_members;
    }

    /**
     * Any held list, even an empty one, skips the database read.
     */
    public List<GroupMember> getMembers(String _rmid) {
        if (m_members != null) {
            return m_members;
        }
        DistGroupMemberDAO memberDAO = DAOFactory.getDistGroupMemberDAO();
        TransactionController.begin(_rmid);
        try {
            // The DAO result is returned without being stored in m_members, so a later call with
            // no held list reads again.
            List<GroupMember> members = memberDAO.readGroupMembers(this);
            TransactionController.commit();
            return members;
        }
        catch (RecordNotFoundException rnfe) {
            TransactionController.rollback();
            // A missing record rolls back and stores an empty list, so later calls return it
            // without touching the database.
            m_members = new ArrayList<GroupMember>();
            return m_members;
        }
        catch (RuntimeException re) {
            // Any other runtime failure rolls back the transaction before being rethrown to the
            // caller.
            TransactionController.rollback();
            throw re;
        }
    }


    public String getDescription() {
        return m_description;
    }

    public String getName() {
        return m_name;
    }

    public void setDescription(String _description) {
        m_description = _description;
    }

    public void setName(String _name) {
        m_name = _name;
    }

    public void addMember(GroupMember _newMember) {
        if (m_members == null) {
            m_members = new ArrayList<GroupMember>();
        }
        m_members.add(_newMember);
    }

     public String toString() {
        HashMap<String, String> members = new HashMap<String, String>();
        members.put(StdParm.DistGroupName.id, m_name);
        members.put(StdParm.DistGroupDescription.id, m_description);
        // The count is null rather than "0" when no member list was ever created.
        members.put("NumberMembers", (m_members != null) ? String.valueOf(m_members.size()) : null);
        return LoggingHelper.formatParameterMap(members);
    }

}
