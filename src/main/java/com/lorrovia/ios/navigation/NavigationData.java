package com.lorrovia.ios.navigation;

import java.util.Iterator;

/** The data that is navigated on
 */
public interface NavigationData
{
    /**
     * Get the data area that is being navigated.
     */
    public String getDataArea();

    /**
     * Get the product line that is being navigated.
     */
    public String getProdLine();

    /**
     * Get the token associated with the point in navigation.
     */
    public String getToken();

    /**
     * Get the navigation menu objects that apply to the token.
     */
    public Iterator getTokens();
}
