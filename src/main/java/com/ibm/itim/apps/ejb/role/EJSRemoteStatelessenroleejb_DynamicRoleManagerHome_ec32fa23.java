/*
 * Remote wrapper for the dynamic role manager's business methods, covering reading a role, reading
 * attribute rights, and adding, modifying and removing roles under method indices 0 to 5. Each
 * method takes a support object through getDeployedSupport and calls preInvoke with its index. It
 * casts the result to DynamicRoleManagerBean and calls the same-named method with the same
 * arguments. A finally block then runs postInvoke with that index and hands the support object
 * back through putDeployedSupport. Declared application exceptions are recorded as checked and
 * rethrown unchanged, while any other throwable is recorded as unchecked and wrapped in a
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_DynamicRoleManagerHome_ec32fa23
		extends EJSWrapper implements DynamicRoleManager {

	/**
	 * Gets the per-call support object from the container; every business method below goes
	 * through this instead of calling the container directly.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Hands a support object back to the container; each business method calls this last, inside
	 * its innermost finally.
	 */
	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	public EJSRemoteStatelessenroleejb_DynamicRoleManagerHome_ec32fa23 ()
			throws RemoteException {
		super();

		
	}

	
 	/**
 	 * Reads one dynamic role under index 0, passing the authentication object and DN to the bean
 	 * unchanged.
 	 */
 	public  com.ibm.itim.dataservices.model.domain.DynamicRole getDynamicRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dnName)  throws RemoteException,com.ibm.itim.apps.exception.AppProcessingException ,com.ibm.itim.apps.ApplicationException 
	{
		// Taken before the try block so the finally block can always return it.
		EJSDeployedSupport s = getDeployedSupport();
		com.ibm.itim.dataservices.model.domain.DynamicRole result = null;
		try {
			// Index 0 must stay identical to the one passed to postInvoke in this method's finally
			// block.
			Object beanObject = container.preInvoke(this,0,s);

				result =
				((DynamicRoleManagerBean)beanObject)
					.getDynamicRole(authenticationObject,dnName);

		}
		catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			// Both declared application exceptions are marked as checked so they reach the caller
			// unchanged instead of being wrapped.
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			// Anything undeclared, such as a RuntimeException, is recorded as unchecked and
			// wrapped with the original as its cause.
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			// The inner finally gives back the support object even when postInvoke throws.
			try {
				container.postInvoke(this, 0, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}
 	/**
 	 * Reads attribute rights under index 1, passing the role DN and the parent path DN through to
 	 * the bean as a Map result.
 	 */
 	public  java.util.Map getAttributeRights(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dnName,com.ibm.itim.dataservices.model.DistinguishedName dnParentPath)  throws RemoteException,com.ibm.itim.apps.exception.AppProcessingException ,com.ibm.itim.apps.ApplicationException 
	{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Map result = null;
		try {
			Object beanObject = container.preInvoke(this,1,s);

				result =
				((DynamicRoleManagerBean)beanObject)
					.getAttributeRights(authenticationObject,dnName,dnParentPath);

		}
		catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}
 	/**
 	 * Reads attribute rights for modification under index 2; the third argument is a plain String,
 	 * not a DistinguishedName.
 	 */
 	public  java.util.Map getAttributeRightsToModify(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dnName,java.lang.String sDn)  throws RemoteException,com.ibm.itim.apps.exception.AppProcessingException ,com.ibm.itim.apps.ApplicationException 
	{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Map result = null;
		try {
			Object beanObject = container.preInvoke(this,2,s);

				result =
				((DynamicRoleManagerBean)beanObject)
					.getAttributeRightsToModify(authenticationObject,dnName,sDn);

		}
		catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 2, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}
 	/**
 	 * Adds a role under the given organisational DN under index 3; the long result starts at 0 and
 	 * holds whatever the bean returns.
 	 */
 	public  long addRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName ouDn,com.ibm.itim.dataservices.model.domain.DynamicRole dynamicRole,java.util.Date rejectionCheckpoint)  throws RemoteException,com.ibm.itim.apps.AuthorizationException ,com.ibm.itim.apps.SchemaViolationException ,com.ibm.itim.apps.ApplicationException 
	{
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0;
		try {
			Object beanObject = container.preInvoke(this,3,s);

				result =
				((DynamicRoleManagerBean)beanObject)
					.addRole(authenticationObject,ouDn,dynamicRole,rejectionCheckpoint);

		}
		catch (com.ibm.itim.apps.AuthorizationException ex) {
			// Java requires a subclass's catch to come before its superclass's catch, so if these
			// exceptions extend ApplicationException, moving that catch above them would not
			// compile.
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.SchemaViolationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 3, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}
 	/**
 	 * Modifies a role under index 4, with the same three declared exceptions as addRole.
 	 */
 	public  long modifyRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.domain.DynamicRole dynamicRole,java.util.Date rejectionCheckpoint)  throws RemoteException,com.ibm.itim.apps.AuthorizationException ,com.ibm.itim.apps.SchemaViolationException ,com.ibm.itim.apps.ApplicationException 
	{
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0;
		try {
			Object beanObject = container.preInvoke(this,4,s);

				result =
				((DynamicRoleManagerBean)beanObject)
					.modifyRole(authenticationObject,dynamicRole,rejectionCheckpoint);

		}
		catch (com.ibm.itim.apps.AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.SchemaViolationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}
 	/**
 	 * Removes a role by DN under index 5; the catch order puts AuthorizationException first even
 	 * though the throws clause lists ApplicationException first.
 	 */
 	public  long removeRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dynamicRoleDN,java.util.Date rejectionCheckpoint)  throws RemoteException,com.ibm.itim.apps.ApplicationException ,com.ibm.itim.apps.AuthorizationException 
	{
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0;
		try {
			Object beanObject = container.preInvoke(this,5,s);

				result =
				((DynamicRoleManagerBean)beanObject)
					.removeRole(authenticationObject,dynamicRoleDN,rejectionCheckpoint);

		}
		catch (com.ibm.itim.apps.AuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex) {
			s.setUncheckedException(ex);
		}
		catch (Throwable ex) {
			// Undeclared throwables are recorded as unchecked and reach the caller as a
			// RemoteException.
			s.setUncheckedException(ex);
			throw new RemoteException("bean method raised unchecked exception",ex);
		}
		finally {
			// Index 5 matches the preInvoke call above; the support object is returned in the
			// inner finally regardless of how postInvoke ends.
			try {
				container.postInvoke(this, 5, s);
			} finally {
				putDeployedSupport(s);
			}
		}
		return result;
	}


}
