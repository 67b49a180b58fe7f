/*
 * Implements GSSCredential as credential elements, one per mechanism, created through
 * GSSManagerImpl. They are kept in a Hashtable keyed by mechanism Oid, and a Vector keeps the
 * order they were added in. Constructors acquire an element for one mechanism (the default if none
 * is given), for a list (all of the manager's if null), or wrap an existing element. Per-mechanism
 * queries fail with BAD_MECH when no element exists, while getName and getRemainingLifetime walk
 * the Vector in order.
 */
package com.ibm.security.jgss;

import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The GSSCredential implementation: one credential element for each
 * mechanism, all for the same entity.
 */
public class GSSCredentialImpl implements GSSCredential {

    private GSSManagerImpl manager;
    /**
     * The usage getUsage() reports, fixed at construction; add may create elements with other
     * usages.
     */
    private int usage;
    // mechanism Oid -> GSSCredentialSpi, in the order they were added
    private Hashtable elements = new Hashtable();
    /**
     * Mechanisms in the order they were added; the first decides the name getName() returns.
     */
    private Vector mechs = new Vector();

    GSSCredentialImpl(GSSManagerImpl manager, int usage) throws GSSException {
        // The default credential: no name, default lifetime and the default mechanism.
        this(manager, null, DEFAULT_LIFETIME, (Oid) null, usage);
    }

    GSSCredentialImpl(GSSManagerImpl manager, GSSName name, int lifetime, Oid mech, int usage)
        throws GSSException {
        this.manager = manager;
        this.usage = usage;
        if (mech == null)
            mech = GSSManagerImpl.getDefaultMechType();
        // The one lifetime is used for both initiating and accepting.
        add(name, lifetime, lifetime, mech, usage);
    }

    GSSCredentialImpl(GSSManagerImpl manager, GSSName name, int lifetime, Oid[] mechs, int usage)
        throws GSSException {
        this.manager = manager;
        this.usage = usage;
        if (mechs == null)
            mechs = manager.getMechs();
        for (int i = 0; i < mechs.length; i++)
            add(name, lifetime, lifetime, mechs[i], usage);
    }

    GSSCredentialImpl(GSSManagerImpl manager, GSSCredentialSpi element) throws GSSException {
        this.manager = manager;
        // Usage is derived from what the element supports; an element that is both initiator and
        // acceptor gives INITIATE_AND_ACCEPT.
        this.usage = usageOf(element);
        elements.put(element.getMechanism(), element);
        mechs.add(element.getMechanism());
    }

    private static int usageOf(GSSCredentialSpi element) throws GSSException {
        // An element that is neither initiator nor acceptor is reported as ACCEPT_ONLY.
        if (element.isInitiatorCredential())
            return element.isAcceptorCredential() ? INITIATE_AND_ACCEPT : INITIATE_ONLY;
        return ACCEPT_ONLY;
    }

    private GSSCredentialSpi element(Oid mech) throws GSSException {
        GSSCredentialSpi element = (GSSCredentialSpi) elements.get(mech);
        if (element == null)
            throw new GSSException(GSSException.BAD_MECH);
        return element;
    }

    /**
     * Returns the element for the mechanism if it has the given usage, else null.
     */
    GSSCredentialSpi getCred(Oid mech, int usage) throws GSSException {
        GSSCredentialSpi element = (GSSCredentialSpi) elements.get(mech);
        // Usage must match exactly, so an INITIATE_AND_ACCEPT element is not returned for a
        // request of INITIATE_ONLY.
        if (element == null || usageOf(element) != usage)
            return null;
        return element;
    }

    public void dispose() throws GSSException {
        // Every element is disposed and then both collections are emptied, so later per-mechanism
        // calls fail with BAD_MECH and getName returns null.
        for (Enumeration e = elements.elements(); e.hasMoreElements(); )
            ((GSSCredentialSpi) e.nextElement()).dispose();
        elements.clear();
        mechs.clear();
    }

    public GSSName getName() throws GSSException {
        if (mechs.isEmpty())
            return null;
        return getName((Oid) mechs.get(0));
    }

    public GSSName getName(Oid mech) throws GSSException {
        return manager.createName(element(mech).getName());
    }

    public int getRemainingLifetime() throws GSSException {
        // Takes the minimum over every lifetime that applies to each element's usage. For example,
        // one INITIATE_AND_ACCEPT element with init 300 and accept 600 gives 300, and with no
        // elements the result stays INDEFINITE_LIFETIME.
        int lifetime = INDEFINITE_LIFETIME;
        for (int i = 0; i < mechs.size(); i++) {
            Oid mech = (Oid) mechs.get(i);
            int usage = getUsage(mech);
            if (usage != ACCEPT_ONLY)
                lifetime = Math.min(lifetime, getRemainingInitLifetime(mech));
            if (usage != INITIATE_ONLY)
                lifetime = Math.min(lifetime, getRemainingAcceptLifetime(mech));
        }
        return lifetime;
    }

    public int getRemainingInitLifetime(Oid mech) throws GSSException {
        return element(mech).getInitLifetime();
    }

    public int getRemainingAcceptLifetime(Oid mech) throws GSSException {
        return element(mech).getAcceptLifetime();
    }

    public int getUsage() {
        return usage;
    }

    public int getUsage(Oid mech) throws GSSException {
        return usageOf(element(mech));
    }

    public Oid[] getMechs() throws GSSException {
        return (Oid[]) mechs.toArray(new Oid[mechs.size()]);
    }

    public void add(GSSName name, int initLifetime, int acceptLifetime, Oid mech, int usage)
        throws GSSException {
        // A second element for a mechanism already held is rejected, which keeps the Hashtable and
        // the Vector in step.
        if (elements.containsKey(mech))
            throw new GSSException(GSSException.DUPLICATE_ELEMENT);
        GSSNameSpi nameSpi = null;
        // A GSSNameImpl is canonicalized for the mechanism, and any other GSSName is rebuilt from
        // its string and name type for that mechanism. A null name leaves nameSpi null.
        if (name != null) {
            GSSNameImpl mechName;
            if (name instanceof GSSNameImpl)
                mechName = (GSSNameImpl) ((GSSNameImpl) name).canonicalize(mech);
            else
                mechName = (GSSNameImpl) manager.createName(name.toString(), name.getStringNameType(), mech);
            nameSpi = mechName.getMechName(mech);
        }
        // The lifetime for a direction the usage excludes is passed as 0; for example, ACCEPT_ONLY
        // passes an init lifetime of 0.
        GSSCredentialSpi element = manager.createMechCredential(nameSpi,
            usage == ACCEPT_ONLY ? 0 : initLifetime, usage == INITIATE_ONLY ? 0 : acceptLifetime, usage, mech);
        elements.put(mech, element);
        mechs.add(mech);
    }

    public boolean equals(Object another) {
        if (!(another instanceof GSSCredentialImpl))
            return false;
        // Only the element maps are compared, so usage and order are ignored; hashCode follows the
        // same rule.
        return elements.equals(((GSSCredentialImpl) another).elements);
    }

    public int hashCode() {
        return elements.hashCode();
    }
}
