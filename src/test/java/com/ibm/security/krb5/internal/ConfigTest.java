package com.ibm.security.krb5.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() throws Exception {
        System.clearProperty("java.security.krb5.conf");
        Config.refresh();
    }

    private Config read(String text) throws Exception {
        File file = folder.newFile("krb5.conf");
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        System.setProperty("java.security.krb5.conf", file.getPath());
        Config.refresh();
        return Config.getInstance();
    }

    @Test
    public void readsTheDefaultsAndTheRealms() throws Exception {
        Config config = read("[libdefaults]\n"
                             + "  default_realm = EXAMPLE.COM\n"
                             + "  default_tkt_enctypes = des3-cbc-sha1 aes128-cts, 23 des3-hmac-sha1\n"
                             + "# a comment\n"
                             + "[realms]\n"
                             + "  EXAMPLE.COM = {\n"
                             + "    kdc = kdc.example.com\n"
                             + "  }\n");
        assertEquals("EXAMPLE.COM", config.getDefaultRealm());
        assertArrayEquals(new int[] { 16, 17, 23 }, config.defaultEtype("default_tkt_enctypes"));
        assertNull(config.defaultEtype("default_tgs_enctypes"));
        assertEquals("kdc.example.com", config.getDefault("EXAMPLE.COM.kdc", "realms"));
    }
}
