/*
 * Stand-in for the resource manager's user (resource) entry: its attributes and the names of
 * its groups.
 */
package com.lorrovia.lawrm.api;

import java.util.List;

public interface IRMResource
{
    /** Values of the attribute; an empty list when the user has none. */
    List getAttribute(String name);

    /** Names of the attributes the user has. */
    List listValidAttributes();

    /** Ids of the groups the user belongs to. */
    List readListOfGroupNames();
}
