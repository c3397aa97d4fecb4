package com.lorrovia.ios.p13n.format;

import com.lorrovia.ios.common.format.Renderable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormActionResultNode implements Renderable {
    //~ Static Data ============================================================
    public static final String WhatStr = "@(#)$$";
    private static final Log log = LogFactory.getLog(FormActionResultNode.class);

    /**
     * This constructor sets the value for the form action result node.
     *
     * @param _node The form action result node to render.
     */
    public FormActionResultNode(String _node) {
        m_node = _node;
    }
    
    /**
     * This method renders the form action result node.
     * 
     * @return a String holding the xml node.
     */
    @Override
    public String render() {
        return m_node;
    }

    //~ Instance Data ==========================================================
    private String m_node;
}
