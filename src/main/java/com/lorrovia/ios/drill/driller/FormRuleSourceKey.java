/*
 * Points the form rule file names at the product line's source directory, lawdir/<product
 * line>/<system code>src/ in lower case, and names the XML source file there.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.rdtech.util.Lawson;

import java.io.File;

public class FormRuleSourceKey extends FormRuleCollectionKey
{

    public FormRuleSourceKey(String productLine, String collectionName, String locale)
    {
	super(productLine, collectionName, locale);
    }

    @Override
    protected StringBuffer getFileSystemPath()
    {
	return new StringBuffer (Lawson.lawdir + File.separator + getProductLine().toLowerCase() + File.separator +
				 getSystemCode().toLowerCase() + "src" + File.separator);
    }

    public String getXmlSourceAbsoluteName()
    {
	StringBuffer name = new StringBuffer(getFileSystemPath());

	// Example: product line PROD and system code AP give <lawdir>/prod/apsrc/AP.sr.xml.
	name.append(getSystemCode()).append(".sr.xml");
	return name.toString();
    }
}
