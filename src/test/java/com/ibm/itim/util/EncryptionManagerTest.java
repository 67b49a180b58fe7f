/*
 * Checks the EncryptionManager singleton: a value it cannot decrypt raises a localized
 * EncryptionException, and hashing is deterministic and sensitive to the value.
 */
package com.ibm.itim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EncryptionManagerTest {

    @Test
    public void undecryptableValueGivesALocalizedError() {
        try {
            // The value is valid base64 but not a cipher text, so decrypt must throw.
            EncryptionManager.getInstance().decrypt("bm90IGVuY3J5cHRlZA==");
            fail("not a cipher text");
        } catch (EncryptionException e) {
            assertEquals("com.ibm.itim.util.RsaEncryption.ENCRYPTION_EXCEPTION", e.getMessageId());
            assertTrue(e.getMessage(), e.getMessage().startsWith("The value couldn't be encrypted or decrypted: "));
        }
    }

    @Test
    public void hashIsStableAndDiffersByValue() {
        EncryptionManager manager = EncryptionManager.getInstance();
        // The String and byte[] overloads give the same hash for the same ASCII text.
        assertEquals(new String(manager.hash("answer")), new String(manager.hash("answer".getBytes())));
        assertFalse(new String(manager.hash("answer")).equals(new String(manager.hash("Answer"))));
    }
}
