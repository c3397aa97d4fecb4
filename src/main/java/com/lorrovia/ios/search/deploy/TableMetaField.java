/*
 * Base for a named field of a table definition. The name is fixed at construction, the label is
 * set later from within the package, and subclasses supply the database field name.
 */
package com.lorrovia.ios.search.deploy;

public abstract class TableMetaField implements DefinitionField
{

	/**
	 * TableMetaFieldFactory looks for these separators in a raw name to pick the subclass.
	 */
	public static final String CONCATENATION_INDICATOR = ":";
	public static final String RELATION_INDICATOR = ".";

	private String m_label;
	private final String m_name;

	protected TableMetaField(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public String getLabel()
	{
		return m_label;
	}

	public abstract String getDBFieldName();

	void setLabel(String label)
	{
		m_label = label;
	}
}
