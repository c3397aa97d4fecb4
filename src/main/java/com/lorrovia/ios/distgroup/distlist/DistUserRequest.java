package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.ServiceRequestWrapper;

/**
 * This class wraps the implementation of the DistListUser interface in the 
 * <code>setResult</code> and <code>getResult</code> methods of 
 * the <code>ServiceRequest</code> interface.
 *
 */
public class DistUserRequest
   extends ServiceRequestWrapper
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistUserRequest.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";
    
    /**
     * Starts as an empty user, so getResult is non-null by default. If setResult is given null,
     * the builder emits a user node with no attributes.
     */
    private DistListUser m_userData;

    /**
     * Initialize the object to an empty object.
     */
    public DistUserRequest()
    {
        m_userData = new DistListUserImpl();
    }
    
    /**
     * Get the user data for an individual user within a list for a distribution group.
     * 
     * @return The list user object prior to being used by the service to perform the operation.
     * 
     */
    public DistListUser getResult()
    {
        return m_userData;
    }

   /**
    * Set the user data for an individual user within a list for a distribution group.
    * 
    * @param _userData The list user object data
    */
    public void setResult(DistListUser _userData)
    {
        // Stores the reference without copying it.
        m_userData = _userData;        
    }
}
