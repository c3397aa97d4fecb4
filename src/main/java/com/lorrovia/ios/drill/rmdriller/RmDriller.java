/*
 * Serves drill-down select lists for a fixed set of field triggers (category, data area,
 * distribution group, job, job queue, locale, printer, product line, system code, user name and
 * tokens). Each list comes back as one page of lines plus call strings for the next, previous and
 * find-next pages. doRequest picks the rule for the trigger and dispatches to a build method. Most
 * build methods read records through Dme in chunks of DEFAULT_MAX, drop rows the security runtime
 * denies, stop after max lines, and turn the keys where they stopped into links via
 * createFirstPageRefs, createLastPageRefs and createPageMap. Data areas and user names are paged
 * over in-memory lists instead. Per-request values live in instance fields (trigger, keyUsage,
 * filterFields, filter, hasFindNext, dataArea, filterObj, basePagingMap), so they carry from one
 * call to the next on the same instance.
 */
package com.lorrovia.ios.drill.rmdriller;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.AgentRuntimeException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.impl.IllegalFilterException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.FieldHelper;
import com.lorrovia.ios.dig.db.MetaData;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.drill.DrillException;
import com.lorrovia.ios.drill.DrillReturn;
import com.lorrovia.ios.drill.DrillReturnLine;
import com.lorrovia.ios.drill.IDriller;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.drill.rule.ReturnField;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.groups.printer.PrinterGroup;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawrm.util.JNIUtil;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.jnilauntdll.JniLauntdll;
import com.lorrovia.rdtech.shared.action.async.AsyncActionStatus;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.type.SizedString;
import com.lorrovia.util.StringUtil;
import com.lorrovia.util.eli.txlt.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements IDriller. doRequest builds the list. getStatus, getProgress and cancel report on or
 * stop the Dme held in the dme field, which most queries run through.
 */
public class RmDriller implements IDriller
{
	/**
	 * Flag value compared with request parameters such as prevPage and isFilter, and written back
	 * into page links. Any other value, or a missing one, counts as false.
	 */
	private static final String TRUE = "1";
	/**
	 * Find or filter expression from the request's findFld parameter, set by getFirstRecordSet,
	 * buildTokenSelect or buildUserNameSelect. createPageMap copies it into links, and
	 * appendForcedFilter may extend it with "&" and a fixed condition.
	 */
	private String filterFields;
	/**
	 * isFilter value of the current request. When it equals TRUE the expression narrows the list
	 * to matching rows. Otherwise the expression only positions the list at its first match (find
	 * mode).
	 */
	private String filter;
	/**
	 * Parsed filter used only by the user-name list. While it is null, isValid accepts every entry
	 * and findStartingName does no filter search.
	 */
	private SimpleDrillFilter filterObj = null;
	/**
	 * Data area taken from the request or the rule keys by the job-name and system-code selects,
	 * then used in their row checks.
	 */
	private String dataArea;
	private String trigger; 
	private String ruleId;
	private String keyUsage;
	/**
	 * Set to true by getFirstRecordSet when a find located a match, and by buildUserNameSelect.
	 * createFirstPageRefs adds a find-next link only while it is true.
	 */
	private boolean hasFindNext;
	/**
	 * When not null, these extra parameters are merged into basePagingMap, so every page link
	 * built afterwards carries them.
	 */
	private Map<String, String> pagingKeys;
	/**
	 * Context parameters common to all page links of a request. It is built on the first
	 * createPageMap call and reused afterwards; each link works on its own copy.
	 */
	private Map<String, String> basePagingMap;	
	/**
	 * Per-user-group cache of sorted, access-checked user name lists. Repeat drills for the same
	 * group skip the database walk in storeUserNameList.
	 */
	private LawsonCache<String, List<UserNameData>> userNameCache = null;

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rmdriller/Attic/RmDriller.java,v 1.1.4.1.2.30 2009/11/03 09:12:16 builduser Exp $";
   
	private static final Log LOG = LogFactory.getLog(RmDriller.class);

	/**
	 * Trigger names compared against the keyNbr parameter in doRequest. Several also serve as
	 * request or return-value keys: CFK_PRODUCTLINE and CFK_USERNAME are copied into page links,
	 * and CFK_JOBDESCRIPTION keys a job's description return value.
	 */
	public static final String CFK_CATEGORY =		"@ct";
	public static final String CFK_DATAAREA =		"@da";
	public static final String CFK_DISTGROUP =		"@dg";
	public static final String CFK_LOCALE =			"@lc";
	public static final String CFK_LONGNAME =		"@ln";
	public static final String CFK_JOBDESCRIPTION =	"@jd";
	public static final String CFK_JOBNAME =		"@jn";
	public static final String CFK_JOBQUEUE =		"@jq";
	public static final String CFK_MULTIJOBNAME =	"@mj";
	public static final String CFK_PRINTER =		"@pt";
	public static final String CFK_PRODUCTLINE =	"@pl";
	public static final String CFK_SYSTEMCODE =		"@sc";
	public static final String CFK_TOKEN = 			"@tk";
	public static final String CFK_USERNAME =		"@un";

	public static final String PROGRAM_NAME =		"RmDriller";
	/**
	 * Sentinel kept as the last element of checkedGroups. getUsersInGroup keeps walking the list
	 * until it reaches this entry, and inserts newly found groups just before it.
	 */
	public static final String ENDOFLIST =			"@__@";
	/**
	 * Size of each Dme fetch. In every paging loop, a fetched record set smaller than this is
	 * taken as the end of the data.
	 */
	public static final String DEFAULT_MAX =		"10";
	/**
	 * First argument of every DrillReturn.makeCallString call, so all page, previous and find-next
	 * links target the same system.
	 */
	public static final String SYSTEM_NAME =		"Erp";
	/**
	 * Filter field names that isValid recognises, compared case-insensitively against the parsed
	 * filter's field name.
	 */
	public static final String USERNAME_FLD =		"UserName";
	public static final String LONGNAME_FLD =		"LongName";

	/**
	 * Rebuilt on each getUsersInGroup call, so it only ever holds the groups found during the
	 * latest walk.
	 */
	private ArrayList<String> checkedGroups;	// holds list of groups already reviewed for certain  security schemes
	/**
	 * Byte.toString prints the decimal code of the character, so these are "85" for 'U' and "71"
	 * for 'G'. getUsersInGroup compares the USERGRPDTL TYPE field against USER_TYPE as a string.
	 */
	private static final String USER_TYPE = Byte.toString( (byte) 'U' );
	private static final String USER_GROUP_TYPE = Byte.toString( (byte) 'G' );
	/**
	 * Read once when the class loads. When true, user names are converted to and from display
	 * names through JniLauntdll, and users whose display name equals their user name are left out
	 * of the user list.
	 */
	private static final boolean IS_WINDOWS =  (System.getProperty("os.name").toLowerCase().indexOf("window") != -1);

	/**
	 * Every access check in this class goes through this runtime. An isNoAccess() result removes
	 * the item from the list being built.
	 */
	private final  IosSecurityRuntime securityRuntime = IosSecurityFactory.getInstance();
	/**
	 * Shared by most queries in this class and by getStatus, getProgress and cancel.
	 * getUserNameFieldHelpers runs its metadata request on a separate Dme, which these methods do
	 * not see.
	 */
	private Dme dme;
	
	// types of token secured items
	public static enum Type{ APPLICATION, BATCH, UNIVERSE, USER };
	
	/**
	 * Creates the Dme up front, so the status, progress and cancel methods act on it even before
	 * doRequest runs.
	 */
	public RmDriller()
	{
		super();
		dme = new Dme();
	}

	/**
	 * The rules for the trigger are checked twice: first that any exist, then that some exist for
	 * the user's first language. With exactly one rule, the trigger name picks the build method.
	 * With several, the caller must name one through ruleId, and only the four token rules are
	 * accepted. Every unmatched case raises DrillException NO_RULE, with the trigger and, where
	 * known, the rule id as arguments.
	 */
	@Override
	public DrillReturn doRequest(Map<String, Object> request) throws DrillException, ActionException {
			
		// Kept in a field because prepareDmeRequest, createPageMap and createSimpleRefs read the
		// trigger without receiving it as an argument.
		trigger = (String) request.get(StdParm.keyNbr.id);
		// "PARAM" makes createPageMap write link keys as separate SK1..SKn parameters; any other
		// value writes them as one StartKey string.
		keyUsage = (String) request.get(StdParm.KeyUsage.id);
		String max = (String) request.get(StdParm.MaxRecords.id);
    
		// Each build method parses max with Integer.parseInt, so the request value must be a
		// decimal number. When it is absent, pages hold 25 lines.
		if (max == null) { 
			max = "25"; 
		}

		// The profile is stored in the request under the plain key "user"; getUserProfile reads it
		// back the same way.
		UserProfile user = getUserProfile(request);

		/**
		 * lists of effective languages aren't supported, so the first language is used.
		 */
		List languages = user.getAttributes("Language");
		// Stays empty when the user has no Language attribute. The rule lookups and
		// buildTokenSelect then receive the empty string.
		String language = "";
		if (languages.size() > 0) {
			language = (String) languages.get(0);
		}
    
		/**
		 * Do I have rules for this trigger?
		 */
		if (!RmDrillRule.hasRulesForTrigger(trigger)) { 
			if (LOG.isWarnEnabled()) {
				LOG.warn("No rules for trigger :" + trigger);
			}
            
			throw new DrillException("NO_RULE", 
					new String[] {StdParm.keyNbr.id +"="+ trigger});
		}
    
		/**
		 * Do I have rules that can be used for this user?
		 */
		List<RmDrillRule> rules = RmDrillRule.getRmDrillRules(trigger, language);
    	
		if ((rules == null) || (rules.isEmpty())) { 
			if (LOG.isWarnEnabled()) {
				LOG.warn(new StringBuilder().append("Empty rules for trigger :").append(trigger).toString());
			}
			throw new DrillException("NO_RULE", new String[] {StdParm.keyNbr.id +"="+ trigger});
		}
    
		DrillReturn drillReturn;
		
		/*
		 * if only 1 rule is returned for this rule trigger then we only have to make sure 
		 * the context is met for this rule. if there are multiple rules use the rule  
		 * passed in by the caller.
		 */
		
		if (rules.size() == 1) {
			
			// A single rule means the context alone decides the list. Triggers without a branch
			// below, such as CFK_TOKEN, CFK_LONGNAME or CFK_JOBDESCRIPTION, fall through to
			// NO_RULE.
			RmDrillRule rule = rules.get(0);
		
			if (trigger.equals(CFK_CATEGORY))
				drillReturn = buildCategorySelect(rule, request, max);

			else if (trigger.equals(CFK_DATAAREA))
				drillReturn = buildDataAreaSelect(rule, request, max);

			else if (trigger.equals(CFK_DISTGROUP))
				drillReturn = buildDistributionGroupSelect(rule, request, max);

			else if (trigger.equals(CFK_JOBNAME))
				drillReturn = buildJobNameSelect(rule, language, request, false, max);

			else if (trigger.equals(CFK_JOBQUEUE))
				drillReturn = buildJobQueueSelect(rule, request, max);

			else if (trigger.equals(CFK_LOCALE))
				drillReturn = buildLocaleSelect(rule, request, max);

			else if (trigger.equals(CFK_MULTIJOBNAME))
				drillReturn = buildJobNameSelect(rule, language, request, true, max);

			else if (trigger.equals(CFK_PRINTER))
				drillReturn = buildPrinterSelect(rule, request, max);

			else if (trigger.equals(CFK_PRODUCTLINE))
				drillReturn = buildProductlineSelect(rule, request, max);

			else if (trigger.equals(CFK_SYSTEMCODE))
				drillReturn = buildSystemCodeSelect(rule, request, max);

			else if (trigger.equals(CFK_USERNAME))
				drillReturn = buildUserNameSelect(rule, request, max);

			else
				throw new DrillException("NO_RULE", new String[] {StdParm.keyNbr.id +"="+ trigger});
		}
		else {
		
			// use this only for boot strapping the token drill. the real selection of tokens 
			// will be done after the user chooses a specific rule
		
			ruleId = (String) request.get(StdParm.ruleId.id);
			
			// With several rules for the trigger, the list cannot be built without knowing which
			// one the user chose, so a missing or empty ruleId aborts the request.
			if ((ruleId == null) || ruleId.equals("")) { 
				if (LOG.isWarnEnabled()) {
					LOG.warn(new StringBuilder().append(StdParm.ruleId.id).append(" required for trigger :").append(trigger).toString());
				}
				throw new DrillException("MISSING_PARAMETER: " + StdParm.ruleId.id);
			}
			
			// The named rule is looked up again with the user's language, independently of the
			// list fetched for the trigger.
			RmDrillRule rule = RmDrillRule.getRmDrillRule(ruleId, language);
			
			if (rule == null) 
				throw new DrillException("NO_RULE", new String[] {StdParm.keyNbr.id +"="+ trigger, StdParm.ruleId.id +"="+ ruleId});
			
			// The four token rule ids map one-to-one onto Type values. Type later controls the
			// rule-type key value in getTokenSelectKeyValues and the forced filter in
			// appendForcedFilter.
			if (rule.id.equals(RmDrillRule.APPLICATION.id)) {
				drillReturn = buildTokenSelect(Type.APPLICATION, rule, request, max, language);
				}
			else if (rule.id.equals(RmDrillRule.BATCH.id)) {
				drillReturn = buildTokenSelect(Type.BATCH, rule, request, max, language);
				}
			else if (rule.id.equals(RmDrillRule.UNIVERSE.id)) {
				drillReturn = buildTokenSelect(Type.UNIVERSE, rule, request, max, language);
				}
			else if (rule.id.equals(RmDrillRule.USER.id)) {
				drillReturn = buildTokenSelect(Type.USER, rule, request, max, language);
				}
			else
				throw new DrillException("NO_RULE", new String[] {StdParm.keyNbr.id +"="+ trigger, StdParm.ruleId.id +"="+ ruleId});

		}
		
    	return drillReturn; 
	}

	/**
	 * Joins the trimmed key values with '=' so getBeginKeyValues can split a StartKey back into
	 * the same values. For example, {"AB  ", "  7"} gives "AB=7" when the first field is
	 * alphanumeric and the second has isAlphaRight set. keyFieldHelpers must hold at least as many
	 * entries as keyValues.
	 */
	private String getKeyString(FieldHelper[] keyFieldHelpers, String[] keyValues) {
		
		StringBuffer keyString = new StringBuffer();
		keyString.append(getTrimmedKeyValue(keyFieldHelpers[0].getFieldInfo(), keyValues[0]));
		
		for (int i = 1; i < keyValues.length; ++i) {
			keyString.append('=' + getTrimmedKeyValue(keyFieldHelpers[i].getFieldInfo(), keyValues[i]));
		}

		return keyString.toString();
	}


	/**
	 * Trims only the padding side of the key value. Fields with isAlphaRight lose leading blanks,
	 * alphanumeric fields lose trailing blanks, and any other field is trimmed on both sides.
	 * Blanks inside the value always survive.
	 */
	private String getTrimmedKeyValue(FieldInfo field, String value) {
		
		String trimmedValue;
		
		if (field.isAlphaRight()) {
			trimmedValue = StringUtil.trimLeft(value);
		}
		else if (field.isAlphaNumeric()) {
			trimmedValue = StringUtil.trimRight(value);
		}
		else {
			trimmedValue = value.trim();
		}
		
		return trimmedValue;
	}


	/**
	 * Asks only for the metadata of the rule's file (metadata option "ONLY"), not its records. The
	 * key field helpers let the in-memory user-name pages trim their link keys the same way
	 * database-driven pages do.
	 */
	private FieldHelper[] getUserNameFieldHelpers(RmDrillRule rule) throws ActionException {
		
		DmeRequest dmeRequest = new DmeRequest (PROGRAM_NAME, "GEN", rule.fileName);
		dmeRequest.setOutputType("CSV");
		dmeRequest.setMetaDataOption("ONLY");

		Dme dme = new Dme();
		RecordSet recordSet = dme.executeRequest(dmeRequest);
		MetaData metaData = recordSet.getMetaData();

		return metaData.getKeyFieldHelpers();
	}


	/**
	 * Builds the parameter map for one page link. It combines the shared base parameters, the key
	 * values where the page should start, and, for filter or find-next links, the find expression.
	 * Null keyValues produce a link without start keys, which re-reads from the beginning.
	 */
	private Map<Object, String> createPageMap(DrillRule rule, Map request, FieldHelper[] keyFieldHelpers, String[] keyValues, boolean isFindNext) {
		
		// put the key values of the first record in this set in the call to the next page
		
		if (basePagingMap == null) {
			
			basePagingMap = new HashMap<String, String>();
			RuleType ruleType = rule.getType();		
			basePagingMap.put(StdParm.drillType.id, ruleType.getParmValue());
			basePagingMap.put(StdParm.keyNbr.id, trigger);

			// The product line is copied under both the standard ProductLine parameter and the
			// CFK_PRODUCTLINE trigger name, whichever the request carried.
			String dataArea = (String)request.get(StdParm.ProductLine.id);
			
			if (dataArea != null) {
				basePagingMap.put(StdParm.ProductLine.id, dataArea);
			}
	
			dataArea = (String)request.get(CFK_PRODUCTLINE);
			
			if (dataArea != null) {
				basePagingMap.put(CFK_PRODUCTLINE, dataArea);
			}
	
			String max = (String)request.get(StdParm.MaxRecords.id);
	
			if (max != null) {
				basePagingMap.put(StdParm.MaxRecords.id, max);
			}
	
			String userName = (String)request.get(CFK_USERNAME);
	
			if (userName != null) {
				basePagingMap.put(CFK_USERNAME, userName);
			}
			
			String systemCode = (String)request.get(StdParm.SystemCode.id);
			
			if (systemCode != null) {
				basePagingMap.put(StdParm.SystemCode.id, systemCode);
			}
			
			String tokenName = (String)request.get(StdParm.Token.id);
			
			if (tokenName != null) {
				basePagingMap.put(StdParm.Token.id, tokenName);
			}

			String ruleId = (String)request.get(StdParm.ruleId.id);
			
			if (ruleId != null) {
				basePagingMap.put(StdParm.ruleId.id, ruleId);
			}

			if (pagingKeys != null) {
				basePagingMap.putAll(pagingKeys);
			}
		}

		// A fresh map per link keeps the start keys and flags added below out of basePagingMap.
		Map<Object, String> map = new HashMap<Object, String>(basePagingMap.size() + (keyValues == null ? 0 : keyValues.length));
		map.putAll(basePagingMap);
		
		if (keyValues != null) {
			
			// In PARAM mode each key goes out as SK1, SK2, and so on, and KeyUsage=PARAM is
			// repeated so the next request uses the same form. getBeginKeyValues reads these
			// before looking at StartKey.
			if ("PARAM".equals(keyUsage)) {
				
				for (int i = 0; i < keyValues.length; ++i) {
					
					String  kVal = "SK" + (i+1);
					map.put(kVal, getTrimmedKeyValue(keyFieldHelpers[i].getFieldInfo(), keyValues[i]));
				}
				
				map.put(StdParm.KeyUsage.id, "PARAM");
			}
			else {
 				
				// Otherwise all keys travel as one '='-joined StartKey string built by
				// getKeyString.
				map.put(StdParm.StartKey.id, getKeyString(keyFieldHelpers, keyValues));
			}
		}

		// The find expression is carried only into filtered lists and into find-next links. Plain
		// next or previous links in find mode thus page through the full list. isFilter is added
		// only when the request had one.
		if (filterFields != null) {
			
			if (TRUE.equals(filter) || isFindNext) {	
				
				map.put(StdParm.findFld.id, filterFields); 
				if (filter != null) {
					map.put(StdParm.isFilter.id, filter);
				}
			}
		}
		
		return map;
	}

	/**
	 * Adds the links that depend on where this page starts. On a previous-page call it adds a next
	 * link back to the page the user came from. On a later page it adds a previous link. When a
	 * find matched, it adds a find-next link. A null record set returns drillReturn unchanged.
	 */
	private DrillReturn createFirstPageRefs(DrillReturn drillReturn, DrillRule rule, RecordSet rs, Map<String, Object> request, String[] nextPageKeys)
			throws DrillException {
		
		if (rs == null) {
			return drillReturn;
		}
		
		MetaData metaData = rs.getMetaData();
		FieldHelper[] keyFieldHelpers = metaData.getKeyFieldHelpers(); 
		Map map;
		String[] beginKeys = getBeginKeyValues(request);
		String[]prevPageKeys = rs.getPrevPageKeys();
		
		// On a previous call the records run backwards, so the request's own start keys, passed in
		// as nextPageKeys, are where the following page begins.
		if (TRUE.equals(request.get(StdParm.prevPage.id))) {
			// don't have access to first record on the next page so use this as first record keys but next page call
			map = createPageMap(rule, request, keyFieldHelpers, nextPageKeys, false);
			drillReturn.setNextPage(DrillReturn.makeCallString(SYSTEM_NAME, map));
		}
		else {
			// Both keys must be present: without begin keys this is the first page, and without
			// previous-page keys the record set reported nothing before it.
			if ((beginKeys != null) && (prevPageKeys != null)) {
				Map<Object, String> firstMap = createPageMap(rule, request, keyFieldHelpers, prevPageKeys, false);
				firstMap.put(StdParm.prevPage.id, TRUE);
				drillReturn.setPrevPage(DrillReturn.makeCallString(SYSTEM_NAME, firstMap));
			}
		}

		// The second record is the next match in find mode, because the first one is the match
		// this page starts at.
		if (hasFindNext && rs.size() > 1) { 
			map = createPageMap(rule, request, keyFieldHelpers, rs.get(1).getKeyValues(), true);
			drillReturn.setFindNext(DrillReturn.makeCallString(SYSTEM_NAME, map));
		}
		
		return drillReturn;
	}

	/**
	 * Null-safe entry point: with no record set there is no metadata, so no link is added.
	 */
	private DrillReturn createLastPageRefs(DrillReturn drillReturn, DrillRule rule, RecordSet rs, Map request, String[] nextPageKeys) throws DrillException {
		
		if (rs == null) {
			return drillReturn;
		}
		
		return createLastPageRefs(drillReturn, rule, rs.getMetaData(), request, nextPageKeys);
	}

	/**
	 * Adds the link at the end of the page. Non-null nextPageKeys mean the build loop stopped with
	 * records left over. On a previous call that link continues backwards and is flagged with
	 * prevPage; otherwise it is a next link.
	 */
	private DrillReturn createLastPageRefs(DrillReturn drillReturn, DrillRule rule, MetaData metaData, Map request, String[] nextPageKeys) throws DrillException {
		
		FieldHelper[] keyFieldHelpers = metaData.getKeyFieldHelpers();

		if (nextPageKeys != null) {
			
			if (TRUE.equals(request.get(StdParm.prevPage.id))) {
				
				Map<Object, String> map = createPageMap(rule, request, keyFieldHelpers, nextPageKeys, false);
				map.put(StdParm.prevPage.id, TRUE);
				drillReturn.setPrevPage(DrillReturn.makeCallString(SYSTEM_NAME, map));
			}
			else {
				Map<Object, String> map = createPageMap(rule, request, keyFieldHelpers, nextPageKeys, false);
				drillReturn.setNextPage(DrillReturn.makeCallString(SYSTEM_NAME, map));
			}
		}
		
		return drillReturn;
	}

	/**
	 * Used by the in-memory data area list. On a previous call, the link built from the request's
	 * StartKey leads forward again; otherwise it leads back.
	 */
	private void createSimpleFirstRefs(DrillReturn drillReturn, Map request, Map<Object, String> callerMap) {
		
		boolean createNextLink = false;
		
		if (TRUE.equals(request.get(StdParm.prevPage.id))) {
			createNextLink = true;
		}
		
		createSimpleRefs(drillReturn, request, callerMap, createNextLink);
	}

	/**
	 * Mirror of createSimpleFirstRefs for the key after the page: normally a next link, but a
	 * previous link when the page was read backwards.
	 */
	private void createSimpleLastRefs(DrillReturn drillReturn, Map request, Map<Object, String> callerMap) {
		
		boolean createNextLink = true;
		
		if (TRUE.equals(request.get(StdParm.prevPage.id))) {
			createNextLink = false;
		}
		
		createSimpleRefs(drillReturn, request, callerMap, createNextLink);
	}

	/**
	 * callerMap already holds StartKey. MaxRecords and keyNbr are added so the linked request
	 * rebuilds the same list with the same page size.
	 */
	private void createSimpleRefs(DrillReturn drillReturn, Map request, Map<Object, String> callerMap, boolean createNextLink) {

		String val = (String)request.get(StdParm.MaxRecords.id);

		if (val != null) {
			callerMap.put(StdParm.MaxRecords.id, val); 
		}

		callerMap.put(StdParm.keyNbr.id, trigger);
		
		if (createNextLink) {
			drillReturn.setNextPage(DrillReturn.makeCallString(SYSTEM_NAME, callerMap));
		}
		else {
			// The prevPage flag makes buildDataAreaSelect reverse its sorted list, so walking
			// forward from the start key moves backwards.
			callerMap.put(StdParm.prevPage.id, TRUE);
			drillReturn.setPrevPage(DrillReturn.makeCallString(SYSTEM_NAME, callerMap));
		}
	}


	/**
	 * Copies the find expression and isFilter from the request, so the find-next call repeats the
	 * same search from the start key in callerMap.
	 */
	private void createFindNextRef(DrillReturn drillReturn, Map request, Map<Object, String> callerMap) {

		String val = (String)request.get(StdParm.findFld.id); 
		if (val != null) { 
			callerMap.put(StdParm.findFld.id, val); 
		}
		
		val = (String)request.get(StdParm.isFilter.id); 
		if (val != null) { 
			callerMap.put(StdParm.isFilter.id, val); 
		}

		drillReturn.setFindNext(DrillReturn.makeCallString(SYSTEM_NAME, callerMap));
	}



	/***************************************************************************
	 * buildCategorySelect
	 **************************************************************************/
	private DrillReturn buildCategorySelect(RmDrillRule rule, Map<String, Object> request, String max) throws ActionException {

		// Category list. Rule field names become display columns and rule return fields become
		// return values, both looked up by name in each record. saveKeyVals keeps the keys of the
		// last line shown: on a previous call the records arrive backwards, and that line becomes
		// the start of the next previous link.
		String[] saveKeyVals = null;
		DrillReturn drillReturn = getDrillReturn(rule, request);
		
		getUserProfile(request);
		String[] beginKeyValues = getBeginKeyValues(request);
		int nbrRecs = 0;
		// Example with max 25 and chunks of 10: chunks one and two add 10 lines each and chunk
		// three adds 5. The sixth record of chunk three stops the loop and supplies the next
		// page's start keys.
		int maxRecs = Integer.parseInt(max);
		boolean startKeysReset = false;

		DmeRequest dmeRequest = new DmeRequest (PROGRAM_NAME, "GEN", rule.fileName);
		prepareDmeRequest(dmeRequest, rule, request);
		// getFirstRecordSet applies any find or filter, positions at the first match in find mode,
		// and fetches the first chunk of DEFAULT_MAX records.
		RecordSet records = getFirstRecordSet(dmeRequest, request);
		// beginKeyValues still holds the request's start keys here; createFirstPageRefs uses them
		// as the next link when this is a previous call.
		createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);

		/***************************************
		 * This for (;;) provides paging support
		 **************************************/
		for (;;) {
			Record record = null;
			Iterator<Record> r = records.iterator();
			
			while (r.hasNext()) {
				DrillReturnLine drl = new DrillReturnLine();
				record = r.next();
				
				if (nbrRecs < maxRecs) {
					
					for (String fn : rule.getFieldNames()) {						
						String data = record.getFieldValue(records.getFieldIndex(fn));
						drl.addData(new String[] {data.trim()});
					}
          
					for (ReturnField rf : rule.getReturnFields()) {						
						String returnVal = record.getFieldValue(records.getFieldIndex(rf.sourceField));
						drl.addReturnVal(rf.targetRuleKey, new String[] {returnVal.trim()});
					}
      
					drillReturn.addLine(drl);
					
					// Line number maxRecs, e.g. the 25th when max is 25, is the last one shown.
					if (nbrRecs == maxRecs - 1) {
						saveKeyVals = record.getKeyValues();
					}
					
					nbrRecs++;
				}
				else if (nbrRecs == maxRecs) {
					
					// The record after the last shown one marks where the next page starts. On a
					// previous call the records come backwards, so the continuation starts from
					// the earliest line shown instead, which is the one in saveKeyVals.
					if (dmeRequest.isPreviousCall()) {
						beginKeyValues = saveKeyVals;
					}
					else {
						beginKeyValues = record.getKeyValues();
					}
					
					// Setting this flag ends both loops and keeps beginKeyValues for
					// createLastPageRefs instead of fetching another chunk.
					startKeysReset = true;
					break;
				}
				else {
					nbrRecs++;
				}
			}
      
			// paging
			if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && !startKeysReset) { 		
				// A chunk shorter than DEFAULT_MAX means the data is exhausted. Null keys stop the
				// loop and suppress the last-page link.
				beginKeyValues = null;
			}
			else if (!startKeysReset){
				
				// A full chunk may have more behind it, so the next fetch starts from the page
				// keys the record set reports in the direction being read.
				if (dmeRequest.isPreviousCall()) {
					beginKeyValues = records.getPrevPageKeys();
				}
				else {
					beginKeyValues = records.getNextPageKeys();
				}
			}

			if (beginKeyValues != null && !startKeysReset) 
			{
				// Only the begin keys change between fetches; keys, fields, filter and direction
				// stay as prepared.
				dmeRequest.setBeginKeyValues(beginKeyValues);
				records = dme.executeRequest(dmeRequest);
			}

			if ((beginKeyValues == null) || (startKeysReset)) {
				break;
			}
		}

		// Uses the stop keys chosen above; null keys (end of data) add no link.
		createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);

		// Lines were collected in backward order on a previous call, so reversing restores the
		// list's natural order on screen.
		if (dmeRequest.isPreviousCall()) {
			drillReturn.reverseLines();
		}
		
		return drillReturn;
	}


	/***************************************************************************
	 * buildDataAreaSelect
	 **************************************************************************/
	private DrillReturn buildDataAreaSelect(RmDrillRule rule, Map<String, Object> request, String max)
			throws ActionException {

		// Data area list built in memory from two files and paged by name rather than by database
		// keys. StartKey carries the name where the page begins.
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile userProfile = getUserProfile(request);
		DmeRequest dmeRequest;
		int nbrRecs = 0;
		int maxRecs = Integer.parseInt(max);
		String findValue = null;
		boolean isFind = false;
		boolean isFilter = false;
		Pattern pattern = null;

		// On first page call this will be null, on a next or previous page call it will
		// have something
		String beginKey = (String)request.get(StdParm.StartKey.id);
		// StartKey is absent on the first page and present on paged calls. In that case a link
		// back to where the user came from is added first.
		if (beginKey != null) {
			HashMap<Object, String> firstMap = new HashMap<Object, String>();
			firstMap.put(StdParm.StartKey.id, beginKey);
			createSimpleFirstRefs(drillReturn, request, firstMap);
		}

		// add product lines
		dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "PRODLINE");
		// Product lines and projects are both offered as data areas. Each is kept only when
		// isDataAreaSecured does not deny it to the user.
		dmeRequest.setFieldNames(new String[] { "PRODUCTLINE" });
		RecordSet records = dme.executeRequest(dmeRequest);
		ArrayList<String> dataAreas = new ArrayList<String>();
		for (Iterator i = records.iterator(); i.hasNext();) {
			String productLine = ((Record)i.next()).getFieldValue(0);
			IosSecurityResult securityResult = this.securityRuntime.isDataAreaSecured(productLine, userProfile);
			if (!securityResult.isNoAccess()) {
				dataAreas.add(productLine);
			}
		}
		// add projects
		dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "PROJECT");
		dmeRequest.setFieldNames(new String[] { "PROJECT" });
		records = dme.executeRequest(dmeRequest);
		for (Iterator i = records.iterator(); i.hasNext();) {
			String dataArea = ((Record)i.next()).getFieldValue(0);
			IosSecurityResult securityResult = this.securityRuntime.isDataAreaSecured(dataArea, userProfile);
			if (!securityResult.isNoAccess()) {
				dataAreas.add(dataArea);
			}
		}
		// Sorting gives a stable order to page over. For a previous call the list is reversed, so
		// the same forward walk from StartKey runs backwards.
		Collections.sort(dataAreas);
		if (TRUE.equals(request.get(StdParm.prevPage.id))) {
			Collections.reverse(dataAreas);
		}
		// if find then remove /create search link etc.
		String filterFields = (String)request.get(StdParm.findFld.id);
		if (filterFields != null) {
			// Only a find on the DataArea field is honoured. Wildcards become regular expressions:
			// "*" turns into ".+" and "?" into ".{1}", so "AB*" becomes "AB.+". Because
			// matcher.find() is used, the pattern may match anywhere in the name.
			String ss[] = filterFields.split("=");
			if (ss[0].equalsIgnoreCase("DataArea")) {
				findValue = ss[1];
				isFind = true;
				// converting the find value string to java regular expression
				findValue = findValue.replaceAll("\\*", ".+");
				findValue = findValue.replaceAll("\\?", ".{1}");
				pattern = Pattern.compile(findValue);
				// Have been given TRUE for filter value
				if (TRUE.equals(request.get(StdParm.isFilter.id))) {
					isFilter = true;
				}
			}
		}

		// position the list at the begin key, if any
		int offset = 0;
		if (beginKey != null) {
			// The start key is passed through SizedString with a size of 14 before the lookup, so
			// it is compared in that form against the names in the list.
			SizedString ss = new SizedString(beginKey, 14);
			offset = dataAreas.indexOf(ss.toString());
		}
		ListIterator it = dataAreas.listIterator(offset);
		
		int nextIndex = 0;
		while (it.hasNext()) {
			String da = (String)it.next();
			// is have to filter the loop if filter is TRUE
			if (isFind || isFilter) {
				// In find mode, names are skipped until the first match and everything after it is
				// shown. In filter mode isFilter stays true, so every shown name must match.
				// nextIndex keeps the list position just after the first match.
				Matcher matcher = pattern.matcher(da);
				if (matcher.find()) {
					isFind = false;
					nextIndex = it.nextIndex();
				} else {
					continue;// not to waste the cycles processing the line
				}
			}
			DrillReturnLine drl = new DrillReturnLine();
			drl.addData(new String[] { da });
			drl.addReturnVal(CFK_DATAAREA, new String[] { da });
			drillReturn.addLine(drl);
			// The page is full once maxRecs names are shown; the iterator is left on the next
			// unread name.
			if (++nbrRecs >= maxRecs) {
				break;
			}
		}//end while(it..)
		// it.next() consumes the first name of the following page, which becomes the StartKey of
		// the next link.
		if (it.hasNext()) {
			beginKey = (String)it.next();
			HashMap<Object, String> nextMap = new HashMap<Object, String>();
			nextMap.put(StdParm.StartKey.id, beginKey);
			createSimpleLastRefs(drillReturn, request, nextMap);
			// calculate the Find Next index when the Data Area index list is passed when
			// searched data is at the last record
			if (nextIndex != 0) {
				// The find-next link starts at the name just after the first match, so repeating
				// the find moves on to the following match.
				beginKey = dataAreas.get(nextIndex);
				nextMap.put(StdParm.StartKey.id, beginKey);
				createFindNextRef(drillReturn, request, nextMap);
			}// end nextIndex != 0
		}// end it.hasNext()
		return drillReturn;
	}



	/***************************************************************************
   * buildDistributionGroupSelect
   **************************************************************************/
  private DrillReturn buildDistributionGroupSelect(RmDrillRule rule, Map<String, Object> request, String max)
      throws ActionException {

    // Distribution group list. A group is shown only when isItemInGroup finds it among the user's
    // DistributionGroup attributes or their nested groups. Denied rows do not count toward
    // maxRecs.
    String[] saveKeyVals = null;
    DrillReturn drillReturn = getDrillReturn(rule, request);
    UserProfile userProfile = getUserProfile(request);
    List<String> groups = (List<String>) (List) userProfile.getAttributes("DistributionGroup");
    int nbrRecs = 0;
    int maxRecs = Integer.parseInt(max);
    boolean startKeysReset = false;
    String[] fieldNames = rule.getFieldNames();
    String[] beginKeyValues = getBeginKeyValues(request);
    DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", rule.fileName);
    prepareDmeRequest(dmeRequest, rule, request);
    RecordSet records = getFirstRecordSet(dmeRequest, request);
    // Byte.toString gives the decimal codes of 'L' and 'G'. These are the Type values
    // isItemInGroup looks for in DSTGRPDTL for listed items and for nested groups.
    String itemType = Byte.toString((byte) 'L');
    String groupType = Byte.toString((byte) 'G');

    createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);

    /***************************************
     * This for (;;) provides paging support
     **************************************/
    for (;;) {
      Record record = null;
      Iterator i = records.iterator();
      while (i.hasNext()) {
        record = (Record) i.next();
        String distributionGroup = record.getFieldValue(records.getFieldIndex(fieldNames[0]));

        // Each row costs one or more extra Dme queries, one pair per group searched.
        if (isItemInGroup(distributionGroup, groups, "DSTGRPDTL", "DSTGRP", itemType, groupType)) {
	        if (nbrRecs < maxRecs) {
	          DrillReturnLine drl = new DrillReturnLine();
	          drl.addData(new String[] { distributionGroup });
	          // The second rule field is added with all its values, so the description column may
	          // hold several strings.
	          drl.addData(record.getFieldValues(records.getFieldIndex(fieldNames[1])));
	          drl.addReturnVal(CFK_DISTGROUP, new String[] { distributionGroup });
	          drillReturn.addLine(drl);
	          if (nbrRecs == maxRecs - 1) {
	            saveKeyVals = record.getKeyValues();
	          }
	          nbrRecs++;
	        } else if (nbrRecs == maxRecs) {
	          if (dmeRequest.isPreviousCall()) {
	            beginKeyValues = saveKeyVals;
	          } else {
	            beginKeyValues = record.getKeyValues();
	          }
	          startKeysReset = true;
	          break;
	        } else {
	          nbrRecs++;
	        }
        }
      }

      // paging
      if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) {
        beginKeyValues = null;
      } else if (!startKeysReset) {
        if (dmeRequest.isPreviousCall()) {
          beginKeyValues = records.getPrevPageKeys();
        } else {
          beginKeyValues = records.getNextPageKeys();
        }
      }

      if ((beginKeyValues != null) && (!startKeysReset)) {
        dmeRequest.setBeginKeyValues(beginKeyValues);
        records = dme.executeRequest(dmeRequest);
      }

      if ((beginKeyValues == null) || (startKeysReset)) {
        break;
      }
    }

    createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);

    if (dmeRequest.isPreviousCall()) {
      drillReturn.reverseLines();
    }

    return drillReturn;
  }

	/***************************************************************************
	 * buildJobNameSelect
	 **************************************************************************/
	private DrillReturn buildJobNameSelect(RmDrillRule rule, String language, Map<String, Object> request, boolean multiJob, String max)
			throws DrillException, ActionException {

		// Job list for a data area, or for all data areas when selecting multi-step jobs. Each job
		// is checked against its first job step's project and token and against job security
		// before it counts as a line.
		String[] saveKeyVals = null;
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile user = getUserProfile(request);
		String productLine = "";
		// The data area is stored in the field and compared with each job step's project below.
		// Single-job selection cannot run without it.
		dataArea = (String)request.get(StdParm.ProductLine.id);
		if (dataArea == null) {
			if (!multiJob) {
				throw new DrillException("MISSING_PARAMETER: " + new String(StdParm.ProductLine.id));
			}
		} 
		else {
			productLine = Dictionary.getProductLineName(dataArea);
		}

		int nbrRecs = 0;
		int maxRecs = Integer.parseInt(max);
		boolean startKeysReset = false;
		String token = (String)request.get(StdParm.Token.id);
		// With a token given, the title becomes the translated token title followed by the
		// translated word "Jobs".
		if (token != null) {
			Translator translator = Translator.getInstance(language);
			String jobsPhrase = translator.translatePhrase("Jobs", "Jobs");
			String title = translator.translateTitle(productLine, token, token.trim());
			drillReturn.setTitle(new StringBuilder().append(title).append(' ').append(jobsPhrase).toString());
		}
		//
		// drive using job file
		//
		DmeRequest jobRequest = new DmeRequest(PROGRAM_NAME, "GEN", "JOB");
		jobRequest.setFieldNames(new String[] { "UserName", "JobName", "Description" });
		String[] beginKeyValues = getBeginKeyValues(request);
		
		if (!multiJob) {
			// The Type=1 condition becomes the base filter; getFirstRecordSet joins any find
			// expression to it with "&".
			jobRequest.setFilterString("Type=1"); // single jobs only
		}

		// prepareDmeRequest replaces the field list with the rule's field names (this trigger is
		// neither the user-name nor the data-area trigger). The JobName and Description indexes
		// below are looked up by name in what that request returns.
		prepareDmeRequest(jobRequest,rule,request);
	    RecordSet jobs = getFirstRecordSet(jobRequest, request);
		
		createFirstPageRefs(drillReturn, rule, jobs, request, beginKeyValues);
		Integer jobNameIndex = jobs.getFieldIndex("JobName");
		Integer descriptionIndex = jobs.getFieldIndex("Description");
		// The job owner is the first key value that prepareDmeRequest took from the rule keys; the
		// same value keys every job step lookup.
		String userName = (jobRequest.getKeyValues())[0].trim();
		//
		// read jobstep for job to validate against selected product line & token
		//
		DmeRequest jobStepRequest = new DmeRequest(PROGRAM_NAME, "GEN", "JOBSTEP");
		// A single request and key array serve every job. Its two elements are overwritten with
		// owner and job name before each execution.
		jobStepRequest.setFieldNames(new String[] { "Project", "Token" });
		String[] jobStepKeys = new String[2];
		jobStepRequest.setKeyValues(jobStepKeys);
		
		/*************************************************************************
		 * This for loop provides paging support.
		 ************************************************************************/
		for (;;) 
		{
			Iterator<Record> i = jobs.iterator();
			
			while (i.hasNext()) 
			{
				Record record = i.next();
				String jobName = record.getFieldValue(jobNameIndex).trim();
				jobStepKeys[0] = userName;
				jobStepKeys[1] = jobName;
				RecordSet jobSteps = dme.executeRequest(jobStepRequest);
				// Jobs without any step cannot be matched to a data area or token, so they are
				// never listed.
				if (jobSteps.size() == 0) {
					continue; // job without steps is skipped
				}
				
				// Only the first step's Project and Token are compared.
				Record jobStep = jobSteps.get(0);
				Integer iDataArea = jobSteps.getFieldIndex("Project");
				Integer iToken = jobSteps.getFieldIndex("Token");
				String jsDataArea = jobStep.getFieldValue(iDataArea).trim();
				String jsToken = jobStep.getFieldValue(iToken).trim();
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder().append("DataArea=").append(dataArea).append(" [").append(jsDataArea).append("]").append(", ")
							.append("Token=").append(token).append(" [").append(jsToken).append("]").toString());
				}
				// A null data area or token imposes no condition. Otherwise the step must match
				// exactly after trimming, and job security must not deny the job.
				if 	(	(((dataArea == null) || (dataArea.equals(jsDataArea))))
						&& ((token == null) || (token.equals(jsToken)))
						&& (!this.securityRuntime.isJobSecured(jobName, userName, user).isNoAccess()) 
					)
				{
					if (nbrRecs < maxRecs) {
						DrillReturnLine drl = new DrillReturnLine();
						String[] jobNames = record.getFieldValues(jobNameIndex);
						String[] descriptions = record.getFieldValues(descriptionIndex);
						// trimArrayValues trims in place, so the descriptions array added as a
						// return value below is already trimmed too.
						drl.addData(trimArrayValues(jobNames));
						drl.addData(trimArrayValues(descriptions));
						// The return key follows the trigger, so single-job and multi-job fields
						// each receive their own value.
						drl.addReturnVal(multiJob?CFK_MULTIJOBNAME:CFK_JOBNAME, trimArrayValues(jobNames));
						drl.addReturnVal(CFK_JOBDESCRIPTION, descriptions);
						drillReturn.addLine(drl);
						if (nbrRecs == maxRecs - 1) {
							saveKeyVals = record.getKeyValues();
						}
						nbrRecs++;
					} 
					else if (nbrRecs == maxRecs) {
						if (jobRequest.isPreviousCall()) {
							beginKeyValues = saveKeyVals;
						} 
						else {
							beginKeyValues = record.getKeyValues();
						}
						startKeysReset = true;
						break;
					} 
					else {
						nbrRecs++;
					}
				}
			}// end while()
			
			// paging
			if ((jobs.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) {
				beginKeyValues = null;
			} 
			else if (!startKeysReset) {
				
				if (jobRequest.isPreviousCall()) {
					beginKeyValues = jobs.getPrevPageKeys();
				} 
				else {
					beginKeyValues = jobs.getNextPageKeys();
				}
			}
			
			if ((beginKeyValues != null) && (!startKeysReset)) {
				jobRequest.setBeginKeyValues(beginKeyValues);
				jobs = dme.executeRequest(jobRequest);
			}
			
			if ((beginKeyValues == null) || (startKeysReset)) {
				break;
			}
			
		}//end for(;;)
		
		createLastPageRefs(drillReturn, rule, jobs, request, beginKeyValues);
    
		if (jobRequest.isPreviousCall()) {
			drillReturn.reverseLines();
		}
    
		return drillReturn;
	}


	/***************************************************************************
	 * buildJobQueueSelect
	 **************************************************************************/
	private DrillReturn buildJobQueueSelect(RmDrillRule rule, Map<String, Object> request, String max) throws ActionException {

		// Job queue list. The first record field is the queue name, and a queue is listed only
		// when isJobQueueSecured does not deny it.
		String[] saveKeyVals = null;
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile userProfile = getUserProfile(request);
		int nbrRecs = 0;
		int maxRecs = Integer.parseInt(max);
		boolean startKeysReset = false;
		String[] beginKeyValues = getBeginKeyValues(request);
		DmeRequest dmeRequest = new DmeRequest (PROGRAM_NAME, "GEN", rule.fileName);
		prepareDmeRequest(dmeRequest, rule, request);
		
		RecordSet records = getFirstRecordSet(dmeRequest, request);
		createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);

		/*************************************************************************
		 * This for loop provides paging support
		 ************************************************************************/
		for (;;) {

			Record record = null;
			Iterator i = records.iterator();
			
			while (i.hasNext()) {
				
				record = (Record) i.next();
				String jobQueue = record.getFieldValue(0).trim();
				
				if (!securityRuntime.isJobQueueSecured(jobQueue, userProfile).isNoAccess()) {
					
					if (nbrRecs < maxRecs) {
						
						if (!this.securityRuntime.isJobQueueSecured(jobQueue, userProfile).isNoAccess()) {
							
							DrillReturnLine drl = new DrillReturnLine();
							drl.addData(new String[] {jobQueue});
							drl.addReturnVal(CFK_JOBQUEUE, new String[] {jobQueue});
							drillReturn.addLine(drl);
							
							if (nbrRecs == maxRecs - 1) {
								saveKeyVals = record.getKeyValues();
							}
						}
						
						nbrRecs++;
					}
					else if (nbrRecs == maxRecs) {
						
						if (dmeRequest.isPreviousCall()) {
							beginKeyValues = saveKeyVals;
						} 
						else {
							beginKeyValues = record.getKeyValues();
						}
						
						startKeysReset = true;
						break;
					} 
					else {
						nbrRecs++;
					}
				}
			}

			// paging
			if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) {
				beginKeyValues = null;
			} 
			else if (!startKeysReset) {
				if (dmeRequest.isPreviousCall()) {
					beginKeyValues = records.getPrevPageKeys();
				}
				else {
					beginKeyValues = records.getNextPageKeys();
				}
			}

			if ((beginKeyValues != null) && (!startKeysReset)) {
				dmeRequest.setBeginKeyValues(beginKeyValues);
				records = dme.executeRequest(dmeRequest);
			}

			if ((beginKeyValues == null) || (startKeysReset)) {
				break;
			}
		}

		createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);

		if (dmeRequest.isPreviousCall()) {
			drillReturn.reverseLines();
		}

		return drillReturn;
	}


	/***************************************************************************
	 * buildLocaleSelect
	 **************************************************************************/
	private DrillReturn buildLocaleSelect(RmDrillRule rule, Map request, String max)
			throws ActionException {

		// Locale list with no security check. The first record field is the display column, and
		// return fields take record fields by position (first return field from field 0, second
		// from field 1), so their order must match the fetched field order.
		String[] saveKeyVals = null;
		DrillReturn drillReturn = getDrillReturn(rule, request);
		String[] beginKeyValues = getBeginKeyValues(request);
		int nbrRecs = 0;
		int maxRecs = Integer.parseInt(max);
		boolean startKeysReset = false;
    
		DmeRequest dmeRequest = new DmeRequest (PROGRAM_NAME, "GEN", rule.fileName);
		prepareDmeRequest(dmeRequest, rule, request);
		RecordSet records = getFirstRecordSet(dmeRequest, request);
		
		createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);

		/*************************************************************************
		 * This for loop provides paging support
		 ************************************************************************/
		for (;;) {
    
			Record record = null;
			Iterator i = records.iterator();
			
			while (i.hasNext()) {
				
				DrillReturnLine drl = new DrillReturnLine();
				record = (Record) i.next();
        
				if (nbrRecs < maxRecs) {
			
					drl.addData(new String[] { (record.getFieldValue(0)).trim() });
					int cnt = 0;

					Iterator j = rule.getReturnFieldIterator();
					while (j.hasNext()) {
						ReturnField field = (ReturnField)j.next();
						drl.addReturnVal(field.targetRuleKey, new String[] { (record.getFieldValue(cnt++)).trim() });
					}
        
					drillReturn.addLine(drl);
					
					if (nbrRecs == maxRecs - 1) {
						saveKeyVals = record.getKeyValues();
					}
					
					nbrRecs++;
				} 
				else if (nbrRecs == maxRecs) {
					
					if (dmeRequest.isPreviousCall()) {
						beginKeyValues = saveKeyVals;
					}
					else {
						beginKeyValues = record.getKeyValues();
					}
					
					startKeysReset = true;
					break;
				} 
				else {
					nbrRecs++;
				}
			}

			// paging
			if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) {
				beginKeyValues = null;
			} 
			else if (!startKeysReset) {
				
				if (dmeRequest.isPreviousCall()) {
					beginKeyValues = records.getPrevPageKeys();
				} 
				else {
					beginKeyValues = records.getNextPageKeys();
				}
			}

			if ((beginKeyValues != null) && (!startKeysReset)) {
				dmeRequest.setBeginKeyValues(beginKeyValues);
				records = dme.executeRequest(dmeRequest);
			}

			if ((beginKeyValues == null) || (startKeysReset)) {
				break;
			}
			
		}//end for;;
    
		createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);
    
		if (dmeRequest.isPreviousCall()) {
			drillReturn.reverseLines();
		}
		
    	return drillReturn;
	}


	/***************************************************************************
	 * buildPrinterSelect
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	private DrillReturn buildPrinterSelect(RmDrillRule rule, Map<String, Object> request, String max) throws ActionException {

		// Printer list limited to the printer group named by the user's first PrinterGroup
		// attribute. When the user has no such attribute, or the group is empty, the result has
		// columns but no lines.
		String[] saveKeyVals = null;
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile userProfile = getUserProfile(request);
		String[] beginKeyValues = getBeginKeyValues(request);
		PrinterGroup printerGroup = null;
		List<Object> printerGroupAttr = userProfile.getAttributes("PrinterGroup");
		List<Object> printerNameAttr = userProfile.getAttributes("PrinterName");
		printerGroup = printerGroupAttr.isEmpty() ? null : PrinterGroup.getPrinterGroup(userProfile.getId(), (String)printerGroupAttr.get(0));

		if (printerGroup != null && !printerGroup.isEmpty()) {
			// On the first page only, the user's default printer is added on top. This line does
			// not count toward maxRecs.
			if (printerNameAttr.size() > 0 && beginKeyValues == null) {
				DrillReturnLine drl = new DrillReturnLine();
				String printerName = (String)printerNameAttr.get(0);
                    drl.addData(new String[] { printerName });
                    drl.addData(new String[] { "Default Printer" });
                    drl.addReturnVal(CFK_PRINTER, new String[] { printerName });
                    drillReturn.addLine(drl);
			}
			int nbrRecs = 0;
			int maxRecs = Integer.parseInt(max);
			boolean startKeysReset = false;
			DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", rule.fileName);
			prepareDmeRequest(dmeRequest, rule, request);
			RecordSet records = getFirstRecordSet(dmeRequest, request);
			createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);
			// No more lines are shown than the group has members: with max 25 and a group of 5
			// printers, maxRecs becomes 5.
			if (maxRecs > printerGroup.getSize().intValue()) {
				maxRecs = printerGroup.getSize().intValue();
			}
	
			/*************************************************************************
			 * This for loop provides paging support
			 ************************************************************************/
			while(true) {
				Record record = null;
				for (Iterator<Record> i = records.iterator(); i.hasNext();) {
					record = i.next();
					String printerName = record.getFieldValue(0);
					// A printer counts only when it belongs to the group and isPrinterSecured does
					// not deny it; other rows are skipped without counting.
					if (printerGroup.isItemInGroup(printerName) && !this.securityRuntime.isPrinterSecured(printerName, userProfile).isNoAccess()) {
						if (nbrRecs < maxRecs) {
							DrillReturnLine drl = new DrillReturnLine();
							String description = record.getFieldValue(1);
							drl.addData(new String[] { printerName });
							drl.addData(new String[] { description });
							drl.addReturnVal(CFK_PRINTER, new String[] { printerName });
							drillReturn.addLine(drl);
							if (nbrRecs == maxRecs - 1) {
								saveKeyVals = record.getKeyValues();
							}
							nbrRecs++;
						} 
						else if (nbrRecs == maxRecs) {
							if (dmeRequest.isPreviousCall()) {
								beginKeyValues = saveKeyVals;
							} else {
								beginKeyValues = record.getKeyValues();
							}
							startKeysReset = true;
							break;
						} 
						else {
							++nbrRecs;
						}
					}
				}
		
				// paging
				if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) {
					beginKeyValues = null;
				} 
				else if (!startKeysReset) {
					if (dmeRequest.isPreviousCall()) {
						beginKeyValues = records.getPrevPageKeys();
					} 
					else {
						beginKeyValues = records.getNextPageKeys();
					}
				}
		
				if ((beginKeyValues != null) && (!startKeysReset)) {
					dmeRequest.setBeginKeyValues(beginKeyValues);
					records = dme.executeRequest(dmeRequest);
				}
		
				if ((beginKeyValues == null) || (startKeysReset)) {
					break;
				}
			}
	
			createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);
			if (dmeRequest.isPreviousCall()) {
				drillReturn.reverseLines();
			}
	
			return drillReturn;

		} 
		else {			
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("buildPrinterSelect: Printer group is null or empty.");
			}
			
			return drillReturn;
		}
	}


	/***************************************************************************
	 * buildProductlineSelect
	 **************************************************************************/
	private DrillReturn buildProductlineSelect(RmDrillRule rule, Map<String, Object> request, String max) throws ActionException {

		// Product line list. Each record's first field is checked with isDataAreaSecured, and only
		// rows not denied count toward maxRecs.
		String[] saveKeyVals = null;
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile userProfile = getUserProfile(request);
		int nbrRecs = 0;
		int maxRecs = Integer.parseInt(max);
		boolean startKeysReset = false;
		String[] beginKeyValues = getBeginKeyValues(request);
		DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", rule.fileName);
		prepareDmeRequest(dmeRequest, rule, request);
		RecordSet records = getFirstRecordSet(dmeRequest, request);
    
		createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);

		/*************************************************************************
		 * This for loop provides paging support
		 ************************************************************************/
		for (;;) {
		
			Record record = null;
			
			for (Iterator i = records.iterator(); i.hasNext();) {
				
				record = (Record) i.next();
				String dataArea = record.getFieldValue(0);
				IosSecurityResult securityResult = 
					this.securityRuntime.isDataAreaSecured(dataArea, userProfile);
				
				if (!securityResult.isNoAccess()) {
					
					if (nbrRecs < maxRecs) {
						DrillReturnLine drl = new DrillReturnLine();
						drl.addData(new String[] { dataArea });
						drl.addReturnVal(CFK_PRODUCTLINE, new String[] { dataArea });
						drillReturn.addLine(drl);
						
						if (nbrRecs == maxRecs - 1) {
							saveKeyVals = record.getKeyValues();
						}
						
						nbrRecs++;
					} 
					else if (nbrRecs == maxRecs) {
						
						if (dmeRequest.isPreviousCall()) {
							beginKeyValues = saveKeyVals;
						}
						else {
							beginKeyValues = record.getKeyValues();
						}
						
						startKeysReset = true;
						break;
					} 
					else {
						nbrRecs++;
					}
				}
			}

			// paging
			if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) {
				beginKeyValues = null;
			} 
			else if (!startKeysReset) {
				if (dmeRequest.isPreviousCall()) {
					beginKeyValues = records.getPrevPageKeys();
				} 
				else {
					beginKeyValues = records.getNextPageKeys();
				}
			}

			if ((beginKeyValues != null) && (!startKeysReset)) {
				dmeRequest.setBeginKeyValues(beginKeyValues);
				records = dme.executeRequest(dmeRequest);
			}

			if ((beginKeyValues == null) || (startKeysReset)) {
				break;
			}
    	}

		createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);

		if (dmeRequest.isPreviousCall()) {
			drillReturn.reverseLines();
		}

		return drillReturn;
	}


	/***************************************************************************
	 * buildSystemCodeSelect
	 **************************************************************************/
	private DrillReturn buildSystemCodeSelect(RmDrillRule rule, Map<String, Object> request, String max) throws ActionException {

		// System code list. Rows are checked against the data area taken from the first rule key,
		// and each line shows the code and the second record field.
		String[] saveKeyVals = null;
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile user = getUserProfile(request);
		String[] beginKeyValues = getBeginKeyValues(request);
		int nbrRecs = 0;
		int maxRecs = Integer.parseInt(max);
		boolean startKeysReset = false;

		DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", rule.fileName);
		prepareDmeRequest(dmeRequest, rule, request);
		RecordSet records = getFirstRecordSet(dmeRequest, request);
		String[] keyValues = getKeyValues(rule, request);
		// The first rule key value is taken as the data area that isSystemCodeSecured checks each
		// code against.
		dataArea = keyValues[0];
    
		createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);

		/*************************************************************************
		 * This for loop provides paging support
		 ************************************************************************/
		for (;;) {
    
			Record record = null;
			Iterator i = records.iterator();
			
			while (i.hasNext()) {
				
				DrillReturnLine drl = new DrillReturnLine();
				record = (Record) i.next();
				String systemCode = record.getFieldValue(0).trim();
				
				if (!securityRuntime.isSystemCodeSecured(dataArea, systemCode, user).isNoAccess()) {
					
					if (nbrRecs < maxRecs) {
						drl.addData(new String[] { systemCode });
						drl.addData(new String[] { record.getFieldValue(1).trim() });
						int cnt = 0;

						Iterator j = rule.getReturnFieldIterator();
						while (j.hasNext()) {
							ReturnField field = (ReturnField)j.next();
							// As in the locale list, return fields take record fields by position,
							// starting at field 0.
							drl.addReturnVal(field.targetRuleKey, new String[] { record.getFieldValue(cnt++).trim() });
						}
						drillReturn.addLine(drl);
						
						if (nbrRecs == maxRecs - 1) {
							saveKeyVals = record.getKeyValues();
						}
						
						nbrRecs++;
					} 
					else if (nbrRecs == maxRecs) {
						
						if (dmeRequest.isPreviousCall()) {
							beginKeyValues = saveKeyVals;
						}
						else {
							beginKeyValues = record.getKeyValues();
						}
						
						startKeysReset = true;
						break;
					} 
					else {
						nbrRecs++;
					}
				}
			}

			// paging
			if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) {
				beginKeyValues = null;
			} 
			else if (!startKeysReset) {
				if (dmeRequest.isPreviousCall()) {
					beginKeyValues = records.getPrevPageKeys();
				} 
				else {
					beginKeyValues = records.getNextPageKeys();
				}
			}

			if ((beginKeyValues != null) && (!startKeysReset)) {
				dmeRequest.setBeginKeyValues(beginKeyValues);
				records = dme.executeRequest(dmeRequest);
			}

			if ((beginKeyValues == null) || (startKeysReset)) {
				break;
			}
    	}

		createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);

		if (dmeRequest.isPreviousCall()) {
			drillReturn.reverseLines();
		}

		return drillReturn;
	}


  	/**
  	 * Collects every user reachable from a group through nested groups in USERGRPDTL.
  	 * checkedGroups acts as a worklist: groups found along the way are appended before the
  	 * sentinel and read in turn. A group is read only once, even when groups refer back to each
  	 * other.
  	 */
  	private Set<String> getUsersInGroup(DBDataArea da, String group) throws AgentException {
  		
		if (LOG.isDebugEnabled()) {
			LOG.debug("getting users in group " + group);
		}

  		DBFile file = null;
  		Set<String> userList = new HashSet<String>();

  		/**
		 * keep track of all the user groups we check so we won't get into a loop
		 * of trying to check the same user groups all over again
		 */
  		checkedGroups = new ArrayList<String>();
  		checkedGroups.add(group);
  		checkedGroups.add(ENDOFLIST);

  		try {
  			// Reads through index ugdset1 as a range on its first key field, so each firstRange
  			// and nextRange pass returns all detail rows of one group.
  			file = da.openFile("USERGRPDTL", 0);
  			int indexNbr = file.getIndexNbr("ugdset1");
  			DBField[] keyFields = file.getIndexFields(indexNbr);
  			DBKey[] ugdKeys = new DBKey[3];
  			DBField usernameFld = file.getField("USERNAME");
  			DBField typeFld = file.getField("TYPE");

			// The loop ends when the index reaches the sentinel. Because new groups are inserted
			// before it, each one is visited before the loop stops.
			for (int i = 0; !(checkedGroups.get(i).equals(ENDOFLIST)); i++) {
				ugdKeys[0] = keyFields[0].makeKey(checkedGroups.get(i));
				if (LOG.isDebugEnabled()) { LOG.debug("indexNbr= " + indexNbr + ", key=" + ugdKeys[0]); }
				DBRecord record = file.firstRange(indexNbr, ugdKeys);
				
				while (record != null) {
					String userName = usernameFld.getString(record, 0).trim();
					String type = typeFld.getString(record, 0).trim();
					if (LOG.isDebugEnabled()) {	LOG.debug("userName= " + userName + ", type= " + type);	}

					// Rows of the user type add a user name. Any other row's USERNAME value is
					// treated as a group name to expand.
					if (USER_TYPE.equals(type)) {						
						userList.add(userName);
					}
					else if (!checkedGroups.contains(userName)) {						
						checkedGroups.add(checkedGroups.size() - 1, userName);
					}

					record = file.nextRange(indexNbr);
				}
			}
		}  
  		catch (AgentRuntimeException e) {
    		throw e;
		} 
  		catch (Throwable t) {
    		throw new SystemRuntimeException("Lawson Database", t);
		} 
  		finally {
    		
  			// The file is closed on every path, including exceptions.
  			if (file != null) { 
  				file.close(); 
  			}
		}

  		return userList;
  	}    


	/***************************************************************************
	 * buildTokenSelect
	 **************************************************************************/
  private DrillReturn buildTokenSelect(Type type, RmDrillRule rule, Map<String, Object> request, String max, String language) 
			throws DrillException, ActionException {

		// Token list read from EXECUTABLE through index EXESET6. Rows can be narrowed by
		// executable-file filters, by a title filter checked against TITLE, and by token security.
		// Title text is fetched per row when the rule shows or returns TITLE.Title.
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile userProfile = getUserProfile(request);
    
		// First, do a basic security check
		if (securityRuntime.isGenUserSecured(userProfile).isNoAccess()) {
			// A user denied by the general user check gets columns but no lines.
			return drillReturn;
		}

		if (language == null || "".equals(language.trim())) {
			// A blank language is replaced by the literal "spaces" before it is used as a TITLE
			// key value.
			language = "spaces";
		}

		String[] beginKeyValues = getBeginKeyValues(request);
		String[] saveKeyVals = null;
    
		int nbrRecs = 0;
		int maxRecs = Integer.parseInt(max);
		boolean startKeysReset = false;
		String titleFilter = null;
		String execFilter = null;
		String description = null;
		
		DmeRequest dmeRequest = new DmeRequest (PROGRAM_NAME, "GEN", "EXECUTABLE");
		dmeRequest.setIndexName("EXESET6");
		dmeRequest.setFieldNames(new String[] {"ProductLine", "Category", "Token"});

		// Rule keys come from the request, except that the rule-type key is replaced by a code
		// chosen from Type and the product line is replaced by its Dictionary name.
		String[] keyValues = getTokenSelectKeyValues(type, rule, request);
    	dmeRequest.setKeyValues(keyValues);

    	// Begin keys and direction are set here directly, because this method does not use
    	// prepareDmeRequest.
    	if (beginKeyValues != null) {
			dmeRequest.setBeginKeyValues(beginKeyValues);
			if (TRUE.equals(request.get(StdParm.prevPage.id))) {
				dmeRequest.setPreviousCall(true, false);
			}
		}

		filterFields = (String)request.get(StdParm.findFld.id);
		// APPLICATION and BATCH always add a condition, so for them filterFields is never null
		// after this call.
		appendForcedFilter(type);
    	
		if (filterFields != null) {
		
			// A title condition is cut out of the expression because TITLE is a separate file. For
			// a BATCH drill with user filter TITLE.Title~"Pay", filterFields is
			// TITLE.Title~"Pay"&IsBatch=1. titleFilter becomes Title~"Pay", the remainder
			// &IsBatch=1, and the leading "&" is stripped to leave IsBatch=1.
			execFilter = filterFields;
			// look for the Title node in the filter string
			String regex = "TITLE\\.((T|t)(I|i)(T|t)(L|l)(E|e)[!=<>~*]{1,3}\".+?\")";

			Pattern titlePattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher titleMatcher = titlePattern.matcher(filterFields);

			// Look for the Filter - Title expression
			if (titleMatcher.find())
			{
				// We got Title filter, note the filter.
				titleFilter = titleMatcher.group(1);
				// get string before Title & concatenate with string after title filter
				execFilter = filterFields.substring(0, titleMatcher.start())
						   + filterFields.substring(titleMatcher.end());
				// Check if there are any filters on the Executable file with "&" or "|" preceding Title
				regex = "[\\&\\|]+(.*)";
				// Finds the first run of "&" or "|" in the remainder and keeps only the text after
				// it as the executable filter.
				Pattern execPattern = Pattern.compile(regex);
				Matcher execMatcher = execPattern.matcher(execFilter);
				if (execMatcher.find())
					execFilter = execMatcher.group(1);
				// A remainder that is empty after trimming means no executable condition, so the
				// request gets a null filter.
				if ("".equals(execFilter.trim()))
					execFilter = null;
			}
			// Any find expression on tokens is applied as a filter, never as a find; createPageMap
			// therefore copies it into every link.
			filter = TRUE;
			dmeRequest.setFilterString(execFilter);
    	
		}

		// Unlike getFirstRecordSet, the first chunk is fetched directly and no find-mode
		// positioning takes place.
		dmeRequest.setMaxRecords(DEFAULT_MAX);
		RecordSet records = dme.executeRequest(dmeRequest);
		
		createFirstPageRefs(drillReturn, rule, records, request, beginKeyValues);

		/*************************************************************************
		 * This for loop provides paging support
		 ************************************************************************/
		for (;;) {
    		
			Record record = null;
			Iterator<Record> r = records.iterator();
			
			while (r.hasNext())
			{
				DrillReturnLine drl = new DrillReturnLine();
				record = r.next();
    
				description = null;
				String productLine = record.getFieldValue(records.getFieldIndex("ProductLine"));
				String token = record.getFieldValue(records.getFieldIndex("Token"));

				// Rows whose title fails the title filter are skipped without counting toward
				// maxRecs; each check costs one TITLE query.
				if (!matchesTitleFilter(productLine, token, language, titleFilter)) 
				{
					continue;
				}
				
				// isSecuredToken returns true when access is denied, so only permitted tokens
				// enter the counting logic.
				if (!isSecuredToken(userProfile, productLine, token)) 
				{						
					if (nbrRecs < maxRecs) 
					{    				
						for (String fn : rule.getFieldNames()) 
						{
							// TITLE.Title is not an EXECUTABLE field, so its value comes from
							// getTitleDescription instead of the record.
							if ("TITLE.Title".equals(fn)) 
							{
								description = getTitleDescription(productLine, token, language);
								drl.addData(new String[] {description});
							} 
							else
							{
								String data = record.getFieldValue(records.getFieldIndex(fn));
								drl.addData(new String[] {data.trim()});	
							}
						}
						
						for (ReturnField rf : rule.getReturnFields()) 
						{
							if ("TITLE.Title".equals(rf.sourceField)) 
							{
								// The title already read for the display column is reused, so one
								// row issues at most one extra title query.
								if (description == null) 
								{
									description = getTitleDescription(productLine, token, language);
								}
								drl.addReturnVal(rf.targetRuleKey, new String[] {description});
							} 
							else 
							{
								String returnVal = record.getFieldValue(records.getFieldIndex(rf.sourceField));
								drl.addReturnVal(rf.targetRuleKey, new String[] {returnVal.trim()});
							}
						}
						
						drillReturn.addLine(drl);
						
						if (nbrRecs == maxRecs - 1) 
						{
							saveKeyVals = record.getKeyValues();
						}

						nbrRecs++;
					} 
					else if (nbrRecs == maxRecs)
					{
						if (dmeRequest.isPreviousCall())
						{
							beginKeyValues = saveKeyVals;
						} 
						else 
						{
							beginKeyValues = record.getKeyValues();
						}
						
						startKeysReset = true;
						break;
					} 
					else 
					{
						nbrRecs++;
					}
				}
			}

			// paging
			if ((records.size() < Integer.parseInt(DEFAULT_MAX)) && (!startKeysReset)) 
			{
				beginKeyValues = null;
			} 
			else if (!startKeysReset) 
			{
				if (dmeRequest.isPreviousCall()) 
				{
					beginKeyValues = records.getPrevPageKeys();
				} 
				else 
				{
					beginKeyValues = records.getNextPageKeys();
				}
			}

			if ((beginKeyValues != null) && (!startKeysReset)) 
			{
				dmeRequest.setBeginKeyValues(beginKeyValues);
				records = dme.executeRequest(dmeRequest);
			}

			if ((beginKeyValues == null) || (startKeysReset)) 
			{
				break;
			}
    	}

    	createLastPageRefs(drillReturn, rule, records, request, beginKeyValues);

    	if (dmeRequest.isPreviousCall()) {
    		drillReturn.reverseLines();
    	}

    	return drillReturn;
	}
    
    
    /**
     * Reads the rule's key parameters from the request in rule order and throws MISSING_PARAMETER
     * for any that is absent. Two keys are rewritten before use: the rule-type key and the product
     * line.
     */
    private String[] getTokenSelectKeyValues(Type type, RmDrillRule rule, Map request) throws ActionException {
    	
    	List<String> keyValues = new ArrayList<String>();
    	for (Iterator i = rule.getKeyListIterator(); i.hasNext();) {
    		String key = ((RuleKey)i.next()).toString();
    		String keyValue = (String) request.get(key);
    		
			if (keyValue == null) {
				throw new DrillException("MISSING_PARAMETER: " + new String(key));
			}
			
			if (StdParm.ruleId.id.equals(key)) {
				// The incoming rule id value is replaced by a fixed code per Type: "0" for
				// APPLICATION and BATCH, "1" for UNIVERSE, "2" for USER.
				switch (type) {
					case APPLICATION:
					case BATCH:
						keyValue = "0"; 
						break;
							
					case UNIVERSE:
						keyValue = "1"; 
						break;
							
					case USER:
						keyValue = "2"; 
						break;

					default:
						break;
				}
			}
			else if (StdParm.ProductLine.id.equals(key)) {
				// The request holds a data area; the EXECUTABLE key needs the product line name
				// that Dictionary maps it to.
				keyValue = Dictionary.getProductLineName(keyValue);
			}
				
			keyValues.add(keyValue);
    	}
    	
    	return keyValues.toArray(new String[keyValues.size()]);
    }
    
    /**
     * Runs one TITLE query per row, keyed by product line, token, language and "0", with the
     * extracted title condition as filter. Any returned record means the row passes; a null filter
     * passes every row without a query.
     */
    private boolean matchesTitleFilter(String productLine, String token, 
			              		       String language, String filter) throws ActionException {
    	if (filter == null) {
    		return true;
    	}
    	
    	DmeRequest titleRequest = new DmeRequest(PROGRAM_NAME, "GEN", "TITLE");
		titleRequest.setFieldNames(new String[] {"Title"});
		titleRequest.setIndexName("TTLSET1");
		
		titleRequest.setKeyValues(new String[] {productLine, token, language, "0"});
		titleRequest.setFilterString(filter);
		
		RecordSet rs = dme.executeRequest(titleRequest);
		
		if (rs.size() > 0) {
			return true;
		}
		else {
			return false;
		}
    }
    
    
    /**
     * Reads the title with the same four keys as matchesTitleFilter but without a filter. The
     * first record's trimmed Title is returned, or an empty string when there is none.
     */
    private String getTitleDescription(String productLine, String token, String language) throws ActionException {
		DmeRequest titleRequest = new DmeRequest(PROGRAM_NAME, "GEN", "TITLE");
		titleRequest.setFieldNames(new String[] {"Title"});
		titleRequest.setIndexName("TTLSET1");
		
		titleRequest.setKeyValues(new String[] {productLine, token, language, "0"});
		RecordSet titles = dme.executeRequest(titleRequest);
		
		if (titles.size() > 0) {
			Record title = titles.get(0);
			String name = (title == null) ? "" : title.getFieldValue(0);
			name = (name == null) ? "" : name.trim();
			
			return name;
		}
		else {
			return "";
		}
    }
    
    /**
     * Adds a fixed executable condition for APPLICATION (NoTokenXfer=0) and BATCH (IsBatch=1)
     * drills, joined to any user expression with "&". UNIVERSE and USER drills leave filterFields
     * unchanged.
     */
    private void appendForcedFilter(Type type) {
    	String forcedFilter = null;

    	switch (type) {
    	case APPLICATION:
    		forcedFilter = "NoTokenXfer=0";
    		break;
    	case BATCH:
    		forcedFilter = "IsBatch=1"; 
    		break;
    	default:
    		return;
    	}
    	
    	if (filterFields == null) {
    		filterFields = forcedFilter;
    	}
    	else {
    		filterFields = filterFields + "&" + forcedFilter;
    	}
    }
    
    /**
     * Checks the token with item type "I". The result is inverted compared to the security call's
     * name: true means no access.
     */
    private boolean isSecuredToken(UserProfile user, String productLine, String token) throws ActionException {
    	String itemType = "I";
    	IosSecurityResult securityResult = securityRuntime.isTokenSecured(productLine, token, itemType, user);
		
		return securityResult.isNoAccess();    	
    }
        
    
	/***************************************************************************
	 * buildUserNameSelect
	 **************************************************************************/
	private DrillReturn buildUserNameSelect(RmDrillRule rule, Map<String, Object> request, String max) throws DrillException, ActionException {

		// User name list paged over a cached, sorted in-memory list rather than database keys.
		// Page links carry display names as start keys. The list comes from the user's first user
		// group, expanded through nested groups and filtered by batch-user security.
		DrillReturn drillReturn = getDrillReturn(rule, request);
		UserProfile userProfile = getUserProfile(request);
		boolean isPrevious = false;
		String[] nextPageKeys = new String[1];
		String[] prevPageKeys = new String[1];
		UserNameData userNameData = null;

		if (LOG.isDebugEnabled())
			LOG.debug(new StringBuilder().append("select username.  USER=").append(userProfile.getId()).toString());

		// First, do a basic security check
		if (securityRuntime.isGenUserSecured(userProfile).isNoAccess()) {
			// A user denied by the general user check gets columns but no lines.
			return drillReturn;
		}

		DBDataArea da = null;
		try {
			// Each call wraps the named cache again; entries persist in the cache manager between
			// calls.
			userNameCache = new LawsonCache<String, List<UserNameData>>(LawsonCacheManager.getInstance().getCache("userNameCache"));
			DBUser dbUser = DBUser.makeUser(userProfile.getId());
			// The data area handle is opened as the requesting user and closed in the finally
			// block whatever happens.
			da = DBDataArea.open("GEN", PROGRAM_NAME, dbUser);
			List userGroups = userProfile.getAttributes("com.lorrovia.security.laua.UserGroup");

			if ((userGroups == null) || (userGroups.isEmpty())) {
				if (LOG.isWarnEnabled()) {
					LOG.warn(new StringBuilder().append("user ").append(userProfile.getId()).append(" is not in any user groups").toString());
				}
				
				return drillReturn;
			}

			// Only the first group is used, both as the start of the expansion and as the cache
			// key.
			String userGroup = (String)userGroups.get(0);
			List<UserNameData> returnList = new ArrayList<UserNameData>();
			returnList = userNameCache.getEntry(userGroup);

			if (returnList == null) {
				// On a cache miss the list is built and stored, so later drills for the same group
				// reuse it until the cache drops the entry.
				returnList = storeUserNameList(userProfile, da, userGroup);
				userNameCache.putEntry(userGroup, returnList);
			}

			if (TRUE.equals(request.get(StdParm.prevPage.id))) {
				isPrevious = true;
			}

			if (returnList == null) {
				if (LOG.isWarnEnabled()) {
					LOG.warn("buildUserNameSelect: returnList is null");
				}
				return drillReturn;
			}

			String[] beginKeyValues = getBeginKeyValues(request);
      
			FieldHelper[] keyFieldHelpers = getUserNameFieldHelpers(rule);
            
			// On a previous call, the start key the user came from becomes the next link.
			if (isPrevious) {
				Map<Object, String> map = createPageMap(rule, request, keyFieldHelpers, beginKeyValues, false);
				drillReturn.setNextPage(DrillReturn.makeCallString(SYSTEM_NAME, map));
            }

			int nbrRecs = 0;
			int maxRecs = Integer.parseInt(max);
			
			filterFields = (String)request.get(StdParm.findFld.id);
			if (filterFields != null) {
				filter = (String) request.get(StdParm.isFilter.id);
				// The filter must name one of the rule's display fields, otherwise validateFilter
				// throws IllegalFilterException.
				filterObj = new SimpleDrillFilter(filterFields);
				validateFilter(rule, filterObj);
			}

			// Returns the index to read from. It is -1 when a filter matches no entry, in which
			// case no lines are added.
			int startIndex = findStartingName(returnList, beginKeyValues, isPrevious);

			// A forward page after the first gets a previous link only if some valid entry lies at
			// or before the start. The link's key is the start entry's name, read backwards from
			// there.
			if ((!isPrevious) && (startIndex > 0)) {
				userNameData = returnList.get(startIndex);
				boolean prevFound = false;
				prevPageKeys[0] = userNameData.getDisplayName();
                
				ListIterator<UserNameData> i = returnList.listIterator(startIndex);
				while (i.hasPrevious()) {
					userNameData = i.previous();
                    
					if (isValid(userNameData)) {
						prevFound = true;
                        break;
                    }
				}

				if (prevFound) {
					Map<Object, String> map = createPageMap(rule, request, keyFieldHelpers, prevPageKeys, false);
					map.put(StdParm.prevPage.id, TRUE);
					drillReturn.setPrevPage(DrillReturn.makeCallString(SYSTEM_NAME, map));
				}
			}

			if (startIndex >= 0) {

				// continue looking for another matching record to set the next find next link
				if (!TRUE.equals(filter) && (returnList.size() > (startIndex + 1))) {
					hasFindNext = true;
					Map<Object, String> map = createPageMap(rule, request, keyFieldHelpers, new String[]{returnList.get(startIndex + 1).getDisplayName()}, true);
					drillReturn.setFindNext(DrillReturn.makeCallString(SYSTEM_NAME, map));
				}

				ListIterator<UserNameData> i = returnList.listIterator(startIndex);
				// Example with the list A,B,C,D,E and max 2: the first page shows A,B and stops at
				// C, so the next link starts at C. A previous call from C reads B then A, saves A
				// for a further previous link, and is reversed to show A,B.
				while ((isPrevious?i.hasPrevious():i.hasNext()) && (nbrRecs <= maxRecs)) {
					
					if (isPrevious) {
						userNameData = i.previous();
					} 
					else {
						userNameData = i.next();
					}

					// Reaching one entry past the page means more remain; that entry's name starts
					// the next page and nbrRecs stays at maxRecs.
					if (nbrRecs >= maxRecs) {
						nextPageKeys[0] = userNameData.getDisplayName();
						break;
					}

					// In filter mode non-matching entries are hidden, but nbrRecs still counts
					// them below, so a filtered page can hold fewer than maxRecs lines.
					if  ((filter == null) 
							|| (!TRUE.equals(filter)) 
							|| (isValid(userNameData)))  {
						
						DrillReturnLine drl = new DrillReturnLine();
						String displayName = userNameData.getDisplayName();
						drl.addData(new String[]{displayName});
						String longName = userNameData.getLongName();
                        drl.addData(new String[]{longName});
                        // The first two rule return fields receive the display name and the long
                        // name, in that order.
                        ReturnField field = rule.getReturnFields()[0];
                        drl.addReturnVal(field.targetRuleKey, new String[]{displayName});
                        field = rule.getReturnFields()[1];
                        drl.addReturnVal(field.targetRuleKey, new String[]{longName});
                        drillReturn.addLine(drl);
                    
						if (isPrevious) {	               
							// When reading backwards, the last line added is the earliest name,
							// and it starts any further previous link.
							if (    (nbrRecs == (maxRecs - 1)) ) {					
									prevPageKeys[0] = userNameData.getDisplayName();
							}
						}
					}

					nbrRecs++;
				}
			}

			// An end-of-page link exists only when the page filled up and a following entry was
			// seen. On previous calls the link continues backwards from prevPageKeys.
			if ((nbrRecs == maxRecs) && (nextPageKeys[0] != null)) {
				if (isPrevious) {
					Map<Object, String> map = createPageMap(rule, request, keyFieldHelpers, prevPageKeys, false);
					map.put(StdParm.prevPage.id, TRUE);
					drillReturn.setPrevPage(DrillReturn.makeCallString(SYSTEM_NAME, map));
				} 
				else {
					Map<Object, String> map = createPageMap(rule, request, keyFieldHelpers, nextPageKeys, false);
					drillReturn.setNextPage(DrillReturn.makeCallString(SYSTEM_NAME, map));
				}
			}
		} catch (AgentException e) {
			// Agent exceptions pass through; any other failure is wrapped in
			// SystemRuntimeException.
			throw e;
		} catch (AgentRuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new SystemRuntimeException("Lawson Database", t);
		} finally {
			if (da != null) {
				da.close();
			}
		}
		
		// Lines were added in backward order on a previous call; reversing restores ascending
		// order.
		if (isPrevious) {
			drillReturn.reverseLines();
		}
		return drillReturn;
	}


	/**
	 * Matches an entry against the parsed filter on the UserName or LongName field, ignoring case.
	 * In starts-with mode the value "jo" matches "JONES". Otherwise the whole name must equal the
	 * value. A filter on any other field name matches nothing.
	 */
	private boolean isValid(UserNameData userNameData) {

		if (filterObj == null) {
			return true;
		}

		String fldname = filterObj.getFldname();
		String value = filterObj.getValue().toUpperCase();

		if (filterObj.getStartsWith()) {

			if ((fldname.equalsIgnoreCase(USERNAME_FLD)) && userNameData.getDisplayName().toUpperCase().startsWith(value)) {				
				return true;
			}

			if ((fldname.equalsIgnoreCase(LONGNAME_FLD)) && userNameData.getLongName().toUpperCase().startsWith(value)) {
				return true;
			}
		} 
		else {
			if ((fldname.equalsIgnoreCase(USERNAME_FLD)) 
					&& (userNameData.getDisplayName().equalsIgnoreCase(value))) {				
				return true;
			}

			if ((fldname.equalsIgnoreCase(LONGNAME_FLD)) 
					&& (userNameData.getLongName().equalsIgnoreCase(value))) {				
				return true;
			}
		}

		return false;
	}


	/**
	 * Expands the group into user names, keeps those that batch-user security does not deny, pairs
	 * each display name with its long name, and sorts the result with NameComparator.
	 */
	private List<UserNameData> storeUserNameList(UserProfile userProfile, DBDataArea dataArea, String userGroup) {

		List<UserNameData> returnList = new ArrayList<UserNameData>();

		try {
			Set userList = getUsersInGroup(dataArea, userGroup);
			Iterator i = userList.iterator();
			
			while (i.hasNext()) {
				String userName = (String) i.next();
				
				if (LOG.isDebugEnabled())	{
					LOG.debug(new StringBuilder().append("check user ").append(userProfile.getId()).toString() + " access to user " + userName);
				}

				IosSecurityResult securityResult = 
					this.securityRuntime.isBatchUserSecured(userName, userProfile);

				if (LOG.isDebugEnabled()) {
					LOG.debug("longName=" + getLongName(userName));
				}

				if (!securityResult.isNoAccess()) {
					
					String displayName = getDisplayName(userName);
					if (LOG.isDebugEnabled()) {
						LOG.debug(new StringBuilder().append("displayName=").append(displayName).toString());
					}

					// On Windows, a display name identical to the user name is taken as no display
					// name, and that user is left out.
					if ((IS_WINDOWS) && (userName.equals(displayName))) {						
						continue;
					}

					String longName = getLongName(userName);
					
					// When no full name is found, the user name stands in as the long name.
					if (longName == null) {						
						longName = userName;
					}

					UserNameData userNameData = new UserNameData(displayName, longName);
					returnList.add(userNameData);
				}
			}

			if (returnList != null) {
				Collections.sort(returnList, new NameComparator());
			}
			
			return returnList;
		} 
		catch (AgentRuntimeException e) {
			throw e;
		} 
		catch (Throwable t) {
			throw new SystemRuntimeException("Lawson Database", t);
		}
	}


	/***************************************************************************
	 * validateFilter the filter fields against the drillRule
	 **************************************************************************/
	private void validateFilter(RmDrillRule rule, SimpleDrillFilter filter) {
	  
		// Linear, case-insensitive search of the rule's display fields. Reaching the end of the
		// array without a match means the filter names an unknown field.
		DrillField[] findFields = rule.getDisplayFields();
		int i;
		for (i = 0; (i < findFields.length) && (!findFields[i].name.equalsIgnoreCase(filter.getFldname())); i++);
		if (i == findFields.length) {
			throw new IllegalFilterException(filter.getFldname(), "RmDriller:validateFilter: bad field name in filter");
		}
	}

	/**
	 * Returns the list index to start reading from. With a begin key it locates that display name
	 * through the list's equals-based indexOf; a key not in the list starts from the last entry on
	 * a previous call and from the first otherwise. Without a begin key but with a filter, it
	 * returns the first matching entry or -1.
	 */
	private int findStartingName(List<UserNameData> returnList, String[] beginKeyValues, boolean isPrev) {
		int startIndex = 0;

		if ((beginKeyValues != null) && (beginKeyValues[0] != null)) {
			/**
			 * Figure out where we are in the sorted list of Names. We are lame in that
			 * the beginKeyValues could just be the first few characters of a longer name; 
			 * a more sophisticated search algorithm could mitigate this 
			 */
			UserNameData beginName = new UserNameData(beginKeyValues[0], "");
			startIndex = returnList.indexOf(beginName);
			if (startIndex == -1) {
				if (isPrev) {
					startIndex = returnList.size() - 1;
				}
				else {
					startIndex = 0;					
				}
			}
		}
		
		else if ((filterObj != null) && (filterObj.getFldname() != null)) {
			// Filter find link selected, position to first name that matches the filter
			startIndex = -1;
			ListIterator i = returnList.listIterator();
            UserNameData userNameData;
          	while (i.hasNext()) {
  				userNameData = (UserNameData)i.next();
  				if (isValid(userNameData)) {
  					startIndex = returnList.indexOf(userNameData);
  					break;
  				}
			}
        }

		return startIndex;
	}
  
	/**
	 * The caller supplies the profile under the key "user". A missing entry yields null, which the
	 * build methods then use.
	 */
	private UserProfile getUserProfile(Map<String, Object> request) {
		return (UserProfile) request.get("user");
	}

	/**
	 * Fetches a single record with the find filter applied. If one is found, its keys become the
	 * request's begin keys, positioning the list at the first match. The filter is then cleared;
	 * getFirstRecordSet restores the base filter.
	 */
	private RecordSet findFirstRecord(DmeRequest dmeRequest) throws ActionException{
	
		String[] keyValues = null;
		dmeRequest.setMaxRecords(1);
	    if (LOG.isDebugEnabled())
	    	LOG.debug("FIND - DIG: " + dmeRequest.getQueryString());
		RecordSet rs = dme.executeRequest(dmeRequest);
	    
		if (rs.size() > 0) {
	      keyValues = rs.get(0).getKeyValues();
	      dmeRequest.setBeginKeyValues(keyValues);
	    }
	    
	    dmeRequest.setFilterString(null);
	    return rs;
	}

	/**
	 * Sets the rule keys and any begin keys and direction from the request. For the user-name
	 * trigger the field list is forced to USERNAME. For the data-area trigger it returns before
	 * setting field names. Otherwise the rule's field names are requested.
	 */
	private void prepareDmeRequest(DmeRequest dmeRequest, RmDrillRule rule, Map request) throws ActionException {
		
		String[] keyValues = getKeyValues(rule, request);
		dmeRequest.setKeyValues(keyValues);

		String[] beginKeyValues = getBeginKeyValues(request);
		
		if (beginKeyValues != null) {
			dmeRequest.setBeginKeyValues(beginKeyValues);
			// The previous-call flag is set only together with begin keys, so a first page is
			// always read forwards.
			if (TRUE.equals(request.get(StdParm.prevPage.id))) {
				dmeRequest.setPreviousCall(true, false);
			}
		}
		
		/**
		 * if we're driving from the user ID drill, their reference field is
		 * the USERNAME but the user interface may show UserName (for windows)
		 * so we override the rule's field names with USERNAME
		 */
	    if (trigger.equals(CFK_USERNAME)) {
	    	dmeRequest.setFieldNames(new String[] {"USERNAME"});
	    }
	    else if (trigger.equals(CFK_DATAAREA)) {
	    	return;
	    }
	    else {
	    	dmeRequest.setFieldNames(rule.getFieldNames());
	    }
	}

	private RecordSet getFirstRecordSet(DmeRequest dmeRequest, Map request) throws ActionException
	{
		return getFirstRecordSet(dmeRequest, request, DEFAULT_MAX);
	}
	
	/**
	 * Applies the request's find expression, joined to any base filter with "&". In filter mode
	 * the expression stays on the request for every chunk. In find mode it is used once to
	 * position at the first match, then the base filter is restored and hasFindNext is set. An
	 * empty record set is returned at once when nothing matches.
	 */
	private RecordSet getFirstRecordSet(DmeRequest dmeRequest, Map request, String maxRecs) throws ActionException {

		String baseFilter = dmeRequest.getFilterString();

		filterFields = (String)request.get(StdParm.findFld.id);
		if (filterFields != null) {
			String dmeFilter = filterFields;
			
			if (baseFilter != null) {
				dmeFilter = baseFilter + "&" + filterFields;
			}
			
			dmeRequest.setFilterString(dmeFilter);
			filter = (String) request.get(StdParm.isFilter.id);
			
			if (!RmDriller.TRUE.equals(filter)) {
				RecordSet firstRecord = findFirstRecord(dmeRequest);
				
				if (firstRecord.size() == 0) {					
					return firstRecord;
				}
	        
				dmeRequest.setFilterString(baseFilter);
				hasFindNext = true;
			}
		}

		// getFirstRecordSet(dmeRequest, request) always passes DEFAULT_MAX, so first chunks are
		// DEFAULT_MAX records long.
		if (maxRecs != null) { 
			dmeRequest.setMaxRecords(maxRecs); 
		}
    
		return dme.executeRequest(dmeRequest);
	} 

	/**
	 * Builds key values in rule order from request parameters of the same names, throwing
	 * MISSING_PARAMETER for the first absent one. On Windows the user-name key is converted from
	 * display name to user name before use.
	 */
	private String[] getKeyValues(RmDrillRule rule, Map request) throws DrillException {

		List<String> keyValueList = new ArrayList<String>();
		
		for (Iterator i = rule.getKeyListIterator(); i.hasNext();) {
			
			String key = i.next().toString();
			String keyValue = (java.lang.String) request.get(key);
			
			if (keyValue == null) {
				throw new DrillException("MISSING_PARAMETER: " + new String(key));
			}
			
			if (CFK_USERNAME.equals(key)) {
				if (IS_WINDOWS) {
					keyValue = JniLauntdll.laConvertDspNameToUserName(keyValue.trim());
				}
			}
			
			keyValueList.add(keyValue);
		}
		return keyValueList.toArray(new String[keyValueList.size()]);
	}


	/**
	 * Start keys come either as SK1, SK2, ... read in order until the first gap, or as one
	 * StartKey string split on '='. The SK form wins when SK1 exists. For example StartKey "AB=7"
	 * gives {"AB","7"}, and no parameters at all give null (first page).
	 */
	private String[] getBeginKeyValues(Map<String, Object> request) {
    
		List<String> parameters = new ArrayList<String>();
		for (int i = 0;; i++) {
			String key = "SK" + (i + 1);
			String value = (String)request.get(key);
        
			if (value == null) {
				if (parameters.size() > 0) {
					return parameters.toArray(new String[parameters.size()]);
				}
				String beginStr = (String)request.get(StdParm.StartKey.id);
				if (beginStr != null) {
					return beginStr.split("=");
				} else {
					return null;
				}
			}
        
			parameters.add(value);
		}
 	}

	/**
	 * The rule's display fields serve both as columns and as the fields a user may search, so
	 * validateFilter checks find expressions against the same list.
	 */
	private DrillReturn getDrillReturn(RmDrillRule rule, Map request)
	{
		DrillReturn drillReturn = new DrillReturn ("GEN", rule, request);
		drillReturn.setColumns(rule.getDisplayFields());
		drillReturn.setFindFields(rule.getDisplayFields());
		return drillReturn;
	}

	/**
	 * On Windows the display name comes from JniLauntdll and may be null, which storeUserNameList
	 * passes on unchanged. Elsewhere the user name is its own display name.
	 */
	private String getDisplayName(String userName) {
		String displayName = null;
    
		if (IS_WINDOWS) {
			displayName = JniLauntdll.laConvertUserNameToDspName(userName);
		} 
		else {
			displayName = userName;
		}
    
		return displayName != null ? displayName.trim() : displayName;
	}
  
	private String getLongName(String userName) {
		return JNIUtil.getFullName(userName);
	}
  
	/**
	 * Trims the array in place and returns the same array, so callers holding the array see
	 * trimmed values too.
	 */
	private String[] trimArrayValues(String[] values) {
    
		for (int i = 0; i < values.length; i++) {
			String value = values[i];
			if (value != null) {
				values[i] = value.trim();
			}
		}
    
    return values;
  	}

	/**
	 * Breadth-first search through nested groups. For each group it first looks for a row keyed by
	 * group, item and item type. If none exists, it reads all rows of that group and queues each
	 * row of groupType whose name is new. A Dme failure is logged and counts as not found.
	 */
	private boolean isItemInGroup(String item, List<String> userGroups,
            String groupFileName, String groupField,
            String itemType, String groupType) {

		try {
			DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", groupFileName);
			String[] keyValues = {null, item, itemType};
			String[] subGroupKeyValues = {null};
			dmeRequest.setFieldNames(new String[] { groupField, "Type" });
			// Need a copy of user groups so other groups added during processing do not
			// interfere.
			List<String> groups = new ArrayList<String>(userGroups);
	
			for (int i = 0; i < groups.size(); ++i) {
				String group = groups.get(i);
				keyValues[0] = group;
				dmeRequest.setKeyValues(keyValues);
				RecordSet records = dme.executeRequest(dmeRequest);
	
				if (records.size() > 0) {
					return true;
				}
	
				// Item not found in this group, check subgroup from the same group file.
				subGroupKeyValues[0] = group;
				dmeRequest.setKeyValues(subGroupKeyValues);
				records = dme.executeRequest(dmeRequest);
	
				for (Iterator<Record> it = records.iterator(); it.hasNext();) {
					Record record = it.next();
	
					if (record.getFieldValue(1).equals(groupType)
							&& (!groups.contains(record.getFieldValue(0)))) {
						groups.add(record.getFieldValue(0));
					}
				}
			}
	
			return false;
		} 
		catch (ActionException e) {
			LOG.error(e);
		}

		return false;
	}


	/**
	 * Reports the shared Dme's status, so only queries run through the dme field are reflected.
	 */
	@Override
	public int getStatus() {

		if (dme != null) {
			return dme.getStatus();			
		}

		return AsyncActionStatus.READY;
	}
	
	/**
	 * Progress of the shared Dme; 0 is reported only when no Dme exists.
	 */
	@Override
	public int getProgress() {
		
		if (dme != null) {
			return dme.getProgress();			
		}
		
		return 0; //no progress
	}
	
	/**
	 * Cancels whatever request the shared Dme is running.
	 */
	@Override
	public void cancel() {
		
		if (dme != null) {
			dme.cancel();
		}
	}
}
