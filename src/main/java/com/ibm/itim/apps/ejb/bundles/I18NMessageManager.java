package com.ibm.itim.apps.ejb.bundles;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.ejb.EJBObject;

/**
 * Remote interface for I18NMessageManagerBean.
 */
public interface I18NMessageManager extends EJBObject {
    /**
     * Loads the messages of the given bundle.
     * @param bundleName   The bundle name
     * @return map of message key to message
     */
     Hashtable loadResourceBundle(String bundleName) throws RemoteException, MissingResourceException;

     /**
      * Loads the messages of the given profile, grouped by bundle name.
      * @param profileName
      * @param bundleToLoad optional bundle name to restrict the result to
      * @return map of bundle name to a map of message key to message
     */
     Hashtable loadProfileResourceBundle( String profileName,String bundleToLoad) throws RemoteException, MissingResourceException ;
}
