// Stands in for the maker's DER value class (com.ibm.security.util.DerValue):
// one ASN.1 DER tag-length-value read from a stream or built from its parts.
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DerValue {

    public static final byte tag_Integer = 0x02;
    public static final byte tag_OctetString = 0x04;
    public static final byte tag_Enumerated = 0x0A;

    private byte tag;
    private byte[] value;
    private DerInputStream data;

    public DerValue(byte tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public DerValue(byte[] encoding) throws IOException {
        this(new java.io.ByteArrayInputStream(encoding));
    }

    public DerValue(InputStream in) throws IOException {
        int t = in.read();
        if (t < 0)
            throw new IOException("end of DER data");
        tag = (byte) t;
        int length = in.read();
        if (length < 0)
            throw new IOException("end of DER data");
        if ((length & 0x80) != 0) {
            int octets = length & 0x7f;
            if (octets == 0 || octets > 4)
                throw new IOException("DER length");
            length = 0;
            for (int i = 0; i < octets; i++) {
                int b = in.read();
                if (b < 0)
                    throw new IOException("end of DER data");
                length = (length << 8) | b;
            }
        }
        value = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(value, read, length - read);
            if (n < 0)
                throw new IOException("end of DER data");
            read += n;
        }
    }

    public static byte createTag(byte tagClass, boolean form, byte val) {
        return (byte) (tagClass | (form ? 0x20 : 0) | val);
    }

    public byte getTag() {
        return tag;
    }

    /**
     * Returns the contents as a stream; each call returns the same stream.
     */
    public DerInputStream getData() {
        if (data == null)
            data = new DerInputStream(value);
        return data;
    }

    public byte[] getValue() {
        return value.clone();
    }

    /**
     * Unlike the library's DerValue, which throws IOException unless the tag is INTEGER, this stub
     * turns the contents of a value with any tag into a BigInteger, so ENUMERATED and other tags
     * pass too.
     */
    public BigInteger getBigInteger() throws IOException {
        if (value.length == 0)
            throw new IOException("DER integer");
        return new BigInteger(value);
    }

    public byte[] getOctetString() throws IOException {
        if (tag != tag_OctetString)
            throw new IOException("DER octet string expected");
        return value.clone();
    }

    /**
     * Returns the full encoding: tag, length and contents.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        DerOutputStream.writeLength(out, value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }
}
