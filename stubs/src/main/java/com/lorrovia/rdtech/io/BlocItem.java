// Stand-in for the maker's binary block reader: reads a block of a binary file (e.g. a compiled
// rule file) at the file's current position and hands out its numbers and texts in order.
// Numbers are big-endian unless byteSwap is set (a file copied from a little-endian machine).
package com.lorrovia.rdtech.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BlocItem {

    private ByteBuffer buffer;

    public BlocItem(RandomAccessFile file, int size, boolean byteSwap) throws IOException {
        byte[] bytes = new byte[Math.max(size, 0)];
        file.readFully(bytes);
        buffer = ByteBuffer.wrap(bytes);
        buffer.order(byteSwap ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    public int getInt() { return buffer.getInt(); }
    public short getShort() { return buffer.getShort(); }
    public byte getByte() { return buffer.get(); }

    /** One byte as a character. */
    public char getChar() { return (char) (buffer.get() & 0xff); }

    /** The next len bytes as text (ISO-8859-1): up to the first NUL, trailing blanks dropped. */
    public String getString(int len) {
        byte[] b = new byte[len];
        buffer.get(b);
        int end = 0;
        while (end < len && b[end] != 0) {
            end++;
        }
        while (end > 0 && b[end - 1] == ' ') {
            end--;
        }
        try {
            return new String(b, 0, end, "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void skip(int len) { buffer.position(buffer.position() + len); }
    public void position(int pos) { buffer.position(pos); }
}
