/*
 * Maps the action level to a new worker: EXECUTE, STATUS or CANCEL in any case; any other value,
 * or null, gives null.
 */
package com.lorrovia.rdtech.shared.action.async;

import com.lorrovia.rdtech.shared.action.ActionConstants;

public class AsyncWorkerFactory
{
	public static AsyncWorker getInstance(String action_level)
	{
		// A new worker on each call, since every worker keeps fields set by its own execute.
		AsyncWorker worker = null;
		if(ActionConstants.EXECUTE.equalsIgnoreCase(action_level))
		{
			worker = new AsyncExecuteWorker();
		}

		else if(ActionConstants.STATUS.equalsIgnoreCase(action_level))
		{
			worker = new AsyncStatusWorker();
		}

		else if (ActionConstants.CANCEL.equalsIgnoreCase(action_level))
		{
			worker = new AsyncCancelWorker();
		}

		return worker;
	}
}
