package com.lorrovia.ios.printer;

import com.lorrovia.ios.util.StdParm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * This extension of the default handler class is used for sax parsing a printer xml request file
 * </p>
 */
public class PrinterXmlHandler extends DefaultHandler {

	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/Attic/PrinterXmlHandler.java,v 1.1.4.2 2009/08/26 03:42:56 asmith Exp $";

	/**
	 * Parser constructor
	 */
	public PrinterXmlHandler() {
		// The map is synchronized, and getPrinters returns this same map rather than a copy, so a
		// caller holding it sees every later put.
		m_printerMap = Collections.synchronizedMap(new HashMap<String, Printer>());
		}

	public void startElement(
		String _namespace,
		String _localName,
		String _qualifiedName,
		Attributes _attributes)
		{

		// OLDPRINTER and PRINTER elements are both stored, each keyed by
		// element name plus its own counter so the two kinds stay apart

		if ("OLDPRINTER".equals(_qualifiedName)) {
			Printer printer = createPrinter(_attributes);
			// Keys are the element name plus a zero-based counter. For example, the first two
			// PRINTER elements become PRINTER0 and PRINTER1. Elements with any other name are
			// ignored.
			m_printerMap.put(_qualifiedName + Integer.toString(m_oldPrinterCount), printer);
			m_oldPrinterCount++;
			}

		else if ("PRINTER".equals(_qualifiedName)) {
			Printer printer = createPrinter(_attributes);
			m_printerMap.put(_qualifiedName + Integer.toString(m_printerCount), printer);
			m_printerCount++;
			}
		}

	/**
	 * An attribute missing from the element reaches its setter as null, because
	 * Attributes.getValue returns null for absent names.
	 */
	private Printer createPrinter(Attributes attributes) {

		PrinterImpl printer = new PrinterImpl();
		printer.setName(attributes.getValue(StdParm.Printer.id));
		printer.setDescription(attributes.getValue(StdParm.PrinterDescription.id));
		printer.setCommand(attributes.getValue(StdParm.PrinterCommand.id));

		return printer;
		}

	public Map<String, Printer> getPrinters() {
		return m_printerMap;
		}

	private Map<String, Printer> m_printerMap;

	private int m_oldPrinterCount = 0;
	private int m_printerCount = 0;
	}
