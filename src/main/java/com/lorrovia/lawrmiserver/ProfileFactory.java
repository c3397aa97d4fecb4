package com.lorrovia.lawrmiserver;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.r8_1.MyDataProfile;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.util.UnivCfg;
import com.lorrovia.util.eli.BookmarkManager;
import com.lorrovia.util.eli.EliXML;
import com.lorrovia.util.eli.ProfileUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ProfileFactory extracts the user profile data from the user
 * profile storage and returns it to the caller.
 *
 * 
 */
public class ProfileFactory
{
    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/lawrmiserver/Attic/ProfileFactory.java,v 1.21.2.1.2.5.2.2 2010/04/07 00:19:28 asmith Exp $;";

    /**
     * Name of the field that will correspond to the '|' separated list of
     * IDs of the bookmarks to be retrieved.
     */
    public static final String BOOKMARK_IDS = "BOOKMARK_IDS";

    /**
     * Name of the field that will correspond to the type of operation to be
     * performed. The operations can be -
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#ALL},
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#BOOKMARKS} or
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#ATTRIBUTES}.
     */
    public static final String SECTION  = "SECTION",

    /**
     * Name of the field that will correspond to the roles for the user
     * who logged in to the portal, returned by this method.
     */
    ROLEFILE  = "ROLEFILE",
    
    /**
     * Name of the field that will correspond to the following of section,
     * which should be returned by this method. The corresponding values are
     * -
     * <ul>
     * <li>
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#BOOKMARKS},
     * </li>
     * <li>
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#ATTRIBUTES},
     * </li>
     * </ul>
     */
    ATTRIBUTES  = "ATTRIBUTES",

    /**
     * Name of the field that will correspond to the following of section,
     * which should be returned by this method. The corresponding values are
     * -
     * <ul>
     * <li>
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#BOOKMARKS},
     * </li>
     * <li>
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#ATTRIBUTES},
     * </li>
     * </ul>
     */
    ALL         = "ALL",

    /**
     * Name of the field that will correspond to the following of section,
     * which should be returned by this method. The corresponding values are
     * -
     * <ul>
     * <li>
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#BOOKMARKS},
     * </li>
     * <li>
     * {@link com.lorrovia.lawrmiserver.ProfileFactory#ATTRIBUTES},
     * </li>
     * </ul>
     */
    BOOKMARKS   = "BOOKMARKS",

    /**
     * Name of the field the corresponds to the RMID of the user.
     */
    RMID        = "RMID",

    /**
     * Name of the field the corresponds to the LSNTRANS attribute for the
     * portal.
     */
    LSNTRANS    = "LSNTRANS",


    /**
     * Name of the field the corresponds to the WF_USER flag for the
     * portal
     */
    WF_USER      = "WF_USER",

    /**
     * Name of the field the corresponds to a Profile User object on the
     * Agent side.
     */
    USERPROFILE = "USERPROFILE";


    /**
     * Empty bookmarks xml.
     */
    private static final byte[] EMPTY_BOOKMARKS = "<BOOKMARKS />\n".getBytes();


    /**
     * Delimiter string.
     */
    private static final String DELIMITER = "|";


    private static final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMdd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat( "HHmmss");

    // Set of MY_DATA fields available for the user.
    private static Set<String> MY_DATA_FIELDS;

    /** The logger for the ProfileFactory. */
    private Log                 log            = LogFactory.getLog( ProfileFactory.class);

	
    /**
     * Constructs a new ProfileFactory.
     */
    public ProfileFactory()
    {
    }

	
    /** Get a set of information for a user. The 
     * information may include bookmarks and attributes.
     * @param parameters 
     *            Request parameters: RMID, BOOKMARK_IDS, LSNTRANS,
     *            USERPROFILE and SECTION.
     * @return HashMap 
     *            The result HashMap.
     *            The key <b>BOOKMARKS</b>, if requested, has as value 
     *                  the xml describing the bookmarks related information.
     *            The key <b>ATTRIBUTES</b>, if requested, has as value 
     *                  the xml describing the attributes related information.
     *            The key <b>ROLEFILE</b> has as value the role file of  
     *                  this user, or an empty string if there is none.
     *            The key <b>WF_USER</b> has as value the workflow user flag.
     */
    public Map invoke( Map parameters)
    {
        // Stays null until the XML is built. On AgentException it holds the formatted error text
        // instead.
        String attributes = null;

       	// Defaults used when the profile has no PORTALROLE or WFUSER value: an empty role file and
       	// "NO".
       	String roleFile = "";
        String language = "";
       	String wfUser = "NO";
       	
       	int century = 0;
       	
       	String rmid       = (String)parameters.get( RMID);
       	String bookmarkIds = (String)parameters.get( BOOKMARK_IDS);
       	String lsnTransAvailable = (String)parameters.get( LSNTRANS); 
       	// Must also be a MyDataProfile, because it is cast to one when the MY_DATA fields are
       	// read.
       	UserProfile userProfile  = (UserProfile)parameters.get( USERPROFILE);

        try
       	{
       	    StringBuffer sb = new StringBuffer( 2048);
            Date date = new Date();
            
            // Null when the profile has no productLine. It is passed on unchanged.
            String dataArea = getDataArea( userProfile);
            
            // Must run before the MY_DATA loop below, which iterates the set built here.
            Set<String> myDataFields;
            synchronized( ProfileFactory.class)
            {
                setMyDataFields( userProfile, dataArea);
                myDataFields = MY_DATA_FIELDS;
            }

            // Each attribute name is written lower-cased. Values are trimmed and XML-escaped.
            for (Iterator attributeNames = userProfile.getAttributeNames(); attributeNames.hasNext();)
       		{
       		    String name = (String) attributeNames.next();
       		    sb.append( "<ATTR name=\"");
       		    sb.append( name.toLowerCase());
       		    sb.append( "\" value=\"");

                List attrList = userProfile.getAttributes( name);

                // An attribute with no values still gets one element, with an empty value.
                if( attrList.size() > 0)
                {
                    // LANGUAGE, PORTALROLE and WFUSER use only their first value, which is also
                    // kept for the result and the bookmark lookup. Other attributes get one
                    // element per value.
                    if( "LANGUAGE".equalsIgnoreCase( name))
                    {
                        language = (String) attrList.get( 0);
                        language = language.trim();
                        sb.append( EliXML.getXmlSafeString( language));
                    }
                    else if( "PORTALROLE".equalsIgnoreCase( name))
                    {
                       	roleFile = (String) attrList.get( 0);
          		        roleFile = roleFile.trim();
                        sb.append( EliXML.getXmlSafeString( roleFile));
                    }
                    else if( "WFUSER".equalsIgnoreCase( name))
                    {
                       	wfUser = (String) attrList.get( 0);
          		        wfUser = wfUser.trim();
                        sb.append( EliXML.getXmlSafeString( wfUser));
                    }
   	       		    else
   	       		    {
                        for( int z = 0; z < attrList.size(); z++)
                        {
           					sb.append( EliXML.getXmlSafeString( ((String) attrList.get( z)).trim()));
           					// Closes the current element and opens the next one for every value
           					// except the last. For example, "Groups" with values a and b gives two
           					// "groups" elements.
           					if( z+1 < attrList.size())
           					{
           					    sb.append( "\"/>\n");
           					    sb.append( "<ATTR name=\"");
           					    sb.append( name.toLowerCase());
           					    sb.append( "\" value=\"");
          		            }
         			    }
                    } //else
          		}
          		// The closing is appended for every attribute, including those with no values.
          		sb.append( "\"/>\n");
            }

            // The century element is written only when the setting is non-zero.
            if( UnivCfg.getInt( "CENTURY") != 0) 
            {
       		   	sb.append( "<ATTR name=\"century\" value=\"");
                sb.append( UnivCfg.getInt( "CENTURY"));
                sb.append( "\"/>\n");
            }
            sb.append( "<ATTR name=\"time\" value=\"");
            
            // Java class SimpleDateFormat is not guaranteed to be thread safe, 
            // some methods do not synchronize properly, we need to synchronize when invoking these methods.
            // Always invoking these methods from synchronized blocks would solve the problem
            synchronized (timeFormat) { sb.append( timeFormat.format(date)); }
            
            sb.append( "\"/>\n");
            sb.append( "<ATTR name=\"date\" value=\"");
            
            synchronized (dateFormat) {  sb.append( dateFormat.format(date)); }
            sb.append( "\"/>\n");
            sb.append( "<ATTR name=\"lsntrans\" value=\"");
            // Taken straight from the request parameters and escaped.
            sb.append( EliXML.getXmlSafeString( lsnTransAvailable));
            sb.append( "\"/>\n");
            
            String myDataFieldName;
            String myDataAttr;
            
            Iterator myDataFieldNames = myDataFields.iterator();
            
            while( myDataFieldNames.hasNext())
            {
                myDataFieldName = (String) myDataFieldNames.next();
                // A null MY_DATA value gives an empty value attribute.
                myDataAttr = ((MyDataProfile) userProfile).getMyDataAttribute( dataArea, myDataFieldName);
                
       		    sb.append( "<ATTR name=\"" + myDataFieldName.toLowerCase() + "\" value=\"");
       		    
       		    if( myDataAttr != null)
       		    {
       		        sb.append( EliXML.getXmlSafeString( myDataAttr));
       		    }
       		    
                sb.append( "\"/>\n");
            }
            
            // Get job scheduler related settings from executable security
            String [][] jobSchedAttrs = new String [][] { { "jobinq", "jobinq" }
                    , { "jobscheduler", "jobschd" }
                    , { "printmanager", "prtmgr" }
                    , { "recjob", "recdef" }
                    , { "jobdef", "jobdef" }
                    , { "jobsubmit", "jqsubmit" }
                    , { "multijobsubmit", "jbsubmit" } };
            
            // Get the security rule for this user     
            IosSecurityRuntime iosSecRuntime = IosSecurityFactory.getInstance();                
            
            
            // Each pair is {attribute name written, executable name checked}. A security lookup
            // failure is rethrown as SecurityViolationException carrying the user id.
            for( int jobSchedIndex = 0; jobSchedIndex < jobSchedAttrs.length; jobSchedIndex++)
            {
                boolean secResult = false;
                try
                {
                    secResult = iosSecRuntime.isExecutableSecured( jobSchedAttrs[ jobSchedIndex][ 1], userProfile)
                                    .isNoAccess(); 
                }
                catch(IosSecurityException se)
                {
                    SecurityViolationException sve =
                                    new SecurityViolationException(jobSchedAttrs[jobSchedIndex][1]
                                            , "ProfileFactory:invoke():Exception was caught while testing security on executable."
                                            , se);
                    sve.addProperty(StdParm.UserName.id, userProfile.getId());
                    throw sve;
                }
                sb.append( "<ATTR name=\"" );
                sb.append( jobSchedAttrs[ jobSchedIndex][ 0]);
                sb.append( "\" value=\"");
                
                // "NO" is written only for a no-access result; any other result gives "YES".
                if( secResult)
                {
                    sb.append( "NO");
                }
                else
                {
                    sb.append( "YES");
                }
                sb.append( "\"/>\n");
            }
      		attributes = sb.toString();
        }
        catch( AgentException e)
        {
            String errMsg = "Error retrieving attributes.";
            log.error( errMsg, e);
    	    // The role file, language and workflow flag keep whatever was read before the failure.
    	    attributes = ProfileUtility.formatException( errMsg, e, true);
    	}

        if( log.isDebugEnabled())
        {
            log.debug( "Bookmark ids = " + bookmarkIds 
                    + " :: role file=" + roleFile 
                    + " :: rmid=" + rmid 
                    + " :: wfuser=" + wfUser 
                    + " :: language=" + language);
        }
            
        Map<String, Object> results = new HashMap<String, Object>( 4);
        
        // SECTION must be present and be a HashMap; only the presence of its keys is checked.
        // ROLEFILE and WF_USER are returned whatever sections are asked for.
        Map          sectionMap = (HashMap)parameters.get( SECTION);
        if( sectionMap.containsKey( ALL) || sectionMap.containsKey( BOOKMARKS))
        {
            // Bookmarks are looked up only when ALL or BOOKMARKS is requested.
            results.put( BOOKMARKS, getBookmarks( rmid, userProfile, bookmarkIds, language));
        }
        if( sectionMap.containsKey( ALL) || sectionMap.containsKey( ATTRIBUTES))
        {
            // ATTRIBUTES is added only when ALL or ATTRIBUTES is requested.
            results.put( ATTRIBUTES, attributes.getBytes());
        }
        results.put( ROLEFILE, roleFile);
        results.put( WF_USER, wfUser);
        
        return results;

    } // invoke

    /**
     * Given a list of bookmark IDs, return the XML for bookmarks represented
     * by these IDs.
     *
     * @param rmid
     *            Role management ID to use to lookup user name for friendlier error message
     * @param bookmarkIds
     *            '|' separated list of IDs of the bookmarks to be
     *            retrieved
     * @param language
     *            Language for returned bookmarks, may be empty which
     *            indicates English to be used.
     * @return XML structure containing bookmarks represented.
     */
    private byte[] getBookmarks( final String rmid
    		                   , final UserProfile userProfile
                               , String bookmarkIds, String language)
    {
        // if Bookmark IDs are specified then retrieve bookmarks.

        byte[] info;
        
        // Only the exact empty string short-circuits. For example, "|" passes through and yields
        // an empty set of ids.
        if( "".equals( bookmarkIds))
        {
            info = EMPTY_BOOKMARKS;
        }
        else
        {
            try
            {
                Set keys = convertToSet( bookmarkIds);

                StringBuffer sb = new StringBuffer( 512);

                sb.append( "<BOOKMARKS>\n");
                // The XML from BookmarkManager is wrapped in a single BOOKMARKS element.
                sb.append( BookmarkManager.getProfileBookmarksXML(
                        userProfile, keys, language));
                sb.append( "</BOOKMARKS>\n");

                info = sb.toString().getBytes();
            }
            catch( AgentException ae)
            {
                String errMsg = "Error retrieving bookmarks for user " + rmid
                                + ": " + bookmarkIds;
                log.error( errMsg, ae);
        	    // The lookup failure is returned as the bookmarks content instead of being thrown.
        	    info = ProfileUtility.formatException( BOOKMARKS, errMsg, ae, false).getBytes();
            }
        }

        return info;
    } // getBookmarks

    /**
     * Converts a String representing a '|' separated list of bookmark
     * ids to a Set where each element of the list is a String representation
     * of bookmark id. Non-numeric ids are logged and skipped.
     *
     * @param bookmarkIDs
     *            The bookmark ids list
     * @return A Set where each element of the list 'bookmarkIDs' is stored.
     */
    private Set convertToSet(String bookmarkIDs)
    {
        // Consecutive delimiters give no empty tokens; for example, "3||4" gives 3 and 4.
        StringTokenizer st = new StringTokenizer(bookmarkIDs, DELIMITER);

        Set<String> newIDs = new HashSet<String>();

        while (st.hasMoreTokens())
        {

            String nextToken = st.nextToken();
            try
            {
                // The round trip through int normalises ids, so "007" and "7" both become "7" and
                // collapse to one entry in the set.
                int nextBookmarkID = Integer.parseInt(nextToken);
                newIDs.add("" + nextBookmarkID);
            }
            catch (NumberFormatException ex)
            {
                // Log error...
                if (log.isErrorEnabled())
                {
                    log.error("Ignoring non-numeric bookmark id " + nextToken + '.');
                }
            }
        }
        return newIDs;
    } // convertToSet
    
    private String getDataArea( UserProfile userProfile)
        throws AgentException
    {
        // Only the first productLine value is used as the data area.
        List productLineList = userProfile.getAttributes( "productLine");
        
        if( productLineList.size() > 0)
        {
            return (String) productLineList.get( 0);
        }
        else
        {
            if( log.isDebugEnabled())
            {
                log.debug( "Product line is not set for user " + userProfile.getId());
            }
            
            return null;
        }
    }
    
    /**
     * Set the set of MY_DATA field that are set for this user.
     * 
     * @throws AgentException 
     *
     */
    private static void setMyDataFields( UserProfile userProfile, String dataArea)
        throws AgentException
    {
        // A new set is built on every call, so it holds only the fields of the most recent
        // profile.
        MY_DATA_FIELDS = new HashSet<String>();
        
        Iterator i = ((MyDataProfile) userProfile).getMyDataAttributeNames( dataArea);
        
        while( i.hasNext())
        {
            MY_DATA_FIELDS.add( (String) i.next());
        }
    }
    
} // ProfileFactory
