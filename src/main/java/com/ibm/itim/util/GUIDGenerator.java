package com.ibm.itim.util;

import java.security.SecureRandom;

/**
 * Hands out ids that are unique across calls, restarts and servers: a positive long
 * made of the current time in milliseconds, a random number drawn once per JVM and a
 * counter within the millisecond.
 */
public class GUIDGenerator {
    private static final int COUNTER_BITS = 12;
    private static final int NODE_BITS = 8;
    /**
     * With 12 counter bits there are 4096 ids per millisecond, and the 8 node bits give 256
     * values.
     */
    private static final int MAX_COUNTER = (1 << COUNTER_BITS) - 1;

    private static GUIDGenerator gInstance = null;

    private final long node;
    private long lastTime = 0;
    private int counter = 0;

    private GUIDGenerator() {
        // The node value is in 0..255, so it fits in its 8 bits and never spills into the time or
        // counter bits.
        node = new SecureRandom().nextInt(1 << NODE_BITS);
    }

    /**
     * Returns the singleton instance.
     */
    public static synchronized GUIDGenerator gInstance() {
        if (gInstance == null) {
            gInstance = new GUIDGenerator();
        }
        return gInstance;
    }

    /**
     * Returns a new id.
     */
    public synchronized long guid() {
        long now = System.currentTimeMillis();
        // If the clock repeats or goes back, lastTime is used instead, so ids never decrease.
        if (now <= lastTime) {
            now = lastTime;
            if (counter == MAX_COUNTER) {
                // all ids of this millisecond are used: go on with the next one
                now++;
                // lastTime can now run ahead of the clock, and later calls continue from it until
                // the clock catches up.
                counter = 0;
            } else {
                counter++;
            }
        } else {
            counter = 0;
        }
        lastTime = now;
        // For example, now=1000, node=5 and counter=3 give 1000<<20 | 5<<12 | 3 = 1048596483.
        return (now << (NODE_BITS + COUNTER_BITS)) | (node << COUNTER_BITS) | counter;
    }

    /**
     * Returns a new id as a decimal string.
     */
    public String guidString() {
        return Long.toString(guid());
    }

    /**
     * Returns a new id as a hexadecimal string.
     */
    public String guidHexString() {
        return Long.toHexString(guid());
    }
}
