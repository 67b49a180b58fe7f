/*
 * Serves the remote business interface of the message manager. Each method obtains a support
 * object and calls preInvoke with its index, 0 for loadProfileResourceBundle and 1 for
 * loadResourceBundle, to get the I18NMessageManagerBean instance. It then passes its arguments
 * straight through and runs postInvoke and putDeployedSupport in nested finally blocks.
 * MissingResourceException is declared by the interface but recorded as unchecked, since it is a
 * runtime exception.
 */
package com.ibm.itim.apps.ejb.bundles;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;
import java.util.MissingResourceException;

public class EJSRemoteStatelessenroleejb_I18NMessageManagerHome_2b22185c extends EJSWrapper implements I18NMessageManager {

    public EJSRemoteStatelessenroleejb_I18NMessageManagerHome_2b22185c() throws RemoteException {
    }

    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
    }

    /**
     * Both strings go to the bean unchanged, and the Hashtable the bean builds is what the caller
     * receives.
     */
    public java.util.Hashtable loadProfileResourceBundle(String above0, String prefix0) throws RemoteException, MissingResourceException {
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Hashtable result = null;

        try {
            result = ((I18NMessageManagerBean) container.preInvoke(this, 0, s)).loadProfileResourceBundle(above0, prefix0);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (MissingResourceException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            // Any other Throwable is recorded before wrapping, so postInvoke learns the call
            // failed.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    public java.util.Hashtable loadResourceBundle(String above0) throws RemoteException, MissingResourceException {
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Hashtable result = null;

        try {
            result = ((I18NMessageManagerBean) container.preInvoke(this, 1, s)).loadResourceBundle(above0);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (MissingResourceException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result;
    }

}
