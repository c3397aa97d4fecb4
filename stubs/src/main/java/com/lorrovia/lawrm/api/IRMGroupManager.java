/*
 * Stand-in for the resource manager's group lookup.
 */
package com.lorrovia.lawrm.api;

import com.lorrovia.lawrm.exception.RMDirectoryException;

public interface IRMGroupManager
{
    /** The group with this id; RMDirectoryException when the directory has no such group. */
    IRMGroup lookupRMGroup(String id) throws RMDirectoryException;
}
