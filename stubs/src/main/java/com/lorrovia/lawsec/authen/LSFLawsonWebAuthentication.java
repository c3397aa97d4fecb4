// Stand-in for the maker's web sign-in service: keeps the registered session listeners and, as
// the web application's HttpSessionListener, tells them of created, ended and timed-out sessions.
package com.lorrovia.lawsec.authen;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class LSFLawsonWebAuthentication extends LawsonWebAuthentication implements HttpSessionListener {

    private static final Map<String, LawsonSessionListener> s_listeners =
        new LinkedHashMap<String, LawsonSessionListener>();

    public static void registerSessionEventNotifier(String name, LawsonSessionListener listener) {
        synchronized (s_listeners) {
            s_listeners.put(name, listener);
        }
    }

    private static LawsonSessionListener[] listeners() {
        synchronized (s_listeners) {
            return s_listeners.values().toArray(new LawsonSessionListener[0]);
        }
    }

    public void sessionCreated(HttpSessionEvent event) {
        for (LawsonSessionListener l : listeners()) {
            l.sessionCreated(event);
        }
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        int maxIdle = event.getSession().getMaxInactiveInterval();
        long idle = System.currentTimeMillis() - event.getSession().getLastAccessedTime();
        boolean timedOut = maxIdle > 0 && idle >= maxIdle * 1000L;
        for (LawsonSessionListener l : listeners()) {
            if (timedOut) {
                l.sessionTimedOut(event);
            } else {
                l.sessionRemoved(event);
            }
        }
    }
}
