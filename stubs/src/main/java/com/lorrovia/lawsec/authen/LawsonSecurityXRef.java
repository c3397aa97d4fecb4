// Stand-in for the maker's sign-in service library: the cross reference of users and their
// service identities. An identity of user U for service S is made of U's attributes named
// S.<property> in stub-users.properties.
package com.lorrovia.lawsec.authen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LawsonSecurityXRef {

    LawsonSecurityXRef() {
    }

    public LawsonIdentity getIdentityForResource(String service, String rmid) throws LSFSecurityAuthenException {
        if (!StubUsers.exists(rmid)) {
            throw new LSFSecurityAuthenException("IDENTITY", "unknown user " + rmid);
        }
        Map<String, String> props = identityProperties(service, rmid);
        return props.isEmpty() ? null : new LawsonIdentity(rmid, props);
    }

    public ArrayList<LawsonIdentity> searchIdentities(String service, HashMap<String, String> attrVals)
            throws LSFSecurityAuthenException {
        ArrayList<LawsonIdentity> found = new ArrayList<LawsonIdentity>();
        for (String id : StubUsers.userIds()) {
            Map<String, String> props = identityProperties(service, id);
            if (props.isEmpty()) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, String> e : attrVals.entrySet()) {
                String v = props.get(e.getKey());
                if (v == null || !v.equalsIgnoreCase(e.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add(new LawsonIdentity(id, props));
            }
        }
        return found;
    }

    private static Map<String, String> identityProperties(String service, String rmid) {
        Map<String, String> props = new HashMap<String, String>();
        String prefix = service + ".";
        for (Map.Entry<String, String> e : StubUsers.attributes(rmid).entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                props.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        return props;
    }
}
