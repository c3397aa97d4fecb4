package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.KnRule;
import com.lorrovia.ios.drill.rule.RuleConversionException;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.drill.rule.builder.BinaryRuleReader;
import com.lorrovia.ios.drill.rule.builder.RuleLoader;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormRuleCollection extends DrillRuleCollection
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/FormRuleCollection.java,v 1.3.2.1.2.7 2009/06/24 21:08:57 devuser1 Exp $";

	private Map<RuleType, Map<String, List>> m_rulesByType;

	/* package */ FormRuleCollection(RuleCollectionKey key) throws RuleConversionException
	{
		super(key);

		// loadRawList casts the key to FormRuleCollectionKey, so any other key type is rejected
		// first.
		if (!(key instanceof FormRuleCollectionKey))
			throw new RuleConversionException("supplied key is not of type FormRuleCollectionKey");

		// Loading happens in the constructor. A RuleConversionException stops the object from
		// being built, so a cache never holds a half-loaded collection.
		loadRawList();
	}

	@Override
	/* package */ void loadRawList() throws RuleConversionException
	{
		BinaryRuleReader reader = new BinaryRuleReader(productLine, language);
		Map binaryRules = reader.getFormRules(key);

		// load the XML rule list as well, and append it to the binary rules
		RuleLoader loader = new RuleLoader(productLine);
		Map<String, KnRule> additionalRules = loader.getXmlFormRules((FormRuleCollectionKey) key);


		// we want to preserve the order of the elements.
		m_rulesById = new LinkedHashMap<String,DrillRule>(binaryRules);
		// Binary rules come first. An XML rule with an id already present replaces the binary rule
		// but keeps its position in the order.
		m_rulesById.putAll(additionalRules);


		// build a map of all triggers available for each rule type.
		// The info in this map is used to do fast lookups of rules
		// that contain a given trigger.
		// The structure of this map is that it maps from a rule
		// type into a map of triggers.  Each trigger key in turn
		// has a value that is a list of all KnRule objects of that
		// type that reference that trigger.

		m_rulesByType = new HashMap<RuleType, Map<String,List>>();

		Iterator rli = m_rulesById.values().iterator();
		while (rli.hasNext())
		{
			// Every rule here must be a KnRule, or this cast throws ClassCastException.
			KnRule rule = (KnRule) rli.next();
			Map<String, List> typeTriggers = m_rulesByType.get(rule.getType());
			if (null == typeTriggers)
			{
				typeTriggers = new HashMap<String,  List>();
				m_rulesByType.put(rule.getType(), typeTriggers);
			}
 
			Iterator triggers = rule.getTriggerListIterator();
			while (triggers.hasNext())
			{
				RuleKey key = (RuleKey) triggers.next();
				// Triggers are indexed by their toString form, so getListForType must be given
				// that same string.
				List<KnRule> triggerRules = typeTriggers.get(key.toString());
				if (null == triggerRules)
				{
					triggerRules = new ArrayList<KnRule>();
					typeTriggers.put(key.toString(), triggerRules);
				}

				// A rule with several triggers goes into each trigger's list, and a repeated
				// trigger adds it twice.
				triggerRules.add(rule);
			}
		}
	}

	public List<DrillRule> getListForType(String triggerValue, RuleType ruleType, String dataArea, UserProfile userProfile) throws ActionException
	{
	    return getListForType(triggerValue,ruleType,dataArea,userProfile,true);
	}
	/**
	 * Always returns a new list, never null, in load order. It is empty when nothing matches or
	 * when every match is secured.
	 */
	public List<DrillRule> getListForType(String triggerValue, RuleType ruleType, String dataArea, UserProfile userProfile, boolean checkSecurity) throws ActionException
	{
		if (log.isTraceEnabled()) log.trace("triggerValue=" + triggerValue + ", ruleType=" + ruleType.toString());

		boolean ruleExists = false;
		boolean allSecured = true;
		List<DrillRule> availableRules = new ArrayList<DrillRule>();

		Map typeTriggers = m_rulesByType.get(ruleType);
		if (null != typeTriggers)
		{
			List triggerRules = (List) typeTriggers.get(triggerValue);

			// even if the triggers list is non-existent or empty, we want
			// to return an empty list
			if ((null != triggerRules) && (!triggerRules.isEmpty()))
			{
				ruleExists = true;
				Iterator rules = triggerRules.iterator();
				while (rules.hasNext())
				{
					DrillRule rule = (DrillRule) rules.next();

					if (checkSecurity)
					{
					    if (isSecured(rule, dataArea, userProfile) == false)
					    {
						allSecured = false;
						availableRules.add(rule);
					    }
					}
					else
					{
					    allSecured=false;
					    availableRules.add(rule);
					}
				}
			}
		}

		// Logged only when rules exist for the trigger but none passed the security check. The
		// caller still gets an empty list.
		if (ruleExists && allSecured)
		{
			if (log.isInfoEnabled()) log.info("triggerValue=" + triggerValue + ", ruleType=" + ruleType.toString() + "; all rules secured");
		}

		return availableRules;
	}
}
