// Stand-in for the application server's com.ibm.ws.spi.txhelper.TransactionHelper (not served by
// any registry): tells the id of the calling thread's unit of work in the EJB container stand-in.
package com.ibm.ws.spi.txhelper;

import com.ibm.ejs.container.ContainerTx;

public class TransactionHelper {
    TransactionHelper() {
    }

    /** The id of the current unit of work, or -1 when the thread has none. */
    public int getLocalId() {
        ContainerTx tx = ContainerTx.getCurrent();
        return tx == null ? -1 : tx.getId();
    }
}
