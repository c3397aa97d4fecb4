// Stand-in for the maker's sign-in service library: maps a user's id (rmid) to and from its
// operating-system login, kept as the attribute LawsonUserLogin in stub-users.properties. This
// machine has no Windows domain, so the environment OS id and the OS id are the same.
package com.lorrovia.lawsec.authen;

public class LawsonUtil {

    private static final String OSID_ATTRIBUTE = "LawsonUserLogin";

    public static String getOSIdForRMId(String rmid) throws LSFSecurityAuthenException {
        String osid = StubUsers.exists(rmid) ? StubUsers.attribute(rmid, OSID_ATTRIBUTE) : null;
        if (osid == null) {
            throw new LSFSecurityAuthenException("IDENTITY", "no OS identity for " + rmid);
        }
        return osid;
    }

    public static String getEnvOSIdForRMId(String rmid, boolean format) throws LSFSecurityAuthenException {
        String osid = getOSIdForRMId(rmid);
        return format ? osid.trim().toLowerCase() : osid;
    }

    public static String getOSIdForEnvOSId(String envOsid) throws LSFSecurityAuthenException {
        String rmid = getRmIdForOSId(envOsid);
        return getOSIdForRMId(rmid);
    }

    public static String getRmIdForOSId(String osid) throws LSFSecurityAuthenException {
        if (osid != null) {
            for (String id : StubUsers.userIds()) {
                String login = StubUsers.attribute(id, OSID_ATTRIBUTE);
                if (login != null && login.trim().equalsIgnoreCase(osid.trim())) {
                    return id;
                }
            }
        }
        throw new LSFSecurityAuthenException("IDENTITY", "no user for OS identity " + osid);
    }
}
