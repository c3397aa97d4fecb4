package com.lorrovia.ios.ejbs.drill;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.drill.DrillReturn;
import com.lorrovia.ios.drill.DrillerFactory;
import com.lorrovia.ios.drill.IDriller;
import com.lorrovia.ios.drill.XmlDrillFormat;
import com.lorrovia.ios.ejbs.IOSEJBException;
import com.lorrovia.ios.util.StdParm;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a stateless SessionBean providing access to the API level
 * functionality of IOS.  It is implemented using the DrillerFactory to create
 * the desired Driller object, and then invokes the doRequest() method of that
 * Driller object.
 */
public class DrillEJB implements SessionBean
{
	// -------------------------------------------------------------------------

    // Field to keep track of the SessionContext
    private SessionContext mySessionCtx;

	// -------------------------------------------------------------------------

	// Accessor methods.

    public SessionContext getSessionContext () { return(mySessionCtx); }
    public void setSessionContext (SessionContext ctx) { mySessionCtx = ctx; }

	// -------------------------------------------------------------------------

    /**
     * Called by the container when the bean is created.
     */
    public void ejbCreate() throws CreateException
	{
		// nothing to do.
	}

	/**
	 * Method to be called by the container during the activate cycle.
	 */
	public void ejbActivate ()
	{
		// nothing to do.
	}

	/**
	 * Method to be called by the container during the passivate cycle.
	 */
	public void ejbPassivate ()
	{
		// nothing to do.
	}

	/**
	 * Method to be called by the container when the bean is removed.
	 */
	public void ejbRemove ()
	{
		// nothing to do.
	}

	// public methods ----------------------------------------------------------

	public String invokeDrill (Map<String, Object> params, String rmid) throws IOSEJBException
	{
		// Any failure below, including lookup and formatting, ends in the catch at the bottom and
		// reaches the caller as an IOSEJBException.
		Log		log		= LogFactory.getLog(DrillEJB.class);
        try
        {
            XmlDrillFormat	xmlFormat	= new XmlDrillFormat();
			Map<String, Object>	map		= params;

			// create the query string to pass to Drill
			String		queryString	= "";
			if (map != null)
			{
				// Each entry becomes name=value, both URL-encoded and joined by "&". A null value
				// gives the bare name: {a="x y", b=null} gives "a=x+y&b", in the map's key order.
				for (Iterator i = map.keySet().iterator(); i.hasNext(); )
				{
					// Keys and values must be Strings. Any other type raises ClassCastException,
					// which the outer catch reports.
					String name		= (String)i.next();
					String value	= (String)map.get(name);
					if (log.isDebugEnabled())
						log.debug("paramtere: " + name + " = " + value);
					try {
						queryString += (queryString.length() > 0 ? "&" : "") +
								new URLCodec().encode(name) +
								(value != null ? "=" + new URLCodec().encode(value) : "");
					} catch (EncoderException e) {
						// A pair that fails to encode is logged and left out. The rest of the
						// query string is still built.
						log.debug("Error encoding queryString:" + queryString, e);
					}
				}
			}

			// create user profile for this session
			UserProfile		userProfile =
					AgentContainerFactory.getInstance().createUserProfile(rmid);

            // The caller's map is changed in place. The query string is built before these puts,
            // so neither entry appears in it.
            if (map == null)
                map = new HashMap<String, Object>();
            map.put("user", userProfile);
			map.put("com.lorrovia.ios.agent.http.queryString", queryString);
            // The value under the keyNbr parameter picks which driller serves the request.
            String         trigger  = (String)map.get(StdParm.keyNbr.toString());
            IDriller      idriller = null;
            idriller                  = DrillerFactory.getInstance(trigger);
            DrillReturn    result   = idriller.doRequest(map);
            return xmlFormat.format(result);
        }
        catch (Exception e)
        {
            // The client gets the full stack trace text as the message, not the original
            // exception.
            StringWriter sW = new StringWriter();
            PrintWriter pW = new PrintWriter(sW);
            e.printStackTrace(pW);
            throw new IOSEJBException(sW.getBuffer().toString());
        }
	}
}
