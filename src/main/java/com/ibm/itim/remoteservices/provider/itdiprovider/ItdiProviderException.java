/*
 * Checked exception for the ITDI provider that carries a type string and an integer reason, both
 * set by its single constructor, plus an optional nested exception.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider;

/** ===========================================================================
 * Class          :ItdiProviderException
 * SuperClass     :Exception
 *
 *
 * ===========================================================================
 */
public class ItdiProviderException
    extends Exception {

    /**
     * Fully qualified classname
     */
    public static final String CLASS_NAME = ItdiProviderException.class.getName();

    /* work locations */
    // fields
    Exception nestedException = null;
    /**
     * Package-visible, like the other two fields, so code in the same package can change them
     * after construction.
     */
    String type = null;
    int reason = 0;

    private static final String S_COL = "::";
    private static final String S_NESTEDEXCEPTION = "nestedException=";
    private static final String S_TYPE = "type=";

    /**
     * ********************************************************************
     * ItdiProviderException - public constructor
     * ********************************************************************
     */
    public ItdiProviderException (String type, int reason) {
        // No message is passed to Exception, so getMessage returns null and super.toString yields
        // only the class name.
        super();
        this.type = type;
        this.reason = reason;
    }

    /**
     *
     * @return type
     */
    public String getType() {
        return (type);
        }

    /**
     *
     * @return reason
     */
    public int getReason() {
        return (reason);
        }

    /**
     *
     * @return nestedException
     */
    public Exception getNestedException() {
        // Returns the field as it stands; the constructor leaves it null.
        return (nestedException);
        }

    /**
     *
     * @return String
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
        // For type "X" the result is the class name followed by "::nestedException=nulltype=X";
        // reason is not included.
        sb.append(super.toString() + S_COL);

        // nestedException;
        sb.append(S_NESTEDEXCEPTION + nestedException);
        // type
        sb.append(S_TYPE + type);

        return (sb.toString());
    }
}
