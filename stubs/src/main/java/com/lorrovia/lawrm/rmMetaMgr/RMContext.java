/*
 * Stand-in for the resource manager's context pool and directory. The directory is the users
 * file stub-users.properties on the classpath, shared with the sign-in stand-in:
 *   user.<id>.password=<password>
 *   user.<id>.groups=<gid>,<gid>
 *   user.<id>.attr.<AttributeName>=<value>
 *   group.<gid>.attr.<AttributeName>=<value>
 * A multi-valued attribute separates its values by '|' (user.<id>.attr.<AttributeName>=<v1>|<v2>).
 * It is read on the first borrow and again after refreshMetadata().
 */
package com.lorrovia.lawrm.rmMetaMgr;

import com.lorrovia.lawrm.api.IRMGroup;
import com.lorrovia.lawrm.api.IRMGroupManager;
import com.lorrovia.lawrm.api.IRMResource;
import com.lorrovia.lawrm.api.IRMResourceManager;
import com.lorrovia.lawrm.exception.RMDirectoryException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RMContext implements IRMContext, IRMResourceManager, IRMGroupManager
{
    public static final String USERS_FILE = "stub-users.properties";

    private static Map<String, Entry> s_users;
    private static Map<String, Entry> s_groups;

    private final Map<String, Entry> m_users;
    private final Map<String, Entry> m_groups;

    private RMContext(Map<String, Entry> users, Map<String, Entry> groups)
    {
        m_users = users;
        m_groups = groups;
    }

    /** A context over the directory; the name of the pool is not used, there is one directory. */
    public static synchronized IRMContext borrowRMContext(String name) throws RMDirectoryException
    {
        if (s_users == null)
        {
            load();
        }
        return new RMContext(s_users, s_groups);
    }

    public static void returnRMContext(IRMContext ctx)
    {
        // Nothing is pooled: a context only holds the directory it was borrowed on.
    }

    /** Drops the directory read so far; the next borrow reads the users file again. */
    public static synchronized void refreshMetadata()
    {
        s_users = null;
        s_groups = null;
    }

    public IRMResourceManager getRMResourceManager()
    {
        return this;
    }

    public IRMGroupManager getRMGroupManager()
    {
        return this;
    }

    public IRMResource lookupRMResource(String id) throws RMDirectoryException
    {
        Entry user = id == null ? null : m_users.get(id);
        if (user == null)
        {
            throw new RMDirectoryException("No such user in the directory: " + id);
        }
        return user;
    }

    public IRMGroup lookupRMGroup(String id) throws RMDirectoryException
    {
        Entry group = id == null ? null : m_groups.get(id);
        if (group == null)
        {
            throw new RMDirectoryException("No such group in the directory: " + id);
        }
        return group;
    }

    /** The ids of all users, for lookups by attribute value. */
    public List<String> listUserIds()
    {
        return new ArrayList<String>(m_users.keySet());
    }

    private static void load() throws RMDirectoryException
    {
        Properties props = new Properties();
        InputStream in = RMContext.class.getClassLoader().getResourceAsStream(USERS_FILE);
        if (in == null)
        {
            throw new RMDirectoryException("Users file not found on the classpath: " + USERS_FILE);
        }
        try
        {
            props.load(in);
        }
        catch (IOException e)
        {
            throw new RMDirectoryException("Cannot read users file " + USERS_FILE, e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException ignore)
            {
            }
        }

        Map<String, Entry> users = new LinkedHashMap<String, Entry>();
        Map<String, Entry> groups = new LinkedHashMap<String, Entry>();
        for (Iterator it = props.keySet().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            String value = props.getProperty(key).trim();
            boolean isUser = key.startsWith("user.");
            if (!isUser && !key.startsWith("group."))
            {
                continue;
            }
            String rest = key.substring(isUser ? 5 : 6);
            Map<String, Entry> entries = isUser ? users : groups;
            int attr = rest.indexOf(".attr.");
            if (attr > 0)
            {
                entry(entries, rest.substring(0, attr)).m_attrs.put(rest.substring(attr + 6), value);
            }
            else if (isUser && rest.endsWith(".groups"))
            {
                Entry user = entry(users, rest.substring(0, rest.length() - 7));
                String[] gids = value.split(",");
                for (int i = 0; i < gids.length; i++)
                {
                    String gid = gids[i].trim();
                    if (gid.length() > 0)
                    {
                        user.m_groups.add(gid);
                        entry(groups, gid);
                    }
                }
            }
            else if (isUser && rest.endsWith(".password"))
            {
                entry(users, rest.substring(0, rest.length() - 9));
            }
        }
        s_users = users;
        s_groups = groups;
    }

    private static Entry entry(Map<String, Entry> entries, String id)
    {
        Entry e = entries.get(id);
        if (e == null)
        {
            e = new Entry();
            entries.put(id, e);
        }
        return e;
    }

    /** One user or group of the directory. */
    private static class Entry implements IRMResource, IRMGroup
    {
        final Map<String, String> m_attrs = new LinkedHashMap<String, String>();
        final List<String> m_groups = new ArrayList<String>();

        public List getAttribute(String name)
        {
            String value = m_attrs.get(name);
            return value == null ? new ArrayList() : new ArrayList(Arrays.asList(value.split("\\|")));
        }

        public List listValidAttributes()
        {
            return new ArrayList(m_attrs.keySet());
        }

        public List readListOfGroupNames()
        {
            return new ArrayList(m_groups);
        }
    }
}
