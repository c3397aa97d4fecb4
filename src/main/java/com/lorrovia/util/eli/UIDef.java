package com.lorrovia.util.eli;

import com.lorrovia.rdtech.crtio.Executable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UI definitions of the forms: the location of a custom form from the
 * custom form index, the standard form XML that xscrgen.exe generates, and
 * the valid form tokens. Looked-up values are kept in hash maps until
 * clearHashMaps or rebuildCache is called.
 */
public class UIDef {

	private static final String XSCRGEN = "xscrgen.exe";

	private static Log log = LogFactory.getLog(UIDef.class);

	/**
	 * Custom form locations by "pdl|TOKEN|id"; the default custom form of a
	 * product line and token is kept under "pdl|TOKEN|".
	 */
	private static Map<String, String> customFormLocs = null;

	/**
	 * Form XML by file location, with the file's modification time.
	 */
	private static Map<String, String> uiDefs = new HashMap<String, String>();
	private static Map<String, Long> uiDefDates = new HashMap<String, Long>();

	/**
	 * Valid tokens by "pdl|TOKEN".
	 */
	private static Map<String, Boolean> validTokens = new HashMap<String, Boolean>();

	private UIDef() {
	}

	/**
	 * Clears all cached UI definition data.
	 */
	public static synchronized void clearHashMaps() {
		customFormLocs = null;
		uiDefs.clear();
		uiDefDates.clear();
		validTokens.clear();
	}

	/**
	 * Rebuilds the custom form locations from the custom form index.
	 */
	public static synchronized void rebuildCache(String rmid) throws FileManagerException {
		FileManagerIndexRecord[] records = new FileManagerIndexHandler().getAllTokenIndexRecords(rmid);
		Map<String, String> locs = new HashMap<String, String>();
		for (int i = 0; i < records.length; i++) {
			FileManagerIndexRecord ir = records[i];
			String loc = "/" + FileManagerIndexHandler.cleanPathForRDCall(ir.filePath.replace('\\', '/')) + "/"
				+ ir.fileName;
			locs.put(getKey(ir.pdl, ir.token, ir.id), loc);
			if (!"0".equals(ir.isDefault)) {
				locs.put(getKey(ir.pdl, ir.token, ""), loc);
			}
		}
		customFormLocs = locs;
	}

	/**
	 * Returns the location, below the file manager root, of the custom form
	 * with the given id; without an id, of the default custom form. Returns
	 * an empty string when there is no default custom form.
	 *
	 * @throws XpressException NO_INDEX_EXISTS when the given id is not indexed.
	 */
	public static String getUIDefFileLoc(String dataArea, String token, String id, String lang, String webUser)
		throws XpressException {
		Map<String, String> locs;
		synchronized (UIDef.class) {
			if (customFormLocs == null) {
				try {
					rebuildCache(webUser);
				} catch (FileManagerException e) {
					throw new XpressException(XpressException.CUSTOM_FORM_ERROR, e);
				}
			}
			locs = customFormLocs;
		}
		String formId = (id == null) ? "" : id.trim();
		String loc = locs.get(getKey(dataArea, token, formId));
		if (loc == null) {
			if (formId.length() > 0) {
				throw new XpressException(XpressException.NO_INDEX_EXISTS, new String[] { token, dataArea, formId });
			}
			loc = "";
		}
		if (log.isDebugEnabled()) {
			log.debug("getUIDefFileLoc(): " + dataArea + "," + token + "," + formId + "," + lang + " -> " + loc);
		}
		return loc;
	}

	/**
	 * Generates the form XML of a token in a language with xscrgen.exe. The
	 * url is the address the form was requested from; it gives the server
	 * name, port and protocol of the CGI environment.
	 *
	 * @throws XpressException UI_GENERATION_ERROR when the program fails.
	 */
	public static void runXscrgenCgi(String url, String token, String prodLine, String lang, String webUser)
		throws XpressException {
		Map<String, String> headers = new HashMap<String, String>();
		if (url != null && url.length() > 0) {
			try {
				URL u = new URL(url);
				headers.put("SERVER_NAME", u.getHost());
				headers.put("SERVER_PORT", Integer.toString(u.getPort() == -1 ? u.getDefaultPort() : u.getPort()));
				headers.put("HTTPS", "https".equalsIgnoreCase(u.getProtocol()) ? "on" : "off");
			} catch (MalformedURLException e) {
				if (log.isDebugEnabled()) {
					log.debug("runXscrgenCgi(): url not used: " + url);
				}
			}
		}
		String queryString;
		try {
			queryString = "_PDL=" + URLEncoder.encode(prodLine, "UTF-8") + "&_TKN=" + URLEncoder.encode(token, "UTF-8")
				+ "&_LANG=" + URLEncoder.encode(lang, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}

		CgiResponseData data;
		try {
			data = CgiRunner.getInstance().simGet(webUser, XSCRGEN, queryString, headers);
		} catch (CgiException e) {
			throw new XpressException(XpressException.UI_GENERATION_ERROR, new String[] { token, prodLine }, e);
		}
		String response = data.getResponseData();
		if (!data.isSuccessful() || response == null || response.indexOf("<ERROR") >= 0) {
			log.error("runXscrgenCgi(): " + XSCRGEN + " failed for " + prodLine + "/" + token + ": " + response + " "
				+ data.getErrorResponseData());
			throw new XpressException(XpressException.UI_GENERATION_ERROR, new String[] { token, prodLine });
		}
	}

	/**
	 * Returns the form XML kept in the file fileLoc, or null when the file
	 * does not exist.
	 *
	 * @throws XpressException FILE_SYSTEM_ERROR when the file cannot be read.
	 */
	public static String getUIDef(String fileLoc, String dataArea, String token, String lang) throws XpressException {
		File file = new File(fileLoc);
		if (!file.exists()) {
			if (log.isDebugEnabled()) {
				log.debug("getUIDef(): no form " + fileLoc + " for " + dataArea + "/" + token + "/" + lang);
			}
			return null;
		}
		long modified = file.lastModified();
		synchronized (UIDef.class) {
			Long cachedDate = uiDefDates.get(fileLoc);
			if (cachedDate != null && cachedDate.longValue() == modified) {
				return uiDefs.get(fileLoc);
			}
		}

		byte[] data = new byte[(int) file.length()];
		String xml;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				int off = 0;
				int n;
				while (off < data.length && (n = fis.read(data, off, data.length - off)) > 0) {
					off += n;
				}
			} finally {
				fis.close();
			}
			xml = new String(data, getEncoding(data));
		} catch (IOException e) {
			throw new XpressException(XpressException.FILE_SYSTEM_ERROR, new String[] { fileLoc }, e);
		}

		synchronized (UIDef.class) {
			uiDefs.put(fileLoc, xml);
			uiDefDates.put(fileLoc, Long.valueOf(modified));
		}
		return xml;
	}

	/**
	 * Returns true when the token is a form of the product line.
	 */
	public static boolean isValidToken(String prodLine, String token) {
		String key = getKey(prodLine, token);
		synchronized (UIDef.class) {
			Boolean valid = validTokens.get(key);
			if (valid != null) {
				return valid.booleanValue();
			}
		}
		boolean valid;
		try {
			valid = (Executable.getInstance(prodLine, token) != null);
		} catch (IOException e) {
			log.error("isValidToken(): " + prodLine + "/" + token, e);
			return false;
		}
		synchronized (UIDef.class) {
			validTokens.put(key, Boolean.valueOf(valid));
		}
		return valid;
	}

	/**
	 * The encoding named in the XML declaration, ISO-8859-1 when none is
	 * named.
	 */
	private static String getEncoding(byte[] data) {
		String head = new String(data, 0, Math.min(data.length, 200));
		int idx = head.indexOf("encoding");
		if (head.startsWith("<?xml") && idx > 0) {
			int j = head.indexOf('"', idx);
			int s = head.indexOf('\'', idx);
			if (s >= 0 && (j < 0 || s < j)) {
				j = s;
			}
			int k = (j < 0) ? -1 : head.indexOf(head.charAt(j), j + 1);
			if (k > j) {
				String enc = head.substring(j + 1, k);
				try {
					new String(new byte[0], enc);
					return enc;
				} catch (UnsupportedEncodingException e) {
					log.error("getEncoding(): unknown encoding " + enc);
				}
			}
		}
		return "ISO-8859-1";
	}

	private static String getKey(String prodLine, String token) {
		return prodLine.trim().toUpperCase() + "|" + token.trim().toUpperCase();
	}

	private static String getKey(String prodLine, String token, String id) {
		return getKey(prodLine, token) + "|" + id.trim();
	}
}
