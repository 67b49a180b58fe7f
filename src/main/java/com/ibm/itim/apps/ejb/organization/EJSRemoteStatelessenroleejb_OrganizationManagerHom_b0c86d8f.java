/*
 * Forwards each remote organization-container call to the OrganizationManagerBean that the
 * inherited container hands back from preInvoke, and wraps every call in the same bracket. Each
 * method takes an EJSDeployedSupport from the container and passes it to preInvoke with its own
 * method index. It then calls the bean and records any thrown exception on that support object as
 * checked or unchecked. Finally it calls postInvoke with the same index and hands the support
 * object back through putDeployedSupport. Declared application exceptions are rethrown unchanged;
 * any other Throwable reaches the caller as a RemoteException.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

/**
 * Implements OrganizationManager on top of EJSWrapper, whose container field supplies the bean
 * instance and the per-call support objects used by every method below.
 */
public class EJSRemoteStatelessenroleejb_OrganizationManagerHom_b0c86d8f extends EJSWrapper implements
		OrganizationManager {

	public EJSRemoteStatelessenroleejb_OrganizationManagerHom_b0c86d8f() throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Obtains the per-call support object for this wrapper; every method pairs this with
	 * putDeployedSupport in a finally block so the object is returned however the call ends.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Returns the support object to the container; it must not be used after this call.
	 */
	public void putDeployedSupport(EJSDeployedSupport d) {
		container.putEJSDeployedSupport(d);
	}

	/**
	 * Index 0 identifies this method to the container; the postInvoke call in the finally block
	 * must receive the same index so the container closes the call it opened.
	 */
	public boolean isContainerExisted(AuthenticationObject authObject,
			DistinguishedName orgContainerDN)
			throws java.rmi.RemoteException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		boolean isContainerExisted = false;
		try {
			// preInvoke returns the bean instance to call, so the cast to OrganizationManagerBean
			// relies on the container serving this wrapper with that bean type.
			isContainerExisted = ((OrganizationManagerBean) container
					.preInvoke(this, 0, d)).isContainerExisted(authObject,
					orgContainerDN);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			// The declared ApplicationException is marked as checked on d before being rethrown
			// unchanged, so postInvoke sees how the call ended.
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			// The original throwable is kept as the cause so callers can still inspect it.
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			// The nested try keeps putDeployedSupport running even when postInvoke itself throws,
			// so d is always given back.
			try {
				container.postInvoke(this, 0, d);

			} finally {
				putDeployedSupport(d);
			}
		}
		return isContainerExisted;
	}

	/**
	 * Uses index 1; the three declared application exceptions each get their own catch and are
	 * rethrown with their own type after being marked checked.
	 */
	public DirectoryObject addOrgContainer(AuthenticationObject authObject, DistinguishedName parentDN, OrganizationalContainer containerObject)
			throws java.rmi.RemoteException,
			com.ibm.itim.apps.exception.AppProcessingException,
			com.ibm.itim.apps.SchemaViolationException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		DirectoryObject addOrgContainer = null;
		try {
			addOrgContainer = ((OrganizationManagerBean) container.preInvoke(
					this, 1, d)).addOrgContainer(authObject, parentDN, containerObject);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			// Marking happens before the rethrow because postInvoke in the finally block reads d
			// after this catch has left.
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.SchemaViolationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 1, d);

			} finally {
				putDeployedSupport(d);
			}
		}
		return addOrgContainer;
	}

	/**
	 * Uses index 2 and forwards only the container object, so the bean must work out which entry
	 * to change from containerObject itself.
	 */
	public DirectoryObject modifyOrgContainer(AuthenticationObject authObject,
			OrganizationalContainer containerObject)
			throws java.rmi.RemoteException,
			com.ibm.itim.apps.exception.AppProcessingException,
			com.ibm.itim.apps.SchemaViolationException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		DirectoryObject modifyOrgContainer = null;
		try {
			modifyOrgContainer = ((OrganizationManagerBean) container
					.preInvoke(this, 2, d)).modifyOrgContainer(authObject,
					containerObject);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.SchemaViolationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 2, d);
			} finally {
				putDeployedSupport(d);
			}
		}
		return modifyOrgContainer;
	}

	/**
	 * Uses index 3; ownershipType is passed through to the bean untouched.
	 */
	public OrganizationalContainer getTenantContainer(
			AuthenticationObject authObject,
			String ownershipType) throws com.ibm.itim.apps.exception.AppProcessingException,
			java.rmi.RemoteException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		OrganizationalContainer orgContainer = null;
		try {
			orgContainer = ((OrganizationManagerBean) container.preInvoke(this,
					3, d)).getTenantContainer(authObject, ownershipType);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 3, d);
			} finally {
				putDeployedSupport(d);
			}
		}
		return orgContainer;
	}

	/**
	 * Uses index 4; unlike isContainerExisted, the container is named here by a plain String DN,
	 * not a DistinguishedName.
	 */
	public java.lang.String getContainerProfile(
			AuthenticationObject authObject,
			String orgContainerDN)
			throws java.rmi.RemoteException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		String containerProfile = null;
		try {
			containerProfile = ((OrganizationManagerBean) container.preInvoke(
					this, 4, d)).getContainerProfile(authObject,
					orgContainerDN);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 4, d);
			} finally {
				putDeployedSupport(d);
			}
		}
		return containerProfile;
	}

	/**
	 * Uses index 5; languageCode is passed through so the bean can choose which form of the name
	 * to return.
	 */
	public java.lang.String getName(AuthenticationObject authObject,
											String orgContainerDN, String languageCode)
				throws java.rmi.RemoteException,
				com.ibm.itim.apps.exception.AppProcessingException,
				com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		String containerName = null;
		try {
			containerName = ((OrganizationManagerBean) container.preInvoke(
					this, 5, d)).getName(authObject, orgContainerDN, languageCode);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 5, d);
			} finally {
				putDeployedSupport(d);
			}
		}
		return containerName;
	}

	/**
	 * Uses index 6 and returns the bean's Collection as is; name and profile go to the bean
	 * unchanged as the search inputs under orgContainerDN.
	 */
	public java.util.Collection getOrgContainerByName(
			AuthenticationObject authObject,
			DistinguishedName orgContainerDN, String name,
			String profile)
			throws com.ibm.itim.apps.exception.AppProcessingException,
			java.rmi.RemoteException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		java.util.Collection orgContainers = null;
		try {
			orgContainers = ((OrganizationManagerBean) container.preInvoke(
					this, 6, d)).getOrgContainerByName(authObject,
					orgContainerDN, name, profile);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 6, d);
			} finally {
				putDeployedSupport(d);
			}
		}
		return orgContainers;
	}

	/**
	 * Uses index 7; the Collection comes straight from the bean, with no copying or ordering done
	 * here.
	 */
	public java.util.Collection getSelfAndParents(
			AuthenticationObject authObject,
			DistinguishedName orgContainerDN)
			throws java.rmi.RemoteException,
			com.ibm.itim.apps.exception.AppProcessingException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		java.util.Collection selfAndParents = null;
		try {
			selfAndParents = ((OrganizationManagerBean) container.preInvoke(
					this, 7, d)).getSelfAndParents(authObject, orgContainerDN);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 7, d);
			} finally {
				putDeployedSupport(d);
			}
		}
		return selfAndParents;
	}

	/**
	 * Uses index 8 and returns nothing, so callers learn of a failure only through the exceptions;
	 * ModelRemoveException is marked checked and rethrown like the other declared ones.
	 */
	public void deleteOrgContainer(AuthenticationObject authObject,
			DistinguishedName orgContainerDN)
			throws java.rmi.RemoteException,
			com.ibm.itim.apps.exception.AppProcessingException,
			com.ibm.itim.dataservices.model.ModelRemoveException,
			com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport d = getDeployedSupport();
		try {
			((OrganizationManagerBean) container.preInvoke(this, 8, d))
					.deleteOrgContainer(authObject, orgContainerDN);
		} catch (java.rmi.RemoteException ex) {
			d.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.dataservices.model.ModelRemoveException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			d.setCheckedException(ex);
			throw ex;
		} catch (java.lang.Throwable ex) {
			d.setUncheckedException(ex);
			throw new java.rmi.RemoteException(
					"bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 8, d);
			} finally {
				putDeployedSupport(d);
			}
		}
	}
}
