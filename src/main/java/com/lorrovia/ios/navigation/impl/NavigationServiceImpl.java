/*
 * Implements NavigationService by creating a new Navigator from the given data and user profile on
 * every call. It returns whatever that Navigator's navigate returns, and keeps no state between
 * calls.
 */
package com.lorrovia.ios.navigation.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.navigation.NavigationData;
import com.lorrovia.ios.navigation.NavigationService;

/** Implementation of the Navigation service.
 */
public class NavigationServiceImpl implements NavigationService
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/Attic/NavigationServiceImpl.java,v 1.1.4.1 2006/12/19 18:30:44 dev1 Exp $";

    public NavigationData navigate(NavigationData _navigationData,UserProfile _userProfile)
    {
        Navigator nav = new Navigator(_navigationData,_userProfile);
        return nav.navigate();
    }

}
