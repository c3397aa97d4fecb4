/*
 * Contract for rules that collect return fields, which KnRuleBuilder.addReturnField fills from
 * each element's source and target attributes.
 */
package com.lorrovia.ios.drill.rule;

import java.util.ListIterator;

public interface ReturnFieldHolder {
    static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/ReturnFieldHolder.java,v 1.3.2.1 2006/12/19 18:30:07 devone Exp $";

    void addReturnField(ReturnField val);
    public ListIterator getReturnFieldIterator();

}
