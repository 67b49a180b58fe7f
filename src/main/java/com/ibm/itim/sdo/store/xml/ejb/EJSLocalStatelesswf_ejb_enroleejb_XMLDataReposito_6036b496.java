/*
 * Local wrapper that forwards getXML, load and unload to an XMLDataRepositoryBean obtained through
 * preInvoke, using indexes 0, 1 and 2 in that order. Each call borrows an EJSDeployedSupport,
 * records an SDOException as checked and rethrows it, and passes any other throwable, including
 * one raised by postInvoke, to setUncheckedLocalException. The support object goes back to the
 * container in an inner finally, so it is returned whether or not postInvoke throws.
 */
package com.ibm.itim.sdo.store.xml.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.itim.sdo.SDOException;

import java.util.jar.JarInputStream;

public class EJSLocalStatelesswf_ejb_enroleejb_XMLDataReposito_6036b496 extends EJSLocalWrapper
implements XMLDataRepositoryLocal

{
    public RawXMLBuffer getXML(long _ownerId, String _packageName)
            throws SDOException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Null is the default result, returned on any path where the bean call did not assign one.
        RawXMLBuffer returnValue = null;

        try {
            // The owner id and package name go to the bean unchanged, and the buffer it returns is
            // passed back as it is.
            returnValue = ((XMLDataRepositoryBean) container.preInvoke(this, 0, s)).getXML(_ownerId, _packageName);
        } catch (SDOException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 0, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return (RawXMLBuffer) returnValue;
    }

    public void load(long _ownerId, JarInputStream _import)
            throws SDOException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Index 1; the JarInputStream is handed to the bean without being read, wrapped or closed
        // here.
        try {
            ((XMLDataRepositoryBean) container.preInvoke(this, 1, s)).load(_ownerId, _import);
        } catch (SDOException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void unload(long _ownerId)
            throws SDOException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Index 2; only the owner id is forwarded.
        try {
            ((XMLDataRepositoryBean) container.preInvoke(this, 2, s)).unload(_ownerId);
        } catch (SDOException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
