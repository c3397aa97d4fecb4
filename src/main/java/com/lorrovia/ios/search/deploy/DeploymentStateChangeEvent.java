package com.lorrovia.ios.search.deploy;

/**
 * DeploymentStateChangeEvent carries a new deployment state.
 * 
 */
public class DeploymentStateChangeEvent {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/DeploymentStateChangeEvent.java,v 1.1.2.1 2010/01/28 20:53:30 devtwo Exp $";	

	/**
	 * Only two states exist.
	 */
	public enum DeploymentState {ONLINE, OFFLINE};
	
	/** the new deployment state */
	private DeploymentState m_state;
	
	/**
	 * Constructor 
	 * 
	 * @param state
	 *            the new deployment state
	 */
	public DeploymentStateChangeEvent(DeploymentState state) {
		// Stored as given; null is not rejected.
		m_state = state;
	}

	/**
	 * @return change state
	 */
	public DeploymentState getState() {
		return m_state;
	}
}
