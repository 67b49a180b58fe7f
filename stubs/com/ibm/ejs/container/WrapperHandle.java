// Stand-in for the application server's EJB handles (not served by any registry): a Handle to a
// bean or a HomeHandle to a home of this container; it names the home and the bean key, so it
// still finds the object after serialization within the same running container.
package com.ibm.ejs.container;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

public class WrapperHandle implements Handle, HomeHandle {
    private final String homeName;
    private final Object key;
    private final boolean isHome;
    private transient EJSWrapper wrapper;

    WrapperHandle(EJSWrapper w) {
        homeName = w.home.getClass().getName();
        key = w.beanId == null ? null : w.beanId.getPrimaryKey();
        isHome = w.isHome;
        wrapper = w;
    }

    public EJBObject getEJBObject() throws RemoteException {
        if (isHome)
            throw new RemoteException("Handle of a home, not of a bean");
        return (EJBObject) resolve();
    }

    public EJBHome getEJBHome() throws RemoteException {
        if (!isHome)
            return ((EJBObject) resolve()).getEJBHome();
        return (EJBHome) resolve();
    }

    private EJSWrapper resolve() throws RemoteException {
        if (wrapper == null) {
            EJSHome home = EJSContainer.getDefaultContainer().getHome(homeName);
            if (home == null)
                throw new NoSuchObjectException("No home " + homeName);
            wrapper = isHome ? home.getHomeWrapper() : home.findWrapper(key);
        }
        return wrapper;
    }
}
