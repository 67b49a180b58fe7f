/*
 * Wraps an LDAP context so that each LdapContext call runs on a connection borrowed from the
 * shared LdapConnectionPoolManager, and is retried when communication fails. Each operation calls
 * connect(), which takes a connection the first time and keeps it in ctx. It then runs the call,
 * and on a CommunicationException calls clear() to give that connection back and clear the pool
 * before trying again, up to getRetryCount() + 1 attempts. The connection stays held across calls
 * until close() returns it. Results from list, listBindings and search come back as
 * PooledRetryEnumeration objects, and closing the last open one calls close() on this wrapper.
 * When useThreadLocal is true, connect() and close() instead share one reference-counted
 * connection per thread.
 */
package com.ibm.itim.dataservices.ldap;


import com.ibm.log.PDLogger;
import com.ibm.itim.logging.SystemLog;

import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * ctx and openEnumerations are plain unsynchronized fields, changed by every operation and by each
 * enumeration's close().
 */
public class PooledRetryContext implements LdapContext {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$__TRC;
    /**
     * One pool manager shared by every instance, set once in the static initializer. Connections
     * are taken from it by connect() and newInstance(), and given back to it by close().
     */
    private static LdapConnectionPoolManager pool;

    /**
     * Per-thread slot holding a ReferenceCountedContext. connect() and close() read it only when
     * useThreadLocal is true, and close() sets it back to null once the count reaches zero.
     */
    private static ThreadLocal references;

    /**
     * Connection currently held by this wrapper; null means none is held, and the next connect()
     * fetches one. close() always sets it back to null, even if returning it to the pool throws.
     */
    protected LdapContext ctx = null;

    /**
     * Chooses where connections come from: false, the default, gives each wrapper its own pool
     * connection, while true shares the thread's reference-counted one.
     */
    private boolean useThreadLocal = false;

    /**
     * Number of enumerations from this wrapper that are still open.
     */
    private int openEnumerations = 0;

    /**
     * Used for the debug traces that pair wrappers with connections, and for the warning issued by
     * clear().
     */
    private SystemLog log = SystemLog.getInstance();

    // Wrapper for an LdapContext and a counter for how many references are out
    // to it.
    private class ReferenceCountedContext {
        /**
         * May be null while the slot still exists, in which case connect() fetches a new pool
         * connection into it.
         */
        public LdapContext context;

        /**
         * Number of wrappers on this thread using context; close() returns the connection to the
         * pool only when this drops to zero or below.
         */
        public int references = 0;
    }

    private class PooledRetryEnumeration implements NamingEnumeration {
        /**
         * Underlying result stream from the held connection; every read is passed straight through
         * to it.
         */
        private NamingEnumeration enumeration;

        /**
         * The owning wrapper, since list and search pass this, not the raw connection; so close()
         * here goes through the wrapper's close() and the connection returns to the pool.
         */
        private LdapContext ctx;

        /**
         * Guards the shared counter: repeated close() calls still close the stream each time, but
         * decrement openEnumerations only once.
         */
        private boolean closed = false;

        /**
         * Built only after the underlying call has returned, so a failed list or search leaves
         * openEnumerations unchanged. Example: two searches on one wrapper make the count 2;
         * closing the first leaves the connection held, and closing the second drops it to 0 and
         * releases it.
         */
        PooledRetryEnumeration(NamingEnumeration enumeration, LdapContext ctx) {
            this.enumeration = enumeration;
            this.ctx = ctx;
            // The counter belongs to the outer wrapper, so every enumeration created by one
            // wrapper shares it.
            openEnumerations++;
        }

        /**
         * Closes the result stream first, then, once no other enumeration from this wrapper is
         * open, releases the connection, so no results are read from a connection already back in
         * the pool. The wrapper is then empty, and its next call takes a fresh connection.
         */
        public void close() throws NamingException {
            enumeration.close();
            if (!closed) {
                closed = true;
                if (--openEnumerations <= 0) {
                    ctx.close();
                }
            }
        }

        /**
         * Reads are not retried: a CommunicationException while iterating reaches the caller, and
         * the connection stays held until close().
         */
        public boolean hasMore() throws NamingException {
            return enumeration.hasMore();
        }

        public Object next() throws NamingException {
            return enumeration.next();
        }

        public boolean hasMoreElements() {
            return enumeration.hasMoreElements();
        }

        public Object nextElement() {
            return enumeration.nextElement();
        }

    }

    static {
        // Runs once when the class loads, so all instances share this pool manager and this
        // ThreadLocal.
        pool = LdapConnectionPoolManager.getInstance();
        references = new ThreadLocal();
    }

    /**
     * The environment argument is ignored; ctx starts null, so no connection is taken until the
     * first operation calls connect().
     */
    PooledRetryContext(Hashtable environment) throws NamingException {

        log.logDebug(this, "Creating PooledRetryContext");

    }

    /**
     * Used by newInstance() to wrap a connection whose request controls are already set; the new
     * wrapper owns that connection, and its close() returns it to the pool.
     */
    private PooledRetryContext(LdapContext ctx) throws NamingException {

        log.logDebug(this, "Creating PooledRetryContext");

        this.ctx = ctx;

    }

    /**
     * Number of retries after the first attempt, so each operation runs at most 3 times: the loops
     * count retries down through 2, 1 and 0, and rethrow on a failure at 0. Protected, so a
     * subclass can change it.
     */
    protected int getRetryCount() {

        return 2;

    }

    /**
     * Returns the held connection, first taking one if ctx is null, then probes it with
     * getEnvironment(). Throws NamingException when the pool hands back null. Any exception from
     * the probe other than NoInitialContextException, including CommunicationException, escapes to
     * the caller's retry loop, which then calls clear().
     */
    protected LdapContext connect() throws NamingException {

        if (ctx == null) {
            // Plain mode: this wrapper keeps its own pool connection until close().
            if (!useThreadLocal) {

                ctx = pool.getConnection();
                if (ctx == null) {
                    throw new NamingException("Failed to create initial context");
                }
                // Pairs this wrapper with the connection it now holds, matching the "Closing
                // context" line logged by close().
                log.logDebug(this, "Context " + this + " connected using "
                        + ctx);

            } else {

                // Share the reference-counted context kept in this thread's
                // local storage instead of taking a new one from the pool.
                ReferenceCountedContext ref = (ReferenceCountedContext) references
                        .get();

                // First use on this thread: take a pool connection and start its count at one.
                if (ref == null) {
                    ctx = pool.getConnection();
                    if (ctx == null) {
                        throw new NamingException(
                                "Failed to create initial context");
                    }
                    ref = new ReferenceCountedContext();
                    ref.context = ctx;
                    ref.references++;
                } else {

                    // A slot with a null connection gets a fresh pool connection and its count
                    // stays as it is; otherwise the existing connection is shared and the count
                    // goes up by one.
                    if (ref.context == null) {
                        ctx = pool.getConnection();
                        ref.context = ctx;
                    } else {

                        ctx = ref.context;

                        ref.references++;
                    }

                }

            }

        }

        try {
            // The environment read serves only as a health check; of its exceptions, only
            // NoInitialContextException is handled here.
            ctx.getEnvironment();
        } catch (NoInitialContextException e) {

            // The unusable context is closed directly instead of being returned to the pool. A
            // close error is logged and swallowed, so the replacement is still built.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ne) {
                    log.logError(this, "Error closing context", ne);
                }
            }

            // The replacement is a new context built from LdapConfig's environment with no request
            // controls, not a pool connection. It becomes ctx, and in plain mode close() passes it
            // to pool.returnConnection like any other.
            ctx = new InitialLdapContext((Hashtable) LdapConfig.getEnvironment(),
                    new Control[] {});
        }

        return ctx;

    }

    /**
     * Recovery step run after every CommunicationException. close() first gives this wrapper's
     * connection back and nulls ctx; then the pool is cleared, so the retry's connect() asks the
     * pool again instead of reusing the failed connection. A NamingException is logged and
     * swallowed; if close() throws, clearConnections() is skipped.
     */
    protected void clear() {

        log
                .logWarning(this,
                        "Clearing context pool, there has been a problem communicating with the LDAP server.");

        try {
            close();
            pool.clearConnections();
        } catch (NamingException e) {
            log.logError(this, "Error closing context", e);
        }

    }

    /**
     * Retry pattern shared by every operation below: run the call on connect()'s connection, and
     * on a CommunicationException call clear() and loop, rethrowing only once retries has reached
     * 0. Trace with getRetryCount() = 2: failures at 2 and 1 are absorbed, and a third at 0 is
     * thrown. Other NamingExceptions propagate at once, without clear(), leaving the connection in
     * ctx.
     */
    public Object lookup(Name name) throws NamingException {

        Object result = null;
        boolean success = false;

        // The loop body is the single try statement; retries goes down after a caught failure, and
        // the success flag ends the loop after the first good attempt.
        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                // The connection is not released after the call; the caller must call close() to
                // return it to the pool.
                result = ctx.lookup(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        // Null only if the underlying lookup itself returned null, since a final failure leaves
        // through the throw.
        return result;
    }

    /**
     * Same retry flow as lookup(Name), with the name given in string form.
     */
    public Object lookup(String name) throws NamingException {

        Object result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.lookup(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;

    }

    /**
     * Writes retry the same way: after a CommunicationException the whole request is sent again on
     * the next connection.
     */
    public void bind(Name name, Object obj) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.bind(name, obj);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void bind(String name, Object obj) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.bind(name, obj);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void rebind(Name name, Object obj) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.rebind(name, obj);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void rebind(String name, Object obj) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.rebind(name, obj);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void unbind(Name name) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.unbind(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void unbind(String name) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.unbind(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    /**
     * Both names go to the same held connection; a retry repeats the rename with the same
     * arguments.
     */
    public void rename(Name oldName, Name newName) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.rename(oldName, newName);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void rename(String oldName, String newName) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.rename(oldName, newName);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    /**
     * The stream is wrapped together with this wrapper, so the connection stays held while the
     * caller reads, and is returned when the last open enumeration closes. Only starting the
     * listing is retried, not reading it.
     */
    public NamingEnumeration list(Name name) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                // The underlying list() runs before the enumeration constructor, so a
                // CommunicationException here leaves openEnumerations untouched.
                result = new PooledRetryEnumeration(ctx.list(name), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NamingEnumeration list(String name) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.list(name), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Like list(), but the stream yields bindings; the same rule for releasing the connection
     * applies.
     */
    public NamingEnumeration listBindings(Name name) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.listBindings(name),
                        this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NamingEnumeration listBindings(String name) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.listBindings(name),
                        this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Retried like the other writes; a second attempt sends the same removal again.
     */
    public void destroySubcontext(Name name) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.destroySubcontext(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void destroySubcontext(String name) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.destroySubcontext(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    /**
     * The Context returned comes straight from the held connection and is not wrapped, so calls on
     * it get no retry from this class.
     */
    public Context createSubcontext(Name name) throws NamingException {

        Context result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.createSubcontext(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public Context createSubcontext(String name) throws NamingException {

        Context result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.createSubcontext(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Retried like lookup(); the result is whatever the held connection returns.
     */
    public Object lookupLink(Name name) throws NamingException {

        Object result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.lookupLink(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public Object lookupLink(String name) throws NamingException {

        Object result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.lookupLink(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * The parser comes back unwrapped from the held connection.
     */
    public NameParser getNameParser(Name name) throws NamingException {

        NameParser result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getNameParser(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NameParser getNameParser(String name) throws NamingException {

        NameParser result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getNameParser(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Even composing a name goes through connect(), so on a wrapper holding nothing it takes a
     * pool connection that close() must later return.
     */
    public javax.naming.Name composeName(javax.naming.Name name,
            javax.naming.Name prefix) throws javax.naming.NamingException {

        Name result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.composeName(name, prefix);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public String composeName(String name, String prefix)
            throws NamingException {

        String result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.composeName(name, prefix);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * The property is set only on the held connection; this wrapper keeps no copy, so after a
     * later clear() or close() the next connection does not have it.
     */
    public Object addToEnvironment(String propName, Object propVal)
            throws NamingException {

        Object result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.addToEnvironment(propName, propVal);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Removes the property from the held connection only; another connection taken later is not
     * affected.
     */
    public Object removeFromEnvironment(String propName) throws NamingException {
        Object result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.removeFromEnvironment(propName);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * connect() has already called getEnvironment() as its probe, so this reads the same context's
     * environment a second time.
     */
    public Hashtable getEnvironment() throws NamingException {
        Hashtable result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getEnvironment();
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Also reached through clear() and through the last open enumeration's close(). The wrapper
     * stays usable afterwards: the next operation calls connect() and takes a new connection. In
     * plain mode, with nothing held, only the log line runs.
     */
    public void close() throws NamingException {

        // The pool's used and available counts are read before this connection goes back.
        log.logDebug(this, "Closing context " + this + "( " + ctx + "), "
                + pool.getUsedCount() + " used, " + pool.getAvailableCount()
                + " available.");

        try {

            // Shared mode: drop this wrapper's reference, and only when the count reaches zero
            // return the thread's connection and empty the slot, so the next connect() starts a
            // new one.
            if (useThreadLocal) {

                ReferenceCountedContext ref = (ReferenceCountedContext) references
                        .get();
                if (ref != null) {

                    ref.references--;

                    if (ref.references <= 0) {

                        pool.returnConnection(ref.context);

                        references.set(null);

                    }

                }

            } else {

                // We're not using the one handed back from our thread local
                // storage
                if (ctx != null) {

                    pool.returnConnection(ctx);

                }
            }

        } finally {
            // Runs even if returning the connection throws, so the wrapper never keeps a
            // connection it may already have handed back.
            ctx = null;
        }

    }

    /**
     * Reports the name from the held connection's context; the wrapper adds nothing to it.
     */
    public String getNameInNamespace() throws NamingException {

        String result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getNameInNamespace();
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Logs which connection serves the request on every attempt, so a retried read shows one debug
     * line per attempt.
     */
    public Attributes getAttributes(Name name) throws NamingException {

        Attributes result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                log.logDebug(this, "Getting attributes for " + name
                        + " using " + ctx);
                result = ctx.getAttributes(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public Attributes getAttributes(String name) throws NamingException {

        Attributes result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                log.logDebug(this, "Getting attributes for " + name
                        + " using " + ctx);
                result = ctx.getAttributes(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Same as getAttributes(Name), but asks only for attrIds, which are passed through unchanged.
     */
    public Attributes getAttributes(Name name, String[] attrIds)
            throws NamingException {

        Attributes result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                log.logDebug(this, "Getting attributes for " + name
                        + " using " + ctx);
                result = ctx.getAttributes(name, attrIds);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;

    }

    public Attributes getAttributes(String name, String[] attrIds)
            throws NamingException {

        Attributes result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                log.logDebug(this, "Getting attributes for " + name
                        + " using " + ctx);
                result = ctx.getAttributes(name, attrIds);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;

    }

    /**
     * mod_op and attrs go through unchanged; a retry repeats the whole modification on the next
     * connection.
     */
    public void modifyAttributes(Name name, int mod_op, Attributes attrs)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.modifyAttributes(name, mod_op, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void modifyAttributes(String name, int mod_op, Attributes attrs)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.modifyAttributes(name, mod_op, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void modifyAttributes(Name name, ModificationItem[] mods)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.modifyAttributes(name, mods);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void modifyAttributes(String name, ModificationItem[] mods)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.modifyAttributes(name, mods);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    /**
     * Binding with attributes retries like bind(Name, Object), sending the object and attributes
     * again on each attempt.
     */
    public void bind(Name name, Object obj, Attributes attrs)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.bind(name, obj, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void bind(String name, Object obj, Attributes attrs)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.bind(name, obj, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void rebind(Name name, Object obj, Attributes attrs)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.rebind(name, obj, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    public void rebind(String name, Object obj, Attributes attrs)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.rebind(name, obj, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    /**
     * As with createSubcontext(Name), the DirContext returned is the raw one from the connection,
     * not wrapped in this class.
     */
    public DirContext createSubcontext(Name name, Attributes attrs)
            throws NamingException {

        DirContext result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.createSubcontext(name, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public DirContext createSubcontext(String name, Attributes attrs)
            throws NamingException {

        DirContext result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.createSubcontext(name, attrs);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Schema contexts are also returned unwrapped, so work done through them is not retried here.
     */
    public DirContext getSchema(Name name) throws NamingException {

        DirContext result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getSchema(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public DirContext getSchema(String name) throws NamingException {

        DirContext result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getSchema(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public DirContext getSchemaClassDefinition(Name name)
            throws NamingException {

        DirContext result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getSchemaClassDefinition(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public DirContext getSchemaClassDefinition(String name)
            throws NamingException {

        DirContext result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getSchemaClassDefinition(name);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Every search form follows the rule from list(): each result enumeration keeps this wrapper's
     * connection until it is closed.
     */
    public NamingEnumeration search(Name name, Attributes matchingAttributes,
            String[] attributesToReturn) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.search(name,
                        matchingAttributes, attributesToReturn), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NamingEnumeration search(String name, Attributes matchingAttributes,
            String[] attributesToReturn) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.search(name,
                        matchingAttributes, attributesToReturn), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NamingEnumeration search(Name name, Attributes matchingAttributes)
            throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.search(name,
                        matchingAttributes), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NamingEnumeration search(String name, Attributes matchingAttributes)
            throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.search(name,
                        matchingAttributes), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NamingEnumeration search(Name name, String filter,
            SearchControls cons) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.search(name, filter,
                        cons), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Traced variant: it logs before connecting, logs the name, filter and connection on each
     * attempt, and logs the outcome after the loop.
     */
    public NamingEnumeration search(String name, String filter,
            SearchControls cons) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                log.logDebug(this, "about to connect...");

                LdapContext ctx = connect();
                log.logDebug(this, "searching on " + name + " filter = "
                        + filter + " using " + ctx);

                NamingEnumeration namingEnum = ctx.search(name, filter, cons);
                result = new PooledRetryEnumeration(namingEnum, this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
        log.logDebug(this, "search " + (success ? "successful" : "failed"));
        return result;
    }

    /**
     * filterArgs fill the numbered placeholders in filterExpr in the underlying search; both go
     * through unchanged.
     */
    public NamingEnumeration search(Name name, String filterExpr,
            Object[] filterArgs, SearchControls cons) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.search(name, filterExpr,
                        filterArgs, cons), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    public NamingEnumeration search(String name, String filterExpr,
            Object[] filterArgs, SearchControls cons) throws NamingException {

        NamingEnumeration result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = new PooledRetryEnumeration(ctx.search(name, filterExpr,
                        filterArgs, cons), this);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * The extended request is sent on the held connection; a retry sends it again on the next one.
     */
    public ExtendedResponse extendedOperation(ExtendedRequest request)
            throws NamingException {

        ExtendedResponse result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.extendedOperation(request);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;

    }

    /**
     * Does not use connect(): it takes a separate pool connection, applies the controls to it and
     * wraps it in a new PooledRetryContext that owns it. This wrapper's ctx is left as it is, so
     * the two must be closed separately.
     */
    public LdapContext newInstance(Control[] requestControls)
            throws NamingException {

        LdapContext result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                // This local ctx shadows the field, so the connection this wrapper holds is not
                // touched.
                LdapContext ctx = pool.getConnection();
                ctx.setRequestControls(requestControls);
                result = new PooledRetryContext(ctx);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;

    }

    /**
     * Reconnects the held connection with the given controls; after a CommunicationException, the
     * retry reconnects the next connection connect() returns.
     */
    public void reconnect(Control[] connCtls) throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.reconnect(connCtls);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }
    }

    /**
     * Connect controls are read from whichever connection connect() holds at that moment.
     */
    public Control[] getConnectControls() throws NamingException {

        Control[] result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getConnectControls();
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;

    }

    /**
     * Controls are set only on the held connection and are not remembered, so after close() or
     * clear() the next connection lacks them; newInstance() gives a wrapper its own connection
     * with controls set.
     */
    public void setRequestControls(Control[] requestControls)
            throws NamingException {

        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                ctx.setRequestControls(requestControls);
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

    }

    /**
     * Reads the request controls currently set on the held connection, not any stored by this
     * wrapper.
     */
    public Control[] getRequestControls() throws NamingException {

        Control[] result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getRequestControls();
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;
    }

    /**
     * Response controls come from the held connection; if close() or clear() released the previous
     * one, connect() takes another, and the controls returned are that connection's.
     */
    public Control[] getResponseControls() throws NamingException {

        Control[] result = null;
        boolean success = false;

        for (int retries = getRetryCount(); !success && retries >= 0; retries--)
            try {

                LdapContext ctx = connect();
                result = ctx.getResponseControls();
                success = true;

            } catch (CommunicationException e) {

                clear();

                if (retries == 0)
                    throw e;

            }

        return result;

    }

}
