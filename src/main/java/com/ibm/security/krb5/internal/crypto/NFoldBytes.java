package com.ibm.security.krb5.internal.crypto;

import java.io.UnsupportedEncodingException;

/**
 * The n-fold operation of RFC 3961: stretches or shrinks the input to the
 * requested number of bytes by rotating copies of it and adding them with
 * ones' complement addition.
 */
public class NFoldBytes {

    private final byte[] input;

    public NFoldBytes(byte[] input) {
        this.input = input;
    }

    public NFoldBytes(String input) {
        byte[] bytes;
        try {
            // UTF-8 is always available in Java, so the platform charset fallback is not expected
            // to run.
            bytes = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = input.getBytes();
        }
        this.input = bytes;
    }

    public byte[] nfold(int outLen) {
        int inLen = input.length;
        // One pass over lcm bytes covers whole copies of the input and whole output blocks: inLen
        // 7 and outLen 8 give 56. Empty input gives lcm 0 and an all-zero result.
        int lcm = outLen * inLen / gcd(outLen, inLen);
        byte[] out = new byte[outLen];
        int carry = 0;
        for (int i = lcm - 1; i >= 0; i--) {
            // the bit of the input rotated by 13 bits for each copy
            int msbit = ((inLen << 3) - 1) + (((inLen << 3) + 13) * (i / inLen))
                + ((inLen - (i % inLen)) << 3);
            // Brings the bit index back into the input's bit length.
            msbit %= (inLen << 3);
            int b = ((((input[((inLen - 1) - (msbit >>> 3)) % inLen] & 0xff) << 8)
                      | (input[(inLen - (msbit >>> 3)) % inLen] & 0xff))
                     >>> ((msbit & 7) + 1)) & 0xff;
            // Bytes are added from the end, with the carry moving to the left.
            carry += b + (out[i % outLen] & 0xff);
            out[i % outLen] = (byte) carry;
            carry >>>= 8;
        }
        // A carry out of the first byte wraps round to the last, as ones' complement addition
        // requires.
        for (int i = outLen - 1; carry != 0 && i >= 0; i--) {
            carry += out[i] & 0xff;
            out[i] = (byte) carry;
            carry >>>= 8;
        }
        return out;
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
