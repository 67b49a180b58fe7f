package com.ibm.security.krb5.internal.ccache;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.HostAddresses;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.Krb5;
import com.ibm.security.krb5.internal.RealmException;
import com.ibm.security.krb5.internal.TicketFlags;

/**
 * One entry of a credentials cache: a ticket with its session key.
 */
public class Credentials {

    // realm of the entries a cache keeps for its own settings
    private static final String CONFIG_REALM = "X-CACHECONF:";

    PrincipalName cname;
    PrincipalName sname;
    EncryptionKey key;
    KerberosTime authtime;
    KerberosTime starttime;
    KerberosTime endtime;
    KerberosTime renewTill;
    boolean isEncInSKey;
    TicketFlags flags;
    HostAddresses caddr;
    byte[] ticket;
    byte[] secondTicket;

    /**
     * Every argument is stored as given, not copied.
     */
    public Credentials(PrincipalName cname, PrincipalName sname, EncryptionKey key,
                       KerberosTime authtime, KerberosTime starttime, KerberosTime endtime,
                       KerberosTime renewTill, boolean isEncInSKey, TicketFlags flags,
                       HostAddresses caddr, byte[] ticket, byte[] secondTicket) {
        this.cname = cname;
        this.sname = sname;
        this.key = key;
        this.authtime = authtime;
        this.starttime = starttime;
        this.endtime = endtime;
        this.renewTill = renewTill;
        this.isEncInSKey = isEncInSKey;
        this.flags = flags;
        this.caddr = caddr;
        this.ticket = ticket;
        this.secondTicket = secondTicket;
    }

    public PrincipalName getClientPrincipal() {
        return cname;
    }

    /**
     * Returns the service the ticket is for; the cache's own setting
     * entries are no tickets and throw RealmException.
     */
    public PrincipalName getServicePrincipal() throws RealmException {
        // The prefix check is case-sensitive, and a null realm counts as an ordinary ticket.
        if (sname.getRealm() != null && sname.getRealm().startsWith(CONFIG_REALM))
            throw new RealmException(Krb5.KRB_ERR_GENERIC, sname.toString(), true);
        return sname;
    }

    public EncryptionKey getKey() {
        return key;
    }

    /**
     * This throws NullPointerException when the key is null. Credentials from
     * CredentialsCacheReader always have a key.
     */
    public int getKeyType() {
        return key.getEType();
    }

    public KerberosTime getAuthTime() {
        return authtime;
    }

    /**
     * Returns the start time, which is the authentication time when not set.
     */
    public KerberosTime getStartTime() {
        // A start time of 0 means unset, so start 0 with auth time 1000 gives 1000.
        return starttime.getSeconds() != 0 ? starttime : authtime;
    }

    public KerberosTime getEndTime() {
        return endtime;
    }

    public KerberosTime getRenewTill() {
        return renewTill;
    }

    public TicketFlags getTicketFlags() {
        return flags;
    }

    public HostAddresses getClientAddresses() {
        return caddr;
    }

    public byte[] getTicket() {
        return ticket;
    }
}
