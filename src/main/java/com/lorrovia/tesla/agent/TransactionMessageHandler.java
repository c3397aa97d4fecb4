package com.lorrovia.tesla.agent;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML document handler for parsing XML messages (long string)
 */
class TransactionMessageHandler extends DefaultHandler
{
    private Map<String, String> m_tranMap;
    private StringBuffer m_buffer;
    /**
     * Nesting depth of the element being read. The root is 1, so depth 3 means a child of the
     * root's children.
     */
    private int m_depth;
    
    /**
	 * Values of the "secured" attribute, keyed by element name
     */
    private Map<String, String> m_secMap;


    /**
     * @param p_tranMap
     * @param p_secMap
     */
    TransactionMessageHandler(Map<String, String> p_tranMap, Map<String, String> p_secMap)
    {
        m_tranMap = p_tranMap;
		m_secMap = p_secMap;
        m_buffer = new StringBuffer(50);
    }


	/**
     *
     * @param p_uri String
     * @param p_localName String
     * @param p_qName String
     * @param p_attributes Attributes
	 *
     * @exception SAXException 
     */
    public void startElement ( String p_uri, String p_localName, String p_qName, Attributes p_attributes)
    throws SAXException
    {
        m_depth++;
        // Only depth-3 elements start a fresh value. For example, in <R><G><A>x</A></G></R>
        // element A stores x.
        if ( m_depth == 3 )
        {
            String secValue = p_attributes.getValue("secured");
            if ( secValue != null )
            {
                  // A secured attribute is recorded under the element name even when the element
                  // has no text.
                  m_secMap.put(p_qName, secValue);
            }
            
            m_buffer = m_buffer.delete(0, m_buffer.length());
        }
    }


    /**
	 * This method ingests data between start and end tags.
	 *
     * @param p_ch char[]
     * @param p_start int
     * @param p_length int
	 *
     * @exception SAXException
     */ 
    public void characters(char[] p_ch, int p_start, int p_length)
    throws SAXException
    {
        // Text is appended at every depth, so the text of elements nested below depth 3 becomes
        // part of their depth-3 parent's value.
        if ( m_buffer != null )
        {
            m_buffer.append(new String(p_ch, p_start, p_length));
        }
    }


    /**
	 * This method stores the text of each element at depth 3
	 * under its element name.
	 *
     * @param p_uri String
     * @param p_localName String
     * @param p_qName String
	 *
     * @exception SAXException
     */ 
    public void endElement(String p_uri, String p_localName, String p_qName)
    throws SAXException
    {
        // store the tranMap entry
        if (m_depth == 3 )
        {
            // A repeated element name overwrites the earlier value.
            m_tranMap.put(p_qName, m_buffer.toString());
        }

		// Decrement after the check so the test above sees the depth of the element being closed.
		m_depth--;
    }

}  // TransactionMessageHandler
