// Stand-in for the RSA crypto toolkit's com.rsa.jsafe.JSAFE_Exception: a failure of the cipher.
package com.rsa.jsafe;

public class JSAFE_Exception extends Exception {

    public JSAFE_Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
