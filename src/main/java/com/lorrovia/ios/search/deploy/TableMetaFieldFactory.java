/*
 * Builds a TableMetaField subclass from a raw field name or from XML attributes. A name containing
 * ':' becomes a ConcatenationMetaField. Otherwise a name containing '.' becomes a
 * RelatedMetaField, and anything else becomes a SimpleTableMetaField.
 */
package com.lorrovia.ios.search.deploy;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;

public class TableMetaFieldFactory
{

	private TableMetaFieldFactory()
	{
		//private constructor
	}

	static TableMetaField createTableMetaField(String rawName)
	{
		// The colon is tested first, so a name such as "a.b:c" becomes a concatenation rather than
		// a relation.
		if (rawName.indexOf(TableMetaField.CONCATENATION_INDICATOR) != -1)
		{
			return new ConcatenationMetaField(rawName);
		}
		else if (rawName.indexOf(TableMetaField.RELATION_INDICATOR) != -1)
		{
			return new RelatedMetaField(rawName);
		}
		else
		{
			return new SimpleTableMetaField(rawName);
		}
	}

	static TableMetaField createTableMetaField(Attributes attributes)
	{

		String name = attributes.getValue("name");

		if (StringUtils.isBlank(name))
		{
			throw new IllegalArgumentException("name attribute must identify a db field");
		}

		TableMetaField field = TableMetaFieldFactory.createTableMetaField(name);

		// SAX returns null for an absent attribute, so the label may be null.
		field.setLabel(attributes.getValue("label"));

		return field;
	}

}
