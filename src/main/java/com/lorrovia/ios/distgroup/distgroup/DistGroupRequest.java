package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.ServiceRequestWrapper;

/**
 * Pairs a DistGroup result with the exception and message held by the wrapper. These three
 * together become the DISTRIBUTIONGROUP node.
 */
public class DistGroupRequest extends ServiceRequestWrapper {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/DistGroupRequest.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";

    private DistGroup m_distGroup;

    /**
    *  Constructs a new DistGroupRequest instance.
    */
    public DistGroupRequest () {
        super();
        // The default empty group means getResult() is non-null unless setResult(null) is called.
        m_distGroup = new DistGroupImpl();
    }

    /**
     *  Returns the service result.
     *
     *  @return The result object.
     */
    public DistGroup getResult() {
        return m_distGroup;
    }

    /**
     *  Sets the service result.
     *
     *  @param _distGroup The DistGroup result object.
     */

    public void setResult(DistGroup _distGroup) {
        m_distGroup = _distGroup;
    }

}
