// Stand-in for the application server's JMS queue connection factory (not served by any registry):
// hands on to ActiveMQ's. As there, a session made while a unit of work (ContainerTx) is open on the
// thread joins it whatever its transacted flag says: it is a transacted ActiveMQ session, committed
// when the unit of work has committed (what it sent is delivered, what it received is taken off the
// queue) or else rolled back; the code's close of the session and of its connection waits till then.
// A session made outside a unit of work is ActiveMQ's own.
package com.ibm.ejs.container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jms.Connection;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.transaction.Status;
import javax.transaction.Synchronization;

public class EJSQueueConnectionFactory implements QueueConnectionFactory {
    private final QueueConnectionFactory factory;

    /** ActiveMQ's factory of the broker URL (the broker's classes are there at run time only). */
    public EJSQueueConnectionFactory(String brokerURL) throws Exception {
        factory = (QueueConnectionFactory) Class.forName("org.apache.activemq.ActiveMQConnectionFactory")
            .getConstructor(new Class[] {String.class}).newInstance(new Object[] {brokerURL});
    }

    public QueueConnection createQueueConnection() throws JMSException {
        return (QueueConnection) new Handle(factory.createQueueConnection(), null).proxy;
    }

    public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
        return (QueueConnection) new Handle(factory.createQueueConnection(userName, password), null).proxy;
    }

    public Connection createConnection() throws JMSException {
        return createQueueConnection();
    }

    public Connection createConnection(String userName, String password) throws JMSException {
        return createQueueConnection(userName, password);
    }

    /** A JMS 2.0 context does not join a unit of work (the code makes none). */
    public JMSContext createContext() {
        return factory.createContext();
    }

    public JMSContext createContext(int sessionMode) {
        return factory.createContext(sessionMode);
    }

    public JMSContext createContext(String userName, String password) {
        return factory.createContext(userName, password);
    }

    public JMSContext createContext(String userName, String password, int sessionMode) {
        return factory.createContext(userName, password, sessionMode);
    }

    /** A connection, or a session of a unit of work, as the code holds it. */
    private static class Handle implements InvocationHandler, Synchronization {
        final Object target;
        final Handle connection;
        final Object proxy;
        /** Of a connection: its sessions whose unit of work has not ended; whether the code closed it. */
        int open;
        boolean closed;

        Handle(Object target, Handle connection) {
            this.target = target;
            this.connection = connection;
            proxy = Proxy.newProxyInstance(Handle.class.getClassLoader(),
                new Class[] {connection == null ? QueueConnection.class : QueueSession.class}, this);
        }

        public Object invoke(Object p, Method m, Object[] args) throws Throwable {
            ContainerTx tx = ContainerTx.getCurrent();
            if (connection == null && m.getName().matches("create(Queue)?Session") && tx != null) {
                Handle s = new Handle(((Connection) target).createSession(true, Session.SESSION_TRANSACTED), this);
                synchronized (this) {
                    open++;
                }
                tx.registerSynchronization(s);
                return s.proxy;
            }
            if (m.getName().equals("close")) {
                if (connection != null)
                    return null;
                synchronized (this) {
                    closed = true;
                    if (open > 0)
                        return null;
                }
            }
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        public void beforeCompletion() {
        }

        /** Commits or rolls back the session, then closes it (with its connection once the code closed that). */
        public void afterCompletion(int status) {
            Session s = (Session) target;
            try {
                try {
                    if (status == Status.STATUS_COMMITTED)
                        s.commit();
                    else
                        s.rollback();
                } finally {
                    boolean last;
                    synchronized (connection) {
                        last = --connection.open == 0 && connection.closed;
                    }
                    if (last)
                        ((Connection) connection.target).close();
                    else
                        s.close();
                }
            } catch (JMSException e) {
                System.err.println("EJSQueueConnectionFactory: cannot end the session of a unit of work: " + e);
            }
        }
    }
}
