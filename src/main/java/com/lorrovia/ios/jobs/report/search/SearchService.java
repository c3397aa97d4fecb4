package com.lorrovia.ios.jobs.report.search;

/**
 * Interface for search service providers
 * 
 */
public interface SearchService {
}
