// Stand-in for the maker's executable (form/program) lookup of the form transaction server:
// an executable is a form whose definition file exists under $LAWDIR/forms.
package com.lorrovia.rdtech.crtio;

public class Executable {

    private Tran tran;

    private Executable(Tran tran) {
        this.tran = tran;
    }

    /** The executable of a form token in a product line, or null when there is none. */
    public static Executable getInstance(String productLine, String token) throws java.io.IOException {
        try {
            return new Executable(TranFactory.getTran(productLine, token));
        } catch (TranNotFoundException e) {
            return null;
        }
    }

    public static void clear() {
        TranFactory.clear();
    }

    public String getToken() { return tran.getToken(); }
    public String getSystemCode() { return tran.getSystemCode(); }
    public String getProgramCode() { return tran.getProgramCode(); }
    public byte getNoTokenXfer() { return tran.noTokenXfer; }
    public boolean isMenu() { return tran.menu; }
}
