package com.ibm.itim.systemConfig.wf44;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Holds a nested throwable set through the constructor rather than through the standard cause.
 */
public class WorkflowDefinitionException extends Exception
{
	private Throwable throwable;

	/**
	 Initialize this <code>WorkflowDefinitionException</code> with no message or exception parameters
	 */
	public WorkflowDefinitionException()
	{
		// Chains to the two-argument constructor, so the message and nested throwable are both
		// null.
		this(null, null);
	}

	/**
	 Initialize this <code>WorkflowDefinitionException</code> with a message but no exception parameters
	 @param message the part of the message to be included in this exception's message
	 */
	public WorkflowDefinitionException(String message)
	{
		this(message, null);
	}

	/**
	 Initialize this <code>WorkflowDefinitionException</code> with a message and an exception parameter
	 @param message the part of the message to be included in this exception's message
	 @param throwable the nested throwable saved in this exception
	 */
	public WorkflowDefinitionException(String message, Throwable throwable)
	{
		super(message);
		this.throwable = throwable;
	}

	/**
	 Return the nested throwable of this <code>WorkflowDefinitionException</code>.
	 @return the <code>java.lang.Throwable</code> saved in this object, or <code>null</code>
	 if there is none.
	 */
	public Throwable getThrowable()
	{
		return this.throwable;
	}

	/**
	 * Prints a combined stack trace to System.err.
	 */
	public void printStackTrace()
	{
		// The nested trace prints first, then the separator, then this exception's own trace.
		if (null != throwable)
		{
			throwable.printStackTrace();
			System.err.println("------- Nested Within -------");//$NON-NLS-1$
		}
		super.printStackTrace();
	}

	/**
	 * Prints a combined stack trace to a stream
	 * @param s the stream to which the trace is written
	 */
	public void printStackTrace(PrintStream s)
	{
		// Same order as the no-argument version, but written to the given stream.
		if (null != throwable)
		{
			throwable.printStackTrace(s);
			s.println("------- Nested Within -------");//$NON-NLS-1$
		}
		super.printStackTrace(s);
	}

	/**
	 * Prints a combined stack trace to a print writer
	 * @param s the print writer to which the trace is written
	 */
	public void printStackTrace(PrintWriter s)
	{
		// Same order again, written to the given writer.
		if (null != throwable)
		{
			throwable.printStackTrace(s);
			s.println("------- Nested Within -------");//$NON-NLS-1$
		}
		super.printStackTrace(s);
	}

}
