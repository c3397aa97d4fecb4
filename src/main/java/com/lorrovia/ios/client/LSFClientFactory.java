package com.lorrovia.ios.client;

import com.lorrovia.ios.dig.DataService;
import com.lorrovia.ios.dig.DataServiceHome;
import com.lorrovia.ios.search.SearchService;
import com.lorrovia.ios.search.SearchServiceHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gives the remote IOS services to clients outside IOS, looked up by name in the naming service
 * of the IOS server: the remote homes <namespace>/SearchService and <namespace>/DataService of the
 * session beans, whose create gives the service. The server is named
 * either directly or by a services configuration file holding CONTEXT_FACTORY, SERVER_NAME,
 * SERVER_IIOP_PORT and SERVER_NAMESPACE. Without a configuration, or for a service the server
 * does not offer, the create methods return null.
 */
public class LSFClientFactory
{
    private static final Log s_log = LogFactory.getLog(LSFClientFactory.class);

    private final Hashtable<String, String> m_environment;
    private final String m_namespace;

    private LSFClientFactory(Hashtable<String, String> environment, String namespace)
    {
        m_environment = environment;
        m_namespace = namespace;
    }

    /**
     * @param configFile the services configuration file; when it does not exist the factory
     *            offers no service.
     */
    public static LSFClientFactory getInstance(String configFile)
    {
        File file = new File(configFile);
        if (!file.isFile())
        {
            s_log.warn("services configuration not found: " + file.getAbsolutePath());
            return new LSFClientFactory(null, null);
        }
        Properties props = new Properties();
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            props.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read " + file.getAbsolutePath(), e);
        }
        finally
        {
            if (in != null)
                try { in.close(); } catch (IOException ignored) { }
        }
        return getInstance(props.getProperty("CONTEXT_FACTORY"), props.getProperty("SERVER_NAME"),
                props.getProperty("SERVER_IIOP_PORT"), props.getProperty("SERVER_NAMESPACE"));
    }

    public static LSFClientFactory getInstance(String contextFactory, String serverName,
            String iiopPort, String namespace)
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        env.put(Context.PROVIDER_URL, "iiop://" + serverName + ":" + iiopPort);
        return new LSFClientFactory(env, namespace);
    }

    public SearchService createSearchService()
    {
        SearchServiceHome home = (SearchServiceHome) lookup("SearchService");
        try
        {
            return home == null ? null : home.create();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot create SearchService", e);
        }
    }

    public DataService createDataService()
    {
        DataServiceHome home = (DataServiceHome) lookup("DataService");
        try
        {
            return home == null ? null : home.create();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot create DataService", e);
        }
    }

    private Object lookup(String service)
    {
        if (m_environment == null)
            return null;
        String name = m_namespace + "/" + service;
        Context ctx = null;
        try
        {
            ctx = new InitialContext(m_environment);
            return ctx.lookup(name);
        }
        catch (NameNotFoundException e)
        {
            s_log.warn("service not offered: " + name);
            return null;
        }
        catch (NamingException e)
        {
            throw new IllegalStateException("Cannot look up " + name, e);
        }
        finally
        {
            if (ctx != null)
                try { ctx.close(); } catch (NamingException ignored) { }
        }
    }
}
