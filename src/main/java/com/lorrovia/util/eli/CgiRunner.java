package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.AgentRuntimeException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonAuthentication;
import com.lorrovia.lawsec.authen.LawsonIdentity;
import com.lorrovia.lawsec.authen.LawsonSecurityXRef;
import com.lorrovia.rdtech.util.Lawson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The CgiRunner class facilitates communication between Java and CGI programs
 * within the Lawson environment. A CGI program may be launched either using the
 * 'GET' or 'POST' methods along with passing an argument string. For 'GET'
 * requests, the query string is passed to the program in the QUERY_STRING
 * environment variable. For 'POST' requests, the program is started
 * without an argument string, and then later you pass the query string as data
 * submitted along with the request. All of the calls return an instance of
 * CgiResponseData, which contains the data returned by the launched program.
 * 
 */
public class CgiRunner {
	// Artisan what string
	public static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/CgiRunner.java,v 1.1.4.1.2.4 2009/11/19 00:29:47 asmith Exp $";

	private String cgiDir;

	private Map<Object, Object> envVariables;

	private Map<Object, Object> lawsonVariables;

	private static final Log log = LogFactory.getLog(CgiRunner.class);

	private final static CgiRunner INSTANCE = new CgiRunner();

	public static CgiRunner getInstance() {
		return INSTANCE;
	}

	/*
	 * Creates a CgiRunner instance that takes the cgi directory from EliEnv
	 * and collects the environment variables passed to the launched programs.
	 */
	private CgiRunner() {
		Properties propEnv = new Properties();
		EliEnv env = EliEnv.getInstance();
		Iterator i = env.getPropertyNames();
		while (i.hasNext()) {
			String key = (String) i.next();
			String val = env.getProperty(key);
			propEnv.put(key, val);
		}

		// Use the EliEnv to get the cgi directory parameter. This is where
		// all eli programs will reside.
		this.cgiDir = (String) propEnv.get("CGIDIR");

		// Call the printenv.exe program. Capture the standard output.
		envVariables = getEnvVariables();

		lawsonVariables = getLawsonSpecificEnvVariables();
		envVariables.putAll(lawsonVariables);
		envVariables.putAll(propEnv);
	}

	/**
	 * This method performs a POST on an ELI program enabled with object
	 * circulation. The contents of the map are set into the environment of
	 * the specified program along with the REMOTE_USER, and the input string
	 * is written to its standard input.
	 * 
	 * @param rmid
	 *            the rmid to make the request on the behalf of.
	 * @param cgiName
	 *            name of the program to run
	 * @param inputStr
	 *            input string to post to the program
	 * @return A CgiResponseData object is returned.
	 * @exception CgiException
	 *                a CgiException is thrown to indicate an error.
	 */
	public CgiResponseData simPost(String rmid, String cgiName, String inputStr, Map<String, String> headers)
			throws CgiException {

		return runProgram(rmid, cgiName, null, inputStr, headers, true);
	}

	/**
	 * This method performs a GET on an ELI program enabled with object
	 * circulation. The contents of the map are set into the environment of
	 * the specified program along with the REMOTE_USER and the query string.
	 * 
	 * @param rmid
	 *            the rmid to make the request on the behalf of.
	 * @param cgiName
	 *            name of the program to run
	 * @param queryString
	 *            query string to use to run the program with
	 * @return A CgiResponseData object is returned
	 * @exception CgiException
	 *                a CgiException is thrown to indicate an error.
	 */
	public CgiResponseData simGet(String rmid, String cgiName, String queryString, Map<?, ?> headers)
			throws CgiException {
		return runProgram(rmid, cgiName, null, queryString, headers, false);
	}

	/**
	 * This method performs a GET on an ELI program enabled with object
	 * circulation. Use this method for cgis using the mode parameter to select
	 * a function
	 * 
	 * @param rmid
	 *            the rmid to make the request on the behalf of.
	 * @param cgiName
	 *            name of the program to run
	 * @param argString
	 *            the mode of the request
	 * @param headers
	 *            the headers set into the environment
	 * @return A CgiResponseData object is returned
	 * @exception CgiException
	 *                a CgiException is thrown to indicate an error.
	 */
	public CgiResponseData simExecuteCmd(String rmid, String cgiName, String argString, Map<?, ?> headers)
			throws CgiException {

		return runProgram(rmid, cgiName, argString, "", headers, false);
	}

	/* runs the program from the cgi directory and collects its output */

	private CgiResponseData runProgram(String rmid, String cmd, String argString, String queryString, Map<?, ?> headers,
			boolean isPost) throws CgiException {

		CgiResponseData data = new CgiResponseData();

		try {

			File base = new File(cgiDir, ".").getCanonicalFile();
			File file = new File(cgiDir, cmd);

			if (!isWithin(base, file.getCanonicalFile()) || !file.exists()) {
				throw new CgiException("CGI_NOT_FOUND", new String[] { cmd });
			}

			// Resolve the canonical working directory of the program
			File folder = file.getParentFile().getCanonicalFile();

			cmd = file.getCanonicalPath();

			List<String> cmdList = new ArrayList<String>();
			cmdList.add(cmd);

			if (argString != null && !argString.trim().equals("")) {
				cmd += " " + argString;
				StringTokenizer argTokens = new StringTokenizer(argString);
				while (argTokens.hasMoreTokens()) {
					cmdList.add(argTokens.nextToken());
				}
			}

			// Set the environment variables
			String[] envp = getEnvironmentVariables(rmid, queryString, headers, isPost);

			// Start the runtime
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmdList.toArray(new String[cmdList.size()]), envp, folder);

			StdInWriter wrtr = null;

			// to enable POST request writing of data starts in a separate
			// thread
			if (isPost) {
				wrtr = new StdInWriter(queryString, proc);
			}

			BufferedReader exeStdOut = null;

			BufferedReader exeStdErr = null;

			if ("OS/400".equals(System.getProperty("os.name"))) {
				exeStdOut = new BufferedReader(new InputStreamReader(proc.getInputStream(), "IBM037"));
				exeStdErr = new BufferedReader(new InputStreamReader(proc.getErrorStream(), "IBM037"));
			} else {
				exeStdOut = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				exeStdErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			}

			// sets the collectors to capture the data being returned

			StdErrReader errRdr = new StdErrReader(data, exeStdErr);
			StdOutReader outRdr = new StdOutReader(data, exeStdOut);

			outRdr.start();
			errRdr.start();
			if (isPost) {
				wrtr.start();
			}

			int exitVal = proc.waitFor();

			if (log.isDebugEnabled()) {
				log.debug("process exited with value: " + exitVal);
			}

			outRdr.join();
			errRdr.join();
			exeStdOut.close();
			exeStdErr.close();
			// posted input is written and closed by the writer thread
			if (!isPost || "".equals(queryString)) {
				proc.getOutputStream().close();
			}

			return data;

		} catch (InterruptedException e) {
			throw new CgiException("CGI_FAILED", new String[] { cmd }, e);
		} catch (IOException e) {
			throw new CgiException("CGI_FAILED", new String[] { cmd }, e);
		}
	}

	/*
	 * Returns true if the file lies below the given base directory.
	 */
	private static boolean isWithin(File base, File file) {
		for (File f = file.getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Returns a string array of environment variables.
	 */
	private String[] getEnvironmentVariables(String rmid, String queryString, Map<?, ?> headers, boolean isPost) {
		if (headers == null) {
			return null;
		}

		Map<String, String> userVariables = new HashMap<String, String>(3);
		userVariables.put("REMOTE_USER", rmid);

		if (isPost) {
			userVariables.put("REQUEST_METHOD", "POST");
			userVariables.put("CONTENT_LENGTH", Integer.toString(queryString.length()));
		} else {
			userVariables.put("REQUEST_METHOD", "GET");
			userVariables.put("QUERY_STRING", queryString);
		}

		Map<Object, Object> variables = new HashMap<Object, Object>(this.envVariables);
		variables.putAll(headers);
		variables.putAll(userVariables);

		Map<String, String> userIdentifiers = getUserIdentifiers(rmid);

		variables.putAll(userIdentifiers);

		return getStringArray(variables);
	}

	private Map<String, String> getUserIdentifiers(String rmid) {
		if (rmid == null || "".equals(rmid)) {
			return new HashMap<String, String>(0);
		}
		Map<String, String> attributeMap = new HashMap<String, String>();

		try {
			UserProfile user = AgentContainerFactory.getInstance().createUserProfile(rmid);

			String login = getRmAttribute(user, "LawsonUserLogin");
			String friendlyLogin = getRmAttribute(user, "LawsonUserName");

			attributeMap.put("REMOTE_USER", rmid);
			attributeMap.put("RMID", rmid);
			attributeMap.put("LOGIN", login); // Set one value to the 'login'
			attributeMap.put("OSID", friendlyLogin); // Set one value to the
														// 'name'
			attributeMap.put("STATUS", getRmAttribute(user, "Status"));
			attributeMap.put("PRODLINE", getRmAttribute(user, "ProductLine"));
			attributeMap.put("PARTNER", getRmAttribute(user, "Partner"));
			attributeMap.put("PROSPECT", getRmAttribute(user, "Prospect"));
			attributeMap.put("ACCESS", getRmAttribute(user, "Access"));
			attributeMap.put("APPROVECD", getRmAttribute(user, "ApproveCd"));
			attributeMap.put("BUYERCODE", getRmAttribute(user, "BuyerCode"));

			attributeMap.put("EMAIL", getRmAttribute(user, "Email"));
			attributeMap.put("WEBUSERTYPE", getRmAttribute(user, "WebUserType"));
			attributeMap.put("ID", getRmAttribute(user, "ID"));
			attributeMap.put("SECCLASS", getRmAttribute(user, "SecurityClass"));

			attributeMap.put("PrinterGroup", getRmAttribute(user, "PrinterGroup"));

			attributeMap.put("Locale", getRmAttribute(user, "Locale"));
			attributeMap.put("Language", getRmAttribute(user, "Language"));

			String dataArea = getRmAttribute(user, "ProductLine").trim();
			getSsoAttributes(dataArea, rmid, attributeMap);

		} catch (AgentException e) {
			if (log.isErrorEnabled()) {
				log.error("Unable to resolve user attributes.  Ensure you have set this user up properly.", e);
			}
		}
		return attributeMap;
	}

	private void getSsoAttributes(String dataArea, String rmid, Map<String, String> attributeMap) {
		LawsonSecurityXRef xref = null;
		try {
			LawsonAuthentication.initialize();
			xref = LawsonAuthentication.getXRefInstance();
		} catch (LSFSecurityAuthenException e) {
			throw new SystemRuntimeException("Lawson Security", e);
		}
		if (xref != null) {
			String value;
			value = getSsoAttribute(xref, dataArea + "_EMPLOYEE", "EMPLOYEE", rmid);
			if (value != null) {
				attributeMap.put("EMPLOYEE", value);
			}

			value = getSsoAttribute(xref, dataArea + "_EMPLOYEE", "COMPANY", rmid);
			if (value != null) {
				attributeMap.put("COMPANY", value);
			}

			value = getSsoAttribute(xref, dataArea + "_CUSTOMER", "CUSTOMER", rmid);
			if (value != null) {
				attributeMap.put("CUSTOMER", value);
			}

			value = getSsoAttribute(xref, dataArea + "_CUSTOMER", "CUST_GROUP", rmid);
			if (value != null) {
				attributeMap.put("CUSTGROUP", value);
			}

			value = getSsoAttribute(xref, dataArea + "_VENDOR", "VENDOR", rmid);
			if (value != null) {
				attributeMap.put("VENDOR", value);
			}

			value = getSsoAttribute(xref, dataArea + "_VENDOR", "VENDOR_GROUP", rmid);
			if (value != null) {
				attributeMap.put("VENDORGROUP", value);
			}

			value = getSsoAttribute(xref, dataArea + "_REQUESTER", "REQUESTER", rmid);
			if (value != null) {
				attributeMap.put("REQUESTER", value);
			}
		}
	}

	private String getSsoAttribute(LawsonSecurityXRef xref, String service, String name, String rmid) {
		String value = null;
		try {
			LawsonIdentity ident = xref.getIdentityForResource(service, rmid);
			if (ident != null) {
				value = (String) ident.getProperty(name);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Unable to retrieve SSO Identity. " + "service: " + service + " " + "attribute: " + name
							+ " " + "user: " + rmid + ".");
				}
			}
		} catch (Exception e) {
			String errorMessage = "Unable to retrieve SSO Identity. " + "service: " + service + " " + "attribute: "
					+ name + " " + "user: " + rmid + ".";
			throw new SystemRuntimeException("Lawson Security", errorMessage, e);
		}
		return value;
	}

	public String getRmAttribute(UserProfile u, String name) throws AgentException {
		List attrList = u.getAttributes(name);
		if (attrList.size() > 0) {
			return (String) attrList.get(0);
		}
		return "";
	}

	/*
	 * Returns a Map of the ladbdir, lawdir and gendir environment variables.
	 */
	public Map<Object, Object> getLawsonSpecificEnvVariables() {
		Map<Object, Object> lawsonVariables = new HashMap<Object, Object>(3);
		lawsonVariables.put("GENDIR", Lawson.gendir);
		lawsonVariables.put("LAWDIR", Lawson.lawdir);
		lawsonVariables.put("LADBDIR", Lawson.ladbdir);
		return lawsonVariables;
	}

	/*
	 * Returns a Map of the variables as returned by the printenv.exe program.
	 */
	public Map<Object, Object> getEnvVariables() {
		CgiResponseData responseData = null;
		try {
			responseData = runProgram("", "printenv.exe", null, "", null, false);

			if (!responseData.isSuccessful()) {
				throw new AgentRuntimeException("Failed required configuration. printenv.exe must be in " + cgiDir);
			}
		} catch (CgiException e) {
			throw new AgentRuntimeException("Failed required configuration. printenv.exe must be in " + cgiDir, e);
		}

		StringTokenizer st = new StringTokenizer(responseData.getResponseData(), "\r\n");

		Map<Object, Object> variables = new HashMap<Object, Object>();

		while (st.hasMoreTokens()) {
			String s = st.nextToken();

			// Strip a leading <pre> tag from the output line
			if (s.trim().startsWith("<pre>")) {
				s = s.trim().substring(5);
			}

			if (s.indexOf('=') != -1) {
				if (log.isDebugEnabled()) {
					log.debug("Parsing environment string: " + s);
				}

				int idx = s.indexOf("=");
				String value = "";
				String name = s.substring(0, idx);
				if (s.length() > idx) {
					value = s.substring(idx + 1);
				}

				variables.put(name, value);
			}
		}

		return variables;
	}

	/*
	 * Converts the Map of name/values to an array of Strings, where each
	 * element in the array has the following format: "NAME=VALUE"
	 */
	public String[] getStringArray(Map variables) {
		String[] strings = new String[variables.size()];

		int variableCount = 0;
		Iterator i = variables.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			strings[variableCount] = entry.getKey() + "=" + entry.getValue();
			variableCount++;
		}

		return strings;
	}

	/*
	 * Class which receives the standard out response from the calling program.
	 */
	class StdOutReader extends Thread {
		CgiResponseData data;
		BufferedReader exeStdOut;
		char[] cBuf;
		int bufRead;
		StringBuffer stBuf = new StringBuffer("");

		StdOutReader(CgiResponseData dat, BufferedReader exeStdOut) {
			super("CgiRunner_stdReader");
			setDaemon(true);
			data = dat;
			this.exeStdOut = exeStdOut;
		}

		public void run() {
			try {
				String line = "";
				while ((line = exeStdOut.readLine()) != null) {
					if ("".equals(line)) {
						break;
					}
					if (line.indexOf(':') == -1) {
						stBuf.append(line).append('\n');
						break;
					}
					data.addHeader(line.substring(0, line.indexOf(":")).trim(), line.substring(line.indexOf(":") + 1)
							.trim());
				}
				cBuf = new char[1024];
				while ((bufRead = exeStdOut.read(cBuf)) != -1) {
					stBuf.append(cBuf, 0, bufRead);
				}
				data.setSuccessful(true);
			} catch (IOException e) {
				data.setErrorResponseData(e.toString());
				log.error("CgiRunner exception caught in StdOutReader.run()", e);
			}
			data.setResponseData(stBuf.toString());
		}
	}

	/*
	 * Class which receives the standard error response from the calling
	 * program.
	 */
	class StdErrReader extends Thread {
		CgiResponseData data;
		BufferedReader exeStdErr;
		char[] bBuf;
		int bufRead;
		StringBuffer stBuf;

		StdErrReader(CgiResponseData dat, BufferedReader exeStdErr) {
			super("CgiRunner_errReader");
			setDaemon(true);
			data = dat;
			stBuf = new StringBuffer();
			this.exeStdErr = exeStdErr;
		}

		public void run() {
			try {
				bBuf = new char[1024];
				while ((bufRead = exeStdErr.read(bBuf)) != -1) {
					stBuf.append(bBuf, 0, bufRead);
				}
				data.setSuccessful(true);
			} catch (IOException e) {
				data.setErrorResponseData(stBuf.toString() + "\n" + e.toString());
				log.error("CgiRunner exception caught in StdErrReader.run()", e);
			}

			if (stBuf.length() > 0) {
				data.setErrorResponseData(stBuf.toString());
			}
		}
	}

	/*
	 * Class which writes the posted data to the standard input of the calling
	 * program.
	 */
	class StdInWriter extends Thread {
		String inputStr;
		Process proc;

		StdInWriter(String input, Process process) {
			super("CgiRunner_stdWriter");
			setDaemon(true);
			inputStr = input;
			proc = process;
		}

		public void run() {
			if (0 != inputStr.length()) {
				try {
					OutputStreamWriter exeStdIn;
					if ("OS/400".equals(System.getProperty("os.name"))) {
						exeStdIn = new OutputStreamWriter(proc.getOutputStream(), "IBM037");
					} else {
						exeStdIn = new OutputStreamWriter(proc.getOutputStream());
					}

					exeStdIn.write(inputStr.toCharArray());
					exeStdIn.flush();
					exeStdIn.close();
				} catch (IOException e) {
					log.error("CgiRunner exception caught in StdInWriter.run()", e);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		CgiRunner r = new CgiRunner();
		HashMap<Object, Object> headers = new HashMap<Object, Object>();
		headers.put("BOB", "BOB");
		headers.put("DAN", "DAN");
		CgiResponseData d = r.simGet("lawson", "printenv.exe", "OUT=XML", headers);
		d.isSuccessful();
	}
}
