package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.spi.GSSNameSpi;

import java.io.UnsupportedEncodingException;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * A Kerberos principal name. The name is canonicalized by the Kerberos
 * mechanism of the Java runtime, which does the Kerberos work of this
 * mechanism.
 */
final class KrbName implements GSSNameSpi {

    private final GSSName name;
    private final Oid nameType;

    KrbName(String nameStr, Oid nameType) throws GSSException {
        // A missing name type means a user name.
        if (nameType == null)
            nameType = GSSName.NT_USER_NAME;
        this.nameType = nameType;
        this.name = GSSManager.getInstance().createName(nameStr, nameType, Krb5MechFactory.getMechOid());
    }

    /**
     * Creates a name from its exported token (the principal name in UTF-8)
     * or from its bytes in the name type.
     */
    KrbName(byte[] nameBytes, Oid nameType) throws GSSException {
        this(utf8(nameBytes), GSSName.NT_EXPORT_NAME.equals(nameType) ? GSSName.NT_USER_NAME : nameType);
    }

    KrbName(GSSName name) throws GSSException {
        this.name = name;
        // The name type is taken from the runtime name.
        this.nameType = name.getStringNameType();
    }

    private static String utf8(byte[] bytes) throws GSSException {
        try {
            // Every Java platform supports UTF-8, so BAD_NAME is not expected here.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GSSException(GSSException.BAD_NAME);
        }
    }

    static Oid[] getSupportedNameTypes() {
        return new Oid[] { GSSName.NT_USER_NAME, GSSName.NT_HOSTBASED_SERVICE, GSSName.NT_EXPORT_NAME };
    }

    GSSName getName() {
        return name;
    }

    /**
     * Returns the realm of the principal, or null.
     */
    String getRealm() {
        String s = toString();
        int at = s.lastIndexOf('@');
        return at < 0 ? null : s.substring(at + 1);
    }

    public Oid getMechanism() {
        return Krb5MechFactory.getMechOid();
    }

    public Oid getStringNameType() {
        return nameType;
    }

    public boolean isAnonymousName() {
        return name.isAnonymous();
    }

    public byte[] export() throws GSSException {
        try {
            // The inverse of the byte-array constructor: the string form in UTF-8.
            return toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GSSException(GSSException.BAD_NAME);
        }
    }

    public String toString() {
        return name.toString();
    }
}
