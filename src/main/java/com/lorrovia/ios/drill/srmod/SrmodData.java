package com.lorrovia.ios.drill.srmod;

/**
 * Represents tuples of data from the srmoduser database file
 */
public interface SrmodData {

    /**
     * The sequence number is exposed as text. Records returned by SrmodDAOImpl.getSrmodData leave
     * the system code unset, so getSystemCode returns null for them.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/Attic/SrmodData.java,v 1.1.4.1 2006/12/19 18:30:11 userA Exp $";

    /**
     * Returns the product line
     * @return String product line
     */
    public String getProdLine();

    /**
     * Returns the rule id
     * @return String rule id
     */
    public String getRuleId();

    /**
     * Returns the system code
     * @return String system code
     */
    public String getSystemCode();

    /**
     * Returns the rmid
     * @return String rmid id
     */
    public String getRMId();

    /**
     * Returns the sequence number
     * @return String sequence number
     */
    public String getSeqNumber();

    /**
     * Returns the column name
     * @return String column name
     */
    public String getColumnName();

    /**
     * Returns the label
     * @return String label
     */
    public String getLabel();

} //SrmodData
