/*
 * Base for cached drill rule sets: a subclass's loadRawList fills the rule map by id, and callers
 * look rules up by id with an optional per-user check through the security runtime. The creation
 * time recorded in the constructor lets isDirty tell the cache when the key's base binary file has
 * been modified since the collection was built.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.DrillException;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.RuleConversionException;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DrillRuleCollection
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/DrillRuleCollection.java,v 1.1.4.1.2.4 2009/06/24 21:08:57 devuser1 Exp $";

    protected final Log log;

    protected final RuleCollectionKey key ;

    protected final String productLine;

    protected final String language;

    /**
     * Filled by the subclass's loadRawList and read directly by every getter, so it must be set
     * before any lookup.
     */
    protected Map<String,DrillRule> m_rulesById;

    /**
     * Set in the constructor, before the subclass loads its files, and compared in isDirty with
     * the binary file's modification time.
     */
    private long m_createTime;

    private final IosSecurityRuntime securityRuntime = IosSecurityFactory.getInstance();

    DrillRuleCollection(RuleCollectionKey key)
    {
	this.key = key;
	productLine = key.getProductLine();
	language = key.getLanguage();
	log = LogFactory.getLog(this.getClass());
	m_createTime = System.currentTimeMillis();
    }

    abstract void loadRawList() throws RuleConversionException;

    Collection<DrillRule> getRawList()
    {
	return m_rulesById.values();
    }

    /**
     * Throws NO_RULE when the id is unknown, when the rule is secured for this user, or when it
     * has another type, so callers never get null from here.
     */
    DrillRule getRuleById(RuleType ruleType, String id, String dataArea, UserProfile userProfile) throws ActionException
    {
	DrillRule rule = getRuleById(id, dataArea, userProfile);
	if (rule != null && rule.getType() == ruleType)
	{
	    return rule;
	}

	throw new DrillException("NO_RULE",new String[]{
				Driller.ERRMSG_PRODUCT_LINE + "=" + dataArea + ", " +
				Driller.ERRMSG_RULE_TYPE + "=" + ruleType.getParmValue() + ", " +
				Driller.ERRMSG_RULE_ID + "=" + id});
    }

    public DrillRule getRuleById(String id, String dataArea, UserProfile userProfile) throws ActionException
    {
	return getRuleById(id,dataArea,userProfile,true);
    }
    /**
     * Returns null both for an unknown id and, when checkSecurity is true, for a rule the user may
     * not access, so callers cannot tell the two apart.
     */
    public DrillRule getRuleById(String id, String dataArea, UserProfile userProfile, boolean checkSecurity) throws ActionException
    {
	DrillRule rule = m_rulesById.get(id);
	if (checkSecurity)
	{
	    if ((rule != null) && (isSecured(rule,dataArea,userProfile)==false))
	    {
		return rule;
	    }
	}
	else
	{
	    if (rule != null)
	    {
		return rule;
	    }

	}
	return null;
    }

    boolean isSecured(DrillRule rule, String dataArea, UserProfile userProfile) throws IosSecurityException
    {
	boolean secured=true;
	/* check fine grained security */
	IosSecurityResult securityResult = securityRuntime.isDrillSecured(dataArea,rule,userProfile);
	// Only a no-access result secures the rule; any other result leaves it available.
	secured=( securityResult.isNoAccess() ) ? true : false ;
	if (log.isDebugEnabled()) log.debug("rule.id="+rule.id+" secured="+secured);
	return secured;
    }

    public boolean isDirty()
    {
	if (log.isDebugEnabled()) log.debug("isDirty: checking timestamps for " + key.getBinaryBaseFileAbsoluteName());
	File binaryFile = new File(key.getBinaryBaseFileAbsoluteName());
	// File.lastModified returns 0 for a missing file, so a missing file never marks the collection
	// dirty; the >= test also counts a change made in the same millisecond as creation.
	if (binaryFile.lastModified() >= m_createTime)
	{
	    if (log.isDebugEnabled()) log.debug("isDirty: collection " + key.toString() + " is older than binary file " + key.getBinaryFileAbsoluteName() + "\n" +
					"binary file last modified: " + binaryFile.lastModified() + " collection created: " + m_createTime);
	    return true;
	}
	return false;
    }

    @Override
    public String toString()
    {
	return key.toString();
    }
}
