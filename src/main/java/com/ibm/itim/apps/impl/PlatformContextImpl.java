package com.ibm.itim.apps.impl;

import com.ibm.itim.apps.PlatformContext;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.security.auth.Subject;

/**
 * The platform context created by a PlatformContextFactory: the environment of the
 * connection to the application server, the subject the EJB calls run as, and the cache
 * of the EJB homes looked up through it.
 */
public class PlatformContextImpl implements PlatformContext {

    private Long id;
    private Hashtable env;
    private Subject subject;
    private EJBCache ejbCache;

    /**
     * The EJB calls run as a subject without principals: the application server of this
     * process checks no identity of its callers; the signed authentication objects carry
     * the user.
     */
    public PlatformContextImpl(Long id, Hashtable env) {
        this.id = id;
        this.env = env;
        // An empty subject: no principals or credentials are added here.
        this.subject = new Subject();
        this.ejbCache = new EJBCache(env);
    }

    public Hashtable getEnvironment() {
        // Returns the table itself, so a caller's changes are seen by getEnvProperty and by later
        // home lookups.
        return env;
    }

    public Object getEnvProperty(Object propertyName) {
        return env.get(propertyName);
    }

    public Long getID() {
        return id;
    }

    /**
     * Returns the subject the calls to the application server run as.
     */
    public Subject getSubject() {
        return subject;
    }

    public EJBCache getEJBCache() {
        return ejbCache;
    }

    /**
     * Runs the action as the given subject.
     */
    public Object doAs(Subject subject, PrivilegedExceptionAction action)
            throws PrivilegedActionException {
        // Runs as the subject argument, not the context's own subject.
        return Subject.doAs(subject, action);
    }

    public void close() {
        // Clears the cached homes, then drops this ID so the manager's get returns null for it.
        ejbCache.clear();
        PlatformContextImplManager.getInstance().remove(id);
    }
}
