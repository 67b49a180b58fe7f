// Stand-in for the application server's com.ibm.ejs.container.EJSLocalWrapper (not served by any
// registry): base of the generated local wrappers; gives them the container and the
// EJBLocalObject methods that the generated code does not write.
package com.ibm.ejs.container;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class EJSLocalWrapper extends EJSWrapperBase {
    public EJSLocalWrapper() {
    }

    public EJBLocalHome getEJBLocalHome() throws EJBException {
        return (EJBLocalHome) home.getLocalHomeWrapper();
    }

    public Object getPrimaryKey() throws EJBException {
        if (home.kind != EJSHome.ENTITY)
            throw new EJBException("A session bean has no primary key");
        return primaryKey();
    }

    public boolean isIdentical(EJBLocalObject o) throws EJBException {
        return o instanceof EJSWrapperBase && sameBean((EJSWrapperBase) o);
    }

    public void remove() throws RemoveException, EJBException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            container.preInvoke(this, EJSContainer.REMOVE_METHOD, s);
            home.removeBean(s.beanO);
        } catch (RemoveException e) {
            s.setCheckedException(e);
            throw e;
        } catch (Throwable t) {
            s.setUncheckedLocalException(t);
        } finally {
            try {
                container.postInvoke(this, EJSContainer.REMOVE_METHOD, s);
            } catch (RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
