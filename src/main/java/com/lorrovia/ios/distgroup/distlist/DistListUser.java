package com.lorrovia.ios.distgroup.distlist;

/**
 * Read-only user entry of a distribution list. Copies and flags use wrapper types so that null can
 * mean "not given", as distinct from 0 or false.
 */
public interface DistListUser
{
    /**
     * Get the name of the distribution list of which this user is a member.
     *
     * @return Name of the distribution list of which this user is a member.
     */
    public String getDistListName();

    /**
     * Get the unique identifier of this user.  If null, then it applies
     * to all users in this distribution list.
     *
     * @return The unique identifier of this user.
     */
    public String getUserName();

    /**
     * Name of the printer used to associate this user with a printer.  If specified,
     * this printer must exist exclusively for this list and its users.
     *
     * @return Name of the printer used by this user for this distribution list.
     */
    public String getPrinterName();

    /**
     * Number of copies to print for this job.
     *
     * @return Number of copies.
     */
    public Integer getNumberCopies();

    /**
     * Send output to the printer or store on the client.
     *
     * @return True to send output to printer, false to store on the client.
     */
    public Boolean isAutoPrint();

    /**
     * Flag indicating to keep (save) the print file on the client even if it is 
     * automatically printed.
     *
     * @return True to keep (save) the print file on the client, false to delete it.
     */
    public Boolean isSave();
}
