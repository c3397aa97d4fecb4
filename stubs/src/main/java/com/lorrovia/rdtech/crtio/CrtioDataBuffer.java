// Stand-in for the maker's form transaction server message buffer: the layout of the
// flat message passed between the web tier and a form program (header areas, then the form's data).
package com.lorrovia.rdtech.crtio;

public class CrtioDataBuffer {

    // areas: 0 token, 1 product line, 2 control flags (request, pass FC, display FC, window
    // button), 3 screen to transfer to, 4 error category, error number, message number and
    // cursor field number, 5 error variables (five of 20 characters), 6 the form's fields
    public static final int[] offset = { 0, 10, 24, 32, 42, 56, 175 };
    public static final int[] size = { 10, 14, 8, 10, 14, 119, 8000 };

    public static final int LENGTH = offset[6] + size[6];
}
