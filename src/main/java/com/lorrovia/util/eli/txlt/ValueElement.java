/*
 * Pairs a code and value with the DOM nodes they came from, so Translator.translate can read the
 * raw pair and write the translated pair back into the document.
 */
package com.lorrovia.util.eli.txlt;

import org.w3c.dom.Node;

public class ValueElement
{
    /** This provides version identification information */
    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/txlt/Attic/ValueElement.java,v 1.6.2.1 2006/12/19 18:31:41 rroe Exp $";

    private String code;

    private String value;

    private Node codeNode;

    private Node valueNode;

    public ValueElement(String code, String value, Node codeNode, Node valueNode)
    {
        this.code = code;
        this.value = value;
        this.codeNode = codeNode;
        this.valueNode = valueNode;
    }

    /**
     * The setters change only the nodes, so getCode and getValue keep returning the constructor's
     * values.
     */
    public void setCode(String code)
    {
        codeNode.setNodeValue(code);
    }

    public void setValue(String value)
    {
        valueNode.setNodeValue(value);
    }

    public String getCode()
    {
        return code;
    }

    public String getValue()
    {
        return value;
    }
}
