/* Stand-in for the maker's record API: one key part (a field's value) for reads by index. */
package com.lorrovia.rdtech.db.api;

public class DBKey {
    final DBField field;
    /** the value as stored (String or BigDecimal), null = any value */
    final Object value;

    DBKey(DBField field, Object value) {
        this.field = field;
        this.value = value;
    }

    public String toString() {
        return value == null ? "" : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : value.toString();
    }
}
