/*
 * Makes a new HitProcessorProxyImpl on every getInstance call, without caching, so each proxy
 * holds its key and no processor yet.
 */
package com.lorrovia.ios.search.application;

import com.lorrovia.grid.proxy.ManagedProxyFactory;
import com.lorrovia.ios.search.deploy.HitProcessorProxy;

public class HitProcessorProxyFactory implements
        ManagedProxyFactory<HitProcessorProxy> {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/HitProcessorProxyFactory.java,v 1.1.2.1 2009/01/11 19:19:10 benb Exp $";

    @Override
    public HitProcessorProxy getInstance(String key) {
        return new HitProcessorProxyImpl(key);
    }
}
