// Stand-in for the maker's form time type: a time stored HHMM or HHMMSS, shown with the user's separator.
package com.lorrovia.rdtech.crtio;

public class UserTimeHMS {

    private String hms;

    public UserTimeHMS(String hhmmss) {
        hms = hhmmss.trim();
    }

    public String userFormat(int size, String timeSep) {
        String sep = timeSep == null ? "" : timeSep;
        if (hms.length() < 4)
            return hms;
        String s = hms.substring(0, 2) + sep + hms.substring(2, 4);
        if (size >= 6 && hms.length() >= 6)
            s += sep + hms.substring(4, 6);
        return s;
    }

    static String parse(String value, int size) {
        String v = value.replaceAll("[^0-9]", "");
        if (v.length() != 4 && v.length() != 6 || v.length() > size)
            return null;
        int h = Integer.parseInt(v.substring(0, 2)), m = Integer.parseInt(v.substring(2, 4));
        int s = v.length() == 6 ? Integer.parseInt(v.substring(4)) : 0;
        return h < 24 && m < 60 && s < 60 ? v : null;
    }
}
