package com.ibm.itim.apps.ejb.migration;

import java.io.Serializable;

/**
 * A VO object used to describe an offset and length from where to store or
 *         retrieve a bulk data block
 */
public class BulkDataIterator implements Serializable
{

    /**
     * Creates an instance of BulkDataIterator and initializes member data.
     * 
     * @param offset
     * @param length
     */
    public BulkDataIterator(int offset, int length)
    {
        // Neither value is checked, so negative offsets or lengths are kept exactly as given.
        this.offset = offset;
        this.length = length;
    }

    /**
     * @return offset
     */
    public int getOffset()
    {
        return this.offset;
    }

    /**
     * @return length
     */
    public int getLength()
    {
        return this.length;
    }

    public String toString()
    {
        // Prints the block position as nested elements, e.g. offset 100 and length 50 give
        // "<BulkDataIterator><offset>100</offset><length>50</length></BulkDataIterator>".
        StringBuffer buf = new StringBuffer("<BulkDataIterator>");
        buf.append(new StringBuffer(
                "<offset>").append(this.offset).append("</offset>").toString());
        buf.append(new StringBuffer(
                "<length>").append(this.length).append("</length>").toString());
        buf.append("</BulkDataIterator>");
        return buf.toString();
    }
    private int offset;
    private int length;
}
