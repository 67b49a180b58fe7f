// Stand-in for the application server's UserTransaction (not served by any registry): begins,
// commits and rolls back the container's unit of work (ContainerTx) of the calling thread.
package com.ibm.ejs.container;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class UserTransactionImpl implements UserTransaction, java.io.Serializable {
    public void begin() throws NotSupportedException, SystemException {
        if (ContainerTx.getCurrent() != null)
            throw new NotSupportedException("A transaction is already active on this thread");
        ContainerTx.begin();
    }

    public void commit() throws RollbackException, SystemException {
        ContainerTx tx = active();
        boolean wasMarked = tx.getRollbackOnly();
        if (!tx.commit()) {
            RollbackException e = new RollbackException(wasMarked ? "Transaction was marked for rollback"
                : "Transaction rolled back: " + tx.getFailure());
            if (tx.getFailure() != null)
                e.initCause(tx.getFailure());
            throw e;
        }
    }

    public void rollback() throws SystemException {
        active().rollback();
    }

    public void setRollbackOnly() throws SystemException {
        active().setRollbackOnly();
    }

    public int getStatus() throws SystemException {
        ContainerTx tx = ContainerTx.getCurrent();
        if (tx == null)
            return Status.STATUS_NO_TRANSACTION;
        // Only three states are reported here (no transaction, active or marked for rollback),
        // whereas the JTA Status constants also cover states such as preparing, committing or
        // rolling back.
        return tx.getRollbackOnly() ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
    }

    /** Units of work do not time out here. */
    public void setTransactionTimeout(int seconds) throws SystemException {
    }

    private static ContainerTx active() {
        ContainerTx tx = ContainerTx.getCurrent();
        if (tx == null)
            throw new IllegalStateException("No transaction is active on this thread");
        return tx;
    }
}
