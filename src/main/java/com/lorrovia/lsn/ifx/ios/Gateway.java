package com.lorrovia.lsn.ifx.ios;

import java.util.Properties;

/**
 * Connection to the Application Gateway server. isOpen reports whether open has run without a
 * later close.
 */
public interface Gateway
{
	/**
	 * As an interface field this is implicitly public, static and final, so every implementing
	 * class inherits the same identification string.
	 */
	public static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/servlet/ags.java,v 1.7.2.2.2.24 2003/02/10 18:07:32 devuser Exp $";
 	
	/** 
	 * <code>open</code> establishes a context for a gateway to the Application Gateway server.
	 *
	 * @param connectionProperties A set of properties governing the connection to a Gateway instance.
	 * @exception Exception if some connection error occurs.
	 */
	public void open( Properties connectionProperties) throws Exception;

	/** 
	 * <code>isOpen</code> tests to see if the connection has been opened without it being closed.
	 *
	 */
	public boolean isOpen();

	/** 
	 * <code>close</code> severs an active connection to the Application Gateway.
	 *
	 * @exception Exception if an error occurs.
	 */
	public void close() throws Exception;

	/** 
	 * <code>send</code> sends a message on the the provided topic name with the
	 * XML formatted message. It assumes that no "Exception" will be raised. 
	 * 
	 * @param topic a <code>String</code> that identifies the destination.
	 * @param message a <code>String</code> containing the message.
	 * @exception Exception if an error occurs.
	 */
	public void send( String topic, String message ) throws Exception;

	/** 
	 * <code>send</code> sends a message on the provided topic name with the
	 * XML formatted message. It assumes that no "Exception" will be raised. 
	 * 
	 * @param topic a <code>String</code> that identifies the destination.
	 * @param message a <code>String</code> containing the message.
	 * @param replyMessage a <code>String</code> containing the reply message.
	 * @exception Exception if an error occurs.
	 */
	public void send( String topic, String message, String replyMessage) throws Exception;

	/** 
	 * <code>isSubscribable</code> tests a fieldname for being subscribable. 
	 * 
	 * @param fieldname a <code>String</code> that identifies the destination.
	 * @return <code>boolean</code> whether the field is subscribable.
	 * @exception Exception if an error occurs.
	 */
	public boolean isSubscribable( String fieldname) throws Exception;

	/** 
	 * <code>getSubscribableFields</code> returns a list of fields which are marked as subscribable.
	 * 
	 * @param schema a <code>String</code> that identifies the destination.
	 * @return <code>String</code> containing a comma delimited list of field names.
	 * @exception Exception if an error occurs.
	 */
	public String getSubscribableFields( String schema) throws Exception;
	
	/** 
	 * <code>getSubscribableFields</code> returns a list of fields which are marked as subscribable.
	 * @return <code>String</code> containing a comma delimited list of field names.
	 * @exception Exception if an error occurs.
	 */
	public String getSubscribableFields() throws Exception;
	
}
