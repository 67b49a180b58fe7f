/*
 * Checks that the RSA-MD5 and HMAC-MD5 checksum types are supported and that HMAC-SHA1-DES3 is a
 * valid type.
 */
package com.ibm.security.krb5;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChecksumTest {

    @Test
    public void computedTypesAreSupported() {
        assertTrue(Checksum.isSupportedType(Checksum.CKSUMTYPE_RSA_MD5));
        assertTrue(Checksum.isValidType(Checksum.CKSUMTYPE_HMAC_SHA1_DES3));
        assertTrue(Checksum.isSupportedType(Checksum.CKSUMTYPE_HMAC_MD5));
    }
}
