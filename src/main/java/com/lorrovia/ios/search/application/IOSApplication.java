package com.lorrovia.ios.search.application;

import com.lorrovia.grid.node.application.ApplicationEntryPoint;
import com.lorrovia.grid.node.application.ModuleContext;
import com.lorrovia.grid.node.properties.GridProperties;
import com.lorrovia.grid.proxy.ProxyServer;
import com.lorrovia.ios.db.notify.DBUpdateNotificationService;
import com.lorrovia.ios.search.common.ProxyUtils;
import com.lorrovia.ios.search.deploy.HitProcessorProxy;
import com.lorrovia.ios.search.deploy.IndexableProxy;
import com.lorrovia.ios.search.update.DeploymentMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Grid module entry point: startModule copies settings into system properties, registers the node
 * proxies, starts the online update stream of each data area and the log monitor; stopModule
 * removes the proxies and stops the update stream and the monitor.
 */
public class IOSApplication 
    implements ApplicationEntryPoint
{
    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/IOSApplication.java,v 1.1.2.12 2010/02/02 18:24:23 dev1 Exp $";
    private static final Log s_log = LogFactory.getLog(IOSApplication.class);
    private static final String IOS_CONFIG_PROP = "com.lorrovia.ios.config";
    private static final String LAWDIR_PROP = "com.lorrovia.lawdir";
    private static final String GENDIR_PROP = "com.lorrovia.gendir";
    private static final String LADBDIR_PROP = "com.lorrovia.ladbdir";
    /**
     * Static, so the key is shared by every instance in this class loader and keeps its value
     * between a stop and the next start.
     */
    private static String s_nodeProxyKey;
    private LogConfigurationMonitor m_logMonitor;
    private List<DeploymentMonitor> m_deploymentMonitors = new ArrayList<DeploymentMonitor>();

    /**
     * Inits the given module with the given properties.
     *
     * @param   ctx     The module context.
     * @return  True if module start successfully.
     */
    public boolean startModule(ModuleContext ctx)
    {
        try
        {
            if(s_log.isDebugEnabled())
                s_log.debug("\n***\n**\n*\nstarting");
            
            if(s_log.isDebugEnabled())
            {
                s_log.debug("Classpath:");
                for(String entry : ctx.getClasspath())
                    s_log.debug("  " + entry);
            }

            // Order matters: initProperties must run first because startLogMonitor reads
            // com.lorrovia.gendir from system properties, and it throws on a missing required
            // property before any proxy is registered.
            initProperties(ctx.getProperties());
            initProxies();
            startLogMonitor();
        }
        catch(Exception e)
        {
            // Any exception, including a missing required property, is reported as a failed start
            // (false) instead of propagating.
            s_log.error(e);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Stops the module.
     */
    public void stopModule()
    {
        destroyProxies();
        for (DeploymentMonitor monitor : m_deploymentMonitors)
            monitor.stop();
        DBUpdateNotificationService.getInstance().stop();
        stopLogMonitor();
    }

    private void initProxies()
    {    	
        boolean isNodeProxyKeyDefined = false;

        if(s_log.isDebugEnabled())
            s_log.debug("Initializing proxies");

        List<DataAreaConfig> dataAreaConfigs = AppConfiguration.getInstance().getDataAreas();
        
        // Only the first data area's properties form the proxy key; later data areas never change
        // it. With no data areas the key keeps its previous value, null if never set.
        for (DataAreaConfig da : dataAreaConfigs){
        	
        	if(!isNodeProxyKeyDefined){
        		s_nodeProxyKey = ProxyUtils.toLSFNodeProxyKey(da.getProperties());
        		isNodeProxyKeyDefined = true;
            }
        	
        }


        if(s_log.isDebugEnabled())
            s_log.debug("Registering node proxies with key " + s_nodeProxyKey);
        
        // Both proxy types are registered under the same key, which destroyProxies uses to
        // deregister them.
        ProxyServer.registerManagedProxy(IndexableProxy.class, s_nodeProxyKey, new IndexableProxyFactory());
        ProxyServer.registerManagedProxy(HitProcessorProxy.class, s_nodeProxyKey, new HitProcessorProxyFactory());

        // The online update stream of each data area.
        DBUpdateNotificationService.getInstance().start(dataAreaConfigs);
        for (DataAreaConfig da : dataAreaConfigs)
            m_deploymentMonitors.add(DeploymentMonitor.start(da));
    }

    /*
     * Method: destroyProxies
     *
     * Description: Removes the proxies registrations associated with this module.
     */
    private void destroyProxies()
    {
    	ProxyServer.deregisterProxy(IndexableProxy.class, s_nodeProxyKey);
        ProxyServer.deregisterProxy(HitProcessorProxy.class, s_nodeProxyKey);
    }

    /*
     * Method: initProperties
     *
     * Description: Initialize system properties using the 'key' (starting with 'com.lorrovia.').
     */
    private void initProperties(GridProperties properties)
    {
        List<String> names = properties.getPropertyNames();

        if(s_log.isDebugEnabled())
            s_log.debug("Application Properties: ");
        
        for(String name : names)
        {
            // Only names under com.lorrovia. are copied, and they overwrite any JVM-wide value
            // already set under the same name.
            if(name.startsWith("com.lorrovia."))
            {
                String value = properties.getProperty(name);
                if(s_log.isDebugEnabled())
                    s_log.debug("  " + name + "=" + value);
                System.setProperty(name, value);
            }

        }

        // Checked after copying, so a value set on the JVM command line also satisfies these
        // checks.
        if(System.getProperty(IOS_CONFIG_PROP) == null)
            throw new IllegalStateException(IOS_CONFIG_PROP + " not defined.");

        if(System.getProperty(LAWDIR_PROP) == null)
            throw new IllegalStateException(LAWDIR_PROP + " not defined.");

        if(System.getProperty(GENDIR_PROP) == null)
            throw new IllegalStateException(GENDIR_PROP + " not defined.");

        if(System.getProperty(LADBDIR_PROP) == null)
            throw new IllegalStateException(LADBDIR_PROP + " not defined.");
    }
    
    /*
     * Method: startLogMonitor
     * 
     * Description: Starts a thread to monitor the log configuration file.
     */
    private void startLogMonitor()
    {
        String gendir = System.getProperty(GENDIR_PROP);
        // For example, a gendir of /opt/gen gives /opt/gen/search/log4j.properties.
        File logConfigFile = new File(gendir, "search/log4j.properties");
        
        if(s_log.isDebugEnabled())
            s_log.debug("log configuration file=" + logConfigFile.getAbsolutePath());
        
        m_logMonitor = new LogConfigurationMonitor("LSFLogConfigMonitor", logConfigFile);
        m_logMonitor.start();
    }
    
    /*
     * Method: stopLogMonitor
     */
    private void stopLogMonitor()
    {
        // Null when startModule failed before the monitor was created.
        if(m_logMonitor != null)
            m_logMonitor.dispose();
    }
}
