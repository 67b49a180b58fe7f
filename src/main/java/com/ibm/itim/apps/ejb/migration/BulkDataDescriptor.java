package com.ibm.itim.apps.ejb.migration;

import java.io.Serializable;
import java.util.Date;

/**
 * A simple serializable VO object that describes the source and properties of bulk
 * data.
 */
public class BulkDataDescriptor implements Serializable
{

    /**
     * Constructor initializes member data.
     * 
     * @param name Some arbitrary data name
     * @param startTime The start time for the data
     * @param endTime The end time, if the data represents a range of time
     * @param mimeType The mime type of the data. e.g. application/zip for a zip file or text/plain for
     *                text
     * @param size The size of the data object.
     */
    public BulkDataDescriptor(String name, Date startTime, Date endTime,
            String mimeType, int size)
    {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.size = size;
        this.mimeType = mimeType;
    }

    /**
     * @return name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @return startTime
     */
    public Date getStartTime()
    {
        return this.startTime;
    }

    /**
     * @return endTime
     */
    public Date getEndTime()
    {
        return this.endTime;
    }

    /**
     * @return size
     */
    public int getSize()
    {
        return this.size;
    }

    /**
     * @param size
     */
    public void setSize(int size)
    {
        this.size = size;
    }

    /**
     * @return mimeType
     */
    public String getMimeType()
    {
        return this.mimeType;
    }

    public String toString()
    {
        // The id comes first as an attribute, followed by one element per field; null fields print
        // as "null". For example, id 0, size 10 gives "<BulkDataDescriptor
        // id=0>...<size>10</size>...".
        StringBuffer buf = new StringBuffer(
                new StringBuffer("<BulkDataDescriptor id=").append(this.id)
                        .append(">").toString());
        buf.append(new StringBuffer(
                "<name>").append(this.name).append("</name>").toString());
        buf.append(new StringBuffer(
                "<starttime>").append(this.startTime).append("</starttime>").toString());
        buf.append(new StringBuffer(
                "<endTime>").append(this.endTime).append("</endTime>").toString());
        buf.append(new StringBuffer(
                "<size>").append(this.size).append("</size>").toString());
        buf.append(new StringBuffer(
                "<mimetype>").append(this.mimeType).append("</mimetype>").toString());
        buf.append("</BulkDataDescriptor>");
        return buf.toString();
    }
    /**
     * Protected and not set by the constructor, so it stays 0 until set elsewhere; it is the only
     * field shown in toString's opening tag.
     */
    protected long id;
    private String name;
    /**
     * The Date references are kept as passed and returned as-is, so changes made through either
     * reference show in this descriptor.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Size is the only field with a setter; all other fields are fixed once constructed.
     */
    private int size;
    private String mimeType;
}
