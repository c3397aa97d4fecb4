package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * A job queue as a member of a job queue group, holding only a name and description; the result
 * builders report it as "queue". Both fields may be null, because a missing XML attribute reads
 * as null.
 */
public class JobQueueGroupMemberImpl implements GroupMember {

    private String m_name;
    private String m_description;

    /**
     *  Constructs a new JobQueueGroupMemberImpl instance with no values.
     */
    public JobQueueGroupMemberImpl() {
        super();
    }

    public JobQueueGroupMemberImpl(Attributes _attributes) {
        super();
        m_name = _attributes.getValue(StdParm.GroupMemberName.id);
        m_description = _attributes.getValue(StdParm.GroupMemberDescription.id);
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

    public String toString() {
        HashMap<String, String> members = new HashMap<String, String>();
        members.put(StdParm.GroupMemberName.id, m_name);
        members.put(StdParm.GroupMemberDescription.id, m_description);
        return LoggingHelper.formatParameterMap(members);
    }

}
