package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;
import com.ibm.security.jgss.spi.MechanismFactory;

import java.security.AccessController;
import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSManager implementation that creates names, credentials and contexts
 * and delegates mechanism specific work to the registered mechanism
 * factories.
 */
public class GSSManagerImpl extends GSSManager {

    /* Known mechanism Oids */
    public static Oid MECH_TYPE_KRB5;
    public static Oid MECH_TYPE_KRB5_RFC1510;
    public static Oid MECH_TYPE_SPKM1;
    public static Oid MECH_TYPE_SPKM2;
    public static Oid MECH_TYPE_SPNEGO;

    public static final String GSS_PROVIDER_PROPERTY_PREFIX = "";
    public static final int GSS_PROVIDER_PROPERTY_PREFIX_LEN = GSS_PROVIDER_PROPERTY_PREFIX.length();

    static {
	try {
	    MECH_TYPE_KRB5 = new Oid(decodeString(""));
	    MECH_TYPE_KRB5_RFC1510 = new Oid(decodeString(""));
	    MECH_TYPE_SPKM1 = new Oid(decodeString(""));
	    MECH_TYPE_SPKM2 = new Oid(decodeString(""));
	    MECH_TYPE_SPNEGO = new Oid(decodeString(""));
	} catch (Exception nsae) {
	    Debug debug = new Debug();
	    debug.out(Debug.OPTS_CAT_CREDENTIAL, decodeString("") + nsae);
	}
    }

    // Registry of the available mechanisms
    private MechanismRegistry mechRegistry = null;

    /**
     * This method creates a GSS Manager implementation.
     */
    public GSSManagerImpl() throws GSSException {
	mechRegistry = new MechanismRegistry();
    }

    /**
     * Returns the mechanisms known to the mechanism registry.
     *
     * @return array containing all supported mechanisms
     */
     public Oid[] getMechs() {
	 return mechRegistry.getMechs();
    }

   /**
     * Returns an array of mechanisms that may be used to process names 
     * from the indicated name-type.
     *
     * @param nameType Oid
     * @return Oid[]
     */
    public Oid[] getMechsForName(Oid nameType) {
        return mechRegistry.getMechsForName(nameType);
    }


    /**
     * Returns the name types that are supported by the mechanism.
     *
     * @param mech Oid
     * @return Oid[]
     */
     public Oid[] getNamesForMech(Oid mech) throws GSSException {
	return mechRegistry.getNamesForMech(mech);
    }
    
     /**
     * This method gets the name interface for a mech.
     *
     * @param nameStr String
     * @param nameType Oid
     * @return GSSNameImpl
     */
    public GSSName createName(String nameStr, Oid nameType) throws GSSException {
	return new GSSNameImpl(this, nameStr, nameType);
    }

    /**
     * This method gets the name interface for a mech.
     *
     * @param name byte[]
     * @param nameType Oid
     * @return GSSNameImpl
     */
    public GSSName createName(byte[] name, Oid nameType) throws GSSException {
	return new GSSNameImpl(this, name, nameType);
    }

    /**
     * This method gets the name interface for a mech.
     *
     * @param nameStr String
     * @param nameType Oid
     * @param mech Oid
     * @return GSSNameImpl
     */
    public GSSName createName(String nameStr, Oid nameType, Oid mech) throws GSSException {
	return new GSSNameImpl(this, nameStr, nameType, mech);
    }

    /**
     * This method gets the name interface for a mech.
     *
     * @param name byte[]
     * @param nameType Oid
     * @param mech Oid
     * @return GSSNameImpl
     */
    public GSSName createName(byte[] name, Oid nameType, Oid mech) throws GSSException {
	return new GSSNameImpl(this, name, nameType, mech);
    }

    /**
     * This method gets the credentials interface for a mech.
     *
     * @param usage int
     * @return GSSCredentialImpl
     */
    public GSSCredential createCredential(int usage) throws GSSException {
	return new GSSCredentialImpl(this, usage);
    }

    /**
     * This method gets the credentials interface for a mech.
     *
     * @param userName GSSName
     * @param lifetime int
     * @param mech Oid
     * @param usage int
     * @return GSSCredentialImpl
     */
    public GSSCredential createCredential(GSSName userName, int lifetime, Oid mech, int usage) throws GSSException {
	return new GSSCredentialImpl(this, userName, lifetime, mech, usage);
    }

    /**
     * This method gets the credentials interface for a mech.
     *
     * @param userName GSSName
     * @param lifetime int
     * @param mech Oid[]
     * @param usage int
     * @return GSSCredentialImpl
     */
    public GSSCredential createCredential(GSSName userName, int lifetime, Oid[] mech, int usage) throws GSSException {
	return new GSSCredentialImpl(this, userName, lifetime, mech, usage);
    }

    /**
     * This method gets the context interface for a mech.
     *
     * @param peer GSSName
     * @param mech Oid
     * @param myCred GSSCredential
     * @param lifetime int
     * @return GSSContextImpl
     */
    public GSSContext createContext(GSSName peer, Oid mech, GSSCredential myCred, int lifetime) throws GSSException {
	return new GSSContextImpl(this, peer, mech, myCred, lifetime);
    }

    /**
     * This method gets the context interface for a mech.
     *
     * @param myCred GSSCredential
     * @return GSSContextImpl
     */
    public GSSContext createContext(GSSCredential myCred) throws GSSException {
	return new GSSContextImpl(this, myCred);
    }

    /**
     * This method gets the context interface for a mech.
     *
     * @param contextToken byte[]
     * @return GSSContextImpl
     */
    public GSSContext createContext(byte[] contextToken) throws GSSException {
	return new GSSContextImpl(this, contextToken);
    }

    /**
     * Add a provider at the front of the mechanism registry.
     *
     * @param p      provider to register
     * @param mech   oid of mechanism this provider is supplying
     *
     * @exception GSSException
     */
    public void addProviderAtFront(Provider p, Oid mech) 
      throws GSSException {
	mechRegistry.addProviderAtFront(p, mech);
    }

    /**
     * Add a provider at the end of the mechanism registry.
     *
     * @param p      provider to register
     * @param mech   oid of mechanism this provider is supplying
     *
     * @exception GSSException
     */
    public void addProviderAtEnd(Provider p, Oid mech) 
	throws GSSException {
	mechRegistry.addProviderAtEnd(p, mech);
    }
    
    /**
     * This method returns true if ONLY credentials in the
     * subject of the access control context should be used.
     * Returns true when no value is set.
     */
    public static boolean useSubjectCredsOnly() {
	Object obj = AccessController.doPrivileged(
		new SubjectCredsOnlyAction()
			);
	
	if (obj == null) {
	    return true;
	}

	return (new Boolean ((String) obj)).booleanValue();
    }

    /**
     * This method returns the default mechanism OID.
     */
    static final Oid getDefaultMechType() {
	return MECH_TYPE_KRB5;
    }
    
    /**
     * Returns the mechanism factory registered for the given mechanism,
     * or null if there is none.
     */
    MechanismFactory getMechanismFactory(Oid oid) {
	return mechRegistry.getMechanismFactory(oid);
    }

    /**
     * Get a mechanism name element from a string.
     * @param name      Name to be created.
     * @param nameType  Name type of name to be created.
     * @param mech      Create name for mech.
     * @exception GSSException
     */    
    GSSNameSpi createNameElement(String name,
                                 Oid    nameType,
                                 Oid    mech) throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);
        if (factory == null)
            I18NException.throwGSSException
                (GSSException.BAD_MECH, 0,
                 decodeString(""), new String [] { mech.toString() });
        return factory.getNameElement(name, nameType);
    }    

    /**
     * Get a mechanism name element from a byte array.
     * @param name      Name to be created.
     * @param nameType  Name type of name to be created.
     * @param mech      Create name for mech.
     * @exception GSSException
     */    
    GSSNameSpi createNameElement(byte[] name,
                                 Oid    nameType,
                                 Oid    mech) throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);  

        if (factory == null)
            I18NException.throwGSSException
                (GSSException.BAD_MECH, 0,
                 decodeString(""), new String [] { mech.toString() });
        return factory.getNameElement(name, nameType);
    }

    /**
     * Get a credential element for a mechanism.
     * @param name      Name of credential to be acquired 
     * @param initLifetime Initiate lifetime requested.
     * @param acceptLifetime Accept lifetime requested.
     * @param usage     Usage of desired credential. 
     * @param mech      Mech of desired credential.
     * @exception GSSException
     */    
    public GSSCredentialSpi createMechCredential(GSSNameSpi name, 
                                             	 int         initLifetime,
                                                 int         acceptLifetime,
                                                 int         usage, 
                                                 Oid         mech)
        throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);
        
        if (factory == null)
            I18NException.throwGSSException
                (GSSException.BAD_MECH, 0,
                 decodeString(""), new String [] { mech.toString() });
        return factory.getCredentialElement(name, initLifetime,
                acceptLifetime, usage);
    }

    /**
     * Get mechanism context for the mechanism that corresponds to a specified
     * mech type id.
     *
     * @param peer  Name of peer to whom a context from an initiator is
     *              being generated.
     * @param con   Credentials of initiator or acceptor
     * @param lifetime requested
     * @param mech  mech type for which this context is desired.
     *
     * @exception GSSException
     */    
    public GSSContextSpi createMechContext(GSSNameSpi peer,
					GSSCredentialSpi  con,
                                        int               lifetime,
                                        Oid               mech)
        throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);

        if (factory == null)
            I18NException.throwGSSException
                (GSSException.BAD_MECH, 0,
                 decodeString(""), new String [] { mech.toString() });
        return factory.getMechanismContext(peer, con, lifetime);
    }

    /**
     * Get mechanism context for the mechanism that corresponds to a specified
     * mech type id.
     *
     * @param con   Credentials of initiator or acceptor
     * @param mech  mech type for which this context is desired.
     *
     * @exception GSSException
     */    
    public GSSContextSpi createMechContext(GSSCredentialSpi con,
                                           Oid               mech)
        throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);

        if (factory == null)
            I18NException.throwGSSException
                (GSSException.BAD_MECH, 0, 
                 decodeString(""), new String [] { mech.toString() });
        return factory.getMechanismContext(con);
    }

    /**
     * Get a mechanism context instance for an acceptor.
     * @param con           Credential.
     * @param mech          Mechanism type.
     * @param initiatorCtx  GSSContext of the initiator whom the acceptor
     *                      context is being created for.
     * @exception GSSException
     */    
    public GSSContextSpi createMechContext(GSSCredentialSpi con, 
                                           Oid               mech,
                                           GSSContext        initiatorCtx)
        throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);

        if (factory == null)
            I18NException.throwGSSException
                (GSSException.BAD_MECH, 0, 
                 decodeString(""), new String [] { mech.toString() });
        return factory.getMechanismContext(con, initiatorCtx);
    }

    /**
     * Get mechanism context for a mechanism type from a context token.
     * @param initialToken  Context token.
     * @param mech          Mechanism type.
     * @exception GSSException
     */    
    public GSSContextSpi createMechContext(byte[] initialToken,
                                           Oid    mech)
        throws GSSException {
        MechanismFactory factory = getMechanismFactory(mech);

        if (factory == null)
            I18NException.throwGSSException
                (GSSException.BAD_MECH, 0, 
                 decodeString(""), new String [] { mech.toString() });
        return factory.getMechanismContext(initialToken);
    }     
    /**
     * Get a JGSS name for a mechanism name element.
     * @param name Mechanism name element.
     * @exception GSSException
     */
    public GSSNameImpl createName(GSSNameSpi name) throws GSSException {
        return new GSSNameImpl(this, name);
    }

    /**
     * Get JGSS credentials for a mechanism credential element.
     * @param credElement Mechanism credential element.
     * @return Corresponding JGSS credentials.
     * @exception GSSException
     */
    GSSCredentialImpl createCredentialImpl(GSSCredentialSpi credElement) 
	throws GSSException {
	return new GSSCredentialImpl(this,credElement); 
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
           xor = (i % 5);
           switch (xor) {
           case 0:
                xor = 0x38;
                break;
            
           case 1:
                xor = 0x58;
                break;
           
           case 2:
                xor = 0x14;
                break;
            
           case 3:
                xor = 0x64;
                break;
            
           default:
                xor = 0x57;
                break;
            } /* switch */
            c ^= xor;
            array[i] = c;
        }

        return new String (array);
    }
}
