package com.ibm.itim.apps.ejb.lifecycle;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.DirectoryObject;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of an application EJB
 */
public interface LifecycleManager extends EJBObject {

    /**
     * Executes a static life cycle operation.
     * @param oAuthenticationObject current session authentication object.
     * @param domainName The domain name for the directory object target.
     * @param entityName The name of the entity class containing
     * 		the generic business logics for the life cycle process.
     * @param operationName The name for the operation using the
     * 			life cycle process.
     * @param dirObjs The array of directory objects.
     * @return the workflow manager assigned process/request id.
     */
    public long executeStaticOperation(AuthenticationObject oAuthenticationObject,
		    String domainName,
		    String entityName,
		    String operationName,
		    Object[] dirObjs)
    throws ApplicationException, AuthorizationException, RemoteException;

    /**
     * Execute the life cycle operation with workflow
     * @param oAuthenticationObject authentication info.
     * @param oDirObj target directory object of the operation.
     * @param operationName The name of the operation.
     * @param parms The operation parameters.
     * @return the workflow manager assigned process/request id.
     */
    public long executeObjectOperation(AuthenticationObject oAuthenticationObject,
		    DirectoryObject oDirObj, String operationName,
				Object[] parms)
    throws ApplicationException, AuthorizationException, RemoteException;

}
