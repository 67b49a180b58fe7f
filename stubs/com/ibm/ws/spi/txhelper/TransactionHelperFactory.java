// Stand-in for the application server's com.ibm.ws.spi.txhelper.TransactionHelperFactory (not
// served by any registry).
package com.ibm.ws.spi.txhelper;

public class TransactionHelperFactory {
    private static final TransactionHelper helper = new TransactionHelper();

    public static TransactionHelper getTransactionHelper() {
        return helper;
    }
}
