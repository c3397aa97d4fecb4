// Stand-in for the maker's form definition: one field of a form, as the form definition file gives it.
package com.lorrovia.rdtech.crtio;

public class TranFld {

    public int nbr;           // field number, the "_f<nbr>" of requests
    public String id;         // "_f" + nbr
    public String name;       // long field name
    public int type;          // field type code (see Tran)
    public int size;          // stored size
    public int offset;        // offset inside the form's data area
    public int dec;           // decimals of a numeric field
    public String keyNbr;     // key number, or null
    public String sKeyNbr;    // key number used for security, or null
    public boolean key;
    public boolean required;
    public boolean fc;        // a function code field
    public boolean detail;    // a field of a detail area
    public int detailArea;
    public boolean company;
    public boolean processLevel;
    public boolean altRef;
    public boolean hasFN;
    public String defaultValue;

    public boolean isNumeric() {
        return type == Tran.NUMERIC || type == Tran.SIGNED || type == Tran.DECIMAL
            || type == Tran.NUMERIC_DEC || type == Tran.SIGNED_DEC;
    }

    public String toString() {
        return id + "/" + name;
    }
}
