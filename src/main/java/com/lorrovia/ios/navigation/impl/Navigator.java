/*
 * Builds the menu entries for a navigation request and returns them in a NavigationDataImpl. The
 * constructor stores the request and user profile, and navigate() then checks the token and
 * resolves the product line, either directly from the request or from the data area or user
 * profile. It then fills a shared insertion-ordered set with either a root menu or the menu for
 * one token. The root menu lists system codes whose "<code>MN.0" token has MENUOPT rows of type
 * "2". A token menu adds a header entry, then one entry per menu option that passes the transfer
 * flag and application security checks, with titles looked up in the user's language and "&"
 * rewritten to "and". All helpers read the product line and data area back from
 * m_navigationDataReturn, so they depend on navigate() having set those first.
 */
package com.lorrovia.ios.navigation.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.common.impl.TokenRequiredException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.navigation.NavigationData;
import com.lorrovia.ios.navigation.NavigationDataImpl;
import com.lorrovia.ios.navigation.NavigationMenuObject;
import com.lorrovia.ios.navigation.impl.dao.NavigationDAOFactory;
import com.lorrovia.ios.navigation.impl.dto.ExecutableData;
import com.lorrovia.ios.navigation.impl.dto.ExecutableDataImpl;
import com.lorrovia.ios.navigation.impl.dto.MenuOptData;
import com.lorrovia.ios.navigation.impl.dto.MenuOptDataImpl;
import com.lorrovia.ios.navigation.impl.dto.SystemData;
import com.lorrovia.ios.navigation.impl.dto.SystemDataImpl;
import com.lorrovia.ios.navigation.impl.dto.TitleData;
import com.lorrovia.ios.navigation.impl.dto.TitleDataImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.util.eli.txlt.Translator;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Navigator is the functional component that parks NavigationService.
 */
public class Navigator
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/Attic/Navigator.java,v 1.1.4.1.2.10 2009/06/02 18:50:44 jdoe Exp $";// What string


    // Initialize logging for this class
    private static final Log log = LogFactory.getLog(Navigator.class);


    // The Set of tokens for this navigation
    private Set<NavigationMenuObject> m_tokens;

    // Instance of IOS security runtime to check security
    private IosSecurityRuntime m_iosSecRuntime;

    // The NavigationService's navigation data
    private NavigationData	m_navigationData;

    // The NavigationService's NavigationDataReturn object
    private NavigationDataImpl m_navigationDataReturn = new NavigationDataImpl();

    // The UserProfile instance
    private UserProfile m_userProfile;

    // The DME instance
    private Dme m_dme;

    /**
    * Constructs an instance of <code>Navigator</code>.
    *
    * @param _navigationData is the data recieved from a call to navigate() of NavigationService
    */
    public Navigator(NavigationData _navigationData, UserProfile _userProfile)
    {
        m_navigationData	= _navigationData;
        m_userProfile       = _userProfile;
        m_tokens			= new LinkedHashSet<NavigationMenuObject>();
        m_iosSecRuntime 	= IosSecurityFactory.getInstance();
        // The Dme instance is used only by testMenu(), which queries MENUOPT directly while
        // building the root menu.
        m_dme				= new Dme();
    }





    /**
    * processes request to navigate and return a Set of token values
    *
    * @return a set of tokens and associated information in the form of NavigationData objects
    */
    public NavigationData navigate()
    {

        // The debug block allows m_navigationData to be null, but the lines after it call its
        // getters, so the request data must be non-null.
        if (log.isDebugEnabled())
        {
            log.debug("navigate(): processing request");

            StringBuffer logStr = new StringBuffer();
            logStr.append("navigate(): ").append(LoggingHelper.formatHeader("NAVIGATION DATA"));
            logStr.append(m_navigationData != null ? m_navigationData.toString() : "null");

            log.debug(logStr);
        }

        String  dataArea    = m_navigationData.getDataArea();
        String  prodLine    = m_navigationData.getProdLine();
        String  currentToken= m_navigationData.getToken();


        // return the token passed in with the NavigationData object returned
        m_navigationDataReturn.setToken(currentToken);

        if (currentToken == null || "".equals(currentToken) )
        {
            throw new RequiredParameterMissingException(StdParm.Token.id,
                                                        "Navigator:navigate():service did not receive a token.");
        }
        else
        {
            // Matching is case-insensitive from here on; for example "root" becomes "ROOT" and
            // takes the root-menu branch.
            currentToken = currentToken.toUpperCase();

            // look for product line, then data area
            if (prodLine != null && !"".equals(prodLine))
            {
                try{
                    // When an explicit product line is given, the dictionary's product line name
                    // also becomes the returned data area, so the request's own data area is
                    // ignored.
                    prodLine = Dictionary.getProductLineName(prodLine);
                    m_navigationDataReturn.setDataArea(prodLine);
                }catch (DictionaryNotFoundException de)
                {
                    throw new ComponentNotFoundException("Dictionary",
                                                         "Navigator:navigate():could not find dictionary to retrieve product line.", de);
                }
            }
            else
            {
                // Without a product line, the data area is resolved instead, and that helper also
                // sets the returned data area, upper-cased.
                prodLine = getProdLineFromDataArea(dataArea);
            }

            m_navigationDataReturn.setProdLine(prodLine);

            if ( log.isDebugEnabled() )
            {
                log.debug("navigate():have data area and product line.");
            }

            if ( "ROOT".equals(currentToken) )
            {
                if ( log.isDebugEnabled() )
                {
                    log.debug("navigate():begin generating root menu.");
                }

                // produce the root menu list of system code tokens
                getRootMenu(currentToken);
            }
            else
            {
                if ( log.isDebugEnabled() )
                {
                    log.debug("navigate():begin generating token menu.");
                }

                // get the menuopt list for the given token
                getTokenMenu(currentToken);
            }

            if ( log.isDebugEnabled() )
            {
                log.debug("navigate():returning from Navigator.");
            }

            m_navigationDataReturn.setTokens(m_tokens);

            return m_navigationDataReturn;
        }
    }





    /**
     * generates the root menu for the navigation service
     */
    private void getRootMenu(String rootToken)
    {
        // The value is all blanks, so after trimming, translation below happens only when the
        // user's language is non-blank.
        String DEFAULT_LANG = "          ";

        // The header entry carries the caller's token, such as "ROOT", and a fixed title.
        NavigationMenuObject    target = new NavigationMenuObject(m_navigationDataReturn.getProdLine(),
                                                                 rootToken);


        target.setTitle("Root Menu");

        m_tokens.add(target);


        if ( log.isDebugEnabled() )
        {
            log.debug("getRootMenu():getting system code root tokens from SYSTEM.");
        }

        SystemDataImpl  keySystemData = new SystemDataImpl();

        keySystemData.setProdLine(m_navigationDataReturn.getProdLine());

        // get all possible root menu items
        List<SystemData> systemList = NavigationDAOFactory.getSystemDAO().getSystemList(keySystemData);

              // The language is read once for the whole loop; a profile failure surfaces here as
              // RequiredParameterMissingException.
              String  userLanguage    = getUserLanguage();
              Translator translatorService = Translator.getInstance(userLanguage);



        for (SystemData systemData : systemList)
        {

            String sysCode = systemData.getSystemCode().trim();
            String title = systemData.getSystemName().trim();

            // each system code's root menu token
            String sysCodeToken = sysCode + "MN.0";

            boolean inMenuOpt = testMenu(m_navigationDataReturn.getProdLine(), sysCodeToken);

            if(inMenuOpt)
            {
                NavigationMenuObject    navigationMenuObject = new NavigationMenuObject(
                                                                                       m_navigationDataReturn.getProdLine(),
                                                                                       sysCodeToken);

                if(!DEFAULT_LANG.trim().equals(userLanguage.trim()))
                {
                    // The untranslated name is passed as both arguments of translatePhrase.
                    title = translatorService.translatePhrase(title, title);
                }

                title = title.trim();

                navigationMenuObject.setTitle(properTitle(title));

                navigationMenuObject.setSysCode(sysCode);

                ExecutableDataImpl keyExecutableData = new ExecutableDataImpl();
                keyExecutableData.setProdLine(m_navigationDataReturn.getProdLine());
                keyExecutableData.setToken(sysCodeToken);
                List<ExecutableData> exers = NavigationDAOFactory.getExecutableDAO().getExecutableList(keyExecutableData);
                // setType runs once per executable row, so when several rows match, the last row's
                // type is kept; with no rows the type stays unset.
                for(ExecutableData executableData : exers)
                {
                    String tokenType = executableData.getType().toString();
                    navigationMenuObject.setType(tokenType);
                }

                m_tokens.add(navigationMenuObject);
            }
        }

    }





    /**
     * generates the menu for the requested token
     */
    private void getTokenMenu(String currentToken)
    {
        // initialize
        List<MenuOptData> rs     = null;

        // menu seup parts
        int     i               = 0;
        boolean gotMenus        = false;
        boolean afterFirstPass  = false;

        // store the passed in token
        // to append values for multiple menu retrieval
        String  token           = currentToken;

        if(log.isDebugEnabled())
        {
            log.debug("getTokenMenu():getting menu tokens from MENUOPT.");
        }

        // Up to three lookups can run. For token "GLMN", the first pass queries "GLMN", the second
        // queries "GLMN.0", and the third queries "GLMN.1". After the third query, i reaches 2 and
        // TokenRequiredException is thrown.
        while(!gotMenus)
        {
            if(afterFirstPass)
            {
                // i is 0 on the second pass and 1 on the third, producing the ".0" and ".1"
                // suffixes.
                currentToken = token + "." + i;
            }

            MenuOptDataImpl keyMenuOptData = new MenuOptDataImpl();

            keyMenuOptData.setProdLine(m_navigationDataReturn.getProdLine());

            keyMenuOptData.setToken(currentToken);

            // Type "2" is the same MENUOPT type that testMenu() requires for root menu entries.
            keyMenuOptData.setType("2");


            // get menu items
            rs = NavigationDAOFactory.getMenuOptDAO().getMenuOptList(keyMenuOptData);

            // found menu items
            if(rs.size() != 0)
            {

                gotMenus = true;
            }

            if(!afterFirstPass)
            {
                afterFirstPass = true;
            }
            else
            {
                i++;

                // prevents multiple attempts to get bad token
                if(i > 1)
                {
                    throw new TokenRequiredException(token,
                                                     "Navigator:getTokenMenu():service could not retrieve menu for given token.");
                }
            }
        }


        // The header entry uses the token that actually matched, which may carry the ".0" suffix
        // rather than the caller's token.
        NavigationMenuObject    target = new NavigationMenuObject(m_navigationDataReturn.getProdLine(),
                                                                 currentToken);

        ExecutableDataImpl keyExecutableData = new ExecutableDataImpl();
        keyExecutableData.setProdLine(m_navigationDataReturn.getProdLine());
        keyExecutableData.setToken(currentToken);
        List<ExecutableData> exers = NavigationDAOFactory.getExecutableDAO().getExecutableList(keyExecutableData);
        // The last executable row decides the header's type and system code, and the category is
        // stored as the system code.
        for(ExecutableData executableData : exers)
        {
            String tokenType     = executableData.getType().toString();
            String	category = executableData.getCategory().trim();

            target.setType(tokenType);
            target.setSysCode(category);
        }


        TitleDataImpl titleDataImpl = new TitleDataImpl();

        titleDataImpl.setProdLine(m_navigationDataReturn.getProdLine());
        titleDataImpl.setToken(currentToken);
        titleDataImpl.setSequenceNumber("0");

        // Titles are first looked up in the user's language; an empty result falls back to the
        // lookup without a language.
        List<TitleData> titles = NavigationDAOFactory.getTitleDAO().getTitleList(titleDataImpl, null, getUserLanguage());

        if (titles.isEmpty())
        {
            titles = NavigationDAOFactory.getTitleDAO().getTitleList(titleDataImpl, null);
        }

        // Each title found overwrites the previous one, so the last title row becomes the header's
        // title.
        for(TitleData titleData : titles)
        {
            String title       = titleData.getTitle().trim();

            target.setTitle(properTitle(title));
        }

        m_tokens.add(target);



        if(log.isDebugEnabled())
        {
            log.debug("getTokenMenu():listing through tokens in menu.");
        }


        // cycle through returned MenuOpt objects and add to return object Set
        for (MenuOptData menuOptData : rs)
        {
            String  tkn     = menuOptData.getExecutableToken().trim();
            String  pdl     = menuOptData.getExecutableProdLine().trim();

            // Each option's entry uses the option's own executable product line, while the
            // executable and title lookups below are keyed by the request's product line.
            NavigationMenuObject    nmo     = new NavigationMenuObject(pdl, tkn);

            keyExecutableData = new ExecutableDataImpl();
            keyExecutableData.setProdLine(m_navigationDataReturn.getProdLine());
            keyExecutableData.setToken(tkn);
            exers = NavigationDAOFactory.getExecutableDAO().getExecutableList(keyExecutableData);

            boolean addMenuItem = true;
            try
            {
                for (ExecutableData executableData : exers)
                {
                    String tokenType     = executableData.getType().toString();
                    String	category = executableData.getCategory().trim();

                    // An executable flagged with NoTokenXfer equal to 1 drops the option, and the
                    // loop stops without checking later rows.
                    if(executableData.getNoTokenXfer() == 1)
                    {
                        addMenuItem = false;
                        break;
                    }

                    // skip applications the user has no access to
                    if (StdConst.StepType.application == executableData.getType())
                    {
                        if (m_iosSecRuntime.isTokenSecured(
                                m_navigationDataReturn.getDataArea(), tkn,
                                "I", m_userProfile).isNoAccess())
                        {
                            addMenuItem = false;
                            break;
                        }
                    }
                    nmo.setType(tokenType);
                    nmo.setSysCode(category);
                }
            }
            catch(IosSecurityException se)
            {
                // A security lookup failure aborts the whole menu rather than skipping one option,
                // and the token and data area are attached as properties.
                SecurityViolationException sve = new SecurityViolationException(StdParm.Token.id,
                                                                                "Navigator:getRootMenu():token is secured",
                                                                                se);
                sve.addProperty(StdParm.Token.id, tkn);
                sve.addProperty(StdParm.DataArea.id, m_navigationDataReturn.getDataArea());

                throw sve;
            }
            if(addMenuItem)
            {
                titleDataImpl = new TitleDataImpl();

                titleDataImpl.setProdLine(m_navigationDataReturn.getProdLine());
                titleDataImpl.setToken(tkn);
                titleDataImpl.setSequenceNumber("0");

                // Passing the menu option row lets the title lookup take that option's data into
                // account, and it uses the same language-then-default fallback as the header.
                titles = NavigationDAOFactory.getTitleDAO().getTitleList(titleDataImpl, menuOptData, getUserLanguage());

                if (titles.isEmpty())
                {
                    titles = NavigationDAOFactory.getTitleDAO().getTitleList(titleDataImpl, menuOptData);
                }
                for(TitleData titleData : titles)
                {

                    String title       = titleData.getTitle().trim();

                    nmo.setTitle(properTitle(title));
                }

                m_tokens.add(nmo);
            }
        }
    }





    /**
     * Resolves the product line name for a data area and records that data area, upper-cased, in
     * the returned object.
     */
    private String getProdLineFromDataArea(String dataArea)
    {
        String prodLine = null;

        try
        {
            // retrieve a non-null dataArea from user profile
            if (dataArea == null || "".equals(dataArea) )
            {
                // A missing profile throws here, but the catch below wraps it, like any other
                // failure in this block, in a "ProductLine" ComponentNotFoundException.
                if(m_userProfile == null)
                {
                    throw new ComponentNotFoundException("userProfile",
                                                         "Navigator:fileDef():User Profile not valid.");
                }

                // Only the first "productLine" attribute is used; an empty list leaves dataArea
                // unchanged before the dictionary lookup.
                List li = m_userProfile.getAttributes("productLine");
                if(li.size() > 0)
                {
                    dataArea = (String)li.get(0);
                }
            }

            prodLine = Dictionary.getProductLineName(dataArea);
        }
        catch(Exception e)
        {
            throw new ComponentNotFoundException("ProductLine",
                                                 "Navigator:getProdLine():Service could not retrieve a product line.",
                                                 e);

        }

        m_navigationDataReturn.setDataArea(dataArea.toUpperCase());

        return prodLine;
    }





    /**
     * returns the language setting in the user profile,
     * or an empty string if none is set.
     */
    private String  getUserLanguage()
    {


        try
        {

            List<Object> li = m_userProfile.getAttributes("Language");

            if ( li == null || li.isEmpty() )
            {
                return "";
            }
            return (String) li.get(0);
        }
        catch (Exception ex)
        {
            throw new RequiredParameterMissingException("Language",
                                                        "Navigator:navigate():service cannot retrieve a language.",
                                                        ex);

        }
    }





    /**
     * Reports whether MENUOPT has at least one type "2" row for the product line and token, using
     * index MOPSET1 keyed in that order.
     */
    private boolean testMenu(String prodLine, String token)
    {

        try
        {
            // configure DME request
            DmeRequest menusReq = new DmeRequest("Navigator", "GEN", "MENUOPT");
            menusReq.setIndexName("MOPSET1");
            String[] rc = {prodLine, token, "2"};
            menusReq.setKeyValues(rc);
            // The requested fields are not read; only the number of rows returned matters.
            String[] menuFieldNames = {"Seqnbr", "Exectoken", "Execprodline", "Hasusertitle"};
            menusReq.setFieldNames(menuFieldNames);

            RecordSet rs = m_dme.executeRequest(menusReq);

            if(rs.size() != 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(DmeException de)
        {
            // DME failures are reported as a MENUOPT database access error, and agent failures are
            // converted through the shared utility.
            throw new DBAccessException("MENUOPT",
                                        "Navigator:testMenu():Unable to create DmeRequest.",
                                        de);

        }
        catch(AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "Navigator:testMenu():");
        }

    }





    /**
     * search for and replace '&' with 'and'
     */
    private String properTitle(String ttl)
    {
        if(ttl.indexOf("&") > -1)
        {
            return ttl.replaceAll("&", "and");
        }
        else
        {
            return ttl;
        }
    }
}
