// Stand-in for the common part of the application server's EJB wrappers (not served by any
// registry): what the container sets in every generated wrapper (remote or local, home or bean).
package com.ibm.ejs.container;

public abstract class EJSWrapperBase {
    protected EJSContainer container;
    EJSHome home;
    BeanId beanId;
    BeanO beanO;
    boolean isHome;

    void init(EJSContainer container, EJSHome home, BeanId beanId, BeanO beanO, boolean isHome) {
        this.container = container;
        this.home = home;
        this.beanId = beanId;
        this.beanO = beanO;
        this.isHome = isHome;
    }

    boolean sameBean(EJSWrapperBase w) {
        if (w == this)
            return true;
        if (w == null || w.home != home || w.isHome != isHome)
            return false;
        return isHome || home.kind == EJSHome.STATELESS || (beanId != null && beanId.equals(w.beanId));
    }

    Object primaryKey() {
        if (home.kind != EJSHome.ENTITY)
            return null;
        return beanId.getPrimaryKey();
    }

    public String toString() {
        return getClass().getName() + (beanId == null ? "" : "(" + beanId.getPrimaryKey() + ")");
    }
}
