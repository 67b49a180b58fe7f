/*
 * Checks that messages stored as XML are localized back to text, and that plain text passes
 * through unchanged.
 */
package com.ibm.itim.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class XMLExceptionUtilTest {

    @Test
    public void storedErrorMessagesAreLocalizedFromTheirXml() {
        EncryptionException e = new EncryptionException(
                "com.ibm.itim.util.RsaEncryption.ENCRYPTION_EXCEPTION", new Object[] { "a<b & \"c\"" });
        // Two XML messages are concatenated; the second uses an id with no message text.
        String xml = e.toXML() + XMLExceptionUtil.toXML("no.such.message", new Object[] { "x" });

        // The known id becomes its localized text; the unknown one falls back to "id; argument";
        // the two are joined by a comma.
        assertEquals(e.getMessage() + ",no.such.message; x", XMLExceptionUtil.localize(xml, Locale.US));
        // The argument's <, & and quotes come back unescaped after the XML round trip.
        assertEquals("The value couldn't be encrypted or decrypted: a<b & \"c\"", e.getMessage());
    }

    @Test
    public void plainTextWithQuotesIsShownAsItsOwnMessage() {
        String text = "Folder \"a&b\" is full";
        assertEquals(text, XMLExceptionUtil.localize(XMLExceptionUtil.format(text), Locale.US));
        assertEquals(text, XMLExceptionUtil.localize(XMLExceptionUtil.toXML(text, null), Locale.US));
    }
}
