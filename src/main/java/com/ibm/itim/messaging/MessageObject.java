package com.ibm.itim.messaging;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.mdb.CompletionListenerRegistryLocal;
import com.ibm.itim.messaging.mdb.CompletionListenerRegistryLocalHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.xml.objectstream.Importable;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * <p>
 * <code>MessageObject</code> is a basic message implementation used to transmit objects from one 
 * component of the system to another.
 * 
 * </p>
 */
public class MessageObject implements Serializable, Importable
{
    /**
     * The default priority for a <code>MessageObject</code>.
     */
    private static final int DEFAULT_PRIORITY = 7;

    /**
     * Destination of the message
     */

    private MessageDestination destination = null;

    /**
     * Destination of a copy of the message
     */

    private MessageDestination backupDestination = null;

    /**
     * Number of retries attempted for the message delivery. This value is initialized to 0.
     */

    private int retryCount = 0;




    /**
     * Priority assigned to this message delivery. Defaults to 7
     * 
     * @see com.ibm.itim.messaging.MessageObject#DEFAULT_PRIORITY
     */

    private int priority = DEFAULT_PRIORITY;

    /**
     * No-argument constructor leaves destination null, so setDestination must be called before the
     * message has anywhere to go; retry count starts at 0 and priority at DEFAULT_PRIORITY.
     */
    public MessageObject()
    {
    }

    /**
     * Constructs a <code>MessageObject</code> with the specified destination of the manager.
     * @param destination Destination of this message.
     */
    public MessageObject(MessageDestination destination)
    {
        this.destination = destination;
    }

    /**
     * Destination where the message will be sent.
     * 
     * @return MessageDestination for this message object.
     */
    public MessageDestination getDestination()
    {
        return destination;
    }

    /**
     * Sets the destination for this message object.
     * 
     * @param destination Message destination.
     */
    public void setDestination(MessageDestination destination)
    {
        this.destination = destination;
    }

    /**
     * Destination where a copy of the message will be sent.
     * 
     * @return MessageDestination for this message object.
     */
    public MessageDestination getBackupDestination()
    {
        return backupDestination;
    }

    /**
     * Sets the backup destination for this message object.
     * 
     * @param backupDest Message destination of the copy.
     */
    public void setBackupDestination(MessageDestination backupDest)
    {
        backupDestination = backupDest;
    }

    /**
     * Number of retries that have been attempted for the message delivery.
     * 
     * @return Number of retried attempts.
     */
    public int getRetryCount()
    {
        return retryCount;
    }

    /**
     * Set the retry count for this message object.
     * 
     * @param count Current retry count.
     */
    public void setRetryCount(int count)
    {
        // Any value is accepted, including negatives; no bounds are enforced.
        retryCount = count;
    }

    /**
     * Current priority for this message delivery.
     * 
     * @return Priority for the message delivery.
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Set the priority for this message delivery.
     * @param priority Priority value.
     */
    public void setPriority(int priority)
    {
        // Not range-checked; the default is 7.
        this.priority = priority;
    }

    /**
     * Set the listener to be notified when message delivery is completed.
     * 
     * @param listener The listener object.
     */
    public void registerMessageCompletionListener(MessageCompletionListener listener)
    {
        try
        {
            // The registry is looked up through the component environment, so this only works
            // inside a component that declares that EJB reference.
            CompletionListenerRegistryLocalHome home = (CompletionListenerRegistryLocalHome) EJBFactory
                    .getLocalHome("java:comp/env/ejb/CompletionListenerRegistryLocalHome");

            // A new registry bean is created on every registration; the listener is handed to it
            // rather than stored in this message.
            CompletionListenerRegistryLocal registry = home.create();
            registry.registerListener(listener);
        }
        catch (NamingException ne)
        {
            // The class object is cached lazily in a static field; concurrent first calls may both
            // resolve it, which is harmless since both get the same class.
            PDLogger trace = JLogUtil.getTraceLogger( messageObjectClass == null ? ( messageObjectClass = classForName( "com.ibm.itim.messaging.MessageObject" ) ) : messageObjectClass ); //$NON-NLS-1$

            if ( trace.isLoggable(Level.DEBUG_MIN) )
            {
                trace.exception(Level.DEBUG_MIN, this, "registerMessageCompletionListener", ne); //$NON-NLS-1$
            }

            // The exception text is the only parameter passed to the LISTENER_REGISTRATION log
            // message.
            Object[] msgParams =
            { ne.toString() };
            SystemLog.getInstance()
                    .logError(this, "registerMessageCompletionListener", "com.ibm.itim.messaging.LISTENER_REGISTRATION", msgParams); //$NON-NLS-1$
            // Failure is rethrown unchecked, so callers need no throws clause but registration
            // failures still propagate.
            throw MessagingRuntimeException.wrapException(ne);
        }
        catch (CreateException ce)
        {
            PDLogger trace = JLogUtil.getTraceLogger( messageObjectClass == null ? ( messageObjectClass = classForName( "com.ibm.itim.messaging.MessageObject" ) ) : messageObjectClass ); //$NON-NLS-1$

            if ( trace.isLoggable(Level.DEBUG_MIN) )
            {
                trace.exception(Level.DEBUG_MIN, this, "registerMessageCompletionListener", ce); //$NON-NLS-1$
            }
            Object[] msgParams =
            { ce.toString() };
            SystemLog.getInstance()
                    .logError(this, "registerMessageCompletionListener", "com.ibm.itim.messaging.LISTENER_REGISTRATION", msgParams); //$NON-NLS-1$
            // Same handling as the naming failure: trace, system log, then unchecked rethrow.
            throw MessagingRuntimeException.wrapException(ce);
        }
    }

/**
* <p>
* Cached class object used to obtain the trace logger.
* </p>
*/
    static Class messageObjectClass;

    static Class classForName( String className ) {
        try {
                Class classToReturn = Class.forName(className);
            return classToReturn;
        } catch ( ClassNotFoundException e ) {
            // A missing class is turned into an Error, so it is not caught by ordinary exception
            // handlers.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
