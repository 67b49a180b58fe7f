/*
 * Handles a reconciliation message by looking up the service named in it and building
 * ReconProcessData from the service's tenant DN, the service DN and the reconciliation unit. It
 * then asks the ProcessManager EJB to create a system process for that data. The requester comes
 * from the message, or is built from the tenant when the message carries none. Each checked
 * failure is written to the system log and swallowed, so onMessage returns normally and throws no
 * checked exception.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationMessageReceiver;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.ReconProcessData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class ServiceProviderReconciliationMessageReceiver extends
        ReconciliationMessageReceiver {

    /**
     * Starts a reconciliation system process for the service in the message.
     */
    public void onMessage(MessageObject message) {
        try {

            // A message of any other MessageObject type fails this cast with an uncaught
            // ClassCastException.
            ServiceProviderReconciliationMessageObject reconMessageObj = (ServiceProviderReconciliationMessageObject) message;
            String serviceDN = reconMessageObj.getServiceDN();

            ServiceSearch search = new ServiceSearch();
            // An unknown DN raises ObjectNotFoundException, which is logged below, and no process
            // is started.
            ServiceEntity serviceEntity = search
                    .lookup(new DistinguishedName(serviceDN));

            final Service service = (Service) serviceEntity.getDirectoryObject();
            // The tenant DN both scopes the process data and identifies the fallback system
            // requester.
            final DistinguishedName tenantDN = service.getTenantDN();
            ReconciliationUnit reconUnit = reconMessageObj.getReconUnit();

            ReconProcessData data = new ReconProcessData(tenantDN,
                    new DistinguishedName(serviceDN), reconUnit);

            WorkflowRequester requester;

            // Messages built without a requester reach this branch, so the process runs under a
            // requester built from the tenant.
            if (reconMessageObj.getRequester() == null) {
                // create a system requester for this reconciliation from the
                // tenant.
                requester = new WorkflowRequester(
                        "P", tenantDN);
            } else {
                requester = reconMessageObj.getRequester();
            }

            //create the system process
            ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
                    .getHome("wf_ejb.enroleejb.ProcessManagerHome",
                            (processManagerHomeClass == null) ? (processManagerHomeClass = loadClass("com.ibm.itim.workflow.admin.ejb.ProcessManagerHome"))
                                    : processManagerHomeClass);

            // The home is fetched by JNDI name, and the ProcessManagerHome class is resolved once
            // and cached in processManagerHomeClass.
            ProcessManager processMgr = processManagerHome.create();
            processMgr.createSystemProcess(requester, data);

        } catch (ObjectNotFoundException e) {
            // Each failure type is handled the same way: logged with its message and stack, then
            // the method returns.
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        } catch (ModelCommunicationException e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        } catch (CreateException e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        } catch (NamingException e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        } catch (RemoteException e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        } catch (WorkflowDefinitionException e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        }
    }

	/**
	 * Lazily filled on the first message, then reused for every later home lookup.
	 */
	static Class processManagerHomeClass;
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, which escapes onMessage because only
	 * checked exceptions are caught there.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
