package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.io.UnsupportedEncodingException;

public class Base64
{

    /**
     * The 65th character '=' gives index 64, which the decoder treats as padding rather than data.
     */
    private static String alphabet =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    /* 
     * Internal Decoder class
     */
    private static class Decoder
    {

        ByteArray out = new ByteArray(); // full set of bytes to be returned.
        int val = 0; // holds four Base64 symbols to be converted to bytes 
        byte phase = 0; // counts the number of characters processed
        byte len = 0; // number of characters to be used in conversion

        // gets called once when the decoder is created only by decodeBytes
        Decoder(String base64)
        {
            for (int i = 0; i < base64.length(); i++)
            {
                // Characters outside the alphabet give -1 and are skipped, so whitespace and line
                // breaks in the input are ignored.
                byte c = (byte) alphabet.indexOf(base64.charAt(i));
                if (c != -1)
                {
                    // valid Base64 character
                    phase++;
                    // Padding still shifts val, so a group of four symbols always fills 24 bits.
                    val <<= 6; // make room for added bits
                    if (c < 64)
                    {
                        // not padding byte (not '=')
                        val += c;
                        len++;
                    }
                    // A trailing group of fewer than four symbols is never output; its bits are
                    // dropped.
                    if (phase % 4 == 0)
                    {
                        // started with 4 but got reduced
                        // if the Base64 string was properly created
                        // then phase should be a mult of 4 here.
                        output_packet(); // write the bytes out to set and
                        // reset val etc.
                    }
                }
            }
        }

        /**
        * Internal method for outputting the packet of bytes
        */
        void output_packet()
        {
            // convert the val into a sequence of four bytes
            // one of the last bytes may be removed to account for 
            // padding (this is not needed as the binary number should
            // be properly converted in all cases
            ByteArray packet = new ByteArray(--len);

            // Drops the low bytes that came only from padding: with one byte kept, val is shifted
            // right twice.
            for (int i = 3; i > len; i--)
                val >>= 8;
            while (len > 0)
            {
                // val holds at most 24 bits, so it stays non-negative and % 256 yields the low
                // byte.
                packet.prepend((byte) (val % 256)); // capture last byte
                val >>= 8; // shift right by one byte
                // len reaches 0 here and val is reduced to its leftover bits before the next
                // group.
                len--;
            }
            out.append(packet); // get the bytes worked on into the main list
        }
    } // decoder class

    /* Public method for decoding a string of Base64 data.  Returns
    the byte array of the encoded string.  Skips all whitespace, so it can
    be used on multiline data.
    */

    public static byte[] decodeBytes(String base64)
    {
        // Decoding runs entirely inside the constructor.
        Decoder decoder = new Decoder(base64);
        return decoder.out.getBytes();
    }

    /*
    * Returns the string representation of the byte array;
    */

    public static String decodeString(String base64)
    {
        // Uses the platform default charset.
        return new String(decodeBytes(base64));
    }

    // allows conversions with different coding strings
    public static String decodeString(String base64, String encoding)
        throws UnsupportedEncodingException
    {
        return new String(decodeBytes(base64), encoding);
    }
} // class Base64
