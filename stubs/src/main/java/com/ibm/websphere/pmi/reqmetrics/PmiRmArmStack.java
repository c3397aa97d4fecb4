// Stand-in for the WebSphere request-metrics ARM stack, which no registry serves: the ARM
// transaction the server has open for the current request. Outside WebSphere no server opens
// one, so there is none.
package com.ibm.websphere.pmi.reqmetrics;

public class PmiRmArmStack {

    /** An open ARM transaction of the server. */
    public interface ArmTransactionEntry {
        byte[] getCorrelatorBytes();
    }

    /** The server's open transaction for this request, or null. */
    public static ArmTransactionEntry peekTransaction() {
        return null;
    }
}
