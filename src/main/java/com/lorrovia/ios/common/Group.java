/*
 * Groups are members that list their own members for a given rmid.
 */
package com.lorrovia.ios.common;

import java.util.List;

public interface Group extends GroupMember
{
    public List<GroupMember> getMembers(String rmid);
}
