// Stand-in for the application server's name space (not served by any registry): one flat table
// of names (compound names are kept whole, e.g. "enroleejb.AccountManagerHome" or
// "java:comp/env/ejb/MessageSenderLocalHome") to objects, shared by every context of this JVM.
// A context made for "java:" names where the host (e.g. a servlet container) has a "java:" name
// space of its own hands the names this table does not hold on to the host's context.
package com.ibm.websphere.naming;

import com.ibm.ejs.container.EJSContainer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public class WsnContext implements Context {
    private static final Map bindings = new HashMap();
    static {
        // the container binds the UserTransaction names when it starts
        EJSContainer.getDefaultContainer();
    }

    private final Hashtable env;
    private final Context host;

    public WsnContext(Hashtable environment) {
        this(environment, null);
    }

    public WsnContext(Hashtable environment, Context host) {
        env = environment == null ? new Hashtable() : (Hashtable) environment.clone();
        this.host = host;
    }

    /** The host's context if it is to take the name (one this table does not hold), else null. */
    private Context host(String name) {
        if (host == null)
            return null;
        synchronized (bindings) {
            return bindings.containsKey(name) ? null : host;
        }
    }

    /**
     * Names are matched whole against the flat table. A lookup of "java:comp/env" never yields a
     * context for the names below it, as a hierarchical name space would.
     */
    public Object lookup(String name) throws NamingException {
        if (name.length() == 0)
            return new WsnContext(env);
        synchronized (bindings) {
            if (bindings.containsKey(name))
                return bindings.get(name);
        }
        if (host != null)
            return host.lookup(name);
        throw new NameNotFoundException(name);
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    public void bind(String name, Object obj) throws NamingException {
        if (host(name) != null) {
            host.bind(name, obj);
            return;
        }
        synchronized (bindings) {
            if (bindings.containsKey(name))
                throw new NameAlreadyBoundException(name);
            bindings.put(name, obj);
        }
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        if (host(name) != null) {
            host.rebind(name, obj);
            return;
        }
        synchronized (bindings) {
            bindings.put(name, obj);
        }
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void unbind(String name) throws NamingException {
        if (host(name) != null) {
            host.unbind(name);
            return;
        }
        synchronized (bindings) {
            bindings.remove(name);
        }
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void rename(String oldName, String newName) throws NamingException {
        synchronized (bindings) {
            Object o = lookup(oldName);
            bind(newName, o);
            bindings.remove(oldName);
        }
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    /**
     * For names this table keeps, list and listBindings throw OperationNotSupportedException,
     * unlike the application server's name space, which enumerates its bindings.
     */
    public NamingEnumeration list(String name) throws NamingException {
        if (host(name) != null)
            return host.list(name);
        throw new OperationNotSupportedException("list");
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        if (host(name) != null)
            return host.listBindings(name);
        throw new OperationNotSupportedException("listBindings");
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public void destroySubcontext(String name) throws NamingException {
        if (host(name) != null) {
            host.destroySubcontext(name);
            return;
        }
        throw new OperationNotSupportedException("destroySubcontext");
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    /**
     * Subcontexts are never created for names this table keeps, unlike the application server's
     * name space, which creates them.
     */
    public Context createSubcontext(String name) throws NamingException {
        if (host(name) != null)
            return host.createSubcontext(name);
        throw new OperationNotSupportedException("createSubcontext");
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookup(name);
    }

    public NameParser getNameParser(String name) throws NamingException {
        return new NameParser() {
            public Name parse(String n) throws NamingException {
                return new CompositeName(n);
            }
        };
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(name.toString());
    }

    public String composeName(String name, String prefix) throws NamingException {
        return prefix.length() == 0 ? name : prefix + "/" + name;
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        return ((Name) prefix.clone()).addAll(name);
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return env.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return env.remove(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        return (Hashtable) env.clone();
    }

    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        return "";
    }
}
