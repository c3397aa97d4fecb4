/*
 * Turns a DrillReturn into one XML string, and offers a static indent routine, also run by main on
 * a file, that pretty-prints such XML. format writes the IDARETURN start tag with its attributes,
 * then the column and find field lists, the paging and base URL query strings, and the
 * object-window view and values when the response flags them. It then builds a LINES block from
 * each DrillReturnLine. Every query string placed in CDATA gets the same suffix, built once from
 * the _XSL and _XSLOUT parameters. The helpers each return an XML fragment and share no state
 * except the class logger.
 */
package com.lorrovia.ios.drill;

import com.lorrovia.ios.drill.driller.ObjWinNode;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.RuleType;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.util.eli.EliXML;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Formats a DrillReturn as an XML record.
* Each DrillReturnLine becomes a LINE with its call, columns,
* return (key) fields and required fields.
*
*/

public class XmlDrillFormat {

    public static final String WhatStr =
     "@(#)$Header: "
     + "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/XmlDrillFormat.java,v 1.3.2.1.2.16 "
     + "2009/06/24 21:08:58 jdoe Exp $";

	private static Log log = LogFactory.getLog(XmlDrillFormat.class);

	/**
	 * Declares ISO-8859-1, the same encoding used below for the call strings and the format
	 * parameters.
	 */
	final static String XML_HEADER =
		"<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";
	final static String XSL_HEADER =
		"<?xml-stylesheet type=\"text/xsl\" href=\"\"?>";

	public String format(DrillReturn response) {

		StringBuffer xml = new StringBuffer(1024);
		Map<String, String> attributes = new HashMap<String, String>();

		xml.append(XML_HEADER);
		// Built once and appended after every query string and call string below, so every link in
		// the output carries the same stylesheet parameters.
		String formatString = getFormatString(response);

//-------- process top level of xml record

		attributes.put("title", response.title);
		attributes.put("productline",response.productline);
		if (response.ruleId != null) {
			attributes.put("id", response.ruleId);
			attributes.put("fileName", response.fileName);

		}

		xml.append(getTagAndAttributes("IDARETURN", attributes));
		attributes.clear();
		xml.append("<COLUMNS>");
		xml.append(getDrillFieldXml("COLUMN", response.getColumns()));
		xml.append("</COLUMNS>");
		DrillField[] findFields = response.getFindFields();

		// Ensure FINDFLDS is only added if it has values in it
		if (findFields.length > 0){
			xml.append("<FINDFLDS>");
			xml.append(getDrillFieldXml("FINDFLD", findFields));
			xml.append("</FINDFLDS>");
		}

		xml.append(getTagAndString("FINDNEXT", response.findNext, formatString));

		// For a profile value drill, PREVPAGE carries flags instead of a query string. The
		// attributes are passed as part of the tag name with a null query, so getTagAndString
		// emits, for example, <PREVPAGE profileValueDrill="true" firstPage="true" />.
		if( response.isProfileDrill() ) {

			//firstPage is false when this is a next profile page
			StringBuffer buff = new StringBuffer("PREVPAGE profileValueDrill=\"true\" firstPage=");
			if (response.isProfileNextPage()) {
				buff.append("\"false\"");
			} else {
				buff.append("\"true\"");
			}

			xml.append( getTagAndString(buff.toString(), null, formatString ) );
		} else {
			xml.append(getTagAndString("PREVPAGE", response.prevPage, formatString));
		}

		xml.append(getTagAndString("NEXTPAGE", response.nextPage, formatString));
		xml.append(getTagAndString("BASEURL", response.baseUrl, formatString));
		// Use attribute rather than <![CDATA[ fieldname ]]>
		if (response.getKeyFindField() != null)
			xml.append(
				getTagAndAttribute(
					"KEYFIND",
					"fieldname",
					response.getKeyFindField(),
					true));
		if( response.isObjWinView() ) {
    		xml.append(getObjWinView(response));
		}
        if( response.isObjWinData() ) {
			xml.append(getObjWinData(response));
		}

//------------ start line processing

		if (!response.isObjWin() || response.isObjWinClassical()) {

			List lines = response.getLines();
			Iterator lineIterator = null;
			boolean addLastUsedParameter = false;
			// When a last-used rule exists, LASTUSED holds it, and every line with a call then
			// gets the lastUsed parameter set to "true".
			if( response.getLastUsedRule() == null ) {
				xml.append( "<LASTUSED/>" );
			} else {
				xml.append( "<LASTUSED>" );
				xml.append( response.getLastUsedRule() );
				xml.append( "</LASTUSED>" );
				addLastUsedParameter = true;
			}

			xml.append( "<LINES count=\"" + lines.size() + "\">" );
			lineIterator = lines.iterator();

			while (lineIterator.hasNext()) {
				DrillReturnLine drl = (DrillReturnLine) lineIterator.next();
				xml.append("<LINE>");

				if (drl.hasCall()) {
					xml.append(getTagAndAttribute("IDACALL", "type", drl.type, false));
					if( addLastUsedParameter ) {
   						// This writes into the line's own call map, so the parameter stays on the
   						// line after formatting; formatting again only overwrites the same key.
   						drl.addCallVal( StdParm.lastUsed.id, "true" );
					}

					xml.append(getCallXml(drl, formatString));
					xml.append("</IDACALL>");
					//attachment call for comment and URL rules with attachments
                    if ( (drl.getType().equals(RuleType.COMMENT.getParmValue())
                            || drl.getType().equals(RuleType.URL.getParmValue()) )
                            && drl.attachmentsExist() ) {
                        xml.append(getTagAndAttribute("ATTACHMENTCALL", "type", drl.type, false));
                        xml.append(getAttachCallXml(drl, formatString));
                        xml.append("</ATTACHMENTCALL>");
                    }
				} else if (drl.type != null) { // typed line without a call
					xml.append("<IDACALL type=\"" + drl.type + "\"><![CDATA[]]></IDACALL>");
			} else { // no type and no call
					xml.append("<IDACALL />");
				}

				xml.append("<COLS>");
				xml.append(getColumnsXml(drl));
				xml.append("</COLS>");

				// Empty placeholder elements give every LINE the same set of children whether or
				// not the data exists.
				if (drl.hasReturns()) {
					xml.append("<KEYFLDS>");
					xml.append(getReturnFieldsXml(drl));
					xml.append("</KEYFLDS>");
				} else {
					xml.append("<KEYFLDS />");
				}

				if( drl.hasRequiredFields() ) {
					xml.append( "<REQFLDS>" );

					for( String field : drl.getRequiredFields() ) {
						xml.append( "<REQFLD keynbr=\"" + field + "\"></REQFLD>" );
					}

					xml.append( "</REQFLDS>" );
				} else {
					xml.append( "<REQFLDS />" );
				}

				xml.append("</LINE>");
			}

			xml.append("</LINES>");
		}

		xml.append("</IDARETURN>");
		return xml.toString();
	}

   private String makeAttribute( String name, String value ) {
		StringBuffer buff= new StringBuffer( " " );
		buff.append( name );
		buff.append( "=\"" );
		buff.append( EliXML.getXmlSafeString( value ) );
		buff.append( "\"" );
		return buff.toString();
	}

	/**
	 * Build up format output buffer for passing into the XML.
	 * If no parameter values found, then no format string.
	 *
	 * Appends the numbered _XSL parameters and _XSLOUT.
	 *
	 * @return formatString or empty string
	 */
	private String getFormatString( DrillReturn response ) {

		// Collects _XSL1, _XSL2 and so on until the first missing number, then adds _XSLOUT. For
		// example, _XSL1=a, _XSL2=b, _XSL4=d and _XSLOUT=html give
		// "&_XSL1=a&_XSL2=b&_XSLOUT=html", because the gap at 3 stops the scan. With none of these
		// parameters the result is "".
		String formatString = "";

			Map parameters = response.getParameters();
			int i = 1;
			String key = "_XSL" + i;
			String value = (String) parameters.get(key);
			while (value != null) {
				formatString +=
					"&" + key + "=" + encodeParameter(value);
				i++;
				key = "_XSL" + i;
				value = (String) parameters.get(key);
			}

			value = (String)parameters.get( "_XSLOUT" );
			if( value != null ) {
  				formatString += "&_XSLOUT=" + encodeParameter(value);
			}

		return formatString;
	}

	private static String encodeParameter(String value) {
		try {
			// ISO-8859-1 is a charset every Java platform must support, so the catch is not
			// expected to run; it is rethrown unchecked so callers need not declare it.
			return URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns a String representation of the specified XML that is pretty-formatted (indented) .
	 * There are some assumptions about how a CDATA section should be formatted
	 * so if these are not met behavior is undefined:
	 *
	 * - no white space between the beginning tag and the beginning of CDATA
	 * - empty tag is customary not white space
	 */
	public static String indent(String xml) {
		// Walks the input tag by tag, from each '<' to the next '>', indenting by tabCnt copies of
		// three spaces. An opening tag raises the count, a closing tag lowers it before its own
		// line is indented, and self-closing tags, comments, CDATA and processing instructions
		// leave it as is. For example, "<A><B/></A>" becomes "<A>", "   <B/>" and "</A>" on three
		// lines.
		StringBuffer xmlOut = new StringBuffer();
		String tab = "   ";
		int tabCnt = 0;
		int handlingCdata = 0;
		int ltPtr;

		if ((ltPtr = xml.indexOf('<')) == -1)
			return "";

		while (ltPtr != -1) {
			if (handlingCdata == 0)
				for (int i = 0; i < tabCnt; i++)
					xmlOut.append(tab);

			int gtPtr = xml.indexOf('>', ltPtr);
			// A '<' with no later '>' also returns "", discarding what was already built.
			if (gtPtr == -1)
				return "";

			xmlOut.append(xml.substring(ltPtr, gtPtr + 1));

			//if tag is a closing tag like </xxx>
			if (xml.charAt(ltPtr + 1) == '/')
				tabCnt--;

			//if this is a comment or CDATA tag < ! decrement the tab count
			if( xml.charAt(ltPtr + 1) == '!' ) {
				// Tags starting with "<!" or "<?" do not end in "/", so the check below adds one
				// level; this decrement cancels it.
				tabCnt--;
			}

			if( xml.charAt(ltPtr + 1) == '?' ) {
				tabCnt--;
			}

			// Closing tags also pass this check, so their earlier decrement nets to zero here; the
			// real drop for a closing tag happens before its line is indented.
			if (xml.charAt(gtPtr - 1) != '/') {
				tabCnt++;
			}

			if ((ltPtr = xml.indexOf('<', gtPtr)) != -1) {
				// Text between tags is trimmed and written on its own line at the current depth;
				// text that is only whitespace is dropped.
				String text = xml.substring(gtPtr + 1, ltPtr).trim();

				if (text.length() > 0) {
					xmlOut.append('\n');
					for (int i = 0; i < tabCnt; i++)
						xmlOut.append(tab);
					xmlOut.append(text);
				}

				// The length check keeps substring(ltPtr+2, ltPtr+9) in range. For
				// "<C><![CDATA[x]]></C>", handlingCdata becomes 2, so neither the CDATA nor the
				// following "</C>" gets a newline or indent. The decrement at 625 stands in for
				// the one "</C>" would otherwise get on the newline path.
				if (   xml.length() > ltPtr+8
					 && xml.substring(ltPtr + 2, ltPtr + 9).equals("[CDATA[")
					) {
					//keep the CDATA and its closing tag on the current line
					handlingCdata = 2;
					tabCnt--;
				}
				else if (handlingCdata > 0)
					handlingCdata--;

				if (handlingCdata == 0) {
					// The next tag is a closing one, so the count drops now and the tag lines up
					// with its opening tag.
					xmlOut.append('\n');
					if (xml.charAt(ltPtr + 1) == '/')
						tabCnt--;
				}
			}
		}

		return xmlOut.toString();
	}

	private String getDrillFieldXml(
		String tag,
		DrillField[] fields) {

		StringBuffer xml = new StringBuffer();
		// Value lists are written only for find fields with hasValueList. Each row's first element
		// becomes the escaped value attribute and its second the CDATA text.
		boolean showValueList = "FINDFLD".equals(tag);

		for (int i = 0; i < fields.length; i++) {
			xml.append('<');
			xml.append(tag);
			xml.append(" name=\"");
			xml.append(fields[i].name);
			xml.append("\" size=\"");
			xml.append(fields[i].size);
			xml.append("\" type=\"");
			xml.append(fields[i].type);
			xml.append("\"><![CDATA[");
			xml.append(fields[i].label);
			xml.append("]]>");
			if (showValueList && fields[i].hasValueList) {
				xml.append("<VALS>");
				String [][]valueList = fields[i].valueList;
				for (int j=0; j<valueList.length; j++) {
					xml.append("<VAL value=\"");
					xml.append(EliXML.getXmlSafeString(valueList[j][0]));
					xml.append("\"><![CDATA[");
					xml.append(valueList[j][1]);
					xml.append("]]></VAL>");
				}
				xml.append("</VALS>");
			}
			xml.append("</");
			xml.append(tag);
			xml.append('>');
		}
		return xml.toString();
	}

	private String getCallXml( DrillReturnLine drl, String formatString ) {
		//ISO-8859-1
		return "<![CDATA[" +
			DrillReturn.makeCallString( drl.serviceName, drl.agentSub, drl.call, "ISO-8859-1" ) + formatString + "]]>";
	}

	private String getAttachCallXml( DrillReturnLine drl, String formatString ) {
		return "<![CDATA[" +
			DrillReturn.makeAttachCallString( drl.serviceName, drl.agentSub, drl.call, "ISO-8859-1" ) + formatString + "]]>";
	}

	private Object getColumnsXml(DrillReturnLine drl) {

		StringBuffer xml = new StringBuffer();

		for (Iterator it = drl.data.listIterator(); it.hasNext();) {

			String[] values = (String[]) it.next();

			// Only the first value of each column is written; any further values are only logged.
			if (values.length > 1) // Not that supported in output.
			{
				log.warn(
					"Multiple values for column data not supported in output.");
			}

			// A value identical to the secured marker is written as an empty CDATA with
			// secured="1", so the value itself never reaches the output.
			if( values[0] == com.lorrovia.ios.dig.db.SecurityManager.SECURED_VALUE ) {
				xml.append( "<COL secured=\"1\"><![CDATA[]]></COL>" );
			} else {
				xml.append("<COL><![CDATA[");
				xml.append(values[0]);
				xml.append("]]></COL>");
			}
		}
		return xml.toString();
	}

    private String getObjWinView(DrillReturn dr) {
        StringBuffer xml = new StringBuffer();
        Iterator it = dr.objWinFlds.iterator();
		List li = dr.getLines();
		// rows is the number of result lines and cols comes from getLongestColumn.
		xml.append("<VIEW rows=\"" + li.size() + "\" cols=\"" + dr.getLongestColumn() + "\">");

		while (it.hasNext()) {
			ObjWinNode fieldNode = (ObjWinNode) it.next();

			String label = fieldNode.getLabel();
			// A blank label gets no LABEL element, but every node still gets a FIELD element.
			if (!"".equals(label.trim())) {
				xml.append("<LABEL row =\"" + fieldNode.getRow() + "\"");
				xml.append(" col=\"" + fieldNode.getLabelColumn() + "\"");
				xml.append(" align=\"" + fieldNode.getLabelAlign() + "\"");
				xml.append(" size=\"" + fieldNode.getLabelSize() + "\">");
				xml.append(
					"<![CDATA["
						+ fieldNode.getLabel()
						+ "]]></LABEL>");
			}
			xml.append("<FIELD id=\"" + fieldNode.getNodeId() + "\"");
			xml.append(" row=\"" + fieldNode.getRow() + "\"");
			xml.append(" col=\"" + fieldNode.getValueColumn() + "\"");
			xml.append(" align=\"" + fieldNode.getValueAlign() + "\"");
			xml.append(" size=\"" + fieldNode.getValueSize() + "\"");
			xml.append(" name=\"" + fieldNode.getValueName() + "\"");
			xml.append(" decimalSize=\"" + fieldNode.getValueDecimalSize() + "\"");
			xml.append(" type=\"" + fieldNode.getValueType() + "\"/>");
		}
		xml.append("</VIEW>");

		return xml.toString();

    }

	private String getObjWinData(DrillReturn dr) {
		StringBuffer xml = new StringBuffer();
		Iterator it = dr.objWinFlds.iterator();

		xml.append("<VALUES>");
		while (it.hasNext()) {
			ObjWinNode fieldNode = (ObjWinNode) it.next();
			// Each VALUE points by refId to the FIELD in VIEW that has the same node id.
			xml.append("<VALUE refId=\"" + fieldNode.getNodeId() + "\">");
			xml.append(
				"<![CDATA[" + fieldNode.getValue() + "]]></VALUE>");
		}
		xml.append("</VALUES>");
		return xml.toString();

	}

	private String getReturnFieldsXml(DrillReturnLine drl) {

		StringBuffer xml = new StringBuffer(128);

		for (Iterator it = drl.returnData.entrySet().iterator(); it.hasNext();) {

			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			String[] values = (String[]) entry.getValue();
			// A single value goes straight into CDATA. Two or more values become OC children, each
			// escaped or marked secured on its own. An empty array takes the else branch and gives
			// an empty KEYFLD.
			if (values.length == 1) {
				if( values[0] == com.lorrovia.ios.dig.db.SecurityManager.SECURED_VALUE ) {
					xml.append("<KEYFLD keynbr=\"" + key + "\" secured=\"1\"><![CDATA[]]>");
				} else {
					xml.append("<KEYFLD keynbr=\"" + key + "\"><![CDATA[" + values[0] + "]]>");
				}
			} else {
				xml.append("<KEYFLD keynbr=\"" + key + "\">");
				for( int i = 0; i < values.length; i++ ) {
					if( values[i] == com.lorrovia.ios.dig.db.SecurityManager.SECURED_VALUE ) {
						xml.append("<OC secured=\"1\"><![CDATA[]]></OC>");
					} else {
						xml.append("<OC>" + EliXML.getXmlSafeString(values[i]) + "</OC>");
					}
				}
			}
			xml.append("</KEYFLD>");
		}
		return xml.toString();
	}

	private String getTagAndAttribute(String tag, String attName, String attValue, boolean closeTag) {
		StringBuffer tagBuff = new StringBuffer();
		tagBuff.append('<');
		tagBuff.append(tag);
		tagBuff.append(' ');
		tagBuff.append(attName);
		tagBuff.append("=\"");
		tagBuff.append(attValue);
		tagBuff.append("\"");
		// With closeTag true the element closes itself; with false it is left open for the caller
		// to close, as IDACALL and ATTACHMENTCALL are.
		tagBuff.append(closeTag ? "/>" : ">");

		return tagBuff.toString();
	}

	private String getTagAndAttributes(String tag, Map attributes) {

		StringBuffer tagBuff = new StringBuffer();
		tagBuff.append('<');
		tagBuff.append(tag);

		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry nvp = (Map.Entry) it.next();

			tagBuff.append(' ');
			tagBuff.append(nvp.getKey());
			tagBuff.append("=\"");
			// Attribute values are escaped with getXmlSafeString and follow the map's iteration
			// order.
			tagBuff.append(EliXML.getXmlSafeString((String) nvp.getValue()));
			tagBuff.append("\"");
		}
		tagBuff.append('>');

		return tagBuff.toString();
	}

	private String getTagAndString(String tag, String queryString, String formatString) {
		StringBuffer tagBuff = new StringBuffer();
		// A null query gives an empty element; otherwise the query plus the format suffix goes
		// into CDATA.
		if( queryString == null ) {
			tagBuff.append( "<" + tag + " />" );
		} else {
			tagBuff.append( "<" + tag + ">" );
			tagBuff.append( "<![CDATA[" + queryString + formatString + "]]>" );
			tagBuff.append( "</" + tag + ">" );
		}
		return tagBuff.toString();
	}

	public static void main(String[] args) throws IOException {
		   	StringBuffer xml= new StringBuffer(1024);
   		BufferedReader reader =new BufferedReader ( new FileReader( args[0] ) );
   		// Lines are joined with no separator, so the file's own line breaks are dropped and indent
   		// alone decides the layout; args[0] is the file path.
   		for( String line = reader.readLine(); line != null; line=reader.readLine() ) {
   			xml.append( line );
   		}
   		reader.close();
		System.out.println( indent( xml.toString() ) );
	}
}
