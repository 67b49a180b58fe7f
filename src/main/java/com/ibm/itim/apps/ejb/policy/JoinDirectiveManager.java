/*
 * Remote EJB interface for reading and changing the join directives of a service; each call takes
 * the caller's AuthenticationObject first and declares RemoteException and ApplicationException.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;

import java.util.Map;

import javax.ejb.EJBObject;

public interface JoinDirectiveManager extends EJBObject
{
    Map getAll(
            AuthenticationObject authenticationObject, String serviceName )
            throws AppProcessingException, java.rmi.RemoteException,
            ApplicationException;

    /**
     * The only method here that declares EnroleAuthorizationException; it returns a
     * JoinDirectiveInfo rather than nothing.
     */
    JoinDirectiveInfo modify(
    		AuthenticationObject authenticationObject,
                JoinDirectiveInfo joinDirectiveInfo )
            throws AppProcessingException, EnroleAuthorizationException, java.rmi.RemoteException,
            ApplicationException;

    /**
     * Like getAll, it selects by service name, but it also takes a sortAttribute; both return raw
     * Maps.
     */
    Map getByService(AuthenticationObject authenticationObject, String serviceName, String sortAttribute )
            throws AppProcessingException, java.rmi.RemoteException,
            ApplicationException;

    Map getAllowableValues(
    		AuthenticationObject authenticationObject, String serviceName )
    		throws java.rmi.RemoteException, ApplicationException;
}
