package com.ibm.itim.messaging;

import com.ibm.itim.util.EJBFactory;

import javax.ejb.Handle;

/**
 * <p>
 * <code>EJBMessageDestination</code> represents an EJB bean as the destination
 * of a message. The receiver of the message is obtained as a <code>MessageReceiver</code>.
 * This type of destination specifies the other end of the message as a
 * <code>javax.ejb.Handle</code> that can be used to instantiate the bean.
 * 
 * </p>
 */

public class EJBMessageDestination extends MessageDestination {

    Handle ejbHandle;

    /**
     * Constructs a <code>EJBMessageDestination</code> object with the specified name of the
     * messaging manager and a <code>javax.ejb.Handle</code> used to get the receiving bean.
     */
    public EJBMessageDestination(String manager,Handle ejbHandle)
    {
        super(manager);
        this.ejbHandle = ejbHandle;
    }


    /**
     * @see com.ibm.itim.messaging.MessageDestination#getReceiver()
     */
    public MessageReceiver getReceiver() throws MessagingException
    {
        try
        {
            // The handle is resolved on every call, so each call yields a bean obtained afresh
            // from the same handle; the result is cast without a check, so a bean that is not a
            // MessageReceiver fails here with a ClassCastException.
            return (MessageReceiver) EJBFactory.getBeanFromHandle(ejbHandle);
        }
        catch ( Exception e )
        {
            // Every failure, including that cast, reaches callers only as a MessagingException.
            throw MessagingException.wrapException(e);
        }
    }




}
