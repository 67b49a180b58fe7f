package com.ibm.itim.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Makes deep copies of objects by serializing and deserializing them, so every
 * object reached must be Serializable.
 */
public class ObjectCloner {

    /**
     * There are no instances, only static methods.
     */
    private ObjectCloner() {
    }

    /**
     * Returns a deep copy of the object; a failure is thrown as a RuntimeException
     * holding the cause.
     */
    public static Object deepCopy(Object oldObj) {
        try {
            return deepCopyForWorkflow(oldObj);
        } catch (IOException e) {
            // For example, NotSerializableException is an IOException and ends up here.
            throw new RuntimeException(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns a deep copy of the object. Classes are resolved through the thread's
     * context class loader first, so values of classes loaded by another loader (as
     * workflow data may be) are copied too.
     */
    public static Object deepCopyForWorkflow(Object oldObj) throws IOException,
            ClassNotFoundException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(oldObj);
        // Flushed before toByteArray so that all buffered data is in the copied bytes.
        oos.flush();
        // Objects are rebuilt from the bytes, so the result shares no mutable object with oldObj.
        ObjectInputStream ois = new ContextObjectInputStream(new ByteArrayInputStream(bos
                .toByteArray()));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }

    private static class ContextObjectInputStream extends ObjectInputStream {
        ContextObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        protected Class resolveClass(ObjectStreamClass desc) throws IOException,
                ClassNotFoundException {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                try {
                    // Passing false loads the class without running its static initializers yet.
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    // fall back to the default resolution
                }
            }
            // Used when the thread has no context loader or that loader cannot find the class.
            return super.resolveClass(desc);
        }
    }
}
