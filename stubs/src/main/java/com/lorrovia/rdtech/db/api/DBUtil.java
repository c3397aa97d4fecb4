/* Stand-in for the maker's record API: value helpers. */
package com.lorrovia.rdtech.db.api;

import java.math.BigDecimal;

public class DBUtil {
    /**
     * the text of a field value: numbers as their digits with the decimals implied (12.50 in a
     * field of 2 decimals gives 1250), dates yyyyMMdd, times HHmmss
     */
    public static String getLawString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).unscaledValue().toString();
        }
        return value.toString();
    }
}
