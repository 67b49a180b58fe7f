/*
 * Local home wrapper that lets in-process callers create and remove XMLDataRepository beans
 * through the home bean class, wrapping each call in preInvoke and postInvoke with indexes 0 and
 * 1. The support object is borrowed from the container and returned to it directly, without helper
 * methods. Checked exceptions are recorded and rethrown. Every other throwable, including a
 * RemoteException from postInvoke, goes to setUncheckedLocalException instead of being wrapped in
 * RemoteException, since neither method declares RemoteException.
 */
package com.ibm.itim.sdo.store.xml.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class EJSLocalStatelesswf_ejb_enroleejb_XMLDataRepositoHome_6036b496 extends EJSLocalWrapper
implements XMLDataRepositoryLocalHome

{
    public XMLDataRepositoryLocal create()
            throws CreateException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        XMLDataRepositoryLocal returnValue = null;

        try {
            // Here preInvoke yields the home bean, and its create_Local builds the local wrapper
            // that is returned.
            returnValue = ((EJSStatelesswf_ejb_enroleejb_XMLDataRepositoHomeBean_6036b496) container.preInvoke(this, 0, s)).create_Local();
        } catch (CreateException ex) {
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
        return (XMLDataRepositoryLocal) returnValue;
    }

    public void remove(Object _primaryKey)
            throws RemoveException,
            EJBException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Index 1; EJBException has its own branch but is recorded the same way as any other
        // unchecked failure.
        try {
            ((EJSStatelesswf_ejb_enroleejb_XMLDataRepositoHomeBean_6036b496) container.preInvoke(this, 1, s)).remove(_primaryKey);
        } catch (RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (EJBException ex) {
            s.setUncheckedLocalException(ex);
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
}
