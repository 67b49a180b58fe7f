/*
 * Remote interface for the managed object session bean, with methods matching the bean's public
 * methods by signature. Each operation comes in two forms: one names the caller by an
 * AuthenticationObject, the other by the caller's distinguished name. getData returns one
 * directory object, and resolveRelationship returns a collection.
 */
package com.ibm.itim.apps.impl;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/**
 * Remote interface of the managed object session bean.
 */
public interface ManagedObjectImpl extends EJBObject {

	public com.ibm.itim.dataservices.model.DirectoryObject getData(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, com.ibm.itim.dataservices.model.DistinguishedName dn, String attrName) throws RemoteException, com.ibm.itim.apps.ApplicationException;

	/**
	 * Same as the form above, except that the caller is given directly as a distinguished name.
	 */
	public com.ibm.itim.dataservices.model.DirectoryObject getData(com.ibm.itim.dataservices.model.DistinguishedName forDn, com.ibm.itim.dataservices.model.DistinguishedName dn, String attrName) throws RemoteException, com.ibm.itim.apps.ApplicationException;

	public java.util.Collection resolveRelationship(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, com.ibm.itim.dataservices.model.DistinguishedName dn, String attrName, String filter) throws RemoteException, com.ibm.itim.apps.ApplicationException;

	public java.util.Collection resolveRelationship(com.ibm.itim.dataservices.model.DistinguishedName forDn, com.ibm.itim.dataservices.model.DistinguishedName dn, String attrName, String filter) throws RemoteException, com.ibm.itim.apps.ApplicationException;
}
