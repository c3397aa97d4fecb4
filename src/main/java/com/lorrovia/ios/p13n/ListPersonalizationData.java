package com.lorrovia.ios.p13n;

import java.util.List;

/**
 * This interface defines another representation of a grouping of Personalization Data.
 */
public interface ListPersonalizationData {

    /**
     * List of Personalization Data in this composite record
     */
    public List<PersonalizationData> getData();

    /**
     * Next-level UID for the Data Area. Note that Portal
     * does not define a 'default dataArea', either explicitly
     * or implicitly. The responsibility for providing a default
     * Data Area that has a meaningful relationship to the scenario
     * may need to be determined and set by the client.
     * <p/>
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
