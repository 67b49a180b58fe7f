package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.ccache.CredentialsCache;
import com.ibm.security.krb5.internal.ktab.KeyTab;
import com.ibm.security.krb5.internal.ktab.KeyTabEntry;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * The credentials a login acquires: a ticket with its session key, and/or
 * the keys of a service.
 */
public class Credentials {

    /**
     * Ticket credentials set every field except serviceKeys. Service credentials set only client
     * and serviceKeys; the rest stay null.
     */
    private PrincipalName client;
    private PrincipalName server;
    private byte[] encoded;
    private EncryptionKey sessionKey;
    private boolean[] flags;
    private Date authTime;
    private Date startTime;
    private Date endTime;
    private Date renewTill;
    private InetAddress[] clientAddresses;
    private EncryptionKey[] serviceKeys;

    public Credentials(byte[] encoded, PrincipalName client, PrincipalName server,
                       EncryptionKey sessionKey, boolean[] flags, Date authTime, Date startTime,
                       Date endTime, Date renewTill, InetAddress[] clientAddresses) {
        // Arrays and dates are kept as given, not copied.
        this.encoded = encoded;
        this.client = client;
        this.server = server;
        this.sessionKey = sessionKey;
        this.flags = flags;
        this.authTime = authTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.renewTill = renewTill;
        this.clientAddresses = clientAddresses;
    }

    /**
     * Service credentials: the key of the principal.
     */
    public Credentials(PrincipalName principal, EncryptionKey key) {
        this(principal, new EncryptionKey[] { key });
    }

    /**
     * Service credentials: the keys of the principal.
     */
    public Credentials(PrincipalName principal, EncryptionKey[] keys) {
        this.client = principal;
        this.serviceKeys = keys;
    }

    /**
     * Returns the ticket granting ticket of the client (any client if null)
     * from the named credentials cache, or the default cache if the name is
     * null; null if there is none.
     */
    public static Credentials acquireTGTFromCache(PrincipalName client, String cacheName) {
        return acquireTGT(client, cacheName == null ? CredentialsCache.getInstance()
                                                    : CredentialsCache.getInstance(cacheName));
    }

    /**
     * Returns the ticket granting ticket of the client (any client if null)
     * from the credentials cache read from the stream; null if there is none.
     */
    public static Credentials acquireTGTFromCache(PrincipalName client, InputStream cache) {
        return acquireTGT(client, CredentialsCache.getInstance(cache));
    }

    private static Credentials acquireTGT(PrincipalName client, CredentialsCache cache) {
        // No cache, because none was found or it could not be read, means no ticket.
        if (cache == null)
            return null;
        com.ibm.security.krb5.internal.ccache.Credentials[] list = cache.getCredentialsList();
        for (int i = 0; i < list.length; i++) {
            com.ibm.security.krb5.internal.ccache.Credentials c = list[i];
            PrincipalName cname = c.getClientPrincipal();
            PrincipalName server;
            try {
                // Entries whose service principal cannot be read are skipped.
                server = c.getServicePrincipal();
            } catch (KrbException notATicket) {
                continue;
            }
            String[] sname = server.getNameStrings();
            if (sname.length != 2 || !sname[0].equals("krbtgt") || !sname[1].equals(cname.getRealm()))
                continue;
            if (client != null && !client.equals(cname))
                continue;
            // The first matching entry in cache order wins. A renew-till of 0 seconds means the
            // ticket is not renewable and becomes null; no addresses gives null.
            return new Credentials(c.getTicket(), cname, server, c.getKey(),
                                   c.getTicketFlags().toBooleanArray(), c.getAuthTime().toDate(),
                                   c.getStartTime().toDate(), c.getEndTime().toDate(),
                                   c.getRenewTill().getSeconds() == 0 ? null : c.getRenewTill().toDate(),
                                   c.getClientAddresses() == null ? null
                                       : c.getClientAddresses().getInetAddresses());
        }
        return null;
    }

    /**
     * Returns the ticket granting ticket the operating system keeps for the
     * user: the one in the default credentials cache.
     */
    public static Credentials getDefaultNativeCreds() {
        return acquireTGTFromCache(null, (String) null);
    }

    /**
     * Returns the keys of the named service (of the first service if the
     * name is null) from the key table, or the default key table if null.
     */
    public static Credentials getServiceCreds(String name, File keyTab) throws KrbException {
        // A null key table means the default one.
        return getServiceCreds(name == null ? null : new PrincipalName(name),
                               keyTab == null ? KeyTab.getInstance() : KeyTab.getInstance(keyTab.getPath()));
    }

    /**
     * Returns the keys of the service (of the first service if null) from
     * the key table read from the stream.
     */
    public static Credentials getServiceCreds(PrincipalName service, InputStream keyTab) {
        return getServiceCreds(service, KeyTab.getInstance(keyTab));
    }

    /**
     * Returns null when there is no key table or no matching entry, never an exception.
     */
    private static Credentials getServiceCreds(PrincipalName service, KeyTab keyTab) {
        if (keyTab == null)
            return null;
        KeyTabEntry[] entries = keyTab.getEntries();
        Vector keys = new Vector();
        for (int i = 0; i < entries.length; i++) {
            PrincipalName s = entries[i].getService();
            // With no service, the first entry's principal is chosen. A service given without a
            // realm adopts the realm of the first entry with the same name strings.
            if (service == null
                || (service.getRealm() == null && Arrays.equals(service.getNameStrings(), s.getNameStrings())))
                service = s;
            // Every entry of the chosen service contributes its key, so one principal may yield
            // several keys.
            if (s.equals(service))
                keys.add(entries[i].getKey());
        }
        if (keys.size() == 0)
            return null;
        return new Credentials(service, (EncryptionKey[]) keys.toArray(new EncryptionKey[keys.size()]));
    }

    public PrincipalName getClient() {
        return client;
    }

    public PrincipalName getServer() {
        return server;
    }

    /**
     * Returns the stored array without copying; the other array getters do the same.
     */
    public byte[] getEncoded() {
        return encoded;
    }

    public EncryptionKey getSessionKey() {
        return sessionKey;
    }

    public boolean[] getFlags() {
        return flags;
    }

    public Date getAuthTime() {
        return authTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getRenewTill() {
        return renewTill;
    }

    public InetAddress[] getClientAddresses() {
        return clientAddresses;
    }

    public EncryptionKey[] getServiceKeys() {
        return serviceKeys;
    }

    public void setServiceKeys(EncryptionKey[] serviceKeys) {
        this.serviceKeys = serviceKeys;
    }
}
