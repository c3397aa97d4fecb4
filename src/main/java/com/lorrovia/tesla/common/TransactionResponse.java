/*
 * Holds a response payload and its content type as plain fields. The two-argument setPayload sets
 * both at once, while setPayload(Object) leaves the content type as it was; the parameter methods
 * store nothing.
 */
package com.lorrovia.tesla.common;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.ResponseMessage;

import java.util.Iterator;

public class TransactionResponse implements ResponseMessage {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/common/Attic/TransactionResponse.java,v 1.3.2.1 2006/12/19 18:31:29 asmith Exp $";

    private Object payload;
    private String contentType;

	public String getParameter(String param) {
		return param;
	}

	public Iterator getParameterNames() {
		return null;
	}

	public void setParameter(String name, String value) {
	
	}

	public String removeParameter(String param) {
		return param;
	}

	public String getContentType() {

		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
		

	}

	

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) throws AgentException {
		this.payload = payload;
		
	}
	/**
	 * Neither value is checked, so a null content type or payload is stored as given and later
	 * returned by the getters.
	 */
	public void setPayload(String contentType, Object payload) throws AgentException{
		this.contentType=contentType;
		this.payload=payload;
	}
	


}
