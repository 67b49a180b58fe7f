package com.ibm.itim.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * Base class for all responses to operations.
 * 
 * 
 */
public class Response extends I18NMessage implements Serializable {

    protected boolean status = true; // Default status is true
    // Result
    protected Object result;

    // Message catalog fields
    protected Object[] messageTokenValues = null;

    /**
     * An empty id makes getMessage return an empty string rather than any bundle text.
     */
    protected String resourceBundleMessageId = "";

    /**
     * -1 means no request id was given.
     */
    protected long reqID = -1;

    /**
     * Don't want to use message catalog: result only
     */
    public Response(boolean status) {
        this(I18NMessage.ERRORMESSAGES_BUNDLE, null, status);
    }

    public Response(Object result, boolean status) {
        this(I18NMessage.ERRORMESSAGES_BUNDLE, result, status);
    }

    /**
     * A response with a request id.
     * @param reqID
     * @param result
     * @param status
     */
    public Response(long reqID, Object result, boolean status) {
        this(I18NMessage.ERRORMESSAGES_BUNDLE, result, status);
        this.reqID = reqID;
    }

    public Response(String resourceType, Object result, boolean status) {
        // Response extends I18NMessage, so the bundle is loaded here with the default locale.
        super(resourceType);
        this.result = result;
        this.status = status;
    }

    public Object getResult() {
        return result;
    }

    // Setter for result
    public void setResult(Object propValue) {
        result = propValue;
    }

    // Getter for status
    public boolean getStatus() {
        return status;
    }

    // Setter for status
    public void setStatus(boolean propValue) {
        status = propValue;
    }

    public String toString() {
        return super.toString();
    }

    public String getResourceBundleMessageId() {
        return resourceBundleMessageId;
    }

    public void setResourceBundleMessageId(String propValue) {
        resourceBundleMessageId = propValue;
    }

    public Object[] getMessageTokens() {
        return messageTokenValues;
    }

    public void setMessageTokens(Object[] array) {
        messageTokenValues = array;
    }

    // Returns the message associated with the ResourceBundleMessageId, localized
    // with the locale of this instance.
    public String getMessage() {
        String id = getResourceBundleMessageId();
        int i = 0;

        if (id != null && id.length() > 0) {
            Object[] tokens = getMessageTokens();
            if (tokens == null) {
                // The cast to Object[] selects the token overload rather than the int options
                // overload.
                return getMessage(id, (Object[]) null);
            }
            String[] tokenMessage = new String[tokens.length];

            for (i = 0; i < tokens.length; i++) {
                // Each token is first looked up as a key by its text, so a number or other
                // object is looked up (and shown) as its string value.
                tokenMessage[i] = getMessage(String.valueOf(tokens[i])); // Try to get a value from this bundle
            }

            // The translated tokens are looked up again as keys during formatting before being
            // substituted.
            return getMessage(id, tokenMessage);
        }

        return "";
    }

    public String getMessage(Locale locale) {
        String id = getResourceBundleMessageId();
        int i = 0;

        if (id != null && id.length() > 0) {
            Object[] tokens = getMessageTokens();
            if (tokens == null) {
                return getMessage(locale, id, null);
            }
            String[] tokenMessage = new String[tokens.length];

            for (i = 0; i < tokens.length; i++) {
                // Same token handling as getMessage(), but with the given locale for every lookup.
                tokenMessage[i] = getMessage(locale, String.valueOf(tokens[i])); // Try to get a value from this bundle
            }

            return getMessage(locale, id, tokenMessage);
        }

        return "";
    }

    public void setRequestID(long reqID) {
        this.reqID = reqID;
    }

    public long getRequestID() {
        return this.reqID;
    }
}
