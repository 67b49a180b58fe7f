/*
 * Turns any Throwable into a message id and a token array for the logger and for localized
 * messages. The constructor passes the exception to setException, which dispatches on type, either
 * directly or through one helper per exception family. EJBException and InvocationTargetException
 * wrappers are unwrapped recursively, so the innermost recognised cause decides the result. The
 * outcome is kept in msgId and tokens, which the getters return and getMessage formats.
 * logException builds an instance and logs it in one call.
 */
package com.ibm.itim.util;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.exception.ITIMRuntimeException;
import com.ibm.itim.logging.SystemLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.jms.TransactionRolledBackException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.LimitExceededException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.SchemaViolationException;
import javax.transaction.SystemException;
import javax.transaction.TransactionRolledbackException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Standard Exception Parameter Processing helper class.
 * Translates a standard exception object into a message id and tokens
 * suitable for <code>SystemLog.logError(source,method,messageID,tokens)</code>.
 * <br>Usage:<br> 
 *	Code Intercepting exception:<br>
 *		catch (Exception e) {<br>
 *      	// do standard processing of e<br>
 *          StandardExceptionParameters.logException(src,method,e);<br>
 *		}<br>
 *
 * 	StandardExceptionParameters.logException(src,method,Throwable)<br>
 * 		StandardExceptionParameters sep = new StandardExceptionParameters(e);<br>
 * 		SystemLog.logError(source, method, sep.getMessageId(), sep.getTokens());<br> 
 *	</br>
 * 
 */

public class StandardExceptionParameters {

	/**
	 * Message ids used as resource keys. Several exception types share one key, so the message
	 * template for a key must accept every token layout assigned to it below.
	 */
	static public final String EJB_EXCEPTION = "standardException.ejbException";
	static public final String RUNTIME_EXCEPTION = "standardException.runtimeException";
	static public final String FILE_NOT_FOUND = "standardException.fileNotFoundException";

	static public final String JMS_EXCEPTION = "standardException.JMSException";
	static public final String IO_EXCEPTION = "standardException.ioException";
	static public final String SQL_EXCEPTION = "standardException.sqlException";

	static public final String SAX_PARSE_EXCEPTION = "standardException.saxParseException";
	static public final String SAX_EXCEPTION = "standardException.saxException";
	static public final String INVOCATION_TARGET_EXCEPTION = "standardException.invocationTargetException";

	static public final String SYSTEM_EXCEPTION = "standardException.systemException";
	static public final String CREATE_EXCEPTION = "standardException.createException";
	static public final String FINDER_EXCEPTION = "standardException.finderException";
	static public final String REMOVE_EXCEPTION = "standardException.removeException";

	/**
	 * JNDI ids chosen in setNamingException. Subclasses of a listed naming type take that type's
	 * id.
	 */
	static public final String JNDI_COMMUNICATION_EXCEPTION = "standardException.jndiCommunicationException";
	static public final String JNDI_CONFIGURATION_EXCEPTION = "standardException.jndiConfigurationException";
	static public final String JNDI_LIMIT_EXCEEDED = "standardException.jndiLimitExceeded";
	static public final String JNDI_SCHEMA_VIOLATION = "standardException.jndiSchemaViolation";
	static public final String JNDI_OBJECT_VIOLATION = "standardException.jndiObjectViolation";
	static public final String JNDI_SERVICE_UNAVAILABLE = "standardException.jndiServiceUnavailable";
	static public final String JNDI_EXCEPTION = "standardException.jndiException";

	static public final String TRANSACTION_ROLLEDBACK = "standardException.transactionRolledBackException";
	static public final String REMOTE_EXCEPTION = "standardException.remoteException";
	static public final String UNKNOWN_EXCEPTION = "standardException.unknownException";
	static public final String USER_DEFINED_ERROR = "standardException.userDefinedError";
	static public final String JDBC_CONNECT_ERROR = "standardException.jdbcConnectException";

	/**
	 * One shared logger, obtained when the class is loaded and used only by logException.
	 */
	private final static SystemLog messageLogger = SystemLog.getInstance();
	/**
	 * Set by setException during construction, since every branch and helper assigns both fields.
	 * It may still hold null if an ITIM exception reports no id.
	 */
	private String msgId = null;
	/**
	 * The layout depends on the branch taken: a single exception object, a single message string,
	 * or a fixed sequence such as the SQL and SAX cases.
	 */
	private Object[] tokens = null;

	///////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor to format Standard Exceptions
	 * @param e - the standard exception object thrown
	 */
	public StandardExceptionParameters(Throwable e) {
		 // The work is done once here, and the instance has no setters afterwards.
		 setException(e);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// Main controller for Messages Id and Tokens based on standard exception type
	///////////////////////////////////////////////////////////////////////////////////////
	private void setException(Throwable e) {
		// Order matters: a type tested earlier takes precedence over any supertype tested later.
		// For example, ITIM exceptions are checked before the general RuntimeException branch.
		if ( e instanceof ITIMException ) {
			// ITIM exceptions already carry their own id and tokens, which are taken as they are.
			msgId = ((ITIMException)e).getMessageId();
			tokens = ((ITIMException)e).getTokens();
		} else if ( e instanceof ITIMRuntimeException ) {
			msgId = ((ITIMRuntimeException)e).getMessageId();
			tokens = ((ITIMRuntimeException)e).getTokens();
		} else if ( e instanceof RuntimeException ) {
			// RuntimeException is tested before the checked families, and EJBException, a
			// RuntimeException, is handled inside this branch.
			setRuntimeException((RuntimeException)e);
		} else if ( e instanceof JMSException ) {
			setJMSException((JMSException)e);
		} else if ( e instanceof NamingException ) {
			setNamingException((NamingException)e);
		} else if ( e instanceof RemoteException ) {
			setRemoteException((RemoteException)e);
		} else if ( e instanceof IOException ) {
			setIOException((IOException)e);
		} else if ( e instanceof SAXException ) {
			setSAXException((SAXException)e);
		} else if ( e instanceof InvocationTargetException ) {
			setInvocationTargetException((InvocationTargetException)e);
		} else if ( e instanceof SQLException ) {
			SQLException sqlException = (SQLException)e;
			msgId = SQL_EXCEPTION;
			// Token order is error code (boxed), SQL state (may be null), then message, and the
			// SQL_EXCEPTION template must follow it.
			tokens = new Object[] {
				new Integer(sqlException.getErrorCode()),
				sqlException.getSQLState(),
				sqlException.getMessage()};
		} else if ( e instanceof SystemException ) {
			msgId = SYSTEM_EXCEPTION;
			tokens = new Object[] { e };
		} else if ( e instanceof CreateException ) {
			msgId = CREATE_EXCEPTION;
			tokens = new Object[] { e };
		} else if ( e instanceof FinderException ) {
			msgId = FINDER_EXCEPTION;
			tokens = new Object[] { e };
		} else if ( e instanceof RemoveException ) {
			msgId = REMOVE_EXCEPTION;
			tokens = new Object[] { e };
		} else {
			// Any type not matched above ends here, with the whole exception as its only token.
			msgId = UNKNOWN_EXCEPTION;
			tokens = new Object[] { e };
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// translate RuntimeException objects
	///////////////////////////////////////////////////////////////////////////////////////
	private void setRuntimeException(RuntimeException e) {
		if (e instanceof EJBException) {
			Exception causedBy = ((EJBException) e).getCausedByException();
			if (causedBy != null) {
				// Recursing overwrites both fields with the cause's mapping. For example, an
				// EJBException wrapping a SQLException yields SQL_EXCEPTION with the code, state
				// and message of the inner exception.
				setException(causedBy);
			} else {
				msgId = EJB_EXCEPTION;
				tokens = new Object[] { e };
			}
		} else {
			msgId = RUNTIME_EXCEPTION;
			tokens = new Object[] { e };
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// translate JMS exception objects
	///////////////////////////////////////////////////////////////////////////////////////
	private void setJMSException ( JMSException e ) {
		// The JMS rollback type shares its id with the transaction rollback handled in
		// setRemoteException.
		if (e instanceof TransactionRolledBackException) {
			msgId = TRANSACTION_ROLLEDBACK;
		} else {
			msgId = JMS_EXCEPTION;
		}
		// Both JMS ids take only the message text, not the exception object.
		tokens = new Object[] { e.getMessage() };
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// translate IO Exceptions
	///////////////////////////////////////////////////////////////////////////////////////
	private void setIOException(IOException e) {
		if (e instanceof FileNotFoundException) {
			msgId = FILE_NOT_FOUND;
			// FileNotFoundException is a subclass of IOException, so it is tested first, and it
			// passes its message text instead of the exception.
			tokens = new Object[] { e.getMessage()};
		} else {
			msgId = IO_EXCEPTION;
			tokens = new Object[] { e };
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// translate SAX_PARSE_EXCEPTION 
	///////////////////////////////////////////////////////////////////////////////////////
	private void setSAXException(SAXException e) {
		if (e instanceof SAXParseException) {
			SAXParseException saxParseException = (SAXParseException) e;
			msgId = SAX_PARSE_EXCEPTION;
			// SAX reports -1 for an unknown line or column, and that value is passed through as a
			// token unchanged.
			Integer colNumber =
				new Integer(saxParseException.getColumnNumber());
			Integer lineNumber =
				new Integer(saxParseException.getLineNumber());
			// Prefers the public id and falls back to the system id. Both may be null, which gives
			// a null first token.
			String identifier =
				(saxParseException.getPublicId() == null)
					? saxParseException.getSystemId()
					: saxParseException.getPublicId();
			// Token order is identifier, line, column, message.
			tokens = new Object[] {
				identifier,
				lineNumber,
				colNumber,
				saxParseException.getMessage()};
		} else {
			msgId = SAX_EXCEPTION;
			tokens = new Object[] { e };
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// translate InvocationTargetException
	///////////////////////////////////////////////////////////////////////////////////////
	private void setInvocationTargetException(InvocationTargetException e) {
		Throwable targetException = e.getTargetException();
		if (targetException != null) {
			// The target's own mapping replaces this wrapper's. For example, a reflective call
			// that threw FileNotFoundException yields FILE_NOT_FOUND.
			setException(targetException);
		} else {
			msgId = INVOCATION_TARGET_EXCEPTION;
			tokens = new Object[] { e};
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// Translate JNDI Exceptions
	///////////////////////////////////////////////////////////////////////////////////////
	private void setNamingException(NamingException e) {
		if (e instanceof CommunicationException) {
			msgId = JNDI_COMMUNICATION_EXCEPTION;
		} else if (e instanceof ConfigurationException) {
			msgId = JNDI_CONFIGURATION_EXCEPTION;
		} else if (e instanceof LimitExceededException) {
			msgId = JNDI_LIMIT_EXCEEDED;
		} else if (e instanceof SchemaViolationException) {
			msgId = JNDI_SCHEMA_VIOLATION;
		} else if (e instanceof AttributeModificationException) {
			msgId = JNDI_SCHEMA_VIOLATION;
		} else if (e instanceof InvalidAttributesException) {
			msgId = JNDI_SCHEMA_VIOLATION;
		} else if (e instanceof ServiceUnavailableException) {
			msgId = JNDI_SERVICE_UNAVAILABLE;
		} else if (e instanceof NameNotFoundException) {
			msgId = JNDI_OBJECT_VIOLATION;
		} else {
			msgId = JNDI_EXCEPTION;
		}
		// Every naming id takes only the explanation, which may be null.
		tokens = new Object[] { e.getExplanation() };
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// translate the RemoteException
	///////////////////////////////////////////////////////////////////////////////////////
	private void setRemoteException(RemoteException e) {
		// TransactionRolledbackException extends RemoteException, so it must be tested before the
		// general remote id is assigned.
		if (e instanceof TransactionRolledbackException) {
			msgId = TRANSACTION_ROLLEDBACK;
		} else {
			msgId = REMOTE_EXCEPTION;
		}
		// The token is the nested detail throwable, which can be null.
		tokens = new Object[] { e.detail };
	}
	/**
	 * returns the messageId to be used in a Resource Bundle
	 * @return msgId
	 */
	public String getMessageId() {
		return msgId;
	}
	/**
	 * return the tokens to be used with the messageID
	 * @return  tokens 
	 */
	public Object[] getTokens() {
		// Returns the array held by this instance, so changes made by a caller are visible to
		// later getMessage calls.
		return tokens;
	}

    /** 
     * Full message can be retrieved using this method.
     * Will look up the corresponding locale specific message.
     *
     * @return String formatted message with the tokens applied.
     */
	public String getMessage() {
	    // Passes a null locale, leaving the choice of locale to I18NMessage.
	    return getMessage(null);
	}
	
    /** 
     * Full message can be retrieved using this method.
     * Will look up the corresponding message for the specified locale.
     *
     * @param locale The locale of the message that is to be formatted 
     * @return String formatted message with the tokens applied.
     */
	public String getMessage(Locale locale) {
	    // Formats the stored id and tokens through I18NMessage. The second argument is always null
	    // here.
	    return I18NMessage.getMessage(locale, null, msgId, tokens);
	}
	
	/*
	 * Static convenience method to log exceptions 
	 */
	public final static void logException(Object src, String methodName, Throwable e){
		// Builds a temporary instance only to read its id and tokens, then hands them to the
		// shared logger as an error.
		StandardExceptionParameters sep = new StandardExceptionParameters(e);
		messageLogger.logError(src,methodName,sep.getMessageId(),sep.getTokens());
	}

}
