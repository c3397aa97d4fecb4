package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> The DistGroupResultBuilder class is a helper class used to format the XML for
 * a web service response. It builds the XML for returns from the inquire, add,
 * update and delete functions.</p>
 *
  *
 */
public class DistGroupResultBuilder extends AbstractDistGroupResultBuilder {


    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/DistGroupResultBuilder.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";


    /** Returned object to build result from */
    private DistGroupRequest m_distGroupResult;

    /**
     *  <p> Constructs a new DistGroupResultBuilder instance.
     *
     *  @param _distGroupResult  The request object used to perform the
     *          requested operation.
     *  @param _actionName   The name of the action being performed.
     */
    public DistGroupResultBuilder(DistGroupRequest _distGroupResult, String _actionName) {
        super(_actionName);
        m_distGroupResult = _distGroupResult;
    }


    /**
     *  <p>Builds an ActionResult instance based on the request and its return data.
     *
     *  @return The ActionResult instance representing the request.
     */
    @Override
    public ActionResult buildResult() {
        // Produces one DISTRIBUTIONGROUP node that carries the request's exception and message,
        // with one MEMBER child per member.
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        
        DistGroup distGroup = m_distGroupResult.getResult();
        SimpleActionResultNode distGroupNode = super.createDistGroupNode(distGroup);
        distGroupNode.setException(m_distGroupResult.getException());
        distGroupNode.setMessage(m_distGroupResult.getMessage());
        // getMembers() is called on the result directly, so the result must be non-null here, even
        // though createDistGroupNode itself accepts null.
        List<GroupMember> members = distGroup.getMembers();
        
        List<SimpleActionResultNode> memberNodes = new ArrayList<SimpleActionResultNode>();
        if (members != null) {
            SimpleActionResultNode memberNode = null;
            for(GroupMember member: members) {
                memberNode = super.createMemberNode(member);
                memberNodes.add(memberNode);
            }
           
            // An empty member list still sets an empty child list. Child nodes are left unset only
            // when members is null.
            distGroupNode.setChildNodes(memberNodes);
        }        
        resultNodes.add(distGroupNode);
        result.setNodeList(resultNodes);
        return result;
    }

}
