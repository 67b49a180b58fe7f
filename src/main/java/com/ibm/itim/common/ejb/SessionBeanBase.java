package com.ibm.itim.common.ejb;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The abstract base class for a session bean: it keeps the bean's context and
 * does nothing on activation, passivation and removal.
 */
public abstract class SessionBeanBase implements SessionBean
{
    /**
     * The bean's context.
     */
    protected SessionContext ctx;

    public void setSessionContext(SessionContext ctx)
    {
        // Kept for subclasses. The container sets it before any business method is called.
        this.ctx = ctx;
    }

    public void ejbActivate() {}

    public void ejbPassivate() {}

    public void ejbRemove() {}
}
