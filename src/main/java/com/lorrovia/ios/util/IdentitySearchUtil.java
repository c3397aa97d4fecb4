/*
 * Searches the security cross-reference for identities that match attribute/value pairs, and maps
 * NT UIDs to environment OS ids. An instance keeps its criteria in m_attrVals, filled by
 * addSearchAttrVal or replaced by a copy of a caller's map. searchIdentities then initializes
 * authentication and queries under the machine's service name. Authentication errors are rethrown
 * as ActionAuthenException.
 */
package com.lorrovia.ios.util;

import com.lorrovia.ios.common.impl.ActionAuthenException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonAuthentication;
import com.lorrovia.lawsec.authen.LawsonIdentity;
import com.lorrovia.lawsec.authen.LawsonSecurityXRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IdentitySearchUtil
{
	public static final String WhatStr =
	"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/IdentitySearchUtil.java,v 1.1.2.6.2.1 2010/03/17 09:49:31 tkim Exp $";

    private static final String DOMAIN_USER_KEY = "DOMAIN_USER";

    private HashMap<String, String>	m_attrVals;

	public void addSearchAttrVal(String key, String value)
    {
        if (m_attrVals == null) {
            m_attrVals = new HashMap<String, String>();
        }
        m_attrVals.put(key, value);
	}

	/**
	 * Copies the map, so later changes to the caller's map do not alter the criteria.
	 */
	public void setSearchAttrVals(HashMap<String, String> attrVals)
    {
        m_attrVals = new HashMap<String, String>(attrVals);
	}

    public ArrayList<LawsonIdentity> searchIdentities(HashMap<String, String> attrVals)
    {
        m_attrVals = new HashMap<String, String>(attrVals);

        return searchIdentities();
    }

	public ArrayList<LawsonIdentity> searchIdentities()
    {
        // When no criteria were ever set, the search is skipped and null is returned, which
        // differs from an empty result list.
        if (m_attrVals == null) {
            return null;
        }

        ArrayList<LawsonIdentity> list = null;
        try {
            LawsonAuthentication.initialize();
            String serviceName = LawsonAuthentication.getMachineAsServiceName();
            LawsonSecurityXRef xref = LawsonAuthentication.getXRefInstance();
            list = xref.searchIdentities(serviceName, m_attrVals);
        } catch (LSFSecurityAuthenException sae) {
            throw new ActionAuthenException(sae, "IdentitySearchUtil:searchIdentities(): " + sae.toString());
        }

		return list;
	}

    /**
     * Returns null when the search returns null. Identities that are null or lack a UID property
     * are skipped, so the returned list may be empty.
     */
    public static List<String> getNTOSIdsFromDomainUser(String domainUser)
    {
        IdentitySearchUtil searcher = new IdentitySearchUtil();
        searcher.addSearchAttrVal(DOMAIN_USER_KEY, domainUser);
        ArrayList<LawsonIdentity> resultList = searcher.searchIdentities();
        if (resultList == null) {
            return null;
        }
        ArrayList<String> ntOsIds = new ArrayList<String>();
        try {
            for (LawsonIdentity ident : resultList) {
                String prop = null;
                if (ident != null) {
                    prop = (String) ident.getProperty("UID");
                }
                if (prop != null) {
                    ntOsIds.add(ntUidToEnvOSId(prop));
                }
            }
        } catch (LSFSecurityAuthenException sae) {
            throw new ActionAuthenException(sae, "IdentitySearchUtil:getNTOSIdsFromDomainUser(): " + sae.toString());
        }
        return ntOsIds;
    }

    /**
     * Parses the UID as a decimal long, writes it in lower-case hex, left-pads it with zeros to 8
     * digits and prefixes NT. For example, "1000" gives 3e8 and then NT000003e8. Hex longer than 8
     * digits is kept whole because the padding count goes negative and the loop never runs. Text
     * that is not a number throws IllegalValueException.
     */
    private static String ntUidToEnvOSId(String ntUid)
        throws LSFSecurityAuthenException
    {
        String osEnvId = null;
        try {
            String output = Long.toHexString(Long.parseLong(ntUid));
            int paddingLen = 8 - output.length();
            StringBuffer strBuf = new StringBuffer(10);
            strBuf.append("NT");
            for (int i = 0; i < paddingLen; i++) {
                strBuf.append('0');
            }
            strBuf.append(output);
            osEnvId = strBuf.toString();
        } catch (NumberFormatException nfe) {
            throw new IllegalValueException("ntUid", ntUid, "IdentitySearchUtil:ntUidToEnvOSId(): Unable to parse value from UID.", nfe);
        }
        return osEnvId;
    }
}
