package com.ibm.security.jgss;

import java.security.PrivilegedAction;
import java.security.Provider;

import org.ietf.jgss.Oid;

/**
 * Registers the Kerberos mechanism factory in the provider's properties,
 * under the GSS provider property prefix followed by the mechanism OID.
 */
class ProviderRegistrationAction implements PrivilegedAction {

    private final Provider provider;

    ProviderRegistrationAction(Provider provider) {
        this.provider = provider;
    }

    /**
     * Meant to run under AccessController.doPrivileged, since changing provider properties may
     * need a permission when a security manager is installed. Without a Kerberos mechanism OID
     * nothing is registered.
     */
    public Object run() {
        Oid mech = IBMJGSSProvider.getKrb5MechType();
        if (mech != null)
            provider.put(GSSManagerImpl.GSS_PROVIDER_PROPERTY_PREFIX + mech.toString(),
                         IBMJGSSProvider.getKrb5FactoryClassName());
        return null;
    }
}
