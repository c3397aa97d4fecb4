/*
 * Keeps one process-wide cache of form rule collections, object rule collections and key-number
 * mappers, each in its own HashMap guarded by synchronizing on that map. A lookup turns a data
 * area into a product line, builds a key, and loads and stores the entry on the first miss. Failed
 * form and object loads fall back to the DEFAULT locale. The singleton registers itself with the
 * maintenance manager, whose doMaintenance calls swap out rule collections whose binary file has
 * changed, while refresh empties all three maps.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.drill.DrillException;
import com.lorrovia.ios.drill.rule.RuleConversionException;
import com.lorrovia.ios.util.maintenance.Maintainable;
import com.lorrovia.ios.util.maintenance.MaintenanceManager;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * class for storing internal drill rule cache
 */
public class DrillRuleCache implements Maintainable
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/DrillRuleCache.java,v 1.3.2.1.2.3 2008/02/01 19:50:47 devuser3 Exp $";

    private Log log = LogFactory.getLog(DrillRuleCache.class);

    /**
     * Form rule collections keyed by product line, system code and locale; every read or write
     * happens while holding this map's monitor.
     */
    private Map<RuleCollectionKey, DrillRuleCollection> m_formRuleCache = new HashMap<RuleCollectionKey, DrillRuleCollection>();

    private Map<RuleCollectionKey, DrillRuleCollection> m_objRuleCache = new HashMap<RuleCollectionKey, DrillRuleCollection>();

    /**
     * Key-number mappers keyed by product line name only; scheduled maintenance does not touch
     * them, so they are reloaded only after refresh.
     */
    private Map<String, KnMapper> m_knMapCache = new HashMap<String, KnMapper>();

    private static DrillRuleCache m_instance = null;

    /**
     * Registration happens once, when getInstance first builds the singleton, so maintenance calls
     * reach this single cache.
     */
    private DrillRuleCache()
    {
	MaintenanceManager m = MaintenanceManager.getInstance();
	m.register(this);
    }

    /**
     * Synchronized on the class so two first callers cannot each build and register an instance.
     */
    public static synchronized DrillRuleCache getInstance()
    {
	if (m_instance == null)
	{
	    m_instance = new DrillRuleCache();
	}
	return m_instance;
    }

    /**
     * Clears each map under its own lock instead of replacing it. Every collection and mapper
     * is loaded again on the next request for it.
     */
    public synchronized void refresh()
    {
	synchronized(m_formRuleCache) { m_formRuleCache.clear(); }
	synchronized(m_objRuleCache) { m_objRuleCache.clear(); }
	synchronized(m_knMapCache) { m_knMapCache.clear(); }
    }

    /** Perform scheduled cache maintenance.
     *
     * This is triggered through the MaintenanceManager.
     * Reload the dirty rule collections in both the formRuleCache
     * and the objRuleCache at this time.
     */
    @Override
    public void doMaintenance()
    {
	maintainCache(m_formRuleCache);
	maintainCache(m_objRuleCache);
    }

    /**
     * Holds the map's lock for the whole pass, so lookups on the same map wait until every entry
     * has been checked and any dirty one reloaded.
     */
    private void maintainCache(Map<RuleCollectionKey, DrillRuleCollection> cache )
    {
	synchronized(cache)
	{
	Iterator<? extends Map.Entry<RuleCollectionKey,DrillRuleCollection>> it = cache.entrySet().iterator();
	while (it.hasNext())
	{

	    Map.Entry<RuleCollectionKey,DrillRuleCollection> entry = it.next();
	    DrillRuleCollection ruleCollection = entry.getValue();
	    try
	    {
		if (log.isDebugEnabled()) log.debug("maintainCache: calling refresh for " + ruleCollection.toString());
		if (ruleCollection.isDirty())
		{
		    if (log.isInfoEnabled()) log.info("scheduled maintenance triggering refresh of " + ruleCollection.toString());
		    RuleCollectionKey key = entry.getKey();
		    if (ruleCollection instanceof FormRuleCollection)
		    {
			ruleCollection = new FormRuleCollection(key);
		    }
		    else if (ruleCollection instanceof ObjRuleCollection)
		    {
			ruleCollection = new ObjRuleCollection(key);
		    }
		    else
		    {
			log.error("DrillRuleCache: unknown rule collection " + ruleCollection.toString());
		    }
		    // setValue replaces the value of an existing entry without changing the map's
		    // structure, so iteration continues. When the type is unknown the same collection is
		    // stored back and stays dirty for the next pass.
		    entry.setValue(ruleCollection);
		}
	    }
	    catch (RuleConversionException e)
	    {
		// A failed reload leaves the old collection in place; it stays dirty and is retried at the
		// next maintenance.
		if (log.isErrorEnabled()) log.error("DrillRuleCache: problem refreshing", e);
	    }
	}
	}
    }

    /**
     * Example: if dataArea maps to product line PL and loading PL/AP/fr_FR fails, the error is
     * logged and the call repeats with locale DEFAULT; a failure there throws DrillException. A
     * successful fallback is cached only under the DEFAULT key, so later requests for fr_FR try
     * the load again before falling back.
     */
    public FormRuleCollection getFormRuleCollection(String dataArea, String systemCode, String locale) throws ActionException
    {
	String productLine = getProductLine(dataArea);
	RuleCollectionKey key = new FormRuleCollectionKey(productLine, systemCode, locale);
	FormRuleCollection frc = null;

	synchronized(m_formRuleCache)
	{
	if (m_formRuleCache.containsKey(key))
	{
	    if (log.isTraceEnabled()) log.trace("returning form rule collection " + key + " from cache");
	    frc = (FormRuleCollection) m_formRuleCache.get(key);
	}
	else
	{
	    synchronized(m_formRuleCache)
	    {
		if (m_formRuleCache.containsKey(key))
		{
		    // another thread created the collection while we were
		    // waiting on the synchronized block
		    frc = (FormRuleCollection) m_formRuleCache.get(key);
		}
		else
		{
		    try
		    {
			// The constructor loads the rules from the binary and XML files while this lock is
			// held, so other callers of this map wait for the load.
			frc = new FormRuleCollection(key);
			if (log.isTraceEnabled()) log.trace("adding form rule collection " + key + " to cache");
			m_formRuleCache.put(key, frc);
		    }
		    catch (RuleConversionException e)
		    {
			log.error("could not create form rule collection " + key, e);

			// if we can't find the forms rules for the supplied
			// locale, retry with the default locale
			if (locale.equals("DEFAULT"))
			{
			    throw new DrillException("Error loading default drill form rule collection (SR) for " + key.toString(), e);
			}

			frc = getFormRuleCollection(key.getProductLine(), key.getSystemCode(), "DEFAULT");
		    }
		}
	    }
	}
	}

	return frc;
    }

    /**
     * Same lookup, fallback and caching as getFormRuleCollection, with keys built from product
     * line and locale only, no system code.
     */
    public ObjRuleCollection getObjRuleCollection(String dataArea, String locale) throws ActionException
    {
	String productLine = getProductLine(dataArea);
	RuleCollectionKey key = new ObjRuleCollectionKey(productLine, locale);
	ObjRuleCollection orc = null;

	synchronized(m_objRuleCache)
	{
	if (m_objRuleCache.containsKey(key))
	{
	    if (log.isTraceEnabled()) log.trace("returning object rule collection " + key + " from cache");
	    orc = (ObjRuleCollection) m_objRuleCache.get(key);
	}
	else
	{
	    synchronized(m_objRuleCache)
	    {
		if (m_objRuleCache.containsKey(key))
		{
		    // another thread created the collection while we were
		    // waiting on the synchronized block
		    orc = (ObjRuleCollection) m_objRuleCache.get(key);
		}
		else
		{
		    try
		    {
			orc = new ObjRuleCollection(key);
			if (log.isTraceEnabled()) log.trace("adding object rule collection " + key + " to cache");
			m_objRuleCache.put(key, orc);
		    }
		    catch (RuleConversionException e)
		    {
			log.error("could not create obj rule collection " + key, e);

			// if we can't find the object rules for the supplied
			// locale, retry with the default locale
			if (locale.equals("DEFAULT"))
			{
			    throw new DrillException("Error loading default drill object rule collection (OR) for " + key.toString(), e);
			}

			orc = getObjRuleCollection(key.getProductLine(), "DEFAULT");
		    }
		}
	    }
	}
	}

	return orc;
    }

    /**
     * No locale fallback or exception handling here: if building the mapper throws, nothing is
     * cached and the exception reaches the caller.
     */
    public KnMapper getKnMap(String dataArea) throws ActionException
    {
	String productline = getProductLine(dataArea);
	KnMapper map = null;
	synchronized(m_knMapCache)
	{
	if (m_knMapCache.containsKey(productline))
	{
	    if (log.isTraceEnabled()) log.trace("returning kn map collection for " + productline + " from cache");
	    map = m_knMapCache.get(productline);
	}
	else
	{
	    synchronized(m_knMapCache)
	    {
		if (m_knMapCache.containsKey(productline))
		{
		    // another thread created the collection while we were
		    // waiting on the synchronized block
		    map = m_knMapCache.get(productline);
		}
		else
		{
		    map = new KnMapper(productline);
		    if (log.isTraceEnabled()) log.trace("adding kn map collection " + productline + " to cache");
		    m_knMapCache.put(productline, map);
		}
	    }
	}
	}

	return map;
    }

    /**
     * Every cache key is built from the resolved product line name, not the raw data area.
     */
    private String getProductLine(String dataArea) throws ActionException
    {
	return Dictionary.getProductLineName(dataArea);
    }
}
