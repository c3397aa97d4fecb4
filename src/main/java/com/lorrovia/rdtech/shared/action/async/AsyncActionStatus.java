/*
 * Immutable snapshot of an asynchronous action's state: one of the four codes below plus an
 * optional progress object, which the status XML prints through toString.
 */
package com.lorrovia.rdtech.shared.action.async;

public class AsyncActionStatus
{
	/**
	 * Codes run from 1 to 4; StatusMessageFormatter also names 0 and treats any other value as not
	 * complete.
	 */
	public static final int READY = 1;
	public static final int RUNNING = 2;
	public static final int CANCELLED = 3;
	public static final int COMPLETE = 4;

	private int status;
	private Object progress;

	public AsyncActionStatus(int _status, Object _progress)
	{
		status = _status;
		progress = _progress;
	}

	public int getStatus()
	{
		return status;
	}

	public Object getProgress()
	{
		return progress;
	}
}
