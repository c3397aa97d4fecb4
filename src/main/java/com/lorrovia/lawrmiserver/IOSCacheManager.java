/*
 * Keeps a registry of named cache refreshers and runs them on request, reporting one result per
 * cache id. Building an instance registers the built-in refreshers into a static,
 * insertion-ordered map that all instances share. refresh reads a request map whose keys are cache
 * ids, plus optional RMID and ALL keys, and sends each matched Refreshable through refreshSingle.
 * refreshSingle turns success or any Throwable into a result value. Each Refreshable supplies its
 * work by overriding either refresh form, and the rmid form falls back to the no-argument one.
 */
package com.lorrovia.lawrmiserver;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.drill.driller.DrillRuleCache;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawrm.rmMetaMgr.RMContext;
import com.lorrovia.rdtech.crtio.Executable;
import com.lorrovia.util.eli.BookmarkManager;
import com.lorrovia.util.eli.LawsonLocale;
import com.lorrovia.util.eli.Programs;
import com.lorrovia.util.eli.UIDef;
import com.lorrovia.util.eli.txlt.Translator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The IOSCacheManager services requests to refresh caches in IOS.
 *
 */
public class IOSCacheManager
{
    static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/lawrmiserver/Attic/IOSCacheManager.java,v 1.7.2.1.2.8 2009/10/06 06:47:36 jdoe Exp $";

    // Results of a refresh request.
    public static final String CACHE_REFRESH_SUCCESSFUL = "Refresh complete.";
    /**
     * Message of the one shared AgentException that refresh returns for every requested id with no
     * registered refresher.
     */
    public static final String INVALID_CACHE_ID    = "INVALID_CACHE_ID";
    /**
     * Message of the AgentException that refreshSingle wraps around whatever a refresher threw.
     */
    public static final String CACHE_REFRESH_ERROR = "CACHE_REFRESH_ERROR";
    

    // The following are names of caches maintained by the LawsonCacheManager.
    public static final String TRANID_CACHE_NAME           = "tranIdCache";
    /**
     * These names are looked up in LawsonCacheManager; the USERNAMES entry clears the user name
     * cache on its own, while CACHE_MANAGER clears the group, bucket, dictionary and environment
     * message caches together.
     */
    public static final String USERNAME_CACHE_NAME         = "userNameCache";
    public static final String DISTLIST_GROUP_CACHE_NAME   = "distlistGroupCache";
    public static final String JOBQUEUE_GROUP_CACHE_NAME   = "jobqueueGroupCache";
    public static final String PRINTER_GROUP_CACHE_NAME    = "printerGroupCache";
    public static final String USER_GROUP_CACHE_NAME       = "userGroupCache";
    public static final String DICTIONARY_CACHE_NAME       = "dictionaryCache";
    public static final String ENVMSG_CACHE_NAME           = "environmentMsgCache";
    public static final String SECURITY_CACHE_NAME         = "lsUserFlagCache";
    public static final String USER_BUCKET_CACHE_NAME      = "userBucketCache";
    public static final String GROUPS_BUCKET_CACHE_NAME    = "groupsBucketCache";
    public static final String SESSION_BUCKET_CACHE_NAME   = "sessionCache";
    public static final String APPATTR_BUCKET_CACHE_NAME   = "applicationAttributeCache";

    // Map of the caches maintained here.
    private static Map<String, Refreshable> refreshables
                            = new LinkedHashMap<String, Refreshable>();

    // Exception to return when a bad cache id is given in a refresh request.
    private static AgentException invalidCacheIdException
                                      = new AgentException(INVALID_CACHE_ID);

    private Log log = LogFactory.getLog(IOSCacheManager.class);

    static
    {
        // Runs once per class load on the single exception object, so every unknown-id result
        // shares this instance and this level.
        invalidCacheIdException.setLevel(0);
    } // static initializer

    /**
     * Each call registers a fresh set of built-in refreshers in the static map; because
     * addRefreshable puts by id, a second instance replaces the earlier entries rather than
     * duplicating them, and the new entries are bound to the newer instance.
     */
    public IOSCacheManager()
    {
        // Overrides the rmid form so the bookmark refresh gets the requester's id; a null rmid,
        // from a request without RMID, is passed on as is.
        addRefreshable(new Refreshable("BOOKMARKS", "Bookmarks", "Bookmarks (LOGAN).")
                       {
                         public void refresh(String rmid) throws Exception
                         {
                             BookmarkManager.refreshCache(rmid);
                         }
                       });
        
        // This and most later entries override the no-argument refresh, which the default
        // refresh(String) reaches after dropping the rmid.
        addRefreshable( new Refreshable( "EXECUTABLES", "Executables", "Application executables.")
        {
            public void refresh() throws Exception
            {
                Executable.clear();
            }
        });
        
        addRefreshable( new Refreshable( "PROGRAMS", "Programs", "Application programs (pgmdef).")
        {
            public void refresh() throws Exception
            {
                Programs.refreshCache();
            }
        });
        
        addRefreshable( new Refreshable( "LOCALE", "Locale", "Locale settings (locdef).")
        {
            public void refresh() throws Exception
            {
                LawsonLocale.refreshCache();
            }
        });
        
        addRefreshable( new Refreshable( "TRANSLATIONS",
                                         "Translations",
                                         "Translated phrases, titles and values (langdef).")
        {
            public void refresh() throws Exception
            {
                Translator.clearCache();
            }
        });
        
        addRefreshable( new Refreshable( "UIDEF", "UI Definitions", "UI forms.")
        {
            public void refresh() throws Exception
            {
                UIDef.clearHashMaps();
            }
        });
        
        addRefreshable( new Refreshable( "SECURITY", "Security Definitions", "LAUA rules (laua).")
        {
            public void refresh() throws Exception
            {
                IosSecurityFactory.getInstance().refreshCache();
            }
        });
        
        addRefreshable( new Refreshable( "DRILL_RULES", "Drill Rules", "Select and Drill metadata")
        {
            public void refresh()
            {
                DrillRuleCache.getInstance().refresh();
            }
        });
        
        addRefreshable( new Refreshable( "CACHE_MANAGER", "Cache Manager",
                                        "Caches maintained by IOS container.")
        {
            public void refresh() throws Exception
            {
                // The ten caches are cleared in this order; if any call throws, the caches after
                // it keep their contents and the whole CACHE_MANAGER entry reports
                // CACHE_REFRESH_ERROR.
                LawsonCacheManager.getInstance().getEhcache(DISTLIST_GROUP_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(JOBQUEUE_GROUP_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(PRINTER_GROUP_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(USER_GROUP_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(USER_BUCKET_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(GROUPS_BUCKET_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(SESSION_BUCKET_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(APPATTR_BUCKET_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(DICTIONARY_CACHE_NAME).removeAll();
                LawsonCacheManager.getInstance().getEhcache(ENVMSG_CACHE_NAME).removeAll();
            }
        });
        
        addRefreshable( new Refreshable( "USERNAMES", "User Names", "Cache of user names by user group.")
        {
            // Takes rmid but never uses it, so the whole user name cache is cleared, not just the
            // requester's entries.
            public void refresh( String rmid) throws Exception
            {
                LawsonCacheManager.getInstance().getEhcache(USERNAME_CACHE_NAME).removeAll();
            }
        });
        
        addRefreshable(new Refreshable("RM_CACHE", "RM Caches", "Caches maintained by RM (Resource Management).")
        {
            public void refresh() throws Exception
            {
                RMContext.refreshMetadata();
            }
        });
        
    } // constructor


    /**
     * Returns the collection of IOS caches that can be requested for refresh.
     */
    public Collection getRefreshables()
    {
        // Returns the live values view of the static map, in registration order, so later add or
        // remove calls show through it.
        return refreshables.values();
    }


    /**
     * Invoke the refresh logic for the given refresh ids.
     *
     * @param   refreshMap Refresh ids.
     * @return  Map of results.
     */
    public Map refresh( Map refreshMap)
    {
        // Removing RMID changes the caller's map and keeps RMID from being treated as a cache id;
        // rmid is null when the key is absent.
        String rmid = (String)(refreshMap.remove( "RMID"));

        // ALL takes precedence, so every other key in the request is ignored and every registered
        // refresher runs.
        if( refreshMap.containsKey( "ALL"))
        {
            return refreshAll( rmid);
        }

        Map<String, Object> results = new HashMap<String, Object>( refreshables.size());

        // Only the keys are read, never their values. Example: keys PROGRAMS and FOO give PROGRAMS
        // mapped to "Refresh complete." and FOO mapped to the shared invalid-id exception.
        for (Iterator ids = refreshMap.keySet().iterator(); ids.hasNext();)
        {
            String   id = (String) ids.next();
            Refreshable r  = refreshables.get( id);
            Object   result;
            if (r == null)
            {
                result = invalidCacheIdException;
            }
            else
            {
                result = refreshSingle( r, rmid);
            }

            // Results are keyed by the requested id in a HashMap, so the request order is not
            // kept.
            results.put( id, result);
        }

        return results;
    } // refresh


    /**
     * Adds the refresher to the supported list.
     */
    public static void addRefreshable( Refreshable refreshable)
    {
        // A null argument is rejected. A Refreshable whose id is already registered replaces the
        // earlier one, and it keeps the earlier entry's place in iteration order.
        if( refreshable != null)
        {
            refreshables.put( refreshable.getId(), refreshable);
        }
        else
        {
            throw new IllegalArgumentException( "Illegal argument: " + refreshable);
        }
    } // addRefreshable


    /**
     * Removes the refresher from the supported list.
     */
    public static void removeRefreshable( Refreshable refreshable)
    {
        // Removal is by id, so any Refreshable with the same id removes the registered entry; null
        // and unregistered ids are silently ignored.
        if( refreshable != null)
        {
            refreshables.remove( refreshable.getId());
        }
    } // removeRefreshable

    /**
     * Executes the refresher for all registered caches.
     *
     * @param   rmid
     * @return  Map
     */
    private Map refreshAll( String rmid)
    {
        Map<String, Object> results = new HashMap<String, Object>( refreshables.size());

        // Runs in registration order, and refreshSingle isolates each entry, so one failing
        // refresher does not stop the rest.
        for( Iterator refreshIterator = refreshables.values().iterator(); refreshIterator.hasNext();)
        {
            Refreshable r = (Refreshable) refreshIterator.next();
            results.put( r.getId(), refreshSingle( r, rmid));
        }

        return results;
    } // refreshAll


    /**
     * Invokes the refresher for a single cache.
     *
     * @param   refreshable
     * @param   rmid
     * @return  Object - the result of the refresh.
     */
    private Object refreshSingle( Refreshable refreshable, String rmid)
    {
        Object result;
        try
        {
            // Calls the rmid form, which a subclass either overrides or lets fall through to
            // refresh().
            refreshable.refresh( rmid);
            result = CACHE_REFRESH_SUCCESSFUL;
        }
        catch( Throwable e)
        {
            log.error( "Error refreshing cache " + refreshable.getId(), e);
            result = new AgentException( CACHE_REFRESH_ERROR, e);
        }
        if( log.isDebugEnabled())
        {
            log.debug( "refresh of " + refreshable.id + " result: " + result);
        }
        return result;
    } // refreshSingle

    /**
     * Base class which all cache refreshers need to extend.
     *
     */
    public abstract class Refreshable
    {
        /**
         * Non-static inner class, so each instance needs an enclosing IOSCacheManager, and code
         * outside must create it through an existing manager. id is the registry key and must not
         * be null; name and description are only handed back by the getters and may be null.
         */
        private String   id;
        private String   name;
        private String   description;

        /**
         * Constructs a Refreshable for the given cache.  The parameter
         * id must not be null.
         *
         * @param   id
         * @param   name
         * @param   description
         */
        public Refreshable( String id, String name, String description)
        {
            if( id == null)
            {
                throw new IllegalArgumentException( "Illegal argument: id cannot be null");
            }
            this.id = id;
            this.name = name;
            this.description = description;
        }

        /**
         * By default this ignores rmid and delegates to refresh(); override this form only when
         * the refresh needs the requester's id.
         */
        public void refresh( String rmid) throws Exception
        {
            refresh();
        } // refresh

        /**
         * Does nothing by default, so a Refreshable that overrides neither form reports success
         * without touching any cache.
         */
        public void refresh() throws Exception
        {

        } // refresh

        /**
         * Returns the id of this cache.
         *
         */
        public String getId()
        {
            // This value is the key in the static map and in the result maps of refresh and
            // refreshAll.
            return id;
        } // getId

        /**
         * Returns the name of this cache.
         *
         */
        public String getName()
        {
            return name;
        } // getName

        /**
         * Returns the description of this cache.
         *
         */
        public String getDescription()
        {
            return description;
        } // getDescription

    } // Refreshable

} // IOSCacheManager
