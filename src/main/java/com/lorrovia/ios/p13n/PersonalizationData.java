package com.lorrovia.ios.p13n;

/**
 * This interface defines the basic information about a piece
 * of Personalization Data.
 * 
 * Note: One could define another form of this interface to
 * handle existing (deprecated) Personalization Services that
 * support the inclusion of a Folder for an entry - save it,
 * retrieve it, and/or render it.
 * 
 * Since Portal is not clear what the Folder embellishment is,
 * just leave it be.
 */
public interface PersonalizationData {

	/**
	 * Doesn't matter what you put into this - the contract
	 * here is that of a required versioning header for the
	 * bean code, above all.
	 */
	public final static String WhatStr = "@(#)$$";

    /**
     * Full XML definition of the OI data
     */
    public String getData();

    /**
     * Next-level UID for the Data Area. Note that Portal
     * does not define a 'default dataArea', either explicitly
     * or implicitly. The responsibility for providing a default
     * Data Area that has a meaningful relationship to the scenario
     * may need to be determined and set by the client.
     * <p>
     * Otherwise, this could fall to the various Personalization
     * Services, but its implications for any given Service request
     * would be less obvious to the client.
     */
    public String getDataArea();

    /**
     * Name for the personal portlet
     */
    public String getName();

    /**
     * Next-level UID for this personal portlet
     */
    public String getToken();

    /**
     * 'User' or 'Role'
     */
    public String getType();
}
