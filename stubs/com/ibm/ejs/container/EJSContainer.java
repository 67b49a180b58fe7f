// Stand-in for the application server's EJB container, com.ibm.ejs.container.EJSContainer (not
// served by any registry). All beans run in this JVM: the container deploys the generated home
// beans, binds their homes in the naming space of com.ibm.websphere.naming.WsnInitialContextFactory,
// and brackets every call through a generated wrapper with preInvoke/postInvoke: the outermost
// call runs in a unit of work of its own (ContainerTx), which commits when the call returns and
// rolls back after an undeclared failure or setRollbackOnly.
//
// Homes are bound with bindHome(jndiName, homeBeanClass, beanClass, local) or, from settings, with
// bindHomes(props), where each entry reads
//     <jndi name> = <home bean class> <bean class> [local]
// e.g. enroleejb.AccountManagerHome = com.ibm.itim.apps.ejb.account.EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c com.ibm.itim.apps.ejb.account.AccountManagerBean
// "local" binds the local home (for java:comp/env/ejb/... names), otherwise the remote home.
//
// The application is deployed from the file ejbBindings.properties on the class path (its top
// comment tells its entries) when the naming is first used or the container first asked for:
// the resources (data source, JMS factories and queues), then the homes, then the message-driven
// beans, each made and listening on its queue.
package com.ibm.ejs.container;

import com.ibm.websphere.naming.WsnContext;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.ejb.MessageDrivenBean;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;
import javax.transaction.TransactionRolledbackException;

public class EJSContainer {
    /** Method id that the wrappers' own remove() passes to preInvoke/postInvoke. */
    static final int REMOVE_METHOD = -1;

    static final UserTransactionImpl userTransaction = new UserTransactionImpl();
    private static final EJSContainer defaultContainer = new EJSContainer();

    /** The deployment file, on the class path. */
    static final String DEPLOYMENT_FILE = "ejbBindings.properties";

    private final Map homes = new HashMap();
    private boolean deployed;
    private final List listenerConnections = new ArrayList();

    private EJSContainer() {
        try {
            WsnContext ctx = new WsnContext(null);
            ctx.rebind("java:comp/UserTransaction", userTransaction);
            ctx.rebind("jta/usertransaction", userTransaction);
        } catch (NamingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** The container, with the application deployed (null while the container itself starts). */
    public static EJSContainer getDefaultContainer() {
        if (defaultContainer != null)
            defaultContainer.deployApplication();
        return defaultContainer;
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl == null ? EJSContainer.class.getClassLoader() : cl;
    }

    /**
     * Deploys what the deployment file lists, once: the resources, then the homes, then the
     * message-driven beans. An entry that fails is reported and left out.
     */
    private synchronized void deployApplication() {
        if (deployed)
            return;
        deployed = true;
        Properties entries = new Properties();
        try {
            InputStream in = classLoader().getResourceAsStream(DEPLOYMENT_FILE);
            if (in == null)
                return;
            entries.load(in);
            in.close();
        } catch (Exception e) {
            System.err.println("EJSContainer: cannot read " + DEPLOYMENT_FILE + ": " + e);
            return;
        }
        WsnContext ctx = new WsnContext(null);
        for (int pass = 0; pass < 3; pass++) {
            for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                String name = ((String) e.getKey()).trim();
                String[] v = ((String) e.getValue()).trim().split("\\s+");
                int kind = v[0].equals("resource") ? 0 : v[0].equals("messageDriven") ? 2 : 1;
                if (kind != pass)
                    continue;
                try {
                    if (kind == 0)
                        ctx.rebind(name, makeResource(v));
                    else if (kind == 1)
                        bindHome(name, v[0], v[1], v.length > 2 && "local".equalsIgnoreCase(v[2]));
                    else
                        startMessageDriven(v[1], v[2], v[3], v.length > 4 && "transacted".equals(v[4]));
                } catch (Throwable t) {
                    System.err.println("EJSContainer: cannot deploy " + name + ": " + t);
                }
            }
        }
    }

    /** A new object of the class, made with the argument if one is given. */
    private static Object makeResource(String[] v) throws Exception {
        Class c = Class.forName(v[1], true, classLoader());
        if (v.length > 2)
            return c.getConstructor(new Class[] {String.class}).newInstance(new Object[] {v[2]});
        return c.getDeclaredConstructor().newInstance();
    }

    /**
     * Makes the message-driven bean and lets it listen on the queue, through a connection of
     * the factory that stays open. Its environment entry java:comp/env/queueName holds the
     * queue's name while its ejbCreate reads it.
     */
    private void startMessageDriven(String beanClassName, String factoryName, String queueName, boolean transacted)
        throws Exception {
        WsnContext ctx = new WsnContext(null);
        Queue queue = (Queue) ctx.lookup(queueName);
        QueueConnectionFactory factory = (QueueConnectionFactory) ctx.lookup(factoryName);
        MessageDrivenBean bean = (MessageDrivenBean) Class.forName(beanClassName, true, classLoader())
            .getDeclaredConstructor().newInstance();
        QueueConnection connection = factory.createQueueConnection();
        QueueSession session = connection.createQueueSession(transacted,
            transacted ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE);
        // One instance on one session: JMS delivers that session's messages one at a time, where a
        // standard container may run pooled instances concurrently.
        MessageDrivenBeanO b = new MessageDrivenBeanO(bean, session);
        bean.setMessageDrivenContext(b);
        ctx.rebind("java:comp/env/queueName", queue.getQueueName());
        try {
            bean.getClass().getMethod("ejbCreate", new Class[0]).invoke(bean, new Object[0]);
        } catch (java.lang.reflect.InvocationTargetException e) {
            connection.close();
            throw (Exception) (e.getTargetException() instanceof Exception ? e.getTargetException() : e);
        }
        session.createReceiver(queue).setMessageListener(b);
        connection.start();
        listenerConnections.add(connection);
    }

    /** Deploys the bean of the given home bean class once; later calls return the same home. */
    public synchronized EJSHome deploy(String homeBeanClassName, String beanClassName) throws Exception {
        EJSHome home = (EJSHome) homes.get(homeBeanClassName);
        if (home == null) {
            ClassLoader cl = classLoader();
            home = (EJSHome) Class.forName(homeBeanClassName, true, cl).getDeclaredConstructor().newInstance();
            // the bean class is initialized when its first instance is made
            home.initialize(this, Class.forName(beanClassName, false, cl));
            homes.put(homeBeanClassName, home);
        }
        return home;
    }

    /** Deploys the bean (if not yet) and binds its remote or local home under the name. */
    public void bindHome(String jndiName, String homeBeanClassName, String beanClassName, boolean local)
        throws Exception {
        EJSHome home = deploy(homeBeanClassName, beanClassName);
        home.setJNDIName(jndiName);
        new WsnContext(null).rebind(jndiName, local ? (Object) home.getLocalHomeWrapper() : home.getHomeWrapper());
    }

    /** Binds every home listed in the properties (see the comment at the top). */
    public void bindHomes(Properties homeList) throws Exception {
        for (Iterator it = homeList.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            StringTokenizer st = new StringTokenizer((String) e.getValue());
            String homeBean = st.nextToken();
            String bean = st.nextToken();
            boolean local = st.hasMoreTokens() && "local".equalsIgnoreCase(st.nextToken());
            bindHome(((String) e.getKey()).trim(), homeBean, bean, local);
        }
    }

    synchronized EJSHome getHome(String homeBeanClassName) {
        return (EJSHome) homes.get(homeBeanClassName);
    }

    // ---- called by the generated wrappers

    public EJSDeployedSupport getEJSDeployedSupport(EJSWrapperBase wrapper) {
        EJSDeployedSupport s = new EJSDeployedSupport();
        s.wrapper = wrapper;
        return s;
    }

    public void putEJSDeployedSupport(EJSDeployedSupport s) {
        s.reset();
    }

    /**
     * Starts the call: joins the thread's unit of work or begins one, and returns the object the
     * call runs on (the home bean for a home wrapper, else the bean instance).
     */
    public Object preInvoke(EJSWrapperBase wrapper, int methodId, EJSDeployedSupport s) throws RemoteException {
        s.wrapper = wrapper;
        s.methodId = methodId;
        // A unit of work is begun whenever none is active, whatever the method's transaction
        // attribute, and no method permission is checked; a standard EJB container does both as
        // the deployment descriptor says.
        if (ContainerTx.getCurrent() == null)
            s.beganTx = ContainerTx.begin();
        EJSHome home = wrapper.home;
        if (wrapper.isHome)
            return home;
        BeanO b = home.getBeanO(wrapper);
        if (home.kind == EJSHome.STATELESS)
            s.beanO = b;
        // A stateful bean without SessionSynchronization is never enlisted, so nothing stops two
        // threads calling it at once; a standard EJB container rejects concurrent calls on a
        // stateful session bean.
        if (home.kind == EJSHome.ENTITY || home.kind == EJSHome.STATEFUL
            && b.bean instanceof javax.ejb.SessionSynchronization) {
            try {
                ContainerTx.getCurrent().enlist(b, true);
            } catch (RemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new RemoteException(e.getMessage(), e);
            }
        }
        s.beanO = b;
        return b.getEnterpriseBean();
    }

    /**
     * Ends the call: a stateless bean goes back to its pool, a bean that failed with an
     * undeclared exception is dropped; the unit of work that preInvoke began is committed (or
     * rolled back after such a failure or setRollbackOnly).
     */
    public void postInvoke(EJSWrapperBase wrapper, int methodId, EJSDeployedSupport s) throws RemoteException {
        BeanO b = s.beanO;
        ContainerTx current = ContainerTx.getCurrent();
        if (s.uncheckedException != null) {
            if (b != null)
                b.home.discard(b);
            if (current != null)
                current.setRollbackOnly();
        } else if (b != null && b.home.kind == EJSHome.STATELESS) {
            b.home.releasePooledBeanO(b);
        }
        ContainerTx tx = s.beganTx;
        s.beganTx = null;
        if (tx != null) {
            boolean marked = tx.getRollbackOnly();
            if (!tx.commit() && s.uncheckedException == null && !marked) {
                TransactionRolledbackException e = new TransactionRolledbackException("Transaction rolled back");
                e.detail = tx.getFailure();
                throw e;
            }
        }
    }
}
