package com.ibm.security.krb5.internal.ccache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a small version 0x0504 credentials cache for the tests: a ticket
 * granting ticket of alice@EXAMPLE.COM, one service ticket, and one entry
 * the cache keeps for its own settings.
 */
public class CacheFile {

    public static final long AUTH_TIME = 1700000000L;

    public static File write(File file) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(0x0504);
        out.writeShort(12); // header: one tag of 8 bytes
        out.writeShort(1);
        out.writeShort(8);
        out.writeLong(0);
        principal(out, "EXAMPLE.COM", new String[] { "alice" });
        credentials(out, new String[] { "krbtgt", "EXAMPLE.COM" }, "EXAMPLE.COM", 0, 0x40e10000);
        credentials(out, new String[] { "host", "www.example.com" }, "EXAMPLE.COM", AUTH_TIME + 60, 0x40000000);
        credentials(out, new String[] { "krb5_ccache_conf_data", "fast_avail" }, "X-CACHECONF:", 0, 0);
        out.close();
        return file;
    }

    private static void principal(DataOutputStream out, String realm, String[] names) throws IOException {
        out.writeInt(1);
        out.writeInt(names.length);
        octets(out, realm.getBytes("UTF-8"));
        for (int i = 0; i < names.length; i++)
            octets(out, names[i].getBytes("UTF-8"));
    }

    private static void octets(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static void credentials(DataOutputStream out, String[] server, String realm, long start, int flags)
        throws IOException {
        principal(out, "EXAMPLE.COM", new String[] { "alice" });
        principal(out, realm, server);
        out.writeShort(18);
        octets(out, new byte[32]);
        out.writeInt((int) AUTH_TIME);
        out.writeInt((int) start);
        out.writeInt((int) AUTH_TIME + 36000);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(flags);
        out.writeInt(1); // one address
        out.writeShort(2);
        octets(out, new byte[] { 10, 0, 0, 1 });
        out.writeInt(0); // no authorization data
        octets(out, new byte[] { 0x61, 0x03, 0x02, 0x01, 0x05 });
        octets(out, new byte[0]);
    }
}
