package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> Formats the XML of a response to the inquire, add, update and delete functions: one
 * JOBQUEUEGROUP node carrying the request's exception and message, with one MEMBER child per
 * member.</p>
 */
public class JobQueueGroupResultBuilder {

    /** String used to identify the action being performed */
    protected String m_actionName;

    /** Returned object to build result from */
    protected JobQueueGroupRequest m_jqGroupResult;

    public JobQueueGroupResultBuilder(JobQueueGroupRequest _jqGroupResult, String _actionName) {
        super();
        m_actionName = _actionName;
        m_jqGroupResult = _jqGroupResult;
    }

    public ActionResult buildResult() {
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        JobQueueGroup jqGroup = m_jqGroupResult.getResult();
        SimpleActionResultNode groupNode = createGroupNode(jqGroup);
        List<SimpleActionResultNode> memberNodes = new ArrayList<SimpleActionResultNode>();
        if (jqGroup != null) {
            for (GroupMember member : jqGroup.getMembers()) {
                memberNodes.add(createMemberNode(member));
            }
        }
        groupNode.setChildNodes(memberNodes);
        resultNodes.add(groupNode);
        result.setNodeList(resultNodes);
        return result;
    }

    /**
     * Converts the group into a JOBQUEUEGROUP node holding the request's exception and message. A
     * null group still yields a node, without name or description attributes.
     */
    protected SimpleActionResultNode createGroupNode(JobQueueGroup _jqGroup) {
        SimpleActionResultNode groupNode = new SimpleActionResultNode(JobQueueGroupConst.GROUPNODE);
        if (_jqGroup != null) {
            groupNode.addAttribute(StdParm.JobQueueGroupName.id, _jqGroup.getName());
            groupNode.addAttribute(StdParm.JobQueueGroupDescription.id, _jqGroup.getDescription());
        }
        groupNode.setException(m_jqGroupResult.getException());
        groupNode.setMessage(m_jqGroupResult.getMessage());
        return groupNode;
    }

    /**
     * Converts a member into a MEMBER node. A JobQueueGroup is reported as "group", any other
     * member as "queue", the strings JobQueueGroupHandler parses back.
     */
    protected SimpleActionResultNode createMemberNode(GroupMember _member) {
        SimpleActionResultNode memberNode = new SimpleActionResultNode(JobQueueGroupConst.MEMBERNODE);
        if (_member != null) {
            memberNode.addAttribute(StdParm.GroupMemberName.id, _member.getName());
            memberNode.addAttribute(StdParm.GroupMemberDescription.id, _member.getDescription());
            JobQueueGroupConst.JQGroupMemberType memberType = (_member instanceof JobQueueGroup)
                    ? JobQueueGroupConst.JQGroupMemberType.JOBQUEUEGROUP
                    : JobQueueGroupConst.JQGroupMemberType.JOBQUEUE;
            memberNode.addAttribute(StdParm.GroupMemberType.id, memberType.toString());
        }
        return memberNode;
    }

}
