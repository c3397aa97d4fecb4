/*
 * Replaces a user's stored list of SrmodData for one drill rule. The first item supplies the data
 * area, rule id and system code, which are used to fetch the rule from DrillRuleCache. The user's
 * existing rows are deleted, and the new list is saved only if it differs from the rule's standard
 * display fields. Because the delete comes first, a list that matches the standard leaves nothing
 * stored.
 */
package com.lorrovia.ios.drill.srmod.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.drill.driller.DrillRuleCache;
import com.lorrovia.ios.drill.driller.FormRuleCollection;
import com.lorrovia.ios.drill.exceptions.SrmodException;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.KnSelect;
import com.lorrovia.ios.drill.srmod.SrmodDAO;
import com.lorrovia.ios.drill.srmod.SrmodDAOImpl;
import com.lorrovia.ios.drill.srmod.SrmodData;
import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SrmodUpdater
{
	private List<SrmodData> m_SrmodRequest;

	private UserProfile m_UserProfile;

	private static final Log log = LogFactory.getLog( SrmodUpdater.class );

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/impl/Attic/SrmodUpdater.java,v 1.1.4.1.2.3 2007/06/26 17:02:23 devone Exp $";

	public SrmodUpdater(List<SrmodData> request, UserProfile _userProfile)
	{
		m_SrmodRequest = request;
		m_UserProfile = _userProfile;
	}


	public String updateSrmod()
	throws SrmodException
	{
		if ( log.isDebugEnabled() )
		{
			log.debug( "updateSrmod(): processing request" );
			StringBuffer logStr = new StringBuffer();
			logStr.append("updateSrmod(): updating ");
			logStr.append(( m_SrmodRequest != null ) ? m_SrmodRequest.size() : "0");
			logStr.append(" SrmodData items");
			log.debug( logStr );
		}

		boolean sameAsStd = true;
		String prodLine = "";
		// The list must hold at least one item, because get(0) throws otherwise. Only this first
		// item's keys are used for the whole list.
		SrmodData srmodData = m_SrmodRequest.get(0);
		String dataArea = srmodData.getProdLine();
		try
		{
			// The data area is mapped to a product line name. A missing dictionary becomes
			// ComponentNotFoundException.
			prodLine = Dictionary.getProductLineName(dataArea);
		} catch (DictionaryNotFoundException e)
		{
			throw new ComponentNotFoundException("Dictionary","SrmodUpdater:updateSrmod():could not find dictionary to retrieve product line." ,e);
		}

		String ruleId     = srmodData.getRuleId();
		String sysCode 	  = srmodData.getSystemCode();

		List locales = null;

		try
		{
			locales = m_UserProfile.getAttributes("Locale");
			String locale = "DEFAULT";
			// The first Locale attribute is used, falling back to "DEFAULT" when the profile has
			// none.
			if (locales.size() > 0)
			{
				locale = (String) locales.get(0);
			}

			DrillRuleCache cache = DrillRuleCache.getInstance();
			FormRuleCollection frc = cache.getFormRuleCollection(prodLine, sysCode, locale);
			// The cast requires the rule to be a KnSelect. A null result means the id is unknown
			// for this product line, system code and locale.
			KnSelect rule = (KnSelect) frc.getRuleById(ruleId, dataArea, m_UserProfile);
			if (rule == null)
			{
				throw new ComponentNotFoundException("RuleId", "SrmodUpdater:updateSrmod(): drill rule not found: " + ruleId);
			}

			SrmodDAO srmodDAO = new SrmodDAOImpl(m_UserProfile.getId());

			try
			{
				// RecordNotFoundException only means nothing was stored yet, so it is logged and
				// the update continues.
				srmodDAO.deleteSrmodData(srmodData);
			} catch (RecordNotFoundException e)
			{
				log.debug("SrmodUpdater:updateSrmod(): no existing records to delete");
			}

			DrillField[] displayFields = rule.getDisplayFields();
			// When the counts differ the list cannot equal the standard one, so it is saved
			// without a field-by-field check.
			if (displayFields.length != m_SrmodRequest.size())
			{
				srmodDAO.addSrmodData(m_SrmodRequest);
			}
			else
			{
				// Fields are compared by position, and the loop stops at the first mismatch.
				// Example: the standard is (A,"Name"),(B,"Date") and the request is
				// (A,"Name"),(B,"Due"). At i=1 the label differs, so the list is saved. The same
				// fields in a different order also count as different.
				for (int i=0;i<displayFields.length && sameAsStd;i++)
				{
					srmodData = m_SrmodRequest.get(i);
					String colName = srmodData.getColumnName();
					String colLabel = srmodData.getLabel();

					if (!displayFields[i].dbName.equals(colName)
						|| !displayFields[i].label.equals(colLabel))
					{
						sameAsStd = false;
					}
				}
				if (!sameAsStd)
				{
					srmodDAO.addSrmodData(m_SrmodRequest);
				}

			}

			return "Update Srmod Completed Successfully." ;
		} catch (AgentException ae)
		{
			throw AgentExceptionConversionUtil.convertAgentException(ae,"SrmodUpdater:updateSrmod():");
		} catch (ActionException e)
		{
			throw new ComponentNotFoundException("Form Rule Collection", "SrmodUpdater:updateSrmod():could not get form rule collection for prodline " + prodLine, e);	
		}

	}
}
