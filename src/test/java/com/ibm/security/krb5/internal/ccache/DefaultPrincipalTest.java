/*
 * With no credential cache file at the default path, the default principal for a realm must be
 * that realm with the current user.name as its first name part. The test is skipped when such a
 * file exists, so an existing cache cannot decide the result.
 */
package com.ibm.security.krb5.internal.ccache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.io.File;

import org.junit.Test;

import com.ibm.security.krb5.PrincipalName;

public class DefaultPrincipalTest {

    @Test
    public void withoutCacheTheUserOfTheRealmIsTheDefault() throws Exception {
        assumeFalse(new File(CacheLocator.getDefaultCachePath()).exists());

        PrincipalName principal = DefaultPrincipal.getDefaultPrincipal("EXAMPLE.COM");

        assertEquals("EXAMPLE.COM", principal.getRealm());
        assertEquals(System.getProperty("user.name"), principal.getNameStrings()[0]);
    }
}
