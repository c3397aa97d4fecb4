/* Stand-in for the maker's record API: a field of a file, reading and writing it in records. */
package com.lorrovia.rdtech.db.api;

import com.lorrovia.rdtech.type.DateRoot;
import com.lorrovia.rdtech.type.TimeHMS;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DBField {
    static final int ALPHA = 0;
    static final int NUMBER = 1;
    static final int DATE = 2;
    static final int TIME = 3;

    final String name;
    final int number;
    final int elmType;
    final int kind;
    final int size;
    final int decSize;
    final int occurs;
    /** position of the first occurrence's column */
    final int column;

    DBField(String name, int number, int elmType, int size, int decSize, int occurs, int column) {
        this.name = name;
        this.number = number;
        this.elmType = elmType;
        this.size = size;
        this.decSize = decSize;
        this.occurs = occurs < 1 ? 1 : occurs;
        this.column = column;
        this.kind = kindOf(elmType);
    }

    static int kindOf(int elmType) {
        switch (elmType) {
            case 1: case 2: case 7: case 18: case 33:
                return NUMBER;
            case 5: case 16: case 29:
                return DATE;
            case 19:
                return TIME;
            default:
                return ALPHA;
        }
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getnOccurs() {
        return occurs;
    }

    public String getString(DBRecord rec, int occ) {
        return toText(rec.values[col(occ)]);
    }

    /** every occurrence */
    public String[] getString(DBRecord rec) {
        String[] s = new String[occurs];
        for (int i = 0; i < occurs; i++) {
            s[i] = getString(rec, i);
        }
        return s;
    }

    public Object getValue(DBRecord rec, int occ) {
        return toValue(rec.values[col(occ)]);
    }

    public void putString(DBRecord rec, int occ, String value) {
        rec.values[col(occ)] = fromText(value);
    }

    public void putString(DBRecord rec, int occ, String value, boolean pad) {
        putString(rec, occ, value);
    }

    public void putValue(DBRecord rec, int occ, Object value) {
        rec.values[col(occ)] = fromText(value == null ? null : value.toString());
    }

    public DBKey makeKey(String value) {
        return new DBKey(this, value == null ? null : fromText(value));
    }

    public DBKey makeKey(String value, boolean pad) {
        return makeKey(value);
    }

    public DBKey makeKeyFromValue(Object value) {
        return makeKey(value == null ? null : value.toString());
    }

    int col(int occ) {
        if (occ < 0 || occ >= occurs) {
            throw new IllegalArgumentException("occurrence " + occ + " of " + name + " (" + occurs + ")");
        }
        return column + occ;
    }

    /** the stored form of a field text: alpha without trailing blanks, numbers as BigDecimal */
    Object fromText(String text) {
        if (kind == ALPHA) {
            String s = text == null ? "" : text;
            if (elmType == 17) {
                s = s.trim();
            }
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) == ' ') {
                end--;
            }
            s = s.substring(0, end);
            return s.length() > size ? s.substring(0, size) : s;
        }
        String s = text == null ? "" : text.trim();
        if (s.length() == 0) {
            return defaultValue();
        }
        BigDecimal d;
        try {
            d = new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number for " + name + ": " + text);
        }
        int scale = kind == NUMBER ? decSize : 0;
        d = d.setScale(scale, RoundingMode.HALF_UP);
        if (d.precision() - d.scale() > Math.max(size - scale, 1) && d.signum() != 0) {
            throw new DBIllegalOverflowException("value " + text + " too large for " + name);
        }
        return d;
    }

    Object defaultValue() {
        return kind == ALPHA ? "" : BigDecimal.ZERO.setScale(kind == NUMBER ? decSize : 0);
    }

    /** the text of a stored value: alpha padded to the field size, numbers in plain digits */
    String toText(Object stored) {
        if (kind == ALPHA) {
            StringBuilder sb = new StringBuilder(stored == null ? "" : stored.toString());
            if (elmType == 17) {
                while (sb.length() < size) {
                    sb.insert(0, ' ');
                }
            }
            while (sb.length() < size) {
                sb.append(' ');
            }
            return sb.toString();
        }
        Object v = toValue(stored);
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    /** the value object callers see: String, BigDecimal, DateRoot or TimeHMS */
    Object toValue(Object stored) {
        if (stored == null) {
            stored = defaultValue();
        }
        switch (kind) {
            case DATE:
                return new DateRoot(((BigDecimal) stored).intValue());
            case TIME:
                return new TimeHMS(((BigDecimal) stored).intValue());
            case NUMBER:
                // whole numbers of up to 9 digits come back as Integer (the callers cast them)
                return decSize == 0 && size <= 9 ? (Object) Integer.valueOf(((BigDecimal) stored).intValue()) : stored;
            default:
                return stored;
        }
    }

    /** compares two stored values of this field */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a.toString().compareTo(b.toString());
    }

    String sqlType() {
        if (kind == ALPHA) {
            return "VARCHAR(" + Math.max(size, 1) + ")";
        }
        return "DECIMAL(" + (Math.max(size, decSize) + 2) + "," + (kind == NUMBER ? decSize : 0) + ")";
    }

    public String toString() {
        return name;
    }
}
