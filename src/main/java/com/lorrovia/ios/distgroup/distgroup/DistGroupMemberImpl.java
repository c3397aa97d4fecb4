package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.util.StdParm;

import org.xml.sax.Attributes;

/**
 * A plain member holding only a name and description; the result builders report it as "list".
 * Both fields may be null, because a missing XML attribute reads as null.
 */
public class DistGroupMemberImpl  implements GroupMember {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/DistGroupMemberImpl.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";

    // Instance Variables

/** The name of the group member. */
    private String m_name;

/** The description of the group member. */
    private String m_description;
/*--------------------------------
 *  Constructor methods
 */
/**
 *  Constructs a new DistGroupMemberImpl instance with no values.
 */
    public DistGroupMemberImpl() {
        super();
    }

    /**
     * Copies only name and description. DistGroupImpl's deep copy uses this for its non-group
     * members.
     */
    public DistGroupMemberImpl(GroupMember _member) {
        super();
        m_name = _member.getName();
        m_description = _member.getDescription();
    }

    public DistGroupMemberImpl(Attributes _attributes) {
        super();
        m_name = _attributes.getValue(StdParm.GroupMemberName.id);
        m_description = _attributes.getValue(StdParm.GroupMemberDescription.id);
    }


/**
 * Returns the member's description.
 *
 * @see GroupMember#getDescription()
 */
        public String getDescription() {
            return m_description;
        }
/**
 * Returns the name of the Group member.
 *
 * @see GroupMember#getName()
 */
        public String getName() {
            return m_name;
        }
    public void setDescription(String _description) {
        m_description = _description;
    }

    public void setName(String _name) {
        m_name = _name;
    }

}
