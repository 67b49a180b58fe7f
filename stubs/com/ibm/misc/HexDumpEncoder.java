// Stand-in for the JVM vendor's com.ibm.misc.HexDumpEncoder: a hex dump of bytes, 16 a line:
// offset, the bytes in hex and their printable characters.
package com.ibm.misc;

public class HexDumpEncoder {

    public String encodeBuffer(byte[] buffer) {
        StringBuilder out = new StringBuilder();
        for (int offset = 0; offset < buffer.length; offset += 16) {
            out.append(String.format("%04X: ", offset));
            StringBuilder chars = new StringBuilder();
            for (int i = offset; i < offset + 16; i++) {
                if (i < buffer.length) {
                    out.append(String.format("%02X", buffer[i] & 0xff)).append(i == offset + 7 ? "-" : " ");
                    char c = (char) (buffer[i] & 0xff);
                    chars.append(c >= 0x20 && c < 0x7f ? c : '.');
                } else {
                    out.append("   ");
                }
            }
            out.append(' ').append(chars).append(System.getProperty("line.separator"));
        }
        return out.toString();
    }
}
