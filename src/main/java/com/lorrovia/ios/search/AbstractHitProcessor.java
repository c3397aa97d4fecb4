package com.lorrovia.ios.search;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.search.deploy.ConcatenationMetaField;
import com.lorrovia.ios.search.deploy.ContextGroup;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.NavigationLinkDefinition;
import com.lorrovia.ios.search.deploy.S3FormLink;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.ios.search.deploy.TableMetaField;
import com.lorrovia.search.client.NavigationLink;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shared base for hit processors that resolve a table-backed indexable definition into its data
 * area, table, dictionary and file info once, at construction.
 */
public class AbstractHitProcessor
{
	protected static final Log LOG = LogFactory.getLog(AbstractHitProcessor.class);
	
	protected S3UserData m_userData;
	protected final String m_dataArea;
	protected final String m_tableName;
	protected final Dictionary m_dictionary;
	protected final FileInfo m_fileInfo;
	protected final String m_definitionId;
	protected final AbstractIndexableDefinition m_indexableDefinition;
	private Map<NavigationLinkDefinition,Collection<String>> m_navLinkFieldNames;
	
	public AbstractHitProcessor(IndexableDefinition def)
	{
		// Only AbstractIndexableDefinition carries the table name and data area read below, so any
		// other definition type is rejected up front.
		if ( !(def instanceof AbstractIndexableDefinition) )
			throw new IllegalArgumentException("Indexable definition " + def.getId() + " does not implement AbstractIndexableDefinition");
		
		m_indexableDefinition = (AbstractIndexableDefinition)def;
		m_tableName = m_indexableDefinition.getTableName();
		m_dataArea = m_indexableDefinition.getDataArea();
		m_definitionId = m_indexableDefinition.getId();
		
		m_navLinkFieldNames = new HashMap<NavigationLinkDefinition,Collection<String>>();
		
		// Both lookup failures become HitProcessingException, which this constructor throws
		// without declaring, so construction fails unchecked.
		try
		{
			m_dictionary = Dictionary.getDictionary( m_dataArea );
			m_fileInfo = m_dictionary.getFileInfo( m_tableName );
		}
		catch ( DictionaryNotFoundException e )
		{
			throw new HitProcessingException("TableHitProcessor: Unable to get dictionary for data area " + m_dataArea, e);
		}
		catch ( FileInfoNotFoundException e )
		{
			throw new HitProcessingException("TableHitProcessor: Unable to find table " + m_tableName, e);
		}
	}
	
	/**
	 *	Method used to retrieve the set of field values that correspond
	 *  to the specified set of {@link TableMetaField}s.
	 *  
	 *  @param fields A List of {@link TableMetaField}s
	 *  @param rowDataMap A Map of field name/value pairs
	 *  @return A Map of display name (label, or field name if no label)
	 *  to the field value within the provided row of data.
	 */
	protected Map<String,String> getFieldValues( List<DefinitionField> fields, Map<String,String> rowDataMap )
	{
		Map<String,String> descFields = new LinkedHashMap<String,String>();
		StringBuilder valueBuilder = new StringBuilder();
		
		// Every field must be a TableMetaField; the cast inside this loop throws
		// ClassCastException otherwise.
		for ( DefinitionField field : fields )
		{
			// get the value from the data
			valueBuilder.append( getFieldValue((TableMetaField)field, rowDataMap) );

			// add it to our properties map, use the label as the key, if available
			String displayName = field.getLabel();
			if ( StringUtils.isEmpty(displayName) )
				displayName = field.getName();
			
			// The LinkedHashMap keeps field order. A repeated display name overwrites the earlier
			// value but keeps its original position.
			descFields.put( displayName, valueBuilder.toString() );

			// clear the buffer
			valueBuilder.setLength(0);
		}
		
		return descFields;
	}

	private String getFieldValue( TableMetaField field, Map<String,String> rowDataMap )
	{
		// A concatenation is resolved recursively, left member then right, with no separator
		// between the parts.
		if ( field instanceof ConcatenationMetaField )
		{
			StringBuilder b = new StringBuilder();
			b.append( getFieldValue(((ConcatenationMetaField)field).getLeftMember(),rowDataMap) );
			b.append( getFieldValue(((ConcatenationMetaField)field).getRightMember(),rowDataMap) );
			return b.toString();
		}
		else
			return rowDataMap.get( field.getName() );
	}

	/**
	 *  Find the context group of the highest-ordered element among the fields provided.
	 */
	protected ContextGroup getContextGroup( List<String> fieldNames )
	{
		List<TableElementDefinition> elements = new ArrayList<TableElementDefinition>();
		
		for ( String fieldName : fieldNames )
		{
			elements.add((TableElementDefinition) m_indexableDefinition.getElementDefinition(fieldName));
		}
		
		// Relies on the natural ordering of TableElementDefinition, so the last element after
		// sorting is the highest-ordered one. fieldNames must not be empty, or get(-1) below
		// throws.
		Collections.sort(elements);
		
		IndexableElementDefinition highestElem = elements.get(elements.size() - 1);
		ContextGroup group = m_indexableDefinition.getContextGroup(highestElem.getName());
		
		if ( LOG.isDebugEnabled() )
			LOG.debug( "Using context group from element " + highestElem.getName() );
		
		return group;
	}

	public String createDescription( Map<String,String> rowData, List<DefinitionField> fields, String pattern )
	{
		SearchHitDescription desc = null;
		
		Map<String,String> fieldVals = getFieldValues(fields, rowData);
		
		if ( pattern != null )
			desc = new ParameterizedHitDescription(pattern, fieldVals);
		else
			desc = new ConcatPropertyHitDescription(fieldVals);
		
		return desc.getDescription();
	}

	protected TableRowDao getRowDaoInstance( S3UserData userData )
	{
		// populate the builder
		TableRowDao.Builder builder = gatherRequiredData(userData);
		
		// build our TableRowDao instance
		return builder.build();
	}
	
	/**
	 * Subclasses can override this to set more on the builder; getRowDaoInstance builds whatever
	 * builder is returned here.
	 */
	protected TableRowDao.Builder gatherRequiredData( S3UserData userData )
	{
		TableRowDao.Builder builder = TableRowDao.Builder.newBuilder();
		
		builder.setDataArea( m_dataArea );
		builder.setEnvName( "dev901" );
		builder.setTableName( m_tableName );
		builder.setUserId( userData.getId() );
		
		return builder;
	}

	protected Collection<NavigationLink> getNavLinks( ContextGroup group, Map<String,String> rowData )
	{
		if ( LOG.isTraceEnabled() )
			LOG.trace( "Getting navigation links: definition=" + m_definitionId );
		
		List<NavigationLink> links = new ArrayList<NavigationLink>();

		List<NavigationLinkDefinition> linkDefs = group.getNavigationLinks();
		for ( NavigationLinkDefinition navDef : linkDefs )
		{
			// get the list of fields from which to pull values
			Collection<String> fields = getNavLinkFieldNames( navDef );
			
			// create a form link from this navigation definition info
			S3FormLink link = new S3FormLink( navDef.getId(), navDef.getName() );
			
			for ( String field : fields )
				link.addProperty( field, rowData.get(field) );
			
			links.add( link );
		}

		return links;
	}

	/**
	 * Field names are computed once per NavigationLinkDefinition and cached for the life of this
	 * processor, keyed by the definition's equals/hashCode.
	 */
	private Collection<String> getNavLinkFieldNames( NavigationLinkDefinition navDef )
	{
		Collection<String> names = m_navLinkFieldNames.get(navDef);
		if ( names == null )
		{
			names = getNamesFromDefinitionFields(navDef.getFields());
			m_navLinkFieldNames.put(navDef, names);
		}
		return names;
	}

	/**
	 *	Method used to retrieve the set of field names that correspond
	 *  to the specified set of {@link TableMetaField}s.
	 * 
	 *  @param fields A List of {@link TableMetaField}s
	 *  @return A List of Strings, which are the names of the fields represented
	 *  by the provided list of fields.
	 */
	protected Collection<String> getNamesFromDefinitionFields( List<DefinitionField> fields )
	{
		List<String> values = new ArrayList<String>();

		for ( DefinitionField field : fields )
		{
			values.addAll(getNameFromDefinitionField(field));
		}

		return values;
	}

	private List<String> getNameFromDefinitionField( DefinitionField field )
	{
		List<String> nameList = new ArrayList<String>();
		
		// Flattens a concatenation tree depth-first, left to right. For example, concat(A,
		// concat(B, C)) gives [A, B, C].
		if ( field instanceof ConcatenationMetaField )
		{
			ConcatenationMetaField cmf = (ConcatenationMetaField)field;
			nameList.addAll(getNameFromDefinitionField(cmf.getLeftMember()));
			nameList.addAll(getNameFromDefinitionField(cmf.getRightMember()));
		}
		else
			nameList.add( field.getName() );
		
		return nameList;
	}
}
