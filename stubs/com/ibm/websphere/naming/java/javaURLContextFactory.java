// Stand-in for the application server's factory of "java:" URL contexts (not served by any
// registry), named to JNDI by the prefix com.ibm.websphere.naming in java.naming.factory.url.pkgs
// (jndi.properties of the data directory): names such as "java:comp/env/jdbc/enroleDataSource" are
// looked up in the server's one name space (WsnContext), whatever initial context the caller has.
// Where the host has a "java:" URL factory of its own (a later prefix of the list), the names the
// server does not hold go on to the host's context.
package com.ibm.websphere.naming.java;

import com.ibm.websphere.naming.WsnContext;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

public class javaURLContextFactory implements ObjectFactory {
    private static final String PREFIX = "com.ibm.websphere.naming";

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
        Context ctx = new WsnContext(environment, hostContext(name, nameCtx, environment));
        // A String[] of URLs yields the unresolved context here, whereas JNDI resolves one of
        // those URLs.
        return obj instanceof String ? ctx.lookup((String) obj) : ctx;
    }

    private static Context hostContext(Name name, Context nameCtx, Hashtable environment) throws Exception {
        Object prefixes = environment == null ? null : environment.get(Context.URL_PKG_PREFIXES);
        if (!(prefixes instanceof String))
            return null;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (StringTokenizer st = new StringTokenizer((String) prefixes, ":"); st.hasMoreTokens();) {
            String prefix = st.nextToken().trim();
            if (prefix.length() == 0 || prefix.equals(PREFIX))
                continue;
            Class c;
            try {
                c = Class.forName(prefix + ".java.javaURLContextFactory", true, cl);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Object host = ((ObjectFactory) c.getDeclaredConstructor().newInstance())
                .getObjectInstance(null, name, nameCtx, environment);
            if (host instanceof Context)
                return (Context) host;
        }
        return null;
    }
}
