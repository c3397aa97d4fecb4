package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The class provides methods needed to determine the secured fields of the user
 * by per its assigned security tabs. The union of all fields in the tabs that
 * have a user assignment is determined and returned.
 *
 */
public class TabSecurity {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/TabSecurity.java,v 1.1.4.1.2.6 2007/10/24 18:55:26 devuser Exp $";

	/**
	 * Logger for this class
	 */
	private static final Log LOG = LogFactory.getLog(TabSecurity.class);

	/**
	 * Method to return the set of secured fields of the user for the specified
	 * data area, transaction, and program group based on the assigned tabs.
	 * 
	 * @param _dataArea
	 *            the data area for which to retrieve security for
	 * @param _transaction
	 *            the transaction for which to retrieve security for
	 * @param _progGroup
	 *            the program group for which security is to be retrieved for
	 * @return a set of strings containing the fields of the tabs assigned to
	 *         the user
	 */
	public static Set<String> getSecuredFields( String _dataArea, String _transaction, String _progGroup ) throws AgentException {
		// If the user has no tab records, this set comes back empty.
		Set<String> fields = new HashSet<String>();
		// The key keeps the transaction's case, but the file name below is upper-cased. For
		// example, "pr13" and "PR13" in data area "A1" give keys "A1::pr13" and "A1::PR13": two
		// cache entries built from the same PR13.xml.
		String tokenKey = _dataArea + "::" + _transaction;
		// The whole lookup and parse runs under the cache lock, so each key is built at most once.
		// A slow parse holds up callers for every other key until it finishes.
		Token cachedToken;
		synchronized (s_tokenCache) {
			if (!s_tokenCache.keySet().contains(tokenKey)) {
				// this is the first time we have seen this transaction in this
				// data area so
				// we should attempt to build the security tab information from
				// the data dictionary
				try {
					// Create a new instance of SAXParserFactory
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// We do not want validation
					factory.setValidating(false);
					// Do not resolve external entities
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					// With external entities turned off, the parse reads only the tranxml file
					// itself.
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

					// Create the SAX Parser from the factory
					SAXParser parser = factory.newSAXParser();

					// Token that collects the tabs of the transaction.
					Token token = new Token();

					// Parse the tranxml to retrieve the tab information for
					// this
					// tran ID.
					if (_dataArea != null && !"".equals(_dataArea.trim())) {
						// Get the product line.
						String prodLine = Dictionary.getProductLineName(_dataArea.trim());

						// Now when we have the product line, use it to get tran
						// xml name and location.
						String fileName = Lawson.lawdir + File.separator + prodLine.toLowerCase() + File.separator + "map" + File.separator + "default" + File.separator + _transaction.toUpperCase()
								+ ".xml";
						File tranXml = new File(fileName);
						// A missing tranxml is not an error. It is logged only at debug level and
						// leaves the token with no tabs.
						if (tranXml.exists()) {
							// If tran xml was found then parse it.
							try (FileInputStream in = new FileInputStream(tranXml)) {
								// The handler adds tabs straight into this token, so the token is
								// complete once parse returns.
								parser.parse(in, new TranXmlHandler(token));
							}
						} else {
							if (LOG.isDebugEnabled()) {
								LOG.debug("file=" + fileName + "does not exist");
							}
						}
					}
					// An empty token is cached too, so a missing file is not looked for again
					// until refreshCache runs. If an exception is thrown, nothing is cached and
					// the next call tries again.
					s_tokenCache.put(tokenKey, token);
				} catch (DictionaryNotFoundException dnfe) {
					// unable to locate data dictionary directory
					throw new SystemRuntimeException("Lawson Environment", dnfe);
				} catch (ParserConfigurationException pce) {
					// unable to configure the parser
					throw new SystemRuntimeException("Lawson Environment", pce);
				} catch (IOException ioe) {
					// unable to read the data dictionary XML file from disk
					throw new SystemRuntimeException("Lawson Environment", ioe);
				} catch (SAXException saxe) {
					// unable to parse data dictionary XML file
					throw new SystemRuntimeException("Lawson Environment", saxe);
				}
			}
			cachedToken = s_tokenCache.get(tokenKey);
		}
		Token token = cachedToken;
		// get all of the tabs associated with _progGroup assigned to this user
		// in _dataArea
		RecordSet securedTabs = DataAccess.readUserTab(_dataArea, _transaction, _progGroup);
		// iterate through all of the tabs associated with this user
		for (Iterator<Record> i = securedTabs.iterator(); i.hasNext();) {
			// get all fields for each tab and add them to the set
			fields.addAll(token.getFields(Integer.parseInt(i.next().getFieldValue(securedTabs.getFieldIndex("tabnbr")).trim())));
		}
		return fields;
	}

	/**
	 * Method to clear the cached token information.
	 */
	public static void refreshCache() {
		// After this, the next call for each key re-reads its tranxml from disk.
		s_tokenCache.clear();
	}

	/**
	 * The cache for the token information which stores a mapping of the form:
	 * <String, Token>
	 * 
	 * Where <String> the key is the data area and the transaction joined by
	 * "::" and Token is the collection of tabs for that transaction.
	 */
	private static Map<String, Token> s_tokenCache = Collections.synchronizedMap(new HashMap<String, Token>());

	/**
	 * Inner class used to represent a token. A token is simply a collection of
	 * tabs.
	 */
	private static class Token {

		/**
		 * The tabs
		 */
		private List<Tab> m_tabs = new ArrayList<Tab>();

		/**
		 * Constructor to build a new token
		 */
		public Token() {
		}

		/**
		 * Method to retrieve the collection of fields represented by this token
		 * across all tabs.
		 * 
		 * @return the fields represented by this token
		 */
		public Set getFields() {
			Set<String> fields = new HashSet<String>();
			for (int i = 0; i < m_tabs.size(); i++) {
				fields.addAll(getFields(i));
			}
			return fields;
		}

		/**
		 * Method to retrieve the collection of fields represented by this token
		 * for a particular tab.
		 * 
		 * @param _index
		 *            the index into the tab list
		 * @return the fields represented by the tab
		 */
		public Set<String> getFields( int _index ) {
			// The index counts top-level tabs only, in the order the parser met them. A tab the
			// token does not hold (no tranxml, or fewer tabs) has no fields.
			return _index < m_tabs.size() ? m_tabs.get(_index).getFields() : new HashSet<String>();
		}

		/**
		 * Method to add the specified tab to the list
		 * 
		 * @param _tab
		 *            the tab to add
		 */
		public void addTab( Tab _tab ) {
			m_tabs.add(_tab);
		}

	}

	/**
	 * Inner class used to represent the base field group and the ability to
	 * retrieve field names. A field group simply represents some logical
	 * grouping of fields.
	 */
	private static abstract class FieldGroup {

		/**
		 * The fields that are contained in this field group
		 */
		protected List<Field> m_fields = new ArrayList<Field>();

		/**
		 * The field groups that are contained in this field group
		 */
		protected List<FieldGroup> m_fieldGroups = new ArrayList<FieldGroup>();

		/**
		 * The parent field group for this field group
		 */
		private FieldGroup m_parent;

		/**
		 * Constructor to create a new field group
		 */
		public FieldGroup() {
		}

		/**
		 * Method to return the field names contained in this field group
		 * 
		 * @return the field names contained in this field group
		 */
		public abstract Set<String> getFields();

		/**
		 * Method to return the parent field group for this field group
		 * 
		 * @return the parent field group for this field group
		 */
		public FieldGroup getParent() {
			return m_parent;
		}

		/**
		 * Method to set the parent field group for this field group
		 * 
		 * @param _parent
		 *            the parent field group for this field group
		 */
		public void setParent( FieldGroup _parent ) {
			m_parent = _parent;
		}

		/**
		 * Method to add a field to the list of fields contained with this field
		 * group
		 * 
		 * @param _field
		 *            the field to add
		 */
		public void addField( Field _field ) {
			m_fields.add(_field);
		}

		/**
		 * Method to add a field group to the list of field groups contained
		 * within this field group
		 * 
		 * @param _fieldGroup
		 *            the field group to add
		 */
		public void addFieldGroup( FieldGroup _fieldGroup ) {
			// The parent link is what lets the handler's endElement step back out to the enclosing
			// group.
			_fieldGroup.setParent(this);
			m_fieldGroups.add(_fieldGroup);
		}

	}

	/**
	 * Inner class used to represent a tab. A tab is essentially a field group.
	 * The can optionally contain a field and field group that represent a detail
	 * section.
	 */
	private static class Tab extends FieldGroup {

		/**
		 * The name of this tab
		 */
		private String m_name;

		/**
		 * Constructor to create a new tab with the specified name
		 * 
		 * @param _name
		 *            the name of this tab
		 */
		public Tab( String _name ) {
			m_name = _name;
		}

		/**
		 * Method to retrieve the name of this tab
		 * 
		 * @return the name of this tab
		 */
		public String getName() {
			return m_name;
		}

		/**
		 * Method to return the field names in this tab, including those of
		 * nested field groups. Fields of a tab inside a detail get one name per
		 * row.
		 * 
		 * @return the names of the fields in this tab
		 */
		public Set<String> getFields() {
			Set<String> fields = new HashSet<String>();
			// Only the direct parent is checked. A tab whose parent is a Detail expands its fields
			// once per row, and any other tab uses the plain names (occurs 0).
			int occurs = (getParent() instanceof Detail) ? ((Detail) getParent()).getRowCount() : 0;
			for (Iterator i = m_fields.iterator(); i.hasNext();) {
				if (occurs == 0) {
					fields.add(((Field) i.next()).getName());
				} else {
					String fieldName = ((Field) i.next()).getName();
					for (int j = 0; j < occurs; j++) {
						// For example, field "AMT" in a tab inside a 3-row detail gives "AMTr0",
						// "AMTr1" and "AMTr2".
						fields.add(fieldName + 'r' + j);
					}
				}
			}
			// Names from nested tabs and details are merged in. A duplicate name appears only
			// once.
			for (Iterator i = m_fieldGroups.iterator(); i.hasNext();) {
				fields.addAll(((FieldGroup) i.next()).getFields());
			}
			return fields;
		}

	}

	/**
	 * Inner class used to represent a detail field group contained within a
	 * tab. A detail represents a field grid of rows and columns. The field
	 * group itself is used solely to track the number of rows for this field
	 * group.
	 */
	private static class Detail extends FieldGroup {

		/**
		 * The row count of this detail group.
		 */
		private int m_rowCount;

		/**
		 * Method to return the field names in the detail group, one name per
		 * row for each field, plus those of nested field groups.
		 * 
		 * @return the names of the fields in this detail
		 */
		public Set<String> getFields() {
			Set<String> fields = new HashSet<String>();
			for (Iterator i = m_fieldGroups.iterator(); i.hasNext();) {
				fields.addAll(((FieldGroup) i.next()).getFields());
			}
			for (Iterator i = m_fields.iterator(); i.hasNext();) {
				String fieldName = ((Field) i.next()).getName();
				// Row numbers start at zero. A detail with no row elements adds no names for its
				// own fields.
				for (int j = 0; j < getRowCount(); j++) {
					fields.add(fieldName + 'r' + j);
				}
			}
			return fields;
		}

		/**
		 * Method to retrieve the row count for this detail group
		 * 
		 * @return the row count for this detail group
		 */
		public int getRowCount() {
			return m_rowCount;
		}

		/**
		 * Method to increment the row count for this detail. This will be
		 * invoked everytime a "row" element is encountered during the course of
		 * parsing this tran XML.
		 */
		public void incrementRowCount() {
			// A row is counted only while this detail is the current group. Rows inside a tab
			// nested in the detail do not count here.
			m_rowCount++;
		}

	}

	/**
	 * Inner class used to represent a field. A field is simply a name which can
	 * then be used to map to an object element.
	 */
	private static class Field {

		/**
		 * The name of this field.
		 */
		private String m_name;

		/**
		 * Constructor to create a new field with the specified name
		 * 
		 * @param _name
		 *            the name of this field
		 */
		public Field( String _name ) {
			m_name = _name;
		}

		/**
		 * Method to retrieve the name of this field
		 * 
		 * @return the name of this field
		 */
		public String getName() {
			return m_name;
		}

	}

	/**
	 * Inner class used to parse the XML files that represent the data
	 * dictionary information of a transaction.
	 */
	private static class TranXmlHandler extends DefaultHandler {

		/**
		 * The token under construction.
		 */
		private Token m_token;

		/**
		 * The current field group. Used in order to determine the start of tab
		 * or field group data.
		 */
		private FieldGroup m_fieldGroup;

		/**
		 * Constructor to create a new TranXMLHandler with the specified token
		 * 
		 * @param _token
		 *            the token to create add tab and field groups to
		 */
		public TranXmlHandler( Token _token ) {
			m_token = _token;
		}

		/**
		 * Method to start a new element in the XML file
		 */
		public void startElement( String _namespace, String _localName, String _qualifiedName, Attributes _attributes ) {
			if ("tab".equals(_qualifiedName)) {
				// The tab name is trimmed, and every tab element must carry "nm".
				Tab tab = new Tab(_attributes.getValue("nm").trim());
				if (m_fieldGroup == null) {
					// top-level field group, so add to the token
					m_token.addTab(tab);
				} else {
					// this field group is nested within another field group so
					// set the containing field group accordingly.
					m_fieldGroup.addFieldGroup(tab);
				}
				// Later fld, detail and tab elements attach to this tab until its end tag.
				m_fieldGroup = tab;
			} else if ("detail".equals(_qualifiedName) && m_fieldGroup != null) {
				// detail fields are always contained within a tab, so ignore
				// anything that isn't
				Detail detail = new Detail();
				m_fieldGroup.addFieldGroup(detail);
				m_fieldGroup = detail;
			} else if ("fld".equals(_qualifiedName) && m_fieldGroup != null && _attributes.getValue("nbr") != null) {
				// anything that has a nbr attribute represents a database field
				m_fieldGroup.addField(new Field(_attributes.getValue("nm")));
			} else if ("row".equals(_qualifiedName) && m_fieldGroup instanceof Detail) {
				// increment the row count for tracking purposes
				((Detail) m_fieldGroup).incrementRowCount();
			}
		}

		/**
		 * Method to finish an element in the XML file
		 */
		public void endElement( String _namespace, String _localName, String _qualifiedName ) {
			// A detail end tag with no current group is skipped to match the ignored top-level
			// detail start. Leaving a top-level tab sets the current group back to null.
			if ("tab".equals(_qualifiedName) || ("detail".equals(_qualifiedName) && m_fieldGroup != null)) {
				m_fieldGroup = m_fieldGroup.getParent();
			}
		}

	}

}
