/*
 * Checked exception carrying an error message, an optional Vector of message arguments, a status
 * code, a reason code and an optional nested exception. The codes start at 2 and 100 until the
 * setters change them. None of the constructors passes a message to Exception, so getMessage()
 * stays null and callers read getErrorMessage() or toString() instead.
 */
package com.ibm.di.exception;

import java.io.Serializable;
import java.util.Vector;

/*************************************************************
 * This object is the generic class for all exceptions
 * thrown by Sync Forward Adapter components to indicate various
 * conditions.
 *
 */
public class AdaptersException extends Exception implements Serializable{


    /**
     * Wraps each part in angle brackets inside an outer pair; with default codes and message "x"
     * the result is
     * <<com.ibm.di.exception.AdaptersException><statusCode=2><reasonCode=100><x><null>>.
     */
    public  String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "<" );
        sb.append( "<" +getClass().getName()+ ">" );
        sb.append( "<statusCode=" +this.statusCode+ ">" );
        sb.append( "<reasonCode=" +this.reasonCode+ ">" );
        sb.append( "<" +this.errorMessage+ ">" );
        sb.append( "<" +this.errorMessageArgs+ ">" );
        sb.append( ">" );
        return sb.toString();
    }

    public AdaptersException () {
        super();
        errorMessage = "";
    }

    public AdaptersException(String errmsg ) {
        super();
        errorMessage = errmsg;
    }

    /**
     * Stores the cause without the Serializable check that setNestedException applies, and leaves
     * errorMessage null rather than empty.
     */
    public AdaptersException(Exception stackExp ) {
        super();
        nestedException = stackExp;
    }
    
    public String getExceptionType() { return this.getClass().getName(); }

    public String getErrorMessage() { return errorMessage; }
    public Vector getErrorMessageArgs() { return errorMessageArgs; }
    public int getReasonCode() { return reasonCode; }
    public int getStatusCode() { return statusCode; }
    public void setErrorMessage( String msg ) { errorMessage = msg; }
    public void setErrorMessageArgs( Vector msgArgs ) { errorMessageArgs = msgArgs; }
    public void setReasonCode( int code ) { reasonCode = code; }
    public void setStatusCode( int code ) { statusCode = code;  }

    public Exception getNestedException() {
        return nestedException;
    }

    /**
     * A null argument is ignored and any earlier nested exception is kept; otherwise the exception
     * is stored only if its class is assignable to java.io.Serializable, whose Class is looked up
     * once and cached in serializableClass.
     */
    public void setNestedException(Exception e) {

        if( (e != null) && (((serializableClass == null) ? (serializableClass = classForName("java.io.Serializable")) : serializableClass).isAssignableFrom(e.getClass())) )
            nestedException = e;
    }

    /**
     * Turns a failed lookup into NoClassDefFoundError, an unchecked error, so callers need no try
     * block.
     */
    static Class classForName( String  p_name ) {
        try {
           return Class.forName(p_name);
        }
        catch( ClassNotFoundException  ex ) {
           throw  new  NoClassDefFoundError( ex.getMessage() );
        }
    }

    /** Error message associated with exception */
    protected String errorMessage = null;

    /** Args for the error message associated with exception */
    protected Vector errorMessageArgs = null;

    /** Status code from reason code */
    int statusCode = 2;

    /** Reason code associated with exception */
    int reasonCode = 100;

    /** A reference to a nested Exception */
    private Exception nestedException;
    static Class serializableClass;
}
