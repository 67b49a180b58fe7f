package com.ibm.itim.apps.ejb.bundles;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for I18NMessageManagerBean.
 */
public interface I18NMessageManagerHome extends EJBHome
{
  /**
   * Creates the object.
   *
   * @return the object.
   * @throws java.rmi.RemoteException in case of technical errors.
   * @throws javax.ejb.CreateException in case of failures during creation.
   */
  I18NMessageManager create() throws RemoteException, CreateException;
}
