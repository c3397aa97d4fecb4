package com.lorrovia.tesla.agent;

import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML document handler for parsing XML messages (tab delimited)
 */
class TransactionShortMessageHandler extends DefaultHandler
{
    private StringBuffer m_buffer;
    private Map<String, String> m_tranMap;
    private Map<String, String> m_secMap;


    /**
     * @param p_tranMap
     * @param p_secMap
     */
    TransactionShortMessageHandler(Map<String, String> p_tranMap, Map<String, String> p_secMap)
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
        if ( "CRITERIA".equals(p_qName) ||
             "TRAN".equals(p_qName) )
        {
            // The buffer is reset only here, so the text of other elements inside CRITERIA or TRAN
            // joins the tab-delimited string.
            m_buffer = m_buffer.delete(0, m_buffer.length());
        }
    }


    /**
	 * This method ingests data between start and end tags.
	 * Individual tags go together to form the tran params and secured string. 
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
        if ( m_buffer != null )
        {
            m_buffer.append(new String(p_ch, p_start, p_length));
        }
    }


    /**
	 * This method gets data in format of
	 * key=value\tkey=value\tkey=value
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
        if ("CRITERIA".equals(p_qName) || 
            "TRAN".equals(p_qName))
        {
            // StringTokenizer skips empty tokens, so repeated tabs yield no blank entries.
            StringTokenizer st = new StringTokenizer(m_buffer.toString(), "\t");

			while (st.hasMoreTokens()) 
			{
				// Split at the first '=' only. A=b=c gives name A and value b=c; a token with no
				// '=' gets an empty value.
				String [] nameValue = st.nextToken().split("=",2);
				String name = nameValue[0];
				String value = (nameValue.length == 2) ? nameValue[1] : "";
				if ("TRAN".equals(p_qName))
				{
					// TRAN names gain the _f prefix used for secured parameter names.
					name = "_f" + name;
				}
				if ( "TRAN".equals(p_qName) &&
				     (name.charAt(name.length()-1) == 's'))
				{
					// A TRAN name ending in s goes to the secured map with the s dropped, e.g.
					// PWDs=x stores _fPWD=x. The TRAN test comes first, so an empty CRITERIA name
					// never reaches charAt.
					m_secMap.put(name.substring(0, name.length()-1), value);
				}
				else
				{
					m_tranMap.put(name, value);
				}
			}
        }
    }

}  // TransactionShortMessageHandler
