package com.ibm.itim.workflowextensions;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.XMLExceptionUtil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * An exception thrown by an Extension implementation.
 * <p>
 * The exception message is a message id which is looked up in a resource
 * bundle, together with optional replacement tokens.
 * </p>
 */
public class ExtensionRuntimeException extends RuntimeException {
	/* Label key for localizing "Caused by" strings.
	 **/
	private static final String CAUSED_BY_LABEL = "Caused by:";

	/* Localized "Caused by" string.
	 */
	private static final String CAUSED_BY;
	 static {
		// Resolved once when the class loads; a missing bundle or key falls back to the English
		// label instead of breaking class initialization.
		String causedBy = null;
		// Load the localized "Caused by" string at class initialization time.
		try
		{
			I18NMessage i18nMsg = new I18NMessage(Locale.getDefault(),
							  "Labels");
			causedBy = i18nMsg.getMessage(CAUSED_BY_LABEL);
		} catch (Exception e)
		{
			// If for some reason the localization code is unable
			// to find the localized "Caused by" string, use the
			// hard-coded English default value for the label.
			causedBy = CAUSED_BY_LABEL;
		} finally
		{
			// Assigned in finally so the final field is set exactly once on every path through the
			// try.
			CAUSED_BY = causedBy;
		}
	}
	
	private Throwable throwable;

	protected Object[] tokenValues = null;

	/**
	 * Constructor.
	 *
	 * @param errorCode
	 *            - a standard message id
	 * @param tokens
	 *            - an array of tokens to use in formatting the message. If null is
	 *            passed, the <code>errorCode</code> should correspond to a message
	 *            with no replacement tokens.
	 *
	 * @param throwable
	 *            - the preceding exception.
	 */
	public ExtensionRuntimeException(String errorCode, Object tokens[],
			Throwable throwable) {
		// The message id is stored as the superclass message, so super.getMessage() returns the
		// raw id while getMessage() returns the localized text.
		super(errorCode);
		// May be null, in which case the message id should name a message with no replacement
		// tokens.
		tokenValues = tokens;
		// Kept in a separate field rather than passed to the superclass as its cause, which is why
		// the printStackTrace overloads print it themselves.
		this.throwable = throwable;
	}

	/**
	 * Constructor.
	 *
	 * @param errorCode
	 *            - a standard message id
	 * @param tokens
	 *            - an array of tokens to use in formatting the message. If null is
	 *            passed, the <code>errorCode</code> should correspond to a message
	 *            with no replacement tokens.
	 */
	public ExtensionRuntimeException(String errorCode, Object tokens[]) {
		this(errorCode, tokens, null);
	}

	/**
	 * @return The standard message id associated with this exception.
	 */
	public String getMessageId() {
		return super.getMessage();
	}

	/**
	 * @return A list of the tokens, if any, for this exception. These are the
	 *         values that will be inserted into the standard message. These values
	 *         should be localized before displaying to user.
	 */
	public Object[] getTokens() {
		return tokenValues;
	}

	/**
	 * Returns a text description of the exception for the default locale.
	 *
	 * @return String description of this exception.
	 */
	public String getMessage() {
		return getMessage(Locale.getDefault());
	}

	/**
	 * @param locale
	 *            - the locale for which we want to acquire the described message.
	 * @return String description of this exception for the requested locale.
	 */
	public String getMessage(final Locale locale) {
		I18NMessage i18nMsg = new I18NMessage(locale, "tmsMessages");
		// A new bundle lookup is done on every call, so the text follows the locale passed in
		// rather than the one in force when the exception was created.
		return i18nMsg.getMessage(super.getMessage(), tokenValues);
	}

	/**
	 * @return the underlying exception, if any.
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Prints this exception's stack trace to System.err.
	 */
	public void printStackTrace() {
		super.printStackTrace();

		// The nested trace follows the localized "Caused by" label only when a preceding exception
		// was supplied.
		if (throwable != null) {
			System.err.println(CAUSED_BY);
			throwable.printStackTrace();
		}
	}

	/**
	 * Prints this exception's stack trace to a print stream.
	 * 
	 * @param ps
	 *            print stream
	 */
	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);

		if (throwable != null) {
			ps.println(CAUSED_BY);
			throwable.printStackTrace(ps);
		}
	}

	/**
	 * Prints this exception's stack trace to a print writer.
	 * 
	 * @param pw
	 *            print writer
	 */
	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);

		if (throwable != null) {
			pw.println(CAUSED_BY);
			throwable.printStackTrace(pw);
		}
	}

	/**
	 * Returns this exception as an XML string.
	 *
	 * @return XML representation of this exception instance
	 */
	public String toXML() {
		// Uses the raw message id and tokens, not localized text, so the XML can be localized
		// later by its reader.
		return XMLExceptionUtil.toXML(super.getMessage(), tokenValues);
	}

	/**
	 * Wraps the given exception in an extension exception, taking the message
	 * id and tokens from it.
	 * 
	 * @param e
	 *            the exception to wrap
	 * @return ExtensionRuntimeException
	 */
	public static ExtensionRuntimeException wrapException(Throwable e) {
		// The message id and tokens come from the wrapped exception, and the exception itself is
		// kept as the preceding throwable.
		StandardExceptionParameters params = new StandardExceptionParameters(e);
		return new ExtensionRuntimeException(params.getMessageId(),
				params.getTokens(), e);
	}
}
