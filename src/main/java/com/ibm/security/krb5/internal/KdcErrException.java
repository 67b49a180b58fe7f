/*
 * Adds only a distinct type to KrbException; each constructor passes its error code, and any
 * message key and values, straight on.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.krb5.KrbException;

public class KdcErrException extends KrbException {

    private static final long serialVersionUID = 1L;

    public KdcErrException(int errorCode) {
        super(errorCode);
    }

    public KdcErrException(int errorCode, String key, Object[] values) {
        super(errorCode, key, values);
    }
}
