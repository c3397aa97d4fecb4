package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.managed.DefaultIndexableDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the most common functionality needed for constructing iOS specific 
 * indexable definitions.
 */
public class AbstractIndexableDefinition extends DefaultIndexableDefinition {

	/** Serialization version identifier. */
	private static final long serialVersionUID = 1L;

	/** List of context groups */ 
	protected List<ContextGroup> m_contextGroups = new ArrayList<ContextGroup>();

	/** Map containing field (column) names as key */ 
	protected Map<String, ContextGroup> m_elementMap = new HashMap<String, ContextGroup>();

	/** FilterBuilder instance */ 
	protected FilterBuilder m_filterBuilder = new FilterBuilder();

	/** Name of table to be indexed */
	protected String m_tableName;
	
	/** The name of the data area that should be accessed by the security service */
	protected String m_dataArea;
	
	/** The name of the index that will be used to hold this definition */
	protected String m_indexName;


	/**
	 * @param id    definition id (name, code, etc).
	 * @param type  type of Indexable definition.
	 */
	public AbstractIndexableDefinition(String id, String type) {
		super(id, type);
	}
	
	/**
	 * @return the complete list of all definitions of all elementDefinitions
	 * managed by this Indexable definition.
	 * @see com.lorrovia.search.client.managed.DefaultIndexableDefinition#getElementDefinitions()
	 */
	@Override
	public IndexableElementDefinition[] getElementDefinitions() {
		ArrayList<IndexableElementDefinition> list = new ArrayList<IndexableElementDefinition>();
		for (ContextGroup cg : m_contextGroups) {
			list.addAll(cg.getElementDefinitions());
		}
		return list.toArray(new IndexableElementDefinition[list.size()]);
	}
	
	/**
	 * @return  the element definition with the supplied name, taken from the
	 *          context group that contains it.
	 * @param   elementName  name of the element to be searched for.
	 */
	public IndexableElementDefinition getElementDefinition(String elementName) {
		return  m_elementMap.get(elementName).getElementDefinition(elementName);
	}
	
	/**
	 * @param elementName - element name to get the definition for.
	 * @return the context group that contains the defintion of the desired element.
	 */
	public ContextGroup getContextGroup(String elementName) {
		return m_elementMap.get(elementName);
	}
	
	/**
	 * @return the complete list of context groups for the definition.
	 */
	public List<ContextGroup> getContextGroups() {
		return m_contextGroups;
	}
	
	/**
	 * @return the complete list of all navigation links from the definition.
	 */
	public List<NavigationLinkDefinition> getNavigationLinks() {
		ArrayList<NavigationLinkDefinition> list = new ArrayList<NavigationLinkDefinition>();
		for (ContextGroup cg : m_contextGroups) {
			list.addAll(cg.getNavigationLinks());
		}
		return list;
	}
	
	/**
	 * @return the table name associated with the definition.
	 */
	public String getTableName() {
		return m_tableName;
	}
	
	/**
	 * @return the description fields for the definition.
	 */
	public List<DefinitionField> getDescriptionFields() {
		ArrayList<DefinitionField> list = new ArrayList<DefinitionField>();
		for (ContextGroup cg : m_contextGroups) {
			list.addAll(cg.getDescriptionFields());
		}
		return list;
	}
	
	/**
	 * Adds a context group to the context groups container.
	 * 
	 * @param contextGroup
	 */
	protected void addContextGroup(ContextGroup contextGroup) {
		m_contextGroups.add(contextGroup);
		// Maintain reference to context group per definition field name.
		List<IndexableElementDefinition> elements = contextGroup.getElementDefinitions();
		for (IndexableElementDefinition element : elements) {
			m_elementMap.put(element.getName(), contextGroup);
		}
	}
	
	public void clearElementDefinitions() {
	    throw new UnsupportedOperationException("Method not implemented"); 
	}

	/**
	 * Gets the {@code FilterBuilder} associated with this 
	 * {@code AbstractIndexableDefinition}.
	 * 
	 * @return the {@code FilterBuilder}
	 */
	public FilterBuilder getFilterBuilder() {
		return m_filterBuilder;
	}
	
	/**
	 * Sets the supplied {@code FilterBuilder} into this
	 * {@code AbstractIndexableDefinition}.
	 * 
	 * @param filterBuilder the {@code FilterBuilder} to be set
	 */
	void setFilterBuilder(FilterBuilder filterBuilder) {
		m_filterBuilder = filterBuilder;
	}

	/**
	 * @return the name of the data area that should be accessed by the security service
	 */
	public String getDataArea() {
		return m_dataArea;
	}
	
	/**
	 * @param dataArea - the name of the data area to use in the security context
	 */
	public void setDataArea(String dataArea) {
		m_dataArea = dataArea;
	}
	
	
	/**
	 * @return the detail fields for the definition.
	 */
	public List<DefinitionField> getDetailFields() {
		ArrayList<DefinitionField> list = new ArrayList<DefinitionField>();
		for (ContextGroup cg : m_contextGroups) {
			list.addAll(cg.getDetailFields());
		}
		return list;
	}
	
	/**
	 * Gets the index name.
	 * 
	 * @return the index name
	 */
	public String getIndexName() {
	    return m_indexName;
	}

}
