package com.ibm.itim.remoteservices.exception;

import com.ibm.itim.exception.ITIMException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Checked exception for use by the Remote Service Framework.
 * <p/>
 * Used to indicate unexpected translation errors as well as function specific
 * exception handling (see the RDI and Identity RGSs.)
 * <p/>
 * Subclasses and subclass constructors should only relate to handling classes
 * that represent distinct (different) Group of error types that are specific to
 * a particular RemoteService implementation. For example, RDI Services should
 * extend this exception for RDI specific error handling.
 * 
 * 
 */
public class RemoteServicesException extends ITIMException {

    /**
     * String used to describe errors that should not normally occur.
     */
    private static final String UNEXPECTED_REMOTE_ERROR = "com.ibm.itim.remoteservices.exception.UNEXPECTED_REMOTE_ERROR";

    // used for printStackTrace
    private static final String CAUSED_BY = "Caused by:";

    // all possible characters used in the constructions of error
    private static final String LANGLE = "<";

    private static final char RANGLE = '>';

    private static final char SPACE = ' ';

    private static final char EQUALS = '=';

    private static final char DQUOTE = '"';

    private static final char SLASH = '/';

    // static strings used to build error xml doc.
    private static final String MESSAGE_TAG = "Message";

    private static final String TOKEN_TAG = "Token";

    private static final String ID_TAG = "Id";

    private static final String TOKEN_ID_TAG = "tokenValue";

    /**
     * Constructs a new <code>RemoteServicesException</code> using the supplied
     * message.
     * 
     * @param msg
     *            the message to be used for this exception
     */
    public RemoteServicesException(String msg) {
        super(msg, null);
    }

    /**
     * Constructs a new <code>RemoteServicesException</code> using the supplied
     * resource bundle message and message catalog tokens.
     * 
     * @param key
     *            the ID used to retrieve message text from a message catalog
     * @param lcltoks
     *            optional local tokens whose values are inserted into the
     *            message, if <code>null</code> is specified there are no local
     *            tokens
     */
    public RemoteServicesException(String key, Object[] lcltoks) {
        super(key, lcltoks);
    }

    /**
     * Constructs a new <code>RemoteServicesException</code> using the supplied
     * message and cause.
     * 
     * @param msg
     *            the message to be used for this exception
     * @param orginalException
     *            the cause
     */
    public RemoteServicesException(String msg, Throwable orginalException) {
        super(msg, null, orginalException);
    }

    /**
     * Constructs a new <code>RemoteServicesException</code> using the supplied
     * resource bundle message, message catalog tokens and Throwable exception.
     * 
     * @param key
     *            the ID used to retrieve message text from a message catalog
     * @param lcltoks
     *            optional local tokens whose values are inserted into the
     *            message, if <code>null</code> is specified there are no local
     *            tokens
     * @param orginalException
     *            the cause of this exception.
     */
    public RemoteServicesException(String key, Object[] lcltoks, Throwable orginalException) {
        super(key, lcltoks, orginalException);
    }

    /**
     * Constructs a new <code>RemoteServicesException</code> using the supplied
     * resource bundle message, message catalog tokens and Throwable exception.
     * 
     * 
     * @param key
     *            the ID used to retrieve message text from a message catalog
     * @param lcltoks
     *            optional local tokens whose values are inserted into the
     *            message
     * @param orginalException
     *            the cause of this exception.
     */
    public RemoteServicesException(String key, Collection lcltoks, Throwable orginalException) {
        // lcltoks must not be null; a null collection throws here, unlike the array form.
        super(key, lcltoks.toArray(), orginalException);
    }

    /**
     * Constructs a new <code>RemoteServicesException</code> using the supplied
     * exception.
     * 
     * @param genericError
     *            the generic error exception
     */
    public RemoteServicesException(Throwable genericError) {
        // The cause's message becomes the single token, and genericError must not be null or this
        // line throws.
        super(UNEXPECTED_REMOTE_ERROR, new Object[] { genericError.getMessage() }, genericError);
    }

    /**
     * Returns the message tokens as a collection, empty if there are none.
     */
    public Collection getErrorMessageArgs() {
        // Never returns null; an absent token array yields an empty Vector, so callers need not
        // check.
        Object[] tokens = super.getTokens();
        Vector args = null;

        if (tokens != null) {
            // Sized to the token count to avoid regrowth while copying.
            args = new Vector(tokens.length);

            for (int i = 0; i < tokens.length; i++) {
                args.add(tokens[i]);
            } // end for
        } else {
            args = new Vector();
        }

        return args;
    }

    /**
     * Returns the message id and its tokens formatted as an XML fragment.
     */
    public String getXMLFormattedMessage() {
        // Builds the opening tag, for example <Message Id="key">, with the message id written
        // unescaped.
        StringBuffer xml = new StringBuffer(new StringBuffer().append(LANGLE).append(MESSAGE_TAG).append(SPACE).append(
                ID_TAG).append(EQUALS).append(DQUOTE).append(this.getMessageId()).append(DQUOTE).append(RANGLE)
                .toString());

        Collection args = getErrorMessageArgs();

        if (args != null) {
            for (Iterator iter = args.iterator(); iter.hasNext();) {
                Object token = iter.next();
                // A null token is passed on as null rather than the text "null", leaving normalize
                // to decide its output.
                String tokenString = (token != null) ? token.toString() : null;
                // Token values are escaped so quotes or angle brackets in them cannot break the
                // attribute.
                String escapedString = ITIMException.normalize(tokenString, false);
                // Each token becomes a self-closing element, for example <Token
                // tokenValue="abc"/>.
                xml.append(new StringBuffer().append(LANGLE).append(TOKEN_TAG).append(SPACE).append(TOKEN_ID_TAG)
                        .append(EQUALS).append(DQUOTE).append(escapedString).append(DQUOTE)
                        .append(SLASH).append(RANGLE).toString());
            } // end for
        }

        // The closing tag is always appended, so a message with no tokens still yields a
        // well-formed fragment.
        String endTag = new StringBuffer().append(LANGLE).append(SLASH).append(MESSAGE_TAG).append(RANGLE).toString();
        xml.append(endTag);

        return xml.toString();
    }

    /**
     * Prints this <code>RemoteServicesException</code> and its backtrace to the
     * standard error stream.
     */
    public void printStackTrace() {
        // Routed through the PrintStream overload so the nested cause is printed as well.
        printStackTrace(System.err);
    }

    /**
     * Prints this <code>RemoteServicesException</code> and its backtrace to the
     * specified print stream.
     * 
     * @param s
     *            <code>PrintStream</code> to use for output
     */
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        if (getThrowable() != null) {
            // The nested throwable is printed after its own label, following the superclass trace.
            s.println(CAUSED_BY);
            getThrowable().printStackTrace(s);
        }
    }

    /**
     * Prints this <code>RemoteServicesException</code> and its backtrace to the
     * specified print writer.
     * 
     * @param s
     *            <code>PrintWriter</code> to use for output
     */
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        if (getThrowable() != null) {
            // Same order as the PrintStream overload: this exception first, then the label and the
            // cause.
            s.println(CAUSED_BY);
            getThrowable().printStackTrace(s);
        }
    }

}
