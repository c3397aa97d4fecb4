/*
 * Picks the attachment drill rule that matches a category and user-defined type for one file. The
 * constructor fetches, from the shared DrillRuleCache, the object rule collection for a data area
 * and the user's locale, then keeps its list for the file, data area and user; findAttachmentRule
 * scans that list. Construction fails with ComponentNotFoundException or a converted agent
 * exception, so a built instance holds the list getListForFile returned.
 */
package com.lorrovia.ios.attachments.impl.dao;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.drill.driller.DrillRuleCache;
import com.lorrovia.ios.drill.driller.ObjRuleCollection;
import com.lorrovia.ios.drill.rule.Attachment;
import com.lorrovia.ios.drill.rule.CommentAttachment;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.drill.rule.UrlAttachment;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rule(s) matching for the object models.
 */
public class AttachmentRule
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dao/Attic/AttachmentRule.java,v 1.1.2.2 2007/10/30 19:43:53 jdoe Exp $";
    
    // logger
    private static Log log = LogFactory.getLog( AttachmentRule.class );
    
    /** Cache of drill rule collections */
    private DrillRuleCache ruleCache = DrillRuleCache.getInstance();
    
    /**
     * Rule collection for the data area and locale, kept after construction.
     */
    private ObjRuleCollection orc;

    /** List of object rules for this particular file */
    private List m_objRules;

    /**
     * Constructor for this class
     * @param dataArea The data area for which attachment rules need to be read
     */
    public AttachmentRule(String dataArea, String fileName, UserProfile userProfile)
    {
        // A null profile is rejected before any cache access.
        m_userProfile = userProfile;
        if ( m_userProfile == null )
            throw new ComponentNotFoundException( "userProfile",
            "AttachmentRule:AttachmentRule():User Profile not valid." );

        String locale = "DEFAULT";
        try {
        	List locales = m_userProfile.getAttributes("Locale");
        	// The first Locale attribute is used; with none, DEFAULT.
        	locale = locales.size() > 0 ? (String)locales.get(0) : "DEFAULT";
            orc = ruleCache.getObjRuleCollection( dataArea, locale );
            m_objRules = orc.getListForFile(fileName, dataArea, m_userProfile);
        } catch ( AgentException ae ) { // in case UserProfile methods fail
            throw AgentExceptionConversionUtil.convertAgentException(ae,"AttachmentRule:AttachmentRule():");
        }
        catch (ActionException e) {
        	throw new ComponentNotFoundException( "Object Rule Collection",
        			"AttachmentRule:AttachmentRule():could not get object rule collection for dataArea "+ dataArea, e);
        }
    }

    /**
     * Returns the first rule in list order that matches, or null when none does; a null type
     * throws NullPointerException once a rule of the right category is reached.
     */
    public Attachment findAttachmentRule(String dataArea, String fileName, StdConst.AttachmentCategory category, String type) {

        Iterator objRuleIterator = m_objRules.iterator();

        while ( objRuleIterator.hasNext() ) {
            DrillRule oRule = (DrillRule)objRuleIterator.next();

            RuleType ruleType = oRule.getType();
            if (log.isDebugEnabled()) {
                log.debug("title=" + oRule.title + ", id=" + oRule.id + ", type=" + ruleType);
            }
            // Only COMMENT and URL rules are candidates, and the rule class must agree with the
            // category: commentAtch needs CommentAttachment, urlAtch needs UrlAttachment, and any
            // other category never matches.
            if (ruleType == RuleType.COMMENT  ||  ruleType == RuleType.URL) {
                if ((category == StdConst.AttachmentCategory.commentAtch  &&  oRule instanceof CommentAttachment) ||
                    (category == StdConst.AttachmentCategory.urlAtch  &&  oRule instanceof UrlAttachment)) {
                    // The type match is exact and case-sensitive against userDefinedType.
                    if (type.equals(((Attachment)oRule).userDefinedType)) {
                        return (Attachment)oRule;
                    }
                }
            }
        }

        return null;
    }
    /** Current UserProfile; set by constructor */
    private UserProfile				m_userProfile;

}
