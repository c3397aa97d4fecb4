/*
 * Handles file-manager HTTP requests by reading the case-insensitive ACTION parameter, checking
 * that the user may run that action's service executable, and dispatching to a handler for the
 * action. Each handler gathers its parameters, builds the target path as ROOTDIR/FOLDER, and
 * confines it under the file-manager root. Where the path falls in a protected portal folder, the
 * handler also requires portal-admin rights. It then calls FileManager or FileManagerXmlProcessor
 * for the work and FileManagerFormatter for the reply. Results return as an ActionDescriptor
 * carrying bytes, a return-type code and, for GET, a modified date.
 */
package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.navigation.impl.dto.ExecutableDataImpl;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.TransactionController;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileManagerRequestHandler {

	static public final String		WhatStr					= "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/FileManagerRequestHandler.java,v 1.1.4.1.2.14 2008/11/14 06:18:52 devuser Exp $";

	// The following represent possible values of the ACTION parameter in an HTTP request
	static public final String		ACTION_ALLLIST			= "ALLLIST"; // returns all folders + files in a root+folder
	static public final String		ACTION_CHECKFORMID		= "CHECKFORMID"; // detects whether or not an id on a save is unique
	/**
	 * Converts PDLs in custom definition files, using the posted request body as input.
	 */
	static public final String		ACTION_DBFILECONVERSION	= "DBFILECONVERSION";
	static public final String		ACTION_DELETE			= "DELETE"; // deletes a file or token from the filesystem
	static public final String		ACTION_FILELIST			= "FILELIST"; // returns all files in a root+folder
	static public final String		ACTION_FOLDERLIST		= "FOLDERLIST"; // returns all folders in a root+folder
	static public final String		ACTION_GET				= "GET"; // gets a folder, file, or token
	/**
	 * Lists the indexed token records for the requesting user; takes no parameters.
	 */
	static public final String		ACTION_LIST_INDEX		= "LISTINDEXES";
	/**
	 * Adds a folder under ROOTDIR to the token index, recursing unless NORECURSE is "true".
	 */
	static public final String		ACTION_REBUILDINDEX		= "REBUILDINDEX";
	static public final String		ACTION_SAVE				= "SAVE"; // saves or updates a file or token onto the filesystem
	static public final String		ACTION_SAVE_TOKEN		= "SAVETOKEN";

	// The following represent possible keys identifying parameters in an HTTP request
	static public final String		KEY_ACTION				= "ACTION"; // action specified in request
	static public final String		KEY_FOLDER				= "FOLDER"; // relative folder identifier
	static public final String		KEY_ID					= "ID"; // id of token
	static public final String		KEY_DEFAULT				= "ISDEFAULT"; // determines if token should be treated as "default" token
	static public final String		KEY_NAME				= "NAME"; // identifies file within a folder
	static public final String		KEY_OVERWRITE			= "OVERWRITE"; // determines if the save should overwrite existing
	/**
	 * Read as a boolean, where only "true" in any case counts as set.
	 */
	static public final String		KEY_NORECURSE			= "NORECURSE";
	static public final String		KEY_PDL					= "PDL"; // pdl of token
	static public final String		KEY_ROOTDIR				= "ROOTDIR"; // identifies root folder
	static public final String		KEY_TOKEN				= "TOKEN"; // token of token
	static public final String		KEY_TYPE				= "TYPE"; // identifies whether file is token or file
	static public final String		KEY_FORM				= "FORM"; // represents the form or edit+form+action to get
	// resources for
	static public final String		KEY_LANGUAGE			= "LANGUAGE"; // the client language

	// The following represent the actual calls into the filemanager executables
	static public final String		ACTION_ALLLIST_EXEC			= "fm_alllist";
	/**
	 * determineTask pairs each ACTION value with one of these tokens and hands it to
	 * secureFileManagerService, which reads that executable record and asks the security runtime
	 * whether the user may run it.
	 */
	static public final String		ACTION_CHECKFORMID_EXEC		= "fm_chkid";
	static public final String		ACTION_DBFILECONVERSION_EXEC	= "fm_dbcnv";
	static public final String		ACTION_DELETE_EXEC			= "fm_delete";
	static public final String		ACTION_FILELIST_EXEC		= "fm_filelst";
	static public final String		ACTION_FOLDERLIST_EXEC		= "fm_fldrlst";
	static public final String		ACTION_GET_EXEC				= "fm_get";
	static public final String		ACTION_LIST_INDEX_EXEC		= "fm_lstindx";
	static public final String		ACTION_REBUILDINDEX_EXEC	= "fm_rblindx";
	static public final String		ACTION_SAVE_EXEC			= "fm_save";
	static public final String		ACTION_SAVE_TOKEN_EXEC		= "fm_savetkn";

	// Other static final constants;
	static public final String		TYPE_XML				= "XML";
	static public final String		TYPE_XMLNOFMT			= "XMLNOFMT";

	// Map to ActionDescrption.returnType values
	static public final int			AD_TYPE_XML				= 0;
	/**
	 * determineTask gives every action except GET the no-cache XML code. GET takes its code from
	 * the NAME extension through determineReturnType and falls back to STREAM.
	 */
	static public final int			AD_TYPE_STREAM			= 1;
	static public final int			AD_TYPE_GIF				= 2;
	static public final int			AD_TYPE_JPG				= 3;
	static public final int			AD_TYPE_HTML			= 4;
	static public final int			AD_TYPE_XML_NO_CACHE	= 5;

	FileManager				manager;
	FileManagerXmlProcessor	xmlProcessor;
	FileManagerFormatter	formatter;
	FileManagerIndexHandler	indexHandler;
	/**
	 * Captured at construction and passed to the index rebuild and PDL conversion calls. The other
	 * actions use the user passed into determineTask.
	 */
	UserProfile				userProfile;

	// Logger Setup
	private Log				log		= LogFactory.getLog(FileManagerRequestHandler.class);

	// Constructor
	public FileManagerRequestHandler(UserProfile user) throws FileManagerException {
		super();
		manager = new FileManager();
		xmlProcessor = new FileManagerXmlProcessor();
		formatter = new FileManagerFormatter();
		indexHandler = new FileManagerIndexHandler();
		userProfile = user;
	}

	/**
	 * Scans the keys linearly with a case-insensitive compare, so "action", "Action" and "ACTION"
	 * all match. When several keys differ only in case, the first one in iteration order wins.
	 * Returns the first value trimmed, so " x " becomes "x". Returns null only when no key
	 * matches.
	 */
	private String getValueFromMap(Map<String, String[]> map, String key) {
		Iterator i = map.keySet().iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			if (k.equalsIgnoreCase(key)) {
				String val[] = map.get(k);
				return val[0].trim();
			}
		}
		return null;
	}

	/**
	 * Wraps the formatter's saved-successfully text as a cacheable XML descriptor, encoding it
	 * with the platform default charset.
	 */
	public ActionDescriptor generateSavedSuccessfulMessage(String metaId) throws FileManagerException {
		ActionDescriptor ad = new ActionDescriptor();
		ad.returnType = AD_TYPE_XML;
		ad.byts = formatter.formatFileSavedSuccessfully(metaId).getBytes();
		return ad;
	}
	
	// Switches on an action and passes through to the actual processing
	public ActionDescriptor determineTask(UserProfile user, HttpServletRequest req) throws FileManagerException {
		return determineTask(user, req, null);
	}

	/**
	 * Every branch runs the service security check before any file access, so a secured action
	 * throws before touching disk. Without an ACTION parameter the result is an empty body with
	 * the default XML type. An unrecognised action throws ACTION_NOT_VALID.
	 */
	public ActionDescriptor determineTask(UserProfile user, HttpServletRequest req, byte[] bytes)
			throws FileManagerException {

		// initial determination of action
		Map<String, String[]> m = req.getParameterMap();
		String action = getValueFromMap(m, "ACTION");
		// Starting empty means a request with no ACTION yields a zero-length body rather than a
		// null one.
		String ret = new String();
		ActionDescriptor ad = new ActionDescriptor();

		if (action != null) {
			if (ACTION_ALLLIST.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_ALLLIST_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processAlllist(user, m);
			} else if (ACTION_CHECKFORMID.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_CHECKFORMID_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processCheckformid(user, m);
			} else if (ACTION_DELETE.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_DELETE_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processDelete(user, m);
			} else if (ACTION_FILELIST.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_FILELIST_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processFilelist(user, m);
			} else if (ACTION_FOLDERLIST.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_FOLDERLIST_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processFolderlist(user, m);
			} else if (ACTION_LIST_INDEX.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_LIST_INDEX_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processListIndexes(user, m);
			} else if (ACTION_GET.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_GET_EXEC, action, user);
				// processGet builds its own descriptor with the file bytes and date, replacing ad.
				// The type is set afterwards: NAME "Logo.GIF" gives GIF, "data.bin" gives STREAM,
				// and a token get without NAME also gives STREAM.
				ad = processGet(user, m);
				ad.returnType = determineReturnType(m, AD_TYPE_STREAM);
				return ad;
			} else if (ACTION_REBUILDINDEX.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_REBUILDINDEX_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processRebuildindex(user, m);
			} else if (ACTION_DBFILECONVERSION.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_DBFILECONVERSION_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processDbfileconversion(user, m, bytes);
			} else if (ACTION_SAVE.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_SAVE_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processSave(user, m, bytes);
			} else if (ACTION_SAVE_TOKEN.equalsIgnoreCase(action)) {
				secureFileManagerService(ACTION_SAVE_TOKEN_EXEC, action, user);
				ad.returnType = AD_TYPE_XML_NO_CACHE;
				ret = processSaveToken(user, m, bytes);
			} else
				throw new FileManagerException(FileManagerException.ACTION_NOT_VALID, action);
		}

		// Encodes the handler's string with the platform default charset.
		ad.byts = ret.getBytes();
		return ad;
	}

	/**
	 * Runs one transaction under the user's id: it loads the executable record for ServiceName,
	 * then asks the security runtime whether the user may run it. No access rolls back and throws
	 * ACTION_SECURED. A user id that cannot be read also ends in ACTION_SECURED. Otherwise the
	 * transaction commits.
	 */
	private void secureFileManagerService(String ServiceName, String action, UserProfile user)
			throws FileManagerException {

		IosSecurityRuntime iosSecurityRuntime = IosSecurityFactory.getInstance();
		ExecutableDataImpl exec = new ExecutableDataImpl();
		// An empty product line plus the service token identify the record readExecutable loads
		// into exec.
		exec.setProdLine("");
		exec.setToken(ServiceName);

		try {
			// begin must come before the DAO read, and every handled exit below ends in commit or
			// rollback. getId can throw AgentException, which the last catch handles.
			TransactionController.begin(user.getId());

			// Read execuatble data
			DAOFactory.getExecutableDAO().readExecutable(exec);

			IosSecurityResult result = iosSecurityRuntime.isExecutableSecured(ServiceName, user);

			if (result.isNoAccess()) {
				TransactionController.rollback();
				log.debug("File Manager " + action + " service is secured.");
				throw new FileManagerException(FileManagerException.ACTION_SECURED, action);
			}

			TransactionController.commit();

		}

		catch (RecordNotFoundException rnfex) {
			// When no executable record exists, the method rolls back and returns normally, so the
			// action goes ahead without a secured result.
			log.debug("Service executable " + ServiceName + " not found.",rnfex);
			TransactionController.rollback();
		}

		catch (AgentException agex) {
			log.debug("Error retrieving username from userprofile.");
			TransactionController.rollback();
			throw new FileManagerException(FileManagerException.ACTION_SECURED, action);
		}
	}

	/**
	 * Grants access only when the first value of the "portaladmin" attribute equals "yes" in any
	 * case. An empty attribute list, any other value, or a failure to read attributes throws
	 * ACTION_SECURED.
	 */
	private void checkAdmin(UserProfile user, String action) throws FileManagerException {
		try {
			List portaladmin = user.getAttributes("portaladmin");
			if (portaladmin.isEmpty())
				throw new FileManagerException(FileManagerException.ACTION_SECURED, action);
			String sIsAdmin = (String) portaladmin.get(0);
			if (!"yes".equalsIgnoreCase(sIsAdmin))
				throw new FileManagerException(FileManagerException.ACTION_SECURED, action);
		} catch (AgentException aex) {
			throw new FileManagerException(FileManagerException.ACTION_SECURED, action);
		}
	}

	/**
	 * Lowercases NAME before testing suffixes, so "PIC.JPEG" maps to JPG and "page.HTM" maps to
	 * HTML. Names with none of these suffixes, and requests without NAME, get defaultType.
	 */
	private int determineReturnType(Map<String, String[]> m, int defaultType) {
		String name;
		if ((name = getValueFromMap(m, KEY_NAME)) != null) {
			name = name.toLowerCase();
			if (name.endsWith(".gif"))
				return AD_TYPE_GIF;
			if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
				return AD_TYPE_JPG;
			if (name.endsWith(".html") || name.endsWith(".htm"))
				return AD_TYPE_HTML;
			if (name.endsWith(".xml") || name.endsWith(".xsl") || name.endsWith(".xslt"))
				return AD_TYPE_XML;
		}
		return defaultType;
	}

	/**
	 * An inner class, so instances belong to a handler. returnType starts as cacheable XML, and
	 * date stays null unless a GET copies one from the retrieved file or token.
	 */
	public class ActionDescriptor {
		public int		returnType	= AD_TYPE_XML;
		public byte[]	byts;
		public Date		date		= null;
	}

	private String[] convertVectorToStringArray(Vector<String> v) {
		String[] args = new String[v.size()];
		// Fills the pre-sized array in place, so the returned array has exactly v.size() slots in
		// insertion order.
		v.toArray(args);
		return args;
	}

	// Is a generic routine to handle getting parameters from the input arguments
	private Map<String, String> getArguments(Map<String, String[]> m, String[] requiredArgs, String[] optionalArgs)
			throws FileManagerException {

		// Required keys are checked in array order, so the first missing or empty one is the one
		// reported in MISSING_PARAMETER. Optional keys that are absent or empty are stored as "",
		// so map.get never returns null for a listed key. With ROOTDIR absent, the path ROOTDIR +
		// "/" + FOLDER becomes "/FOLDER".
		int i = 0;
		Map<String, String> map = new HashMap<String, String>();

		for (i = 0; i < requiredArgs.length; i++) {
			String value = getValueFromMap(m, requiredArgs[i]);
			// getValueFromMap trims values, so a whitespace-only required value counts as empty
			// here.
			if ("".equals(value) || value == null) {
				throw new FileManagerException(FileManagerException.MISSING_PARAMETER, requiredArgs[i]);
			}
			map.put(requiredArgs[i], value);
		}

		for (i = 0; i < optionalArgs.length; i++) {
			String value = getValueFromMap(m, optionalArgs[i]);
			if (!"".equals(value) && value != null) {
				map.put(optionalArgs[i], value);
			} else {
				map.put(optionalArgs[i], "");
			}
		}

		return map;
	}

	/**
	 * Only "true" in any case, with or without surrounding spaces, yields true. null, "", "yes"
	 * and "1" all yield false.
	 */
	private boolean getBooleanArgument(String val) {
		boolean b = false;

		if (val != null && val.trim().toUpperCase().equals("TRUE"))
			b = true;
		return b;
	}

	/**
	 * args is [ALLLIST, FOLDER, ROOTDIR, TYPE], and the formatter receives the whole array. TYPE
	 * is handed to the manager alongside the folder.
	 */
	private String processAlllist(UserProfile user, Map m) throws FileManagerException {

		Vector<String> v = new Vector<String>();
		v.add(ACTION_ALLLIST);
		String[] reqd = { KEY_FOLDER };
		String[] opt = { KEY_ROOTDIR, KEY_TYPE };
		Map<String, String> map = getArguments(m, reqd, opt);
		v.add(map.get(reqd[0]));
		v.add(map.get(opt[0]));
		v.add(map.get(opt[1]));
		String[] args = convertVectorToStringArray(v);

		// ROOTDIR "a" and FOLDER "b" give "a/b". The root check runs before the protection check
		// and the listing, so a FOLDER such as "../../x" that resolves outside the root fails
		// before any directory is read.
		String folder = args[2] + "/" + args[1];
		checkWithinRoot(folder, "", ACTION_ALLLIST);
		if (isResourceSecured(folder, "", null))
			checkAdmin(user, ACTION_ALLLIST);

		File[] fils = manager.getFileFolderList(folder, args[3]);
		return formatter.formatFileFolderList(user, args, fils);
	}

	/**
	 * args is [CHECKFORMID, TOKEN, PDL, ID]. No path is built, so neither the root check nor the
	 * admin check applies. Uniqueness is asked of the manager together with the user's id.
	 */
	private String processCheckformid(UserProfile user, Map<String, String[]> m) throws FileManagerException {

		Vector<String> v = new Vector<String>();
		v.add(ACTION_CHECKFORMID);
		String[] reqd = { KEY_TOKEN, KEY_PDL, KEY_ID };
		String[] opt = {};
		Map<String, String> map = getArguments(m, reqd, opt);
		v.add(map.get(reqd[0]));
		v.add(map.get(reqd[1]));
		v.add(map.get(reqd[2]));
		String[] args = convertVectorToStringArray(v);

		return formatter.formatIsUnique(args, manager.isUniqueId(args[1], args[2], args[3], getRmid(user)));
	}

	private String processDelete(UserProfile user, Map<String, String[]> m) throws FileManagerException {

		Vector<String> v = new Vector<String>();
		v.add(ACTION_DELETE);
		String s = null;

		// Token mode is chosen when both PDL and TOKEN are present. If either is present but
		// blank, getArguments then throws MISSING_PARAMETER rather than falling back to file mode.
		if (getValueFromMap(m, KEY_PDL) != null && getValueFromMap(m, KEY_TOKEN) != null) {
			String[] reqd = { KEY_FOLDER, KEY_NAME, KEY_TOKEN, KEY_PDL, KEY_ID };
			String[] opt = { KEY_ROOTDIR };
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(reqd[2]));
			v.add(map.get(reqd[3]));
			v.add(map.get(reqd[4]));
			v.add(map.get(opt[0]));
			String[] args = convertVectorToStringArray(v);
			// args is [DELETE, FOLDER, NAME, TOKEN, PDL, ID, ROOTDIR], so args[6] is ROOTDIR and
			// args[1] is FOLDER.
			String folder = args[6] + "/" + args[1];
			checkWithinRoot(folder, args[2], ACTION_DELETE);
			// Token deletion runs the root check but not the admin check. The manager gets folder,
			// NAME, TOKEN, PDL, ID and the user's id.
			s = formatter.formatDeleteToken(manager.deleteToken(folder, args[2], args[3], args[4], args[5], getRmid(user)), args);

		} else {
			String[] reqd = { KEY_FOLDER, KEY_NAME };
			String[] opt = { KEY_ROOTDIR };
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(opt[0]));
			String[] args = convertVectorToStringArray(v);
			// File-mode args is [DELETE, FOLDER, NAME, ROOTDIR], so args[3] is ROOTDIR.
			String folder = args[3] + "/" + args[1];
			checkWithinRoot(folder, args[2], ACTION_DELETE);
			// The admin check applies only when the target folder or file is protected. Both
			// checks run before deleteFile.
			if (isResourceSecured(folder, args[2], null))
				checkAdmin(user, ACTION_DELETE);

			manager.deleteFile(folder, args[2]);
			s = formatter.formatDeleteFile(args);
		}
		return s;
	}

	/**
	 * Uses the same argument layout and path building as processAlllist, [FILELIST, FOLDER,
	 * ROOTDIR, TYPE], but lists files only.
	 */
	private String processFilelist(UserProfile user, Map<String, String[]> m) throws FileManagerException {

		Vector<String> v = new Vector<String>();
		v.add(ACTION_FILELIST);
		String[] reqd = { KEY_FOLDER };
		String[] opt = { KEY_ROOTDIR, KEY_TYPE };
		Map<String, String> map = getArguments(m, reqd, opt);
		v.add(map.get(reqd[0]));
		v.add(map.get(opt[0]));
		v.add(map.get(opt[1]));
		String[] args = convertVectorToStringArray(v);
		String folder = args[2] + "/" + args[1];
		checkWithinRoot(folder, "", ACTION_FILELIST);
		if (isResourceSecured(folder, args[3], null))
			checkAdmin(user, ACTION_FILELIST);
		File[] fils = manager.getFileList(folder, args[3]);

		return formatter.formatFileList(user, args, fils);
	}

	/**
	 * Uses the same layout as processFilelist, spelling the keys as literals equal to KEY_FOLDER,
	 * KEY_ROOTDIR and KEY_TYPE.
	 */
	private String processFolderlist(UserProfile user, Map<String, String[]> m) throws FileManagerException {

		Vector<String> v = new Vector<String>();
		v.add(ACTION_FOLDERLIST);
		String[] reqd = { "FOLDER" };
		String[] opt = { "ROOTDIR", "TYPE" };
		Map<String, String> map = getArguments(m, reqd, opt);
		v.add(map.get(reqd[0]));
		v.add(map.get(opt[0]));
		v.add(map.get(opt[1]));
		String[] args = convertVectorToStringArray(v);
		String folder = args[2] + "/" + args[1];
		checkWithinRoot(folder, "", ACTION_FOLDERLIST);
		if (isResourceSecured(folder, args[3], null))
			checkAdmin(user, ACTION_FOLDERLIST);
		File[] fils = manager.getFolderList(folder, args[3]);
		return formatter.formatFolderList(user, args, fils);
	}

	/**
	 * Token mode, chosen when PDL and TOKEN are both present, retrieves by TOKEN, PDL, ID and the
	 * user's id, with no path checks. File mode confines FOLDER/NAME under the root and then
	 * applies the admin check to protected targets. The caller sets returnType afterwards.
	 */
	private ActionDescriptor processGet(UserProfile user, Map<String, String[]> m) throws FileManagerException {
		Vector<String> v = new Vector<String>();
		v.add(ACTION_GET);
		ActionDescriptor ad = new ActionDescriptor();

		if (getValueFromMap(m, KEY_PDL) != null && getValueFromMap(m, KEY_TOKEN) != null) {
			String[] reqd = { KEY_TOKEN, KEY_PDL, KEY_ID };
			String[] opt = {};
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(reqd[2]));
			String[] args = convertVectorToStringArray(v);
			// args is [GET, TOKEN, PDL, ID]. The retrieved record's bytes and date go straight
			// into the descriptor.
			FileManager.FileManagerFile fmf = manager.retrieveToken(args[1], args[2], args[3], getRmid(user));
			ad.byts = fmf.byts;
			ad.date = fmf.date;
			return ad;
		}

		else {
			String[] reqd = { KEY_FOLDER, KEY_NAME };
			String[] opt = { KEY_ROOTDIR };
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(opt[0]));
			// File-mode args is [GET, FOLDER, NAME, ROOTDIR].
			String[] args = convertVectorToStringArray(v);
			String folder = args[3] + "/" + args[1];
			checkWithinRoot(folder, args[2], ACTION_GET);
			// The user's own file under data/users is exempt from the admin check
			try {
				// checkSecurity tests exceptions before the protected list. So a GET of "<user
				// id>.xml" directly in the users data folder is not secured, even though that
				// folder is protected. Any other file there still needs admin rights.
				if (isResourceSecured(folder, args[2],
						new FSResource[] { new FSResource("lawson/portal/data/users", user.getId()+".xml") }))
					checkAdmin(user, ACTION_GET);
			} 
			catch (AgentException aex) {
				// If the user id cannot be read, the exemption cannot be built, so the admin check
				// applies unconditionally.
				checkAdmin(user, ACTION_GET);
			}
			FileManager.FileManagerFile fmf = manager.retrieveFile(folder, args[2]);
			ad.byts = fmf.byts;
			ad.date = fmf.date;
			return ad;
		}
	}

	private String processListIndexes(UserProfile user, Map m) throws FileManagerException {
		// Ignores the request parameters; the records come from the manager for the given user.
		return formatter.formatTokenIndexOutput(manager.getIndexedTokenRecords(user));
	}

	private String processRebuildindex(UserProfile user, Map<String, String[]> m) throws FileManagerException {
		Vector<String> v = new Vector<String>();
		v.add(ACTION_REBUILDINDEX);
		String[] reqd = { KEY_ROOTDIR };
		String[] opt = { KEY_FOLDER, KEY_NORECURSE };
		Map<String, String> map = getArguments(m, reqd, opt);
		v.add(map.get(reqd[0]));
		v.add(map.get(opt[0]));
		v.add(map.get(opt[1]));
		// args is [REBUILDINDEX, ROOTDIR, FOLDER, NORECURSE]. FOLDER may be "", and the formatter
		// receives FOLDER and ROOTDIR in that order.
		String[] args = convertVectorToStringArray(v);

		boolean b = getBooleanArgument(args[3]);
		return formatter.formatRebuildIndexOutput(xmlProcessor.addCustomsFolderToIndex(args[1], args[2], b, userProfile), args[2], args[1]);
	}

	private String processDbfileconversion(UserProfile user, Map<String, String[]> m, byte[] bytes) throws FileManagerException {
		Vector<String> v = new Vector<String>();
		v.add(ACTION_DBFILECONVERSION);
		String[] reqd = { KEY_ROOTDIR };
		String[] opt = {};
		// validates that the required arguments are present
		getArguments(m, reqd, opt);

		// ROOTDIR is re-read from the request rather than from getArguments' map; both hold the
		// same trimmed value. The posted body goes through unchanged.
		return formatter.formatChangePdlInFilesOutput(xmlProcessor.convertCustomDefinitionPdls(getValueFromMap(m, reqd[0]), bytes, userProfile));

	}

	private String processSave(UserProfile user, Map<String, String[]> m, byte[] bytes) throws FileManagerException {
		Vector<String> v = new Vector<String>();
		v.add(ACTION_SAVE);
		String s = null;

		// Token mode requires ISDEFAULT and ROOTDIR as well as the token keys. The formatter gets
		// the argument map rather than args.
		if (getValueFromMap(m, KEY_PDL) != null && getValueFromMap(m, KEY_TOKEN) != null) {
			String[] reqd = { KEY_FOLDER, KEY_NAME, KEY_TOKEN, KEY_PDL, KEY_ID, KEY_DEFAULT, KEY_ROOTDIR };
			String[] opt = { KEY_OVERWRITE };
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(reqd[2]));
			v.add(map.get(reqd[3]));
			v.add(map.get(reqd[4]));
			v.add(map.get(reqd[5]));
			v.add(map.get(reqd[6]));
			v.add(map.get(opt[0]));
			// args is [SAVE, FOLDER, NAME, TOKEN, PDL, ID, ISDEFAULT, ROOTDIR, OVERWRITE], so
			// args[8] is the overwrite flag and args[7] is ROOTDIR.
			String[] args = convertVectorToStringArray(v);

			boolean b = getBooleanArgument(args[8]);
			String folder = args[7] + "/" + args[1];
			checkWithinRoot(folder, args[2], ACTION_SAVE);
			manager.saveToken(args[7], folder, args[2], args[3], args[4], args[5], args[6], bytes, b, getRmid(user));
			s = formatter.formatSaveToken(map);

		} else {
			String[] reqd = { KEY_FOLDER, KEY_NAME };
			String[] opt = { KEY_ROOTDIR, KEY_OVERWRITE };
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(opt[0]));
			v.add(map.get(opt[1]));
			// File-mode args is [SAVE, FOLDER, NAME, ROOTDIR, OVERWRITE]. Overwrite is true only
			// for "true".
			String[] args = convertVectorToStringArray(v);

			boolean b = getBooleanArgument(args[4]);
			String folder = args[3] + "/" + args[1];
			/* The user's own file under data/users is exempt from the admin check.
			 * If the user id cannot be read, the admin check applies.
			 */
			try {
				if (isResourceSecured(folder, args[2],
						new FSResource[] { new FSResource("lawson/portal/data/users", user.getId()+".xml") }))
					checkAdmin(user, ACTION_SAVE);
			} 
			catch (AgentException aex) {
				checkAdmin(user, ACTION_SAVE);
			}
			// Here the protection check precedes the root check, the reverse of processGet. Both
			// must pass before saveFile writes the bytes.
			checkWithinRoot(folder, args[2], ACTION_SAVE);
			manager.saveFile(folder, args[2], bytes, b);
			s = formatter.formatSaveFile(args);
		}
		return s;
	}

	private String processSaveToken(UserProfile user, Map<String, String[]> m, byte[] bytes) throws FileManagerException {
		Vector<String> v = new Vector<String>();
		v.add(ACTION_SAVE);
		String s = null;

		// Token mode matches processSave's token mode apart from the action name passed to
		// checkWithinRoot.
		if (getValueFromMap(m, KEY_PDL) != null && getValueFromMap(m, KEY_TOKEN) != null) {
			String[] reqd = { KEY_FOLDER, KEY_NAME, KEY_TOKEN, KEY_PDL, KEY_ID, KEY_DEFAULT, KEY_ROOTDIR };
			String[] opt = { KEY_OVERWRITE };
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(reqd[2]));
			v.add(map.get(reqd[3]));
			v.add(map.get(reqd[4]));
			v.add(map.get(reqd[5]));
			v.add(map.get(reqd[6]));
			v.add(map.get(opt[0]));
			String[] args = convertVectorToStringArray(v);

			boolean b = getBooleanArgument(args[8]);
			String folder = args[7] + "/" + args[1];
			checkWithinRoot(folder, args[2], ACTION_SAVE_TOKEN);
			manager.saveToken(args[7], folder, args[2], args[3], args[4], args[5], args[6], bytes, b, getRmid(user));
			s = formatter.formatSaveToken(map);

		} else {
			String[] reqd = { KEY_FOLDER, KEY_NAME, KEY_ROOTDIR };
			String[] opt = { KEY_OVERWRITE };
			// Without PDL and TOKEN, ROOTDIR becomes required and the manager's saveToken reports
			// the token details in an index record.
			Map<String, String> map = getArguments(m, reqd, opt);

			boolean b = getBooleanArgument(map.get(KEY_OVERWRITE));
			String folder = map.get(KEY_ROOTDIR) + "/" + map.get(KEY_FOLDER);
			checkWithinRoot(folder, map.get(KEY_NAME), ACTION_SAVE_TOKEN);
			FileManagerIndexRecord fmir = manager.saveToken(map.get(KEY_ROOTDIR), folder, map.get(KEY_NAME), bytes, b, getRmid(user));
			// Copying the record's token, PDL, ID and default flag into the map lets
			// formatSaveToken produce the same reply shape as token mode.
			map.put(KEY_TOKEN, fmir.token);
			map.put(KEY_PDL, fmir.pdl);
			map.put(KEY_ID, fmir.id);
			map.put(KEY_DEFAULT, fmir.isDefault);
			s = formatter.formatSaveToken(map);

		}
		return s;
	}

	/**
	 * Returns -1 for any action other than GET. The token branch asks the manager with a fixed
	 * user string instead of the request's user id. The file branch builds and confines the path
	 * exactly as processGet does and skips the admin check.
	 */
	public long getLastModified(HttpServletRequest req) throws FileManagerException {
		Map<String, String[]> m = req.getParameterMap();
		Vector<String> v = new Vector<String>();
		v.add(ACTION_GET);

		String action = getValueFromMap(m, KEY_ACTION);

		if (!ACTION_GET.equalsIgnoreCase(action))
			return -1;

		if (getValueFromMap(m, KEY_PDL) != null && getValueFromMap(m, KEY_TOKEN) != null) {
			String[] reqd = { KEY_TOKEN, KEY_PDL, KEY_ID };
			String[] opt = {};
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(reqd[2]));
			String[] args = convertVectorToStringArray(v);
			return manager.getTokenModified(args[1], args[2], args[3], "lawson");

		}

		else {
			String[] reqd = { KEY_FOLDER, KEY_NAME };
			String[] opt = { KEY_ROOTDIR };
			Map<String, String> map = getArguments(m, reqd, opt);
			v.add(map.get(reqd[0]));
			v.add(map.get(reqd[1]));
			v.add(map.get(opt[0]));
			String[] args = convertVectorToStringArray(v);
			String folder = args[3] + "/" + args[1];
			checkWithinRoot(folder, args[2], ACTION_GET);
			return manager.getFileModified(folder, args[2]);
		}
	}

	private void checkWithinRoot(String folderName, String fileName, String action) throws FileManagerException {
		boolean inside = false;
		try {
			// Both paths are canonicalised, so ".." segments and symbolic links are resolved
			// before the comparison. Any failure, including in canonicalisation, leaves inside
			// false and throws ACTION_SECURED.
			String rootPath = new File(FileManager.getFileManagerRoot() + File.separator).getCanonicalPath();
			String targetPath = new File(FileManager.getFileManagerRoot() + File.separator + folderName + File.separator
					+ fileName).getCanonicalPath();
			// The separator prevents a sibling with a longer name from passing. With root
			// "/srv/fm", "/srv/fm2/x" fails because it lacks the prefix "/srv/fm/". "/srv/fm/a/b"
			// passes, and the root itself passes by the equality test.
			String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			inside = targetPath.equals(rootPath) || targetPath.startsWith(prefix);
		} catch (Exception ex) {
			inside = false;
		}
		if (!inside)
			throw new FileManagerException(FileManagerException.ACTION_SECURED, action);
	}

	/**
	 * Returns null when LANGUAGE is absent or blank, or on any FileManagerException; otherwise
	 * returns the trimmed value.
	 */
	public String getLanguage(HttpServletRequest request) {
		try {
			Map<String, String[]> m = request.getParameterMap();
			if (getValueFromMap(m, KEY_LANGUAGE) == null)
				return null;

			String[] reqd = {};
			String[] opt = { KEY_LANGUAGE };
			Map map = getArguments(m, reqd, opt);
			String ret = (String) map.get(opt[0]);

			if (ret.equals(""))
				return null;
			return ret;

		}

		catch (FileManagerException e) {
			return null;
		}
	}

	public static byte[] readPostedData(HttpServletRequest req) throws FileManagerException {
		// Turn the stream into a byte array
		byte[] byts = new byte[req.getContentLength()];
		try {
			DataInputStream dis = new DataInputStream(req.getInputStream());
			dis.readFully(byts);
			dis.close();
			return byts;
		} catch (IOException ioe) {
			
			ioe.printStackTrace();
			throw new FileManagerException(FileManagerException.FILE_ERROR, ioe);
		}
	}

	/**
	 * The user id is used as the owner key for token operations. A failure to read it is reported
	 * as CONFIGURATION_ERROR.
	 */
	private String getRmid(UserProfile user) throws FileManagerException {
		try {
			return user.getId();
		} catch (AgentException e) {
			
			throw new FileManagerException(FileManagerException.CONFIGURATION_ERROR);
		}
	}

	/*
	 * The FSResource class represents a secured file system resource by its
	 * canonical folder path and an optional file name (which may contain
	 * '*' or '?' wildcards).
	 */
	private static class FSResource {
		/**
		 * Empty means the resource covers a whole folder. Otherwise it is a name compared
		 * case-insensitively.
		 */
		public String	m_FileName;
		public String	m_FolderName;

		/********************************************************************************
		 * FSResource( String, String ) Constructor
		 * ******************************************************************************/
		public FSResource(String FolderName, String fileName) {
			m_FileName = fileName;
			try {
				// The stored folder is the canonical path of root plus FolderName with any
				// trailing separator removed, so it compares equal to File.getParent() output.
				m_FolderName = new File(FileManager.getFileManagerRoot() + File.separator + FolderName).getCanonicalPath();
				//remove the trailing file separator as the java.io.File.getParent() does not have it.
				if ( m_FolderName.endsWith( File.separator ) )
					m_FolderName = m_FolderName.substring( 0, m_FolderName.length() - 1 );
			} catch (Exception fmex) {
			}
		}

		/********************************************************************************
		 * matchesResource( String, String )
		 *******************************************************************************/
		public boolean matchesResource(String folderName, String fileName) {
			// Folders compare by whole-path equality, ignoring case, never by prefix. A nested
			// folder is matched only when it is listed itself, which is why FSAdminResources names
			// subfolders next to their parents.
			if (m_FolderName.length() > 0 && folderName.length() > 0) {
				if (!folderName.equalsIgnoreCase(m_FolderName))
					return false;
			}
			// cannot match root to a specific folder
			else if (m_FolderName.length() > 0 && folderName.length() == 0)
				return false;

			// a resource filename cannot match an empty input filename
			if (m_FileName.length() > 0 && fileName.length() == 0)
				return false;

			// if we are just checking folders, we passed the folder check
			if (m_FileName.length() == 0)
				return true;

			// if we have a wildcard, match the input fileName to the regex
			if (m_FileName.indexOf('*') <= -1 && m_FileName.indexOf('?') <= -1) {
				// Without wildcards the names must be equal ignoring case, so a resource "Abc.XML"
				// matches the input "abc.xml".
				if (!m_FileName.equalsIgnoreCase(fileName))
					return false;
			} else {
				// TODO: check a wildcard match for security
				fileName.matches(createRegexForWildcard(m_FileName));
			}

			return true;
		}

		/********************************************************************************
		 * createRegexForWildcard
		 *******************************************************************************/
		private String createRegexForWildcard(String wildcard) {
			// The tokenizer returns "?" and "*" as tokens of their own: "?" becomes ".", "*"
			// becomes ".*", and other runs are escaped. For example, "a*.x?" splits into "a", "*",
			// ".x", "?" and yields "a.*\.x.".
			StringBuffer f = new StringBuffer();
			StringTokenizer st = new StringTokenizer(wildcard, "?*", true);

			while (st.hasMoreTokens()) {
				String t = st.nextToken();

				if (t.equals("?"))
					f.append(".");
				else if (t.equals("*"))
					f.append(".*");
				else
					f.append(escapeRE(t));
			}

			return f.toString();
		}

		/********************************************************************************
		 * escapeRE( String ) escapes non-alphanumeric characters for use in a regex
		 *******************************************************************************/
		static private Pattern	escaper	= Pattern.compile("([^a-zA-z0-9])");

		static private String escapeRE(String str) {
			// Prefixes each matched character with a backslash: in the replacement, "\\\\" is a
			// literal backslash and $1 is the captured character.
			return escaper.matcher(str).replaceAll("\\\\$1");
		}
		/********************************************************************************
		 * end class FSResource
		 *******************************************************************************/
	}

	/**
	 * Every entry has an empty file name, so each protects the files directly in its folder and
	 * the folder itself. Entries are canonicalised once at class initialisation against the root
	 * known then. The "/" entry resolves to the root folder itself.
	 */
	private static FSResource[] FSAdminResources = {
			new FSResource("lawson/portal/admin", ""), 
			new FSResource("lawson/portal/data/users", ""),
			new FSResource("lawson/portal/data/roles", ""),
			new FSResource("lawson/portal/admin/officemanager", ""), 
			new FSResource("lawson/portal/admin/rolemgr", ""),
			new FSResource("lawson/portal/admin/usersandgroups", ""), 
			new FSResource("lawson/portal/dialogs", ""),
			new FSResource("lawson/portal/drill", ""), 
			new FSResource("lawson/portal/forms", ""),
			new FSResource("lawson/portal/images", ""), 
			new FSResource("lawson/portal/inbasket", ""),
			new FSResource("lawson/portal/objects", ""), 
			new FSResource("lawson/portal/pages", ""),
			new FSResource("lawson/portal/pages/graph", ""), 
			new FSResource("lawson/portal/reports", ""),
			new FSResource("lawson/portal/utility", ""), 
			new FSResource("lawson/portal/users", ""),
			new FSResource("lawson/portal", ""), 
			new FSResource("lawson", ""),
			new FSResource("/", "") };

	/********************************************************************************
	 * isResourceSecured( String, String, FSResource[] ) determines if a
	 * given resource is secured... if the resource matches any secured
	 * exceptions identified in exceptionRS, then is not secured
	 *******************************************************************************/
	private boolean isResourceSecured(String folderName, String fileName, FSResource[] exceptionRS) {
		// A target that does not exist is tested both as a file (parent folder plus name) and as a
		// folder (the whole path), and either match makes it secured. For example, a new "new.xml"
		// in the protected pages folder matches through its parent. An existing target is tested
		// only by its actual kind, and any exception counts as secured.
		try {
			File fileComp = (new File(FileManager.getFileManagerRoot() + File.separator + folderName + File.separator + fileName))
					.getCanonicalFile();
			if (!fileComp.exists()) {
				if (checkFileSecurity(fileComp, exceptionRS) || checkFolderSecurity(fileComp, exceptionRS))
					return true;
			} else {
				if (fileComp.isFile()) {
					return checkFileSecurity(fileComp, exceptionRS);
				} else {
					return checkFolderSecurity(fileComp, exceptionRS);
				}
			}
		} catch (Exception ex) {
			// an exception was generated, return
			// secured. The requested resource is
			// invalid.
			return true;
		}
		return false;
	}

	/********************************************************************************
	 * checkFolderSecurity
	 *******************************************************************************/
	private boolean checkFolderSecurity(File fileComp, FSResource[] exceptionRS) {
		/**
		 * Treats the whole path as a folder name with no file name.
		 */
		String fileName = "";
		// Only resources with an empty file name can match here, because the file name passed on
		// is empty.
		String folderName = fileComp.getPath();
		// A folder might be ended with a file separator, we need to remove it as
		// we did for m_FolderName in the FSResource constructor.
		if ( folderName != null && folderName.endsWith( File.separator ) )
			folderName = folderName.substring( 0, folderName.length() - 1 );
		return checkSecurity(folderName, fileName, exceptionRS);
	}

	/********************************************************************************
	 * checkFileSecurity
	 *******************************************************************************/
	private boolean checkFileSecurity(File fileComp, FSResource[] exceptionRS) {
		// Splits the canonical path into parent folder and last name so the parent can be compared
		// with FSResource folders.
		String fileName = fileComp.getName();
		String folderName = fileComp.getParent();
		// since the fileComp.getPath() returns the same string as folderName + "/" + fileName, 
		// the folderName might be ended with a file separator, we need to remove it as
		// we did for m_FolderName in the FSResource constructor.
		if ( folderName != null && folderName.endsWith( File.separator ) )
			folderName = folderName.substring( 0, folderName.length() - 1 );
		return checkSecurity(folderName, fileName, exceptionRS);
	}

	/********************************************************************************
	 * checkSecurity
	 *******************************************************************************/
	private boolean checkSecurity(String folderName, String fileName, FSResource[] exceptionRS) {
		// check exceptions first.
		if (exceptionRS != null) {
			// Exceptions are checked first, so a matching exception overrides a protected entry
			// and returns not secured. Otherwise the path is secured when any entry in
			// FSAdminResources matches.
			for (int j = 0; j < exceptionRS.length; j++) {
				if (exceptionRS[j].matchesResource(folderName, fileName)) {
					return false;
				}
			}
		}

		// check for securedresources.
		for (int i = 0; i < FSAdminResources.length; i++) {
			if (FSAdminResources[i].matchesResource(folderName, fileName)) {
				// this resource matches a protected resource
				return true;
			}
		}

		// no matches identified, return false
		return false;
	}
}
