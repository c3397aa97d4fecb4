package com.lorrovia.ios.common;

/**
 * One "left op right" comparison taken from a filter string.
 */
public interface FilterNode
{
    public String getLeft();
    public String getRight();
    public String getOp();

    /**
     * The text of this node as it appears in the filter string.
     */
    public String getToken();

    /**
     * Tells whether this filtered node is a userfield node.
     * @return boolean value.
     */
    public boolean isUserFieldNode();

    /**
     * Tells whether this filtered node is a jobstatus node.
     * @return boolean value.
     */
    public boolean isJobStatusNode();

    /**
     * DB column to use in place of the left field when building SQL.
     */
    public void setLeftDB(String leftDB);
    public void setRightDB(String rightDB);

    public void setToken(String token);
    public String toString();

    public DBFilterNode toDBStrings();
}
