/*
 * Checks that transaction ids cached for a session are dropped when that session ends. An add on
 * form EM01.1 runs without a session and only creates a record. An inquiry with _CACHE=TRUE, run
 * through a session wrapper, then returns a _TRANSID, which the test finds in tranIdCache under
 * the id, a colon and the session id. Once the session-destroyed event fires, the entry is gone.
 * session() supplies a proxy HttpSession with just enough state for these calls.
 */
package com.lorrovia.tesla.exec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawsec.authen.LSFLawsonWebAuthentication;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import net.sf.ehcache.Cache;

import org.junit.Test;

public class TranIdCacheTest {

    @Test
    public void sessionEndExpiresTheTranIds() throws Exception {
        AgentContainerFactory factory = AgentContainerFactory.getInstance();
        UserProfile user = factory.createUserProfile("jsmith");
        Map<String, String> params = new HashMap<String, String>();
        params.put("_PDL", "PROD");
        params.put("_TKN", "EM01.1");
        params.put("_f1", "A");
        params.put("_f3", "30");
        params.put("_f4", "777");
        new Tesla().invoke(params, user);

        // The same params map is reused, so the inquiry keeps the add's key fields and only the
        // function code and the cache flag change.
        HttpSession http = session("TRANIDTEST");
        params.put("_f1", "I");
        params.put("_CACHE", "TRUE");
        String xml = new Tesla().invoke(params, user, factory.createSessionAsWrapper(http)).toString();
        Matcher m = Pattern.compile("<_TRANSID>([^<]+)</_TRANSID>").matcher(xml);
        assertTrue(xml, m.find());
        // Builds the cache key as the transaction id plus ":" plus the session id; an id of T1
        // would give "T1:TRANIDTEST".
        String key = m.group(1) + ":TRANIDTEST";
        Cache cache = LawsonCacheManager.getInstance().getCache("tranIdCache");
        assertNotNull(cache.get(key));

        // the servlet container ends the session
        new LSFLawsonWebAuthentication().sessionDestroyed(new HttpSessionEvent(http));
        assertNull(cache.get(key));
    }

    // a servlet session of the given id, its attributes in a map
    private static HttpSession session(final String id) {
        // The map is synchronized so attribute calls arriving on different threads through the
        // proxy do not interleave on a plain HashMap.
        final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());
        return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("getId"))
                        return id;
                    if (name.equals("getAttribute"))
                        return attributes.get(args[0]);
                    // Copies the keys into a list first, so the enumeration does not walk the live
                    // map while attributes are added or removed.
                    if (name.equals("getAttributeNames"))
                        return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
                    // The last-access time is always now and the timeout is 1800 seconds, so the
                    // session never looks expired.
                    if (name.equals("getLastAccessedTime"))
                        return Long.valueOf(System.currentTimeMillis());
                    if (name.equals("getMaxInactiveInterval"))
                        return Integer.valueOf(1800);
                    // setAttribute and removeAttribute fall through to return null as their void
                    // result. Any other method throws, so a call the proxy does not model fails
                    // the test instead of quietly returning null.
                    if (name.equals("setAttribute"))
                        attributes.put((String) args[0], args[1]);
                    else if (name.equals("removeAttribute"))
                        attributes.remove(args[0]);
                    else
                        throw new UnsupportedOperationException(name);
                    return null;
                }
            });
    }
}
