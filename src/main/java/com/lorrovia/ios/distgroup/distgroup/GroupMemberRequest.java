package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.ServiceRequestWrapper;

/**
 * Holds the outcome for one member, together with the wrapper's exception and message.
 * GroupMemberResultBuilder turns each one into a MEMBER node.
 */
public class GroupMemberRequest extends ServiceRequestWrapper {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/GroupMemberRequest.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";

    private GroupMember m_memberData;
    /**
    *  Constructs a new GroupMemberRequest instance.
    */
    public GroupMemberRequest () {
        super();
        // The default empty member keeps getResult() non-null until setResult(null) is called.
        m_memberData = new DistGroupMemberImpl();
    }

    /**
     *  Returns the service result.
     *
     *  @return The result object.
     */
    public GroupMember getResult() {
        return m_memberData;
    }

    /**
     *  Sets the service result.
     *
     *  @param memberData Distribution Group member or distribution list object
     */
    public void setResult(GroupMember memberData) {
        m_memberData = memberData;
    }

}
