package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.ServiceRequestWrapper;

/**
 * Holds the outcome for one member, together with the wrapper's exception and message.
 * JQGroupMemberResultBuilder turns each one into a MEMBER node.
 */
public class JQGroupMemberRequest extends ServiceRequestWrapper {

    private GroupMember m_memberData;

    public JQGroupMemberRequest () {
        super();
        m_memberData = new JobQueueGroupMemberImpl();
    }

    public GroupMember getResult() {
        return m_memberData;
    }

    public void setResult(GroupMember _memberData) {
        m_memberData = _memberData;
    }

}
