package com.lorrovia.ios.p13n.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.p13n.ListPersonalizationData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormListCreator {
    //~ Static Data ============================================================
    public static final String WhatStr = "@(#)$$";
    private static final Log log = LogFactory.getLog(FormGetter.class);

    //~ Constructors ===========================================================
    /**
     * This constructor sets the list of form personalization data and the
     * user profile.
     * 
     * @param _p13nList The list of form personalization data.
     * @param _userProfile The user profile.
     */
    public FormListCreator(ListPersonalizationData _p13nList, 
                           UserProfile _userProfile) {
        m_p13nList = _p13nList;
        m_userProfile = _userProfile;
    }

    //~ Methods ================================================================
    /**
     * This method currently returns the list of form personalization data
     * unchanged.
     * 
     * @return The list of form personalization data.
     */
    @FormUtil.TODO(what = "FormListCreator:listForms",who = "Alex Sample", when = "soon")    
    public ListPersonalizationData listForms() {
        return m_p13nList;
    }


    //~ Instance Data ==========================================================
    private FormUtil m_formUtil = new FormUtil();
    private UserProfile m_userProfile;
    private ListPersonalizationData m_p13nList;
}
