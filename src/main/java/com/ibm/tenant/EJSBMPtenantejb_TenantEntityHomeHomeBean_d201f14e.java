/*
 * Finds and creates tenant entities on the home side. Each finder borrows a finder instance from
 * the EJSHome superclass and asks the bean's ejbFind method for a DistinguishedName key or a
 * collection of keys. Keys are then turned into entity references through activateBean or
 * getCMP20Collection. A borrowed instance is released on success or on a FinderException, and
 * discarded on any other throwable; setting beanO to null once released is what tells the finally
 * block which case applies. create runs preEjbCreate, ejbCreate, postCreate, ejbPostCreate and
 * afterPostCreate in that order, and reports the outcome to the superclass in its finally block.
 */
package com.ibm.tenant;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;
import com.ibm.ejs.container.EntityBeanO;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public class EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e extends EJSHome {
    public EJSBMPtenantejb_TenantEntityHomeHomeBean_d201f14e() throws RemoteException {
    }

    public TenantEntity findByPrimaryKey(DistinguishedName primaryKey) throws ObjectNotFoundException, FinderException, RemoteException {
        // If the superclass already returns a bean for this key, the finder instance is never
        // borrowed and that bean is returned directly.
        TenantEntity entity = (TenantEntity)super.getBean(primaryKey);
        if (entity == null) {
            EntityBeanO beanO = null;
            DistinguishedName foundKey = null;

            try {
                beanO = (EntityBeanO)super.getFindByPrimaryKeyEntityBeanO();
                TenantEntityBean bean = (TenantEntityBean)beanO.getEnterpriseBean();
                // ObjectNotFoundException is a FinderException subclass, so a missing tenant also
                // goes through the catch below, which releases the instance before rethrowing.
                foundKey = bean.ejbFindByPrimaryKey(primaryKey);
                super.releaseFinderEntityBeanO(beanO);
                // Clearing beanO records that the instance went back to the pool, so the finally
                // block does not also discard it.
                beanO = null;
            } catch (FinderException e) {
                super.releaseFinderEntityBeanO(beanO);
                beanO = null;
                throw e;
            } finally {
                // a finder instance that was not released is discarded
                if (beanO != null) {
                    super.discardFinderEntityBeanO(beanO);
                }

            }

            // Activation runs only after the finder instance is returned, and it uses the key from
            // the finder rather than the caller's argument.
            entity = (TenantEntity)super.activateBean(foundKey);
        }

        return entity;
    }

    public Collection findByFilter(String filter) throws FinderException, RemoteException {
        EntityBeanO beanO = null;
        Collection result = null;

        try {
            beanO = (EntityBeanO)super.getFinderEntityBeanO();
            TenantEntityBean bean = (TenantEntityBean)beanO.getEnterpriseBean();
            Collection keys = bean.ejbFindByFilter(filter);
            // The finder yields keys only; getCMP20Collection turns them into the collection
            // handed back to the caller.
            result = super.getCMP20Collection(keys);
            super.releaseFinderEntityBeanO(beanO);
            beanO = null;
        } catch (FinderException e) {
            super.releaseFinderEntityBeanO(beanO);
            beanO = null;
            throw e;
        } finally {
            if (beanO != null) {
                super.discardFinderEntityBeanO(beanO);
            }

        }

        return result;
    }

    public TenantEntity findById(String id) throws ObjectNotFoundException, FinderException, RemoteException {
        EntityBeanO beanO = null;
        TenantEntity entity = null;

        try {
            beanO = (EntityBeanO)super.getFinderEntityBeanO();
            TenantEntityBean bean = (TenantEntityBean)beanO.getEnterpriseBean();
            DistinguishedName key = bean.ejbFindById(id);
            // Unlike findByPrimaryKey, activation here happens while the finder instance is still
            // held, so an unchecked failure in activateBean leaves beanO set and the instance is
            // discarded.
            entity = (TenantEntity)super.activateBean(key);
            super.releaseFinderEntityBeanO(beanO);
            beanO = null;
        } catch (FinderException e) {
            super.releaseFinderEntityBeanO(beanO);
            beanO = null;
            throw e;
        } finally {
            if (beanO != null) {
                super.discardFinderEntityBeanO(beanO);
            }

        }

        return entity;
    }

    public TenantEntity create(String value1, String value2, String value3, String value4, String value5, boolean flag1, boolean flag2, boolean flag3, Hashtable properties) throws RemoteException, CreateException {
        BeanO beanO = null;
        TenantEntity entity = null;
        DistinguishedName key = null;
        boolean preCreated = false;
        boolean failed = false;

        try {
            beanO = super.createBeanO();
            TenantEntityBean bean = (TenantEntityBean)beanO.getEnterpriseBean();
            // preCreated records whether preEjbCreate reported true; the finally block owes
            // completion processing only in that case.
            preCreated = super.preEjbCreate(beanO);
            key = bean.ejbCreate(value1, value2, value3, value4, value5, flag1, flag2, flag3, properties);
            // The new key is registered through postCreate before ejbPostCreate runs, and the
            // reference from postCreate is what create returns.
            entity = (TenantEntity)super.postCreate(beanO, key, true);
            bean.ejbPostCreate(value1, value2, value3, value4, value5, flag1, flag2, flag3, properties);
            super.afterPostCreate(beanO, key);
        } catch (RemoteException e) {
            failed = true;
            throw e;
        } catch (CreateException e) {
            failed = true;
            throw e;
        } catch (Throwable e) {
            failed = true;
            throw new CreateFailureException(e);
        } finally {
            // Exactly one outcome is reported: a successful create after preEjbCreate gets
            // afterPostCreateCompletion, and a failure at any step gets createFailure.
            if (preCreated && !failed) {
                super.afterPostCreateCompletion(beanO);
            }

            if (failed) {
                super.createFailure(beanO);
            }

        }

        return entity;
    }
}
