/*
 * Remote-side wrapper for the tenant entity bean. Each TenantEntity method takes an
 * EJSDeployedSupport from the container and asks preInvoke for the bean instance. It then forwards
 * the call and its arguments, runs postInvoke, and hands the support object back. Each method
 * passes its own fixed index, 0 through 17 and unique within the class, to both preInvoke and
 * postInvoke. Exceptions other than RemoteException are recorded on the support object and
 * rethrown as RemoteException with the original as cause.
 */
package com.ibm.tenant;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

//------------------------------------------------------------------------------
// Remote interface to the Tenant EJB Entity
//------------------------------------------------------------------------------
public class EJSRemoteBMPtenantejb_TenantEntityHome_d201f14e extends EJSWrapper implements TenantEntity {
	/**
	 * Asks the container for a per-call EJSDeployedSupport bound to this wrapper; every business
	 * method below takes one here and returns it through putDeployedSupport in its innermost
	 * finally block.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Hands a support object back to the container; the methods here call it only after
	 * postInvoke, and inside a finally so it still happens when postInvoke throws.
	 */
	public void putDeployedSupport(
		EJSDeployedSupport deployedSupport) {
		container.putEJSDeployedSupport(deployedSupport);
	}

	/**
	 * Forwards to the bean's isActive under index 0; the same sequence (get support, preInvoke,
	 * bean call, postInvoke, put support) repeats in every method below, with only the index and
	 * the bean call changing.
	 */
	public boolean isActive()
		throws RemoteException {
		// Initialized so the variable is definitely assigned at the return below, since Java
		// cannot prove the try block completed.
		boolean result = false;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			// preInvoke gets this wrapper, the method index and the support object, and returns
			// the bean instance to call; if it were not a TenantEntityBean the cast would throw
			// ClassCastException, which the Throwable clause turns into a RemoteException.
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					0,
					ds);
			result = beanRef.isActive();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			// Catch order matters: RemoteException is taken by the clause above, so only other
			// exceptions, including runtime errors from the bean, arrive here and are recorded on
			// ds before rethrowing.
			ds.setUncheckedException(e);
			// Keeps the remote contract of throwing only RemoteException while keeping the
			// original as cause; for example a NullPointerException in the bean reaches the client
			// as a RemoteException carrying that NullPointerException.
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				// Passes the same index 0 given to preInvoke, so the container sees a matching end
				// for this call; it runs whether the bean call returned or threw.
				container.postInvoke(this, 0, ds);
			} finally	{
				// Inner finally makes sure the support object goes back to the container even if
				// postInvoke itself throws.
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public boolean isLostPwdByMail()
		throws RemoteException {
		boolean result = false;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					1,
					ds);
			result = beanRef.isLostPwdByMail();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 1, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public boolean isPwdEditAllowed()
		throws RemoteException {
		boolean result = false;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					2,
					ds);
			result = beanRef.isPwdEditAllowed();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 2, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	/**
	 * Returns a primitive int, so the starting value is 0 rather than null; otherwise the same
	 * shape as the boolean getters, under index 3.
	 */
	public int getState() throws RemoteException {
		int result = 0;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					3,
					ds);
			result = beanRef.getState();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 3, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	/**
	 * The String getters, indexes 4 through 9, share this shape and start from null.
	 */
	public String getBucketCount() throws RemoteException {
		String result = null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					4,
					ds);
			result = beanRef.getBucketCount();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 4, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public String getDN() throws RemoteException {
		String result = null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					5,
					ds);
			result = beanRef.getDN();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 5, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public String getEmail() throws RemoteException {
		String result = null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					6,
					ds);
			result = beanRef.getEmail();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 6, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public String getId() throws RemoteException {
		String result = null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					7,
					ds);
			result = beanRef.getId();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 7, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public String getOrgName() throws RemoteException {
		String result = null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					8,
					ds);
			result = beanRef.getOrgName();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 8, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	public String getSharedSecret() throws RemoteException {
		String result = null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					9,
					ds);
			result = beanRef.getSharedSecret();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 9, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	/**
	 * Index 10 is the last getter; the methods from index 11 on return nothing.
	 */
	public java.util.Hashtable getCustomAttrs() throws RemoteException {
		java.util.Hashtable result = null;
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					10,
					ds);
			result = beanRef.getCustomAttrs();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 10, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
		return result;
	}

	/**
	 * Void operations (indexes 11 to 13) have no result variable; they only forward the call, with
	 * the same exception recording and cleanup as the getters.
	 */
	public void activate() throws RemoteException {
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					11,
					ds);
			beanRef.activate();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 11, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	public void deactivate() throws RemoteException {
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					12,
					ds);
			beanRef.deactivate();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 12, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	public void install() throws RemoteException {
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					13,
					ds);
			beanRef.install();
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 13, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	/**
	 * Setters pass their argument straight to the bean under indexes 14 and 15; this wrapper does
	 * no checking of its own.
	 */
	public void setLostPwdByMail(boolean lostPwdByMail)
		throws RemoteException {

		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					14,
					ds);
			beanRef.setLostPwdByMail(lostPwdByMail);
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 14, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	public void setPwdEditAllowed(boolean pwdEditAllowed)
		throws RemoteException {

		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					15,
					ds);
			beanRef.setPwdEditAllowed(pwdEditAllowed);
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 15, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	public void store( String id, String dn, String email,
				       String sharedSecret, boolean lostPwdByMail, boolean pwdEditAllowed,
				       boolean active, java.util.Hashtable customAttrs) throws RemoteException {
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					16,
					ds);
			// All eight arguments are forwarded positionally in the order received, so any change
			// to this parameter list needs the same change in the bean's store.
			beanRef.store(id, dn, email, sharedSecret,
			lostPwdByMail, pwdEditAllowed, active, customAttrs);
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 16, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	/**
	 * Index 17, the highest in this class; update takes the three flags and the attribute table
	 * but none of the id, dn, email or sharedSecret strings that store takes.
	 */
	public void update(boolean lostPwdByMail, boolean pwdEditAllowed,
					   boolean active, java.util.Hashtable customAttrs) throws RemoteException {
		EJSDeployedSupport ds = getDeployedSupport();
		try {
			TenantEntityBean beanRef =
				(TenantEntityBean) container.preInvoke(
					this,
					17,
					ds);
			beanRef.update(lostPwdByMail, pwdEditAllowed,
												     active,
												     customAttrs);
		}
		catch (RemoteException e) {
			ds.setUncheckedException(e);
		}
		catch (Throwable e) {
			ds.setUncheckedException(e);
			throw new RemoteException("bean method raised unchecked exception", e);
		}
		finally {
			try {
				container.postInvoke(this, 17, ds);
			} finally	{
				putDeployedSupport(ds);
			}
		}
	}

	/**
	 * Adds no state; everything the methods use, such as container, is inherited from EJSWrapper.
	 */
	public EJSRemoteBMPtenantejb_TenantEntityHome_d201f14e()
		throws RemoteException {
		super();
	}
}
