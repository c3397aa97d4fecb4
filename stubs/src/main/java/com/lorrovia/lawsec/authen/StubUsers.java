// Stand-in for the maker's sign-in service: its user store, read from the classpath file
// stub-users.properties (user.<id>.password, user.<id>.groups, user.<id>.attr.<name>,
// group.<gid>.attr.<name>).
package com.lorrovia.lawsec.authen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class StubUsers {

    static final String FILE = "stub-users.properties";

    private static Properties s_props;

    private StubUsers() {
    }

    static synchronized Properties props() {
        if (s_props == null) {
            Properties p = new Properties();
            InputStream in = StubUsers.class.getClassLoader().getResourceAsStream(FILE);
            if (in != null) {
                try {
                    p.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + FILE, e);
                } finally {
                    try { in.close(); } catch (IOException ignore) { }
                }
            }
            s_props = p;
        }
        return s_props;
    }

    static boolean exists(String id) {
        return id != null && props().getProperty("user." + id + ".password") != null;
    }

    static boolean checkPassword(String id, String password) {
        String stored = id == null ? null : props().getProperty("user." + id + ".password");
        return stored != null && stored.equals(password);
    }

    static List<String> userIds() {
        List<String> ids = new ArrayList<String>();
        for (String key : props().stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".password")) {
                ids.add(key.substring(5, key.length() - ".password".length()));
            }
        }
        return ids;
    }

    /** The user's attributes, name to value. */
    static Map<String, String> attributes(String id) {
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        String prefix = "user." + id + ".attr.";
        for (String key : props().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                attrs.put(key.substring(prefix.length()), props().getProperty(key));
            }
        }
        return attrs;
    }

    static String attribute(String id, String name) {
        return props().getProperty("user." + id + ".attr." + name);
    }
}
