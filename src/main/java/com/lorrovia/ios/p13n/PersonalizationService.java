/*
 * Declares five personalization operations, and each takes the caller's UserProfile. Copy, delete
 * and publish work on single PersonalizationData records and return a String, while get and list
 * take and return a ListPersonalizationData grouping.
 */
package com.lorrovia.ios.p13n;

import com.lorrovia.ios.agent.UserProfile;

/**
 * Simple models for PersonalizationService methods
 */
public interface PersonalizationService {

    public final static String WhatStr = "@(#)$ $";

    public String copyForm(    PersonalizationData _sourceData, PersonalizationData _destinationData, UserProfile _userProfile);
    public String deleteForm(  PersonalizationData _p13nData, UserProfile _userProfile);
    public ListPersonalizationData getForm(         ListPersonalizationData _p13nList, UserProfile _userProfile);
    public ListPersonalizationData listForms(       ListPersonalizationData _p13nList, UserProfile _userProfile);
    public String publishForm(  PersonalizationData _p13nData, UserProfile _userProfile);
}
