/*
 * Reads, edits and writes a binary key table file of service keys. getInstance parses the file
 * into an in-memory list of entries. addEntry and deleteEntry change only that list until save
 * rewrites the whole file. Each record on disk is preceded by its byte length, and a negative
 * length marks a hole that loading skips. The static name holds the table most recently opened or
 * created, and tabName reports it.
 */
package com.ibm.security.krb5.internal.ktab;

import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.Config;
import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.RealmException;
import com.ibm.security.krb5.internal.crypto.KrbCryptoException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A key table file (version 0x0502): the keys of services. The default
 * table is default_keytab_name of [libdefaults], or else (home)/krb5.keytab.
 */
public class KeyTab {

    /**
     * The first two bytes of the file must equal this value on load, and save writes it first.
     */
    private static final int VERSION = 0x0502;

    // the name of the key table last opened or created
    private static String name;

    /**
     * This is null for a table read from a stream, which has no file to save to.
     */
    private String fileName;
    /**
     * Holds the entries in file order, followed by any added since loading.
     */
    private Vector entries = new Vector();

    private KeyTab(String fileName) {
        this.fileName = fileName;
    }

    /**
     * A configuration failure is ignored, and a missing setting falls back to krb5.keytab in the
     * user's home directory.
     */
    private static String defaultName() {
        String tab = null;
        try {
            tab = Config.getInstance().getDefault("default_keytab_name", "libdefaults");
        } catch (Exception e) {
        }
        if (tab == null)
            tab = System.getProperty("user.home") + File.separator + "krb5.keytab";
        return tab;
    }

    private static String fileName(String tab) {
        // Strips a case-insensitive FILE: prefix, so "file:/etc/krb5.keytab" opens
        // /etc/krb5.keytab; any other name is used as it stands.
        if (tab.regionMatches(true, 0, "FILE:", 0, 5))
            return tab.substring(5);
        return tab;
    }

    /**
     * Returns the default key table, or null if it cannot be read.
     */
    public static KeyTab getInstance() {
        return getInstance(defaultName());
    }

    /**
     * Returns the named key table, or null if it cannot be read.
     */
    public static KeyTab getInstance(String tab) {
        // Recorded before reading, so tabName reports this name even when the read fails and null
        // is returned.
        name = tab;
        KeyTab keyTab = new KeyTab(fileName(tab));
        try {
            InputStream in = new FileInputStream(keyTab.fileName);
            try {
                keyTab.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file, a wrong version or a truncated record all end here as null.
            return null;
        }
        return keyTab;
    }

    /**
     * Reads a key table from a stream, or returns null if it cannot be read.
     */
    public static KeyTab getInstance(InputStream in) {
        KeyTab keyTab = new KeyTab(null);
        try {
            keyTab.load(in);
        } catch (IOException e) {
            return null;
        }
        return keyTab;
    }

    public static String tabName() {
        // Falls back to the configured default when no table has been opened or created yet.
        return name != null ? name : defaultName();
    }

    /**
     * Creates the default key table, empty.
     */
    public static KeyTab create() throws IOException, RealmException {
        return create(defaultName());
    }

    /**
     * Creates the named key table, empty.
     */
    public static KeyTab create(String tab) throws IOException, RealmException {
        name = tab;
        KeyTab keyTab = new KeyTab(fileName(tab));
        // Writes just the version header, truncating any existing file at that path.
        keyTab.save();
        return keyTab;
    }

    private void load(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        if (in.readUnsignedShort() != VERSION)
            throw new IOException("key table version");
        // Reads records until the stream reports no more bytes available.
        while (in.available() > 0) {
            int size = in.readInt();
            if (size < 0) { // a hole left by a deleted entry
                // Skips the absolute value of the length: a size of -40 skips 40 bytes.
                in.skipBytes(-size);
                continue;
            }
            // Each record is parsed from its own buffer, so inside readEntry available() counts
            // only the bytes left in that record.
            byte[] record = new byte[size];
            in.readFully(record);
            entries.add(readEntry(new DataInputStream(new java.io.ByteArrayInputStream(record))));
        }
    }

    private static KeyTabEntry readEntry(DataInputStream in) throws IOException {
        // The number of name components comes first, then the realm and each component as
        // length-prefixed UTF strings.
        int count = in.readUnsignedShort();
        String realm = in.readUTF();
        String[] names = new String[count];
        for (int i = 0; i < count; i++)
            names[i] = in.readUTF();
        int nameType = in.readInt();
        // The timestamp is stored in seconds as 32 bits; the mask reads it unsigned, so it does
        // not turn negative.
        KerberosTime timestamp = new KerberosTime(in.readInt() & 0xffffffffL);
        // The 8-bit version is replaced by a trailing nonzero 32-bit version when one is present:
        // a stored byte of 44 followed by the int 300 gives 300.
        int kvno = in.readUnsignedByte();
        int keyType = in.readUnsignedShort();
        byte[] key = new byte[in.readUnsignedShort()];
        in.readFully(key);
        // Older records end after the key; this check tells whether the 32-bit version follows.
        if (in.available() >= 4) {
            int kvno32 = in.readInt();
            if (kvno32 != 0)
                kvno = kvno32;
        }
        return new KeyTabEntry(new PrincipalName(names, nameType, realm), timestamp, kvno,
                               new EncryptionKey(keyType, key, new Integer(kvno)));
    }

    public KeyTabEntry[] getEntries() {
        return (KeyTabEntry[]) entries.toArray(new KeyTabEntry[entries.size()]);
    }

    /**
     * Adds the key the password makes for the service, one version above
     * the service's highest key version.
     */
    public void addEntry(PrincipalName service, String password) throws KrbCryptoException {
        // Finds the highest version already held for the service and adds one, so a service with
        // no entries gets version 1.
        int kvno = 0;
        for (int i = 0; i < entries.size(); i++) {
            KeyTabEntry entry = (KeyTabEntry) entries.get(i);
            if (entry.getService().equals(service) && entry.getKeyVersion() > kvno)
                kvno = entry.getKeyVersion();
        }
        kvno++;
        // The key is derived from the password with the service's salt appended, always as a
        // triple-DES key.
        addEntry(service, new EncryptionKey(password + service.getSalt(),
                                            EncryptedData.ETYPE_DES3_CBC_HMAC_SHA1_KD, new Integer(kvno)));
    }

    /**
     * Adds the key for the service, with the key's version.
     */
    public void addEntry(PrincipalName service, EncryptionKey key) {
        // A key without a version is stored as version 0.
        int kvno = key.getKeyVersionNumber() == null ? 0 : key.getKeyVersionNumber().intValue();
        entries.add(new KeyTabEntry(service, new KerberosTime(System.currentTimeMillis() / 1000L), kvno, key));
    }

    /**
     * Removes every key of the service.
     */
    public void deleteEntry(PrincipalName service) {
        // Walks backwards so a removal does not shift entries that are still to be checked.
        for (int i = entries.size() - 1; i >= 0; i--)
            if (((KeyTabEntry) entries.get(i)).getService().equals(service))
                entries.remove(i);
    }

    public void save() throws IOException {
        // Rewrites the whole file from the list, so holes left by earlier deletions are not
        // carried over.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName));
        try {
            out.writeShort(VERSION);
            for (int i = 0; i < entries.size(); i++) {
                // Each record is built in memory first so that its length can be written ahead of
                // it.
                ByteArrayOutputStream record = new ByteArrayOutputStream();
                writeEntry(new DataOutputStream(record), (KeyTabEntry) entries.get(i));
                out.writeInt(record.size());
                record.writeTo(out);
            }
        } finally {
            out.close();
        }
    }

    private static void writeEntry(DataOutputStream out, KeyTabEntry entry) throws IOException {
        String[] names = entry.service.getNameStrings();
        out.writeShort(names.length);
        // A null realm is written as an empty string.
        out.writeUTF(entry.service.getRealm() == null ? "" : entry.service.getRealm());
        for (int i = 0; i < names.length; i++)
            out.writeUTF(names[i]);
        out.writeInt(entry.service.getNameType());
        // Keeps the low 32 bits of the seconds; readEntry masks them back to an unsigned value.
        out.writeInt((int) entry.timestamp.getSeconds());
        // writeByte keeps only the low 8 bits, so version 300 stores 44 here; the full value
        // follows at the end of the record.
        out.writeByte(entry.keyVersion);
        out.writeShort(entry.key.getEType());
        out.writeShort(entry.key.getBytes().length);
        out.write(entry.key.getBytes());
        out.writeInt(entry.keyVersion);
    }
}
