package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.XMLExceptionUtil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * The <code>ExtensionRuntimeException</code> class is a special type of
 * runtime exception carrying a message identifier, replacement tokens and
 * the throwable that caused it.
 */
public class ExtensionRuntimeException extends RuntimeException {

	/*
	 * The label for the caused by
	 */
	private static final String CAUSED_BY_LABEL = "Caused by:";

	/*
	 * The caused by exception label
	 */
	private static final String CAUSED_BY;
	static {

		// The label is assigned in finally so the final field is set exactly once. Any failure to
		// read the localized label, of any Exception type, falls back to the literal text.
		String cBy = null;

		try {
			// Get the localized caused by label from the Labels resource bundle
			final I18NMessage i18nMsg = new I18NMessage(Locale.getDefault(),
					"Labels");
			cBy = i18nMsg.getMessage(CAUSED_BY_LABEL);
		} catch (final Exception e) {
			cBy = CAUSED_BY_LABEL;
		} finally {
			CAUSED_BY = cBy;
		}
	}

	/**
	 * The tokens that represent the message parameters.
	 */
	protected Object[] tokenValues = null;

	/**
	 * The throwable that caused this to be thrown
	 */
	private Throwable throwable = null;

	/**
	 * Constructor.
	 * 
	 * @param messageId
	 *            The message identifier.
	 * @param tokenValues
	 *            The replacement token values.
	 * @param throwable
	 *            A throwable that caused this to be thrown for localized
	 *            exception handling.
	 */
	public ExtensionRuntimeException(final String messageId,
			final Object[] tokenValues, final Throwable throwable) {
		// The superclass message holds the message identifier, not readable text. getMessage is
		// overridden to localize it.
		super(messageId);
		this.tokenValues = tokenValues;
		// The cause is kept here rather than passed to the superclass, so getCause does not return
		// it. The printStackTrace overrides print it instead.
		this.throwable = throwable;
	}

	/**
	 * Constructor.
	 * 
	 * @param messageId
	 *            The message identifier.
	 * @param tokenValues
	 *            The replacement token values.
	 */
	public ExtensionRuntimeException(final String messageId,
			final Object[] tokenValues) {
		this(messageId, tokenValues, null);
	}

	/**
	 * Returns the message identifier without the tokens replaced.
	 * 
	 * @return The message identifier.
	 */
	public String getMessageId() {
		// Reads the superclass message directly, bypassing the localizing getMessage override.
		return super.getMessage();
	}

	/**
	 * Returns the tokens that represent the message parameters.
	 */
	public Object[] getTokens() {
		return tokenValues;
	}

	/**
	 * Returns the message in the current locale with the tokens replaced.
	 * 
	 * @return The message in the current locale.
	 */
	public String getMessage() {
		return getMessage(Locale.getDefault());
	}

	/**
	 * Returns the message in the specified locale with the tokens replaced.
	 * 
	 * @param locale
	 *            The locale to use when getting the message.
	 * @return The message in the specified locale.
	 */
	public String getMessage(final Locale locale) {

		// Get the message with the locale
		final I18NMessage i18nMsg = new I18NMessage(locale, "tmsMessages");
		// The text is resolved from the tmsMessages bundle on every call, using the identifier as
		// key and the stored tokens as replacements.
		return i18nMsg.getMessage(super.getMessage(), tokenValues);
	}

	/**
	 * Get the throwable that caused this to be thrown
	 * 
	 * @return The throwable that caused this to be thrown
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Prints this throwable and its backtrace to the standard error stream.
	 * The backtrace of the wrapped throwable is included at the end of this
	 * throwable's backtrace.
	 * 
	 * @see java.lang.Throwable#printStackTrace()
	 */
	public void printStackTrace() {

		// The own trace comes first, then the label, then the cause's full trace.
		super.printStackTrace();
		if (throwable != null) {
			System.err.println(CAUSED_BY);
			throwable.printStackTrace();
		}
	}

	/**
	 * Prints this throwable and its backtrace to the specified print stream.
	 * The backtrace of the wrapped throwable is included at the end of this
	 * throwable's backtrace.
	 * 
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
	 */
	public void printStackTrace(final PrintStream stream) {

		super.printStackTrace(stream);
		if (throwable != null) {
			stream.println(CAUSED_BY);
			throwable.printStackTrace(stream);
		}
	}

	/**
	 * Prints this throwable and its backtrace to the specified print writer.
	 * The backtrace of the wrapped throwable is included at the end of this
	 * throwable's backtrace.
	 * 
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
	 */
	public void printStackTrace(final PrintWriter writer) {

		super.printStackTrace(writer);
		if (throwable != null) {
			writer.println(CAUSED_BY);
			throwable.printStackTrace(writer);
		}
	}

	/**
	 * Returns the message identifier and tokens as an XML representation.
	 * 
	 * @see com.ibm.itim.util.XMLExceptionUtil
	 */
	public String toXML() {

		// Uses the raw identifier and tokens, so the XML does not depend on locale.
		return XMLExceptionUtil.toXML(super.getMessage(), tokenValues);
	}

	/**
	 * Convert a <code>Throwable</code> to the <code>ExtensionRuntimeException</code>
	 * type.
	 * 
	 * @param exception
	 *            The <code>Throwable</code> to be converted.
	 * @return The converted <code>ExtensionRuntimeException</code>.
	 */
	public static ExtensionRuntimeException wrapException(
			final Throwable exception) {
		// The identifier and tokens are derived from the given exception, which is also kept as
		// the cause.
		final StandardExceptionParameters params = new StandardExceptionParameters(
				exception);
		return new ExtensionRuntimeException(params.getMessageId(), params
				.getTokens(), exception);
	}
}
