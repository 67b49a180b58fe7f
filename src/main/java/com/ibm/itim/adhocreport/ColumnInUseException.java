/*
 * ITIMException subtype whose four constructors share the public COLUMN_IN_USE message key, adding
 * token values, a cause, or both.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.exception.ITIMException;

public class ColumnInUseException extends ITIMException
{
   
	public static final String COLUMN_IN_USE = "com.ibm.itim.adhocreport.COLUMN_IN_USE";
	public ColumnInUseException()
    {
		// No token values: null is passed as the token array.
		super(COLUMN_IN_USE, null);
    } 
	
	public ColumnInUseException(Throwable e)
    {
        // The cause's message is the only token.
        super(COLUMN_IN_USE, new Object[] { e.getMessage() }, e);
    }
    
	public ColumnInUseException(Object[] tokenValues)
    {
        super(COLUMN_IN_USE, tokenValues);
    }
	
	public ColumnInUseException(Object[] tokenValues, Throwable throwable)
    {
       super(COLUMN_IN_USE, tokenValues, throwable);
    }
}
