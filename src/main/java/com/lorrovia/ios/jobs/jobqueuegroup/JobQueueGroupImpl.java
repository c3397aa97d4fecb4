package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupMemberDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * A job queue group built from the attributes of a parsed request or filled through its setters.
 * m_members stays null until a member is added or getMembers() is called; until then
 * getMembers(String) reads the members from the database.
 */
public class JobQueueGroupImpl implements JobQueueGroup {

    private String  m_name;
    private String  m_description;
    private List<GroupMember>  m_members;

    /**
     *  Constructs a new JobQueueGroupImpl instance with no values.
     */
    public JobQueueGroupImpl() {
        super();
    }

    /**
     * _isMember picks the attribute names to read. true is for a group that appears as a MEMBER
     * element inside another group; false is for the top-level JOBQUEUEGROUP element.
     */
    public JobQueueGroupImpl(Attributes _attributes, boolean _isMember) {
        super();
        if (_isMember) {
            m_name = _attributes.getValue(StdParm.GroupMemberName.id);
            m_description = _attributes.getValue(StdParm.GroupMemberDescription.id);
        }
        else {
            m_name = _attributes.getValue(StdParm.JobQueueGroupName.id);
            m_description = _attributes.getValue(StdParm.JobQueueGroupDescription.id);
        }
    }

    public List<GroupMember> getMembers() {
        if (m_members == null) {
            m_members = new ArrayList<GroupMember>();
        }
        return m_members;
    }

    /**
     * Returns the members held, or, when none were ever set, the stored members, read in a
     * transaction of its own.
     */
    public List<GroupMember> getMembers(String _rmid) {
        if (m_members != null) {
            return m_members;
        }
        JobQueueGroupMemberDAO memberDAO = DAOFactory.getJobQueueGroupMemberDAO();
        TransactionController.begin(_rmid);
        try {
            List<GroupMember> members = memberDAO.readGroupMembers(this);
            TransactionController.commit();
            return members;
        }
        catch (RuntimeException re) {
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
        members.put(StdParm.JobQueueGroupName.id, m_name);
        members.put(StdParm.JobQueueGroupDescription.id, m_description);
        members.put("NumberMembers", (m_members != null) ? String.valueOf(m_members.size()) : null);
        return LoggingHelper.formatParameterMap(members);
    }

}
