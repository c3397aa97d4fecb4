/*
 * An action that runs in the background and can be cancelled or asked for its current status.
 */
package com.lorrovia.rdtech.shared.action.async;

import com.lorrovia.rdtech.shared.action.Action;

public interface AsynchronousAction extends Action
{
	void cancel();
	
	AsyncActionStatus status();
}
