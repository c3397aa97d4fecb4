package com.lorrovia.rdtech.shared.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet utilities.
 *
 * @see      HttpServletRequest
 */

public class ServletUtils
{

    public static final String HTTP_PROTOCOL = "http";

    public static final String HTTPS_PROTOCOL = "https";

    public static final String HTML_CONTENT_TYPE = "text/html";
    public static final String TEXT_CONTENT_TYPE = "text/plain";
    public static final String XML_CONTENT_TYPE = "text/xml";

    /**
     * Generate a cookie header value based on the given cookie. This value
     * can be used to continue propagating a session across request boundaries.
     * 
     * @param   _cookie   the cookie from which the header value needs to be
     *                    generated.
     * 
     * @return            the header value.
     */
    public static final String generateCookieHeaderValue(
        Cookie _cookie)
    {
      StringBuffer sb = new StringBuffer();
      // Example: name S, value v, path /, domain d gives S="v"; path="/"; domain="d". A null path
      // or domain is written as null in quotes.
      sb.append(_cookie.getName() + "=" + StringUtils.quote(_cookie.getValue()));
      sb.append("; path=" + StringUtils.quote(_cookie.getPath()));
      sb.append("; domain=" + StringUtils.quote(_cookie.getDomain()));
      return sb.toString();
    }

    /*********************************************************************
     * getRequestParameterMap:  Create a map of the request parameters
     *   and their values.
     *
     * @param HttpServletRequest
     * @returns Map
     * @throws none
     */
    public static Map<String, String> getRequestParameterMap(HttpServletRequest httpreq) {

        // getParameter returns only the first value of a multi-valued parameter. A request with no
        // parameters yields an empty map.
        Map<String, String> parameters = new HashMap<String, String>();
        Enumeration parmNames = httpreq.getParameterNames();
        while (parmNames.hasMoreElements()) {
            String name = parmNames.nextElement().toString();
            String value = httpreq.getParameter(name);
            parameters.put(name, value);
        }

        return parameters;

    } // getRequestParameterMap


    /*********************************************************************
     * getRequestParameterMap:  Create a map of the request parameters
     * and their values. Parameter names found in the given standard
     * parameter map are replaced by their mapped names.
     *
     * @param HttpServletRequest
     * @returns Map
     * @throws none
     */
    public static Map getRequestParameterMap(
        HttpServletRequest httpreq,
        Map<String, String> pdmh_std_parms ) {

        String key = "";
        Map parameters = new HashMap();
        Enumeration parmNames = httpreq.getParameterNames();
        while (parmNames.hasMoreElements()) {
            String name = parmNames.nextElement().toString();
            String value = httpreq.getParameter(name);

            // pdmh_std_parms must not be null. A mapped name equal to another parameter's name
            // shares one key, and whichever the enumeration delivers last wins.
            if ( pdmh_std_parms.containsKey( name )) {
                key = pdmh_std_parms.get( name );
                parameters.put( key , value );
            } else {
                parameters.put( name , value );
            }

        }

        return parameters;

    } // getRequestParameterMap


    /*********************************************************************
     * getRequestParameterCollection:
     *
     * @param HttpServletRequest
     * @returns Map
     * @throws none
     */
    public static Map<String, ArrayList<String>> getRequestParameterCollection(
    		HttpServletRequest httpreq) {

    	Map<String, ArrayList<String>> parameters = new HashMap<String, ArrayList<String>>();
        Enumeration parmNames = httpreq.getParameterNames();

        while (parmNames.hasMoreElements()) {
            String name = parmNames.nextElement().toString();
            String value = httpreq.getParameter(name);

            // _PDL, _TKN
            name = StringUtils.trimUnderscores(name).toUpperCase();
            // Names that normalize alike, e.g. _pdl and PDL_, collect into one list under PDL. The
            // list holds one entry per raw name, each being only that name's first value.
            if (parameters.containsKey(name)) {
            	ArrayList<String> aList = parameters.get(name);
                aList.add(value);
            } else {
            	ArrayList<String> aList = new ArrayList<String>();
                aList.add(value);
                parameters.put(name, aList);
            }
        }
        return parameters;
    } // getRequestParameterCollection


    /*********************************************************************
     * getRequestParameterCollection:
     *
     * @param HttpServletRequest
     * @returns Map
     * @throws none
     */
    public static Map<String, ArrayList<String>> getRequestParameterCollection(
    		HttpServletRequest httpreq,
        Map pdmh_std_parms ) {

        String key = "";
        Map<String, ArrayList<String>> parameters = new HashMap<String, ArrayList<String>>();
        Enumeration parmNames = httpreq.getParameterNames();
        while (parmNames.hasMoreElements()) {
            String name = parmNames.nextElement().toString();
            String value = httpreq.getParameter(name);

            // Mapped names are used as given; only unmapped names are trimmed of underscores and
            // upper-cased.
            if ( pdmh_std_parms.containsKey( name )) {
                key = (String) pdmh_std_parms.get( name );
            } else {
                key = StringUtils.trimUnderscores(name).toUpperCase();
            }

            // A mapped name and a normalized name that coincide share one list.
            if ( parameters.containsKey( key )) {
            	ArrayList<String> aList = parameters.get(key);
                aList.add(value);
            } else {
                ArrayList<String> aList = new ArrayList<String>();
                aList.add(value);
                parameters.put(key, aList);
            }

        }

        return parameters;

    } // getRequestParameterCollection


    /*********************************************************************
     * getRequestHeaderMap:
     *  get front-end info.
     * @param HttpServletRequest
     * @returns Map
     * @throws none
     */
    public static Map<String, String> getRequestHeaderMap(HttpServletRequest httpreq) {

        Map<String, String> headerMap  = new HashMap<String, String>();

        // The servlet API lets getHeaderNames return null when the container withholds header
        // access; the map is then empty.
        if ( httpreq.getHeaderNames() != null) {

            Enumeration headerNames = httpreq.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String name = headerNames.nextElement().toString();
                String value = httpreq.getHeader(name);
                // Only the first value of a repeated header is kept. Keys keep the case the
                // container reports, so lookups must match it.
                headerMap.put(name, value);
            }

        }

        return headerMap;

    } // getRequestHeaderMap

    /**
     * Constructor (not used)
     */
    private ServletUtils() {
    }    // ServletUtils ctor

}
