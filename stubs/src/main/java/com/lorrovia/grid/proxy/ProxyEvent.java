/*
 * Stand-in for the grid's proxy event: sent to every listener added for its event type. This
 * stand-in grid runs in one JVM, so sending calls the listeners of this JVM in turn.
 */
package com.lorrovia.grid.proxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyEvent
{
    private static final Map<Class<?>, List<ProxyEventListener>> s_listeners =
        new ConcurrentHashMap<Class<?>, List<ProxyEventListener>>();

    private final Class<?> m_type;
    private Object m_data;

    public ProxyEvent(Class<?> type)
    {
        m_type = type;
    }

    public void setData(Object data)
    {
        m_data = data;
    }

    public Object getData()
    {
        return m_data;
    }

    public void send()
    {
        List<ProxyEventListener> listeners = s_listeners.get(m_type);
        if (listeners == null)
            return;
        for (ProxyEventListener listener : new ArrayList<ProxyEventListener>(listeners))
            listener.handleEvent(this);
    }

    public static synchronized void addListener(Class<?> type, ProxyEventListener listener)
    {
        List<ProxyEventListener> listeners = s_listeners.get(type);
        if (listeners == null)
        {
            listeners = new CopyOnWriteArrayList<ProxyEventListener>();
            s_listeners.put(type, listeners);
        }
        listeners.add(listener);
    }

    public static synchronized void removeListener(ProxyEventListener listener)
    {
        for (Iterator<List<ProxyEventListener>> it = s_listeners.values().iterator(); it.hasNext();)
            it.next().remove(listener);
    }
}
