package com.lorrovia.ios.agent.container.r8_1;

import com.lorrovia.ios.agent.AgentException;

import java.util.Iterator;

/**
 * This interface lists the various Me Data categories that are searchable
 * and applicable for a user profile.
 * 
 */

public interface MyDataProfile {

   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/r8_1/Attic/MyDataProfile.java,v 1.1.4.1 2006/12/19 18:29:41 jdoe Exp $;";

   /**
    * Retrieves a single value for the named attribute in the given category.
    * This method is used for attribute search values that are not static
    * across all Me Data profiles.
    * 
    * @param myDataCategory
    *           The Me Data category from which the named attribute is
    *           retrieved.
    * @param attribute
    *           Name of the Me Data attribute (AKA profile attribute, such as
    *           Company for a Resource profile in the Me Data category)
    *           requested.
    * @return The value associated with the named attribute
    * @exception AgentException
    *               if an attribute entitlement error occurs.
    */
   public String getMyDataAttribute(String myDataCategory, String attribute)
         throws AgentException;

   /**
    * Retrieves a list of attributes for the specified category. This method is
    * used for attribute search values that are not static across all Me Data
    * profiles.
    * 
    * @param myDataCategory
    *           The Me Data category from which the list of attribute names is
    *           to be retrieved.
    * @return the list of all me data attribute names.
    * @throws AgentException
    */
   public Iterator getMyDataAttributeNames(String myDataCategory)
         throws AgentException;

   /**
    * Category names for the myDataCategory parameter.
    */
   public static final String COMPANY = "COMPANY";
   public static final String EMPLOYEE = "EMPLOYEE";
   public static final String REQUESTER = "REQUESTER";
   public static final String CUSTOMER = "CUSTOMER";
   public static final String VENDOR = "VENDOR";
   public static final String VENDOR_GROUP = "VENDOR_GROUP";
   public static final String CUST_GROUP = "CUST_GROUP";
   /**
    * The MOBILE_ values drop the prefix, so MOBILE_ITEMGRP is "ITEMGRP". Compare against the
    * values, not the constant names.
    */
   public static final String MOBILE_ITEMGRP = "ITEMGRP";
   public static final String MOBILE_RPTGRP = "RPTGRP";
   public static final String MOBILE_PCRPTGRP = "PCRPTGRP";
   public static final String MOBILE_PCSRCLOCDEF = "PCSRCLOCDEF";
   public static final String MOBILE_PCREVCTRDEF = "PCREVCTRDEF";
   public static final String MOBILE_PCREVCTR = "PCREVCTR";
}
