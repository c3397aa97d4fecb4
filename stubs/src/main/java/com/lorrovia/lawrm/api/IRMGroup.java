/*
 * Stand-in for the resource manager's group entry: its attributes.
 */
package com.lorrovia.lawrm.api;

import java.util.List;

public interface IRMGroup
{
    /** Values of the attribute; an empty list when the group has none. */
    List getAttribute(String name);

    /** Names of the attributes the group has. */
    List listValidAttributes();
}
