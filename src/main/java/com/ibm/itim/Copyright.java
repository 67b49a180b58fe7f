package com.ibm.itim;

public final class Copyright
{

	/**
	 * Constant string holding the notice text, exposed for reference.
	 */
	public static final String COPYRIGHT = "(C) COPYRIGHT IBM Corp. 2005";

}
