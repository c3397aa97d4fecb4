package com.lorrovia.util.eli;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classname: MapCgiFormat
 *
 * Description: This class take as input a CgiResponseData object and
 * produces a Map object that is to be consumed by ELI.
 */

public class MapCgiFormat
{

    private static Log log = LogFactory.getLog(MapCgiFormat.class);

    private String HEADERS = "HEADERS";
    private String RESPONSE_DATA = "RESPONSE_DATA";
    private String ERROR_RESPONSE_DATA = "ERROR_RESPONSE_DATA";
    private String SUCCESSFUL = "SUCCESSFUL";

    /**
     * The three response parts go in under fixed keys, exactly as the response returns them,
     * together with a SUCCESSFUL flag.
     */
    public Map format(CgiResponseData response)
    {
        Map<String,Object> cgiResponseMap = new HashMap<String, Object>();

        cgiResponseMap.put(ERROR_RESPONSE_DATA,response.getErrorResponseData());
        cgiResponseMap.put(HEADERS,response.getHeaders());
        cgiResponseMap.put(RESPONSE_DATA,response.getResponseData());
        // SUCCESSFUL is the string "true" or "false", not a Boolean, so readers must compare text.
        if (response.isSuccessful())
        {
            cgiResponseMap.put(SUCCESSFUL,"true");
        }
        else
        {
            cgiResponseMap.put(SUCCESSFUL,"false");
        }
        return cgiResponseMap;
    }

}
