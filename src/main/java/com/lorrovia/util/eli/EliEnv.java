package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.container.ConfigManager;

import java.util.Iterator;

/**
 * The environment settings: the global parameters of iosconfig.xml (and the system properties
 * of the same names) as ConfigManager reads them.
 */
public class EliEnv
{
    /** Returned by getProperty(name) for a name that is not set. */
    public static final String NOT_FOUND = "NOTFOUND";

    private static final EliEnv s_instance = new EliEnv();

    private EliEnv()
    {
    }

    public static EliEnv getInstance()
    {
        return s_instance;
    }

    public String getProperty(String _name)
    {
        return getProperty(_name, NOT_FOUND);
    }

    public String getProperty(String _name, String _default)
    {
        return config().getGlobalParameter(_name, _default);
    }

    public Iterator getPropertyNames()
    {
        return config().getGlobalParametersAsMap().keySet().iterator();
    }

    private static ConfigManager config()
    {
        try
        {
            return ConfigManager.getInstance();
        }
        catch (AgentException ae)
        {
            throw new SystemRuntimeException("EliEnv", "configuration not readable", ae);
        }
    }
}
