/*
 * Builds the search service for a report search request. createInstance passes the request to a
 * new HtmlSearchService without reading it, so every caller gets an HtmlSearchService whatever the
 * request holds.
 */
package com.lorrovia.ios.jobs.report.search;

import com.lorrovia.ios.jobs.report.search.impl.HtmlSearchService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchServiceFactory {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/search/Attic/SearchServiceFactory.java,v 1.1.4.1 2007/10/22 15:46:03 devuser Exp $";
    private static final Log log = LogFactory.getLog(SearchServiceFactory.class);

    public static SearchService createInstance(ReportSearchRequest searchRequest) {
        return new HtmlSearchService(searchRequest);
    }
}
