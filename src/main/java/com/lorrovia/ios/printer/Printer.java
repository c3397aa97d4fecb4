package com.lorrovia.ios.printer;

import com.lorrovia.ios.common.GroupMember;

/**
 * A printer definition as kept in the printer file: name, description and print command. A
 * printer can be a member of a printer group, so it is a GroupMember; its name is its key.
 */
public interface Printer extends GroupMember {

    /**
     * The command used to send a file to this printer.
     */
    public String getCommand();

    /**
     * True when the given printer has the same name, description and command. Used to check that
     * the stored record still holds the values the caller read before an update.
     */
    public boolean isEqual(Printer _printer);
}
