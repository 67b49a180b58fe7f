package com.ibm.security.krb5.internal.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.security.krb5.internal.RealmException;
import com.ibm.security.krb5.internal.ccache.CacheFile;
import com.ibm.security.krb5.internal.ccache.Credentials;
import com.ibm.security.krb5.internal.ccache.CredentialsCache;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KlistTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Klist -c -e -f -a on a cache: the options it takes and the entries it
     * lists (the messages themselves come from the hidden message catalog).
     */
    @Test
    public void listsTheCacheEntries() throws Exception {
        Klist klist = new Klist();
        klist.parseArgs(new String[] { "-c", "-e", "-f", "-a" });
        assertEquals('c', klist.mode);
        assertEquals("ef", new String(klist.options, 0, 2));

        klist.storeName = CacheFile.write(folder.newFile("cc")).getPath();
        klist.store = CredentialsCache.getInstance(klist.storeName);
        CredentialsCache cache = (CredentialsCache) klist.store;
        assertEquals("alice@EXAMPLE.COM", cache.getPrimaryPrincipal().toString());
        Credentials[] entries = cache.getCredentialsList();
        assertEquals(3, entries.length);
        assertEquals("krbtgt/EXAMPLE.COM@EXAMPLE.COM", entries[0].getServicePrincipal().toString());
        assertEquals(18, entries[0].getKeyType());
        assertEquals("FRIA", entries[0].getTicketFlags().toString());
        assertEquals("10.0.0.1", entries[0].getClientAddresses().getInetAddresses()[0].getHostAddress());
        assertEquals((CacheFile.AUTH_TIME + 36000) * 1000L, entries[0].getEndTime().toDate().getTime());
    }

    @Test
    public void startTimeIsTheAuthTimeWhenNotSet() throws Exception {
        Credentials[] entries = CredentialsCache.getInstance(CacheFile.write(folder.newFile("cc")).getPath())
            .getCredentialsList();
        assertEquals(CacheFile.AUTH_TIME, entries[0].getStartTime().getSeconds());
        assertEquals(CacheFile.AUTH_TIME + 60, entries[1].getStartTime().getSeconds());
    }

    @Test
    public void theCachesOwnSettingsAreNoTickets() throws Exception {
        Credentials setting = CredentialsCache.getInstance(CacheFile.write(folder.newFile("cc")).getPath())
            .getCredentialsList()[2];
        try {
            setting.getServicePrincipal();
            fail();
        } catch (RealmException skippedByKlist) {
        }
    }

    @Test
    public void aMissingOrForeignCacheIsNotFound() throws Exception {
        assertNull(CredentialsCache.getInstance(new File(folder.getRoot(), "none").getPath()));
        assertNull(CredentialsCache.getInstance(folder.newFile("empty").getPath()));
    }
}
