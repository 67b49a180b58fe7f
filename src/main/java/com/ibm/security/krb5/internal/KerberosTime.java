package com.ibm.security.krb5.internal;

import java.util.Date;

/**
 * A Kerberos time: seconds since the epoch, as a credentials cache or key
 * table stores it.
 */
public class KerberosTime {

    private final long seconds;

    public KerberosTime(long seconds) {
        this.seconds = seconds;
    }

    public long getSeconds() {
        return seconds;
    }

    public Date toDate() {
        // Multiplying by 1000 stays within long range, even for the largest unsigned 32-bit count
        // of seconds.
        return new Date(seconds * 1000L);
    }
}
