package com.ibm.tenant;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.transformation.EnroleAgentSchemaUtils;

import java.io.File;
import java.io.IOException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.ldap.Rdn;

/**
 * Session bean that installs services for tenants.
 */
public class ServiceInstallerBean implements SessionBean {
    /**
     * The filter holds no state, so one shared instance serves all bean instances.
     */
    private static final InstallableProfileFilter profileFilter = new InstallableProfileFilter();
    private SessionContext ctx;


    public void ejbCreate() throws CreateException {
    }
    
    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    /**
     * @param ctx javax.ejb.SessionContext
     */
    public void setSessionContext(SessionContext ctx) {
        this.ctx = ctx;
    }

    /**
     * The first parameter is a tenant id, not a DN as the remote interface's parameter name
     * suggests. The DN is built from it here.
     */
    public void installService(String tenantID, String serviceID){
        try {
            EnroleAgentSchemaUtils utils = new EnroleAgentSchemaUtils();

            // The id is escaped as an RDN value. Note the space after the comma, unlike the DN built in
            // LDAPTenant.
            String tenantDN = "ou=" + Rdn.escapeValue(tenantID) + ", " + LdapMapping.ROOT_DN;
            utils.loadTenantInfo(tenantDN, serviceID, false);
        } catch (RemoteServicesException e) {
            SystemLog.getInstance().logError(this, "Exception while installing service " + serviceID 
                                             + " on tenant " + tenantID + ".", e);
            // Throwing EJBException makes the container treat this as a system failure. The client
            // sees it as a RemoteException.
            throw new EJBException(e.getClass().getName() + " : " + e.getMessage());
        }

    }

    /**
     * Returns an array of all installable services.
     */
    public String[] getAllServices() {
        try {
            PropertiesManager propMgr = PropertiesManager.gInstance();
            File libs = new File(propMgr.findDataDir(), "remote_resources");
            // Returns an empty array when the directory is missing or cannot be read.
            String[] names = libs.list(profileFilter);
            return names != null ? names : new String[0];
        } catch (IOException ioe) {
            // Only the data-directory lookup can raise IOException here.
            return new String[0]; 
        }

    }

}
