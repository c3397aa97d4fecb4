package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.ErrorMessageResourceBundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *   This function outputs the XML output documents from the AttachmentControl class.
 *
 */
public class FileManagerFormatter
{
	static Log log = LogFactory.getLog( FileManagerFormatter.class );

	/**
	* <code>WhatStr</code> is a constant which will appear in
	* the binary file when compiled.
	*/
	public static final String WhatStr =	"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/FileManagerFormatter.java,v 1.1.4.1.2.1 2007/01/11 18:02:17 devuser Exp $";

	/**
	* <code>xmlHeaderString</code> is the standard XML header.
	*/
	public static final String xmlHeaderString ="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";




	/**
	*	This function creates the XML formatted list
	*	of all files and folders in the attachments/
	*   directory.
	*
	*	@param	fils	An array of <code>File</code>, the list of files and folders.
	*	@param	args	The arguments passed into the program.
	*
	*	@return	A <code>String</code> containing an XML formatted list of files and folders.
	*/
	public String formatFileFolderList( UserProfile user, String [] args, File [] fils )
	{
		StringBuffer xml = new StringBuffer();

		xml.append( xmlHeaderString );
		xml.append( "<FILEMANAGER>\n");
		// args must hold at least two entries, and args[1] is reported as the listed path. Entries
		// keep the array's order. Only files get a timestamp; folders carry just their name.
		xml.append( "   <ALLLIST path=\"" + escapeXml( args[1] ) + "\">\n");

		for ( int i = 0 ; i < fils.length ; i++ )
			{
			if ( ! fils[i].isDirectory() )
				{
				String strFileDate = formatFileDate( user, fils[i] );
				// The timestamp uses the user's date and time settings, as formatFileDate
				// explains.
				xml.append( "      <FILE timestamp=\"" + escapeXml( strFileDate ) + "\" >" );
				xml.append( cdataSection( fils[i].getName() ) + "</FILE>\n" );
				}
			else
				{
				xml.append( "      <FOLDER>" );
				xml.append( cdataSection( fils[i].getName() ) + "</FOLDER>\n" );
				}
			}

		xml.append( "   </ALLLIST>\n<MSG status=\"0\"/>\n");

		xml.append( "</FILEMANAGER>" );

		return xml.toString();
	}






	/**
	*	This function creates the XML formatted list
	*	of all folders in the attachments/
	*   directory.
	*
	*	@param	fils	An array of <code>File</code>, the list of folders.
	*	@param	args	The arguments passed into the program.
	*
	*	@return	A <code>String</code> containing an XML formatted list of folders.
	*/
	public String formatFolderList( UserProfile user, String [] args, File [] fils )
	{
		StringBuffer xml = new StringBuffer();

		xml.append( xmlHeaderString );
		xml.append( "<FILEMANAGER>\n");
		xml.append( "   <FOLDERLIST path=\"" + escapeXml( args[1] ) + "\">\n");

		for ( int i = 0 ; i < fils.length ; i++ )
			{
			xml.append( "      <FOLDER>" );
			xml.append( cdataSection( fils[i].getName() ) + "</FOLDER>\n" );
			}

		xml.append( "   </FOLDERLIST>\n<MSG status=\"0\"/>\n");
		xml.append( "</FILEMANAGER>" );

		return xml.toString();
	}






	/**
	*	This function creates the XML formatted list
	*	of all files only in a given folder.  No folders.
	*
	*	@param	fils	An array of <code>File</code>, the list of files.
	*	@param	args	The arguments passed into the program.
	*
	*	@return	A <code>String</code> containing an XML formatted list of files.
	*/
	public String formatFileList( UserProfile user, String [] args, File [] fils )
	{
		StringBuffer xml = new StringBuffer();

		xml.append( xmlHeaderString );
		xml.append( "<FILEMANAGER>\n");
		xml.append( "   <FILELIST path=\"" + escapeXml( args[1] ) + "\">\n");

		for ( int i = 0 ; i < fils.length ; i++ )
			{
			String strFileDate = formatFileDate( user, fils[i] );
			xml.append( "      <FILE timestamp=\"" + escapeXml( strFileDate ) + "\" >" );
			xml.append( cdataSection( fils[i].getName() ) + "</FILE>\n" );
			}

		xml.append( "   </FILELIST>\n<MSG status=\"0\"/>\n");
		xml.append( "</FILEMANAGER>" );

		return xml.toString();
	}






	/**
	*	This function creates the XML formatted output
	*   for the "isUnique" function of the attachmentControl class.
	*
	*	@param	args	The arguments passed into the program.
	*   @param  isUnique    True or false.
	*
	*	@return	A <code>String</code> containing an XML formatted document.
	*/
	public String formatIsUnique( String [] args, boolean isUnique )
	{
		// args needs at least four entries, and index 0 is not used here.
		return xmlHeaderString
			+	"<FILEMANAGER>\n"
			+	"     <ARGUMENTS TOKEN=\"" + escapeXml( args[ 1 ] ) + "\" "
						+ "PDL=\"" + escapeXml( args[ 2 ] ) + "\" "
						+ "ID=\"" + escapeXml( args[ 3 ] ) + "\"/>\n"
			+	"     <IDCHECK unique=\"" + isUnique + "\" />\n"
			+	"     <MSG status=\"0\"/>\n"
			+	"</FILEMANAGER>\n";
	}






	/**
	*	This function creates the XML formatted output
	*   for the deleteToken function of the AttachmentControl class.
	*
	*	@param	args	The arguments passed into the program.
	*
	*	@return	A <code>String</code> containing an XML formatted document.
	*/
	public String formatDeleteToken( String [] args )
	{
		return xmlHeaderString
			+	"<FILEMANAGER>\n"
			+	"     <ARGUMENTS TOKEN=\"" + escapeXml( args[ 1 ] ) + "\" "
						+ "PDL=\"" + escapeXml( args[ 2 ] ) + "\" "
						+ "ID=\"" + escapeXml( args[ 3 ] ) + "\"/>\n"
			+	"     <FILE deleted=\"true\" />\n"
			+	"     <MSG status=\"0\"/>\n"
			+	"</FILEMANAGER>\n";
	}






	/**
	*	This function creates the XML formatted output
	*   for the saveToken function of the FileManager class.
	*
	*	@param	args	The arguments passed into the program.
	*
	*	@return	A <code>String</code> containing an XML formatted document.
	*/
	public String formatSaveToken( Map args )
	{
		return xmlHeaderString
			+	"<FILEMANAGER>\n"
			+	"     " + createArgumentNode( args ) + "\n"
			+	"     <FILE NAME=\"" + escapeXml( args.get("NAME") ) + "\" />\n"
			+	"     <MSG status=\"0\"/>\n"
			+	"</FILEMANAGER>\n";
	}






	/**
	*	This function creates the XML formatted output
	*   for the saveFile function of the FileManager class.
	*
	*	@param	args	The arguments passed into the program.
	*
	*	@return	A <code>String</code> containing an XML formatted document.
	*/
	public String formatSaveFile( String [] args )
	{
		return xmlHeaderString
			+	"<FILEMANAGER>\n"
			+	"     <ARGUMENTS FOLDER=\"" + escapeXml( args[1] ) + "\" "
				+ "NAME=\"" + escapeXml( args[2] ) + "\" "
				+ "OVERWRITE=\"" + escapeXml( args[3] ) + "\"/>\n"

			+	"     <FILE NAME=\"" + escapeXml( args[0] ) + "\" />\n"
			+	"     <MSG status=\"0\"/>\n"
			+	"</FILEMANAGER>\n";
	}






	/**
	*	This function creates the XML formatted output
	*   for the deleteFile function of the FileManager class.
	*
	*	@param	args	The arguments passed into the program.
	*
	*	@return	A <code>String</code> containing an XML formatted document.
	*/
	public String formatDeleteFile( String [] args )
	{
		return xmlHeaderString
			+	"<FILEMANAGER>\n"
			+	"     <ARGUMENTS FOLDER=\"" + escapeXml( args[1] ) + "\" "
				+	"NAME=\"" + escapeXml( args[2] ) + "\" />\n"
			+	"     <FILE deleted=\"true\" />\n"
			+	"     <MSG status=\"0\"/>\n"
			+	"</FILEMANAGER>\n";
	}






	/**
	*	This function creates the XML formatted output
	*   for the deleteToken function of the AttachmentControl class.
	*
	*	@param	bools	The results of file and index deletion requests.
	*	@param	args	The arguments passed into the program.
	*
	*/
	public String formatDeleteToken( boolean [] bools, String [] args )
	{
		ErrorMessageResourceBundle emrb = new ErrorMessageResourceBundle();
		// bools[0] is the file result and bools[1] the index result, so the array needs at least
		// two entries. For a missing file, the {0} placeholder in the message is filled with the
		// escaped args[2].
		String friendlyMessage = ( bools[0] ? emrb.getString( "FILE_DELETE_SUCCESS" ) : emrb.getString( "FILE_NOT_FOUND" ).replaceAll("\\{0\\}", escapeXml( args[ 2 ] ) ) );
		friendlyMessage += "  " + ( bools[1] ? emrb.getString( "INDEX_DELETE_SUCCESS" ) : emrb.getString( "NO_INDEX_EXISTS" ) );

		return xmlHeaderString
			+	"<FILEMANAGER>\n"
			+	"     <ARGUMENTS FOLDER=\"" + escapeXml( args[1] ) + "\" "
				+	"NAME=\"" + escapeXml( args[2] ) + "\" />\n"

			+	"     <FILE deleted=\"" + String.valueOf( bools[0] ) + "\" />\n"
			+	"     <INDEX deleted=\"" + String.valueOf( bools[1] ) + "\" />\n"
			+	"     <MSG status=\"0\">" + friendlyMessage + "</MSG>\n"
			+	"</FILEMANAGER>\n";
	}






	/**
	*	This function creates the XML formatted output
	*   for the saveFileAndUpdateIndex function of the AttachmentControl class.
	*
	*   @param  metaId  The metafile Id of the file saved.
	*
	*	@return	A <code>String</code> containing an XML formatted document.
	*/
	public String formatFileSavedSuccessfully( String metaId )
	{
		return xmlHeaderString
			+	"<FILEMANAGER>\n"
			+	"     <FILE metaid=\"" + escapeXml( metaId ) + "\" />\n"
			+	"     <MSG status=\"0\"/>\n"
			+	"</FILEMANAGER>\n";
	}






	/**
	*	This function creates the XML formatted output
	*   for the "change custom form pdl" function.
	*
	*	@param	changes is all the changes that have been read in.
	*
	*	@return	the XML output.
	*/
	public String formatChangePdlInFilesOutput( FileManagerXmlProcessor.CustomFormPdlChangeInfo changes )
	{
		StringBuffer bufr = new StringBuffer();
		bufr.append( xmlHeaderString );
		bufr.append( "<FILEMANAGER>\n" );

		//
		// header
		//
		bufr.append( tabs(1) + "<DBFILECONVERSION>\n" );
		bufr.append( tabs(2) + "<FILES>\n" );

		//
		// one for each one being processed
		//
		for ( int i = 0 ; i < changes.customs.size() ; i ++ )
			{
			FileManagerXmlProcessor.CustomFormPdlChangeItem itm = changes.customs.elementAt(i);

			bufr.append( tabs(3) );	// <FILE>
			bufr.append( "<FILE>\n" );
			bufr.append( tabs(4) );	// <ID>
			// The ID text follows the opening tag directly, with no leading newline.
			bufr.append( "<ID>" + escapeXml( itm.strId ) + "</ID>\n" );
			bufr.append( tabs(4) );	// <TOKEN>
			bufr.append( "<TOKEN>" + escapeXml( itm.strPdlFromIndex ) + "</TOKEN>\n" );
			bufr.append( tabs(4) );	// <PDL>
			bufr.append( "<PDL>" + escapeXml( changes.strNewPdl ) + "</PDL>\n" );
			bufr.append( tabs(4) );	// <DEFAULT>
			bufr.append( "<DEFAULT>" + escapeXml( itm.strDefaultNum ) + "</DEFAULT>\n" );
			bufr.append( tabs(4) );	// <FILENAME>
			bufr.append( "<FILENAME>" + escapeXml( itm.strFileName ) + "</FILENAME>\n" );
			bufr.append( tabs(4) );	// <FILEPATH>
			bufr.append( "<FILEPATH>" + escapeXml( itm.strFilePath ) + "</FILEPATH>\n" );
			bufr.append( tabs(4) );	// <MSG>
			bufr.append( "<MSG status=\"" );
			// Any nonzero error code is reported as status 1, with the friendly text for that code
			// as the message.
			bufr.append( ( itm.errorStatus != FileManagerException.STATUS_OK ? 1 : 0 ) );
			bufr.append( "\">" + FileManagerException.getFriendlyStatusText(itm.errorStatus, null) + "</MSG>\n" );
			bufr.append( tabs(3) );	// </FILE>
			bufr.append( "</FILE>\n" );
			}

		//
		// footer
		//
		bufr.append( tabs(2) + "</FILES>\n" );
		bufr.append( tabs(1) + "</DBFILECONVERSION>\n" );

		bufr.append( "</FILEMANAGER>\n" );
		return bufr.toString();
	}






	/**
	*	This function creates the XML formatted output
	*   for the index rebuild function.
	*
	*	@param	changes is the index records that were rebuilt.
	*	@param	folder	the folder that was processed.
	*	@param	rootDir	the root directory.
	*
	*	@return	the XML output.
	*/
	public String formatRebuildIndexOutput( FileManagerIndexRecord [] changes, String folder, String rootDir )
	{
		//
		// set up variables for the main header
		//
		StringBuffer bufr = new StringBuffer();
		String xml = xmlHeaderString + "<FILEMANAGER>\n";

		//
		// first the header
		//
		xml += tabs(1) + "<REBUILDINDEX>\n";
		// No newline ends this line, so <FILES> follows on the same output line.
		xml += tabs(1) + "<ARGUMENTS FOLDER=\"" + escapeXml( folder ) + "\" ROOTDIR=\"" + escapeXml( rootDir ) + "\" />";

		//
		// put the body in the StringBuffer
		//
		xml += tabs(2) + "<FILES>\n";
		// The header is copied into the buffer before the loop, so xml can be reused below for the
		// footer without losing it.
		bufr.append( xml );
		for ( int i = 0 ; i < changes.length ; i ++ )
			{
			FileManagerIndexRecord itm = changes[i];
			String msgString = "<MSG status=\"0\" >" + FileManagerException.getStatusText(FileManagerException.STATUS_OK) + "</MSG>\n";
			// An invalid record is expected to carry its exception, whose friendly text becomes
			// the status 1 message.
			if ( ! itm.isValidIndexRecord )
				msgString = "<MSG status=\"1\">" + itm.exception.getFriendlyStatusText("") + "</MSG>\n";

			String s
				= tabs(3) + "<FILE>\n"
				+   tabs(4) + "<ID>" + escapeXml( itm.id ) + "</ID>\n"
				+   tabs(4) + "<TOKEN>" + escapeXml( itm.token ) + "</TOKEN>\n"
				+   tabs(4) + "<PDL>" + escapeXml( itm.pdl ) + "</PDL>\n"
				+   tabs(4) + "<DEFAULT>"  + escapeXml( itm.isDefault ) + "</DEFAULT>\n"
				+   tabs(4) + "<FILENAME>" + escapeXml( itm.fileName ) + "</FILENAME>\n"
				+   tabs(4) + "<FILEPATH>" + escapeXml( itm.filePath ) + "</FILEPATH>\n"
				+	tabs(4) + msgString
				+   tabs(3) + "</FILE>\n";
			bufr.append( s );
			}

		//
		// finish up
		//
		xml = tabs(2) + "</FILES>\n";
		xml += tabs(1) + "</REBUILDINDEX>\n";
		// The overall status is always 0, even when some records above reported status 1.
		xml += tabs(1) + "<MSG status=\"" + 0 + "\">" + FileManagerException.getFriendlyStatusText( FileManagerException.STATUS_OK, null ) + "</MSG>\n";
		xml += "</FILEMANAGER>\n";

		//
		// put it all together and return it
		//
		bufr.append( xml );
		return bufr.toString();
	}






	/**
	*	This function creates the XML formatted output
	*   for display of one or more token index records.
	*
	*	@param	indexes is the index records to display.
	*
	*	@return	the XML output.
	*/
	public String formatTokenIndexOutput( FileManagerIndexRecord [] indexes )
	{
		//
		// set up variables for the main header
		//
		StringBuffer bufr = new StringBuffer();
		String xml = xmlHeaderString + "<FILEMANAGER>\n";

		//
		// first the header
		//
		xml += tabs(1) + "<INDEXRECORDS>\n";

		//
		// put the body in the StringBuffer
		//
		bufr.append( xml );
		// Unlike the other outputs, this document has no MSG element. An empty array gives an
		// empty INDEXRECORDS element.
		for ( int i = 0 ; i < indexes.length ; i ++ )
			{
			FileManagerIndexRecord itm = indexes[i];
			String s
				= tabs(2) + "<ROW>\n"
				+   tabs(3) + "<ID>" + escapeXml( itm.id ) + "</ID>\n"
				+   tabs(3) + "<TOKEN>" + escapeXml( itm.token ) + "</TOKEN>\n"
				+   tabs(3) + "<PDL>" + escapeXml( itm.pdl ) + "</PDL>\n"
				+   tabs(3) + "<DEFAULT>" + escapeXml( itm.isDefault ) + "</DEFAULT>\n"
				+   tabs(3) + "<FILENAME>" + escapeXml( itm.fileName ) + "</FILENAME>\n"
				+   tabs(3) + "<FILEPATH>" + escapeXml( itm.filePath ) + "</FILEPATH>\n"
				+   tabs(2) + "</ROW>\n";
			bufr.append( s );
			}

		//
		// finish up
		//
		xml = tabs(1) + "</INDEXRECORDS>\n";
		xml += "</FILEMANAGER>\n";

		//
		// put it all together and return it
		//
		bufr.append( xml );
		return bufr.toString();
	}






	/**
	*	This function creates a string consisting
	*	of multiple 4-space tabs.
	*
	*	@param	numberOfTabs	How many tabs to create.
	*
	*	@return	A string with (numberOfTabs * 4) spaces in it.
	*
	*/
	private String tabs( int numberOfTabs )
	{
		String str = "";
		// Each level adds four spaces, and zero or a negative count gives "".
		for ( int i = 0 ; i < numberOfTabs ; i ++ )
			str += "    ";

		return str;
	}






	/**
	*	Encodes a value as XML character data, usable in text and attributes.
	*
	*	@param	value	the value to encode.
	*
	*	@return	the encoded text.
	*/
	private static String escapeXml( Object value )
	{
		// A null value is written as the text "null". All five special characters are escaped, so
		// the result fits in double-quoted attributes and in element text alike.
		String s = String.valueOf( value );
		StringBuffer out = new StringBuffer( s.length() );
		for ( int i = 0 ; i < s.length() ; i ++ )
			{
			char c = s.charAt( i );
			switch ( c )
				{
				case '&':	out.append( "&amp;" );	break;
				case '<':	out.append( "&lt;" );	break;
				case '>':	out.append( "&gt;" );	break;
				case '"':	out.append( "&quot;" );	break;
				case '\'':	out.append( "&apos;" );	break;
				default:	out.append( c );
				}
			}
		return out.toString();
	}






	/**
	*	Wraps a value in a CDATA section, splitting any embedded end marker.
	*
	*	@param	value	the value to wrap.
	*
	*	@return	the CDATA section.
	*/
	private static String cdataSection( String value )
	{
		// A literal "]]>" would end the section early, so it is split across two sections. For
		// example, "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser reads back as
		// "a]]>b". A null value becomes the text "null".
		return "<![CDATA[" + String.valueOf( value ).replace( "]]>", "]]]]><![CDATA[>" ) + "]]>";
	}






	/**
	*	Given a map of attributes and values,
	*	creates an <ARGUMENTS> tag.
	*
	*	@param	map	A map of name/value tuples.
	*
	*	@return	A <code>String</code> of an XML tag containing all elements of this map.
	*/
	private String createArgumentNode( Map map )
	{
		StringBuffer xml = new StringBuffer();
		xml.append( "<ARGUMENTS " );

		for ( Iterator i = map.keySet().iterator() ; i.hasNext() ; )
			{
			// Keys are written as attribute names without escaping, and the order follows the
			// map's iteration order. Every key and value must be a String, or the cast throws
			// ClassCastException.
			String name = (String) i.next();
			String val = (String) map.get( name );
			xml.append( name + "=\"" + escapeXml( val ) + "\" " );
			}

		xml.append( "/>" );

		return xml.toString();
	}







	/**
	*	This method creates a formatted date from the file in question.
	*	The UserProfile info takes precedence and wins if required info is available.
	*	If the user info can't be found, then the default format wins.
	*
	*	@param user the current user
	*	@param f the file whose modification date is formatted
	*
	*	@return The formatted date of the file.
	*/
	public static String formatFileDate( UserProfile user, File f )
	{
		String dateFormat = "";
		String timeFormat = "";
		try
    		{
			String UserDateFormat = getRmAttribute( user, "DateFormat" );
			String UserTimeFormat = getRmAttribute( user, "TimeFormat" );	//	12 selects the 12-hour clock
			String UserDateSeparator = getRmAttribute( user, "DateSeparator" ).trim();
			String UserTimeSeparator = getRmAttribute( user, "TimeSeparator" ).trim();

			// Lowercase m must become M before the separator steps run, because SimpleDateFormat
			// reads m as minutes and M as month. D and Y are lowered for the same reason: D is
			// day-in-year and Y is week-year.
			dateFormat = UserDateFormat.replaceAll( "m", "M" );
			dateFormat = dateFormat.replaceAll( "D", "d" );
			dateFormat = dateFormat.replaceAll( "Y", "y" );
			// A separator goes in only where one letter meets a different one, so runs like MM or
			// yyyy stay whole. For example, "mmddyyyy" with "/" becomes "MMddyyyy", then
			// "MM/ddyyyy", then "MM/dd/yyyy". The separator is a replaceAll replacement string, so
			// '$' and '\' in it have special meaning.
			dateFormat = dateFormat.replaceAll( "Md", "M" + UserDateSeparator + "d" );
			dateFormat = dateFormat.replaceAll( "dM", "d" + UserDateSeparator + "M" );
			dateFormat = dateFormat.replaceAll( "My", "M" + UserDateSeparator + "y" );
			dateFormat = dateFormat.replaceAll( "yM", "y" + UserDateSeparator + "M" );
			dateFormat = dateFormat.replaceAll( "yd", "y" + UserDateSeparator + "d" );
			dateFormat = dateFormat.replaceAll( "dy", "d" + UserDateSeparator + "y" );

			// Only a value of exactly "12" (after trimming) picks the 12-hour clock with an AM/PM
			// marker. Any other value, including an empty one, gives 24-hour time. With ":" the
			// result is "hh:mm:ss a" or "HH:mm:ss".
			timeFormat = UserTimeFormat.trim().equals( "12" ) ? "hh" + UserTimeSeparator + "mm" + UserTimeSeparator + "ss a" : "HH" + UserTimeSeparator + "mm" + UserTimeSeparator + "ss";
			}
		catch ( Exception e )
			{
			log.error( e );
			}
		if ( dateFormat.trim().length() == 0 )
			{
			dateFormat = "yyyy/MM/dd";
			timeFormat = "hh:mm:ss a";
			}

		//
		// Now use the SimpleDateFormat
		//
		SimpleDateFormat fmtr;
		try
			{
			// This fallback runs only when SimpleDateFormat rejects the combined pattern with a
			// runtime exception. A pattern that SimpleDateFormat accepts is used as built.
			fmtr = new SimpleDateFormat( dateFormat + " " + timeFormat );
			if ( log.isInfoEnabled() )
				log.info( "Date format successfully constructed using UserProfile data" );
			}
		catch ( RuntimeException e1 )
			{
			if ( log.isErrorEnabled() )
				{
				log.error( "UserProfile data not available for formatting", e1 );
				log.info( "using deafult format" );
				}
			fmtr = new SimpleDateFormat( "yyyy/MM/dd hh:mm:ss a" );
			}

		return fmtr.format( new Date( f.lastModified() ) );
		}






	/**
	*	This method pulls the first value of the named attribute from the user's attribute list
	*
	*	@param u the user
	*	@param name	the name of the attribute to search for.
	*
	*	@return	the first attribute value, or an empty string if there is none.
	*/
	private static String getRmAttribute( UserProfile u, String name ) throws AgentException
			{
		// Only the first value is used when the attribute has several. An empty list gives "",
		// which the callers trim and then use as a missing format part.
		List attrList = u.getAttributes( name );
		if (attrList.size() > 0 )
			return (String) attrList.get( 0 );
		else
			return "";
			}
	}
