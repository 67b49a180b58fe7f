/*
 * Asks the remote service-installer bean to install one named service for a tenant, and otherwise
 * wraps a service id. installService looks up the home interface under a fixed JNDI name, creates
 * a bean and forwards the call, turning creation, naming and remote failures into ServiceException
 * with code REMOTE_FAILURE.
 */
package com.ibm.tenant;

import com.ibm.itim.util.EJBFactory;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class Service {

    /**
     * Loaded on first use and reused by later calls to installService.
     */
    static Class serviceInstallerHomeClass; 
    
    public static void installService(String erTenantDN, String serviceName) throws ServiceException {
        try {
            ServiceInstallerHome home = (ServiceInstallerHome) EJBFactory.getHome(
                    "tenantejb.ServiceInstallerHome", 
                    serviceInstallerHomeClass == null ? (serviceInstallerHomeClass = classForName("com.ibm.tenant.ServiceInstallerHome")) : serviceInstallerHomeClass);
            ServiceInstaller remote = home.create();
            remote.installService(erTenantDN, serviceName);
        } catch (CreateException e) {
            throw new ServiceException(ServiceException.REMOTE_FAILURE, e.getMessage());
        } catch (NamingException e) {
            // Only naming failures get the exception class name put in front of the message.
            throw new ServiceException(ServiceException.REMOTE_FAILURE, e.getClass().getName() + " : " + e.getMessage());
        } catch (RemoteException e) {
            throw new ServiceException(ServiceException.REMOTE_FAILURE, e.getMessage());
        }
    }

    private Service(){};

    String id;

    public Service(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) { 
            // A missing interface class surfaces as an Error, not as a ServiceException.
            throw new NoClassDefFoundError(e.getMessage()); 
        }
    }
}
