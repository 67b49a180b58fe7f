// Stands in for the maker's DER output stream (com.ibm.security.util.DerOutputStream):
// writes DER values.
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class DerOutputStream extends ByteArrayOutputStream {

    public void write(byte tag, byte[] contents) {
        write(tag);
        writeLength(this, contents.length);
        write(contents, 0, contents.length);
    }

    public void write(byte tag, DerOutputStream contents) {
        write(tag, contents.toByteArray());
    }

    public void putInteger(BigInteger i) {
        write(DerValue.tag_Integer, i.toByteArray());
    }

    public void putOctetString(byte[] octets) {
        write(DerValue.tag_OctetString, octets);
    }

    static void writeLength(ByteArrayOutputStream out, int length) {
        if (length < 128) {
            out.write(length);
            return;
        }
        int octets = length < 0x100 ? 1 : length < 0x10000 ? 2 : length < 0x1000000 ? 3 : 4;
        out.write(0x80 | octets);
        for (int i = octets - 1; i >= 0; i--)
            out.write(length >>> (8 * i));
    }
}
