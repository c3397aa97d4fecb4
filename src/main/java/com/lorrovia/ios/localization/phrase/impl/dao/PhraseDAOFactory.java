/*
 * Hands out the phrase data access object: each call to getPhraseDAO builds a new PhraseDAOImpl
 * from the given rmid, so each caller gets its own instance.
 */
package com.lorrovia.ios.localization.phrase.impl.dao;

/**
 * PhraseDAO factory.
 */
public class PhraseDAOFactory
{
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/dao/Attic/PhraseDAOFactory.java,v 1.1.2.1 2007/01/08 21:23:44 devuser1 Exp $";

    /**
     * Returns a PhraseDAO instance.
     * 
     * @return PhraseDAO
     */
    public static PhraseDAO getPhraseDAO(String _rmid)
    {
        return new PhraseDAOImpl(_rmid);
    }
}
