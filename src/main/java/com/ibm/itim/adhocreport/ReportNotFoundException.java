package com.ibm.itim.adhocreport;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * ReportNotFoundException is thrown when an AdHoc report is not found.
 * 
 */
public class ReportNotFoundException extends ITIMException
{
	/**
	 * Parameterized constructor
	 *           
	 * @param tokenValues
	 * @param throwable
	 */
	public ReportNotFoundException(Object[] tokenValues, Throwable throwable)
	{
		// All constructors share the one message key errMsg and differ only in tokens and cause.
		super(errMsg, tokenValues, throwable);
	}
	
	/**
	 * Default contstructor
	 */
	public ReportNotFoundException()
	{
		super(errMsg, null);
	}
	
	/**
	 * Constructor
	 */
	public ReportNotFoundException(Throwable e)
	{
	    // The cause is used without a check, so a null argument throws NullPointerException here.
	    super(errMsg, new Object[] {e.getMessage()}, e);
	}
	
	/**
	 * Creates a ReportNotFoundException using the arguments.
	 *            
	 * @param throwable
	 * @return The ReportNotFoundException object
	 */
	public static ReportNotFoundException wrapReportNotFoundException(Exception throwable)
	{
		// Token values come from StandardExceptionParameters built from the wrapped exception,
		// which is also kept as the cause.
		StandardExceptionParameters parameters =
			new StandardExceptionParameters(throwable);
		
		return new ReportNotFoundException(parameters.getTokens(), throwable);
	}
	
	private static String errMsg = "com.ibm.itim.adhocreport.REPORT_NOT_FOUND";
}
