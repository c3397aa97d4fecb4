// Stand-in for the maker's form period type: a period stored YYYYMM, shown in the user's format.
package com.lorrovia.rdtech.crtio;

public class UserPeriod {

    private String ym;

    public UserPeriod(String yyyymm) {
        ym = yyyymm.trim();
    }

    public String userFormat(String dateFmt, String dateSep) {
        if (ym.length() != 6)
            return ym;
        String sep = dateSep == null ? "" : dateSep;
        if ("0".equals(dateFmt) || "1".equals(dateFmt))
            return ym.substring(4) + sep + ym.substring(0, 4);
        if ("2".equals(dateFmt))
            return ym.substring(0, 4) + sep + ym.substring(4);
        return ym;
    }

    static String parse(String value, String dateFmt) {
        String v = value.replaceAll("[^0-9]", "");
        if (v.length() != 6)
            return null;
        if ("0".equals(dateFmt) || "1".equals(dateFmt))
            v = v.substring(2) + v.substring(0, 2);
        int m = Integer.parseInt(v.substring(4));
        return m >= 1 && m <= 12 ? v : null;
    }
}
