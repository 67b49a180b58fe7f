// Stand-in for the application server's com.ibm.ejs.container.BeanO (not served by any registry):
// one bean instance as the container holds it; it is also the bean's EJB context.
package com.ibm.ejs.container;

import com.ibm.websphere.naming.WsnContext;

import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.ejb.TimerService;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

public abstract class BeanO {
    private static final Principal UNAUTHENTICATED = new Principal() {
        public String getName() {
            return "UNAUTHENTICATED";
        }
    };

    final EJSHome home;
    final EnterpriseBean bean;
    BeanId beanId;
    EJSWrapper wrapper;
    EJSLocalWrapper localWrapper;
    ContainerTx tx;
    boolean removed;

    BeanO(EJSHome home, EnterpriseBean bean) {
        this.home = home;
        this.bean = bean;
    }

    public EnterpriseBean getEnterpriseBean() {
        return bean;
    }

    public BeanId getBeanId() {
        return beanId;
    }

    void afterBegin() throws Exception {
    }

    void beforeCompletion() throws Exception {
    }

    void afterCompletion(boolean committed) throws Exception {
    }

    // EJBContext

    public EJBHome getEJBHome() {
        return (EJBHome) home.getHomeWrapper();
    }

    public EJBLocalHome getEJBLocalHome() {
        return (EJBLocalHome) home.getLocalHomeWrapper();
    }

    public Properties getEnvironment() {
        return new Properties();
    }

    public Identity getCallerIdentity() {
        return null;
    }

    /** No security service stands behind this container: every caller is unauthenticated. */
    public Principal getCallerPrincipal() {
        return UNAUTHENTICATED;
    }

    public boolean isCallerInRole(Identity role) {
        return false;
    }

    /**
     * Ignores the role and always answers false, where an EJB container's EJBContext tests whether
     * the caller holds that security role.
     */
    public boolean isCallerInRole(String role) {
        return false;
    }

    public UserTransaction getUserTransaction() {
        return EJSContainer.userTransaction;
    }

    public void setRollbackOnly() {
        current().setRollbackOnly();
    }

    public boolean getRollbackOnly() {
        return current().getRollbackOnly();
    }

    /**
     * Always throws, even for a bean that implements TimedObject; under EJBContext such a bean
     * gets a timer service from the container.
     */
    public TimerService getTimerService() {
        throw new IllegalStateException("No timer service");
    }

    public Object lookup(String name) {
        try {
            return new WsnContext(null).lookup(name);
        } catch (NamingException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    private static ContainerTx current() {
        ContainerTx tx = ContainerTx.getCurrent();
        if (tx == null)
            throw new IllegalStateException("No transaction is active on this thread");
        return tx;
    }
}
