/*
 * Ties a data area's update processor to the state of its search deployment on the grid. start()
 * connects a ClientRegistry named from the data area's proxy key and subscribes this object to
 * registry connect and disconnect callbacks and to DeploymentStateChangeEvent events. If a
 * DefinitionProxy is already published, start() also builds the UpdateProcessor and registers it
 * with DBUpdateNotificationService. Later ONLINE events and reconnects of the same registry
 * register it again, while OFFLINE events, disconnects and stop() deregister it. m_listener and
 * m_isRegistered are only changed while m_listenerLock is held, and the flag makes repeated
 * register or deregister calls do nothing.
 */
package com.lorrovia.ios.search.update;

import com.lorrovia.grid.node.JVM;
import com.lorrovia.grid.proxy.ProxyConnectionFailedException;
import com.lorrovia.grid.proxy.ProxyEvent;
import com.lorrovia.grid.proxy.ProxyEventListener;
import com.lorrovia.grid.registry.ClientRegistry;
import com.lorrovia.grid.registry.Registry;
import com.lorrovia.grid.registry.RegistryListener;
import com.lorrovia.ios.db.notify.DBUpdateNotificationService;
import com.lorrovia.ios.search.application.DataAreaConfig;
import com.lorrovia.ios.search.common.ProxyUtils;
import com.lorrovia.ios.search.deploy.DefinitionProxy;
import com.lorrovia.ios.search.deploy.DeploymentStateChangeEvent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Monitors a deployment for the state changes. When it goes ONLINE start the
 * incremental updater. When it goes OFFLINE close it.
 *
 */
public class DeploymentMonitor implements RegistryListener, ProxyEventListener {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/update/Attic/DeploymentMonitor.java,v 1.1.2.2 2010/02/01 21:24:28 jdoe Exp $";

  private static final Log s_log = LogFactory.getLog(DeploymentMonitor.class);

  private final DataAreaConfig m_dataAreaConfig;
  private Registry m_registry;
  /**
   * Guards creation of m_listener together with the flag flip and service call, so that concurrent
   * register and deregister paths cannot interleave.
   */
  private ReentrantLock m_listenerLock = new ReentrantLock();
  /**
   * Created lazily and then reused on every later registration; deregistration never clears it, so
   * it keeps the definitions it loaded when it was first built.
   */
  private UpdateProcessor m_listener;
  private String m_registryIdent;
  private String m_proxyKey;
  /**
   * True while m_listener is registered with the notification service; compareAndSet makes each
   * register or deregister act only once per transition.
   */
  private AtomicBoolean m_isRegistered = new AtomicBoolean(false);


  // //////////////////////////////////////////////////////////////////
  // Constructor Support
  // //////////////////////////////////////////////////////////////////

  /**
   * @return DeploymentMonitor
   */
  public static DeploymentMonitor start(DataAreaConfig dataAreaConfig) {
    // The constructor only stores the config, so the factory calls start() to return a monitor
    // that is already subscribed.
    DeploymentMonitor monitor = new DeploymentMonitor(dataAreaConfig);
    monitor.start();
    return monitor;
  }


  // //////////////////////////////////////////////////////////////////
  // Constructors
  // //////////////////////////////////////////////////////////////////

  private DeploymentMonitor(DataAreaConfig dataAreaConfig) {
    m_dataAreaConfig = dataAreaConfig;
  }


  public void start() {
    // connect to the registry
    m_proxyKey = ProxyUtils.toDataAreaProxyKey(m_dataAreaConfig.getProperties(), m_dataAreaConfig.getName());
    String host = m_dataAreaConfig.getRegistryHost();
    int port = m_dataAreaConfig.getRegistryPort();
    // registryConnected and registryDisconnected compare incoming registries against this ident
    // and ignore any other registry.
    m_registryIdent = "S3-" + m_proxyKey;
    ClientRegistry r = new ClientRegistry(m_registryIdent);

    boolean isConnected;
    try {
      // A connection failure is rethrown unchecked and leaves m_registry null. If connect returns
      // false without throwing, the listeners are still added and setup waits for
      // registryConnected.
      isConnected = r.connect(host, port);
      r.addRegistryListener(this);
      r.addEventListener(DeploymentStateChangeEvent.class, this);
      m_registry = r;
    } catch (ProxyConnectionFailedException e) {
      throw new RuntimeException(e);
    }

    // UpdateProcessor's constructor reads definitions through the DefinitionProxy, so it is only
    // built once that proxy exists.
    if (isConnected && proxiesAreAvailable()) {
      // Grab a pointer to the actual listener object, guarded by m_listenerLock.
      m_listenerLock.lock();
      try {
        if (m_listener == null) {
          m_listener = new UpdateProcessor(m_dataAreaConfig.getName(), m_dataAreaConfig.getRMID(), m_proxyKey,
              m_registry);
        }
      } catch (RuntimeException e) {
        // The failure is logged, not rethrown; with m_listener still null, a later ONLINE event or
        // reconnect tries the construction again.
        s_log.error("error registering listener", e);
        m_isRegistered.set(false);
        return;
      } finally {
        m_listenerLock.unlock();
      }
      // Called after the lock is released; registerListener takes the lock again itself.
      registerListener();
    }
  }

  /**
   * Shutdown the monitor by removing its registry listeners and deregistering its update processor.
   */
  public void stop() {
    // m_registry stays null when connect threw in start().
    if (m_registry != null) {
      m_registry.removeEventListener(this);
      m_registry.removeRegistryListener(this);
    }
    // Does nothing if nothing is currently registered.
    deregisterListener();
  }

  public void nodeDeregistered(Registry registry, JVM jvm) {}

  public void nodeRegistered(Registry registry, JVM jvm) {}

  /**
   * Needs m_registry to be set; a published DefinitionProxy is taken as the sign that definitions
   * can be fetched.
   */
  private boolean proxiesAreAvailable() {
    return (m_registry.getProxy(DefinitionProxy.class, m_proxyKey) != null);
  }

  public void registryConnected(Registry registry) {
    // The message is only built when trace logging is on.
    if (s_log.isTraceEnabled()) {
      String msg = new StringBuilder("Registry Connected\n").append("  r.gridName=").append(registry.getGridName())
          .append("\n").append("  r.id=").append(registry.getId()).append("\n").append("  r.ident=")
          .append(registry.getIdent()).append("\n").append("  r.internalAddress=").append(
              registry.getInternalAddress()).append("\n").append("  r.serverAddress=").append(
              registry.getServerAddress()).toString();
      s_log.trace(msg);
    }

    // Only the registry created in start() can trigger registration.
    if (m_registryIdent.equals(registry.getIdent())) {
      if (proxiesAreAvailable()) {
        registerListener();
      }
    }
  }

  public void registryDisconnected(Registry registry) {
    if (s_log.isTraceEnabled()) {
      String msg = new StringBuilder("Registry Disconnected\n").append("  r.gridName=").append(registry.getGridName())
          .append("\n").append("  r.id=").append(registry.getId()).append("\n").append("  r.ident=").append(
              registry.getIdent()).append("\n").append("  r.internalAddress=").append(
              registry.getInternalAddress()).append("\n").append("  r.serverAddress=").append(
              registry.getServerAddress()).toString();
      s_log.trace(msg);
    }

    if (m_registryIdent.equals(registry.getIdent())) {
      deregisterListener();
    }
  }

  private void registerListener() {
    if (s_log.isTraceEnabled()) {
      s_log.trace("registerListener: isRegistered=" + m_isRegistered.get());
    }

    m_listenerLock.lock();
    try {
      // Only the caller that moves the flag from false to true builds and registers, so a second
      // ONLINE while registered does nothing.
      if (m_isRegistered.compareAndSet(false, true)) {
        // Set the actual listener object, guarded by m_listenerLock (held above).
        try {
          if (m_listener == null) {
            m_listener = new UpdateProcessor(m_dataAreaConfig.getName(), m_dataAreaConfig.getRMID(), m_proxyKey, m_registry);
          }
        } catch (RuntimeException e) {
          s_log.error("error registering listener", e);
          // Resetting the flag lets a later event retry.
          m_isRegistered.set(false);
          return;
        }

        // Both registration and deregistration are keyed by the data area name.
        DBUpdateNotificationService.getInstance()
            .registerListenerForDataArea(m_dataAreaConfig.getName(), m_listener);
      }
    } finally {
      m_listenerLock.unlock();
    }
  }

  private void deregisterListener() {
    if (s_log.isTraceEnabled()) {
      s_log.trace("deregisterListener: isRegistered=" + m_isRegistered.get());
    }

    m_listenerLock.lock();
    try {
      // Deregisters only when currently registered, so repeated OFFLINE events or disconnects are
      // harmless.
      if (m_isRegistered.compareAndSet(true, false)) {
        DBUpdateNotificationService.getInstance().deregisterListenerForDataArea(m_dataAreaConfig.getName());
      }
    } finally {
      m_listenerLock.unlock();
    }
  }

  // //////////////////////////////////////////////////////////////////
  // ProxyEventListener Interface Methods
  // //////////////////////////////////////////////////////////////////

  public void handleEvent(ProxyEvent event) {
    // start() subscribed only to DeploymentStateChangeEvent, whose payload is cast to its state
    // here.
    final DeploymentStateChangeEvent.DeploymentState state = (DeploymentStateChangeEvent.DeploymentState) event
        .getData();

    if (s_log.isDebugEnabled()) {
      s_log.debug("handleEvent: state=" + state);
    }

    switch (state) {
      case ONLINE:
        registerListener();
        break;
      case OFFLINE:
        deregisterListener();
        break;
      default:
        // Any state other than ONLINE or OFFLINE throws to the caller of handleEvent.
        throw new IllegalStateException("unknown state: state=" + state);
    }
  }

}
