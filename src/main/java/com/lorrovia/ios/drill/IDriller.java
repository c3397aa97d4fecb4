package com.lorrovia.ios.drill;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.Map;

/**
 * Performs a drill request for a map of request parameters.
 */
public abstract interface IDriller {

	/**
	 * Perform the drill request.
	 *
	 * @param parameters - Map. Format is as follows:
	 *   key = parameter name (e.g. triggerKeynbr)
	 *   val = parameter value
	 *
	 *  @return DrillReturn holding the result of the request
	 *  @throws ActionException when the request fails
	 */
	public DrillReturn doRequest(Map<String, Object> parameters)
			throws ActionException;

	/**
	 * @return the status of the request
	 */
	public abstract int getStatus();

	/**
	 * @return the progress of the request
	 */
	public abstract int getProgress();

	/**
	 * Cancels the request.
	 */
	public abstract void cancel();
}
