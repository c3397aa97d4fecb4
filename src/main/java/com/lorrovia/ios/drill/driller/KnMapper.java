/*
 * Loads one product line's key-number definitions through a single DmeRequest when constructed and
 * keeps them in two maps, so either name can be translated to the other. Lookups never query
 * again. An unknown name throws IllegalValueException, and an AgentException from the query is
 * converted and thrown out of the constructor.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KnMapper
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/KnMapper.java,v 1.3.2.1.2.4 2008/02/01 19:52:28 devuser3 Exp $";

	private static Log log = LogFactory.getLog(KnMapper.class);

	private Map<String, String> knByShortName;
	private Map<String, String> knByLongName;

	public KnMapper(String productline)
	{
		log.debug("create new KnMapper for " + productline);
		knByShortName = new HashMap<String, String>(8192);
		knByLongName = new HashMap<String, String>(8192);

		try
		{
			DmeRequest dmeRequest = new DmeRequest("KnMapper", "GEN", "CFKEYNBR");
			dmeRequest.setIndexName("CKNSET1");
			// The product line is upper-cased before being used as the only key value.
			dmeRequest.setKeyValues(new String[] { productline.toUpperCase() });
			dmeRequest.setFieldNames(new String[] { "CFKeyNbr", "CFKeyNbrName" });

			Dme dme = new Dme();
			RecordSet recordSet = dme.executeRequest(dmeRequest);

			Iterator<Record> it = recordSet.iterator();
			while (it.hasNext())
			{
				Record record = it.next();
				// Both fields are trimmed, so lookups must use names without padding.
				String shortName = record.getFieldValue(recordSet.getFieldIndex("CFKeyNbr")).trim();
				String longName = record.getFieldValue(recordSet.getFieldIndex("CFKeyNbrName")).trim();
				// A repeated short or long name overwrites the earlier entry, so the two maps can
				// end up with different sizes.
				knByShortName.put(shortName, longName);
				knByLongName.put(longName, shortName);
			}
		}
		catch (AgentException e)
		{
			throw AgentExceptionConversionUtil.convertAgentException(e, "");
		}
		if (knByShortName == null)
			log.debug("short map is null");
		else
			log.debug("short map has " + knByShortName.size() + " entries");
	}

	/**
	 * Takes a long name and returns its short name.
	 */
	public String getKnShortName(String name)
	{
		String value = knByLongName.get(name);
		if (value == null)
		{
			throw new IllegalValueException("KeyNbr", name, "not defined");
		}
		return value;
	}

	/**
	 * Takes a short name and returns its long name.
	 */
	public String getKnLongName(String name)
	{
		String value = knByShortName.get(name);
		if (value == null)
		{
			throw new IllegalValueException("KeyNbr", name, "not defined");
		}
		return value;
	}

}
