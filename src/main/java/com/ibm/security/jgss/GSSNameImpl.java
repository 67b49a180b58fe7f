package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.spi.GSSNameSpi;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class is the implementation of GSSName. It keeps the
 * mechanism specific names that were created for it.
 */
public class GSSNameImpl 
    implements GSSName
{
    // Export name header.
    static byte[] exportNameHeader = {0x04,0x01};
    // string name.
    private String nameString = null;
    // string name type.
    private Oid nameType = null;    
    // Default mechanism OID.
    private Oid defaultMech = GSSManagerImpl.getDefaultMechType();
    // mech specific name for which this object was created.
    private GSSNameSpi mechNameSpi = null;
    // GSS manager for creating other objects.
    private GSSManagerImpl manager = null;
    // Mechanism names keyed by mechanism Oid.
    private Hashtable mechNames = new Hashtable(4);
    //  Debug control.
    private Debug debug = new Debug();

    /**
     * Creates a GSS name from a string. The supplied string cannot be null,
     * if it is then an exception will indicate that the argument is invalid.
     * 
     * @param name String The string representation of the name.
     * @param nameType Oid Oid indicating the type of name
     * supplied. This argument may be null.
     */
    GSSNameImpl(GSSManagerImpl manager, String name, Oid nameType) 
	throws GSSException {
        if(name == null)
            I18NException.throwGSSException
                (GSSException.BAD_NAME, 0, 
                decodeString(""));
	this.nameType = nameType;
        this.manager = manager;
	nameString = name;
        if(nameType != null && 
            nameType.equals(GSSName.NT_EXPORT_NAME)) {
            byte[] nameBytes = null;
            try {
                nameBytes = name.getBytes(decodeString(""));
            } catch (Exception e) {
                nameBytes = name.getBytes();
            }
            /* 
             * Import the name and save the translated version 
             * as the name spi and add it to the mech names table.
             */
            GSSNameSpi mechName = importExportName(nameBytes);
            Oid mech = mechName.getMechanism();
            mechNames.put(mech, mechName);
            this.mechNameSpi = mechName;
        }
    }

    /**
     * Creates a GSS name from a non-string representation. 
     * The supplied byte array cannot be null,
     * if it is then an exception will indicate that the argument is invalid.
     * 
     * @param name byte[] The byte array representation of the name.
     * The byte array must be in the format specified by the nameType.
     * @param nameType Oid Oid indicating the type of name
     * supplied. This argument may be null.
     */
    GSSNameImpl(GSSManagerImpl manager, byte[] name, Oid nameType) 
	throws GSSException {
        if(name == null)
            I18NException.throwGSSException
                (GSSException.BAD_NAME, 0, 
                decodeString(""));
	this.nameType = nameType;
        this.manager = manager;
        if(nameType != null && 
            nameType.equals(GSSName.NT_EXPORT_NAME)) {
            /* 
             * Import the name and save the translated version 
             * as the name spi and add it to the mech names table.
             */
            GSSNameSpi mechName = importExportName(name);
            // initialize omitted fields.
            Oid mech = mechName.getMechanism();
            nameString = mechName.toString();
            mechNames.put(mech, mechName);
            this.mechNameSpi = mechName;
        } else {
            try {
                nameString = new String(name, decodeString(""));
            } catch (Exception e) {
                nameString = new String(name);
            }
        }
    }

    /**
     * Creates a GSS name from a string and canonicalizes it for a mechanism.
     * 
     * @param name String The string representation of the name.
     * @param nameType Oid indicating the type of name supplied.
     * This argument may be null.
     * @param mech Oid mechanism identifier indicating which
     * mechanism to use to interpret the name. If null the default
     * mechanism is used.
     */
    GSSNameImpl(GSSManagerImpl manager, String name, Oid nameType, Oid mech) 
	throws GSSException {
	this(manager, name, nameType);
        if(mech == null) {
            mech = defaultMech; 
        }
        canonicalize(mech);
    }

    /**
     * Creates a GSS name from a byte Array and canonicalizes it for a
     * mechanism.
     * 
     * @param name byte[] The byte Array representation of the name. Must be 
     *        in the format indicated by the name type.
     * @param nameType Oid indicating the type of name supplied.
     * This argument may be null.
     * @param mech Oid mechanism identifier indicating which
     * mechanism to use to interpret the name. If null the default
     * mechanism is used.
     */
    GSSNameImpl(GSSManagerImpl manager, byte[] name, Oid nameType, Oid mech) 
	throws GSSException {
	this(manager, name, nameType);
        if(mech == null) {
            mech = defaultMech; 
        }
        canonicalize(mech);
    }

  /**
   * Compares two names for equality. 
   * @param another GSSName:GSSName to compare this name against
   * @return boolean:true if the names are equal,i.e. represent
   * the same entity; false, otherwise. Anonymous names are never equal.
   * @throws GSSException
   */
    public boolean equals(GSSName another) throws GSSException {
        /* If we are comparing with ourself, return true.
         */
        if(this == another) {
            return true;
        }
        if(another == null) {
            return false;
        }
        if(this.isAnonymous() || another.isAnonymous()) {
            return false;
        }
        return (another instanceof GSSNameImpl) &&
            computeKey().equals(((GSSNameImpl) another).computeKey());
    }

  /**
   * Compares name to this name for equality. 
   * @param another Object Object name to compare this name against
   */
    public boolean equals(Object another) {
        try {
            return this.equals((GSSName)another);
        } catch (Exception e) {
            return false;
        }
    }

  /**
   * Returns an int value that is the same for objects that are equal. 
   */
    public int hashCode() {
        return computeKey().hashCode();
    }

  /**
   * This private method computes a key composed of namestring, type
   * and mechanisms.
   * @return String encoding of the namestring, type and mechnames.
   */
    private String computeKey() {
        String key = "";
        int mechKeys = mechNames.size();
        if(mechKeys > 0) {        
            key = key + mechKeys + KEY_SEPARATOR;
            GSSNameSpi mechName = null;
            String emname = null;
            Vector v = new Vector(mechKeys);
            for(Enumeration e = mechNames.elements(); 
                    e.hasMoreElements();) {
                mechName  = (GSSNameSpi) e.nextElement();
                emname = mechName.getMechanism() + decodeString("") + 
                         mechName.getStringNameType() + KEY_SEPARATOR +
                         mechName.toString();
                v.add(emname);
            }
            String[] names = (String[])v.toArray(new String[0]);
            Arrays.sort(names);
            for(int i = 0; i < names.length; i++) {
                key = key + KEY_SEPARATOR + names[i];                
            }
        } else {
            if(nameType != null) {
                key = key + nameType + KEY_SEPARATOR + nameString;
            } else {
                key = key + KEY_SEPARATOR + nameString;
            }
        }
        return key;
    }

  /**
   * This method creates a mechanism specific name for the given mechanism.
   * The mechanism name is created once and kept in this object; a new
   * GSSName wrapping it is returned.
   * @param mech Oid specifying the desired mechanism
   * @return GSSName:GSSName containing a mechanism specific name. 
   * @throws GSSException containing the following major error codes:
   * GSSException.BAD_MECH,GSSException.BAD_NAME.
   */
    public GSSName canonicalize(Oid mech) throws GSSException {
        GSSNameSpi mechName = null;
        if(mech == null) {
            I18NException.throwGSSException
                           (GSSException.BAD_MECH,
                            0, decodeString(""));
        }
        mechName = (GSSNameSpi) mechNames.get(mech);
        if(mechName == null) {
            debug.out(Debug.OPTS_CAT_CREDENTIAL, decodeString(""));
            mechName = createNameSpi(this.nameString, this.nameType, mech);
            mechNames.put(mech, mechName);
            this.mechNameSpi = mechName;
        }
        return new GSSNameImpl(this.manager, mechName);
    }

  /**
   * This method produces the exported form of this mechanism name.
   * @return byte[] containing the flattened name
   * @throws GSSException containing the following major error codes:
   * GSSException.NAME_NOT_MN, GSSException.BAD_NAME
   */
    public byte[] export() throws GSSException {
        if(!isMN()) {            
            I18NException.throwGSSException
                           (GSSException.NAME_NOT_MN,
                            0, decodeString(""));
        }
        try {
            GSSNameSpi name =  (GSSNameSpi) mechNames.elements().nextElement();
            byte[] mechBytes = name.getMechanism().getDER();
            byte[] nameBytes = name.export();
            ByteArrayOutputStream outStream =
                new ByteArrayOutputStream();
            // write header.
            byte[] header = {0x04,0x01};
            outStream.write(header, 0, header.length);
            // write mech Oid 
            outStream.write((mechBytes.length >>> 8) & 0xFF);
            outStream.write((mechBytes.length >>> 0) & 0xFF);
            outStream.write(mechBytes, 0, mechBytes.length);
            // write name token.
            outStream.write((nameBytes.length >>> 24) & 0xFF);
            outStream.write((nameBytes.length >>> 16) & 0xFF);            
            outStream.write((nameBytes.length >>> 8) & 0xFF);
            outStream.write((nameBytes.length >>> 0) & 0xFF);
            outStream.write(nameBytes, 0, nameBytes.length);
            return outStream.toByteArray();
        } catch (Exception e) {
            I18NException.throwGSSException  
                           (GSSException.BAD_NAME,
                            0, decodeString(""),
                            new String [] { e.toString() });
        }
        return null;
    }
  /**
   * This method returns a string representation for this name.
   */
    public String toString() {
        if(mechNameSpi != null) {
            return mechNameSpi.toString();
        } else {
            return nameString;
        }
    }
    /**
     * Returns the type of the string used to create the mechanism specific
     * name.
     */
    public Oid getStringNameType() throws GSSException {
        if(mechNameSpi != null) {
            return mechNameSpi.getStringNameType();
        } else {
            return nameType;
        }
    }

  /**
   * Returns true if this name represents an anonymous entity.
   */
    public boolean isAnonymous() {
        if(mechNameSpi != null) {
            return mechNameSpi.isAnonymousName();
        } else if (nameType != null){
            return nameType.equals(NT_ANONYMOUS);
        } else {
            return false;
        }
    }

  /**
   * Returns true if this is a mechanism name
   */
    public boolean isMN() {
        if(mechNames.size() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the mechanism specific name for this object for a specific
     * mechanism.
     * @param mech Oid specifying mechanism name to return.
     * @return GSSNameSpi mechanism name.
     */
    public GSSNameSpi getMechName(Oid mech) {
        return (GSSNameSpi) this.mechNames.get(mech);    
    }

  /**
   * This method creates a mechanism name from its exported form.
   * @param internal byte[] containing the exported name.
   * @return GSSNameSpi representing the name. 
   * @throws GSSException with possible major codes of
   * GSSException.BAD_NAME, GSSException.BAD_MECH.
   */    
    private GSSNameSpi importExportName(byte[] internal) 
            throws GSSException {
        if (internal.length < 2) { /* header */
            I18NException.throwGSSException(GSSException.BAD_NAME,
                        0, decodeString(""),
                        new Integer[] { new Integer(internal.length) });
        }
        /* Is the header for this type the first 2 bytes? */
        if (internal[0] != exportNameHeader[0] ||
            internal[1] != exportNameHeader[1]) {
            String got = "";
            got = got + SPACE + Integer.toHexString(internal[0]) + SPACE + 
                   Integer.toHexString(internal[1])+ SPACE;
            String expected = "";            
            expected = expected + SPACE + Integer.toHexString(exportNameHeader[0]) + SPACE + 
                       Integer.toHexString(exportNameHeader[1])+ SPACE;
            I18NException.throwGSSException
                (GSSException.BAD_NAME, 0, decodeString(""),
                 new String [] { got, expected });
        }
        int index = 2;
       /*
        *  Get the mechOid token, preceded by a 2 byte length.
        */
        if (internal.length < index + 2) {
            I18NException.throwGSSException(GSSException.BAD_NAME,
                    0, decodeString(""),
                    new Integer[] { new Integer(internal.length) });
        }
        int oidLen = 0;
        oidLen =   ((internal[index++] & 0xFF) << 8) + 
                   ((internal[index++] & 0xFF) << 0) ;
        if (internal.length < index + oidLen) {
            I18NException.throwGSSException(GSSException.BAD_NAME, 
                    0, decodeString(""),
                    new Integer[] { new Integer(internal.length) });
        }

        // Wrap the bytes as an Oid.
        byte[] mechToken = new byte[oidLen];
        System.arraycopy(internal, index, mechToken, 0, mechToken.length);
        index += oidLen;
        Oid mech = new Oid(mechToken);
        if (mech == null)  { 
            I18NException.throwGSSException(GSSException.BAD_MECH,
                                   0, decodeString(""));
        }

        /*
         *  Get the name token and instantiate the name using it.
         */

        if (internal.length < index + 4) {
            I18NException.throwGSSException(GSSException.BAD_NAME, 
                            0, decodeString(""),
                            new Integer[] { new Integer(internal.length) });
        }
        int nameLen = 0;
        nameLen =   ((internal[index++] & 0xFF) << 24) + 
                    ((internal[index++] & 0xFF) << 16) + 
                    ((internal[index++] & 0xFF) << 8) +
                    ((internal[index++] & 0xFF) << 0) ;
        if (internal.length < index + nameLen) {
            I18NException.throwGSSException(GSSException.BAD_NAME, 0,
                   decodeString(""),
                   new Integer[] { new Integer(internal.length) });
        }
        byte[] nameToken = new byte[nameLen];
        System.arraycopy(internal, index, nameToken, 0, nameToken.length);
        GSSNameSpi nameSpi = importNameSpi(nameToken, mech);
        return nameSpi;
    }

    private GSSNameSpi importNameSpi(byte[] name, Oid mech) throws GSSException {
        return manager.createNameElement(name, GSSName.NT_EXPORT_NAME, mech );
    }

    private GSSNameSpi createNameSpi(String name, Oid nameType, Oid mech) throws GSSException{
        return manager.createNameElement(name, nameType, mech);
    }

    GSSNameImpl(GSSManagerImpl manager, GSSNameSpi nameSpi) {
        this.manager = manager;
        Oid mech = nameSpi.getMechanism();
        mechNames.put(mech, nameSpi);
        this.mechNameSpi = nameSpi;
        nameType = nameSpi.getStringNameType();
        nameString = nameSpi.toString();
    }

    private static final String SPACE = "";
    // Separator used in the hash key.
    private static final String KEY_SEPARATOR = "";

    public static Oid NT_HOSTBASED_SERVICE_RFC2743;

    static {
        try {
            NT_HOSTBASED_SERVICE_RFC2743 = new Oid(decodeString(""));
        } catch (Exception e) {
	    Debug debug = new Debug();
            debug.out(Debug.OPTS_CAT_CREDENTIAL, decodeString("") + e);                        
        }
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
                xor = 0x18;
                break;
            
           case 1:
                xor = 0x30;
                break;
           
           case 2:
                xor = 0x26;
                break;
            
           case 3:
                xor = 0x33;
                break;
            
           default:
                xor = 0x4b;
                break;
            } /* switch */
            c ^= xor;
            array[i] = c;
        }

        return new String (array);
    }
}
