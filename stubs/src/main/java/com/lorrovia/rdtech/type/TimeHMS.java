/* Stand-in for the maker's value types: a time field's value, HHmmss digits. */
package com.lorrovia.rdtech.type;

public class TimeHMS implements Comparable<TimeHMS> {
    private final int value;

    public TimeHMS(int hhmmss) {
        this.value = hhmmss;
    }

    public int intValue() {
        return value;
    }

    public int compareTo(TimeHMS o) {
        return value < o.value ? -1 : value == o.value ? 0 : 1;
    }

    public boolean equals(Object o) {
        return o instanceof TimeHMS && ((TimeHMS) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    /** HHmmss */
    public String toString() {
        String s = Integer.toString(value);
        return "000000".substring(Math.min(6, s.length())) + s;
    }
}
