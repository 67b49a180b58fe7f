/*
 * Remote EJB interface for reading a pending password-retrieval transaction by its ID and later
 * completing it; as remote EJB methods must, each method declares RemoteException.
 */
package com.ibm.itim.apps.ejb.passwordretrieval;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.type.PasswordRetrievalInfo;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PasswordRetrievalManager extends EJBObject
{
    PasswordRetrievalInfo getPasswordRetrievalInfo(long transId)
            throws AppProcessingException, RemoteException;

    void completeTransaction(
            long transId,
            String requesterDN,
            long processId,
            long activityId)
            throws AppProcessingException, RemoteException;
}
