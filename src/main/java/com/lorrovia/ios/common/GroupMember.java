/*
 * Any entry in a group exposes a name and a description.
 */
package com.lorrovia.ios.common;

public interface GroupMember
{
    public String getName();
    public String getDescription();
}
