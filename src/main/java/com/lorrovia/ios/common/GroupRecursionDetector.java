package com.lorrovia.ios.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**********************************************************************************
 * This class detects the following conditions:
 * 1) Any addition of a group that is an ancestor
 * 2) Any addition of a group that is the same or an ancestor of another given group
 ***********************************************************************************/

public class GroupRecursionDetector
{
    public static final String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/GroupRecursionDetector.java,v 1.1.4.1 2007/10/22 15:46:07 devuser Exp $";

	/**
	 * Parent and child must be non-null; _rmid is passed on to getMembers unchecked.
	 */
	public GroupRecursionDetector(Group _parent, Group _newChild, String _rmid)
	{
        // null checks
		if (_parent == null)
			throw new NullPointerException("GroupRecursionDetection: Parent Group is null");
		if (_newChild == null)
			throw new NullPointerException("GroupRecursionDetection: Child Group is null");

		m_parent = _parent;
		m_child = _newChild;
		m_rmid = _rmid;
	}

	/**
	 * True if parent and child share a name or if the parent's name appears among the groups
	 * reachable from the child. Names are compared, not object identity.
	 */
	public boolean isRecursive()
	{
        // detect condition #1
        if (m_parent.getName().equals(m_child.getName()))
            return true;

        // An explicit stack keeps deep nesting off the call stack.
        Stack<Group> groupsToProcess = new Stack<Group>();
        Map<String, String> processedGroups = new HashMap<String, String>();  // Map used for storing already processed group names
        String parentName = null;
        parentName = m_parent.getName();

        // Non-recursive depth-first search
        groupsToProcess.push(m_child);
        while (!groupsToProcess.empty())
        {
        	Group group = groupsToProcess.pop();

        	// iterate over each member of the group (only process group members)
			List<GroupMember> members = group.getMembers(m_rmid);
			Iterator<GroupMember> iter = members.iterator();
			while(iter.hasNext())
			{
				GroupMember mbr = iter.next();
                // Only process group members, and don't process a group more than once.
				if ((mbr instanceof Group) && (!processedGroups.containsKey(mbr.getName())))
				{
					if (mbr.getName().equals(parentName))
						return true;
					groupsToProcess.push((Group)mbr);
				}
			}
            // Add group name to Map of already processed groups.
            processedGroups.put(group.getName(), "");
        }

        // no match means no recursion
        return false;
	}

	private Group m_parent;
	private Group m_child;
	private String m_rmid;
}
