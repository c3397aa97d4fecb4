// Stand-in for the maker's character translation between ASCII and EBCDIC (code page 037),
// used on OS/400 only.
package com.lorrovia.rdtech.util;

import java.nio.charset.Charset;

public class Translate {

    public static final boolean OS400 = "OS/400".equals(System.getProperty("os.name"));

    private static final Charset EBCDIC = Charset.forName("Cp037");
    private static final Charset ASCII = Charset.forName("ISO-8859-1");

    public static byte toEbcdic(byte b) {
        return new String(new byte[] { b }, ASCII).getBytes(EBCDIC)[0];
    }

    public static byte toAscii(byte b) {
        return new String(new byte[] { b }, EBCDIC).getBytes(ASCII)[0];
    }

    public static int toEbcdic(int c) {
        return toEbcdic((byte) c) & 0xff;
    }

    public static char toAscii(char c) {
        return (char) (toAscii((byte) c) & 0xff);
    }

    public static void toAscii(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = toAscii(bytes[i]);
    }

    /** The text with each character replaced by its EBCDIC code, so that it sorts in EBCDIC order. */
    public static String toEbcdic(String s) {
        byte[] b = s.getBytes(EBCDIC);
        StringBuffer r = new StringBuffer(b.length);
        for (int i = 0; i < b.length; i++)
            r.append((char) (b[i] & 0xff));
        return r.toString();
    }
}
