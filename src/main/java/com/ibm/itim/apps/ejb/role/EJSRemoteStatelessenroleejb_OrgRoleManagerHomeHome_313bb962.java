/*
 * Wraps the OrgRoleManagerHome methods so that each call goes through the container before it
 * reaches the bean object. Each of the five delegating methods takes an EJSDeployedSupport and
 * passes its own byte id to preInvoke. It casts the returned object to
 * EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962, calls the same-named method on it,
 * then calls postInvoke with that id and hands the support object back. Catch clauses record any
 * exception on the support object, and because they run before the finally block, the record is in
 * place when postInvoke is called.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/**
 * Declares no fields; container is inherited from EJSWrapper, and each call's state lives only in
 * its local support object.
 */
public class EJSRemoteStatelessenroleejb_OrgRoleManagerHomeHome_313bb962 extends EJSWrapper
                implements OrgRoleManagerHome
{

        public EJSRemoteStatelessenroleejb_OrgRoleManagerHomeHome_313bb962()
            throws RemoteException
        {
        }

        /**
         * Takes a support object from the container for this wrapper; the delegating methods below
         * take theirs directly from container and always pair that with putEJSDeployedSupport in a
         * finally block.
         */
        public EJSDeployedSupport getDeployedSupport()
        {
            EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
            return ejsdeployedsupport;
        }

        public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
        {
            container.putEJSDeployedSupport(ejsdeployedsupport);
        }

        /**
         * Delegates to the bean's create with id 0; the id is kept in a local so preInvoke and
         * postInvoke receive the same value.
         */
        public OrgRoleManager create()
            throws RemoteException, CreateException
        {
            // Taken before the try, so if this call throws there is no support object, and the
            // finally that would release one is never entered.
            EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
            byte beanMethodId = 0;
            com.ibm.itim.apps.ejb.role.OrgRoleManager ejb = null;
            try
            {
                // preInvoke is inside the try, so a failure there also passes through the catch
                // clauses and still reaches postInvoke.
                ejb = ((EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).create();
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (CreateException cex2) {
                // CreateException is declared by create, so it is recorded as checked and rethrown
                // unchanged.
                ejsdeployedsupport.setCheckedException(cex2);
                throw cex2;
            } catch (Throwable ex) {
                // Other failures, such as runtime exceptions or errors from the bean, reach the
                // caller as a RemoteException that keeps the original as its cause.
                ejsdeployedsupport.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                // The nested try/finally hands the support object back even when postInvoke
                // throws.
                try {
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                } finally {
                    container.putEJSDeployedSupport(ejsdeployedsupport);
                }
            }
            return ejb;
        }

        public EJBMetaData getEJBMetaData()
            throws RemoteException
        {
            EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
            byte beanMethodId = 1;
            EJBMetaData ejb = null;
            try {
                ejb = ((EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getEJBMetaData();
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (Throwable ex) {
                ejsdeployedsupport.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                try {
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                } finally {
                    container.putEJSDeployedSupport(ejsdeployedsupport);
                }
            }
            return ejb;
        }

        public HomeHandle getHomeHandle()
            throws RemoteException
        {
            EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
            // Ids run from 0 through 4 across this class with no repeats; getHomeHandle uses 2.
            byte beanMethodId = 2;
            HomeHandle ejb = null;
            try {
                ejb = ((EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getHomeHandle();
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (Throwable ex) {
                ejsdeployedsupport.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                try {
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                } finally {
                    container.putEJSDeployedSupport(ejsdeployedsupport);
                }
            }
            return ejb;
        }

        public void remove(Object primaryKey)
            throws RemoteException, RemoveException
        {
            EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
            // The remove overloads share a name but not an id: remove(Object) uses 3 and
            // remove(Handle) uses 4.
            byte beanMethodId = 3;
            try {
                ((EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).remove(primaryKey);
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (RemoveException rex) {
                ejsdeployedsupport.setCheckedException(rex);
                throw rex;
            } catch (Throwable ex) {
                ejsdeployedsupport.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                try {
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                } finally {
                    container.putEJSDeployedSupport(ejsdeployedsupport);
                }
            }
        }

        public void remove(Handle handle)
            throws RemoteException, RemoveException
        {
            EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
            byte beanMethodId = 4;
            try {
                ((EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).remove(handle);
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (RemoveException rex) {
                // RemoveException is this method's declared failure, so it is recorded as checked
                // and rethrown as is.
                ejsdeployedsupport.setCheckedException(rex);
                throw rex;
            } catch (Throwable ex) {
                ejsdeployedsupport.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                try {
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                } finally {
                    container.putEJSDeployedSupport(ejsdeployedsupport);
                }
            }
        }
}
