/*
 * Java security provider for this JGSS implementation. The constructor passes a name, the version
 * number and an info string to Provider, then runs a ProviderRegistrationAction on this instance
 * under privilege and logs a provider debug message. Static helpers return the provider info text,
 * the Kerberos factory class name and the Kerberos mechanism Oid held by GSSManagerImpl; every
 * string here first passes through decodeString.
 */
package com.ibm.security.jgss;

import java.security.AccessController;
import java.security.Provider;

import org.ietf.jgss.Oid;

/**
 * The JGSS security provider.
 */
public final class IBMJGSSProvider 
    extends Provider 
{
    private static final long serialVersionUID = 6437681802234928047L;

    private static final String className = "";

    private static final String info = "";

    private static final String krb5FactoryClassName = "";

    private static final double version = 1.01;

    public IBMJGSSProvider() {
        super(decodeString ("") ,
              version,   
              decodeString (""));

        /* 
         * Run the provider registration action with privileges.
         */
        ProviderRegistrationAction registerProvider = new ProviderRegistrationAction(this);
        // Inside doPrivileged, permission checks for the registration stop at this frame, so
        // callers further up the stack need no permissions of their own.
        AccessController.doPrivileged (registerProvider);

	Debug debug = new Debug();
	debug.out(Debug.OPTS_CAT_PROVIDER, decodeString (""));
    }

    static final String getProviderInfo() {
	return decodeString ("");
    }

    /**
     * This method returns the Kerberos mechanism OID.
     */
    static final Oid getKrb5MechType() {
        // This is null if GSSManagerImpl's static initializer caught an exception while building
        // the Oids.
        return GSSManagerImpl.MECH_TYPE_KRB5;
    }

    static String getKrb5FactoryClassName() {
        return decodeString ("");
    }

    /**
     * Decodes an obfuscated string literal.
     *
     * @param input The string to be decoded
     * @return The decoded string.
     */
    private static String decodeString (String input) {
        int i;
        char[] array;
        int xor;
        char c;
        

        array = input.toCharArray();
        for (i = 0; i < array.length; ++i) {
           c = array[i];
           // The key cycles with the index modulo 5, so index 7 uses the case 2 key. Applying the
           // same XOR twice gives back the input.
           xor = (i % 5);
           switch (xor) {
           case 0:
                xor = 0x31;
                break;
            
           case 1:
                xor = 0x7f;
                break;
           
           case 2:
                xor = 0x22;
                break;
            
           case 3:
                xor = 0x51;
                break;
            
           default:
                xor = 0x20;
                break;
            } /* switch */
            c ^= xor;
            array[i] = c;
        }

        return new String (array);
    }
}
