package com.ibm.security.krb5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PrincipalNameTest {

    @Test
    public void splitsComponentsAndRealm() throws Exception {
        PrincipalName name = new PrincipalName("host/www.example.com@EXAMPLE.COM");
        assertArrayEquals(new String[] { "host", "www.example.com" }, name.getNameStrings());
        assertEquals("EXAMPLE.COM", name.getRealm());
        assertEquals("EXAMPLE.COMhostwww.example.com", name.getSalt());
    }

    @Test
    public void aNameWithoutRealmTakesTheOneSetLater() throws Exception {
        PrincipalName name = new PrincipalName("alice");
        assertNull(name.getRealmString());
        name.setRealm("EXAMPLE.COM");
        assertEquals(new PrincipalName("alice@EXAMPLE.COM"), name);
    }

    @Test
    public void escapedSeparatorsBelongToTheComponent() throws Exception {
        PrincipalName name = new PrincipalName("a\\@b\\/c@EXAMPLE.COM");
        assertArrayEquals(new String[] { "a@b/c" }, name.getNameStrings());
        assertEquals("EXAMPLE.COM", name.getRealm());
    }
}
