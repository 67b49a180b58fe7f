/*
 * Reads a credentials cache field by field, in the call order CredentialsCache uses. That order is
 * readVersion, then skipHeader for 0x0504 only, then readPrincipal for the primary principal, then
 * readCred until it returns null. Numbers are big-endian through DataInputStream, and strings are
 * a 32-bit length followed by UTF-8 bytes.
 */
package com.ibm.security.krb5.internal.ccache;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.HostAddresses;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.TicketFlags;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Reads a file credentials cache (versions 0x0502 to 0x0504), big-endian.
 */
public class CredentialsCacheReader extends DataInputStream {

    /**
     * Set by readVersion, which must run before readCred, since readCred checks it for 0x0503.
     */
    private int version;

    public CredentialsCacheReader(InputStream in) {
        super(in);
    }

    public int readVersion() throws IOException {
        version = readUnsignedShort();
        if (version < 0x0502 || version > 0x0504)
            throw new IOException("credentials cache version " + Integer.toHexString(version));
        return version;
    }

    /**
     * Skips the header of a version 0x0504 cache.
     */
    public void skipHeader() throws IOException {
        // The header is a 16-bit byte count followed by that many bytes, all skipped unread.
        skipBytes(readUnsignedShort());
    }

    public PrincipalName readPrincipal() throws IOException {
        int nameType = readInt();
        int count = readInt();
        String realm = new String(readOctets(), "UTF-8");
        String[] names = new String[count];
        for (int i = 0; i < count; i++)
            names[i] = new String(readOctets(), "UTF-8");
        return new PrincipalName(names, nameType, realm);
    }

    private byte[] readOctets() throws IOException {
        // A negative length makes the array creation throw NegativeArraySizeException.
        byte[] bytes = new byte[readInt()];
        readFully(bytes);
        return bytes;
    }

    /**
     * Reads the next credentials, or returns null at the end of the cache.
     */
    public Credentials readCred() throws IOException {
        // The end of the cache is found by available() reporting no bytes left, not by an
        // end-of-file exception.
        if (available() <= 0)
            return null;
        PrincipalName client = readPrincipal();
        PrincipalName server = readPrincipal();
        int keyType = readUnsignedShort();
        // In version 0x0503, the key type is followed by one more 16-bit value, which is read and
        // discarded.
        if (version == 0x0503)
            readUnsignedShort();
        EncryptionKey key = new EncryptionKey(keyType, readOctets(), null);
        // Times are unsigned 32-bit seconds; the mask turns 0xFFFFFFFF into 4294967295 instead of
        // -1.
        KerberosTime authTime = new KerberosTime(readInt() & 0xffffffffL);
        KerberosTime startTime = new KerberosTime(readInt() & 0xffffffffL);
        KerberosTime endTime = new KerberosTime(readInt() & 0xffffffffL);
        KerberosTime renewTill = new KerberosTime(readInt() & 0xffffffffL);
        boolean isSKey = readByte() != 0;
        TicketFlags flags = new TicketFlags(readInt());
        Vector addresses = new Vector();
        // For each address, the 16-bit type is discarded. InetAddress.getByAddress takes 4 or 16
        // bytes and otherwise throws UnknownHostException, which is an IOException.
        for (int n = readInt(); n > 0; n--) {
            readUnsignedShort();
            addresses.add(InetAddress.getByAddress(readOctets()));
        }
        // Authorization data entries are read only to move past them.
        for (int n = readInt(); n > 0; n--) { // authorization data
            readUnsignedShort();
            readOctets();
        }
        byte[] ticket = readOctets();
        byte[] secondTicket = readOctets();
        // With no addresses, the credentials get null rather than an empty HostAddresses.
        HostAddresses clientAddresses = addresses.size() == 0 ? null
            : new HostAddresses((InetAddress[]) addresses.toArray(new InetAddress[addresses.size()]));
        return new Credentials(client, server, key, authTime, startTime, endTime, renewTill,
                               isSKey, flags, clientAddresses, ticket, secondTicket);
    }
}
