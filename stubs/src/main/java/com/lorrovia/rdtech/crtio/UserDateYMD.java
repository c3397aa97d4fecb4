// Stand-in for the maker's form date type: a date stored YYYYMMDD, shown in the user's format.
// Date formats: 0 month-day-year, 1 day-month-year, 2 year-month-day, 3 YYYYMMDD as stored.
package com.lorrovia.rdtech.crtio;

public class UserDateYMD {

    private String ymd;

    public UserDateYMD(String yyyymmdd) {
        ymd = yyyymmdd.trim();
    }

    public String userFormat(String dateFmt, String dateSep) {
        if (ymd.length() != 8)
            return ymd;
        String y = ymd.substring(0, 4), m = ymd.substring(4, 6), d = ymd.substring(6, 8);
        String sep = dateSep == null ? "" : dateSep;
        if ("0".equals(dateFmt))
            return m + sep + d + sep + y;
        if ("1".equals(dateFmt))
            return d + sep + m + sep + y;
        if ("2".equals(dateFmt))
            return y + sep + m + sep + d;
        return ymd;
    }

    /** The stored form of a date given in a user format, or null when it is no date. */
    static String parse(String value, String dateFmt) {
        String v = value.replaceAll("[^0-9]", "");
        if (v.length() != 6 && v.length() != 8)
            return null;
        int yl = v.length() - 4;
        String y, m, d;
        if ("0".equals(dateFmt)) {
            m = v.substring(0, 2); d = v.substring(2, 4); y = v.substring(4);
        } else if ("1".equals(dateFmt)) {
            d = v.substring(0, 2); m = v.substring(2, 4); y = v.substring(4);
        } else {
            y = v.substring(0, yl); m = v.substring(yl, yl + 2); d = v.substring(yl + 2);
        }
        if (y.length() == 2)
            y = (Integer.parseInt(y) < 50 ? "20" : "19") + y;
        int mm = Integer.parseInt(m), dd = Integer.parseInt(d);
        if (mm < 1 || mm > 12 || dd < 1 || dd > 31)
            return null;
        return y + m + d;
    }
}
