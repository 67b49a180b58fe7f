// Stand-in for the application server's com.ibm.ejs.container.EJSDeployedSupport (not served by
// any registry): the state of one call through a generated wrapper, from preInvoke to postInvoke.
// An unchecked exception recorded here is thrown on to the caller at once (as RemoteException to a
// remote caller, as EJBException to a local one) and makes postInvoke discard the bean and roll
// back the unit of work.
package com.ibm.ejs.container;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.TransactionRolledbackException;

public class EJSDeployedSupport {
    EJSWrapperBase wrapper;
    int methodId;
    BeanO beanO;
    ContainerTx beganTx;
    Exception checkedException;
    Throwable uncheckedException;

    void reset() {
        wrapper = null;
        methodId = 0;
        beanO = null;
        beganTx = null;
        checkedException = null;
        uncheckedException = null;
    }

    /** Records an exception that the bean method declares; the caller gets it as it is. */
    public void setCheckedException(Exception e) {
        checkedException = e;
    }

    /** Records an undeclared failure and throws it on to a remote caller. */
    public void setUncheckedException(Throwable t) throws RemoteException {
        uncheckedException = t;
        if (t instanceof RemoteException)
            throw (RemoteException) t;
        // Always RemoteException here; a standard container throws TransactionRolledbackException
        // when the call ran in the client's transaction.
        throw new RemoteException("bean method raised unchecked exception", t);
    }

    /** Records an undeclared failure and throws it on to a local caller. */
    public void setUncheckedLocalException(Throwable t) throws EJBException {
        uncheckedException = t;
        if (t instanceof EJBException)
            throw (EJBException) t;
        if (t instanceof NoSuchObjectException)
            throw new NoSuchObjectLocalException(t.getMessage());
        if (t instanceof TransactionRolledbackException)
            throw new TransactionRolledbackLocalException(t.getMessage(), toException(((RemoteException) t).detail));
        if (t instanceof RemoteException && ((RemoteException) t).detail != null)
            t = ((RemoteException) t).detail;
        throw new EJBException(toException(t));
    }

    private static Exception toException(Throwable t) {
        if (t == null || t instanceof Exception)
            return (Exception) t;
        Exception e = new Exception(t.toString());
        e.initCause(t);
        return e;
    }
}
