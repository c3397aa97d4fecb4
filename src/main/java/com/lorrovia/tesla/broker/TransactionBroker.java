/*
 * Routes each incoming request to the agent registered for the request's system name and returns
 * that agent's response unchanged. init only passes the configuration to the GenericBroker base,
 * which getAgent then consults, and refresh does nothing. Any missing input or agent is logged and
 * reported as an AgentException that carries the CONFIGURATION_ERROR code.
 */
package com.lorrovia.tesla.broker;

import com.lorrovia.ios.agent.Agent;
import com.lorrovia.ios.agent.AgentConfig;
import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GenericBroker;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionBroker extends GenericBroker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/broker/Attic/TransactionBroker.java,v 1.3.2.1.2.2 2007/01/11 18:02:15 jdoe Exp $";
    private Log log = LogFactory.getLog(TransactionBroker.class);
    /**
     * Error code shared by all three failure cases in processRequest, so callers cannot tell the
     * cases apart by code alone.
     */
    private static final String CONFIGURATION_ERROR="CONFIGURATION_ERROR";

    public void init(AgentConfig props) throws AgentException {
        super.init(props);
        
    }

	public void refresh() throws AgentException {
		return;
	}


    /**
     * Checks run in a fixed order: null request, then null system name, then agent lookup. The
     * system name is read only after the request is known to be non-null, and the agent is called
     * only once it has been found.
     */
    public ResponseMessage processRequest(RequestMessage request) throws AgentException {
        if (request == null){
            log.error("Null request input, unable to process request");
            throw new AgentException(CONFIGURATION_ERROR,new java.lang.NullPointerException("Null RequestMessage to process"));
        }

    	String systemName = request.getSystemName();
        if (systemName == null){
            log.error("Null System Name - unable to get transaction agent");
            throw new AgentException(CONFIGURATION_ERROR,new java.lang.NullPointerException("Null system name - unable to get agent"));
        }
       Agent agent = getAgent(systemName);
       if (agent == null){
           log.error("Transaction Agent not found for system:"+systemName);
           throw new AgentException(CONFIGURATION_ERROR,new java.lang.NullPointerException("Transaction agent not found for system: "+systemName));
       }
        return agent.processRequest(request);
    }

}
