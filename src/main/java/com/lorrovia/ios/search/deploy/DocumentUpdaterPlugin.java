/*
 * Ties the definition and document updater proxies to the grid proxy server for the life of a
 * service plugin. init reads the S3 product properties, turns them into a proxy key, wraps the
 * context's definition library and document updater in proxy implementations, registers both under
 * that key and then broadcasts an ONLINE state event. destroy broadcasts OFFLINE and removes both
 * registrations using the key that init saved, so init must run before destroy.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.proxy.ProxyEvent;
import com.lorrovia.grid.proxy.ProxyServer;
import com.lorrovia.ios.search.common.ProxyUtils;
import com.lorrovia.search.client.ClientConfiguration;
import com.lorrovia.search.client.ConfigurationException;
import com.lorrovia.search.client.managed.plugin.PluginContext;
import com.lorrovia.search.client.managed.plugin.ServicePlugin;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a {@link ServicePlugin} that registers the definition and document updater proxies.
 * 
 */
public class DocumentUpdaterPlugin implements ServicePlugin
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/DocumentUpdaterPlugin.java,v 1.1.2.6 2010/01/28 20:53:30 jdoe Exp $";
    
    private static final Log s_log = LogFactory.getLog(DocumentUpdaterPlugin.class);
    
    /**
     * Set by init and read by destroy, which deregisters both proxies under this same key.
     */
    private String m_proxyKey;

    public void init(PluginContext context)
    {
        Properties properties = getProxyProperties();
        // A configuration problem surfaces here as IllegalStateException, before either proxy is
        // registered.
        m_proxyKey = ProxyUtils.toDataAreaProxyKey(properties);

        if (s_log.isDebugEnabled())
        {
            s_log.debug("Registering proxies with key " + m_proxyKey);
        }

        DefinitionProxy defProxy = new DefinitionProxyImpl(context.getDefinitionLibrary());
        ProxyServer.registerProxy(DefinitionProxy.class, m_proxyKey, defProxy);

        DocumentUpdaterProxy docUpdateProxy = new DocumentUpdaterProxyImpl(context.getDocumentUpdater());
        ProxyServer.registerProxy(DocumentUpdaterProxy.class, m_proxyKey, docUpdateProxy);
        
        // Fire an init event that will indicate that the service is ready to process requests
        ProxyEvent event = new ProxyEvent(DeploymentStateChangeEvent.class);
        // Sent only after both registrations have returned; if either registration throws, no
        // ONLINE event goes out.
        event.setData(DeploymentStateChangeEvent.DeploymentState.ONLINE);
        event.send();
    }

    /**
     * Turns both a ConfigurationException and a null result into IllegalStateException, so callers
     * get non-null properties or an unchecked failure.
     */
    static Properties getProxyProperties()
    {
        Properties properties = null;
        try
        {
            properties = ClientConfiguration.getProperties("S3");
        }
        catch (ConfigurationException e)
        {
            throw new IllegalStateException("Error getting properties for product S3", e);
        }
        if (properties == null)
        {
            throw new IllegalStateException("No properties found for product S3");
        }
        return properties;
    }

    public void destroy()
    {
        // Fire a destroy event that will indicate that the service is no longer processing requests
        ProxyEvent event = new ProxyEvent(DeploymentStateChangeEvent.class);
        event.setData(DeploymentStateChangeEvent.DeploymentState.OFFLINE);
        event.send();
        
        // Deregistration comes after OFFLINE is sent, so both proxies are still registered when
        // the event goes out.
        ProxyServer.deregisterProxy(DefinitionProxy.class, m_proxyKey);
        ProxyServer.deregisterProxy(DocumentUpdaterProxy.class, m_proxyKey);
    }
}
