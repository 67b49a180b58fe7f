/*
 * Builds a list of GSS mechanisms when constructed, by scanning each installed provider's keys for
 * the GSS provider prefix followed by a parseable OID. The first provider seen keeps a mechanism.
 * A provider can later be added for one mechanism at the front, which takes the mechanism over and
 * moves it to the head, or at the end. Factories are loaded lazily from the provider's class-name
 * property and cached per mechanism, and name-type lookups go through them.
 */
package com.ibm.security.jgss;

import com.ibm.security.jgss.spi.MechanismFactory;

import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * The mechanisms the installed security providers offer: a provider
 * offers a mechanism with a property named by the GSS provider property
 * prefix and the mechanism OID, whose value is the class name of the
 * mechanism factory. The first provider registered for a mechanism is used.
 */
class MechanismRegistry {

    // mechanism Oid -> Provider, in order of preference
    private Vector mechs = new Vector();
    /**
     * providers maps a mechanism to the provider that serves it, and factories caches the
     * factories already loaded.
     */
    private Hashtable providers = new Hashtable();
    private Hashtable factories = new Hashtable();

    MechanismRegistry() throws GSSException {
        // Providers come in Security's preference order, so with atFront false the earlier
        // provider keeps each mechanism.
        Provider[] installed = Security.getProviders();
        for (int i = 0; i < installed.length; i++)
            register(installed[i], null, false);
    }

    private void register(Provider p, Oid only, boolean atFront) throws GSSException {
        boolean found = false;
        for (Enumeration keys = p.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            // Keys that are not strings, lack the prefix, or end in text that is not a valid OID
            // are all skipped.
            if (!(key instanceof String)
                || !((String) key).startsWith(GSSManagerImpl.GSS_PROVIDER_PROPERTY_PREFIX))
                continue;
            Oid mech;
            try {
                mech = new Oid(((String) key).substring(GSSManagerImpl.GSS_PROVIDER_PROPERTY_PREFIX_LEN));
            } catch (GSSException notAnOid) {
                continue;
            }
            // When one mechanism is asked for, the provider's other mechanisms are ignored.
            if (only != null && !only.equals(mech))
                continue;
            found = true;
            if (atFront) {
                // Moving rather than adding keeps each Oid in mechs only once. Dropping the cached
                // factory makes the next getMechanismFactory load it from the new provider.
                mechs.remove(mech);
                mechs.add(0, mech);
                providers.put(mech, p);
                factories.remove(mech);
            } else if (!providers.containsKey(mech)) {
                mechs.add(mech);
                providers.put(mech, p);
            }
        }
        // Asking for a mechanism the provider does not declare fails with BAD_MECH.
        if (only != null && !found)
            throw new GSSException(GSSException.BAD_MECH);
    }

    void addProviderAtFront(Provider p, Oid mech) throws GSSException {
        register(p, mech, true);
    }

    void addProviderAtEnd(Provider p, Oid mech) throws GSSException {
        register(p, mech, false);
    }

    Oid[] getMechs() {
        return (Oid[]) mechs.toArray(new Oid[mechs.size()]);
    }

    /**
     * Returns the factory for the mechanism, or null if no provider
     * offers one that can be loaded.
     */
    synchronized MechanismFactory getMechanismFactory(Oid mech) {
        if (mech == null)
            return null;
        MechanismFactory factory = (MechanismFactory) factories.get(mech);
        if (factory != null)
            return factory;
        Provider p = (Provider) providers.get(mech);
        if (p == null)
            return null;
        try {
            String className = p.getProperty(GSSManagerImpl.GSS_PROVIDER_PROPERTY_PREFIX + mech.toString());
            // A provider class from the bootstrap loader reports a null loader, so the system
            // loader is used in its place.
            ClassLoader loader = p.getClass().getClassLoader();
            if (loader == null)
                loader = ClassLoader.getSystemClassLoader();
            factory = (MechanismFactory) Class.forName(className, true, loader).newInstance();
        } catch (Exception e) {
            return null;
        }
        factories.put(mech, factory);
        return factory;
    }

    Oid[] getNamesForMech(Oid mech) throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);
        if (factory == null)
            throw new GSSException(GSSException.BAD_MECH);
        return factory.getNameTypes();
    }

    /**
     * Mechanisms whose factory cannot be loaded are skipped, so the result lists, in preference
     * order, only loadable mechanisms that support the name type.
     */
    Oid[] getMechsForName(Oid nameType) {
        Vector result = new Vector();
        for (int i = 0; i < mechs.size(); i++) {
            Oid mech = (Oid) mechs.get(i);
            try {
                Oid[] names = getNamesForMech(mech);
                for (int j = 0; j < names.length; j++)
                    if (names[j].equals(nameType)) {
                        result.add(mech);
                        break;
                    }
            } catch (GSSException e) {
            }
        }
        return (Oid[]) result.toArray(new Oid[result.size()]);
    }
}
