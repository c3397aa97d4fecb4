package com.lorrovia.ios.p13n;

import com.lorrovia.ios.agent.UserProfile;

/**
 * Simple models for PersonalizationService methods
 */
public interface PersonalizationService {

    public final static String WhatStr = "@(#)$ $";

    public String copyForm(    PersonalizationData m_sourceData, PersonalizationData m_destinationData, UserProfile _userProfile);
    public String deleteForm(  PersonalizationData _p13nData, UserProfile _userProfile);
    public ListPersonalizationData getForm(         ListPersonalizationData _p13nList, UserProfile _userProfile);
    public ListPersonalizationData listForms(       ListPersonalizationData _p13nList, UserProfile _userProfile);
    public String publishForm(  PersonalizationData _p13nData, UserProfile _userProfile);
}
