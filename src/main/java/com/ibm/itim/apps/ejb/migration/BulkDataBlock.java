package com.ibm.itim.apps.ejb.migration;

import java.io.Serializable;

/**
 * One block of bulk data passed between the bulk data manager and its streams: a buffer
 * and the number of bytes of it that hold data.
 */
public class BulkDataBlock implements Serializable
{
    /**
     * Only the first length bytes of bytes hold data, so readers must not rely on bytes.length.
     */
    private int length;
    private byte[] bytes;

    public BulkDataBlock(int length, byte[] bytes)
    {
        this.length = length;
        this.bytes = bytes;
    }

    public int getLength()
    {
        return length;
    }

    public byte[] getBytes()
    {
        return bytes;
    }
}
