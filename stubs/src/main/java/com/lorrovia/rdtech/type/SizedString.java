/* Stand-in for the maker's value types: a string of a fixed size. */
package com.lorrovia.rdtech.type;

public class SizedString implements Comparable<Object> {
    private final String value;

    public SizedString(String value, int size) {
        StringBuilder sb = new StringBuilder(value == null ? "" : value);
        if (sb.length() > size) {
            sb.setLength(size);
        }
        while (sb.length() < size) {
            sb.append(' ');
        }
        this.value = sb.toString();
    }

    public int compareTo(Object o) {
        return value.compareTo(o.toString());
    }

    public String toString() {
        return value;
    }
}
