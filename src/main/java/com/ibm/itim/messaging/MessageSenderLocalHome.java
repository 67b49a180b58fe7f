package com.ibm.itim.messaging;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home for callers in the same JVM; unlike the remote home its create method does not throw
 * RemoteException.
 */
public interface MessageSenderLocalHome extends EJBLocalHome {
    /**
     * The JNDI name of the MessageSender local home.
     */
    public static final String NAME = "java:comp/env/ejb/MessageSenderLocalHome";
    
    /**
     * Creates an instance of the MessageSender session bean.
     * 
     * @return an instance of the MessageSender session bean.
     * @throws CreateException if the session bean cannot be created or instantiated at this time.
     * @see MessageSenderLocal
     */
    public MessageSenderLocal create() throws CreateException;
}
