/*
 * Serves as the remote TenantEntityHome by wrapping the home bean class. Each interface method
 * borrows an EJSDeployedSupport from the container and calls preInvoke with a fixed method index
 * to get the home bean. It then delegates to the matching method and finishes with postInvoke,
 * returning the support object afterward. The indices run 0 to 7 for create, findById,
 * findByPrimaryKey, findByFilter, getEJBMetaData, getHomeHandle, remove(Object) and
 * remove(Handle), and each method passes the same index to preInvoke and postInvoke. Declared
 * checked exceptions are recorded with setCheckedException and rethrown unchanged. Other
 * throwables are recorded as unchecked and rethrown wrapped in a RemoteException.
 */
package com.ibm.tenant;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class EJSRemoteBMPtenantejb_TenantEntityHomeHome_d201f14e extends EJSWrapper implements TenantEntityHome {
    public EJSRemoteBMPtenantejb_TenantEntityHomeHome_d201f14e() throws RemoteException {
    }

    /**
     * These two methods pair up the same way each method below takes its support object from the
     * container and hands it back.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport support) {
        container.putEJSDeployedSupport(support);
    }

    public TenantEntity create(String value1, String value2, String value3, String value4, String value5, boolean flag1, boolean flag2, boolean flag3, Hashtable properties) throws RemoteException, CreateException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        TenantEntity entity = null;

        try {
            // preInvoke returns the home bean instance, which is cast to the home bean class;
            // index 0 identifies create and is passed again to postInvoke.
            entity = ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 0, support)).create(value1, value2, value3, value4, value5, flag1, flag2, flag3, properties);
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (CreateException e) {
            // CreateException is part of the declared contract, so it is marked as checked and
            // passed through as is.
            support.setCheckedException(e);
            throw e;
        } catch (Throwable e) {
            support.setUncheckedException(e);
            // The support object records the original throwable first, then the caller receives it
            // as the cause of a RemoteException.
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            // The nested finally returns the support object to the container even when postInvoke
            // itself throws.
            try {
                container.postInvoke(this, 0, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

        return entity;
    }

    public TenantEntity findById(String id) throws ObjectNotFoundException, FinderException, RemoteException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        TenantEntity entity = null;

        try {
            entity = ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 1, support)).findById(id);
        } catch (ObjectNotFoundException e) {
            support.setCheckedException(e);
            throw e;
        } catch (FinderException e) {
            support.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (Throwable e) {
            support.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                container.postInvoke(this, 1, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

        return entity;
    }

    public TenantEntity findByPrimaryKey(DistinguishedName primaryKey) throws ObjectNotFoundException, FinderException, RemoteException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        TenantEntity entity = null;

        try {
            // Index 2 ties this call to findByPrimaryKey for both preInvoke and postInvoke, so a
            // cached bean or activated entity comes back through the same bracket.
            entity = ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 2, support)).findByPrimaryKey(primaryKey);
        } catch (ObjectNotFoundException e) {
            support.setCheckedException(e);
            throw e;
        } catch (FinderException e) {
            support.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (Throwable e) {
            support.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                container.postInvoke(this, 2, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

        return entity;
    }

    public Collection findByFilter(String filter) throws FinderException, RemoteException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Collection result = null;

        try {
            // The home bean already converted the finder's keys through getCMP20Collection, so the
            // collection is returned without further work.
            result = ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 3, support)).findByFilter(filter);
        } catch (FinderException e) {
            support.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (Throwable e) {
            support.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                container.postInvoke(this, 3, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

        return result;
    }

    public EJBMetaData getEJBMetaData() throws RemoteException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        EJBMetaData metaData = null;

        try {
            // The home bean class does not declare getEJBMetaData, so this resolves through its
            // EJSHome superclass; RemoteException is the only declared failure.
            metaData = ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 4, support)).getEJBMetaData();
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (Throwable e) {
            support.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                container.postInvoke(this, 4, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

        return metaData;
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        HomeHandle homeHandle = null;

        try {
            // Index 5 brackets getHomeHandle, which, like getEJBMetaData, comes through the
            // EJSHome superclass of the home bean.
            homeHandle = ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 5, support)).getHomeHandle();
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (Throwable e) {
            support.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                container.postInvoke(this, 5, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

        return homeHandle;
    }

    public void remove(Object primaryKey) throws RemoteException, RemoveException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);

        try {
            ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 6, support)).remove(primaryKey);
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (RemoveException e) {
            // RemoveException is the declared checked failure of both remove overloads; it is
            // recorded as checked and rethrown unchanged.
            support.setCheckedException(e);
            throw e;
        } catch (Throwable e) {
            support.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                container.postInvoke(this, 6, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

    }

    public void remove(Handle handle) throws RemoteException, RemoveException {
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);

        try {
            ((EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e)container.preInvoke(this, 7, support)).remove(handle);
        } catch (RemoteException e) {
            support.setUncheckedException(e);
        } catch (RemoveException e) {
            support.setCheckedException(e);
            throw e;
        } catch (Throwable e) {
            support.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                // Index 7 separates this Handle overload from remove(Object), which uses 6, and
                // the container sees the same index before and after the call.
                container.postInvoke(this, 7, support);
            } finally {
                container.putEJSDeployedSupport(support);
            }

        }

    }
}
