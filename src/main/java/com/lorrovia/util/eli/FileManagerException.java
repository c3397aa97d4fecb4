package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.xml.sax.SAXParseException;

/* 
 * Use FileManagerException class methods to obtain status and message info for any FileManager exception(s)
 * encountered.
 */
public class FileManagerException extends Exception {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/FileManagerException.java,v 1.1.4.1.2.3 2009/12/09 06:08:19 cvsuser Exp $";

	/**
	 * Status codes index the arrays in getStatusText and getFriendlyStatusText. They must stay
	 * contiguous from 0 and in the same order as both arrays.
	 */
	public final static int STATUS_OK = 0;

	public final static int MISSING_PARAMETER = 1;

	public final static int FILE_EXISTS = 2;

	public final static int FILE_NOT_FOUND = 3; //also used for folders

	public final static int ACTION_NOT_VALID = 4;

	public final static int CONFIGURATION_ERROR = 5; //used when ioswebroot is missing

	public final static int UNSAFE_PATH = 6;

	public final static int FILE_ERROR = 7; // used by writeFile to indicate a IOException

	public final static int INDEX_EXISTS = 8; //used when an index for a token is already built

	public final static int NO_INDEX_EXISTS = 9; // used when an index for a token hasn't been built

	public final static int DATABASE_ERROR = 10; // used for errors related to the custom forms index

	public final static int UNKNOWN_ERROR = 11; // Unknown error occurred

	public final static int UNABLE_TO_CHANGE_XML_IN_FILE = 12; //Unable to change xml contained within the specified file

	public final static int UNABLE_TO_PARSE_XML_FILE = 13;

	public final static int UNABLE_TO_CREATE_INDEX = 14;

	public final static int BAD_FILE_DATA = 15;

	public final static int ACTION_SECURED = 16;
	
	public final static int UNABLE_TO_DELETE_FILE = 17;

	/**
	 * An id outside 0..17 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getStatusText(int id) {
		String[] strArray = { "STATUS_OK", "MISSING_PARAMETER", "FILE_EXISTS", "FILE_NOT_FOUND", "ACTION_NOT_VALID",
				"CONFIGURATION_ERROR", "UNSAFE_PATH", "FILE_ERROR", "INDEX_EXISTS", "NO_INDEX_EXISTS", "DATABASE_ERROR",
				"UNKNOWN_ERROR", "UNABLE_TO_CHANGE_XML_IN_FILE","UNABLE_TO_PARSE_XML_FILE","UNABLE_TO_CREATE_INDEX", "BAD_FILE_DATA", "ACTION_SECURED", "UNABLE_TO_DELETE_FILE" };
		return (strArray[id]);
	}

	public String getFriendlyStatusText(String language) {
		// Only a parse failure whose cause is a SAXParseException gets the parser's own text.
		// Every other case uses the fixed text for the status.
		if ((status == UNABLE_TO_PARSE_XML_FILE) && (nestedException instanceof SAXParseException)) {
			// special case, we need to throw the SAXParseException exception
			// message since it has info about the line numbers
			return formatParseException(language);
		} else {
			// return the default message for the Exception
			return getFriendlyStatusText(status, language);
		}
	}
	
	/*
	 * This method formats the message of the nested SAXParseException together with its line and column,
	 * made safe for XML.
	 */
	private String formatParseException(String language) {
		SAXParseException spe = (SAXParseException) nestedException;
		
		String msg = spe.getMessage();
		
		// For example, an error at line 12, column 5 gets " line: 12 column: 5" appended. The
		// whole text is then made XML-safe.
		msg += " line: " + spe.getLineNumber() + " column: " + spe.getColumnNumber();
		
		return EliXML.getXmlSafeString(msg);
	}

	// Returns a readable description for the given status.
	public static String getFriendlyStatusText(int id, String language) {
		// language is not consulted. The text is always English, in status order.
		String[] strArray = { "Call succeeded", "Your call was missing a required parameter",
				"That file already exists", "Could not find specified file", "Action not recognized",
				"There appears to be an error in your configuration.  Contact an administrator",
				"The path specified violates security restrictions", "Unspecified file error",
				"Index record already exists", "Index record does not exist", "A database error occurred",
				"An unknown error occurred", "Attempted change in XML file was unsuccessful",
				"Unable to parse XML file", "Unable to create index record", "File has bad or missing data",
				"Action is secured", "Unable to delete file" };
		return (strArray[id]);
	}

	/**
	 * Constructors that take only a message leave status at STATUS_OK (0).
	 */
	private int status = STATUS_OK;
	private Throwable nestedException = null;
	
	public int getStatus() {
		return (status);
	}

	/**
	 * No message is set, so getMessage() returns null for exceptions built this way.
	 */
	public FileManagerException(int status, Throwable e) {
		this.status = status;
		this.nestedException = e;
	}

	public FileManagerException(String s) {
		super(s);
	}

	public FileManagerException(int status, String s) {
		super(s);
		this.status = status;
	}

	public FileManagerException(int status) {
		// The message becomes the constant's name, for example "NO_INDEX_EXISTS".
		super(getStatusText(status));
		this.status = status;
	}
	
	public boolean hasNestedException() {
		if (nestedException != null) {
			return (true);
		} else {
			return (false);
		}
	}
	
	/**
	 * Requires a nested exception, so check hasNestedException first.
	 */
	public String getNestedExcecptionStackTraceString() {
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		nestedException.printStackTrace(out);
		return(sw.toString());
	}
	
	public String getStackTraceString() {
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		printStackTrace(out);
		return(sw.toString());
	}
	
	/**
	 * Maps the status to an AgentException key. Some keys differ from the constant names:
	 * ACTION_NOT_VALID becomes INVALID_PARAMETER_VALUE, FILE_ERROR becomes FILE_SYSTEM_ERROR, and
	 * UNKNOWN_ERROR becomes PROCESSING_ERROR. Statuses without a case fall to PROCESSING_ERROR,
	 * including STATUS_OK, UNABLE_TO_PARSE_XML_FILE and BAD_FILE_DATA. Where args are set they
	 * carry getMessage(), and the ACTION_ statuses add "ACTION" as a second argument.
	 */
	public AgentException getAgentExceptionObject() {
		String keyString = "";
		String[] args = null;
		switch (status) {
			case MISSING_PARAMETER:
				keyString = "MISSING_PARAMETER";
				args = new String[] { getMessage() };
				break;
			case FILE_EXISTS:
				keyString = "FILE_EXISTS";
				args = new String[] { getMessage() };
				break;
			case FILE_NOT_FOUND:
				keyString = "FILE_NOT_FOUND";
				args = new String[] { getMessage() };
				break;
			case ACTION_NOT_VALID:
				keyString = "INVALID_PARAMETER_VALUE";
				args = new String[] { getMessage(), "ACTION" };
				break;
			case CONFIGURATION_ERROR:
				keyString = "CONFIGURATION_ERROR";
				break;
			case UNSAFE_PATH:
				keyString = "UNSAFE_PATH";
				args = new String[] { getMessage() };
				break;
			case FILE_ERROR:
				keyString = "FILE_SYSTEM_ERROR";
				break;
			case INDEX_EXISTS:
				keyString = "INDEX_EXISTS";
				break;
			case NO_INDEX_EXISTS:
				keyString = "NO_INDEX_EXISTS";
				break;
			case DATABASE_ERROR:
				keyString = "DATABASE_ERROR";
				break;
			case UNKNOWN_ERROR:
				keyString = "PROCESSING_ERROR";
				break;
			case UNABLE_TO_CHANGE_XML_IN_FILE:
				keyString = "UNABLE_TO_CHANGE_XML_IN_FILE";
				break;
			case UNABLE_TO_CREATE_INDEX:
				keyString = "UNABLE_TO_CREATE_INDEX";
				break;
			case ACTION_SECURED:
				keyString = "ACTION_SECURED";
				args = new String[] { getMessage(), "ACTION" };
				break;
			case UNABLE_TO_DELETE_FILE:
				keyString = "UNABLE_TO_DELETE_FILE";
				break;
			default:
				keyString = "PROCESSING_ERROR";
				break;
		}
		// The constructor is chosen by which of args and the nested exception are present.
		if (nestedException != null && args != null) {
			return(new AgentException(keyString, args, nestedException));
		} else if (nestedException != null && args == null) {
			return(new AgentException(keyString, nestedException));
		} else if (nestedException == null && args != null) {
			return(new AgentException(keyString, args));
		} else {
			return(new AgentException(keyString));
		}
	}
}
