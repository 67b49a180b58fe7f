package com.ibm.itim.workflow.engine;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A WorkItemManagerException is raised by the work item manager and may wrap
 * the exception that caused it.
 *
 */
public class WorkItemManagerException extends ITIMException
{
	/**
	 * Shared key prefix; the potential owner code below starts with this same prefix.
	 */
	public static final String PACKAGE_PREFIX_KEY = "com.ibm.itim.workflow.";
	
    /**
     * The unique workflow error code for "user not a potential owner" exception.
     */
    public static final String USER_NOT_POTENTIAL_OWNER = "com.ibm.itim.workflow.USER_NOTA_POTENTIAL_OWNER";

    /**
     * tokenValues fill placeholders in the message named by msg; _throwable may be null when
     * nothing is wrapped.
     */
    public WorkItemManagerException( String msg, Object[] tokenValues, Throwable _throwable )
    {
        super( msg, tokenValues, _throwable );
    }
    
    /**
     * Creates a new WorkItemManagerException with no nested exception.
     */
    public WorkItemManagerException( String s, Object[] tokenValues )
    {
        this( s, tokenValues, null );
    }


    /**
     * Creates a new WorkItemManagerException with no nested exception and no extra information.
     */
    public WorkItemManagerException( String s )
    {
        this( s, null, null );
    }


    /**
     * Prints the stack trace information
     */
    public void printStackTrace()
    {
        super.printStackTrace();
    }


    /**
     * Prints the stack trace information by the given printstream
     */
    public void printStackTrace( PrintStream ps )
    {
        super.printStackTrace( ps );
    }


    /**
     *  Prints a stack trace using the given PrintWriter.
     */
    public void printStackTrace( PrintWriter pw )
    {
        super.printStackTrace( pw );
    }

    /**
     * Wraps the given exception in a WorkItemManagerException.
     *
     * @param e the exception to wrap.
     *
     * @return a WorkItemManagerException containing the cause exception e.
     */
    public static WorkItemManagerException wrapException( Exception e )
    {
        // The message id and tokens come from e itself, so the wrapper carries the same message as
        // its cause, and e stays attached for its stack trace.
        StandardExceptionParameters parameters = new StandardExceptionParameters( e );
        return new WorkItemManagerException( parameters.getMessageId(), parameters.getTokens(), e );
    }
}
