/*
 * Stand-in for the resource manager's user lookup.
 */
package com.lorrovia.lawrm.api;

import com.lorrovia.lawrm.exception.RMDirectoryException;

public interface IRMResourceManager
{
    /** The user with this id; RMDirectoryException when the directory has no such user. */
    IRMResource lookupRMResource(String id) throws RMDirectoryException;
}
