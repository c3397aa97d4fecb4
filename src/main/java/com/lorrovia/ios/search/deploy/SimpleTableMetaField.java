package com.lorrovia.ios.search.deploy;

/**
 * A simple meta field.
 * 
 */
public class SimpleTableMetaField extends TableMetaField {

    /**
     * Constructor.
     * 
     * @param name
     *            the name
     */
    SimpleTableMetaField(final String name) {
        super(name);
    }

    /**
     * @return Returns the dBField name.
     */
    @Override
    public String getDBFieldName() {
        // The database field name is the meta field's own name, unchanged.
        return getName();
    }

}
