/*
 * Action with empty `execute` and `render` bodies, so a request routed here reads no parameters,
 * keeps no state and writes nothing to the response.
 */
package com.lorrovia.ios.p13n.action;

import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListFormPersonalizations extends GenericAction implements Action {

    private static final Log log = LogFactory.getLog(PublishFormPersonalization.class);
    
    public static final String WhatStr = "@(#)$" +
            "$";

    /**
     * Does nothing, so `render` has no result to output.
     */
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    }
    
    
    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
    }
}
