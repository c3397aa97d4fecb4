package com.lorrovia.ios.navigation;

import com.lorrovia.ios.agent.UserProfile;

/** The interface to the Navigation service.
 */
public interface NavigationService
{
    /**
     * Navigation keeps the returned data in place of the input and renders it.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/Attic/NavigationService.java,v 1.1.4.1 2006/12/19 18:30:43 dev1 Exp $";

    /** Navigate on the given data.
     */
    public NavigationData navigate(NavigationData _navigationData, UserProfile _userProfile);

}
