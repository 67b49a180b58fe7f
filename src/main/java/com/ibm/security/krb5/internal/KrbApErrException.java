/*
 * Adds only a distinct type to KrbException; each constructor passes its error code, and any
 * message key and values, straight on.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.krb5.KrbException;

public class KrbApErrException extends KrbException {

    private static final long serialVersionUID = 1L;

    public KrbApErrException(int errorCode) {
        super(errorCode);
    }

    public KrbApErrException(int errorCode, String key, Object[] values) {
        super(errorCode, key, values);
    }
}
