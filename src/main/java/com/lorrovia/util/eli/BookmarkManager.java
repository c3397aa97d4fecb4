package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.util.eli.txlt.Translator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages bookmarks.
 * This file provides a hierarchical structure to bookmarks.
 * The bookmarks are cached for future use.
 * 
 */
public class BookmarkManager
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/BookmarkManager.java,v 1.14.2.1.2.3 2007/10/22 15:46:29 devuser3 Exp $";

    public static final String PROGRAM_NAME = "BookmarkManager";

    /**
     * Passed to toArray only to give the element type. Because it has no room, toArray always
     * returns a new array, so every caller can share it.
     */
    public static final Bookmark[] EMPTY_BOOKMARK_ARRAY = new Bookmark[0];

    /**
     * Flat list of every LOBKMARK row. It stays null until the first successful load and is
     * replaced as a whole by each reload.
     */
    private static volatile Bookmark[] bookmarks;

    /**
     * Roots of the tree, the bookmarks whose parent key is "0". Rows whose parent chain never
     * reaches "0" are not reachable from here and are never returned to users.
     */
    private static Bookmark[] bookmarkTree;

    /** Keys of bookmarks denied to all users. */
    private static Set<String> deniedAllUser = new HashSet<>();

    private static Log log = LogFactory.getLog(BookmarkManager.class);

    /**
     * Reloads the shared cache with the rights of the profile built from rmid. If that profile is
     * secured from LOBKMARK, the old cache stays in place.
     */
    public static void refreshCache (String rmid) throws AgentException
    {
        UserProfile user = AgentContainerFactory.getInstance().createUserProfile(rmid);
        
        loadBookmarks(user);
    }

    /**
     * Used for sorting bookmarks by seq-nbr.
     */
    private static class SeqNbrComparator implements Comparator
    {
        /**
         * Compares seq-nbr as text, untrimmed, so ordering is numeric only for values of equal
         * width: "10" sorts before "9", while "09" sorts before "10".
         */
        @Override
        public int compare(Object a, Object b)
        {
            String aStr = ((Bookmark)a).getSeqNbr();

            String bStr = ((Bookmark)b).getSeqNbr();
            return aStr.compareTo(bStr);
        }
    }

    /**
     * Builds the XML for the user's bookmarks whose keys are in parentKeys,
     * including their children.
     */
    public static String getProfileBookmarksXML(UserProfile user,
            Set parentKeys, String language) throws AgentException
    {
        // Shared across the whole call so each bookmark is written once, even when both it and an
        // ancestor are in parentKeys. Whichever is reached first in seq order writes it, as a
        // top-level node or nested.
        Set<String> profileDuplicates = new HashSet<>();

        StringBuffer sb = new StringBuffer();

        Bookmark[] b = getUserBookmarks(user);
        for (int ix = 0; ix < b.length; ++ix)
        {
            Bookmark bm = b[ix];
            // parentKeys must hold unpadded keys; the padded form written to the XML would not
            // match here.
            if (parentKeys.contains(bm.getKey()))
            {
                sb.append(getBookmarkXML(bm, b, language, profileDuplicates));
            }
        }
        return sb.toString();
    }

    /** Builds the XML node for a bookmark and, recursively, its children. */
    private static String getBookmarkXML(Bookmark bm, Bookmark[] b,
            String language, Set<String> profileDuplicates)
    {
        StringBuffer sb = new StringBuffer("");

        if (profileDuplicates.contains(bm.getKey()))
        {
            // bookmark a duplicate so skip this one...
        }
        else
        {
            profileDuplicates.add(bm.getKey());

            String newwin = "0";
            // Any value other than Y or y, including empty, means the same window.
            if (bm.getNewWindow().equalsIgnoreCase("Y"))
            {
                newwin = "1";
            }

            String nameXml = bm.getNameXml();

            String descXml = bm.getDescXml();
            // An empty language keeps the untranslated name and description.
            if (!"".equals(language))
            {
                nameXml = getXltNameXml(bm, language, nameXml);
                descXml = getXltDescXml(bm, language, descXml);
            }

            // Write out bookmark node.
            sb.append("<BOOKMARK key=\"" + bm.getPaddedKey() + "\" nm=\""
                    + nameXml + "\" " + "lawnm=\"" + bm.lawsonNameXml + "\" "
                    + "desc=\"" + descXml + "\" " + "newwin=\"" + newwin);

            // Width and height attributes appear only for new-window bookmarks.
            if ("1".equals(newwin))
            {
                int width = 0;

                int height = 0;

                //Try to parse the window height and width.  If this ever throws an exception, just
                //set them to 0.
                try
                {
                    // The fields are untrimmed database text. If either fails to parse, both are
                    // written as 0, even when the other was valid.
                    width = Integer.parseInt(bm.width.trim());
                    height = Integer.parseInt(bm.height.trim());
                }
                catch (NumberFormatException e)
                {
                    width = 0;
                    height = 0;
                }

                sb.append("\" width=\"" + width + "\" height=\"" + height);
            }

            sb.append("\" url=\"" + bm.getUrlXml() + "\">\n");

            // Find children if any and write them out too.
            for (int ix = 0; ix < b.length; ++ix)
            {
                // Children are found by scanning the user's own list, so they come out in seq
                // order and a child hidden from the user is left out. Each level scans the whole
                // list.
                Bookmark child = b[ix];

                if (child.getParentKey().equals(bm.getKey()))
                {
                    sb.append(getBookmarkXML(child, b, language,
                            profileDuplicates));
                }
            }
            sb.append("</BOOKMARK>\n");
        }
        return sb.toString();
    }

    /**
     * Gets bookmarks assigned to a user.
     * Uses the lobkmark, lousrbkmrk, logrpbkmrk and lousrbkopt tables to determine the bookmarks available
     * to a particular user.  Returns the bookmarks as an array.
     *
     * @param user UserProfile object for the user.
     *
     * @return Array of Bookmark objects
     * @exception AgentException AgentException thrown if any database errors occur.
     */
    static Bookmark[] getUserBookmarks(UserProfile user)
            throws AgentException
    {
        // getDeniedUserBookmarks returns a new set, so adding unsubscribed keys never changes
        // deniedAllUser.
        Set<String> userDeniedBookmarks = null;
        try
        {
            // Only the first caller to find the cache empty loads it; other callers wait and then
            // use the loaded array.
            synchronized (deniedAllUser)
            {
                if (bookmarks == null)
                {
                    loadBookmarks(user);
                    // Still null when the loading user was secured from LOBKMARK.
                    if (bookmarks == null)
                    {
                        return new Bookmark[0];
                    }
                }
            }
            userDeniedBookmarks = getDeniedUserBookmarks(user);
            // Unsubscribed keys are added after the allow and deny pass, so an A row cannot bring
            // them back.
            userDeniedBookmarks.addAll(getUnsubscribedUserBookmarks(user));
        }
        catch (DmeException e)
        {
            // A secured user gets an empty list instead of an error; other DME failures propagate.
            if (e.getKey().equals("ITEM_SECURED"))
            {
                if (log.isErrorEnabled())
                {
                    log.error("User " + user.getId()
                            + " secured from getting bookmarks: " + e.getKey(),
                            e);
                }

                return new Bookmark[0];
            }
            else
            {
                throw e;
            }
        }

        // Build the root bookmarks list.  The root items are the ones at the base level of the tree.
        List<Bookmark> userBookmarks = new ArrayList<>(bookmarkTree.length);
        // A denied bookmark hides its whole subtree, because recursion stops at it.
        buildBookmarkList(bookmarkTree, userBookmarks, userDeniedBookmarks);

        // Convert the list to an array.  Sort it and return.
        Bookmark[] returnArray = userBookmarks.toArray(EMPTY_BOOKMARK_ARRAY);

        // Sorting the flat list discards tree order; getBookmarkXML rebuilds nesting from parent
        // keys.
        Arrays.sort(returnArray, new SeqNbrComparator());
        return returnArray;
    }

    /**
     * Builds a list of bookmarks that the user has access to.
     * From the root of all bookmarks, looks for an items in the deniedBookmarks collection.  If the
     * object is not there, then it is added to the availableBookmarks list.  Recursively calls itself
     * to add all the available children also.
     *
     * @param bookmarks The list of all bookmarks for the implementation
     * @param availableBookmarks Output list containing the series of bookmarks that the user has access to.
     * @param deniedBookmarks List of bookmarks that the user is denied for some reason
     */
    private static void buildBookmarkList(Bookmark[] bookmarks,
            List<Bookmark> availableBookmarks, Set<String> deniedBookmarks)
    {
        // Leaf bookmarks have an empty children array.
        if (bookmarks == null || bookmarks.length == 0)
        {
            return;
        }

        for (int ix = 0; ix < bookmarks.length; ++ix)
        {
            Bookmark bookmark = bookmarks[ix];

            if (!deniedBookmarks.contains(bookmark.getKey()))
            {
                // If the object is not in the list of denied, add to the list!
                availableBookmarks.add(bookmark);

                // Recurse down to find children.
                buildBookmarkList(bookmark.getChildren(), availableBookmarks,
                        deniedBookmarks);
            }
        }
    }

    /**
     * Loads all bookmarks from LOBKMARK, records the ones denied to all
     * users and rebuilds the bookmark tree.
     */
    private static synchronized void loadBookmarks(UserProfile user)
            throws AgentException
    {
        // Construct and populate DmeRequest object.
        DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "LOGAN",
                "LOBKMARK");

        // Records are read below by position, so this order must match: 0 is book-mark through 10
        // is lawson-name.
        String[] fieldNames =
        {
                "book-mark", "parent-bkmark", "seq-nbr", "name", "description",
                "url", "new-window", "win-width", "win-height", "access",
                "lawson-name"
        };
        dmeRequest.setFieldNames(fieldNames);

        // Get matching database records.
        RecordSet rs;
        try
        {
            Dme dme = new Dme();
            rs = dme.executeRequest(dmeRequest, user);
        }
        catch (DmeException e)
        {
            if (e.getKey().equals("ITEM_SECURED"))
            {
                // User secured from record, leave the cache unchanged.
                if (log.isErrorEnabled())
                {
                    log.error("User " + user.getId()
                            + " secured from getting bookmarks: " + e.getKey(),
                            e);
                }
                return;
            }
            else
            {
                throw e;
            }
        }

        // Iterate through the records loading relevant data to the Bookmark object.
        // Add these bookmarks to the allBookmarks array.
        Bookmark[] allBookmarks = new Bookmark[rs.size()];
        int ix = 0;
        Iterator<Record> it = rs.iterator();
        while (it.hasNext())
        {
            Record record = it.next();

            Bookmark bookmark = new Bookmark();

            // Keys are trimmed to match the trimmed keys from the group, user and unsubscribe
            // tables. seq-nbr, width, height and access keep their raw padding.
            bookmark.key = record.getFieldValue(0).trim();
            bookmark.parentKey = record.getFieldValue(1).trim();
            bookmark.seqNum = record.getFieldValue(2);
            bookmark.name = record.getFieldValue(3).trim();
            bookmark.desc = record.getFieldValue(4).trim();
            bookmark.url = record.getFieldValue(5).trim();
            bookmark.nameXml = EliXML.getXmlSafeString(bookmark.getName());
            bookmark.descXml = EliXML.getXmlSafeString(bookmark.getDesc());
            bookmark.urlXml = EliXML.getXmlSafeString(bookmark.getUrl());
            bookmark.win = record.getFieldValue(6).trim();
            bookmark.width = record.getFieldValue(7);
            bookmark.height = record.getFieldValue(8);
            bookmark.access = record.getFieldValue(9);
            bookmark.lawsonName = record.getFieldValue(10).trim();
            bookmark.lawsonNameXml = EliXML.getXmlSafeString(bookmark.lawsonName);
            allBookmarks[ix++] = bookmark;

            // deniedAllUser is updated per row rather than rebuilt, so a key leaves it only when a
            // reload reads that key with another access value. Access must be exactly "D".
            if (bookmark.getAccess().equals("D"))
            {
                deniedAllUser.add(bookmark.getKey());
            }
            else
            {
                deniedAllUser.remove(bookmark.getKey());
            }
        }
        // Both caches change only after every record has been read, so an exception during the
        // read leaves the previous ones in place.
        buildBookmarkTree(allBookmarks);
        bookmarks = allBookmarks;
    }

    /**
     * Builds a set of bookmarks that the user or the group that the user is a part of that is denied.
     * First checks to see if bookmarks are denied to all users.  Next looks up LOGRPBKMRK in order to determine
     * the bookmarks that are accessable to the groups the user is a part of.  Finally, uses LOUSRBKMRK to determine
     * any bookmarks that the user is specifically denied access to.
     *
     * @param user UserProfile object for the current user.
     *
     * @return Denied bookmarks for the user.
     */
    private static Set<String> getDeniedUserBookmarks(UserProfile user)
            throws AgentException
    {
        // Start with the bookmarks denied to all users.
        Set<String> deniedBookmarks;
        synchronized (BookmarkManager.class)
        {
            deniedBookmarks = new HashSet<>(deniedAllUser);
        }

        // Get the groups the user is part of.
        String[] userGroups = getUserGroups(user);

        // Construct and populate DmeRequest for group bookmark iteration
        String[] fieldNames =
        { "book-mark", "access" };
        // Precedence, lowest to highest: denied-to-all, then each group in profile order, then the
        // user's own rows. A later A or D overrides an earlier one. Example: D for all, A for a
        // group and D for the user ends up denied. Other access codes are ignored.
        DmeRequest dmeRequest;
        dmeRequest = new DmeRequest(PROGRAM_NAME, "LOGAN",
                "LOGRPBKMRK");
        dmeRequest.setIndexName("GPPSET1");
        dmeRequest.setFieldNames(fieldNames);

        // Loop through any bookmarks that are denied, accumulate them in a HashSet.
        // (Only relevant denied bookmarks will be left in the set upon completion).
        String[] keyValues = new String[1];
        for (int ix = 0; ix < userGroups.length; ++ix)
        {
            // Perform retrieval of "denied" bookmarks for each group.
            keyValues[0] = userGroups[ix];
            if (log.isDebugEnabled())
            {
                log.debug("<" + ix + "> group is \"" + userGroups[ix] + '"');
            }
            // The same request object serves every group; only the key value changes between runs.
            dmeRequest.setKeyValues(keyValues);
            Dme dme = new Dme();
            RecordSet rs = dme.executeRequest(dmeRequest, user);
            Iterator<Record> it = rs.iterator();
            while (it.hasNext())
            {
                Record record = it.next();

                String bookmarkId = record.getFieldValue(0);
                // If the bookmark is specifically allowed, remove from deniedBookmarks
                if (record.getFieldValue(1).equals("A"))
                {
                    deniedBookmarks.remove(bookmarkId.trim());
                }
                // If the bookmark is specifically denied, then add to deniedBookmarks
                else if (record.getFieldValue(1).equals("D"))
                {
                    deniedBookmarks.add(bookmarkId.trim());
                }
            }
        }

        // Construct and populate DmeRequest for user bookmark iteration
        dmeRequest = new DmeRequest(PROGRAM_NAME, "LOGAN",
                "LOUSRBKMRK");
        dmeRequest.setIndexName("USPSET1");
        dmeRequest.setFieldNames(fieldNames);
        dmeRequest.setKeyValues(new String[]
        { user.getId() });

        Dme dme = new Dme();
        RecordSet rs = dme.executeRequest(dmeRequest, user);
        Iterator<Record> it = rs.iterator();
        while (it.hasNext())
        {
            Record record = it.next();

            String bookmarkId = record.getFieldValue(0);
            // If the bookmark is specifically allowed, remove from deniedBookmarks
            if (record.getFieldValue(1).equals("A"))
            {
                deniedBookmarks.remove(bookmarkId.trim());
            }
            // If the bookmark is specifically denied, then add to deniedBookmarks
            else if (record.getFieldValue(1).equals("D"))
            {
                deniedBookmarks.add(bookmarkId.trim());
            }
        }

        return deniedBookmarks;
    }

    /** Returns the keys of the bookmarks the user has unsubscribed from. */
    private static Set<String> getUnsubscribedUserBookmarks(UserProfile user)
            throws AgentException
    {
        //Set contains only the bookmarks the user is *unsubscribed* to
        Set<String> unsubscribedUserBookmarks = new HashSet<>();

        DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "LOGAN",
                "LOUSRBKOPT");
        String fieldNames[] =
        { "book-mark" };
        dmeRequest.setFieldNames(fieldNames);
        dmeRequest.setIndexName("UBOSET1");
        dmeRequest.setKeyValues(new String[]
        { user.getId() });
        Dme dme = new Dme();
        RecordSet rs = dme.executeRequest(dmeRequest, user);
        Iterator<Record> it = rs.iterator();
        while (it.hasNext())
        {
            unsubscribedUserBookmarks.add(it.next().getFieldValue(0)
                    .trim());
        }

        return unsubscribedUserBookmarks;
    }

    /**
     * Retrieves the set of groups that a given user is part of.
     *
     * @param userProfile Current user being processed
     *
     * @return Groups that the user is a part of.
     * @see com.lorrovia.ios.agent.UserProfile
     */
    private static String[] getUserGroups(UserProfile userProfile)
            throws AgentException
    {
        List<String> groups = new ArrayList<>();
        // Group ids are cast to String, so any other element type throws ClassCastException.
        Iterator i = userProfile.getGroupProfileIds();
        while (i.hasNext())
        {
            groups.add((String)i.next());
        }

        return groups.toArray(new String[groups.size()]);
    }

    /**
     * Constructs a tree of bookmark data from an array.
     * Takes the bookmarks array and groups the bookmarks by parent key in a map
     * to build a hierarchical tree structure of bookmark data.  This method sets
     * the children field of each bookmark to the bookmarks that belong to it.
     *
     * @param bookmarks Raw bookmark data from lobkmark.
     *
     * @see com.lorrovia.util.eli.Bookmark
     */
    private static void buildBookmarkTree(Bookmark[] bookmarks)
    {
        // Create a map with lists of bookmarks keyed by parent key
        Map<String, ArrayList<Bookmark>> bookmarkMap = new HashMap<>(bookmarks.length);
        ArrayList<Bookmark> bookmarkList;
        String key;
        for (int ix = 0; ix < bookmarks.length; ++ix)
        {
            // Rows are grouped by parent key in database order, and getBookmarkChildren keeps that
            // order.
            key = bookmarks[ix].getParentKey().trim();
            if (!bookmarkMap.containsKey(key))
            {
                // Create a new list of bookmarks associated with the parent key
                bookmarkList = new ArrayList<>();
                bookmarkMap.put(key, bookmarkList);
            }
            else
            {
                // Retrieve the existing list associated with a key
                bookmarkList = bookmarkMap.get(key);
            }
            bookmarkList.add(bookmarks[ix]);
        }

        // Only children of "0" become roots.
        bookmarkTree = getBookmarkChildren(bookmarkMap, "0")
                .toArray(EMPTY_BOOKMARK_ARRAY);
    }

    /** Returns the children of a parent key, setting their own children recursively. */
    private static List<Bookmark> getBookmarkChildren(Map<String, ArrayList<Bookmark>> bookmarkMap, String parentKey)
    {
        // Retrieve the set of bookmark children.
        ArrayList<Bookmark> bookmarkList = bookmarkMap.get(parentKey);
        // A key with no children gets an empty list, which becomes an empty children array.
        if (bookmarkList == null)
        {
            return new ArrayList<>(0);
        }

        Bookmark bookmark;
        String key;
        for (int ix = 0; ix < bookmarkList.size(); ++ix)
        {
            bookmark = bookmarkList.get(ix);
            key = bookmark.getKey().trim();
            bookmark.children = getBookmarkChildren(bookmarkMap,
                    key).toArray(EMPTY_BOOKMARK_ARRAY);
        }

        // Returns the list held in the map, not a copy.
        return bookmarkList;
    }

    /** Returns the translated, XML-safe name of a bookmark, caching it on the bookmark. */
    private static String getXltNameXml(Bookmark bookmark, String language,
            String nameXml)
    {
        // Translations are cached per language on the shared Bookmark objects until a reload
        // replaces them. The cached value is already XML-safe, so it is returned without escaping
        // again.
        String xltName = bookmark.getXltNameXml(language);
        if (xltName == null)
        {
            // translate bookmark name
            Translator translator = Translator.getInstance(language);
            xltName = translator.translatePhrase(bookmark.getName(), bookmark
                    .getName());

            nameXml = EliXML.getXmlSafeString(xltName);

            bookmark.setXltNameXml(language, nameXml);
        }
        else
        {
            nameXml = xltName;
        }
        return nameXml;
    }

    /** Returns the translated, XML-safe description of a bookmark, caching it on the bookmark. */
    private static String getXltDescXml(Bookmark bookmark, String language,
            String descXml)
    {
        // Follows the same caching rule as getXltNameXml, for the description.
        String xltDesc = bookmark.getXltDescXml(language);
        if (xltDesc == null)
        {
            // translate bookmark description
            Translator translator = Translator.getInstance(language);
            xltDesc = translator.translatePhrase(bookmark.getDesc(), bookmark
                    .getDesc());

            descXml = EliXML.getXmlSafeString(xltDesc);

            bookmark.setXltDescXml(language, descXml);
        }
        else
        {
            descXml = xltDesc;
        }
        return descXml;
    }
} // End of BookmarkManager
