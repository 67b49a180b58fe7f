package com.ibm.itim.util;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

public class XMLExceptionUtil {

    private static final String LANGLE = "<";

    private static final char RANGLE = '>';

    private static final char SPACE = ' ';

    private static final char EQUALS = '=';

    private static final char DQUOTE = '"';

    private static final char SLASH = '/';

    /**
     * Localizes the message(s) contained in the given XML fragment.
     * 
     * @param xmlStr
     *            the XML message fragment
     * @param loc
     *            the desired Locale. May be <code>null</code> for default Locale.
     * @return the localized message
     */
    public static String localize(String xmlStr, Locale loc) {
        String resourceBoundleFile = "tmsMessages";
        String message = null;
        I18NMessage i18nMessage = new I18NMessage();

        try {

            SystemLog.getInstance().logDebug(XMLExceptionUtil.class.getName(),
                    new StringBuffer().append("[localize]String:").append(xmlStr).toString());
            // The fragment is wrapped in a single root element so that several sibling Message
            // elements form one well-formed document.
            ExceptionSAXParser excSaxPaser = new ExceptionSAXParser(new StringBuffer().append(
                    "<MESSAGES>").append(xmlStr).append("</MESSAGES>").toString());
            Collection messages = excSaxPaser.getMessages();
            Iterator e = messages.iterator();
            StringBuffer strBuffer = new StringBuffer(1000);
            boolean isFirst = true;

            while (e.hasNext()) {
                com.ibm.itim.util.Message msg = (com.ibm.itim.util.Message) e.next();
                String key = msg.getKey();

                SystemLog
                        .getInstance()
                        .logDebug(
                                XMLExceptionUtil.class.getName(),
                                new StringBuffer().append("[localize]Message Key:").append(key)
                                        .toString());

                List tokenList = msg.getTokenList();

                // An empty key produces an empty message, which the length check below then skips.
                // A key missing from the bundle is handled by I18NMessage.
                message = key.length() > 0 ? i18nMessage.getMessage(loc, resourceBoundleFile, key,
                        tokenList.toArray()) : "";
                message = message.trim();

                if ((message != null) && (message.length() > 0)) {

                    if (isFirst) {
                        isFirst = false;
                        strBuffer.append(message);
                    } else {
                        // Localized messages are joined with a comma and no space. For example "A"
                        // and "B" become "A,B".
                        strBuffer.append(new StringBuffer().append(",").append(message).toString());
                    }
                }

            }
            return strBuffer.toString();

        } catch (SAXException e) {
            SystemLog.getInstance().logWarning(XMLExceptionUtil.class.getName(),
                    "[localize]Invalid XML syntax", e);
            // If the text is not parseable XML, the whole input string is used as the message key.
            return i18nMessage.getMessage(loc, resourceBoundleFile, xmlStr, null);
        } catch (IOException e) {
            SystemLog.getInstance().logWarning(XMLExceptionUtil.class.getName(),
                    "[localize]IO Failure", e);

            return i18nMessage.getMessage(loc, resourceBoundleFile, xmlStr, null);
        }
    }

    /**
     * Converts an exception message to an XML-formatted string. XML syntax must follows the
     * following DTD:
     * 
     * <pre>
     *    &lt;!ELEMENT Message (Token)&gt;
     *    &lt;!ATTLIST Message Id CDATA #REQUIRED&gt;
     *    &lt;!ELEMENT Token EMPTY&gt;
     *    &lt;!ATTLIST Token tokenValue CDATA #REQUIRED&gt;
     * </pre>
     * 
     * @param msgID
     *            the message ID
     * @param tokenValues
     *            an array of token values
     * 
     * @return A <code>String</code> of the XML representation of the message, or
     *         <code>null</code> if the message ID is null or empty.
     */
    public static String toXML(String msgID, Object[] tokenValues) {

        if ((msgID == null) || (msgID.length() <= 0)) {
            return null;

        } else {
            // This writes spaces around "=", while getXMLFormattedMessage does not. Both forms are
            // valid XML attributes.
            String msg = new StringBuffer().append("<Message Id = \"").append(
                    XMLUtil.normalize(msgID, false)).append("\">").toString();

            if (tokenValues != null) {

                for (int i = 0; i < tokenValues.length; i++) {
                    // Null tokens are passed to normalize as null. The second argument is true
                    // here and false in getXMLFormattedMessage, so the two builders may escape
                    // tokens differently.
                    String parameter = tokenValues[i] == null ? null : tokenValues[i].toString();
                    msg = new StringBuffer().append(msg).append("  <Token tokenValue = \"").append(
                            XMLUtil.normalize(parameter, true)).append("\" />").toString();
                }
            }

            msg = new StringBuffer().append(msg).append("</Message>").toString();

            return msg;
        }
    }

    /**
     * Builds the XML message for the given key and token values.
     * 
     * @param key
     *            the message key
     * @param errorMessageArgs
     *            the token values, may be <code>null</code>
     * @return the XML message, or <code>null</code> if the key is null or empty
     */
    public static String getXMLFormattedMessage(String key, Collection errorMessageArgs) {

        if ((key == null) || (key.length() <= 0)) {
            return null;
        } else {
            SystemLog.getInstance().logDebug(
                    XMLExceptionUtil.class.getName(),
                    new StringBuffer().append("[getXMLFormattedMessage] key: ").append(key)
                            .toString());

            StringBuffer xml = new StringBuffer(new StringBuffer().append("<Message Id=\"").append(
                    XMLUtil.normalize(key, false)).append(DQUOTE).append(RANGLE).toString());

            // Only add in the MessageArgs
            // if they were supplied.
            if (errorMessageArgs != null) {
                Iterator iter = errorMessageArgs.iterator();

                while (iter.hasNext()) {
                    // Each argument is cast to String, so a non-String element throws
                    // ClassCastException.
                    String tokenString = (String) iter.next();
                    SystemLog
                            .getInstance()
                            .logDebug(
                                    XMLExceptionUtil.class.getName(),
                                    new StringBuffer().append(
                                            "[getXMLFormattedMessage] tokenString: ").append(
                                            tokenString).toString());

                    // " is a XML Special Char. and must be expanded
                    // out before being placed in the xml.
                    xml.append(new StringBuffer().append("<Token tokenValue=\"").append(
                            XMLUtil.normalize(tokenString, false)).append(DQUOTE).append(SLASH)
                            .append(RANGLE).toString());
                }
            }

            xml.append("</Message>");

            SystemLog.getInstance().logDebug(
                    XMLExceptionUtil.class.getName(),
                    new StringBuffer().append("[getXMLFormattedMessage] xml.toString(): ").append(
                            xml.toString()).toString());

            return xml.toString();
        }
    }

    public static String format(String message) {
        // Any text that already contains "Message" anywhere is treated as XML and returned
        // unchanged. Other text becomes the Id of a new Message that has no tokens. A null message
        // throws NullPointerException.
        if (message.indexOf("Message") != -1) {
            return message;
        } else {
            return getXMLFormattedMessage(message, new ArrayList());
        }
    }
}
