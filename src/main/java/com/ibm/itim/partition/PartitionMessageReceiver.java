/*
 * Receives messaging-layer messages and hands each one to a partition manager session bean.
 * onMessage looks up the bean's local home in JNDI, creates a bean instance for that call, and
 * passes the message on as a partition dispatch message. Lookup and creation failures are traced
 * and rethrown as unchecked EJB exceptions.
 */
package com.ibm.itim.partition;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.NamingException;

/**
 * A message receiver that forwards incoming messages to the partition manager
 * session bean.
 */
public class PartitionMessageReceiver
implements MessageReceiver
{
	private final static PDLogger trace =
		JLogUtil.getTraceLogger(PartitionMessageReceiver.class);

    /**
     * Name in the component environment; the lookup below fails with NamingException if nothing is
     * bound under it.
     */
    private static final String
        PARTITION_MANAGER_JNDI = "java:comp/env/ejb/PartitionManagerLocalHome";



    public PartitionMessageReceiver()
    {
    }

    /**
     * @see com.ibm.itim.messaging.MessageReceiver#onMessage(com.ibm.itim.messaging.MessageObject)
     */
    public void onMessage(MessageObject msg)
    throws RemoteException
    {

		if(trace.isLoggable(Level.DEBUG_MAX)) trace.entry(Level.DEBUG_MAX, this, "onMessage", msg);

		try
		{
		    PartitionManagerLocalHome pmHome =
		        (PartitionManagerLocalHome) EJBFactory.getLocalHome(
		            PARTITION_MANAGER_JNDI);

		    // A new bean is created for every message; nothing is cached between calls, so each
		    // message repeats both the lookup and the create.
		    PartitionManagerLocal pm = pmHome.create();
		    // The incoming message must be a PartitionDispatchMessage, because it is cast before
		    // being handed on.
		    pm.handleNextPartition((PartitionDispatchMessage)msg);
		}
		catch(NamingException ne)
		{
			if(trace.isLoggable(Level.DEBUG_MIN)) trace.exception(Level.DEBUG_MIN,
				this,
				"onMessage",
				ne,
				"Could not lookup partition manager session bean");
			// Wrapping in EJBException turns the checked failure into an unchecked one, so
			// onMessage still only declares RemoteException.
			throw new EJBException(ne);
		}

		catch(CreateException ce)
		{
			if(trace.isLoggable(Level.DEBUG_MIN)) trace.exception(Level.DEBUG_MIN,
				this,
				"onMessage",
				ce,
				"Could not create partition manager session bean");
			throw new EJBException(ce);

		}

		if(trace.isLoggable(Level.DEBUG_MAX)) trace.exit(Level.DEBUG_MAX, this, "onMessage");
    }

    static Class partitionMessageReceiverClass;

    /**
     * Turns a missing class into NoClassDefFoundError, which is an Error, so callers need no
     * checked handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
