package com.ibm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OtherUtils {

    private static final int BUFFER_SIZE = 65536;


    /**
     * This shared buffer is created lazily without locking, so two threads may each create one;
     * the copies themselves are serialised on whichever buffer they get.
     */
    private static byte[] BUFFER = null;

    /**

     * Copies all bytes from the input stream to the output stream using a buffer of the

     * given size.

     *

     * @param in source stream

     * @param out destination stream

     * @param bufSize buffer size

     *

     * @return the number of bytes copied

     *

     * @throws IOException upon error

     */

    public static long bufStreamCopy(InputStream in, OutputStream out, int bufSize) throws IOException {

    return bufStreamCopy(in, out, new byte[bufSize]);

    }

    public static long bufStreamCopy(InputStream in, OutputStream out) throws IOException {

        if (BUFFER == null) {

            BUFFER = new byte[BUFFER_SIZE];

        }

        synchronized (BUFFER) {

            return bufStreamCopy(in, out, BUFFER);

        }

    }

    /**
     * Copies until end of stream and flushes the output but leaves both streams open; it returns
     * the byte total as a long so copies larger than 2 GB are counted.
     */
    public static long bufStreamCopy(InputStream in, OutputStream out, byte[] buffer) throws IOException {

        int readCount = 0;

        long copyCount = 0;

        readCount = in.read(buffer, 0, buffer.length);

        while (readCount != -1) {

            out.write(buffer, 0, readCount);

            copyCount += readCount;

            readCount = in.read(buffer, 0, buffer.length);

        }

        out.flush();

        return copyCount;

    }

}
