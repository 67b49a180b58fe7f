package com.ibm.tenant;

/** 
 * TenantException.java
 * Generic exception class for all tenant related exceptions. 
 * Each exception is assigned an exception ID.
 */
public class TenantException extends Exception
{
	/**
	 * Codes are grouped by range: 0x0xx general, 0x1xx transactional, 0x2xx datatype.
	 */
	private int	exceptionNumber;
	
	/**
	 * Defined exceptions.
	*/
	public static final int 
		UNIDENTIFIED_FAILURE 				= 0x00,
		METHOD_NOT_IMPLEMENTED 				= 0x01,
		REMOTE_FAILURE 						= 0x02,
		INVALID_OPERATION					= 0x03,
		/** 
		 * Transactional Exceptions 
		 */
		TENANT_DID_NOT_EXIST_BEFORE_UPDATE 	= 0x100,
		TENANT_EXISTED_BEFORE_CREATE 		= 0x101,
		UNABLE_TO_LOAD						= 0x102,
		UNABLE_TO_REMOVE					= 0x103,
		ENTITY_NOT_FOUND					= 0x104,
		ENTITY_CREATE_FAILED				= 0x105,
		/**
		 *  Datatype exceptions.
		 */
		INVALID_IDENTIFIER					= 0x200,
		INVALID_SECRET_OPTION				= 0x201,
		INVALID_ORGNAME 					= 0x202,
		INVALID_GCP 						= 0x203,
		INVALID_BUCKETS						= 0x204,
		INVALID_EMAIL						= 0x205;

	/**
	 * Creates a new exception containing the predefined exception string for
	 * the exception number. The "raw" exception number is also stored as a field.
	 * @param 	exceptionNumber 
	 */
	public TenantException(int exceptionNumber)
	{
		super(getExceptionText(exceptionNumber));
		this.exceptionNumber  = exceptionNumber;
	}
	/**
	 * Creates a new exception containing the predefined exception string for
	 * the exception number with the specified parameter displayed. 
	 * The "raw" exception number is also stored as a field.
	 * @param 	exceptionNumber 
	 * @param	parm1		Exception parameters	
	 */
	public TenantException(int exceptionNumber, String parm1)
	{
		// For example, INVALID_OPERATION with "x" gives "Exception 3: x".
		super(getExceptionText(exceptionNumber) + ": " + parm1);
		this.exceptionNumber = exceptionNumber;
	}
	/**
	 * Creates a new exception containing the predefined exception string for
	 * the exception number with the specified parameters displayed. 
	 * The "raw" exception number is also stored as a field.
	 * @param 	exceptionNumber 
	 * @param	parm1		Exception parameters	
	 * @param	parm2		Exception parameters	
	 */
	public TenantException(int exceptionNumber, String parm1, String parm2)
	{
		// The first parameter is bracketed, so UNABLE_TO_LOAD with "f" and "m" gives "Exception
		// 102[f]: m".
		super(getExceptionText(exceptionNumber) + "[" + parm1 + "]: " + parm2);
		this.exceptionNumber = exceptionNumber;
	}
	/**
	 * getExceptionText - returns a predefined exception string for a given number.
	 * @param 	exceptionNumber 			Number of exception thrown
	 * @return	String				Text associated with specified exception number.
	 */
	public static String getExceptionText(int exceptionNumber)
	{
		// No number has text of its own, so every message is "Exception " plus the number in hex.
		// ENTITY_NOT_FOUND, for instance, gives "Exception 104".
		switch(exceptionNumber)
		{
			default:
				return "Exception " + Integer.toHexString(exceptionNumber);		
		}
	}
}
