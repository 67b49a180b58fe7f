// Stand-in for the application server's com.ibm.ejs.container.EJSWrapper (not served by any
// registry): base of the generated remote wrappers; gives them the container and the EJBObject
// methods that the generated code does not write.
package com.ibm.ejs.container;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

public class EJSWrapper extends EJSWrapperBase {
    public EJSWrapper() {
    }

    public EJBHome getEJBHome() throws RemoteException {
        return (EJBHome) home.getHomeWrapper();
    }

    public Object getPrimaryKey() throws RemoteException {
        if (home.kind != EJSHome.ENTITY)
            throw new RemoteException("A session bean has no primary key");
        return primaryKey();
    }

    public Handle getHandle() throws RemoteException {
        return new WrapperHandle(this);
    }

    public boolean isIdentical(EJBObject o) throws RemoteException {
        return o instanceof EJSWrapperBase && sameBean((EJSWrapperBase) o);
    }

    public void remove() throws RemoteException, RemoveException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            container.preInvoke(this, EJSContainer.REMOVE_METHOD, s);
            home.removeBean(s.beanO);
        } catch (RemoveException e) {
            s.setCheckedException(e);
            throw e;
        } catch (Throwable t) {
            s.setUncheckedException(t);
        } finally {
            try {
                container.postInvoke(this, EJSContainer.REMOVE_METHOD, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
