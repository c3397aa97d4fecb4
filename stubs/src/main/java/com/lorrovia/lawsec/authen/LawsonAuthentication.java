// Stand-in for the maker's sign-in service library: its entry point for the identity cross
// reference. The machine's service name is this host's name, upper-cased.
package com.lorrovia.lawsec.authen;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LawsonAuthentication {

    private static LawsonSecurityXRef s_xref;

    public static synchronized void initialize() throws LSFSecurityAuthenException {
        if (s_xref == null) {
            StubUsers.props();
            s_xref = new LawsonSecurityXRef();
        }
    }

    public static String getMachineAsServiceName() throws LSFSecurityAuthenException {
        try {
            return InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (UnknownHostException e) {
            throw new LSFSecurityAuthenException("CONFIGURATION", e.getMessage());
        }
    }

    public static synchronized LawsonSecurityXRef getXRefInstance() throws LSFSecurityAuthenException {
        if (s_xref == null) {
            throw new LSFSecurityAuthenException("CONFIGURATION", "not initialized");
        }
        return s_xref;
    }
}
