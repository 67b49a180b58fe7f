/*
 * Checks that a response's message id with number tokens is formatted into English text containing
 * both numbers.
 */
package com.ibm.itim.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class ResponseTest {

    @Test
    public void numberTokensAreShownInTheMessage() {
        Response response = new Response(false);
        response.setResourceBundleMessageId("com.ibm.itim.util.RsaEncryption.BUFFER_SIZE_ERROR");
        // The tokens fill the message's two placeholders in order: 300 first, 256 second.
        response.setMessageTokens(new Object[] { new Integer(300), new Integer(256) });

        assertEquals("The encrypted value has 300 bytes, more than the 256 expected.", response.getMessage(Locale.US));
        // The overload without a locale is expected to give the same text as Locale.US.
        assertEquals(response.getMessage(Locale.US), response.getMessage());
    }
}
