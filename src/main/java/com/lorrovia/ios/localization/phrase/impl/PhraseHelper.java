/*
 * Supports a phrase request handler. It checks that a Phrase carries the fields its request type
 * needs, looks the phrase name up in the GEN/PHRASE file and rejects negative size values. It also
 * copies request parameters into a Phrase and renders results or failures as XML strings.
 * setPhraseFromParams fills the Phrase fields that checkRequiredFields and validatePhrase then
 * test. The populate methods build the reply, passing attribute and text values through escapeXml
 * and placing stack traces in CDATA. The only instance state is the Dme used for the name lookup.
 */
package com.lorrovia.ios.localization.phrase.impl;

import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.localization.phrase.Phrase;
import com.lorrovia.ios.localization.phrase.PhraseServiceException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhraseHelper
{					
	public static final String WhatStr			= "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/Attic/PhraseHelper.java,v 1.1.2.2 2007/10/22 15:46:46 userone Exp $";     						
	private  static final Log log = LogFactory.getLog(PhraseHelper.class);
	
	
	/**
	 * Passed as the program name on the DmeRequest built by validatePhraseName.
	 */
	public   static final String PROGRAM_NAME		= "PhraseService";
	
	public static final String SEC_VIOLATION       	= "Security Violation";	
	public static final String MISSING_RMID       	= "Missing RMId";
		
	/**
	 * Request type names compared against _type in checkRequiredFields; only Add and Change
	 * require the four size fields there.
	 */
	public static final String ADD_REQUEST			= "Add";
	public static final String CHANGE_REQUEST		= "Change";	
	public static final String DELETE_REQUEST		= "Delete";
	public static final String LIST_REQUEST			= "List";
	
	/**
	 * File name queried under GEN by validatePhraseName and quoted in its not-found message.
	 */
	public static final String DBFILENAME			= "PHRASE";			
	/**
	 * Keys into the request parameter map, read by setPhraseFromParams and the map-based
	 * populateResponse; both cast the values to String, so a value of another type raises
	 * ClassCastException.
	 */
	public static final String PHRASE				= "_PHRASE";
	public static final String ACTUALSIZE			= "_ACTUALSIZE";
	public static final String SHORTSIZE			= "_SHORTSIZE";
	public static final String LONGSIZE 			= "_LONGSIZE";
	public static final String COLMHEIGHT 			= "_COLMHEIGHT";
	
	/**
	 * Written first in every XML reply built here.
	 */
	public static final String XML_HEADER 			= "<?xml version=\"1.0\"?>\n"; 	

	/**
	 * Runs the lookup in validatePhraseName; each PhraseHelper instance holds its own.
	 */
	private Dme    dme     			 = new Dme();
	
	/**
	  * checks the request parms for required fields for each request type
	  * @return void
	  * @exception PhraseServiceException 
 	 */
	public void checkRequiredFields(Phrase _phrase,String _type) 
		throws PhraseServiceException
	{
		// Type and phrase name are required for every request type; a null _phrase object throws
		// NullPointerException at the phrase check.
		if(_type == null)
		{
			throw new PhraseServiceException("Could not determine request type");		
		}
		
		if(_phrase.get_Phrase() == null)
		{
			throw new PhraseServiceException("Could not determine Phrase");
		}
		 
		String msg = null;
		
				
		// Each missing field overwrites msg, so when several are missing the thrown message names
		// the last one checked; for example, missing ShortSize and ColmHeight reports ColmHeight.
		if(_type.equals(ADD_REQUEST) || _type.equals(CHANGE_REQUEST) )
		{
			if(_phrase.get_actualSize() == null)
				msg = "Could not determine ActualSize";
				
			if(_phrase.get_shortSize() == null)
				msg = "Could not determine ShortSize";
					
			if(_phrase.get_longSize() == null)
				msg = "Could not determine LongSize";
			
			if(_phrase.get_colmHeight() == null)
				msg = "Could not determine ColmHeight";
				
				if(msg != null)
					throw new PhraseServiceException(msg);			
		}		
	}
	
	
	
	/**
	 * Checks the name against the database first, then parses each size with Integer.valueOf and
	 * rejects negatives. A null or non-numeric size string makes Integer.valueOf throw
	 * NumberFormatException, which the second catch rethrows unchanged. The first failure stops
	 * the sequence, so later fields are not checked. Sizes are not null-checked here;
	 * checkRequiredFields covers that for Add and Change.
	 */
	public void validatePhrase(Phrase _phrase,String _type)
	throws PhraseServiceException, Exception
	{
		try
		{
			validatePhraseName(_phrase.get_Phrase());
			validateActualSize(Integer.valueOf(_phrase.get_actualSize()));
			validateShortSize(Integer.valueOf(_phrase.get_shortSize()));
			validateLongSize(Integer.valueOf(_phrase.get_longSize()));
			validateColmHeight(Integer.valueOf(_phrase.get_colmHeight()));
		}
		catch(PhraseServiceException rje)
		{
			throw rje;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	
	/**
	 * The four size validators share one shape: zero passes, and a negative value is logged and
	 * thrown as PhraseServiceException, which the catch logs again and rethrows. A null Integer
	 * throws NullPointerException at intValue, which the same catch logs and rethrows.
	 */
	public void validateActualSize(Integer _actualSize) throws Exception
	{
		try
		{
			if(_actualSize.intValue() < 0)
			{
				log.error("validateActualSize failed - ActualSize cannot be less than zero");
				throw new PhraseServiceException("ActualSize cannot be less than zero");
			}
		}
		catch(Exception e)
		{
			log.error("validateActualSize failed: ",e);
			throw e;
		}
	}
	
	public void validateShortSize(Integer _shortSize) throws Exception
	{
		try
		{
			if(_shortSize.intValue() < 0)
			{
				log.error("validateShortSize failed - ShortSize cannot be less than zero");
				throw new PhraseServiceException("ShortSize cannot be less than zero");
			}
		}
		catch(Exception e)
		{
			log.error("validateShortSize failed: ",e);
			throw e;
		}
	}
	
	public void validateLongSize(Integer _longSize) throws Exception
	{
		try
		{
			if(_longSize.intValue() < 0)
			{
				log.error("validateLongSize failed - LongSize cannot be less than zero");
				throw new PhraseServiceException("LongSize cannot be less than zero");
			}
		}
		catch(Exception e)
		{
			log.error("validateLongSize failed: ",e);
			throw e;
		}
	}
	
	public void validateColmHeight(Integer _colmHeight) throws Exception
	{
		try
		{
			if(_colmHeight.intValue() < 0)
			{
				log.error("validateColmHeight failed - ColmHeight cannot be less than zero");
				throw new PhraseServiceException("ColmHeight cannot be less than zero");
			}
		}
		catch(Exception e)
		{
			log.error("validateColmHeight failed: ",e);
			throw e;
		}
	}


	
	 /**
	  * verify that the Phrase exists in GEN/PHRASE
	  * @return void
	  * @exception PhraseServiceException and Exception
 	 */
	 public void validatePhraseName(String _phrase) throws PhraseServiceException, Exception
	 {
		 try
		 {
			// Looks the name up through index PHRSET2 of GEN/PHRASE, with the name as the only key
			// value; any non-empty record set means the phrase exists.
			DmeRequest phrase = new DmeRequest(PROGRAM_NAME,"GEN",DBFILENAME);
			
			String[] keyValues = null;
			
			phrase.setIndexName("PHRSET2");
			keyValues = new String[] {_phrase};
			phrase.setKeyValues(keyValues);
		
			
			RecordSet rs = this.dme.executeRequest(phrase);
	
			// An empty result is an error; the exception is caught below, logged a second time and
			// rethrown.
			if(rs.size() == 0)
			{
				log.error("Phrase " + _phrase + " not found in GEN/" + DBFILENAME);
				throw new PhraseServiceException("Phrase " + _phrase + " not found in GEN/" + DBFILENAME);
		
			}
		 }
		 catch (Exception e)
		 {
			 log.error("validatePhraseName failed: ",e);
			 throw e;
		 }	 
	}
	
	
	/**
	  * accesses request parms and stores them in Phrase object
	  * @return Phrase
	  * @exception PhraseServiceException
 	 */
	 public Phrase setPhraseFromParams(Map _parms, Phrase _phrase, String _type) 
	 	throws PhraseServiceException
	 {
		
		// The phrase is always overwritten, with null when the parameter is absent. Each size
		// below is set only when present, so values already on _phrase survive a partial parameter
		// map.
		_phrase.set_Phrase((String) _parms.get(PHRASE));	
		
		String actualSize = (String) _parms.get(ACTUALSIZE);
		if(actualSize != null)
			_phrase.set_actualSize(actualSize);	
		
		String shortSize	= (String) _parms.get(SHORTSIZE);	
		if(shortSize != null)
			_phrase.set_shortSize(shortSize);	
		
		String longSize = (String) _parms.get(LONGSIZE);
		if(longSize != null)	
			_phrase.set_longSize(longSize);
		
		String colmHeight = (String) _parms.get(COLMHEIGHT);	
		if(colmHeight != null)
			_phrase.set_colmHeight(colmHeight);	
		
		return _phrase;
	}
	 

	/**
	 * Returns an empty string for a null or empty message so callers can append the result
	 * unconditionally; otherwise it returns one MESSAGE element with escaped attributes.
	 */
	public String populateMessage(String _msg, String msgnum)
	{
		StringBuffer sb = null;
		
		if("".equals(_msg) || _msg == null)
		{
			return "";
		}
		else
		{	
			sb = new StringBuffer();
			// For example, "a<b" with msgnum "001" gives <MESSAGE MSG="a&lt;b" MSGNBR="001">, a
			// newline, then </MESSAGE>.
			sb.append("<MESSAGE MSG=\"" + escapeXml(_msg));
			sb.append("\" MSGNBR=\"" + escapeXml(msgnum) + "\">");
			sb.append("\n");
			sb.append("</MESSAGE>\n");
			
			return sb.toString();
		}	
	}
	
	
	/**
	  * generates xml response for processed request
	 */
	public String populateResponse(Map _parms, String _msg)
	{		
		// Echoes the request parameters rather than a Phrase object, so the reply shows only what
		// the caller sent.
		String phrase			= (String) _parms.get(PHRASE);
		String actualSize		= (String) _parms.get(ACTUALSIZE);
		String shortSize 		= (String) _parms.get(SHORTSIZE);	
		String longSize			= (String) _parms.get(LONGSIZE);
		String colmHeight		= (String) _parms.get(COLMHEIGHT);
	
		StringBuffer sb = new StringBuffer();		
		
		sb.append(XML_HEADER);	
		sb.append("<PHRASE");
			sb.append(" PHRASE=\"" + escapeXml(phrase) + "\"");
			
			// Absent size parameters are left out of the element instead of being written empty,
			// while PHRASE is always written.
			if(actualSize != null)
				sb.append(" ACTUALSIZE=\"" + escapeXml(actualSize) + "\"");
			
			if(shortSize != null)
				sb.append(" SHORTSIZE=\"" + escapeXml(shortSize) + "\"");
		
			if(longSize != null)
				sb.append(" LONGSIZE=\"" + escapeXml(longSize) + "\"");
			
			if(colmHeight != null)
				sb.append(" COLMHEIGHT=\"" + escapeXml(colmHeight) + "\"");
		
		sb.append(">");	
		sb.append("\n");
		
		// Uses message number 001, where the Phrase-based replies use 000; an empty message adds
		// nothing between the tags.
		sb.append(populateMessage(_msg,"001"));
		
		sb.append("</PHRASE>\n");
		
		return sb.toString();
	}
	 

	/**
	  * generates xml response for an exception
	 */
	public String populateResponse(Exception _e)
	{	
		// Builds an ERROR document holding the escaped exception message and the full stack trace.
		StringBuffer sb = new StringBuffer();		
		
		sb.append(XML_HEADER);	

			sb.append("<ERROR>");
					
				sb.append("<MSG>" + escapeXml(_e.getMessage()) + "</MSG>");		
		
				sb.append("<DETAILS>");	
					
					StringWriter sw = new StringWriter();
					_e.printStackTrace(new PrintWriter(sw));
					
					// A stack trace may contain ]]>, which would end the CDATA section early, so
					// each occurrence is split across two sections: "a]]>b" becomes
					// "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b".
					sb.append("<![CDATA[" + sw.toString().replace("]]>", "]]]]><![CDATA[>") + "]]>");
					
				sb.append("</DETAILS>");
			
			sb.append("</ERROR>");
	
		return sb.toString();
	} 
	
	
	/**
	  * generates xml response for processed request
	 */
	public String populateListResponse(ArrayList phraseList, String _msg)
	{	
		StringBuffer sb = new StringBuffer();
		
		Phrase _phrase = null;
		
		sb.append(XML_HEADER);
		// maximumrecords and hasmorecords are always written empty; an empty list yields only the
		// opening and closing LIST tags.
		sb.append("<LIST type=\"phraseList\" maximumrecords=\"\"" + " hasmorecords=\"\">");
		
			for(int i = 0; i < phraseList.size(); i++)
			{			
				_phrase = (Phrase) phraseList.get(i);	
				
				// Attribute names here are lowercase, unlike the uppercase ones in the
				// single-phrase replies, and every element repeats the same message with number
				// 000.
				sb.append("\n<PHRASE ");
				
					sb.append(" phrase=\"" + escapeXml(_phrase.get_Phrase()) + "\"");
				
					sb.append(" actualsize=\"" + escapeXml(_phrase.get_actualSize()) + "\"");
				
					sb.append(" shortsize=\"" + escapeXml(_phrase.get_shortSize()) + "\"");
						
					sb.append(" longsize=\"" + escapeXml(_phrase.get_longSize()) + "\"");			
					
					sb.append(" colmheight=\"" + escapeXml(_phrase.get_colmHeight()) + "\"");		
				
				sb.append(">");
				sb.append("\n");
				
				sb.append(populateMessage(_msg,"000"));
				
				sb.append("</PHRASE>\n");
			}	
		
		sb.append("</LIST>");
	
		return sb.toString();
	}
	
	
	/**
	  * generates xml response for processed request
	 */
	public String populateResponse(Phrase _phrase, String _msg)
	{		
		StringBuffer sb = new StringBuffer();		
		
		sb.append(XML_HEADER);	
		// Writes all four size attributes from the Phrase, unlike the map-based overload, which
		// skips absent ones.
		sb.append("<PHRASE PHRASE=\"" + escapeXml(_phrase.get_Phrase()) + "\"");
				
			sb.append(" ACTUALSIZE=\"" + escapeXml(_phrase.get_actualSize()) + "\"");
		
			sb.append(" SHORTSIZE=\"" + escapeXml(_phrase.get_shortSize()) + "\"");
		
			sb.append(" LONGSIZE=\"" + escapeXml(_phrase.get_longSize()) + "\"");
			
			sb.append(" COLMHEIGHT=\"" + escapeXml(_phrase.get_colmHeight()) + "\"");
			
		sb.append(">");	
		sb.append("\n");
		
		sb.append(populateMessage(_msg,"000"));
		
		sb.append("</PHRASE>\n");
	
		return sb.toString();
	}


	/**
	  * encodes a value for use in xml text or attribute content
	 */
	private static String escapeXml(Object _value)
	{
		// Null passes through as null rather than as an empty string.
		if(_value == null)
			return null;
		String s = _value.toString();
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Replaces the five characters XML reserves, so the result can sit in element text or
			// in single- or double-quoted attributes; for example, Tom & "Jo" becomes Tom &amp;
			// &quot;Jo&quot;.
			switch(c)
			{
				case '&':  out.append("&amp;");  break;
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '"':  out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}

}
