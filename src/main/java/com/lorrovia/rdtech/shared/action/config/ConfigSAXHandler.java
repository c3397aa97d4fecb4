package com.lorrovia.rdtech.shared.action.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Collects ACTION entries inside ACTIONS, the general PARAMETERs and the DefaultAction id. Element
 * names are matched on the SAX local name and are case-sensitive.
 */
class ConfigSAXHandler
    extends DefaultHandler
{

    private InputStream m_configStream;
    private boolean m_actionsStarted = false;
    private ActionFileConfig m_actionFileConfig = null;

    private HashMap<String, ActionFileConfig> m_actions;
    private String m_defaultAction;
    private HashMap<String, String> m_genInitParams;

    /**
     * constructor
     */
    public ConfigSAXHandler()
    {
    }
    
    /**
     * Must be called before parse. It replaces the collected maps, so a reused handler starts out
     * empty.
     */
    void init(InputStream _configStream)
    {
        m_configStream = _configStream;
        m_actions = new HashMap<String, ActionFileConfig>();
        m_genInitParams = new HashMap<String, String>();
    }
  
    /**
     * Starts the parsing of the configuration file.
     */
    public void parse()
        throws Exception
    {
        XMLReader xr = XMLReaderFactory.createXMLReader();
        // do not resolve external entities
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xr.setContentHandler(this);
        // DefaultHandler ignores warnings and recoverable errors and throws only on fatal errors,
        // so only malformed XML stops the parse.
        xr.setErrorHandler(this);
        xr.parse(new InputSource(m_configStream));
    }

   /**
     * Receive notification of the start of an element and collect
     * the actions, their parameters, the general parameters and the
     * default action.
     *
     * @param _uri The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param _name The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param _qName The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * @param _atts The attributes attached to the element.  If
     *        there are no attributes, it shall be an empty
     *        Attributes object.
     * @see org.xml.sax.ContentHandler#startElement
     */
    public void startElement(String _uri,
                                String _name,
                                String _qName,
                                Attributes _atts)
    {
        // Check to see if this is the start of the ACTIONS tag
        if ("ACTIONS".equals(_name))
        {
            m_actionsStarted = true;
        }
        // Check to see if this is the start of an ACTTION tag.
        else if ("ACTION".equals(_name))
        {
            // An ACTION outside ACTIONS opens no action here, so PARAMETERs nested in it are
            // stored as general parameters.
            if (m_actionsStarted == true) {
                m_actionFileConfig = new ActionFileConfig();
                m_actionFileConfig.setActionId(_atts.getValue("actionId"));
                m_actionFileConfig.setClassId(_atts.getValue("classId"));
            }
        }
        // Check to see if this is a PARAMETER
        else if ("PARAMETER".equals(_name))
        {
          // Parameter found - check to see if this is an action or for whole servlet.
            if (m_actionFileConfig != null) {
                // A PARAMETER belongs to the currently open action, if there is one, and otherwise
                // is a general parameter. A repeated key keeps the last value.
                String key = _atts.getValue("key");
                String value = _atts.getValue("value");
                m_actionFileConfig.setInitParam(key, value);
            } else {
                String key = _atts.getValue("key");
                String value = _atts.getValue("value");
                m_genInitParams.put(key, value);
            }
        }
        // Check for default action tag
        else if ("DefaultAction".equals(_name))
        {
            // Set the value for the default action.
            m_defaultAction = _atts.getValue("actionId");
        }
    }


    /**
     * Receive notification of the end of an element.
     *
     * @param _uri The Namespace URI.
     * @param _name The local name.
     * @param _qName The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     */
    public void endElement(String _uri, String _name, String _qName)
        throws SAXException
    {
        // End of action in configuration
        if ("ACTION".equals(_name))
        {
            // A later ACTION with the same normalized id replaces the earlier one. Clearing the
            // current action sends any following PARAMETERs to the general list.
            if (m_actionFileConfig != null) {
                m_actions.put(m_actionFileConfig.getActionId(), m_actionFileConfig);
            }
            m_actionFileConfig = null;
        }
        // End of the actions section.
        else if ("ACTIONS".equals(_name))
        {
            m_actionsStarted = false;
        }

    }


    /**
     * Return the action includes map.
     *
     * @return Map of configured action info.
     */
    public Map getActionMap()
    {
        // Returns the live map, not a copy.
        return m_actions;
    }

    /**
     * Return the parameter list.
     *
     * @return Map of parameters.
     */
    public Map getInitParams()
    {
        return m_genInitParams;
    }

    /**
     * Return the default action id.
     *
     * @return String of default action id.
     */
    public String getDefaultAction()
    {
        return m_defaultAction;
    }


}
