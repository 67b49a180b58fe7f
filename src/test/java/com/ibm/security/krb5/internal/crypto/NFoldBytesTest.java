package com.ibm.security.krb5.internal.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/**
 * The n-fold examples of RFC 3961, on which the DES3 key derivation rests.
 */
public class NFoldBytesTest {

    private static String hex(byte[] bytes) {
        String s = new BigInteger(1, bytes).toString(16);
        while (s.length() < bytes.length * 2)
            s = "0" + s;
        return s;
    }

    @Test
    public void foldsTheRfcExamples() {
        assertEquals("be072631276b1955", hex(new NFoldBytes("012345").nfold(8)));
        assertEquals("78a07b6caf85fa", hex(new NFoldBytes("password").nfold(7)));
        assertEquals("bb6ed30870b7f0e0", hex(new NFoldBytes("Rough Consensus, and Running Code").nfold(8)));
        assertEquals("59e4a8ca7c0385c3c37b3f6d2000247cb6e6bd5b3e", hex(new NFoldBytes("password").nfold(21)));
        assertEquals("6b65726265726f737b9b5b2b93132b93", hex(new NFoldBytes("kerberos").nfold(16)));
    }
}
