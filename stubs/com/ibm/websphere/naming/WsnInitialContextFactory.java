// Stand-in for the application server's naming client, com.ibm.websphere.naming.WsnInitialContextFactory
// (not served by any registry): the InitialContextFactory that the settings name
// (enrole.appServer.contextFactory). Every context it makes looks into the one name space of this
// JVM, where the EJB container stand-in binds the homes; the provider URL and security settings
// of the environment are kept but not used.
package com.ibm.websphere.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WsnInitialContextFactory implements InitialContextFactory {
    public Context getInitialContext(Hashtable environment) throws NamingException {
        return new WsnContext(environment);
    }
}
