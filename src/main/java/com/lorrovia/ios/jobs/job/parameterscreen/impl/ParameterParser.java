package com.lorrovia.ios.jobs.job.parameterscreen.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepDAOImpl;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.jobs.job.parameterscreen.ParameterScreenXmlHandler;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extracts the field values of a job step's parameter string using the parameter screen form xml.
 */
public class ParameterParser {


  /** Provide logging capabilities. */
  private static final Log log = LogFactory.getLog(ParameterParser.class);

  /** For CVS, shows file version in jar files. */
  public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/parameterscreen/impl/Attic/ParameterParser.java,v 1.1.2.5 2008/09/18 19:41:51 devone Exp $";
  
  /** parameter screen form xml the parser will use to identify / extract the fields from the
      parameter string */
  private String m_formXml;

  /** Identifies the job step the parser will use to retrieve the parameter string to parse. */
  private JobStepData m_jobStep;

  /** user profile identifier */
  private String m_rmid;

  /**
   * Instantiate a ParameterParser Object.
   * @param _formXml parameter screen xml the parser will use.
   * @param _jobStep JobStepData identifying the job step whose parameter string is parsed.
   * @param _userProfile user profile supplying the rmid.
   */
  public ParameterParser(String _formXml, JobStepData _jobStep, UserProfile _userProfile) {
    // _jobStep is read here for its token, so it must not be null even when the form xml is
    // missing.
    m_formXml = _formXml;
    
    if (m_formXml == null) {
      ComponentNotFoundException cnfe = new ComponentNotFoundException("FORM",
        "ParameterParser:ParameterParser():did not receive form xml for token");
      cnfe.addProperty(StdParm.Token.id, _jobStep.getToken());
      throw cnfe;
    }
    
    m_jobStep = _jobStep;
    
    try {
      m_rmid = _userProfile.getId();
      // An empty id is rejected like a missing one, because parse() opens its transaction with
      // this id.
      if (m_rmid == null || "".equals(m_rmid))  {
        throw new ComponentNotFoundException("RMID",
          "ParameterParser:ParameterParser():could not retrieve rmid from UserProfile");
      }
    } catch (AgentException ae) {
      throw AgentExceptionConversionUtil.convertAgentException(ae, 
       "ParameterParser:ParameterParser()():");
    }
  }

  /**
   * Parse the parameter string for the given job step into individual FormField objects.
   * @return Map of FormField objects in parameter string order.
   */
  public Map<Integer, FormField> parse() {
  	try {
	    // Any RuntimeException from the DAO or from field extraction rolls the transaction back
	    // and is rethrown. Commit happens only after every field is filled.
	    TransactionController.begin(m_rmid);

	    JobStepDAOImpl jobStepDAO = new JobStepDAOImpl();
	    // The stored step replaces the one passed in, so the parameter string and token come from
	    // the database, not from the caller's object.
	    m_jobStep = jobStepDAO.getJobStep(m_jobStep);
	    String parameters = m_jobStep.getParams();
	    
	    if (log.isDebugEnabled()) {
	      log.debug("Retrieving field values for the " + m_jobStep.getToken() 
	        + " parameter screen.");
	    }

      Map<Integer, FormField> fields = extractParameterFields(parameters);

	    if (log.isDebugEnabled()) {
	      log.debug("Returning field values for the " + m_jobStep.getToken() 
	        + " parameter screen.");
	    }
      
      TransactionController.commit();
  		return fields;
  		
  	} catch (RuntimeException re) {
  		TransactionController.rollback();
  		throw re;
  	}
  }
  
  /**
   * Use an xml parser to extract form fields from the form xml.
   * @return Map containing the fields defined in the xml string, keyed by field id.
   */
  private Map<Integer, FormField> parseXML() {

    ParameterScreenXmlHandler handler = new ParameterScreenXmlHandler();
    XmlUtil.parseXml(new ByteArrayInputStream(m_formXml.getBytes()), handler);
    return handler.getFields();
  }
  
  /**
   * Extract the field values from the parameter string.
   * @param  parameters String representing the parameter string
   * @return Map of FormField objects populated with values from the parameter string
   */
  private Map<Integer, FormField> extractParameterFields(String parameters) {
    Map<Integer, FormField> fields = parseXML();
        
    int startIndex = 0;
    
    // unless the form has exactly one field, skip the first 401 chars of the parameter string
    if (!m_formXml.contains("numberFields=\"1\"")){
      // The check above is a plain text match, so it relies on the form heading writing the
      // attribute exactly as numberFields="1".
      startIndex = 401;  
    }

    
    // When the offset is 401, parameters must hold at least 401 characters or substring throws.
    String formattedParameters = parameters.substring(startIndex);
    
    // Fields are consumed in id order, each taking getSize() characters. Keys must run 0 to
    // size-1. Removing and then putting the same key keeps size() fixed for the loop bound.
    // Example: sizes 3 and 5 over "ABCDEFG" give "ABC" and "DEFG". Any later field gets an empty
    // slice and keeps its default value.
    for (int i = 0; i < fields.size(); i++) {
      FormField field = fields.remove(i);
      int fieldSize = field.getSize();
      if (formattedParameters.length() < fieldSize) {
        fieldSize = formattedParameters.length();
      }
      String fieldValue = formattedParameters.substring(0, fieldSize);
      // An empty slice leaves the field's value as parsed from the form xml. Otherwise the slice
      // is stored trimmed.
      if (fieldValue != null && !"".equals(fieldValue)) {
          field.setValue(fieldValue.trim());
      }
      fields.put(i,field);
      
      formattedParameters = formattedParameters.substring(fieldSize);
    }

    return fields;
  }
}
