/*
 * Remote EJB home whose create method returns a MessageSender reference, declaring RemoteException
 * for remote calls.
 */
package com.ibm.itim.messaging;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MessageSenderHome extends EJBHome  {
	/**
	 * Name string for this home, unlike the java:comp/env name that MessageSenderLocalHome uses.
	 */
	public static final String NAME = "wf_ejb.enroleejb.MessageSenderHome";
	
	public MessageSender create() throws CreateException, RemoteException;
}
