/*
 * Exception derived from ITIMException for attribute parsing failures, optionally carrying token
 * values and a cause.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.exception.ITIMException;

class AttributeParsingException extends ITIMException
{
    public AttributeParsingException(String msg)
    {
    	super(msg, null);
    }

    public AttributeParsingException(String msg, Throwable t)
    {
    	// The cause must not be null here, because its message is read to become the single token
    	// value.
    	super(msg, new Object[] {t.getMessage()}, t);
    }

    public AttributeParsingException(String msg, Object[] tokenValues, Throwable t)
    {
    	super(msg, tokenValues, t);
    }

}
