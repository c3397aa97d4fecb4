/*
 * Names the files behind a form rule collection: a base binary file SYSTEMCODE.SrMap under the
 * file-system path, a separate file for a language other than the default, and an XML file beside
 * whichever binary file applies.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.util.eli.LawsonLocale;

import java.io.File;

public class FormRuleCollectionKey extends RuleCollectionKey
{

    public FormRuleCollectionKey(String productLine, String collectionName, String locale)
    {
	super(productLine, collectionName, locale);
    }

    @Override
    public String getBinaryFileAbsoluteName()
    {
	String language = getLanguage();
	// if language is populated and not the language for the default
	// locale, we'll use a different file
	if (language != null && ! language.equals(LawsonLocale.DEFAULT.getLanguage()))
	{
	    StringBuffer binaryFileName = getFileSystemPath();
	    // Example: system code AP and language fr give path + "AP.SrMap.L" + separator + "fr"; a
	    // null or default language falls through to path + "AP.SrMap".
	    binaryFileName.append(getSystemCode()).append(".SrMap.L").append(File.separator).append(language);

	    return binaryFileName.toString();
	}

	// else just use the base file
	return getBinaryBaseFileAbsoluteName();
    }

    @Override
    public String getBinaryBaseFileAbsoluteName()
    {
	StringBuffer binaryFileName = getFileSystemPath();
	binaryFileName.append(getSystemCode()).append(".SrMap");
	return binaryFileName.toString();
    }

    public String getXmlFileAbsoluteName()
    {
	StringBuffer name = new StringBuffer(getBinaryFileAbsoluteName());

	name.append(".xml");
	return name.toString();
    }
}
