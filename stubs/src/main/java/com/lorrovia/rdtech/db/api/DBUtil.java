/* Stand-in for the maker's record API: value helpers. */
package com.lorrovia.rdtech.db.api;

import java.math.BigDecimal;

public class DBUtil {
    /** the text of a field value: numbers in plain digits, dates yyyyMMdd, times HHmmss */
    public static String getLawString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }
}
