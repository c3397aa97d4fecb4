// Stand-in for the maker's string library: makes text bytes safe for XML character data.
package com.lorrovia.rdtech.util;

public class StringRules {

    /** Replaces, in place, every control byte XML does not allow (all below 0x20 but tab, LF, CR). */
    public static void validateForXML(byte[] bytes, byte replacement) {
        if (bytes == null) {
            return;
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b < 0x20 && b != 0x09 && b != 0x0a && b != 0x0d) {
                bytes[i] = replacement;
            }
        }
    }
}
