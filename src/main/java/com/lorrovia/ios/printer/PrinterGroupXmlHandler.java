package com.lorrovia.ios.printer;

import com.lorrovia.ios.util.StdParm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * This extension of the default handler class is used for sax parsing a printer group xml request.
 * The request has the form of the response: each PRINTERGROUP element that is not inside another
 * one is a group; the PRINTER and PRINTERGROUP elements directly inside it are its members.
 * </p>
 */
public class PrinterGroupXmlHandler extends DefaultHandler {

	/**
	 * Parser constructor
	 */
	public PrinterGroupXmlHandler() {
		m_printerGroupMap = Collections.synchronizedMap(new HashMap<String, PrinterGroup>());
		}

	public void startElement(
		String _namespace,
		String _localName,
		String _qualifiedName,
		Attributes _attributes)
		{

		if ("PRINTERGROUP".equals(_qualifiedName)) {
			m_groupDepth++;
			if (m_groupDepth == 1) {
				// Keys are the element name plus a one-based counter, so the first two groups
				// become PRINTERGROUP1 and PRINTERGROUP2; the actions read them that way.
				m_printerGroupCount++;
				m_currentGroup = createPrinterGroup(_attributes);
				m_printerGroupMap.put(_qualifiedName + Integer.toString(m_printerGroupCount), m_currentGroup);
				}
			else if (m_groupDepth == 2) {
				m_currentGroup.getMembers().add(createPrinterGroup(_attributes));
				}
			}

		else if ("PRINTER".equals(_qualifiedName) && m_groupDepth == 1) {
			m_currentGroup.getMembers().add(createPrinter(_attributes));
			}
		}

	public void endElement(String _namespace, String _localName, String _qualifiedName) {
		if ("PRINTERGROUP".equals(_qualifiedName)) {
			m_groupDepth--;
			}
		}

	/**
	 * An attribute missing from the element reaches its setter as null.
	 */
	private PrinterGroupImpl createPrinterGroup(Attributes attributes) {

		PrinterGroupImpl printerGroup = new PrinterGroupImpl();
		printerGroup.setName(attributes.getValue(StdParm.PrinterGroup.id));
		printerGroup.setDescription(attributes.getValue(StdParm.PrinterGroupDescription.id));

		return printerGroup;
		}

	private Printer createPrinter(Attributes attributes) {

		PrinterImpl printer = new PrinterImpl();
		printer.setName(attributes.getValue(StdParm.Printer.id));
		printer.setDescription(attributes.getValue(StdParm.PrinterDescription.id));
		printer.setCommand(attributes.getValue(StdParm.PrinterCommand.id));

		return printer;
		}

	public Map<String, PrinterGroup> getPrinterGroups() {
		return m_printerGroupMap;
		}

	private Map<String, PrinterGroup> m_printerGroupMap;

	private PrinterGroupImpl m_currentGroup;
	private int m_groupDepth = 0;
	private int m_printerGroupCount = 0;
	}
