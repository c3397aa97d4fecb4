package com.lorrovia.ios.util;

import com.lorrovia.ios.common.impl.ActionAuthenException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonUtil;
import com.lorrovia.rdtech.jnilauntdll.JniLauntdll;

public class UserNameUtil {
	/**
	 * This is evaluated once at class load and matches any os.name containing "window", ignoring
	 * case.
	 */
	private static final boolean isWindows = (System.getProperty("os.name").toLowerCase().indexOf("window") != -1);

	/**
	 * Takes a domain id name and returns the environment osid name.
	 * On non-Windows systems the name is returned unchanged.
	 * 
	 * @param domainName
	 *            The domain name.
	 * @return The osname.
	 * @throws ActionAuthenException
	 */
	public static String getEnvOSIdFromDomainId(String domainName) {
		// On non-Windows systems the name comes back untouched and untrimmed, with no lookup. The
		// Windows path always returns a trimmed result.
		if (!isWindows)
			return domainName;
		
		String osName = null;
		String rmid = null;
		
		// Windows names resolve in two steps, first domain id to RMID and then RMID to environment
		// OSID.
		rmid = getRmIdFromDomainId(domainName.trim());
		osName = getEnvOSIdFromRMID(rmid);
		if ((osName == null) || osName.equalsIgnoreCase("UNKNOWN")) {
			IllegalValueException ive = new IllegalValueException(
					"domainName", domainName,
					"UserNameUtil:getEnvOSIdFromDomainId: failed to get OSName from domainName");
			ive.addProperty("osName", (osName == null ? "null" : osName));
			
			throw ive;
		}
		return osName.trim();
	}

	
	/*
	 * Return the environment OSID for an RMID.
	 * 
	 */
	public static String getEnvOSIdFromRMID(String rmId) {
		String osId = null;
		boolean format = true;
		
		try {
			osId = LawsonUtil.getEnvOSIdForRMId(rmId.trim(), format);
		} catch (LSFSecurityAuthenException e) {
			throw new ActionAuthenException(e, "UserNameUtil:getEnvOSIdFromRMID: " + e.toString());
		}
		// A null result and "UNKNOWN" in any letter case both count as a failed lookup.
		if ((osId == null) || osId.equalsIgnoreCase("UNKNOWN")) {
			IllegalValueException ive = new IllegalValueException("rmid", rmId,
					"UserNameUtil:getEnvOSIdFromRMID: failed to get osid from rmid");
			ive.addProperty("osid", (osId == null ? "null" : osId));
			
			throw ive;
		}
		return osId.trim();

	}
	
	/*
	 * Returns the domain user name for an environment OS name, converted
	 * through Launtdll. On non-Windows systems the name is returned unchanged.
	 */

	public static String getDomainUserNameFromEnvOSId(String osName) {
		if (!isWindows)
			return osName;

		String domainName = JniLauntdll.laConvertUserNameToDspName(osName.trim());
		
		return domainName.trim();
	}

	/*
	 * Returns the user's domain osId based on the rmid.
	 */

	public static String getDomainUserNameFromRMID(String rmId) {
		String domainName = null;
		try {
			domainName = LawsonUtil.getOSIdForRMId(rmId.trim());
		} catch (LSFSecurityAuthenException e) {
			throw new ActionAuthenException(e, "UserNameUtil:getDomainUserFromRMID: " + e.toString());
		}
		// Only null is rejected here; an "UNKNOWN" result is trimmed and returned.
		if (domainName == null) {
			IllegalValueException ive = new IllegalValueException("domainName", "null",
					"UserNameUtil:getDomainUserFromRMID: got null domainName for rmid");
			ive.addProperty("rmid", rmId);
			
			throw ive;
		}
		return domainName.trim();
	}

	/*
	 * Return the RMID for a domain OSID.
	 */
	public static String getRmIdFromDomainId(String domainName) {
		String rmId = null;
		try {
			rmId = LawsonUtil.getRmIdForOSId(domainName.trim());
		} catch (LSFSecurityAuthenException e) {
			throw new ActionAuthenException(e, "UserNameUtil:getRmIdFromDomainId: " + e.toString());
		}
		// Only null is rejected; any other value is returned trimmed.
		if (rmId == null) {
			IllegalValueException ive = new IllegalValueException("domainName", domainName,
					"UserNameUtil:getRmIdFromDomainId: got null rmid for domainName");
			ive.addProperty("rmid", "null");
			
			throw ive;
		}
		return rmId.trim();
	}

}
