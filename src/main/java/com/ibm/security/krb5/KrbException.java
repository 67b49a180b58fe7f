package com.ibm.security.krb5;

import com.ibm.security.jgss.i18n.I18NResource;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.internal.Krb5;

/**
 * Exception thrown by the Kerberos implementation.
 * 
 * 
 */
public class KrbException extends Exception {

	private static final long serialVersionUID = 2128533996461728859L;

	/**
     * Constructor
     * 
     * @params returnCode the return code for this error
     * @params currClass the class generating this exception
     */
    protected KrbException(String currClass, int returnCode) {
        this(returnCode);
        if (currClass != null)
            className = currClass;
    }

    /**
     * Constructor
     * 
     * @params key a key into the property file indicating the exception
     * 		 description
     * @params values array or property substitution values
     * @params currClass the class generating this exception
     */
    protected KrbException(String currClass, String key, Object[] values) {
        this(key, values);
        if (currClass != null)
            className = currClass;
    }

    /**
     * Constructor
     * 
     * @params returnCode the return code for this error
     * @params key a key into the property file indicating the exception
     * 		 description
     * @params values array or property substitution values
     * @params currClass the class generating this exception
     */
    protected KrbException(String currClass, int returnCode, String key,
	     Object[] values) {
        this(returnCode, key, values);
        if (currClass != null)
            className = currClass;
    }

    /**
     * Constructor
     * 
     * @params signature a signature to be displayed by the thrown exception
     * @params suppressSignature suppresses the standard signature if this
     * 		 parameter is true
     * @params currClass the class generating this exception
     */
    protected KrbException(String currClass, String signature, boolean suppressSignature) {
        this(signature, suppressSignature);
        if (currClass != null)
            className = currClass;
    }

    /**
     * Constructor
     * 
     * @params key a key into the property file indicating the exception
     * 		 description
     * @params values array or property substitution values
     */
    public KrbException(String key, Object[] values) {
        if (key != null) {
            PropertyResource pr = PropertyResource.getExceptionInstance();
            if (values != null)
                message = pr.getFormattedString(key, values);
            else
                message = pr.getString(key);
        }
    }

    /**
     * Constructor.
     * 
     * @params returnCode the return code for this error
     */
    public KrbException(int returnCode) {
        this.returnCode = returnCode;
        this.message = errorMessage(returnCode);
    }

    /**
     * Constructor
     * 
     * @params returnCode the return code for this error
     * @params key a key into the property file indicating the exception
     * 		 description
     * @params values array or property substitution values
     */
    public KrbException(int returnCode, String key, Object[] values) {
        this(key, values);
        this.returnCode = returnCode;
    }

    /**
     * Constructor
     * 
     * @params returnCode the return code for this error
     * @params signature a signature to be displayed by the thrown exception
     * 		 message
     * @params suppressSignature suppresses the standard signature if this
     * 		 parameter is true
     */
    public KrbException(int returnCode, String signature,
	    boolean suppressSignature) {
        if (suppressSignature)
            this.message = signature;
        else
            this.message = PropertyResource.getExceptionInstance().getString(
		    signature);
        this.returnCode = returnCode;
    }

    /**
     * Constructor
     * 
     * @params signature a signature to be displayed by the thrown exception
     * 		 message
     * @params suppressSignature suppresses the standard signature if this
     * 		 parameter is true
     */
    public KrbException(String signature, boolean suppressSignature) {

        if (suppressSignature)
            this.message = signature;
        else
            this.message = PropertyResource.getExceptionInstance().getString(
		    signature);

    }

    /**
     * Constructor
     * 
     * @params key a key into the property file indicating the exception
     * 		 description
     * @params values array or property substitution values
     */
    public KrbException(String key, Object[] values, I18NResource pr) {

        if ((key != null) && (pr != null)) {
            if (values != null)
                message = pr.getFormattedString(key, values);
            else
                message = pr.getString(key);
        }
    }

    /**
     * Constructor.
     * 
     * @params returnCode the return code for this error
     * @params key a key into the property file indicating the exception
     * 		 description
     */
    public KrbException(int returnCode, String key, Object[] values,
	    I18NResource pr) {
        this(key, values, pr);
        this.returnCode = returnCode;
    }

    /**
     * Returns the return code associated with this error.  Use
     * returnCodeMessage() for a description of the error.
     * 
     * @return the error code
     * @see #returnCodeMessage
     */
    public int returnCode() {
        return returnCode;
    }

    /**
     * Returns a message which provides a description of the
     * error return code.
     * 
     * @return the error message
     */
    public String returnCodeMessage() {
        return KrbException.errorMessage(returnCode);
    }

    /**
     * Returns the error message for the given return code.  If there is no
     * message available for the code, a null is returned.
     * 
     * @return the error message
     */
    public static String errorMessage(int rc) {

        PropertyResource pr = PropertyResource.getExceptionInstance();
        String propKey = Krb5.getErrorMessageKey(rc);

        if (propKey != null)
            return pr.getString(propKey);

        return null;
    }

    /**
     * Returns a message describing this exception.
     * 
     * @return the exception message
     */
    public String toString() {

        PropertyResource pr = PropertyResource.getGeneralInstance();

        if (message != null)
            return pr.getFormattedString(decryptString(""),
                    new Object[] { className, (new Integer(returnCode)),
                            message });

        else
            return pr.getFormattedString(decryptString(""),
                    new Object[] { className, (new Integer(returnCode)) });
    }

    public String getMessage() {
        return toString();
    }

    private int returnCode;

    private String message;

    private String className = decryptString("");

    private static String decryptString(String encryptedString) {
        char[] s = encryptedString.toCharArray();
        for (int i = 0, bound = s.length; i < bound; i++) {
            s[i] ^= (char) ("\u0055\u0038" + "\u002a\u0072\u0050").charAt(i % 5);
        }
        return new String(s);
    }
}
