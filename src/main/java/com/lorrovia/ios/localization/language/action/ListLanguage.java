/*
 * Handles a request to list languages in two steps that share state through instance fields.
 * execute reads the request parameters, builds a list request (maximum record count, language
 * criteria and an optional filter) and passes it to the language service under the caller's user
 * profile. It then keeps either the returned list or the caught exception. render turns those
 * fields into a LISTLANGUAGES XML document with one LIST node holding a child node per language,
 * so it relies on execute having run first on the same instance.
 */
package com.lorrovia.ios.localization.language.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.FilterParser;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.LanguageDataImpl;
import com.lorrovia.ios.localization.language.LanguageService;
import com.lorrovia.ios.localization.language.LanguageServiceException;
import com.lorrovia.ios.localization.language.LanguageServiceFactory;
import com.lorrovia.ios.localization.language.ListLanguageData;
import com.lorrovia.ios.localization.language.ListLanguageDataImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListLanguage extends GenericAction implements Action {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/action/Attic/ListLanguage.java,v 1.1.2.4 2007/04/04 17:56:53 devuser Exp $";
	private static final Log log = LogFactory.getLog(ListLanguage.class);

	private LanguageData m_languageData;
	/**
	 * Result of the service call; stays null when execute fails or the service returns nothing,
	 * and render then reports zero records.
	 */
	private ListLanguageData m_listLanguage;
	/**
	 * Any exception caught in execute, kept so that render can attach it to the LIST node instead
	 * of execute throwing it.
	 */
	private Exception m_exception;
	private String m_message;

	@Override
	public void execute(HttpServletRequest _request,
			HttpServletResponse _response) throws ActionException {
		Map stdParms = StdLocalizationParm.getLanguageStdParms();
		Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
		if (log.isDebugEnabled()) {
			log.debug("execute(): executing request");
			String logStr = LoggingHelper
					.formatHeader("REQUEST PARAMETERS")
					+ LoggingHelper.formatParameterMap(paramMap);
			log.debug("execute(): " + logStr);
		}

		// This sits outside the try, so a failure in getting the principal or creating the profile
		// propagates out of execute rather than being stored in m_exception.
		String rmid = _request.getUserPrincipal().getName();

		UserProfile up = AgentContainerFactory.getInstance().createUserProfile(
				rmid);

		ListLanguageDataImpl listLanguages = new ListLanguageDataImpl();
		// This starts as false on the request object; the value the client sees comes from the
		// service's result in render.
		listLanguages.setHasMoreRecords(false);
		String stringRecCount = (String) paramMap
				.get(StdParm.MaxRecordCount.id);

		try {
			// With no MaxRecordCount parameter the default is used; otherwise the text is parsed,
			// and a value such as "abc" throws NumberFormatException, which the catch below stores
			// so render shows zero records with that exception.
			if (stringRecCount == null) {
				if (log.isDebugEnabled()) {
					log.debug("execute(): using default "
							+ StdParm.MaxRecordCount.id + ": " + StdConst.defaultMaxRecords);
				}
				listLanguages.setMaxRecordCount(new Integer(StdConst.defaultMaxRecords));
			} else {
				listLanguages.setMaxRecordCount(new Integer(stringRecCount));
			}
			AttributeMapReader attributes = new AttributeMapReader(paramMap);
			// The language criteria are read from the same parameter map as the other request
			// values.
			m_languageData = LanguageDataImpl.createLanguageDTO(attributes);

			listLanguages.setLanguageData(m_languageData);
			String rawFilter = (String) paramMap.get(StdParm.Filter.id);
			// A filter is only set when the parameter is present; a parse failure falls into the
			// catch like any other error.
			if (rawFilter != null) {
				FilterParser parser = new FilterParser(rawFilter);
				listLanguages.setFilter(parser.parse());
				if (log.isDebugEnabled()) {
					log.debug("execute(): filter=" + listLanguages.getFilter());
				}
			}

			LanguageService languageService = LanguageServiceFactory
					.getLanguageService();
			m_listLanguage = languageService.listLanguage(listLanguages, up);

			if (log.isDebugEnabled()) {
				log.debug("execute(): request completed");
				StringBuffer logStr = new StringBuffer();
				logStr.append("execute(): ").append(
						LoggingHelper.formatHeader("LANGUAGE LIST DATA"))
						.append(
								m_listLanguage != null ? m_listLanguage
										.toString() : null);
				log.debug(logStr);
			}
		} catch (Exception e) {
			log.error(ExceptionLogFormatter.format(e));
			m_exception = e;
		}
	}

	@Override
	public void render(HttpServletRequest _request,
			HttpServletResponse _response) throws ActionException {
		if (log.isDebugEnabled()) {
			log.debug("render(): rendering response");
		}
		// The content type is set before getWriter is called, as the servlet API requires for it
		// to take effect.
		_response.setContentType("text/xml");
		ActionResult result = new ActionResult("LISTLANGUAGES");
		List<SimpleActionResultNode> resultNodeList = new ArrayList<SimpleActionResultNode>();
		SimpleActionResultNode languageListNode = new SimpleActionResultNode(
				"LIST");
		List<SimpleActionResultNode> listOfLanguages = new ArrayList<SimpleActionResultNode>();
		languageListNode.setException(m_exception);
		// Each count attribute falls back to a fixed value ("0" or "false") when there is no
		// result, for example after a failed execute.
		languageListNode.addAttribute(StdParm.NumRecords.id,
				(m_listLanguage == null ? "0" : m_listLanguage.getNumRecords()
						.toString()));
		languageListNode.addAttribute(
				StdParm.HasMoreRecords.id,
				(m_listLanguage == null ? "false" : m_listLanguage
						.hasMoreRecords().toString()));
		languageListNode.addAttribute(
				StdParm.MaxRecordCount.id,
				(m_listLanguage == null ? "0" : m_listLanguage
						.getMaxRecordCount().toString()));

		LanguageFormatter langFormatter = new LanguageFormatter();

		if (m_listLanguage != null) {
			SimpleActionResultNode oneLanguageNode = new SimpleActionResultNode(
					"LANGUAGE");

			// Each LanguageData in the result becomes its own node through LanguageFormatter, in
			// the order the service returned them.
			for (Iterator iter = m_listLanguage.getLanguageList().iterator(); iter
					.hasNext();) {
				LanguageData languageData = (LanguageData) iter.next();
				oneLanguageNode = langFormatter
						.createSimpleActionResultNode(languageData);
				listOfLanguages.add(oneLanguageNode);
			}
		}

		languageListNode.setChildNodes(listOfLanguages);
		resultNodeList.add(languageListNode);
		result.setNodeList(resultNodeList);
		// Unlike execute, failures while rendering or writing are rethrown wrapped in
		// LanguageServiceException.
		try {
			String resultXmlString = result.render();
			PrintWriter out = _response.getWriter();
			out.print(resultXmlString);
		} catch (Exception e) {
			log.error("Exception rendering List Language", e);
			throw new LanguageServiceException("Exception rendering List Language", e);
		}
	}

}
