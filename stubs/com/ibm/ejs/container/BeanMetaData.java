// Stand-in for the application server's EJBMetaData (not served by any registry): what a home
// of this container tells about its bean.
package com.ibm.ejs.container;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;

public class BeanMetaData implements EJBMetaData, java.io.Serializable {
    private final transient EJSHome home;
    private final Class homeInterface;
    private final Class remoteInterface;

    BeanMetaData(EJSHome home, Class homeInterface, Class remoteInterface) {
        this.home = home;
        this.homeInterface = homeInterface;
        this.remoteInterface = remoteInterface;
    }

    public EJBHome getEJBHome() {
        return (EJBHome) home.getHomeWrapper();
    }

    public Class getHomeInterfaceClass() {
        return homeInterface;
    }

    public Class getRemoteInterfaceClass() {
        return remoteInterface;
    }

    public Class getPrimaryKeyClass() {
        if (home.kind != EJSHome.ENTITY)
            throw new RuntimeException("A session bean has no primary key");
        return home.primaryKeyClass;
    }

    public boolean isSession() {
        return home.kind != EJSHome.ENTITY;
    }

    public boolean isStatelessSession() {
        return home.kind == EJSHome.STATELESS;
    }
}
