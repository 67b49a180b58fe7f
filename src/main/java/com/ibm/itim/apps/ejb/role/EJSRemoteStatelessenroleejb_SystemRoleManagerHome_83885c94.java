/*
 * Exposes the system-role operations of SystemRoleManagerBean to remote callers: adding and
 * removing roles and members, permission checks, and lookups of members, roles and attribute
 * rights. Every method follows one bracket. It borrows an EJSDeployedSupport through
 * getDeployedSupport and passes it with that method's index (0 to 17, in declaration order) to
 * preInvoke, which returns the bean. It then calls the same-named bean method with its arguments,
 * and finally calls postInvoke with the same index and hands the support object back through
 * putDeployedSupport in nested finally blocks. ApplicationException and, where declared,
 * AuthorizationException are recorded as checked and rethrown; any other Throwable except
 * RemoteException becomes a RemoteException.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRole;

import java.rmi.RemoteException;

/**
 * Declares no fields of its own: all per-call state lives in the EJSDeployedSupport each method
 * borrows, and the container reference comes from EJSWrapper.
 */
public class EJSRemoteStatelessenroleejb_SystemRoleManagerHome_83885c94 extends EJSWrapper implements SystemRoleManager
{
    //------------------------------------------------------------------------------
    // Implements the following remote interface methods:
    //
    // public boolean addSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, SystemRole sRole, DistinguishedName personDN)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public boolean addUserToSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName roleDN)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public boolean addUserToSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName roleDN, java.util.Date lastModified)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public boolean areEmptyGroups(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, java.util.Collection userDN)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public boolean isClassOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName subjectEntityDN, String accessIntent)
    //     throws ApplicationException,
    //            RemoteException;
    // public boolean isClassOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName subjectEntityDN, String className, String accessIntent)
    //     throws ApplicationException,
    //            RemoteException;
    // public boolean isUserRoleChangeAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
    //     throws ApplicationException,
    //            RemoteException;
    // public DistinguishedName getSystemAdminRoleDN(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public java.util.Collection getAllSystemAdminUsers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj)
    //     throws ApplicationException,
    //            RemoteException;
    // public java.util.Collection getMembers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
    //     throws RemoteException,
    //            ApplicationException;
    // public java.util.Collection getMembers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, javax.ejb.Handle roleDN, DistinguishedName sysServiceDN)
    //     throws ApplicationException,
    //            RemoteException;
    // public java.util.Collection getSystemRoleList(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysServiceDN)
    //     throws ApplicationException,
    //            RemoteException;
    // public java.util.Collection getSystemUserByPersonDN(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName personDN)
    //     throws ApplicationException,
    //            RemoteException;
    // public java.util.Map getAttributeRightsToModify(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN, DistinguishedName sysServiceDN)
    //     throws ApplicationException,
    //            RemoteException;
    // public void modifySystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN, String sysRoledescription, int scope)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public void removeSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public void removeUserFromSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName sysRoleDN)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    // public void removeUserFromSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName sysRoleDN, java.util.Date lastModified)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException;
    //
    // A RemoteException from the bean is recorded on the deployed support
    // and left to the container's postInvoke instead of being rethrown here.
    //------------------------------------------------------------------------------

	public EJSRemoteStatelessenroleejb_SystemRoleManagerHome_83885c94() throws RemoteException
	{}

	/**
	 * Each method in this class calls this once, before its try block, so the finally block always
	 * has an object to hand back.
	 */
	public EJSDeployedSupport getDeployedSupport()
	{
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Called from each method's innermost finally block, so it runs even when postInvoke throws.
	 */
	public void putDeployedSupport(EJSDeployedSupport s)
	{
		container.putEJSDeployedSupport(s);
	}    

	//------------------------------------------------------------------------------
	// public boolean addSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, SystemRole sRole, DistinguishedName personDN)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public boolean addSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, SystemRole sRole, DistinguishedName personDN)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		// Fetched outside the try: if borrowing fails, the exception propagates directly, and
		// neither preInvoke, postInvoke nor putDeployedSupport is called.
		EJSDeployedSupport s = getDeployedSupport();
		// Stays false if the bean raises a RemoteException, because that clause records the
		// exception and lets control fall through to the return.
		boolean _EJS_result = false;
		try
		{
			// Index 0. preInvoke returns the bean instance cast to SystemRoleManagerBean; a failed
			// cast is wrapped by the Throwable clause like any other unchecked failure.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 0, s);
			_EJS_result = bean.addSystemRole(authObj, sRole, personDN);
		}
		catch (AuthorizationException ex)
		{
			// Both AuthorizationException and ApplicationException are declared by the interface,
			// and each goes back to the caller unchanged after being marked checked.
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			// Example: a NullPointerException raised inside bean.addSystemRole ends here. It
			// reaches the caller as a RemoteException carrying it as the cause, after postInvoke
			// and putDeployedSupport have run.
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			// Nested finally: putDeployedSupport runs even if postInvoke itself throws, and an
			// exception from postInvoke takes the place of any exception already leaving the try.
			try
			{
				container.postInvoke(this, 0, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		// Either the bean's answer or false when the bean raised a RemoteException.
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public boolean addUserToSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName roleDN)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public boolean addUserToSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName roleDN)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		boolean _EJS_result = false;
		try
		{
			// Index 1 for the three-argument addUserToSystemRole; the overload taking lastModified
			// uses index 2.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 1, s);
			// The userDN array goes to the bean as given; an empty or null array gets no special
			// handling in this wrapper.
			_EJS_result = bean.addUserToSystemRole(authObj, userDN, roleDN);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 1, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public boolean addUserToSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName roleDN, java.util.Date lastModified)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public boolean addUserToSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName roleDN, java.util.Date lastModified)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		boolean _EJS_result = false;
		try
		{
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 2, s);
			// lastModified is forwarded unchanged; this wrapper does not inspect it.
			_EJS_result = bean.addUserToSystemRole(authObj, userDN, roleDN, lastModified);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 2, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public boolean areEmptyGroups(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, java.util.Collection userDN)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public boolean areEmptyGroups(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, java.util.Collection userDN)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		boolean _EJS_result = false;
		try
		{
			// Index 3; the raw Collection of DNs is passed through with no check on its size or
			// element types.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 3, s);
			_EJS_result = bean.areEmptyGroups(authObj, userDN);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 3, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		// False when the bean raised a RemoteException, as well as when the bean itself answers
		// false.
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public boolean isClassOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName subjectEntityDN, String accessIntent)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public boolean isClassOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName subjectEntityDN, String accessIntent)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		boolean _EJS_result = false;
		try
		{
			// Index 4. The interface declares no AuthorizationException here, so only
			// ApplicationException has a checked clause and every other failure except
			// RemoteException is wrapped.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 4, s);
			_EJS_result = bean.isClassOperationAllowed(authObj, subjectEntityDN, accessIntent);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 4, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public boolean isClassOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName subjectEntityDN, String className, String accessIntent)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public boolean isClassOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName subjectEntityDN, String className, String accessIntent)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		boolean _EJS_result = false;
		try
		{
			// Index 5 for the overload that also takes className; otherwise it is handled exactly
			// like index 4.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 5, s);
			_EJS_result = bean.isClassOperationAllowed(authObj, subjectEntityDN, className, accessIntent);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 5, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public boolean isUserRoleChangeAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public boolean isUserRoleChangeAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		boolean _EJS_result = false;
		try
		{
			// Index 6; as in the other boolean methods, a RemoteException from the bean leaves the
			// result at false.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 6, s);
			_EJS_result = bean.isUserRoleChangeAllowed(authObj, sysRoleDN);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 6, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		// The same false default applies here as in the boolean methods above.
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public DistinguishedName getSystemAdminRoleDN(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public DistinguishedName getSystemAdminRoleDN(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		// Stays null if the bean raises a RemoteException.
		DistinguishedName _EJS_result = null;
		try
		{
			// Index 7; both AuthorizationException and ApplicationException are passed through as
			// checked.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 7, s);
			_EJS_result = bean.getSystemAdminRoleDN(authObj);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 7, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public java.util.Collection getAllSystemAdminUsers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public java.util.Collection getAllSystemAdminUsers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Collection _EJS_result = null;
		try
		{
			// Index 8; only ApplicationException is declared, so it is the only exception rethrown
			// unchanged.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 8, s);
			_EJS_result = bean.getAllSystemAdminUsers(authObj);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 8, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		// The bean's Collection, or null after a RemoteException.
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public java.util.Collection getMembers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
	//     throws RemoteException,
	//            ApplicationException
	//------------------------------------------------------------------------------

	public java.util.Collection getMembers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
			throws
			RemoteException,
			ApplicationException
			{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Collection _EJS_result = null;
		try
		{
			// Index 9. Here the RemoteException clause comes before ApplicationException,
			// following the throws list. Since both orders compile in this class, neither type
			// extends the other, so the order changes nothing.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 9, s);
			_EJS_result = bean.getMembers(authObj, sysRoleDN);
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 9, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public java.util.Collection getMembers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, javax.ejb.Handle roleDN, DistinguishedName sysServiceDN)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public java.util.Collection getMembers(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, javax.ejb.Handle roleDN, DistinguishedName sysServiceDN)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Collection _EJS_result = null;
		try
		{
			// Index 10; roleDN here is a javax.ejb.Handle, not a DistinguishedName, and is passed
			// to the bean's matching overload as given.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 10, s);
			_EJS_result = bean.getMembers(authObj, roleDN, sysServiceDN);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 10, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public java.util.Collection getSystemRoleList(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysServiceDN)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public java.util.Collection getSystemRoleList(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysServiceDN)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Collection _EJS_result = null;
		try
		{
			// Index 11; sysServiceDN is forwarded without a null check.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 11, s);
			_EJS_result = bean.getSystemRoleList(authObj, sysServiceDN);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 11, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public java.util.Collection getSystemUserByPersonDN(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName personDN)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public java.util.Collection getSystemUserByPersonDN(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName personDN)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Collection _EJS_result = null;
		try
		{
			// Index 12; personDN is forwarded without a null check.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 12, s);
			_EJS_result = bean.getSystemUserByPersonDN(authObj, personDN);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 12, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public java.util.Map getAttributeRightsToModify(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN, DistinguishedName sysServiceDN)
	//     throws ApplicationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public java.util.Map getAttributeRightsToModify(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN, DistinguishedName sysServiceDN)
			throws
			ApplicationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		java.util.Map _EJS_result = null;
		try
		{
			// Index 13; the Map produced by the bean is returned to the caller, or null when the
			// bean raised a RemoteException.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 13, s);
			_EJS_result = bean.getAttributeRightsToModify(authObj, sysRoleDN, sysServiceDN);
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 13, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
		return _EJS_result;
			}

	//------------------------------------------------------------------------------
	// public void modifySystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN, String sysRoledescription, int scope)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public void modifySystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN, String sysRoledescription, int scope)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		// This method returns void, so it has no result variable. A RemoteException from the bean
		// lets the call return normally once postInvoke and putDeployedSupport complete.
		EJSDeployedSupport s = getDeployedSupport();
		try
		{
			// Index 14; scope is passed to the bean without any range check in this wrapper.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 14, s);
			bean.modifySystemRole(authObj, sysRoleDN, sysRoledescription, scope);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 14, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
			}

	//------------------------------------------------------------------------------
	// public void removeSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public void removeSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName sysRoleDN)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		try
		{
			// Index 15; the role DN is forwarded as given.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 15, s);
			bean.removeSystemRole(authObj, sysRoleDN);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			// Rethrown unchanged after being marked checked, so the caller sees the bean's
			// AuthorizationException itself.
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 15, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
			}

	//------------------------------------------------------------------------------
	// public void removeUserFromSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName sysRoleDN)
	//     throws ApplicationException,
	//            AuthorizationException,
	//            RemoteException
	//------------------------------------------------------------------------------

	public void removeUserFromSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName sysRoleDN)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		try
		{
			// Index 16 for the three-argument removeUserFromSystemRole; the overload with
			// lastModified uses 17.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 16, s);
			bean.removeUserFromSystemRole(authObj, userDN, sysRoleDN);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 16, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
			}

    //------------------------------------------------------------------------------
    // public void removeUserFromSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName sysRoleDN, java.util.Date lastModified)
    //     throws ApplicationException,
    //            AuthorizationException,
    //            RemoteException
    //------------------------------------------------------------------------------

	public void removeUserFromSystemRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, DistinguishedName[] userDN, DistinguishedName sysRoleDN, java.util.Date lastModified)
			throws
			ApplicationException,
			AuthorizationException,
			RemoteException
			{
		EJSDeployedSupport s = getDeployedSupport();
		try
		{
			// Index 17, the last in declaration order; like every method here, it passes the same
			// number to preInvoke and postInvoke.
			SystemRoleManagerBean bean = (SystemRoleManagerBean) container.preInvoke(this, 17, s);
			bean.removeUserFromSystemRole(authObj, userDN, sysRoleDN, lastModified);
		}
		catch (AuthorizationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (ApplicationException ex)
		{
			s.setCheckedException(ex);
			throw ex;
		}
		catch (java.rmi.RemoteException ex)
		{
			s.setUncheckedException(ex);
		}
		catch (Throwable ex)
		{
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		}
		finally
		{
			try
			{
				// Also runs when preInvoke itself threw, since preInvoke sits inside the try.
				container.postInvoke(this, 17, s);
			}
			finally
			{
				putDeployedSupport(s);
			}
		}
			}
}
