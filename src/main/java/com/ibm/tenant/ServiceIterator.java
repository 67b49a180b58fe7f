/*
 * Walks the names of installable services reported by the remote installer bean. The private
 * constructor fetches the whole list in one remote call, so each getInstance() makes a new round
 * trip while iteration afterwards is purely local. hasNext() and next() share one index over that
 * fixed list, and failures while reaching the bean become ServiceException with code
 * REMOTE_FAILURE.
 */
package com.ibm.tenant;

import com.ibm.itim.util.EJBFactory;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class ServiceIterator {
    String[] serviceIDs;
    int i = 0;

    static Class serviceInstallerHomeClass; 

    private ServiceIterator() throws ServiceException {
        try {
            ServiceInstallerHome home = (ServiceInstallerHome) EJBFactory.getHome(
                    "tenantejb.ServiceInstallerHome", 
                    serviceInstallerHomeClass == null ? (serviceInstallerHomeClass = classForName("com.ibm.tenant.ServiceInstallerHome")) : serviceInstallerHomeClass);
            ServiceInstaller remote = home.create();
            // A snapshot: services added or removed on the server afterwards are not seen by this
            // instance.
            serviceIDs = remote.getAllServices();
        } catch (CreateException e) {
            throw new ServiceException(ServiceException.REMOTE_FAILURE, e.getMessage());
        } catch (NamingException e) {
            throw new ServiceException(ServiceException.REMOTE_FAILURE, e.getClass().getName() + " : " + e.getMessage());
        } catch (RemoteException e) {
            throw new ServiceException(ServiceException.REMOTE_FAILURE, e.getMessage());
        }
    }

    public static ServiceIterator getInstance() throws ServiceException {
        return new ServiceIterator();
    }
    
    public boolean hasNext() {
        return i < serviceIDs.length;
    }
    
    public Service next() throws ServiceException {
        // Calling past the end throws ArrayIndexOutOfBoundsException, so guard each call with
        // hasNext().
        return new Service(serviceIDs[i++]);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage()); 
        }
    }
}
