/*
 * Hands out PhraseService instances backed by PhraseServiceImpl through a single static method.
 */
package com.lorrovia.ios.localization.phrase;

import com.lorrovia.ios.localization.phrase.impl.PhraseServiceImpl;

/**
  Instantiates a PhraseService.
 */

public class PhraseServiceFactory
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/PhraseServiceFactory.java,v 1.1.2.1 2007/01/08 21:23:43 devuser Exp $";

    /**
     * Creates a PhraseService.
     *
     * @return  a PhraseService.
     */

    public static PhraseService getPhraseService()
    {
        // Each call builds a fresh instance and nothing is cached, so callers never share one.
        return (new PhraseServiceImpl());
    }

} // End PhraseServiceFactory
