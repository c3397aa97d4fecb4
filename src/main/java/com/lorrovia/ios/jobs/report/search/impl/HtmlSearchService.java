/*
 * Provides the HTML implementation of SearchService that SearchServiceFactory returns. Its
 * constructor accepts the report search request but neither stores nor reads it, and the class
 * declares no other behaviour.
 */
package com.lorrovia.ios.jobs.report.search.impl;

import com.lorrovia.ios.jobs.report.search.ReportSearchRequest;
import com.lorrovia.ios.jobs.report.search.SearchService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HtmlSearchService implements SearchService {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/search/impl/Attic/HtmlSearchService.java,v 1.1.4.8 2008/10/21 15:12:43 devuser Exp $";
    @SuppressWarnings("unused")
    private static final Log log = LogFactory.getLog(HtmlSearchService.class);

    public HtmlSearchService(ReportSearchRequest searchRequest) {

    }
}
