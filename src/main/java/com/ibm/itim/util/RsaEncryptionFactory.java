package com.ibm.itim.util;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.naming.NamingException;

/**
 * Factory to create a RSA Encryption object based on the class name
 * 
 */
public class RsaEncryptionFactory {
    private static final String DEFAULT_ENCRYPTION_CLASS = "com.ibm.itim.util.RsaEncryption";
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RsaEncryptionFactory.class);

    /*
     * Block instantiation
     */
    private RsaEncryptionFactory() {
    }

    /**
     * Returns an instance of the given encryption class
     * 
     * @param className name of the encryption class to instantiate
     * @return Encryption object, or null if it could not be created
     * @throws NamingException
     */
    public static EncryptionInterface getEncryptor(String className) throws NamingException {
        // Logs only the class name; DEFAULT_ENCRYPTION_CLASS is not used as a fallback here.
        traceLogger.text(Level.DEBUG_MAX, RsaEncryptionFactory.class, "getEncryptor", "using class name: " + className);

        // instantiate encryption object
        try {
            Class theClass = Class.forName(className);
            // Needs a public no-argument constructor. A class that does not implement
            // EncryptionInterface throws ClassCastException, which is not caught here.
            return (EncryptionInterface) theClass.newInstance();
        } catch (ClassNotFoundException e) {
            traceLogger.text(Level.DEBUG_MIN, RsaEncryptionFactory.class, "getEncryptor", "class not found, classname: "
                    + className);
        } catch (SecurityException e) {
            traceLogger.text(Level.DEBUG_MIN, RsaEncryptionFactory.class, "getEncryptor", "SecurityException: "
                    + e.getMessage());
        } catch (InstantiationException e) {
            traceLogger.text(Level.DEBUG_MIN, RsaEncryptionFactory.class, "getEncryptor",
                    "InstantiationException, classname: \"" + className + "\": " + e.getMessage());
        } catch (IllegalAccessException e) {
            traceLogger.text(Level.DEBUG_MIN, RsaEncryptionFactory.class, "getEncryptor",
                    "IllegalAccessException, classname: \"" + className + "\": " + e.getMessage());
        }

        // Reached on every caught failure, so callers must check for null.
        return null;
    }
}
