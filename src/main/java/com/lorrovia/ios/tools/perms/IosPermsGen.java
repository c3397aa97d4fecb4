package com.lorrovia.ios.tools.perms;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class creates the IOS Perms file.
 *
 */
 class IosPermsGen extends DefaultHandler {

	public  static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/tools/perms/Attic/IosPermsGen.java,v 1.1.6.1.2.2 2007/01/11 18:02:09 jdoe Exp $;";

	private static HashSet<String> exclusions = new HashSet<String>();
	/**
	 * Text of the element being read. SAX may deliver one element's text in several characters()
	 * calls, so text is appended until endElement.
	 */
	private static StringBuffer 	textBuf = null;

	/**
	 * gendir and iosdir are set only while parsing, so the properties file must be parsed before
	 * any output path is built.
	 */
	private static String gendir;
	private static String iosdir;

	/**
	 * Iterates over the assembly products directory and appends all files
	 * that are not excluded to the output.
	 *
	 * @param basePath	the assembly products directory.
	 * @param relativePath	a relative path within the products directory
	 * @param writer	the output device that should contain the perms file.
	 */
	private static void processAssemblyDir (String basePath, String relativePath, PrintWriter writer) {
		// basePath must name an existing directory, because listFiles(true) returns null otherwise
		// and the loop then fails.
		pFile pfile = new pFile(basePath);
		File[] files = pfile.listFiles(true);

		// Files come back in TreeSet path order, so the output order is the same on every run.
		for(int i = 0; i< files.length; i++) {
			if (files[i].isFile() && fileNotExcluded(files[i], basePath)) {
				writeClassFileNode(files[i], writer);
			}
		}
	}

	/**
	 * Creates a FILE XML node for the perms file.
	 *
	 * @param theFile	the application class file being described
	 * @param writer	the output device that should contain the perms file.
	 */
	private static void writeClassFileNode(File theFile, PrintWriter writer) {
		// Both paths are cut from the parent directory, so it must contain
		// "java/assembly/products" and "products/ios". Otherwise indexOf returns -1 and substring
		// throws. For parent "/b/java/assembly/products/ios/lib", RelativePathBuildOnly is
		// "java/assembly/products/ios/lib" and RelativePathDefault is "products/ios/lib".
		String parent = null;
		String relativePath = null;
		int	   subStart = 0;

		writer.println("      <FILE FileName=\"" + theFile.getName() + "\"");
		parent = theFile.getParent();

		subStart = parent.indexOf("java/assembly/products");
		relativePath = parent.substring(subStart);
		writer.println("            RelativePathBuildOnly=\"" + relativePath + "\"");

		subStart = parent.indexOf("products/ios");
		relativePath = parent.substring(subStart);
 		writer.println("            RelativePathDefault=\"" + relativePath + "\"");

		writer.println("            FileSizeChkSum=\"n/a\">");
		writer.println("      </FILE>");
	}

	/**
	 * Append the cgi-bin files to the output.
	 * @param basePath	the directory containing the cgi-bin executables
	 * @param writer	the output device that should contain the perms file.
	 */
	private static void processCGIBin (String basePath, PrintWriter writer) {
		// basePath must be an existing directory, as in processAssemblyDir. Every cgi-bin file,
		// nested or not, is written with the flat path "cgi-bin".
		pFile pfile = new pFile(basePath);
		File[]	files = pfile.listFiles(true);

		for (int i = 0; i< files.length; i++) {
			if (files[i].isFile() && fileNotExcluded(files[i], basePath)) {
				writeCgiFileNode(files[i], writer);
			}
		}
	}

	private static boolean fileNotExcluded(File theFile, String basePath) {
	   // immediately eliminate the exact filename provided
	   if (exclusions.contains(theFile.getName())) {
	   	 System.out.println("excluding " + theFile.getName());
		 return false;
	   }

	   // the rest of the tests deal with relative paths
	   if (basePath.equals(theFile.getParent())) {
		   // files directly in the base directory are only matched by exact filename
	   	   return true;
	   }

	   // The +1 below skips the separator after basePath, so basePath is expected without a
	   // trailing separator.
	   int relativePathStart = basePath.length();

	   // see if we have the exact relative path
	   if (exclusions.contains(theFile.getPath().substring(relativePathStart + 1))) {
	   	System.out.println("excluding " + theFile.getPath());
		return false;
	   }

	   // see if we have the full relative directory path and a wildcard
	   if (exclusions.contains(theFile.getParent().substring(relativePathStart + 1) + "/*")) {
		System.out.println("excluding " + theFile.getPath());
		return false;
	   }

	   // no exclusion pattern matched
	   return true;
	}

	/**
	 * Creates a FILE XML node for a cgi-bin file
	 * @param theFile	the cgi-bin executable
	 * @param writer	the output device that should contain the perms file.
	 */
	private static void writeCgiFileNode(File theFile, PrintWriter writer) {
		writer.println("      <FILE FileName=\"" + theFile.getName() + "\"");
		writer.println("            RelativePathDefault=\"cgi-bin\"");
		writer.println("            FileSizeChkSum=\"n/a\">");
		writer.println("      </FILE>");
	}

    public static void main(String args[]) {
	String permsFile = null;

	// Only the value after the last "-p" is kept. A trailing "-p" with no value is ignored and
	// leads to the error below.
	for (int i=0; i<args.length; i++) {
		if ("-p".equals(args[i])) {
		    if (i<args.length-1) {
			i++;
			permsFile=args[i];
		    }
		}
	}
	if (permsFile == null) {
		System.out.println("\nError: properties file is required.");
		System.out.println("Use -p to specify the location of a properties file.");
		System.exit(1);
	}
	File permsProperties = new File(permsFile);
	if (permsProperties.exists()) {
		DefaultHandler handler = new IosPermsGen();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities in the properties file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			// Fills exclusions, gendir and iosdir through startElement, characters and endElement.
			saxParser.parse( permsProperties, handler);
		} catch (Throwable t) {
			System.out.println("IosPermsGen failed to parse properties file " + permsFile);
			t.printStackTrace();
			System.exit(1);
		}
	} else {
		System.out.println("\nError: properties file " + permsFile  + " does not exist");
		System.out.println("Use -p to specify a valid properties file.");
		System.exit(1);
	}

	PrintWriter outWriter = null;
	try {
		// Perms.IOS is created or truncated here, before the template is opened, so a missing
		// template still leaves an emptied output file.
		outWriter = new PrintWriter( new BufferedWriter( new FileWriter( iosdir + "/java/Perms.IOS")));
	} catch (IOException ioe) {
		System.out.println ("IosPermsGen could not create output file Perms.IOS");
		System.exit(1);
	}

        BufferedReader templateReader = null;
        try {
              templateReader = new BufferedReader ( new FileReader (iosdir + "/java/conf/perms.template" ));
        } catch(FileNotFoundException e) {
	      System.out.println ("IosPermsGen could not open input file perms.template");
              System.exit(1);
        }

	// The template must hold the markers in this order. If a marker is missing, readToTag copies
	// the rest of the template and later sections are appended after it. Lines after _END_ are
	// dropped.
	try {
		readToTag("_CLASS_SECTION_", templateReader, outWriter);
		processAssemblyDir(iosdir + "/java/assembly/products/ios", "", outWriter);
		readToTag("_CGI_SECTION_", templateReader, outWriter);
		processCGIBin(gendir + "/cgi-bin", outWriter);
		readToTag("_END_", templateReader, outWriter);
		templateReader.close();
	} catch (IOException ioe) {
		System.out.println("IosPermsGen failure");
		ioe.printStackTrace();
		System.exit(1);
	}

	outWriter.flush();
	outWriter.close();
    }


    /**
     * Copies lines until one starts with tag. That marker line is consumed and not written. At end
     * of input it returns without error.
     */
    private static void readToTag(String tag, BufferedReader reader, PrintWriter writer)
        throws IOException {

		String nextLine = reader.readLine();
		while ( nextLine != null ) {
			if (nextLine.startsWith(tag)) {
				return;
			}
			writer.println(nextLine);
		nextLine = reader.readLine();
	}
    }


    public void startElement(String namespaceURI,
							 String localName, String qName, Attributes atts)
		throws SAXException {

		String eName = localName; // element name

		if ("".equals(eName))
		  eName = qName; // not namespace-aware

		// Only these elements reset the buffer. Text of any other element is appended to whatever
		// buffer is present.
		if ("FILE".equals(eName)
				|| "GENDIR".equals(eName)
				|| "IOSDIR".equals(eName)) {
			textBuf = new StringBuffer();
		}
    }


    public void endElement(String namespaceURI, String localName, String qName)
 	    throws SAXException {

		String eName = localName; // element name

		if ("".equals(eName)) eName = qName; // not namespace-aware

		// Text is stored untrimmed, so whitespace or newlines inside an element become part of the
		// value. An empty FILE element adds "".
		if ("FILE".equals(eName)) {
		    exclusions.add(textBuf.toString());
		    textBuf = null;
		} else if ("GENDIR".equals(eName)) {
			gendir = textBuf.toString();
			textBuf = null;
		} else if ("IOSDIR".equals(eName)) {
			iosdir = textBuf.toString();
			textBuf = null;
		}
    }

    private void addToSet(HashSet set, String tagName) {
		if (textBuf == null) {
		    System.out.println("name of file or extension is expected in " + tagName + " tag");
		    return;
		}
    }
    public void characters(char buf [], int offset, int len)
		throws SAXException {


		String s = new String(buf, offset, len);

		if (textBuf == null) {
	    	textBuf = new StringBuffer(s);
		} else {
	    	textBuf.append(s);
		}
    }

}
