/*
 * Builds an XML search-results document for a request map: bookmarks and programs whose chosen
 * attribute matches a query. getXmlString copies the request keys into instance fields, optionally
 * clears the bookmark, program and executable caches, then calls doFind. doFind walks the
 * requested search types and hands each one to findBookmarks or findPrograms; findPrograms hands
 * the TOKEN target to findToken. Those methods read the fields set earlier, so getXmlString must
 * run first on the instance. Matching is case-insensitive: either exact equality or, when not
 * strict, a substring test against the already lowercased query. Program results are filtered by a
 * security runtime check and de-duplicated.
 */
package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.ExceptionXmlFormat;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.rdtech.crtio.Executable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LawSearchWorker. Generates an XML search results object
 * with a FOUND root holding an optional MSG node, a BOOKMARKS node
 * and a PROGRAMS node.
 */

public class LawSearchWorker
{
    //class data

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/LawSearchWorker.java,v 1.11.2.1.2.5 2009/08/18 09:19:28 devuser1 Exp $";

    public static final String PROGRAM_NAME = "LawSearchWorker";

    // empty String array, use when one is needed, rather than allocate a new one each time.
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * logger
     */
    private static Log log = LogFactory.getLog(LawSearchWorker.class);

    // instance data

    private UserProfile user; // user object from the request

    /**
     * Raw _PDL value; it is echoed in the FOUND pdl attribute and passed to the token security
     * checks.
     */
    private String dataArea;

    /**
     * Product line name derived from dataArea through Dictionary; used for the executable and
     * program lookups and in program de-duplication keys.
     */
    private String prodLine;

    /**
     * Starts as "" and is forced back to "" on a null _QUERY, so the later toLowerCase, length and
     * indexOf calls never run on null.
     */
    private String query = "";

    /**
     * Stays null when the request has no _TYPE key; doFind then emits empty BOOKMARKS and PROGRAMS
     * nodes.
     */
    private String[] searchTypes;

    /**
     * Raw _ROF value; doFind turns a null into "" before any length or substring call on it.
     */
    private String returnOnFind;

    /**
     * False unless _STRICT is "TRUE" in any case; it decides between exact and substring matching.
     */
    private boolean strictSearch;

    /**
     * Fetched once per instance and used for every per-token access check.
     */
    private IosSecurityRuntime securityRuntime = IosSecurityFactory.getInstance();

    /**
     * creates an XML formated document from the request parameters.
     * The returned document has a FOUND root with query, pdl and strict
     * attributes, an optional MSG node when the caches were refreshed,
     * and BOOKMARKS and PROGRAMS nodes with the matches found.
     *
     * @param parameters
     * parameters for the xml doc.
     * @return String containing the xml doc.
     */
    public String getXmlString(Map parameters)
    {
        // initialize vars
        StringBuffer returnXml = new StringBuffer(2048);
        // Stays null unless a _REFRESH key is present; it is tested again after the loop to decide
        // whether to emit the MSG node.
        String refreshCache = null;
        String key;
        // Read before the key loop, so the bookmark cache refresh can use it whichever position
        // _REFRESH has in the iteration.
        String rmid = (String) parameters.get("rmid");

        // set the user object
        //
        user = (UserProfile) parameters.get("user");

        try
        {
            // find all params and store them in instance vars.
            //
            Iterator i = parameters.keySet().iterator();
            // The keys are read in whatever order the map's key set gives, so each branch only
            // stores a value; all output is built after the loop, once every field is set.
            while (i.hasNext())
            {
                key = i.next().toString();
                if (key.equals("_PDL"))
                {
                    dataArea = (String) parameters.get(key);
                    // prodLine is derived as soon as _PDL is seen, so both values always come from
                    // the same request value.
                    prodLine = Dictionary.getProductLineName(dataArea);
                }
                else if (key.equals("_QUERY"))
                {
                    query = (String) parameters.get(key);
                    if (query == null)
                    {
                        query = "";
                    }
                }
                else if (key.equals("_TYPE"))
                {
                    // split searchTypes on ; deliminter
                    searchTypes = parseParameterList((String) parameters.get(key), ";");
                }
                else if (key.equals("_ROF"))
                {
                    returnOnFind = (String) parameters.get(key);
                }
                else if (key.equals("_STRICT"))
                {
                    // Any value other than "TRUE" in any case, including null, gives a non-strict
                    // search.
                    strictSearch = "TRUE".equalsIgnoreCase((String) parameters.get(key));
                }
                else if (key.equals("_REFRESH"))
                {
                    // The admin check runs whenever the _REFRESH key is present, even if its value
                    // is not TRUE, so a non-admin request carrying the key fails before any output
                    // is built.
                    checkAdmin(user,"REFRESH");  // anything that leads to a refresh of bookmark/program/token caches
                                                                               // should be admin only for now.

                    refreshCache = (String) parameters.get(key);
                    // Only the value "TRUE", in any case, clears the caches: bookmarks for the
                    // rmid user, the program list, and the executable cache.
                    if (refreshCache != null && refreshCache.equalsIgnoreCase("TRUE"))
                    {
                        // refresh user cache on each refresh!
                        BookmarkManager.refreshCache(rmid);
                        Programs.refreshCache();
                        Executable.clear();
                    }
                }
            }// end while

            returnXml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            // The FOUND attributes echo the query before it is lowercased, so the caller sees its
            // own casing; query and data area are escaped here.
            returnXml.append("<FOUND query=\"" + EliXML.getXmlSafeString(query) + "\" pdl=\"" + EliXML.getXmlSafeString(dataArea) + "\" strict=\""
                     + strictSearch + "\">");

            // findPrograms and findBookmarks lowercase each attribute and call indexOf with the
            // query, so a non-strict query must already be lowercase; e.g. "Pay" becomes "pay" and
            // matches a title "Payroll Entry" through "payroll entry".
            if (!strictSearch)
                query = query.toLowerCase();

            // If we are printing a message we'll let the user know on screen
            if (refreshCache != null && refreshCache.equalsIgnoreCase("TRUE"))
            {
                // The MSG node is only written when the caches were actually cleared, not merely
                // when the key was present.
                returnXml.append("<MSG>");
                returnXml.append("    <![CDATA[ Bookmark, program and token caches have been cleared. ]]>");
                returnXml.append("</MSG>");
            }

            returnXml.append(doFind());

            returnXml.append("</FOUND>");
        }
        catch (AgentException e)
        {
            if (log.isErrorEnabled())
            {
                log.error("Error getting LawSearch xml.", e);
            }
            // The partly built document is discarded, so on an AgentException the caller gets the
            // formatted error XML only, never a truncated FOUND document.
            returnXml = new StringBuffer(ExceptionXmlFormat.format(e));
        }
        return returnXml.toString();
    }

    /**
     * return a bookmark/program xml list
     *
     * @return the BOOKMARKS and PROGRAMS nodes
     * @throws AgentException if a search fails
     */
    private StringBuffer doFind() throws AgentException
    {
        StringBuffer bookmarks = new StringBuffer();
        StringBuffer programs = new StringBuffer();
        StringBuffer returnXml = new StringBuffer();

        // With no search types both nodes are still emitted, empty.
        if (searchTypes != null && searchTypes.length > 0)
        {
            boolean returnNow = false;
            boolean rofReturnNow = false;
            int typesLength;
            String target;
            // Each search type without an explicit target searches on NAME.
            String defaultTarget = "NAME";
            String bookmarkXml;
            String programXml;
            String type;
            int typeLength;

            if (returnOnFind == null)
            {
                returnOnFind = "";
            }

            typesLength = searchTypes.length;
            for (int i = 0; i < typesLength; i++)
            {
                // The target is reset for every type so a target from an earlier entry does not
                // carry over.
                target = defaultTarget;
                type = searchTypes[i];
                typeLength = type.length();
                // The first nine characters must be BOOKMARKS in any case; the tenth is a
                // separator that is skipped, e.g. "BOOKMARKS|DESC" gives substring(10) "DESC",
                // while a bare "BOOKMARKS" keeps NAME.
                if (typeLength >= 9 && type.substring(0, 9).equalsIgnoreCase("BOOKMARKS"))
                {
                    if (typeLength > 9)
                    {
                        target = (searchTypes[i].substring(10, typeLength));
                    }

                    // A length-nine _ROF such as "BOOKMARKS" flags a stop after any bookmark
                    // search; a longer one flags it only when its part after the separator equals
                    // this target, e.g. "BOOKMARKS|URL" has length 13, and substring(10) "URL"
                    // must equal the target.
                    if (returnOnFind.length() >= 9
                             && (returnOnFind.length() == 9 || target.equalsIgnoreCase(returnOnFind.substring(10, returnOnFind.length()))))
                    {
                        rofReturnNow = true;
                    }
                    // find bookmarks!
                    bookmarkXml = findBookmarks(target);
                    bookmarks.append(bookmarkXml);
                    // An empty result clears the flag, so returnNow stays false and the loop goes
                    // on to the next type.
                    if ("".equals(bookmarkXml))
                    {
                        rofReturnNow = false;
                    }
                    else if (returnOnFind.equalsIgnoreCase("TRUE") || rofReturnNow == true)
                    {
                        returnNow = true;
                    }

                }
                else if (typeLength >= 8 && type.substring(0, 8).equalsIgnoreCase("PROGRAMS") && query.length() > 1)
                {

                    if (typeLength > 8)
                    {
                        // Same layout as the bookmark case: "PROGRAMS|TOKEN" gives substring(9)
                        // "TOKEN" as the target.
                        target = (searchTypes[i].substring(9, typeLength));
                    }

                    // Same _ROF rule as for bookmarks, with the eight-character PROGRAMS prefix
                    // and the separator at index 8.
                    if (returnOnFind.length() >= 8
                             && (returnOnFind.length() == 8 || target.equalsIgnoreCase(returnOnFind.substring(9, returnOnFind.length()))))
                    {
                        rofReturnNow = true;
                    }

                    // find programs!
                    programXml = findPrograms(target);
                    programs.append(programXml);
                    if ("".equalsIgnoreCase(programXml))
                    {
                        rofReturnNow = false;
                    }
                    else if (returnOnFind.equalsIgnoreCase("TRUE") || rofReturnNow == true)
                    {
                        returnNow = true;
                    }
                }

                if (returnNow)
                {
                    // Later search types are skipped; the nodes collected so far are still emitted
                    // below.
                    break;
                }
            }
        }

        // BOOKMARKS always comes before PROGRAMS, whatever order _TYPE listed them in.
        returnXml.append("<BOOKMARKS>" + bookmarks + "</BOOKMARKS>");
        returnXml.append("<PROGRAMS>" + programs + "</PROGRAMS>");

        return returnXml;
    }

    /**
     * method to search for a program or menu by token
     *
     * @param searchToken
     * @return the PROGRAM node, or an empty string if none is found
     */
    private String findToken(String searchToken) throws AgentException
    {
        // Looks up one executable by token and returns a single PROGRAM node, or "" when no
        // executable exists or access is denied.
        byte noTokenXfer;
        Executable executable;
        StringBuffer tokenXml = new StringBuffer();
        // find the token
        try
        {
            // The token is looked up uppercased, so a lowercased non-strict query still finds it.
            executable = Executable.getInstance(prodLine, searchToken.toUpperCase());
        }
        catch (IOException e)
        {
            // An IOException from the lookup is rethrown wrapped in a SystemRuntimeException.
            throw new SystemRuntimeException("Lawson Database", e);
        }
        if (executable != null)
        {
            String title = "";
            String language = "";
            String token = "";
            try
            {
                List languages = user.getAttributes("Language");
                // The first Language attribute is used; an empty list, or a failure that is logged
                // below, leaves "" and the search goes on.
                language = languages.size() > 0 ? (String) languages.get(0) : "";
            }
            catch (AgentException e)
            {
                if (log.isErrorEnabled())
                {
                    log.error("Error loading language from user profile.", e);
                }
            }
            Programs po = new Programs();
            Program[] programs = po.getPrograms(prodLine, language);
            token = executable.getToken();
            noTokenXfer = executable.getNoTokenXfer();

            if (executable.isMenu())
            {
                // Menus get a node with no nm attribute and no security check.
                tokenXml.append("<PROGRAM tkn=\"" + token + "\" notokenxfer=\"" + noTokenXfer + "\" />");
            }
            else if (!securityRuntime.isTokenSecured( dataArea, token,
                    null,
                    user).isNoAccess())
            {
                // The title comes from the first program whose token equals this one ignoring
                // case; with no match the nm attribute is empty.
                for (int i = 0; i < programs.length; i++)
                {
                    Program program = programs[i];
                    if (token.equalsIgnoreCase(program.getToken()))
                    {
                        title = program.getTitle(language);
                        break;
                    }
                }
                tokenXml.append("<PROGRAM nm=\"" + title + "\" tkn=\"" + token + "\" notokenxfer=\"" + noTokenXfer + "\" />");
            }
        }
        return tokenXml.toString();
    }

    /**
     * returns program nodes whose target attribute matches the query.
     */

    private String findPrograms(String target) throws AgentException
    {
        // Returns PROGRAM nodes for programs whose target attribute matches the query; the TOKEN
        // target is handed to findToken.
        byte noTokenXfer = 0;
        StringBuffer programXml = new StringBuffer("");
        target = target.toUpperCase();
        if (target.equals("TOKEN"))
        {
            // The query passed here is already lowercased when not strict; findToken uppercases it
            // for the lookup.
            return findToken(query);
        }
        String token = "";
        String language = "";
        try
        {
            List languages = user.getAttributes("Language");
            language = languages.size() > 0 ? (String) languages.get(0) : "";
        }
        catch (AgentException e)
        {
            if (log.isErrorEnabled())
            {
                log.error("Error loading language from user profile.", e);
            }
        }
        // Holds "prodLine|token" keys of programs already emitted, e.g. "PL|AB01", so a token
        // listed twice appears once.
        Set<String> searchedPrograms = new HashSet<String>();
        String targetAttribute = "";

        Programs po = new Programs();
        Program[] programs = po.getPrograms(prodLine, language);
        Executable executable;
        String title;
        String sysName;
        boolean addProgramNode = false;

        int proglen = programs.length;
        for (int i = 0; i < proglen; i++)
        {
            Program program = programs[i];
            // Only NAME, PGMCODE, SYSNAME and SYSCODE select an attribute; the target is
            // uppercased above, so "name" also works.
            if (target.equals("NAME"))
            {
                targetAttribute = program.getTitle(language);
            }
            if (target.equals("PGMCODE"))
            {
                targetAttribute = program.getProgramCode();
            }
            if (target.equals("SYSNAME"))
            {
                targetAttribute = program.getSysName();
            }
            if (target.equals("SYSCODE"))
            {
                targetAttribute = program.getSysCode();
            }

            addProgramNode = false;
            // if strictSearch then look for exact matches
            if (strictSearch)
            {
                // equalsIgnoreCase returns false for a null attribute, so strict mode needs no
                // null check.
                addProgramNode = query.equalsIgnoreCase(targetAttribute);
            }
            else
            {
                if (targetAttribute != null)
                {
                    // A null attribute never matches in substring mode.
                    addProgramNode = (targetAttribute.toLowerCase().indexOf(query)) > -1;
                }
            }

            if (addProgramNode)
            {
                token = program.getToken();
                try
                {
                    executable = Executable.getInstance(prodLine, token);
                }
                catch (IOException e)
                {
                    throw new SystemRuntimeException("Lawson Database", e);
                }
                // Reset for each match so a program without an executable reports 0 rather than
                // the previous program's value.
                noTokenXfer = 0;
                if (executable != null)
                {
                    noTokenXfer = executable.getNoTokenXfer();
                }
                // Programs with an empty token are skipped; menus bypass the access check, other
                // tokens must not be denied access.
                if(!"".equals(token) && (program.isMenu() || !securityRuntime.isTokenSecured(dataArea, token,
                        null,
                        user).isNoAccess()))
                {

                    // The key is recorded before the title check below, so a later duplicate is
                    // skipped even if this entry is not emitted.
                    if (!searchedPrograms.contains(prodLine + '|' + token))
                    {
                        searchedPrograms.add(prodLine + '|' + token);
                    }
                    else
                    {
                        continue;
                    }

                    title = program.getTitle(language);
                    sysName = program.getSysName();
                    // This if handles edge case where data has a null value that was returned as an empty string
                    // Without this, a program with empty values, would return and invalid looking XML tag
                    if (!"".equals(title) && !"".equals(sysName))
                    {
                        // Programs stores title, program name and system name XML-escaped; the
                        // codes are escaped here.
                        programXml.append("<PROGRAM nm=\"");
                        programXml.append(title);
                        programXml.append("\" tkn=\"");
                        programXml.append(token);
                        programXml.append("\" notokenxfer=\"");
                        programXml.append(noTokenXfer);

                        programXml.append("\" pgmcode=\"");
                        programXml.append(EliXML.getXmlSafeString(program.getProgramCode()));
                        programXml.append("\" pgmname=\"");
                        programXml.append(program.getProgramName());
                        programXml.append("\" syscode=\"");
                        programXml.append(EliXML.getXmlSafeString(program.getSysCode()));
                        programXml.append("\" sysname=\"");
                        programXml.append(sysName);

                        programXml.append("\"/>");
                    }
                }
            }
        }
        return programXml.toString();
    }

    /**
     * returns valid bookmark nodes for the user.
     *
     */
    private String findBookmarks(String target) throws AgentException
    {
        // Returns BOOKMARK nodes from the user's bookmarks whose chosen attribute matches the
        // query.
        StringBuffer bookmarkXml = new StringBuffer(2048);
        Set<String> searchedBookmarks = new HashSet<String>();
        target = target.toUpperCase();
        Bookmark[] bookmarks = BookmarkManager.getUserBookmarks(user);
        String targetAttribute = "";
        String key = "";
        boolean addBookmarkNode = false;
        int bookmarkslen = bookmarks.length;
        for (int i = 0; i < bookmarkslen; i++)
        {
            Bookmark bookmark = bookmarks[i];
            key = bookmark.getPaddedKey();
            // Bookmarks whose URL is blank after trimming are never matched or emitted.
            if (!bookmark.getUrl().trim().equalsIgnoreCase(""))
            {
                // Targets are NAME, DESC, URL, KEY and PARENTKEY; keys are compared in their
                // padded form.
                if (target.equals("NAME"))
                {
                    targetAttribute = bookmark.getName();
                }
                else if (target.equals("DESC"))
                {
                    targetAttribute = bookmark.getDesc();
                }
                else if (target.equals("URL"))
                {
                    targetAttribute = bookmark.getUrl();
                }
                else if (target.equals("KEY"))
                {
                    targetAttribute = bookmark.getPaddedKey();
                }
                else if (target.equals("PARENTKEY"))
                {
                    targetAttribute = bookmark.getPaddedParentKey();
                }

                if (strictSearch)
                {
                    // Strict mode compares the whole attribute ignoring case; otherwise the
                    // lowercased attribute must contain the already lowercased query.
                    addBookmarkNode = targetAttribute.equalsIgnoreCase(query);
                }
                else
                {
                    addBookmarkNode = ((targetAttribute.toLowerCase()).indexOf(query) > -1);
                }

                if (addBookmarkNode)
                {
                    // The padded key de-duplicates, so a bookmark returned twice by the manager
                    // appears once.
                    if (!searchedBookmarks.contains(key))
                    {
                        String newwin = "0";
                        // newwin is "1" only for a new-window value of "Y" in any case, otherwise
                        // "0".
                        if (bookmark.getNewWindow().equalsIgnoreCase("Y"))
                        {
                            newwin = "1";
                        }
                        searchedBookmarks.add(key);
                        // Name, description and URL use their XML-ready getters; the padded keys
                        // are written as returned.
                        bookmarkXml.append("<BOOKMARK nm=\"" + bookmark.getNameXml());
                        bookmarkXml.append("\" key=\"" + bookmark.getPaddedKey());
                        bookmarkXml.append("\" desc=\"" + bookmark.getDescXml());
                        bookmarkXml.append("\" parentkey=\"" + bookmark.getPaddedParentKey());
                        bookmarkXml.append("\" newwin=\"" + newwin);
                        bookmarkXml.append("\" url=\"" + bookmark.getUrlXml() + "\"/>");
                    }
                }
            }
        }
        return bookmarkXml.toString();
    }

    /**
     * Splits a delimited String of parameters up into an array of Strings. This method will split a list of pipe-delimited values such as
     * "String1|String2|String3" into a String[] array.
     *
     * @param parameterList
     * The string to parse
     * @param delim
     * RegEx delimiter
     * @return a String array of parameter values. Null will return an empty array.
     */
    private String[] parseParameterList(String parameterList, String delim)
    {
        // an explicit null check to avoid having to catch the exception
        if (parameterList == null)
        {
            // A null list yields no search types, so doFind emits empty nodes.
            return EMPTY_STRING_ARRAY;
        }

        // split treats delim as a regular expression, where ";" is literal; trailing empty entries
        // are dropped, so "BOOKMARKS;PROGRAMS;" gives two types.
        return parameterList.split(delim);
    }
    
    /**
     * Throws IosSecurityException with ACTION_SECURED unless the user's first portaladmin
     * attribute is "yes" in any case; a null or empty list, any other value, or an AgentException
     * while reading the attributes all end the same way.
     */
    private void checkAdmin(UserProfile user, String action) throws IosSecurityException
    {
        try
        {   
            List portaladmin = user.getAttributes("portaladmin");
            if (portaladmin == null || portaladmin.isEmpty())
            {
                throw new IosSecurityException("ACTION_SECURED");
            }
            // Only the first attribute value is checked; later values are ignored.
            String sIsAdmin = (String) portaladmin.get(0);
            if (!"yes".equalsIgnoreCase(sIsAdmin))
            {
              throw new IosSecurityException("ACTION_SECURED");
            }
        }
        catch(AgentException aex)
        {
            //all portal admins should have the corresponding attribute
            throw new IosSecurityException("ACTION_SECURED");
        }
    }
}
