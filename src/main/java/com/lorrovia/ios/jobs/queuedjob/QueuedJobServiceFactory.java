package com.lorrovia.ios.jobs.queuedjob;

import com.lorrovia.ios.jobs.queuedjob.impl.QueuedJobServiceImpl;

/**
 * Provides access to instances of the QueuedJobService interface; each
 * call returns a new instance.
 */

public class QueuedJobServiceFactory {

	public static QueuedJobService getQueuedJobService() {
	    // Nothing is cached: every call builds a new QueuedJobServiceImpl.
	    return new QueuedJobServiceImpl();
	}

}
