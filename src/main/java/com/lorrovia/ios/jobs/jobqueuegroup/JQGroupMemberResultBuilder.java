/*
 * Extends the group result builder for requests that act on members one at a time. The group node
 * still comes from the shared JobQueueGroupRequest. Each member node takes its attributes from the
 * inherited createMemberNode, and its message and exception from its own JQGroupMemberRequest. So
 * the member type attribute follows the same group-or-queue rule as the parent builder.
 */
package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a response for per-member operations: one JOBQUEUEGROUP node, with a MEMBER child for
 * each JQGroupMemberRequest in list order. A single failed member marks the group node "fail".
 */
public class JQGroupMemberResultBuilder extends JobQueueGroupResultBuilder {

    private List<JQGroupMemberRequest> m_memberResults;

    public JQGroupMemberResultBuilder(JobQueueGroupRequest _jqGroup,
                                      List<JQGroupMemberRequest> _members, String _action) {
        super(_jqGroup, _action);
        // The list is kept as given, not copied; a null list means the group node is sent without
        // any child list being set.
        m_memberResults = _members;
    }

    @Override
    public ActionResult buildResult()
    {
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        SimpleActionResultNode groupNode = createGroupNode(m_jqGroupResult.getResult());

        if (m_memberResults != null) {
            boolean childNodeFailed = false;
            List<SimpleActionResultNode> childNodes = new ArrayList<SimpleActionResultNode>();

            for (JQGroupMemberRequest memberResult : m_memberResults) {
                SimpleActionResultNode memberNode = createMemberNode(memberResult.getResult());
                memberNode.setMessage(memberResult.getMessage());
                Exception e = memberResult.getException();
                // Only a member exception counts as a failure; a member that carries just a
                // message leaves the group status untouched.
                if (e != null) {
                    childNodeFailed = true;
                    memberNode.setException(e);
                }
                childNodes.add(memberNode);
            }
            groupNode.setChildNodes(childNodes);
            if (childNodeFailed) {
                groupNode.setStatus("fail");
            }
        }
        resultNodes.add(groupNode);
        result.setNodeList(resultNodes);

        return result;
    }
}
