/*
 * Exposes the SearchAuthorityHome operations to remote callers by forwarding each one to the home
 * bean that container.preInvoke returns, cast to
 * EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c. Every method runs the same sequence:
 * borrow an EJSDeployedSupport from the container, call preInvoke with the method's own index,
 * invoke the home bean, mark any exception on the support object as checked or unchecked, then
 * call postInvoke with the same index and hand the support object back. The indices are 0 for
 * create, 1 for getEJBMetaData, 2 for getHomeHandle, 3 for remove by Object and 4 for remove by
 * Handle.
 */
package com.ibm.itim.apps.ejb.search;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import javax.ejb.EJBMetaData;
import javax.ejb.HomeHandle;

public class EJSRemoteStatefulenroleejb_SearchAuthorityHomeHome_68d23b4c extends EJSWrapper implements SearchAuthorityHome
{

    public EJSRemoteStatefulenroleejb_SearchAuthorityHomeHome_68d23b4c() throws java.rmi.RemoteException {
        super();
    }

    /**
     * Takes a support object from the container through the same call the methods below make
     * directly; each of those methods pairs its own take with a put in a finally block.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport support) {
        container.putEJSDeployedSupport(support);
    }

    public com.ibm.itim.apps.ejb.search.SearchAuthority create() throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c homeBean = null;
        SearchAuthority result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            // preInvoke gets index 0 and returns the home bean to call; the finally block passes
            // the same 0 to postInvoke, and every method here keeps its pre- and postInvoke
            // indices equal in this way.
            homeBean =((EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c)container.preInvoke(this, 0, s));
            result = homeBean.create();
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.CreateException ex) {
            // CreateException is declared by create(), so it is marked checked and rethrown
            // unchanged, unlike undeclared throwables.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            // A throwable of any other type, for example an IllegalStateException from the home
            // bean, is marked unchecked and reaches the caller as a RemoteException with that
            // throwable as its cause.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            // postInvoke sits in its own try so putEJSDeployedSupport still runs when postInvoke
            // throws, returning the support object taken at entry.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
	
        return result;
    }

    public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
        EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c homeBean = null;
        EJBMetaData result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            // getEJBMetaData declares no application exception, so only the RemoteException and
            // catch-all branches apply here.
            homeBean =((EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c)container.preInvoke(this, 1, s));
            result = homeBean.getEJBMetaData();
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
	
        return result;
    }

    public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
        EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c homeBean = null;
        HomeHandle result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            homeBean =((EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c)container.preInvoke(this, 2, s));
            result = homeBean.getHomeHandle();
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
	
        return result;
    }

    public void remove(java.lang.Object obj) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c homeBean = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            // The Object overload uses index 3 and the Handle overload index 4; both mark
            // RemoveException as checked and rethrow it as is.
            homeBean =((EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c)container.preInvoke(this, 3, s));
            homeBean.remove(obj);
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void remove(javax.ejb.Handle handle) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c homeBean = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            homeBean =((EJSStatefulenroleejb_SearchAuthorityHomeHomeBean_68d23b4c)container.preInvoke(this, 4, s));
            homeBean.remove(handle);
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
