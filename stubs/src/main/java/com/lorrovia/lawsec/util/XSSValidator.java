// Stand-in for the maker's security library: the cross-site scripting filter. Finds markup
// (a tag, comment or processing instruction, or a javascript: link) in the names and values of
// the request's parameters.
package com.lorrovia.lawsec.util;

import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class XSSValidator {

    private static final Pattern MARKUP =
        Pattern.compile("<\\s*[a-zA-Z/!?]|javascript\\s*:", Pattern.CASE_INSENSITIVE);

    public static boolean checkForMarkup(HttpServletRequest request) throws GeneralSecurityException {
        Enumeration<?> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (hasMarkup(name)) {
                return true;
            }
            String[] values = request.getParameterValues(name);
            if (values != null) {
                for (String value : values) {
                    if (hasMarkup(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasMarkup(String text) {
        return text != null && MARKUP.matcher(text).find();
    }
}
