/*
 * Builds a new RecurringJobServiceImpl on each call, so callers depend only on the
 * RecurringJobService interface.
 */
package com.lorrovia.ios.jobs.recjob;

import com.lorrovia.ios.jobs.recjob.impl.RecurringJobServiceImpl;

/**
 * Factory for RecurringJobService.
 */
public class RecurringJobServiceFactory {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/Attic/RecurringJobServiceFactory.java,v 1.1.6.1.2.1 2007/01/11 15:02:48 builduser Exp $";

	/**
	 * Returns an instance of a RecurringJobService.
	 */
	public static RecurringJobService getRecurringJobService() {
		// No instance is cached, so every caller gets its own service object.
		return new RecurringJobServiceImpl();
	}
}
