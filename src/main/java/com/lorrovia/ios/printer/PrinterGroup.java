package com.lorrovia.ios.printer;

import com.lorrovia.ios.common.GroupMember;

import java.util.List;

/**
 * A printer group. Its members are printers and nested printer groups, kept as they are stored
 * (not flattened); code tells the two kinds apart with instanceof.
 */
public interface PrinterGroup extends GroupMember {

    /**
     *  Returns the group members, Printer or PrinterGroup instances. Never null: a group without
     *  members gives an empty list.
     */
    public List<GroupMember> getMembers();
}
