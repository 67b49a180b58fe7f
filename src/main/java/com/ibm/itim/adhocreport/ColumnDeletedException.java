/*
 * ITIMException subtype whose three constructors all pass one fixed message key, adding token
 * values, a cause, or both.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.exception.ITIMException;

public class ColumnDeletedException extends ITIMException
{
    private static String errMsg = "com.ibm.itim.adhocreport.COLUMN_DELETED_EXCEPTION";

    public ColumnDeletedException(Object[] tokenValues)
    {
        super(errMsg, tokenValues);
    }

    public ColumnDeletedException(Throwable e)
    {
        // The cause's message becomes the only token value.
        super(errMsg, new Object[] { e.getMessage() }, e);
    }

    public ColumnDeletedException(Object[] tokenValues, Throwable throwable)
    {
       super(errMsg, tokenValues, throwable);
    }

}
