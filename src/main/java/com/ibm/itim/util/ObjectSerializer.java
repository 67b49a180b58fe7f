/*
 * Converts objects to and from text: objectToBytes writes an object as an XML object stream
 * compressed with GZIP, and objectToString wraps those bytes in MIME Base64, while stringToObject
 * and bytesToObject undo the same steps in reverse. A null input yields null in each direction,
 * and any failure is logged and then rethrown as a RuntimeException carrying only the message.
 */
package com.ibm.itim.util;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.objectstream.DefaultXMLSerializer;
import com.ibm.itim.util.xml.objectstream.XMLObjectInputStream;
import com.ibm.itim.util.xml.objectstream.XMLObjectOutputStream;
import com.ibm.itim.util.xml.objectstream.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import java.util.Base64;

/**
 * This class contains methods to serialize and de-serialize Java objects.
 *
 */
public final class ObjectSerializer {
    public static String objectToString(Object object) {
        String result = null;

        if (object == null) {
            return null;
        }

        try {
            // The MIME encoder breaks output into 76-character lines joined by '\n'; the MIME
            // decoder in stringToObject skips those line breaks.
            result = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(objectToBytes(object));
        }
        catch (Exception e) {
            SystemLog.getInstance().logError(ObjectSerializer.class.getName(), e.getMessage(), e);
            // The original exception reaches only the log; the caller gets its message text
            // without the cause.
            throw new RuntimeException(e.getMessage());
        }

        return result;
    }

    public static Object stringToObject(String data) {
        // Each call makes a new DefaultXMLSerializer to drive the read.
        return stringToObject(data, new DefaultXMLSerializer());
    }

    /**
     * Reads the object through the given serializer's deserialization hooks.
     */
    public static Object stringToObject(String data, XMLSerializer serializer) {
        Object result = null;

        // A string of a single space is treated the same as null.
        if (data == null || data.equals(" ")) {
            return null;
        }

        try {
            result = bytesToObject(Base64.getMimeDecoder().decode(data), serializer);
        }
        catch (Exception e) {
            SystemLog.getInstance().logError(ObjectSerializer.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }

        return result;
    }

    public static byte[] objectToBytes(Object object) {
        if (object == null) {
            return null;
        }

        try {
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            GZIPOutputStream zipWriter = new GZIPOutputStream(writer);
            XMLObjectOutputStream out = new XMLObjectOutputStream(zipWriter);
            out.writeObject(object);
            // Flushing pushes buffered XML into the GZIP stream, and finish() then writes the GZIP
            // trailer; without both, toByteArray would return a truncated stream that
            // bytesToObject cannot read.
            out.flush();
            zipWriter.finish();
            return writer.toByteArray();
        }
        catch (Exception e) {
            SystemLog.getInstance().logError(ObjectSerializer.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }
    }

    public static Object bytesToObject(byte[] bytes) {
        return bytesToObject(bytes, new DefaultXMLSerializer());
    }

    public static Object bytesToObject(byte[] bytes, XMLSerializer serializer) {
        Object result = null;

        if (bytes == null) {
            return null;
        }

        try {
            ByteArrayInputStream reader = new ByteArrayInputStream(bytes);
            // GZIPInputStream reads the header here, so bytes that are not GZIP fail before any
            // object is read.
            XMLObjectInputStream in = new XMLObjectInputStream(new GZIPInputStream(reader), serializer);

            result = in.readObject();
        }
        catch (Exception e) {
            SystemLog.getInstance().logError(ObjectSerializer.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }

        return result;
    }
}
