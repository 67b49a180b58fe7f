// Stands in for the maker's DER input stream (com.ibm.security.util.DerInputStream):
// reads DER values one after another from the contents of a constructed value.
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

public class DerInputStream {

    private final ByteArrayInputStream in;
    private final byte[] bytes;

    public DerInputStream(byte[] data) {
        bytes = data;
        in = new ByteArrayInputStream(data);
    }

    public DerValue getDerValue() throws IOException {
        return new DerValue(in);
    }

    public BigInteger getBigInteger() throws IOException {
        DerValue v = getDerValue();
        if (v.getTag() != DerValue.tag_Integer)
            throw new IOException("DER integer expected");
        return v.getBigInteger();
    }

    public byte[] getOctetString() throws IOException {
        return getDerValue().getOctetString();
    }

    public int available() {
        return in.available();
    }

    public int peekByte() throws IOException {
        if (in.available() == 0)
            throw new IOException("end of DER data");
        return bytes[bytes.length - in.available()] & 0xff;
    }
}
