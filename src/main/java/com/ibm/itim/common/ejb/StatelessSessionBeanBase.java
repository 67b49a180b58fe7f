package com.ibm.itim.common.ejb;

import javax.ejb.CreateException;

/**
 * The abstract base class for a stateless session bean.
 * <p>
 * This class has no additional responsibilities to <code>SessionBeanBase</code>.
 */

public abstract class StatelessSessionBeanBase extends SessionBeanBase
{
    /**
     * Create the session bean.
     *
     * @exception CreateException Thrown if an error occurs during creation.
     */
    public void ejbCreate() throws CreateException {}
}
