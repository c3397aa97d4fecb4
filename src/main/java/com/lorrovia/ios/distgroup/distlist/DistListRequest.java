package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.ServiceRequestWrapper;

/**
 * This class wraps the implementation of the DistList interface in the 
 * <code>setResult</code> and <code>getResult</code> methods of 
 * the <code>ServiceRequest</code> interface.
 *
 */
public class DistListRequest
   extends ServiceRequestWrapper
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistListRequest.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";
    
    /**
     * Starts as an empty list, so getResult is non-null unless setResult is given null. In that
     * case the builders emit a list node with no attributes and no user children.
     */
    private DistList m_distListData;

    /**
     * Initialize the object to an empty object.
     */
    public DistListRequest()
    {
        m_distListData = new DistListImpl();
    }
    
    /**
     * Get the distribution list data of this request.
     * 
     * @return The distribution list DistList object.
     * 
     */
    public DistList getResult()
    {
        return m_distListData;
    }

   /**
    * Set the distribution list data for this request.
    * 
    * @param _distListData The distribution list data
    */
    public void setResult(DistList _distListData)
    {
        // Stores the reference without copying it, so later changes to the passed list show
        // through.
        m_distListData = _distListData;        
    }
}
