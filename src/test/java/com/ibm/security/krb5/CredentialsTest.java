package com.ibm.security.krb5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.security.krb5.internal.ccache.CacheFile;
import com.ibm.security.krb5.internal.ktab.KeyTab;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the login module takes from a ticket cache and a key table.
 */
public class CredentialsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void takesTheTicketGrantingTicketOfTheClient() throws Exception {
        File cache = CacheFile.write(folder.newFile("cc"));
        Credentials tgt = Credentials.acquireTGTFromCache(new PrincipalName("alice@EXAMPLE.COM"),
                                                          new FileInputStream(cache));
        assertEquals("krbtgt/EXAMPLE.COM@EXAMPLE.COM", tgt.getServer().toString());
        assertEquals(5, tgt.getEncoded().length);
        assertEquals(18, tgt.getSessionKey().getEType());
        assertEquals(true, tgt.getFlags()[1]); // forwardable
        assertNull(tgt.getRenewTill());

        assertNull(Credentials.acquireTGTFromCache(new PrincipalName("bob@EXAMPLE.COM"), cache.getPath()));
    }

    @Test
    public void takesTheKeysOfTheService() throws Exception {
        String name = new File(folder.getRoot(), "krb5.keytab").getPath();
        KeyTab keyTab = KeyTab.create(name);
        PrincipalName host = new PrincipalName("host/www.example.com@EXAMPLE.COM");
        keyTab.addEntry(host, new EncryptionKey(16, new byte[24], new Integer(1)));
        keyTab.addEntry(host, new EncryptionKey(16, new byte[24], new Integer(2)));
        keyTab.addEntry(new PrincipalName("HTTP/www.example.com@EXAMPLE.COM"),
                        new EncryptionKey(16, new byte[24], new Integer(1)));
        keyTab.save();

        // a name without realm matches the service in any realm
        Credentials creds = Credentials.getServiceCreds(new PrincipalName("host/www.example.com"),
                                                        new FileInputStream(name));
        assertEquals(host, creds.getClient());
        assertEquals(2, creds.getServiceKeys().length);
        assertNull(Credentials.getServiceCreds(new PrincipalName("ldap/www.example.com@EXAMPLE.COM"),
                                               new FileInputStream(name)));
    }
}
