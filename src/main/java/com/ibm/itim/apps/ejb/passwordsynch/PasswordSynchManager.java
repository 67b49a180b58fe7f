/*
 * Remote EJB interface for synchronizing or validating a password change for a login name on a
 * service.
 */
package com.ibm.itim.apps.ejb.passwordsynch;

import com.ibm.itim.apps.ApplicationException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PasswordSynchManager extends EJBObject
{
	void synchPasswords( String loginName, String oldPassword, String newPassword,
					     String serviceName, String requesterDN, String serviceSelectionDN )
		 throws SynchException, ApplicationException, RemoteException;

    /**
     * Takes the same arguments as synchPasswords and can likewise throw SynchException.
     */
    void validatePasswords( String loginName, String oldPassword, String newPassword,
							String serviceName, String requesterDN, String serviceSelectionDN )
		 throws ApplicationException, SynchException, RemoteException;
}
