/*
 * Checked exception whose message is the message ID given to it.
 */
package com.ibm.itim.apps.ejb.passwordsynch;

public class SynchException extends Exception
{
	public SynchException( String i_messageID )
	{
		super( i_messageID );
	}
}
