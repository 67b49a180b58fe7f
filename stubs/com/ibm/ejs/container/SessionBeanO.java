// Stand-in for the application server's session bean holder (not served by any registry): a session
// bean instance with its SessionContext; a stateful bean that implements SessionSynchronization
// hears of the unit of work it takes part in.
package com.ibm.ejs.container;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.xml.rpc.handler.MessageContext;

public class SessionBeanO extends BeanO implements SessionContext {
    SessionBeanO(EJSHome home, EnterpriseBean bean) {
        super(home, bean);
    }

    void afterBegin() throws Exception {
        if (bean instanceof SessionSynchronization)
            ((SessionSynchronization) bean).afterBegin();
    }

    void beforeCompletion() throws Exception {
        if (bean instanceof SessionSynchronization && !removed)
            ((SessionSynchronization) bean).beforeCompletion();
    }

    void afterCompletion(boolean committed) throws Exception {
        if (bean instanceof SessionSynchronization && !removed)
            ((SessionSynchronization) bean).afterCompletion(committed);
    }

    public EJBObject getEJBObject() {
        return (EJBObject) home.getWrapper(this);
    }

    public EJBLocalObject getEJBLocalObject() {
        return (EJBLocalObject) home.getLocalWrapper(this);
    }

    public MessageContext getMessageContext() {
        throw new IllegalStateException("Not a web service call");
    }

    public Object getBusinessObject(Class type) {
        throw new IllegalStateException("No business interfaces");
    }

    public Class getInvokedBusinessInterface() {
        throw new IllegalStateException("No business interfaces");
    }
}
