/*
 * Builds an XML document describing an indexable definition by appending text to one
 * StringBuilder. render walks the definition top-down: the REPOSITORY opening node with its
 * attributes, an optional FILTER block, and then one CONTEXT-GROUP per context group. Each context
 * group holds elements, description, secondary description and navigation, and the closing
 * REPOSITORY node comes last. Every tag is written by a NodeBuilder, which takes its name, indent
 * level and self-closing behaviour from the Node enum and appends directly to the renderer's
 * m_builder. Output has one tag or filter element per line, indented two spaces per level.
 */
package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.search.deploy.ContextGroup;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.FilterBuilder;
import com.lorrovia.ios.search.deploy.FilterElement;
import com.lorrovia.ios.search.deploy.NavigationLinkDefinition;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Renders an indexable definition as an XML string.
 *
 */
public class IndexableDefinitionRenderer{
	
	/**
	 * Seeds m_builder, so this declaration comes before everything render appends.
	 */
	private static final String XML_VERSION_NODE = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
	
	private final AbstractIndexableDefinition m_definition;
	private StringBuilder m_builder;
	private static final int INDENT_SIZE = 2;

	 public IndexableDefinitionRenderer(AbstractIndexableDefinition definition) {
		m_definition = definition;
		// m_builder is never reset, so render should be called once per renderer; a second call
		// appends another full repository after the first.
		m_builder = new StringBuilder(XML_VERSION_NODE);
	}
	 
	//=======================================================================
	//-- L1: top-level API
	//=======================================================================	 
	 public String render() {
		 // The call order here fixes the order of blocks in the output document, so moving a step
		 // moves its block.
		 createRepositoryNode();
		 processFilter();
		 renderContextGroups();
		 renderClosingNode(Node.REPOSITORY);
		 
		 return m_builder.toString();
	 }
	 
	 private void createRepositoryNode() {
		 NodeBuilder node = new NodeBuilder(Node.REPOSITORY);
		 node.addAttribute("repositoryId", m_definition.getId());
		 node.addAttribute("primaryTable", m_definition.getTableName());
		 node.addAttribute("type", m_definition.getType());
		 node.addAttribute("dataArea", m_definition.getDataArea());
		 
		 node.render();		 
	 }
	 
	 private void renderSimpleNode(Node nodeDef) {
		 NodeBuilder node = new NodeBuilder(nodeDef);
		 node.render();		 
	 }
	 
	 private void renderClosingNode(Node nodeDef) {
		 NodeBuilder node = new NodeBuilder(nodeDef);
		 node.setIsClosingNode();
		 node.render();
	 }

	 //=======================================================================
	//-- L2: filter components
	//=======================================================================	 
	 private void processFilter() {
		 FilterBuilder filterBuilder = m_definition.getFilterBuilder();
		 // With no filter builder, no FILTER node is written at all, not even an empty one.
		 if (filterBuilder == null) {
			 //-- skip if filter not defined
			 return;
		 }
		 
		 renderSimpleNode(Node.FILTER);
		 List<FilterElement> elements = filterBuilder.getElements();
		 // Filter elements start at level 2, one deeper than FILTER. A close paren is outdented
		 // before it is written, and an open paren indents only what follows it. For "(", "a", ")"
		 // the levels are 2, 3, 2, so each pair of parens lines up.
		 int indent = 2;
		 for (FilterElement element : elements) {
			 if (element.equals(FilterBuilder.SimpleElement.CLOSEPAREN)) {
				 indent--;
			 }
			 renderFilterElement(element, indent);
			 if (element.equals(FilterBuilder.SimpleElement.OPENPAREN)) {
				 indent++;
			 }
		 }
		 renderClosingNode(Node.FILTER);
	 }
	 
	 private void renderFilterElement(FilterElement element, int indent) {
		 // Filter elements are written verbatim from getXmlValue, without the attribute escaping
		 // that NodeBuilder applies.
		 m_builder.append(getPadding(indent))
		 			.append(element.getXmlValue())
		 			.append("\n");
	 }

	 //=======================================================================
	//-- L2: context groups
	//=======================================================================	 
	 private void renderContextGroups() {
		 List<ContextGroup> contextGroups = m_definition.getContextGroups();
		 for (ContextGroup group : contextGroups) {
			 renderContextGroup(group);
		 }		 
	 }
	 
	 private void renderContextGroup(ContextGroup group) {
		 renderSimpleNode(Node.CONTEXT_GROUP);
		 processElementsForContextGroup(group);
		 processDescriptionForContextGroup(group);
		 processDetailForContextGroup(group);
		 processNavigationForContextGroup(group);
		 renderClosingNode(Node.CONTEXT_GROUP);		 
	 }
	 
	 //=======================================================================
	//-- L3: indexable elements
	//=======================================================================	 
	 private void processElementsForContextGroup(ContextGroup group) {
		 renderSimpleNode(Node.ELEMENTS);
		 List<IndexableElementDefinition> elements = group.getElementDefinitions();
		 for (IndexableElementDefinition element : elements) {
			 processElementDefinition(element);
		 }
		 renderClosingNode(Node.ELEMENTS);
	 }
	 
	 private void processElementDefinition(IndexableElementDefinition element) {
		 // Every element in a context group must be a TableElementDefinition; any other type makes
		 // this cast throw ClassCastException.
		 TableElementDefinition tableElement = (TableElementDefinition) element;
		 
		 List<DefinitionField> fields = tableElement.getFields();
		 // An element with no fields produces neither its ELEMENT opening tag nor its closing tag.
		 if (fields.isEmpty()) {
			//-- skip elements with no member field definitions
			 return;
		 }
		 
		 renderElementNode(tableElement);
		 processDefinitionFieldList(fields, Node.ELEMENT);
		 renderClosingNode(Node.ELEMENT);
	 }
	 
	 private void renderElementNode(IndexableElementDefinition element) {
		 NodeBuilder node = new NodeBuilder(Node.ELEMENT);
		 node.addAttribute("name", element.getName());
		 // Float.toString writes a weight of 2 as "2.0".
		 node.addAttribute("weight", Float.toString(element.getWeight()));
		 
		 node.render();
	 }
	 
	 private void processDefinitionFieldList(List<DefinitionField> fields, Node parentNode) {
			 for (DefinitionField field : fields) {
				 renderDefinitionField(field, parentNode);
			 }
	 }
	 
	 private void renderDefinitionField(DefinitionField field, Node parentNode) {
		 NodeBuilder node;
		 // Fields under DESCRIPTION or DETAIL use DESCRIPTION_FIELD at level 3, directly under
		 // their level-2 parent. All others, including navigation fields, use FIELD at level 4
		 // under a level-3 ELEMENT or FORM.
		 if (parentNode.equals(Node.DESCRIPTION) 
				 || parentNode.equals(Node.DETAIL)) 
		 {
			 node = new NodeBuilder(Node.DESCRIPTION_FIELD);
		 } else {
			 node = new NodeBuilder(Node.FIELD);
		 }
		
		 node.addAttribute("name", field.getName());
		 node.addAttribute("label", field.getLabel());
		 
		 node.render();
	 }
	 
	//=======================================================================
	//-- L3: default description
	//=======================================================================	 
	 private void processDescriptionForContextGroup(ContextGroup group) {
		 renderDescriptionNode(group.getDescriptionPattern());
		 // The DESCRIPTION node is written even when the pattern is null or empty; renderAttribute
		 // then just leaves out the pattern attribute.
		 processDefinitionFieldList(group.getDescriptionFields(), Node.DESCRIPTION);
		 renderClosingNode(Node.DESCRIPTION);
	 }
	
	 private void renderDescriptionNode(String descriptionPattern) {
		 NodeBuilder node = new NodeBuilder(Node.DESCRIPTION);
		 node.addAttribute("pattern", descriptionPattern);
		
		 node.render();
	 }
	
	//=======================================================================
	//-- L3: secondary description
	//=======================================================================	 
	 private void processDetailForContextGroup(ContextGroup group) {
		 renderDetailNode(group.getDetailsPattern());
		 processDefinitionFieldList(group.getDetailFields(), Node.DETAIL);
		 renderClosingNode(Node.DETAIL);
	 }
		
	 private void renderDetailNode(String detailPattern) {
		 NodeBuilder node = new NodeBuilder(Node.DETAIL);
		 node.addAttribute("pattern", detailPattern);
		
		 node.render();
	 }
	 
	//=======================================================================
	//-- L3: navigation
	//=======================================================================	 
	private void processNavigationForContextGroup(ContextGroup group) {
		 renderSimpleNode(Node.NAVIGATION);
		 List<NavigationLinkDefinition> links = group.getNavigationLinks();
		 for (NavigationLinkDefinition link : links) {
			 processNavigationLink(link);
		 }
		 renderClosingNode(Node.NAVIGATION);
	 }
	
	 private void processNavigationLink(NavigationLinkDefinition link) {
		 renderNavigationNode(link);
		 // Passing NAVIGATION as the parent selects plain FIELD nodes, which sit one level inside
		 // the FORM opened just before.
		 processDefinitionFieldList(link.getFields(), Node.NAVIGATION);
		 renderClosingNode(Node.FORM);
	 }
	 
	 private void renderNavigationNode(NavigationLinkDefinition link) {
		 NodeBuilder node = new NodeBuilder(Node.FORM);
		 node.addAttribute("id", link.getId());
		 node.addAttribute("name", link.getName());
		 
		 node.render();
	 }
	// Node names, their indent levels and whether they take child nodes.
	// Nodes without children are rendered self-closing.
	private enum Node {
		REPOSITORY ("REPOSITORY", 0, true),
		FILTER ("FILTER", 1, true),
		CONTEXT_GROUP ("CONTEXT-GROUP", 1, true),
		ELEMENTS ("INDEXABLE-ELEMENTS", 2, true),
		ELEMENT ("ELEMENT", 3, true),
		FIELD ("FIELD", 4, false),
		DESCRIPTION ("DESCRIPTION", 2, true),
		/**
		 * Shares the tag name FIELD with FIELD above and differs only in its indent level.
		 */
		DESCRIPTION_FIELD ("FIELD", 3, false),
		DETAIL ("SECONDARY-DESCRIPTION", 2, true),
		NAVIGATION ("NAVIGATION", 2, true),
		FORM ("FORM", 3, true);
		
		private final String m_name;
		private final int m_indent;
		private final boolean m_hasChildren;  //-- false renders the node self-closing
		
		Node(String name, int indent, boolean hasChildren) {
			m_name = name;
			m_indent = indent;
			m_hasChildren = hasChildren;
		}
		
		String getName() {
			return m_name;
		}
		
		int getIndent() {
			return m_indent;
		}
		
		boolean hasChildren() {
			return m_hasChildren;
		}
	}
	
	/**
	 * A non-static inner class, so each render call writes into the enclosing renderer's
	 * m_builder; the setters return this for chaining.
	 */
	private class NodeBuilder {
		
		String m_nodeName;
		boolean m_isClosingNode = false;
		boolean m_hasChildren = true;
		int m_indent = 0;
		
		Map<String, String> m_attributes = new HashMap<String, String>();
		
		/**
		 * This constructor leaves the indent at 0 and hasChildren true.
		 */
		NodeBuilder(String nodeName) {
			m_nodeName = nodeName;
		}
		
		NodeBuilder(Node node) {
			m_nodeName = node.getName();
			m_indent = node.getIndent();
			m_hasChildren = node.hasChildren();
		}
		
		NodeBuilder setIsClosingNode() {
			m_isClosingNode = true;
			return this;
		}
		
		NodeBuilder setHasNoChildren() {
			m_hasChildren = false;
			return this;
		}
		
		NodeBuilder addAttribute(String attributeName, String attributeValue) {
			m_attributes.put(attributeName, attributeValue);
			return this;
		}
		
		/**
		 * For example, FIELD at level 4 with name "id" and an empty label gives eight spaces and
		 * <FIELD name="id"/>. A closing ELEMENT gives six spaces and </ELEMENT>.
		 */
		void render() {
			// start with our indent
			String padString = getPadding(m_indent);
			
			m_builder.append(padString).append("<");
			if (m_isClosingNode) {
				m_builder.append("/");
			}
			m_builder.append(m_nodeName);
			
			renderAttributes();
			
			// self-closing...
			if (!m_hasChildren) {
				m_builder.append("/");
			}
			
			m_builder.append(">\n");
		}
		
		private void renderAttributes() {
			// Attributes come out in HashMap iteration order, which need not match the order of
			// the addAttribute calls.
			for (Map.Entry<String, String> attribute : m_attributes.entrySet()) {
				renderAttribute(attribute.getKey(), attribute.getValue());
			}	
		}
		
		private void renderAttribute(String name, String value) {
			// StringUtils.isEmpty is true for both null and "", so such attributes are omitted
			// rather than written with an empty value.
			if (StringUtils.isEmpty(value)) {
				return;
			}
			
			// Values are XML-escaped, so "a&b" is written as "a&amp;b".
			m_builder.append(" ").append(name).append("=\"").append(StringEscapeUtils.escapeXml(value)).append("\"");
		}
	}
	
	static String getPadding(int indent) {
		// Pads to indent × INDENT_SIZE characters, so level 3 yields six spaces; this method is
		// static and is shared with the filter rendering.
		return StringUtils.leftPad(new String(), (indent * INDENT_SIZE));
	}
}
