package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.StdParm;

/**
 * <p> The AbstractDistGroupResultBuilder is an abstract implementation of the
 * base class used by the {@link DistGroupResultBuilder} and {@link GroupMemberResultBuilder}
 * classes.</p>
 *
 */
public abstract class AbstractDistGroupResultBuilder {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/AbstractDistGroupResultBuilder.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";



    /** String used to identify the action being performed */
    protected String m_actionName;



    /**
     *  <p>Constructs a new AbstractDistGroupResultBuilder instance.
     *
     *  @param _actionName The name of the action being performed.
     */
    public AbstractDistGroupResultBuilder(String _actionName) {
        super();
        m_actionName = _actionName;
    }



/**
 * <p>Converts a {@link DistGroup} into a SimpleActionResultNode.
 *
 * @param result The DistGroup object to be converted.
 *
 * @return The new SimpleActionResultNode representing the given DistGroup.
 */
    protected SimpleActionResultNode createDistGroupNode(DistGroup result) {
        // A null group still yields a DISTRIBUTIONGROUP node, just without name or description
        // attributes.
        SimpleActionResultNode distGroupNode = new SimpleActionResultNode(DistGroupConst.GROUPNODE);
        if (result != null) {
            distGroupNode.addAttribute(StdParm.DistGroupName.id,result.getName());
            distGroupNode.addAttribute(StdParm.DistGroupDescription.id, result.getDescription());
        }
        return distGroupNode;
    }


/**
 * <p>Converts a {@link GroupMember} into a SimpleActionResultNode.
 *
 * @param result The GroupMember object to be converted.
 *
 * @return The new SimpleActionResultNode representing the given GroupMember.
 */
    protected SimpleActionResultNode createMemberNode(GroupMember result) {
        // The member type is decided only by instanceof DistGroup. Any other GroupMember is
        // reported as "list". The string written here is the same display string that
        // DistGroupHandler parses back through getValue(String).
        SimpleActionResultNode memberNode = new SimpleActionResultNode(DistGroupConst.MEMBERNODE);
        if (result != null) {
            memberNode.addAttribute(StdParm.GroupMemberName.id, result.getName());
            memberNode.addAttribute(StdParm.GroupMemberDescription.id, result.getDescription());
            String memberType;
            if (result instanceof DistGroup) {
                memberType = DistGroupConst.DistGroupMemberType.DISTRIBUTIONGROUP.toString();
            }
            else {
                memberType = DistGroupConst.DistGroupMemberType.DISTRIBUTIONLIST.toString();
            }
            memberNode.addAttribute(StdParm.GroupMemberType.id, memberType);
        }
        return memberNode;
    }


/**
 * <p>Builds an ActionResult instance based on the request and its return data.
 *
 * @return The ActionResult instance representing the request.
 */
    public abstract ActionResult buildResult();

}
