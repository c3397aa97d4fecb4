package com.lorrovia.ios.p13n.impl;

import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.p13n.ListPersonalizationData;
import com.lorrovia.ios.p13n.ListPersonalizationDataImpl;
import com.lorrovia.ios.p13n.PersonalizationData;
import com.lorrovia.ios.p13n.PersonalizationDataImpl;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.rdtech.crtio.Executable;
import com.lorrovia.util.eli.EliEnv;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The FormUtil class is a utility class for IOS Form Personalization
 * to retrieve information from the environment, the IOS repository, and so on.
 * 
 * This class is intended for use only by other p13n package classes.
 * 
 * Discussion Notes:  
 * 1) Rationale for passing Strings to these methods rather than parameter objects:  
 *    Sometimes these methods are used before the parameter objects have 
 *    logically been given all of their values.
 */
public class FormUtil
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/impl/Attic/FormUtil.java,v 1.1.2.9 2008/12/19 07:14:52 devuser Exp $";

    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------
    public static final String DIRECTORY_DEFAULT = File.separator + "lawson" + File.separator + "SmartClient" + File.separator + "data" + File.separator + "forms";
    /**
     * Subdirectory names placed under the data area directory by getPath.
     */
    public static final String DIRECTORY_USERS = "users";
    public static final String DIRECTORY_ROLES = "roles";
    public static final String DIRECTORY_GLOBAL = "global";

    /**
     * Separates multiple names in one string for validateNames and validateTokens, e.g. "ab;cd".
     */
    public static final String LIST_DELIMITER = ";";

    //------------------------------------------------------------------------
    // Public Methods - utilities
    // I. Miscellaneous Utilities
    //------------------------------------------------------------------------

    public String dropXml(String _str)
    {
        if (_str != null)
        {
            // The reluctant group stops at the first ".xml", so "form.xml" gives "form" and
            // "a.xml.xml" gives "a". Input with no ".xml" is returned unchanged.
            String regex = "(.*?)\\.xml"; // capture the prefix
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(_str);
            if (matcher.find()) return matcher.group(1);
        }
        return _str;
    }

    public boolean equals(Object _obj0, Object _obj1)
    {
        // Null-safe comparison: two nulls are equal, and null never equals a non-null value.
        if (_obj0 == null) return (_obj1 == null);
        return (_obj0.equals(_obj1));
    }

    public boolean equalsIgnoreCase(String _str0, String _str1)
    {
        if (_str0 == null) return (_str1 == null);
        return (_str0.equalsIgnoreCase(_str1));
    }

    public static String getIosWebRootDir()
    {
        // The property is cached after the first non-null read. A null result is not cached, so
        // every later call retries the lookup and then throws.
        if (m_iosWebRootDir == null)
        {
            EliEnv env = EliEnv.getInstance();
            m_iosWebRootDir = env.getProperty("ioswebrootdir");
        }

        if (m_iosWebRootDir == null)
                throw new ComponentNotFoundException("IosWebRootDir", "Web Root Directory not found.");

        return m_iosWebRootDir;
    }

    public boolean isNullObject(Object _obj)
    {
        // The empty string counts as missing; whitespace such as " " does not.
        return (_obj == null || "".equals(_obj));
    }

    public boolean isP13nTypeGlobal(String _str)
    {
        // Exact, case-sensitive match against the enum's string form, and the same holds for the
        // role and user checks below. Null gives false.
        return (StdConst.P13nType.GLOBAL.toString().equals(_str));
    }

    public boolean isP13nTypeRole(String _str)
    {
        return (StdConst.P13nType.ROLE.toString().equals(_str));
    }

    public boolean isP13nTypeUser(String _str)
    {
        return (StdConst.P13nType.USER.toString().equals(_str));
    }

    public boolean isPortalAdmin(String _str)
    {
        // Case-insensitive, so "yes" and "Yes" qualify. Null or any other value gives false.
        return "YES".equalsIgnoreCase(_str);
    }


    /**
     * Obtains the absolute (case-sensitive) name of the specified token, if it exists.
     * Cannot use the token directly because the token might not be in the correct case.
     */
    public String getAbsoluteTokenName(String _dataArea, String _token)
    {
        try
        {
            Executable executable = Executable.getInstance(_dataArea, _token);
            if (executable == null) return null;
            return executable.getToken();
        }
        catch (Exception e)
        {
            // Every exception, runtime ones included, is reported as null, which callers treat as
            // "token does not exist".
            return null;
        }
    }


    /**
     * Generates a file name based on the contents of a PersonalizationData object.
     * 
     * Input Parameters: _p13nData - the data supporting a form customization.
     */
    public String getFileName(PersonalizationData _p13nData)
    {
        String token = _p13nData.getToken();
        // No validation is done here. For example, token "ab10" gives "ab10.xml".
        return token + ".xml";
    }

    /**
     * Generates a file name based on the input parameter.
     * 
     * Input Parameters: _token - the name of the form customization
     */
    public String getFileName(String _token)
    {
        return _token + ".xml";
    }


    /**
     * Returns the pathname associated with the parameter data.  Neither the directory
     * path, nor the file name itself are guaranteed to be legitimate values, nor do they
     * guarantee the existence of the file associated with the path.
     * 
     * Input Parameters: _p13nData - the data supporting a form customization.
     */
    public String getPath(PersonalizationData _p13nData)
    {
        String dataArea = _p13nData.getDataArea();
        String type = _p13nData.getType();
        String name = _p13nData.getName();
        String root = getIosWebRootDir();
        // DIRECTORY_DEFAULT already starts with a separator, so with root "/web", data area "prod"
        // and user "u1" the path is "/web//lawson/SmartClient/data/forms/prod/users/u1".
        String directory = m_directory == null ? DIRECTORY_DEFAULT : m_directory;
        String path = root + File.separator + directory + File.separator + dataArea;
        StdConst.P13nType p13nType = StdConst.P13nType.getValue(type);
        switch (p13nType)
        {
            case USER:
                path = path + File.separator + DIRECTORY_USERS + File.separator + name;
                break;
            case ROLE:
                path = path + File.separator + DIRECTORY_ROLES + File.separator + name;
                break;
            case GLOBAL:
                path = path + File.separator + DIRECTORY_GLOBAL;
                break;
            // Any type not listed above yields null instead of a path, so callers must handle
            // null.
            default:
                // unknown type has no path
                return null;
        }
        return path;
    }



    //------------------------------------------------------------------------
    // Public Methods - utilities
    // II. Token or Data Area Related Utility Method(s)
    //------------------------------------------------------------------------

    /**
     * Returns the product line name for a specified data area.
     */
    public String getProductLine(String _dataArea) throws ComponentNotFoundException
    {
        try
        {
            // Any failure of the lookup, whatever its cause, is reported as a missing data area.
            return Dictionary.getProductLineName(_dataArea);
        }
        catch (Exception e)
        {
            throw new ComponentNotFoundException("DataArea", "Data area " + _dataArea
                    + " does not exist.");
        }
    }

    /**
     * Validates whether a file name is legal i.e. cannot contain specified characters 
     * that are considered to attempt to breach file system security.
     * 
     * Input Parameters:  _name - The name of the file being checked.
     * 
     * If the file name is legal, the method does not throw an exception.
     * If the file name is illegal, the method throws an IllegalValueException.
     * If the file name is null or empty, the method throws a RequiredParameterMissingException.
     */
    public void validateName(String _name) throws IllegalValueException, RequiredParameterMissingException
    {
        // Characters rejected in a name: \ / : * ? " < > |. The missing check runs first, so null
        // or "" gives RequiredParameterMissingException, not IllegalValueException.
        String regex = "[\\\\/:*?\"<>|]";
        if (isNullObject(_name)) throw new RequiredParameterMissingException("Name", "Need a file name to process.");

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(_name);
        if (matcher.find()) throw new IllegalValueException("Name", _name,
                "A file name cannot contain:  \\ / : * ? \" < > |");
        // Only a leading ".." is rejected, e.g. ".." or "..x"; "a..b" passes. Slashes are already
        // banned above, so "../x" cannot reach this check.
        if (_name.startsWith("..")) throw new IllegalValueException("Name", _name,
                "File names starting with '..' are not permitted.");
    }

    /**
     * Validates whether a series of file names is legal i.e. each must not contain specified characters
     * that are considered to attempt to breach file system security.
     * 
     * Input Parameters:  _names - The names of the files being checked, delimited if there is more than one name.
     * 
     * If the file names are legal, the method does not throw an exception.
     * If a file name is illegal (or is an empty string), the method throws an IllegalValueException.
     * If the file names are null or empty, the method throws a RequiredParameterMissingException.
     */
    public void validateNames(String _names) throws IllegalValueException, RequiredParameterMissingException
    {
        String regex = "[\\\\/:*?\"<>|]";
        if (isNullObject(_names)) throw new RequiredParameterMissingException("Name", "Need file names to process.");

        Pattern pattern = Pattern.compile(regex);
        // A split limit of 0 drops trailing empty entries, so "a;b;" checks only "a" and "b". An
        // empty entry in the middle or at the start, as in "a;;b", is rejected by the check below.
        String[] names = _names.split(FormUtil.LIST_DELIMITER, 0);
        for (String name : names)
        {
            if (isNullObject(name)) throw new IllegalValueException("Name", name,
                    "A file name cannot be a null or an empty string.");

            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) throw new IllegalValueException("Name", name,
                    "A file name cannot contain:  \\ / : * ? \" < > |");
            if (name.startsWith("..")) throw new IllegalValueException("Name", name,
                    "File names starting with '..' are not permitted.");
        }
    }

    /**
     * Validates and fixes, if necessary, the token case in a personalization data object.
     * Cannot use the token directly because the token might not be in the correct case.
     * 
     * Input Parameters:  _p13nData - Personalization data object being validated.
     * 
     * Returns an updated personalization data object if the method has corrected the object.
     * If no correction was necessary, the method returns the param _p13nData.
     * 
     * If the token does not exist, the method throws ComponentNotFoundException.
     */
    public PersonalizationData validateToken(PersonalizationData _p13nData) throws ComponentNotFoundException
    {
        // A lookup failure and an unknown token both arrive here as null and raise the same
        // exception.
        String absoluteName = getAbsoluteTokenName(_p13nData.getDataArea(), _p13nData.getToken());
        if (isNullObject(absoluteName)) throw new ComponentNotFoundException("Token", "Token "
                + _p13nData.getToken() + " does not exist on " + _p13nData.getDataArea() + ".");
        // Replace specified token name with absolute token name, if necessary.
        if (!equals(absoluteName, _p13nData.getToken()))
        {
            PersonalizationDataImpl p13nData = new PersonalizationDataImpl(_p13nData);
            p13nData.setToken(absoluteName.toLowerCase());
            return p13nData;
        }
        return _p13nData;
    }


    /**
     * Validates and fixes, if necessary, the token case in a personalization data object.
     * Cannot use the tokens directly because the tokens might not be in the correct case.
     * 
     * Input Parameters:  _p13nData - Personalization data object being validated.
     * 
     * Returns an updated personalization data object.
     * 
     * If a token does not exist, the method throws ComponentNotFoundException.
     */
    public PersonalizationData validateTokens(PersonalizationData _p13nData) throws ComponentNotFoundException
    {
        String absoluteName = null;    // token name's absolute name
        String str = null;              // returned token name
        String tokenNames = null;

        String dataArea = _p13nData.getDataArea();
        // Same split rule as validateNames: trailing empty entries are dropped before lookup.
        String[] tokens = _p13nData.getToken().split(FormUtil.LIST_DELIMITER, 0);
        for (String token : tokens)
        {
            absoluteName = getAbsoluteTokenName(dataArea, token);
            if (isNullObject(absoluteName)) throw new ComponentNotFoundException("Token", "Token "
                    + token + " does not exist on " + dataArea + ".");
            // Replace invalid token name with absolute token name, if necessary.
            str = equals(absoluteName, token) ? token : absoluteName.toLowerCase();
            tokenNames = tokenNames == null ? str : tokenNames + FormUtil.LIST_DELIMITER + str;
        }

        // Unlike the single-token version, a new copy is always returned, even when no token
        // changed.
        PersonalizationDataImpl p13nData = new PersonalizationDataImpl(_p13nData);
        p13nData.setToken(tokenNames);
        return p13nData;
    }


    /**
     * Validates and fixes, if necessary, the token case in a list personalization data object.
     * Cannot use the token directly because the token might not be in the correct case.
     * 
     * Input Parameters:  _p13nList - Personalization data object list being validated.
     * 
     * Returns an updated personalization data list object if the method has corrected the object.
     * If no correction was necessary, the method returns the param _p13nList.
     * 
     * If the token does not exist, the method throws ComponentNotFoundException.
     */
    public ListPersonalizationData validateToken(ListPersonalizationData _p13nList) throws ComponentNotFoundException
    {
        // Same rule as the single-token PersonalizationData version: a lookup failure means the
        // token does not exist.
        String absoluteName = getAbsoluteTokenName(_p13nList.getDataArea(), _p13nList.getToken());
        if (isNullObject(absoluteName)) throw new ComponentNotFoundException("Token", "Token "
                + _p13nList.getToken() + " does not exist on " + _p13nList.getDataArea() + ".");
        // Replace specified token name with absolute token name, if necessary.
        if (!equals(absoluteName, _p13nList.getToken()))
        {
            // A copy carries the lowercased lookup name; the input list object is left unchanged.
            ListPersonalizationDataImpl p13nList = new ListPersonalizationDataImpl(_p13nList);
            p13nList.setToken(absoluteName.toLowerCase());
            return p13nList;
        }
        return _p13nList;
    }


    /**
     * Validates and fixes, if necessary, the token case in a list personalization data object.
     * Cannot use the tokens directly because the tokens might not be in the correct case.
     * 
     * Input Parameters:  _p13nList - Personalization data object list being validated.
     * 
     * Returns an updated personalization data object list.
     * 
     * If a token does not exist, the method throws ComponentNotFoundException.
     */
    public ListPersonalizationData validateTokens(ListPersonalizationData _p13nList) throws ComponentNotFoundException
    {
        String absoluteName = null;    // token name's absolute name
        String str = null;              // returned token name
        String tokenNames = null;

        String dataArea = _p13nList.getDataArea();
        // Tokens are split as in validateNames, and trailing empty entries are dropped.
        String[] tokens = _p13nList.getToken().split(FormUtil.LIST_DELIMITER, 0);
        for (String token : tokens)
        {
            absoluteName = getAbsoluteTokenName(dataArea, token);
            if (isNullObject(absoluteName)) throw new ComponentNotFoundException("Token", "Token "
                    + token + " does not exist on " + dataArea + ".");
            // Replace invalid token name with absolute token name, if necessary.
            str = equals(absoluteName, token) ? token : absoluteName.toLowerCase();
            tokenNames = tokenNames == null ? str : tokenNames + FormUtil.LIST_DELIMITER + str;
        }

        // A new copy is always returned, even when every token kept its spelling.
        ListPersonalizationDataImpl p13nList = new ListPersonalizationDataImpl(_p13nList);
        p13nList.setToken(tokenNames);
        return p13nList;
    }




    //------------------------------------------------------------------------
    // Private Data
    //------------------------------------------------------------------------
    private static String m_iosWebRootDir = null;
    /**
     * When non-null, getPath uses this instead of DIRECTORY_DEFAULT.
     */
    private static String m_directory = null;    // overrides DIRECTORY_DEFAULT when set


    public @interface TODO
    {
        String who();

        String what();

        String when();
    }

}
