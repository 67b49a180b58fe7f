// Stand-in for the application server's com.ibm.ejs.container.EntityBeanO (not served by any
// registry): an entity bean instance with its EntityContext. In a unit of work it is loaded at
// the first call (ejbLoad) and stored before completion (ejbStore).
package com.ibm.ejs.container;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public class EntityBeanO extends BeanO implements EntityContext {
    EntityBeanO(EJSHome home, EntityBean bean) {
        super(home, bean);
    }

    void afterBegin() throws Exception {
        ((EntityBean) bean).ejbLoad();
    }

    void beforeCompletion() throws Exception {
        if (!removed)
            ((EntityBean) bean).ejbStore();
    }

    public EJBObject getEJBObject() {
        return (EJBObject) home.getWrapper(this);
    }

    public EJBLocalObject getEJBLocalObject() {
        return (EJBLocalObject) home.getLocalWrapper(this);
    }

    public Object getPrimaryKey() {
        if (beanId == null)
            throw new IllegalStateException("The bean has no identity yet");
        return beanId.getPrimaryKey();
    }
}
