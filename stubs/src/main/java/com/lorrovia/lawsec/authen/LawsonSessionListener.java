// Stand-in for the maker's web sign-in service: a listener told of its sessions' events.
package com.lorrovia.lawsec.authen;

import javax.servlet.http.HttpSessionEvent;

public interface LawsonSessionListener {

    void sessionCreated(HttpSessionEvent event);

    void sessionRemoved(HttpSessionEvent event);

    void sessionTimedOut(HttpSessionEvent event);
}
