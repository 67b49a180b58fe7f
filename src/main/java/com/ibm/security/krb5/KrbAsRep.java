/*
 * Holds the KerberosTicket that KrbAsReq.send takes from the login module's subject; getCreds
 * copies its encoding, names, session key (with no version number), flags, times and addresses
 * into a Credentials.
 */
package com.ibm.security.krb5;

import javax.security.auth.kerberos.KerberosTicket;

/**
 * The KDC's reply to a KrbAsReq: the ticket granting ticket.
 */
public class KrbAsRep {

    private final KerberosTicket ticket;

    KrbAsRep(KerberosTicket ticket) {
        this.ticket = ticket;
    }

    public Credentials getCreds() throws KrbException {
        // Client and server names are parsed again by PrincipalName, which can throw
        // RealmException.
        return new Credentials(ticket.getEncoded(), new PrincipalName(ticket.getClient().getName()),
                               new PrincipalName(ticket.getServer().getName()),
                               new EncryptionKey(ticket.getSessionKeyType(), ticket.getSessionKey().getEncoded(), null),
                               ticket.getFlags(), ticket.getAuthTime(), ticket.getStartTime(),
                               ticket.getEndTime(), ticket.getRenewTill(), ticket.getClientAddresses());
    }
}
