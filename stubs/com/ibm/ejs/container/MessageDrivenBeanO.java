// Stand-in for the application server's message-driven bean holder (not served by any registry): a
// message-driven bean instance with its MessageDrivenContext, listening on its queue's session.
// Each message is handed to the bean in a unit of work (ContainerTx) of its own; on a transacted
// session the message is taken off the queue when the unit of work commits, and comes again
// (redelivered) when it rolls back, after setRollbackOnly or a failure.
package com.ibm.ejs.container;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueSession;

public class MessageDrivenBeanO extends BeanO implements MessageDrivenContext, MessageListener {
    private final QueueSession session;

    MessageDrivenBeanO(MessageDrivenBean bean, QueueSession session) {
        super(null, bean);
        this.session = session;
    }

    public void onMessage(Message message) {
        ContainerTx tx = ContainerTx.begin();
        boolean committed = false;
        try {
            ((MessageListener) bean).onMessage(message);
            committed = tx.commit();
        } catch (Throwable t) {
            System.err.println("Message-driven bean " + bean.getClass().getName() + " failed:");
            t.printStackTrace();
            // A failure only rolls back here and this instance keeps getting messages. EJB
            // discards an instance that throws a system exception.
            tx.rollback();
        }
        try {
            if (session.getTransacted()) {
                if (committed)
                    session.commit();
                else
                    session.rollback();
            }
        } catch (JMSException e) {
            System.err.println("Message-driven bean " + bean.getClass().getName() + ": " + e);
        }
    }

    public EJBHome getEJBHome() {
        throw new IllegalStateException("A message-driven bean has no home");
    }

    public EJBLocalHome getEJBLocalHome() {
        throw new IllegalStateException("A message-driven bean has no home");
    }
}
