package com.lorrovia.rdtech.shared.action.exception.handler;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.codec.binary.Base64;

/**
 * Utility class for formatting error information to a standard xml format.
 */

public class ErrorFormatter
{
    /**
     * The bundle base class name
     */
    private static final String BUNDLE_BASE_CLASS =
        "com.lorrovia.rdtech.shared.action.exception.resources.ActionExceptionResources";

    /**
     * Default message to display if resource for exception cannot be found.
     */
    private static final String DEFAULT_MESSAGE =
        "An unanticipated error occurred. Please contact your system administrator.";

    /**
     * Centralized method for formatting an error based on the locale and exception
     * @param _e An exception
     * @param _locale A Locale
     * @return A string containing xml representing the exception information
     */
    public static String format( Exception _e, Locale _locale ) throws IOException
    {
        String exceptionKey = _e.getClass().getName();
        String localizedMessage = "";

        if ( _e instanceof ActionException )
        {
            ActionException ae = (ActionException) _e;
            localizedMessage = ErrorFormatter.getMessage( exceptionKey, ae.getMessageArguments(), _locale );
        }
        else
        {
            localizedMessage = ErrorFormatter.getMessage( exceptionKey, null, _locale );
        }

        return format( exceptionKey, localizedMessage, _e );
    }

    /**
     * Formats error information into a standard XML schema.
     * 
     * @param _key The exception key.
     * @param _message Localized error message string
     * @param _throwable The Throwable object being formatted.
     * @return The standard xml format as a string
     * @throws IOException
     */
    private static String format( String _key, String _message, Throwable _throwable ) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        StringWriter writer = new StringWriter();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( baos );
        String details = null;
        String serThrowable = null;

        _throwable.printStackTrace( new PrintWriter( writer ) );
        details = writer.toString();

        oos.writeObject( _throwable );
        oos.close();
        serThrowable = new String( Base64.encodeBase64( baos.toByteArray() ) );

        buffer.append( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n\n" ).append( "<ERROR key=\"" ).append( _key ).append(
                "\" level=\"1\">\n" ).append( "  <MSG><![CDATA[" ).append( escapeCData( _message ) ).append( "]]></MSG>\n" ).append(
                "  <DETAILS><![CDATA[" ).append( escapeCData( details ) ).append( "]]></DETAILS>\n" ).append(
                "  <EXCEPTION><![CDATA[" ).append( serThrowable ).append( "]]></EXCEPTION>\n" ).append( "</ERROR>\n" );

        return buffer.toString();
    }

    /**
     * Splits any CDATA end marker in the text so that it stays inside the CDATA section.
     * 
     * @param _text The text to be placed in a CDATA section.
     * @return The text with CDATA end markers split across sections.
     */
    private static String escapeCData( String _text )
    {
        if ( _text == null )
        {
            return null;
        }
        return _text.replace( "]]>", "]]]]><![CDATA[>" );
    }

    /**
     * Get text message that is a result of a certain error from the resources.
     * 
     * @param key is the error code
     * @param parameters is an <code>Object []</code> to include in a message
     * @param locale the <code>Locale</code> of the session
     * @return the text message
     */
    public static String getMessage( final String key, final Object [] parameters, final Locale locale )
    {
        String message = null;

        try
        {
            ResourceBundle errorMessages = ResourceBundle.getBundle( BUNDLE_BASE_CLASS, locale );
            message = errorMessages.getString( key );
        }
        catch ( MissingResourceException mre )
        {
            // fall back on the default message, just in case
            // we are already in trouble
            message = DEFAULT_MESSAGE;
        }
        if ( parameters != null )
        {
            MessageFormat mf = new MessageFormat( message );
            message = mf.format( parameters );
        }

        return message;
    }
}
