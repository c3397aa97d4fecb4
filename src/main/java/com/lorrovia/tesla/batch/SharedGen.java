/*
 * Keeps one pool of GEN data areas for the batch lookups, with its limits read once from global
 * configuration when the class loads. Callers get the single instance from getInstance, borrow a
 * data area with getGen and must give it back with checkIn, as QueuedJob does in its finally
 * blocks. A missing or unreadable setting falls back to the built-in default for that value.
 */
package com.lorrovia.tesla.batch;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.ConfigManager;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBUser;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class provides a Data Area Pool for Tesla Project.
 *
 */
public class SharedGen
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/batch/Attic/SharedGen.java,v 1.1.4.1.2.5 2007/10/19 17:37:58 dev2 Exp $";

    private static final Log log = LogFactory.getLog(SharedGen.class);

    /**
     * Global parameter names; each one holds an integer read by getConfigParameter.
     */
    private final static String TESLA_POOL_MIN        = "com.lorrovia.tesla.batch.teslaDataAreaPoolMin";
    private final static String TESLA_POOL_SOFT_MAX   = "com.lorrovia.tesla.batch.teslaDataAreaPoolSoftMax";  
    private final static String TESLA_POOL_HARD_MAX   = "com.lorrovia.tesla.batch.teslaDataAreaPoolHardMax";
    private final static String TESLA_DA_TIMEOUT      = "com.lorrovia.tesla.batch.teslaDataAreaTimeout";
    private final static String TESLA_MAX_WAIT        = "com.lorrovia.tesla.batch.teslaDataAreaMaxWait";
    private final static String TESLA_DA_REUSE_LIMIT  = "com.lorrovia.tesla.batch.teslaDataAreaReuseLimit";


    // Default values for Tesla DataArea pool
    private final static int DEFAULT_POOL_MIN       =     0;
    /**
     * Defaults used when a parameter is absent or not an integer; the timeout and wait values are
     * passed to the factory as given, with no unit shown here.
     */
    private final static int DEFAULT_POOL_SOFT_MAX  =    10;
    private final static int DEFAULT_POOL_HARD_MAX  =    50;
    private final static int DEFAULT_TIMEOUT        = 60000;
    private final static int DEFAULT_MAXWAIT        = 10000;
    private final static int DEFAULT_REUSE_LIMIT    =  1000;

    private static DBDataAreaFactory factory;
    private static SharedGen                instance;

    static {
      // If getInstance fails the error is only logged and configMgr stays null; every later read
      // then throws inside getConfigParameter and all six settings take their defaults.
      ConfigManager configMgr = null;
      try
      {
        configMgr = ConfigManager.getInstance();
      }
      catch (Exception ae)
      {
      	log.error("Tesla DBDataAreaFactory: an error occurred while getting config params", ae);
      }
      
    	
      int poolSoftMax = getConfigParameter(configMgr, TESLA_POOL_SOFT_MAX, DEFAULT_POOL_SOFT_MAX);
      int poolHardMax = getConfigParameter(configMgr, TESLA_POOL_HARD_MAX, DEFAULT_POOL_HARD_MAX);
      int poolMin     = getConfigParameter(configMgr, TESLA_POOL_MIN, DEFAULT_POOL_MIN);
      int timeout     = getConfigParameter(configMgr, TESLA_DA_TIMEOUT, DEFAULT_TIMEOUT);
      int maxWait     = getConfigParameter(configMgr, TESLA_MAX_WAIT, DEFAULT_MAXWAIT);
      int reuseLimit  = getConfigParameter(configMgr, TESLA_DA_REUSE_LIMIT, DEFAULT_REUSE_LIMIT);

      if (log.isDebugEnabled()) {
          log.debug("Tesla Config Parameters:");
          log.debug(TESLA_POOL_SOFT_MAX + "=" + poolSoftMax);
          log.debug(TESLA_POOL_HARD_MAX + "=" + poolHardMax);
          log.debug(TESLA_POOL_MIN      + "=" + poolMin);
          log.debug(TESLA_DA_TIMEOUT    + "=" + timeout);
          log.debug(TESLA_MAX_WAIT      + "=" + maxWait);
          log.debug(TESLA_DA_REUSE_LIMIT+ "=" + reuseLimit);
      }
      // The same timeout value is passed for both timeout arguments of the factory.
      factory = new DBDataAreaFactory(poolMin, poolSoftMax, poolHardMax, timeout, timeout, maxWait, reuseLimit);
      factory.setPoolName("IOS_Tesla_DBDataArea");
    }

    /**
     * Any exception, such as a null manager, a missing value or text like "abc", returns
     * defaultVal, so a bad setting never stops the class from loading.
     */
    private static int getConfigParameter(ConfigManager cfgMgr, String parameter, int defaultVal)
    {
      try
      {
         return Integer.parseInt(cfgMgr.getGlobalParameter(parameter));
      }
      catch (Exception e)   // fall through and return default value
      {
      }	
      return defaultVal;
    }


    private SharedGen() {}

    /**
     * Synchronized so that concurrent first calls still create only one instance; the pool itself
     * is static and built before this runs.
     */
    public static synchronized SharedGen getInstance() {
        if (instance == null) {
            instance = new SharedGen();
        }
        return instance;
    }

    /**
     * With a null user the data area is checked out with no DBUser; otherwise it is checked out
     * under the profile's id.
     */
    public DBDataArea getGen(UserProfile user) throws AgentException
    {
      try {
      if (user == null)
        {
        return factory.checkOut("GEN", "tesla", null);
        }
      else
        {
        return factory.checkOut("GEN", "tesla", DBUser.makeUser(user.getId()));
        }
      } catch (IOException e) {
        Log staticLog = LogFactory.getLog(SharedGen.class);
        staticLog.fatal("Could not open GEN", e);
        // IOException from the pool leaves as an unchecked IllegalStateException, not as
        // AgentException.
        throw new IllegalStateException("cannot open gen, exception = " + e);
      }
    }

    /**
     * Null is ignored, so callers can check in a data area that was never obtained.
     */
    public void checkIn(DBDataArea dataArea) {
      if (dataArea != null)
      {
      factory.checkIn(dataArea);
      }
    }
  
}
