// Stand-in for the application server's com.ibm.ejs.container.EJSHome (not served by any
// registry): base of the generated home beans. It makes the bean instances (a pool for stateless
// beans and entity finders, one instance per session for stateful beans, one active instance per
// primary key for entities) and the wrappers that clients hold.
package com.ibm.ejs.container;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.EntityBean;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

public class EJSHome {
    static final int STATELESS = 0;
    static final int STATEFUL = 1;
    static final int ENTITY = 2;

    EJSContainer container;
    int kind;
    Class beanClass;
    Class primaryKeyClass;
    private String jndiName;
    private Class remoteWrapperClass;
    private Class localWrapperClass;
    private EJSWrapper homeWrapper;
    private EJSLocalWrapper localHomeWrapper;
    private EJSWrapper statelessWrapper;
    private EJSLocalWrapper statelessLocalWrapper;
    private final LinkedList pool = new LinkedList();
    private final Map beans = new HashMap();
    private long nextSessionId;

    public EJSHome() throws RemoteException {
    }

    /**
     * Sets the home up for the given bean class. The wrapper classes are found by the names the
     * deployment tool gave them beside this home bean (EJSRemote...Home_x, EJSRemote..._x,
     * EJSLocal...Home_x, EJSLocal..._x); a missing one means the bean has no such view.
     */
    void initialize(EJSContainer container, Class beanClass) throws Exception {
        this.container = container;
        this.beanClass = beanClass;
        String name = getClass().getName();
        int dot = name.lastIndexOf('.');
        String pkg = name.substring(0, dot + 1);
        String simple = name.substring(dot + 1);
        int i = simple.lastIndexOf("HomeBean_");
        if (!simple.startsWith("EJS") || i < 0)
            throw new IllegalArgumentException("Not a generated home bean: " + name);
        String core = simple.substring(3, i);
        String hash = simple.substring(i + 8);
        if (core.startsWith("Stateless"))
            kind = STATELESS;
        else if (core.startsWith("Stateful"))
            kind = STATEFUL;
        else
            kind = ENTITY;
        if (kind == ENTITY) {
            Method m = findMethod(beanClass, "ejbFindByPrimaryKey");
            primaryKeyClass = m == null ? Object.class : m.getParameterTypes()[0];
        }
        ClassLoader cl = getClass().getClassLoader();
        Class remoteHomeClass = load(cl, pkg + "EJSRemote" + core + "Home" + hash);
        Class localHomeClass = load(cl, pkg + "EJSLocal" + core + "Home" + hash);
        remoteWrapperClass = load(cl, pkg + "EJSRemote" + core + hash);
        localWrapperClass = load(cl, pkg + "EJSLocal" + core + hash);
        if (remoteHomeClass != null)
            homeWrapper = (EJSWrapper) newWrapper(remoteHomeClass, null, null, true);
        if (localHomeClass != null)
            localHomeWrapper = (EJSLocalWrapper) newWrapper(localHomeClass, null, null, true);
    }

    private static Class load(ClassLoader cl, String name) {
        try {
            return Class.forName(name, true, cl);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Method findMethod(Class c, String name) {
        Method[] ms = c.getMethods();
        for (int i = 0; i < ms.length; i++)
            if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == 1)
                return ms[i];
        return null;
    }

    private EJSWrapperBase newWrapper(Class c, BeanId id, BeanO b, boolean isHome) {
        if (c == null)
            throw new IllegalStateException("Bean " + jndiName + " has no "
                + (isHome ? "home" : "component") + " interface of this kind");
        try {
            EJSWrapperBase w = (EJSWrapperBase) c.getDeclaredConstructor().newInstance();
            w.init(container, this, id, b, isHome);
            return w;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make wrapper " + c.getName() + ": " + e);
        }
    }

    void setJNDIName(String name) {
        if (jndiName == null)
            jndiName = name;
    }

    public String getJNDIName() {
        return jndiName;
    }

    EJSWrapper getHomeWrapper() {
        if (homeWrapper == null)
            throw new IllegalStateException("Bean " + jndiName + " has no remote home");
        return homeWrapper;
    }

    EJSLocalWrapper getLocalHomeWrapper() {
        if (localHomeWrapper == null)
            throw new IllegalStateException("Bean " + jndiName + " has no local home");
        return localHomeWrapper;
    }

    /** The remote wrapper of the bean held by b (for a stateless bean, the one of the home). */
    synchronized EJSWrapper getWrapper(BeanO b) {
        if (kind == STATELESS) {
            if (statelessWrapper == null)
                statelessWrapper = (EJSWrapper) newWrapper(remoteWrapperClass, new BeanId(this, null), null, false);
            return statelessWrapper;
        }
        if (b.wrapper == null)
            b.wrapper = (EJSWrapper) newWrapper(remoteWrapperClass, b.beanId, b, false);
        return b.wrapper;
    }

    /** The local wrapper of the bean held by b (for a stateless bean, the one of the home). */
    synchronized EJSLocalWrapper getLocalWrapper(BeanO b) {
        if (kind == STATELESS) {
            if (statelessLocalWrapper == null)
                statelessLocalWrapper = (EJSLocalWrapper) newWrapper(localWrapperClass, new BeanId(this, null), null, false);
            return statelessLocalWrapper;
        }
        if (b.localWrapper == null)
            b.localWrapper = (EJSLocalWrapper) newWrapper(localWrapperClass, b.beanId, b, false);
        return b.localWrapper;
    }

    /** The wrapper of the bean with the given key, as a handle names it. */
    EJSWrapper findWrapper(Object key) throws RemoteException {
        if (kind == STATELESS)
            return getWrapper(null);
        if (kind == ENTITY)
            return (EJSWrapper) activateBean(key);
        BeanO b;
        synchronized (this) {
            b = (BeanO) beans.get(key);
        }
        if (b == null)
            throw new NoSuchObjectException("Bean " + jndiName + " " + key + " no longer exists");
        return getWrapper(b);
    }

    // ---- bean instances

    private BeanO newBeanO() throws RemoteException {
        try {
            EnterpriseBean bean = (EnterpriseBean) beanClass.getDeclaredConstructor().newInstance();
            if (kind == ENTITY) {
                EntityBeanO b = new EntityBeanO(this, (EntityBean) bean);
                ((EntityBean) bean).setEntityContext(b);
                return b;
            }
            SessionBeanO b = new SessionBeanO(this, bean);
            ((SessionBean) bean).setSessionContext(b);
            return b;
        } catch (RemoteException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw new RemoteException("Cannot make bean " + beanClass.getName(), e.getTargetException());
        } catch (Exception e) {
            throw new RemoteException("Cannot make bean " + beanClass.getName(), e);
        }
    }

    /** A stateless bean instance for one call: a pooled one, or a new one after its ejbCreate. */
    BeanO getPooledBeanO() throws RemoteException {
        synchronized (pool) {
            if (!pool.isEmpty())
                return (BeanO) pool.removeFirst();
        }
        BeanO b = newBeanO();
        b.beanId = new BeanId(this, null);
        try {
            Method create = beanClass.getMethod("ejbCreate", new Class[0]);
            create.invoke(b.bean, new Object[0]);
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
            throw new RemoteException("ejbCreate of " + beanClass.getName() + " failed", e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new RemoteException("ejbCreate of " + beanClass.getName() + " failed", e);
        }
        return b;
    }

    void releasePooledBeanO(BeanO b) {
        synchronized (pool) {
            pool.addLast(b);
        }
    }

    /** The bean that a call through wrapper w runs on. */
    BeanO getBeanO(EJSWrapperBase w) throws RemoteException {
        if (kind == STATELESS)
            return getPooledBeanO();
        if (kind == ENTITY)
            return activeBeanO(w.beanId.getPrimaryKey());
        BeanO b = w.beanO;
        if (b == null || b.removed)
            throw new NoSuchObjectException("Bean " + jndiName + " " + w.beanId.getPrimaryKey() + " no longer exists");
        return b;
    }

    /** Drops a bean after an undeclared failure. */
    synchronized void discard(BeanO b) {
        if (kind != STATELESS && b.beanId != null && beans.get(b.beanId.getPrimaryKey()) == b)
            beans.remove(b.beanId.getPrimaryKey());
        b.removed = true;
    }

    /** Runs the bean's ejbRemove and forgets it (a stateless bean stays pooled). */
    void removeBean(BeanO b) throws RemoveException, RemoteException {
        if (kind == STATELESS)
            return;
        if (kind == ENTITY)
            ((EntityBean) b.bean).ejbRemove();
        else
            ((SessionBean) b.bean).ejbRemove();
        discard(b);
    }

    // ---- used by the generated home beans

    public EJBObject createWrapper(BeanId id) throws CreateException, RemoteException {
        return (EJBObject) getWrapper(null);
    }

    public EJBLocalObject createWrapper_Local(BeanId id) throws CreateException, RemoteException {
        return (EJBLocalObject) getLocalWrapper(null);
    }

    /** A new bean instance that has its context and waits for its ejbCreate. */
    public BeanO createBeanO() throws RemoteException {
        return newBeanO();
    }

    public boolean preEjbCreate(BeanO b) throws CreateException, RemoteException {
        return true;
    }

    /** Gives a new stateful bean its identity; returns its remote wrapper. */
    public EJBObject postCreate(BeanO b) throws CreateException, RemoteException {
        register(b);
        return (EJBObject) getWrapper(b);
    }

    /** Gives a new stateful bean its identity; returns its local wrapper. */
    public EJBLocalObject postCreate_Local(BeanO b) throws CreateException, RemoteException {
        register(b);
        return (EJBLocalObject) getLocalWrapper(b);
    }

    private synchronized void register(BeanO b) {
        b.beanId = new BeanId(this, new Long(++nextSessionId));
        beans.put(b.beanId.getPrimaryKey(), b);
    }

    /** Gives a new entity its primary key and makes it the active instance of that key. */
    public EJBObject postCreate(BeanO b, Object key, boolean supportEJBPostCreateChanges)
        throws CreateException, RemoteException {
        synchronized (this) {
            // Only a key with an active instance in this home counts as taken here. EJB raises
            // DuplicateKeyException for any entity that already exists, including one that is only
            // in its store.
            if (beans.containsKey(key))
                throw new DuplicateKeyException("Entity " + key + " exists");
            b.beanId = new BeanId(this, key);
            beans.put(key, b);
        }
        ContainerTx tx = ContainerTx.getCurrent();
        if (tx != null) {
            try {
                tx.enlist(b, false);
            } catch (Exception e) {
                throw new RemoteException("Cannot enlist entity " + key, e);
            }
        }
        return (EJBObject) getWrapper(b);
    }

    public void afterPostCreate(BeanO b, Object key) throws CreateException, RemoteException {
    }

    public void afterPostCreateCompletion(BeanO b) {
    }

    /** Forgets a bean whose create failed. */
    public void createFailure(BeanO b) {
        if (b != null)
            discard(b);
    }

    /** The wrapper of the active entity of the key, or null if none is active. */
    public synchronized EJBObject getBean(Object key) throws RemoteException {
        BeanO b = (BeanO) beans.get(key);
        return b == null ? null : (EJBObject) getWrapper(b);
    }

    /** The wrapper of the entity of the key, activating an instance for it if needed. */
    public EJBObject activateBean(Object key) throws RemoteException {
        return (EJBObject) getWrapper(activeBeanO(key));
    }

    private BeanO activeBeanO(Object key) throws RemoteException {
        synchronized (this) {
            BeanO b = (BeanO) beans.get(key);
            if (b != null)
                return b;
        }
        BeanO b = newBeanO();
        b.beanId = new BeanId(this, key);
        ((EntityBean) b.bean).ejbActivate();
        synchronized (this) {
            // If another thread activated the key first, its instance wins and this one is dropped
            // without ejbPassivate. EJB calls ejbPassivate before an activated instance loses its
            // identity.
            BeanO other = (BeanO) beans.get(key);
            if (other != null)
                return other;
            beans.put(key, b);
        }
        return b;
    }

    public EntityBeanO getFinderEntityBeanO() throws RemoteException {
        synchronized (pool) {
            if (!pool.isEmpty())
                return (EntityBeanO) pool.removeFirst();
        }
        return (EntityBeanO) newBeanO();
    }

    public EntityBeanO getFindByPrimaryKeyEntityBeanO() throws RemoteException {
        return getFinderEntityBeanO();
    }

    public void releaseFinderEntityBeanO(EntityBeanO b) {
        if (b != null)
            releasePooledBeanO(b);
    }

    public void discardFinderEntityBeanO(EntityBeanO b) {
        if (b != null) {
            try {
                ((EntityBean) b.bean).unsetEntityContext();
            } catch (Exception e) {
            }
        }
    }

    /** The wrappers of the entities with the given keys. */
    public Collection getCMP20Collection(Collection keys) throws RemoteException {
        Collection result = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext();)
            result.add(activateBean(it.next()));
        return result;
    }

    // ---- EJBHome methods, called through the home wrappers

    public EJBMetaData getEJBMetaData() throws RemoteException {
        Class homeIf = firstInterface(getHomeWrapper().getClass(), EJBHome.class);
        Class remoteIf = remoteWrapperClass == null ? null : firstInterface(remoteWrapperClass, EJBObject.class);
        return new BeanMetaData(this, homeIf, remoteIf);
    }

    private static Class firstInterface(Class c, Class base) {
        Class[] is = c.getInterfaces();
        for (int i = 0; i < is.length; i++)
            if (base.isAssignableFrom(is[i]))
                return is[i];
        return null;
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        return new WrapperHandle(getHomeWrapper());
    }

    public void remove(Handle handle) throws RemoteException, RemoveException {
        handle.getEJBObject().remove();
    }

    public void remove(Object primaryKey) throws RemoteException, RemoveException {
        if (kind != ENTITY)
            throw new RemoveException("A session bean cannot be removed by primary key");
        activateBean(primaryKey).remove();
    }
}
