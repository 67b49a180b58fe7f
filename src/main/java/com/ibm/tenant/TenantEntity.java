/*
 * Remote interface of the tenant entity bean, called by Tenant through narrowed references and
 * through the home. Its state codes are mapped by Tenant onto its own states, and its getters fill
 * a new Tenant during load and attach.
 */
package com.ibm.tenant;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBObject;

public abstract interface TenantEntity extends EJBObject
{
	/**
	 * Mapped by Tenant as follows: CREATED to draft, INSTALLED to loaded, DELETED to deleted.
	 */
	public static final int STATE_CREATED = 0;
	public static final int STATE_INSTALLED = 1;
	public static final int STATE_DELETED = 2;

	public abstract void install() throws RemoteException;

	/**
	 * Used for draft tenants. It writes every field except the id, which is part of the key.
	 */
	public abstract void store(String orgName, String bucketCount, String email, String sharedSecret,
	        boolean lostPwdByMail, boolean pwdEditAllowed, boolean active, Hashtable attributes)
	        throws RemoteException;

	/**
	 * Used for installed tenants. Only the flags and the attributes can change at that point.
	 */
	public abstract void update(boolean lostPwdByMail, boolean pwdEditAllowed, boolean active,
	        Hashtable attributes) throws RemoteException;

	public abstract void setLostPwdByMail(boolean lostPwdByMail) throws RemoteException;

	public abstract void setPwdEditAllowed(boolean pwdEditAllowed) throws RemoteException;

	public abstract void activate() throws RemoteException;

	public abstract void deactivate() throws RemoteException;

	public abstract int getState() throws RemoteException;

	public abstract String getDN() throws RemoteException;

	public abstract String getId() throws RemoteException;

	public abstract String getOrgName() throws RemoteException;

	public abstract String getBucketCount() throws RemoteException;

	public abstract String getEmail() throws RemoteException;

	public abstract String getSharedSecret() throws RemoteException;

	public abstract Hashtable getCustomAttrs() throws RemoteException;

	public abstract boolean isLostPwdByMail() throws RemoteException;

	public abstract boolean isPwdEditAllowed() throws RemoteException;

	public abstract boolean isActive() throws RemoteException;
}
