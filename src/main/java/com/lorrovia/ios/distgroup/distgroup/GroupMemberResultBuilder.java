package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a response for per-member operations: one DISTRIBUTIONGROUP node, with a MEMBER child for
 * each GroupMemberRequest in list order.
 */
public class GroupMemberResultBuilder extends AbstractDistGroupResultBuilder {


    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/GroupMemberResultBuilder.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";

  /** Returned objects to build result from*/
    private List<GroupMemberRequest> m_memberResults;
    private DistGroupRequest m_distGroupResult;

     /**
     *  <p> Constructs a new GroupMemberResultBuilder instance.
     *
     *  @param _distGroup  The name and description of the affected
     *   Distribution Group.
     *  @param _members   The request object used to perform the
     *          requested operation.
     *  @param _action   The name of the action being performed.
     */
    public GroupMemberResultBuilder(DistGroupRequest _distGroup,
                                    List<GroupMemberRequest> _members, String _action) {
        super(_action);
         m_distGroupResult = _distGroup;
         m_memberResults = _members;
    }


    /**
     *  <p>Builds an ActionResult instance based on the request and its return data.
     *
     *  @return The ActionResult instance representing the request.
     */
    @Override
    public ActionResult buildResult()
    {
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        DistGroup distGroup = m_distGroupResult.getResult();
        SimpleActionResultNode distGroupNode = super.createDistGroupNode(distGroup);
        distGroupNode.setException(m_distGroupResult.getException());
        distGroupNode.setMessage(m_distGroupResult.getMessage());

        // A null list yields the group node alone, with its status left untouched. An empty list
        // yields no children and never marks failure.
        if (m_memberResults != null) {
            boolean childNodeFailed = false;
            List<SimpleActionResultNode> childNodes = new ArrayList<SimpleActionResultNode>();
            Exception e = null;
            SimpleActionResultNode memberNode = null;

            for(GroupMemberRequest memberResult: m_memberResults) {
                memberNode = super.createMemberNode(memberResult.getResult());
                // Every member's message is copied, but an exception is set only when present. A
                // single failed member marks the whole group node "fail"; the other members still
                // appear.
                memberNode.setMessage(memberResult.getMessage());
                e = memberResult.getException();
                if (e != null) {
                    childNodeFailed = true;
                    memberNode.setException(e);
                }
                childNodes.add(memberNode);
            }
            distGroupNode.setChildNodes(childNodes);
            if (childNodeFailed) {
                distGroupNode.setStatus("fail");
            }
        }
        resultNodes.add(distGroupNode);
        result.setNodeList(resultNodes);

        return result;
    }
}
