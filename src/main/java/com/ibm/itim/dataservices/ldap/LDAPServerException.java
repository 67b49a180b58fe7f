package com.ibm.itim.dataservices.ldap;

public class LDAPServerException  extends Exception
{
    /**
     * Construct an Exception with an error message.
     * @param s a String with an error message.
     */
    public LDAPServerException(String s)
    {
    	super(s);
    }

    /**
     * Construct an Exception with an error message.
     * @param s a String with an error message.
     * @param t a Throwable object with root exception.
     */
    public LDAPServerException(String s, Throwable t){
    	super(s);
    	// The cause is kept only here and not passed to super, so getCause() returns null and
    	// printed stack traces omit it.
    	rootException = t;
    }
    /** 
	 * Returns the root exception if this Exception was caused by another Throwable, or null 
	 * @return the root exception, or null
	 */
	public Throwable getRootException(){
		return rootException;
	}

	private Throwable rootException = null;
	
}
