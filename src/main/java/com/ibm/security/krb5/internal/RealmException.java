/*
 * Adds only a distinct type to KrbException. PrincipalName throws it for a null or empty name, and
 * Credentials throws it for a cache settings entry. Every constructor passes its arguments
 * straight to KrbException.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.krb5.KrbException;

public class RealmException extends KrbException {

    private static final long serialVersionUID = 1L;

    public RealmException(int errorCode) {
        super(errorCode);
    }

    public RealmException(int errorCode, String key, Object[] values) {
        super(errorCode, key, values);
    }

    /**
     * The message is the signature itself if suppressSignature is true.
     */
    public RealmException(int errorCode, String signature, boolean suppressSignature) {
        super(errorCode, signature, suppressSignature);
    }
}
