// Stand-in for the maker's form anniversary type: a day of the year stored MMDD, shown in the user's format.
package com.lorrovia.rdtech.crtio;

public class UserAnniversary {

    private String md;

    public UserAnniversary(String mmdd) {
        md = mmdd.trim();
    }

    public String userFormat(String dateFmt, String dateSep) {
        if (md.length() != 4)
            return md;
        String sep = dateSep == null ? "" : dateSep;
        if ("1".equals(dateFmt))
            return md.substring(2) + sep + md.substring(0, 2);
        if ("3".equals(dateFmt))
            return md;
        return md.substring(0, 2) + sep + md.substring(2);
    }

    static String parse(String value, String dateFmt) {
        String v = value.replaceAll("[^0-9]", "");
        if (v.length() != 4)
            return null;
        if ("1".equals(dateFmt))
            v = v.substring(2) + v.substring(0, 2);
        int m = Integer.parseInt(v.substring(0, 2)), d = Integer.parseInt(v.substring(2));
        return m >= 1 && m <= 12 && d >= 1 && d <= 31 ? v : null;
    }
}
