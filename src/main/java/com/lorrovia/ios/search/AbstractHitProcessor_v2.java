/*
 * Turns repository hits for one indexable table definition into search hits, after checking the
 * user's access to that table through a security runtime that is borrowed for each call. The
 * constructor resolves the dictionary, the table metadata and a row DAO. processHits borrows the
 * runtime, checks a cached table prediction, hands each hit to the subclass's processHit, and
 * returns the runtime in a finally block. The helpers build descriptions, details and navigation
 * links. Link field values are converted from the user's display format back into stored form,
 * using the date and time settings in the user profile.
 */
package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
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
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.lawrm.util.RMUserApis;
import com.lorrovia.lawsec.api.LawsonSecurity;
import com.lorrovia.lawsec.api.LawsonSecurityRuntime;
import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.search.client.NavigationLink;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractHitProcessor_v2
{
	@SuppressWarnings("unused")
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/AbstractHitProcessor_v2.java,v 1.1.2.1.2.1 2010/03/25 16:53:19 devuser Exp $";
	
	private static final Log s_log = LogFactory.getLog( AbstractHitProcessor_v2.class );
	
	protected final UserProfile m_userProfile;
	protected final String m_userId;
	protected final String m_dataArea;
	protected final String m_tableName;
	protected final Dictionary m_dictionary;
	protected final FileInfo m_fileInfo;
	protected final String m_definitionId;
	protected final AbstractIndexableDefinition m_indexableDefinition;
	/**
	 * Resolved field names for each navigation link definition, filled lazily by
	 * getNavLinkFieldNames, so each definition's field tree is walked once per processor instance.
	 */
	private Map<NavigationLinkDefinition,Collection<String>> m_navLinkFieldNames;
	/**
	 * Table predictions keyed by table name and filled by getTablePrediction. The map outlives
	 * each borrowed runtime, so a prediction fetched in one processHits call is reused by later
	 * calls on this instance.
	 */
	protected Map<String, PredictionResult> m_tablePredictionsCollection;
	protected Map<String, PredictionResult> m_elementPredictionsCollection;
	/**
	 * Set only while processHits runs: it is borrowed at the start, then returned and cleared in
	 * the finally block, so anything that reads it must be called inside that window.
	 */
	protected LawsonSecurityRuntime m_securityRuntime;
	protected TableRowDao_v2 m_tableRowDao;
	
	/**
	 * Pairs an access value reported by the security runtime with a set of restricted field names,
	 * which starts empty; the no-argument constructor uses an access value of 5.
	 */
	protected class PredictionResult
	{
		int access;
		Set<String> restrictedFields;
		
		PredictionResult( int access )
		{
			this.access = access;
			this.restrictedFields = new HashSet<String>();
		}
		
		PredictionResult()
		{
			this( 5 );
		}
	};
	
	/**
	 * Throws IllegalArgumentException for definitions that are not AbstractIndexableDefinition,
	 * and HitProcessingException when the user id, dictionary or table info cannot be obtained.
	 */
	public AbstractHitProcessor_v2( IndexableDefinition def, UserProfile userProfile )
	{
		if ( !(def instanceof AbstractIndexableDefinition) )
			throw new IllegalArgumentException( "Indexable definition " 
					+ def.getId() 
					+ " does not implement AbstractIndexableDefinition" );
		m_userProfile = userProfile;
		try
		{
			m_userId = m_userProfile.getId();
		}
		catch ( AgentException e )
		{
			throw new HitProcessingException( "Unable to get user id.", e );
		}
		
		m_indexableDefinition = (AbstractIndexableDefinition)def;
		m_tableName = m_indexableDefinition.getTableName();
		m_dataArea = m_indexableDefinition.getDataArea();
		m_definitionId = m_indexableDefinition.getId();
		
		m_navLinkFieldNames = new HashMap<NavigationLinkDefinition,Collection<String>>();
		
		// Create reusable Maps to cache restricted tables and fields for this user.
		m_tablePredictionsCollection = new HashMap<String, PredictionResult>();
		m_elementPredictionsCollection = new HashMap<String, PredictionResult>();
		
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
		
		// Built last because getRowDaoInstance reads m_dataArea and m_tableName, which must
		// already be assigned.
		m_tableRowDao = getRowDaoInstance( m_userProfile );
	}

	public List<SearchHit> processHits( List<RepositoryHit> hitsToProcess )
			throws RemoteClientException
	{
		if ( s_log.isTraceEnabled() )
			s_log.trace( "Processing hits: " + "user=" + m_userId );
		
		List<SearchHit> searchHits = new ArrayList<SearchHit>();
		try
		{
			// A user who fails checkLS gets an empty list and no hit is processed; the finally
			// block still runs but finds no runtime to return.
			if ( !RMUserApis.checkLS(m_userId) )
			{
				s_log.error( "User is not an LS user: " + m_userId );
				// Return an empty search result because the user is not an LS User.
				return new ArrayList<SearchHit>( 0 );
			}

			// Fetch us the security runtime
			if ( s_log.isDebugEnabled() )
				s_log.debug( "initializing securityRuntime" );
			try
			{
				// The runtime is tied to this user and data area; getTablePrediction below depends
				// on it being set.
				m_securityRuntime = LawsonSecurity.borrowRuntime( m_userId, m_dataArea );
			}
			catch (LocalizedException e1)
			{
				throw new HitProcessingException( "unable to get security runtime", e1);
			}
			
			// Check to see if we have access to the table, if so, process otherwise skip
			if ( getTablePrediction( m_tableName ).access != 4 )
			{
				for ( RepositoryHit hit : hitsToProcess )
				{
					SearchHit searchHit = processHit( hit );
					if ( searchHit != null )
						searchHits.add( searchHit );
				}
			}
		}
		catch ( Exception e )
		{
			// Every exception from the steps above, HitProcessingException included, reaches the
			// caller wrapped in RemoteClientException.
			throw new RemoteClientException( "processHits: Exception occurred.", e );
		}
		finally
		{
			if ( s_log.isDebugEnabled() )
				s_log.debug( "releasing securityRuntime" );
			// The null check covers the early return and a failed borrow; clearing the field stops
			// a returned runtime from being used by later calls.
			if ( m_securityRuntime != null )
			{
				LawsonSecurity.returnRuntime( m_securityRuntime );
				m_securityRuntime = null;
			}
		}
		return searchHits;
	}

	/**
	 * Asks the runtime only on the first request for a table name and returns the cached result
	 * after that. The first call therefore requires m_securityRuntime to be set, which holds only
	 * inside processHits.
	 */
	protected PredictionResult getTablePrediction( String tableName ) throws IosSecurityException
	{
		if ( !m_tablePredictionsCollection.containsKey( tableName ) )
		{
			try
			{
				m_tablePredictionsCollection.put( tableName, new PredictionResult( m_securityRuntime.getTableRestrictionType( tableName, "I" ) ) );
			}
			catch ( LocalizedException e )
			{
				throw new HitProcessingException( "unable to get table restriction prediction", e );
			}
		}
		return m_tablePredictionsCollection.get( tableName );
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
		
		// Sorting uses TableElementDefinition's natural order, so the last element is the highest.
		// fieldNames must be non-empty, because an empty list makes elements.get(-1) throw
		// IndexOutOfBoundsException.
		Collections.sort(elements);
		
		IndexableElementDefinition highestElem = elements.get(elements.size() - 1);
		ContextGroup group = m_indexableDefinition.getContextGroup(highestElem.getName());
		
		if ( s_log.isDebugEnabled() )
			s_log.debug( "Using context group from element " + highestElem.getName() );
		
		return group;
	}

	/**
	 * Called once per repository hit inside processHits while the security runtime is held;
	 * returning null leaves that hit out of the results.
	 */
	protected abstract SearchHit processHit( RepositoryHit hit );
	
	/**
	 * Values are keyed by label, or by field name when the label is empty. A non-null pattern
	 * selects ParameterizedHitDescription; otherwise ConcatPropertyHitDescription is used.
	 */
	protected String createDescription( Map<String,String> rowData, List<DefinitionField> fields, String pattern )
	{
		SearchHitDescription desc = null;
		
		Map<String,String> fieldVals = getFieldValues(fields, rowData);
		
		if ( pattern != null )
			desc = new ParameterizedHitDescription(pattern, fieldVals);
		else
			desc = new ConcatPropertyHitDescription(fieldVals);
		
		return desc.getDescription();
	}
	
	/**
	 * Works like createDescription, except that without a pattern the values go to
	 * PropertiesOnlyHitDescription.
	 */
	protected String createDetails( Map<String, String> rowDataMap, List<DefinitionField> fields,
			String pattern )
	{
		SearchHitDescription details = null;

		Map<String, String> fieldVals = getFieldValues( fields, rowDataMap );

		if ( pattern != null )
			details = new ParameterizedHitDescription( pattern, fieldVals );
		else
			details = new PropertiesOnlyHitDescription( fieldVals );

		return details.getDescription();
	}

	
	/**
	 * Each link definition in the group becomes an S3FormLink. Its properties map every leaf field
	 * name of the link to the row value, converted to stored form by getNavigationFieldValue.
	 */
	protected Collection<NavigationLink> getNavLinks( ContextGroup group, Map<String,String> rowData )
	{
		if ( s_log.isTraceEnabled() )
			s_log.trace( "Getting navigation links: definition=" + m_definitionId );
		
		List<NavigationLink> links = new ArrayList<NavigationLink>();

		List<NavigationLinkDefinition> linkDefs = group.getNavigationLinks();
		for ( NavigationLinkDefinition navDef : linkDefs )
		{
			// get the list of fields from which to pull values
			Collection<String> fields = getNavLinkFieldNames( navDef );
			
			// create a form link from this navigation definition info
			S3FormLink link = new S3FormLink( navDef.getId(), navDef.getName() );
			
			for(String fieldName : fields)
			{
				String rawFieldValue = getNavigationFieldValue(fieldName,rowData.get(fieldName));
				link.addProperty( fieldName, rawFieldValue );
 			}
			
			
			links.add( link );
		}

		return links;
	}

	/**
	 * Flattens concatenation fields into their leaf names in left-to-right order, keeping
	 * duplicates.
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

	private Map<String, String> getFieldValues( List<DefinitionField> fields, Map<String, String> rowDataMap )
	{
		// LinkedHashMap keeps the fields in definition order. If two fields share a display name,
		// the later value replaces the earlier one but keeps the earlier position.
		Map<String, String> descFields = new LinkedHashMap<String, String>();
		StringBuilder valueBuilder = new StringBuilder();

		for ( DefinitionField field : fields )
		{
			// get the value from the data
			valueBuilder.append( getFieldValue( (TableMetaField) field,
					rowDataMap ) );

			// add it to our properties map, use the label as the key, if
			// available
			String displayName = field.getLabel();
			if ( StringUtils.isEmpty( displayName ) )
				displayName = field.getName();

			descFields.put( displayName, valueBuilder.toString() );

			// clear the buffer
			valueBuilder.setLength( 0 );
		}

		return descFields;
	}

	private String getFieldValue( TableMetaField field, Map<String, String> rowDataMap )
	{
		// Concatenations recurse on both members. For example, leaves A and B holding "12 " and
		// "X" give "12X", because each leaf value is trimmed before joining.
		if ( field instanceof ConcatenationMetaField )
		{
			StringBuilder b = new StringBuilder();
			b.append( getFieldValue(
					((ConcatenationMetaField) field).getLeftMember(),
					rowDataMap ) );
			b.append( getFieldValue(
					((ConcatenationMetaField) field).getRightMember(),
					rowDataMap ) );
			return b.toString();
		}
		else
			return rowDataMap.get( field.getName() ).trim();
	}

	private TableRowDao_v2 getRowDaoInstance( UserProfile userProfile )
	{
		// The DAO is scoped to this processor's data area and table and to the user's profile.
		TableRowDao_v2.Builder builder = TableRowDao_v2.newBuilder();
		
		builder.setDataArea( m_dataArea );
		builder.setTableName( m_tableName );
		builder.setUserProfile( userProfile );
		
		return builder.build();
	}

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
	 * Recursion visits left before right, so a concatenation of A with a concatenation of B and C
	 * yields [A, B, C].
	 */
	private List<String> getNameFromDefinitionField( DefinitionField field )
	{
		List<String> nameList = new ArrayList<String>();
		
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
	
	private String getNavigationFieldValue( String fieldName, String fieldValue )
	{
		String rawFieldValue = null;
		
		// The table's dictionary entry for the field decides the conversion; the checks are tried
		// in order date, time, numeric, then alpha or alphanumeric.
		FieldInfo fieldInfo = m_fileInfo.getFieldInfo(fieldName);
		
		// Convert the fieldValue into its raw stored form depending on field type
		// and the user's localized settings
		if(fieldInfo.isDate())
		{
			if(StringUtils.isBlank(fieldValue))
			{
				// A blank date becomes "0000" left-padded with zeros to the field size, so size 8
				// gives "00000000"; leftPad returns values already at least that long unchanged.
				rawFieldValue = padNumericFieldToSize( "0000",fieldInfo.getSize() );
			}
			else
			{
				rawFieldValue = unformatDateField(fieldValue);
			}
		}
		else if(fieldInfo.isTime())
		{
			if(StringUtils.isBlank(fieldValue))
			{
				rawFieldValue = padNumericFieldToSize( "0000",fieldInfo.getSize() );
			}
			else
			{
				rawFieldValue = unformatTimeField(fieldValue);
			}
		}
		else if(fieldInfo.isNumeric())
		{
			// Numeric values are zero-filled on the left, so "42" with size 5 becomes "00042".
			rawFieldValue = padNumericFieldToSize( fieldValue,fieldInfo.getSize() );
		}
		else if(fieldInfo.isAlpha() || fieldInfo.isAlphaNumeric())
		{
			// Alpha values are space-filled on the right, so "AB" with size 5 becomes "AB"
			// followed by three spaces.
			rawFieldValue = padAlphaFieldToSize( fieldValue,fieldInfo.getSize() );
		}
		else
		{
			// Fields of any other type pass through unchanged.
			rawFieldValue = fieldValue;
		}
	
		return rawFieldValue;
	}
	
	/**
	 * Parses the display value with the user's date pattern and rewrites it as year, month and day
	 * digits through getRawDate. A ParseException becomes a HitProcessingException naming both the
	 * value and the pattern.
	 */
	private String unformatDateField( String fieldValue )
	{
		String unformattedDate = null;
		
		SimpleDateFormat df;
		
		String dateFormat = null;
		
		try
		{
			dateFormat = getUserDateFormat();
			
			// A new SimpleDateFormat is built for each call, so no formatter is shared between
			// calls.
			df = new SimpleDateFormat( dateFormat );
			
			Calendar tempCalendar = Calendar.getInstance();
			
			tempCalendar.setTime( df.parse( fieldValue ) );
			
			unformattedDate = getRawDate( tempCalendar );
		}
		catch ( ParseException pe )
		{
			throw new HitProcessingException("TableHitProcessor: Unable to "+
					"parse date value: " + fieldValue + " with date format: " + 
					dateFormat + ".", pe);
		}
		
		return unformattedDate;
	}
	
	/**
	 * Same flow as unformatDateField, using the user's time pattern and getRawTime.
	 */
	private String unformatTimeField( String fieldValue )
	{
		String unformattedTime = null;
		
		SimpleDateFormat df;
		
		String timeFormat = null;
		
		try
		{
			timeFormat = getUserTimeFormat();
			
			df = new SimpleDateFormat( timeFormat );
			
			Calendar tempCalendar = Calendar.getInstance();
			
			tempCalendar.setTime( df.parse( fieldValue ) );
			
			unformattedTime = getRawTime( tempCalendar );
		}
		catch (ParseException pe) 
		{
			throw new HitProcessingException("TableHitProcessor: Unable to "+
					"parse time value: " + fieldValue + " with time format: " + 
					timeFormat + ".", pe);
		}
		
		return unformattedTime;
	}
	
	private String getUserDateFormat()
	{
		String userDateFormat;
		
		String df = getUserProfileAttribute( "DateFormat" );
		
		String dateSeparator = getUserProfileAttribute( "DateSeparator" );
		
		if ( df == null )
	    {
	        userDateFormat = "MM" + dateSeparator + "dd" + dateSeparator + "yyyy";
	    }
	    else
	    {
	        // Only the first character of the DateFormat attribute matters. A value starting with
	        // 'y' and separator "-" gives "yyyy-MM-dd"; a null attribute or any unlisted letter
	        // gives the month-first pattern.
	        switch ( df.charAt(0) )
	        {
	        case 'D':
	        case 'd':
	            userDateFormat = "dd" + dateSeparator + "MM" + dateSeparator + "yyyy";
	            break;
	        case 'Y':
	        case 'y':
	            userDateFormat = "yyyy" + dateSeparator + "MM" + dateSeparator + "dd";
	            break;
	        case 'M':
	        case 'm':
	        default:
	            userDateFormat = "MM" + dateSeparator + "dd" + dateSeparator + "yyyy";
	            break;
	        }
	    }
		
		return userDateFormat;
	}
	
	private String getUserTimeFormat()
	{
		String userTimeFormat;
		
		String tf = getUserProfileAttribute( "TimeFormat" );
		
		String timeSeparator = getUserProfileAttribute( "TimeSeparator" );
		
		if ( tf == null )
	    {
	        userTimeFormat = "HH" + timeSeparator + "mm" + timeSeparator + "ss";
	    }
	    else
	    {
	        // Every branch, default included, yields the same 24-hour pattern, so the TimeFormat
	        // attribute affects only whether this switch is reached.
	        switch ( tf.charAt(0) )
	        {
	        case '2':
	        case '1':
	        case '0':
	        default:
	            userTimeFormat = "HH" + timeSeparator + "mm" + timeSeparator + "ss";
	            break;
	        }
	    }
		
		return userTimeFormat;
	}
	
	/**
	 * Returns the first value of the named profile attribute, or null when there is none. Any
	 * exception is logged and also yields null, which callers treat as "use the default pattern".
	 */
	private String getUserProfileAttribute( String name )
	{
	    String value = null;
	    try
	    {
	    	List< ? > attributes = m_userProfile.getAttributes( name );
	        if ( attributes.size() > 0 )
	        {
	            value = (String)attributes.get( 0 );
	        }
	    }
	    catch ( Exception ioe )
	    {
	        s_log.error( "Error loading UserProfile attribute '" + name + "'", ioe );
	    }
	    return value;
	}
	
	/**
	 * Produces four year digits, then two month digits, then two day digits. Calendar months count
	 * from zero, so January's index 0 is written as "01".
	 */
	private String getRawDate( Calendar calendar )
	{
	    int year = calendar.get(Calendar.YEAR);
	    int month = calendar.get(Calendar.MONTH);
	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    // Calendar month is zero based, so add one to the result
	    return padNumericFieldToSize(Integer.toString(year),4) + padNumericFieldToSize(Integer.toString(month+1),2) + padNumericFieldToSize(Integer.toString(day),2);
	}
	
	/**
	 * Produces hour, minute and second as two digits each, using HOUR_OF_DAY; hour 9, minute 5 and
	 * second 0 give "090500".
	 */
	private String getRawTime( Calendar calendar )
	{
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return padNumericFieldToSize(Integer.toString(hour),2) + padNumericFieldToSize(Integer.toString(minute),2) + padNumericFieldToSize(Integer.toString(second),2);
	}
	
	private String padNumericFieldToSize( String fieldValue, int fieldSize )
	{
		return StringUtils.leftPad( fieldValue, fieldSize, '0' );
	}
	
	private String padAlphaFieldToSize( String fieldValue, int fieldSize )
	{
		return StringUtils.rightPad( fieldValue, fieldSize );
	}
}
