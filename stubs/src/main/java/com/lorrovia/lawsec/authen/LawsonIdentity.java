// Stand-in for the maker's sign-in service library: one identity of a user for a service, its
// properties taken from the user's attributes named <service>.<property> in stub-users.properties.
package com.lorrovia.lawsec.authen;

import java.util.HashMap;
import java.util.Map;

public class LawsonIdentity {

    private final String m_rmid;
    private final Map<String, String> m_properties;

    LawsonIdentity(String rmid, Map<String, String> properties) {
        m_rmid = rmid;
        m_properties = new HashMap<String, String>(properties);
    }

    public Object getProperty(String name) throws LSFSecurityAuthenException {
        if (name == null) {
            throw new LSFSecurityAuthenException("IDENTITY", "property name is null for " + m_rmid);
        }
        return m_properties.get(name);
    }
}
