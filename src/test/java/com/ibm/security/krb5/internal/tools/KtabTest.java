package com.ibm.security.krb5.internal.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.ktab.KeyTab;
import com.ibm.security.krb5.internal.ktab.KeyTabEntry;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KtabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KeyTab tableWithTwoServices(String name) throws Exception {
        KeyTab keyTab = KeyTab.create(name);
        keyTab.addEntry(new PrincipalName("HTTP/www.example.com@EXAMPLE.COM"),
                        new EncryptionKey(16, new byte[24], new Integer(3)));
        keyTab.addEntry(new PrincipalName("host/www.example.com@EXAMPLE.COM"),
                        new EncryptionKey(16, new byte[24], new Integer(300)));
        keyTab.save();
        return keyTab;
    }

    /**
     * Ktab -k table -l, then -d service: the key table it lists, and the table
     * saved without the deleted service's keys.
     */
    @Test
    public void listsAndDeletesEntries() throws Exception {
        String name = new File(folder.getRoot(), "krb5.keytab").getPath();
        tableWithTwoServices(name);

        Ktab ktab = new Ktab();
        ktab.keyTab = KeyTab.getInstance(name);
        assertEquals(name, KeyTab.tabName());
        KeyTabEntry[] entries = ktab.keyTab.getEntries();
        assertEquals(2, entries.length);
        assertEquals("HTTP/www.example.com@EXAMPLE.COM", entries[0].getService().toString());
        assertEquals(300, entries[1].getKey().getKeyVersionNumber().intValue()); // 32-bit version

        ktab.keyTab.deleteEntry(new PrincipalName("HTTP/www.example.com@EXAMPLE.COM"));
        ktab.keyTab.save();
        entries = KeyTab.getInstance(name).getEntries();
        assertEquals(1, entries.length);
        assertEquals("host/www.example.com@EXAMPLE.COM", entries[0].getService().toString());
        assertEquals(16, entries[0].getKeyType());
    }

    @Test
    public void holesLeftByDeletedEntriesAreSkipped() throws Exception {
        File file = folder.newFile("holes.keytab");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(0x0502);
        out.writeInt(-10);
        out.write(new byte[10]);
        out.close();
        assertEquals(0, KeyTab.getInstance(file.getPath()).getEntries().length);
    }

    @Test
    public void aMissingOrForeignTableIsNotFound() throws Exception {
        assertNull(KeyTab.getInstance(new File(folder.getRoot(), "none").getPath()));
        assertNull(KeyTab.getInstance(folder.newFile("empty").getPath()));
    }
}
