/* Stand-in for the maker's value types: a date field's value, yyyyMMdd digits (0 = no date). */
package com.lorrovia.rdtech.type;

public class DateRoot implements Comparable<DateRoot> {
    private final int value;

    public DateRoot(int yyyymmdd) {
        this.value = yyyymmdd;
    }

    public int intValue() {
        return value;
    }

    public int compareTo(DateRoot o) {
        return value < o.value ? -1 : value == o.value ? 0 : 1;
    }

    public boolean equals(Object o) {
        return o instanceof DateRoot && ((DateRoot) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    /** yyyyMMdd */
    public String toString() {
        String s = Integer.toString(value);
        return "00000000".substring(Math.min(8, s.length())) + s;
    }
}
