// Stand-in for the application server's transaction service as the EJB container uses it (not
// served by any registry): a unit of work bound to one thread. The outermost bean call (or a
// UserTransaction.begin) starts it; beans enlisted in it get afterBegin, beforeCompletion and
// afterCompletion (stateful beans that implement SessionSynchronization; entity beans are loaded
// at afterBegin and stored at beforeCompletion). It does not coordinate resource managers: one
// that registers a Synchronization (a JMS session of EJSQueueConnectionFactory) hears of the end
// after the beans.
package com.ibm.ejs.container;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Synchronization;

public class ContainerTx {
    private static final ThreadLocal current = new ThreadLocal();
    private static int nextId = 0;

    private final int id;
    private boolean rollbackOnly;
    private final List enlisted = new ArrayList();
    private final List synchronizations = new ArrayList();
    private Throwable failure;

    private ContainerTx(int id) {
        this.id = id;
    }

    /** The unit of work of the calling thread, or null. */
    public static ContainerTx getCurrent() {
        return (ContainerTx) current.get();
    }

    /** Starts a unit of work on the calling thread, which must have none. */
    public static ContainerTx begin() {
        // No nesting, as in JTA, but JTA's begin throws NotSupportedException where this throws
        // IllegalStateException.
        if (getCurrent() != null)
            throw new IllegalStateException("A transaction is already active on this thread");
        ContainerTx tx;
        synchronized (ContainerTx.class) {
            nextId = nextId == Integer.MAX_VALUE ? 1 : nextId + 1;
            tx = new ContainerTx(nextId);
        }
        current.set(tx);
        return tx;
    }

    public int getId() {
        return id;
    }

    public void setRollbackOnly() {
        rollbackOnly = true;
    }

    public boolean getRollbackOnly() {
        return rollbackOnly;
    }

    /** The failure that made commit roll back, if any. */
    public Throwable getFailure() {
        return failure;
    }

    /**
     * Enlists the bean in this unit of work (once), calling its afterBegin when asked to.
     * A bean enlisted in another unit of work that is still running cannot join.
     */
    synchronized void enlist(BeanO b, boolean begin) throws Exception {
        if (b.tx == this)
            return;
        if (b.tx != null)
            throw new IllegalStateException("Bean " + b.getBeanId() + " is in use in another transaction");
        b.tx = this;
        enlisted.add(b);
        if (begin)
            b.afterBegin();
    }

    /** The synchronization's afterCompletion is called when this unit of work has ended. */
    public synchronized void registerSynchronization(Synchronization s) {
        synchronizations.add(s);
    }

    /**
     * Ends the unit of work: unless it is marked for rollback, every enlisted bean gets
     * beforeCompletion; a failure there rolls it back. Returns true if it committed.
     */
    public boolean commit() {
        if (!rollbackOnly) {
            for (int i = 0; i < enlisted.size() && !rollbackOnly; i++) {
                try {
                    ((BeanO) enlisted.get(i)).beforeCompletion();
                } catch (Throwable t) {
                    failure = t;
                    rollbackOnly = true;
                }
            }
        }
        end(!rollbackOnly);
        return failure == null && !rollbackOnly;
    }

    public void rollback() {
        end(false);
    }

    private void end(boolean committed) {
        if (current.get() == this)
            current.remove();
        Object[] bs, ss;
        synchronized (this) {
            bs = enlisted.toArray();
            enlisted.clear();
            ss = synchronizations.toArray();
            synchronizations.clear();
        }
        for (int i = 0; i < bs.length; i++) {
            BeanO b = (BeanO) bs[i];
            b.tx = null;
            try {
                b.afterCompletion(committed);
            } catch (Throwable t) {
                System.err.println("afterCompletion of " + b.getBeanId() + " failed:");
                t.printStackTrace();
            }
        }
        // Synchronizations hear only afterCompletion, after the beans; a JTA transaction also
        // calls their beforeCompletion before it commits.
        for (int i = 0; i < ss.length; i++)
            ((Synchronization) ss[i]).afterCompletion(committed ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK);
    }
}
