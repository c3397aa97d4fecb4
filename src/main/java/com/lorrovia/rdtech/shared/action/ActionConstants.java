/*
 * Shared string constants: servlet-context attribute keys set by Controller.init, element and
 * attribute names for the action catalog document, and the request parameter names and level
 * values read by the asynchronous handlers.
 */
package com.lorrovia.rdtech.shared.action;

/*
 * Basic constants
 */
public final class ActionConstants
{
	/**
	 * Keys under which Controller.init stores the catalog, configuration and exception handler in
	 * the servlet context; the handlers read the catalog back by ACTION_CATALOG_KEY.
	 */
	public static final String ACTION_CATALOG_KEY = "ACTION_CATALOG_KEY";
	public static final String CONFIGURATION_KEY = "CONFIGURATION_KEY";
	public static final String SERVLET_KEY = "SERVLET_KEY";
	public static final String EXCEPTION_HANDLER_KEY = "EXCEPTION_HANDLER_KEY";
	
	public static final String ACTIONCATALOG_ELEMENT = "ActionCatalog";	
	
	//Action Catalog Elements, attributes, etc.
	public static final String ACTIONS_ELEMENT = "ACTIONS";
		/**
		 * The indentation groups each element with the attributes and child elements written under
		 * it in the catalog document.
		 */
		public static final String ACTION_ELEMENT = "ACTION";
			public static final String ACTIONID_ATTR = "actionId";
			public static final String CLASSID_ATTR = "classId";
		public static final String PARAMETERS_ELEMENT = "PARAMETERS";
			public static final String PARAMETER_ELEMENT = "PARAMETER";
				public static final String PARAMETER_KEY_ATTR = "key";
				public static final String PARAMETER_VALUE_ATTR = "value";
	public static final String DEFAULTACTION_ELEMENT = "DefaultAction";
	
	
	/**
	 * Request parameter names: _actionid picks an existing asynchronous action, _asynchronous=true
	 * selects the asynchronous handler, and _actionLevel chooses the worker.
	 */
	public static final String ACTIONID = "_actionid";
	public static final String ASYNCHRONOUS = "_asynchronous";
	public static final String ACTION_LEVEL = "_actionLevel";
	/**
	 * Action level values; AsyncWorkerFactory compares them ignoring case, so execute also matches
	 * EXECUTE.
	 */
	public static final String EXECUTE = "EXECUTE";
	public static final String STATUS = "STATUS";
	public static final String CANCEL = "CANCEL";

	
}
