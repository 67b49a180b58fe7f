package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SchemaLookup;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import java.util.Base64;

/**
 * The AttributeEncoder is used to encode/decode attribute values into/from the DSML 2.0 XML
 */
public class AttributeEncoder {

    /**
     * 10 * 60 * 1000 = 600000 ms. A cached schema attribute is looked up again once it is at least
     * this old.
     */
    private static final long DEFAULT_INTERVAL = 10 * 60 * 1000; // 10 minutes

    private static final String SCHEMA_PROPS = "Dsml2Schema";

    /**
     * Shared by all instances. It is only accessed from the synchronized getAttributeDescription,
     * which locks the instance and not the class, so the map itself is synchronized.
     */
    private static Map attributeMap = Collections.synchronizedMap(new HashMap());
    /**
     * Filled once in the static block with the values of every property whose key starts with
     * "syntax.binary"; for example, syntax.binary.1=X adds X.
     */
    private static HashSet binarySyntax = new HashSet();
    private static final String CLASS_NAME = loadClass("com.ibm.itim.remoteservices.provider.dsml2.AttributeEncoder").getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.remoteservices.provider.dsml2.AttributeEncoder"));

    // initialize the binary data syntax types
    static {
        // An IOException is only traced, so binarySyntax stays empty and isBinary then returns
        // false for every attribute.
        try {
            Properties props = PropertiesManager.gInstance().getProperties(SCHEMA_PROPS);
            Enumeration keys = props.keys();
            String key;
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                if (key.startsWith("syntax.binary")) {
                    binarySyntax.add(props.getProperty(key));
                }
            }
        } catch (IOException e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "AttributeEncoder", "Error getting properties from " + SCHEMA_PROPS + " properties set: " + e.getMessage());
        }
    }

    private SchemaLookup schemaLookup;

    public AttributeEncoder(SchemaLookup schemaLookup) {
        this.schemaLookup = schemaLookup;
    }

    /**
     * Get the SchemaAttribute associated with an attribute name.
     * 
     * @param attributeType
     * @return null if SchemaAttribute is not yet defined for attributeType.
     */
    public synchronized SchemaAttribute getAttributeDescription(String attributeType) {
        AttributeHolder result = (AttributeHolder) attributeMap.get(attributeType);

        // An expired entry is not removed when the lookup fails or returns no single match, so it
        // is refreshed again on every call until a lookup succeeds.
        if (result == null || result.hasExpired(DEFAULT_INTERVAL)) {
            result = null;
            try {
                Collection attributes = new ArrayList();
                attributes.add(attributeType);

                attributes = schemaLookup.getAttributeSchema(attributes);

                // Only an exact single match is cached. Zero or several results are treated as an
                // unknown attribute, and null is returned.
                if (attributes.size() == 1) {
                    SchemaAttribute descriptor = (SchemaAttribute) attributes.iterator().next();
                    result = new AttributeHolder(descriptor);
                }

                if (result != null)
                    attributeMap.put(attributeType, result);

                // else tag does not exist
            } catch (RemoteServicesException e) {
                // A lookup failure is traced and null is returned, so callers treat the attribute
                // as non-binary.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeDescription", e, e.getMessage());
            }
        }

        return result == null ? null : result.schemaAttribute();
    }

    /**
     * Identify whether value associated with attributType is binary.
     * 
     * @param attributeType
     * @return true if the attribute's syntax is one of the binary syntaxes
     */
    public boolean isBinary(String attributeType) {
        boolean result = false;

        // get the schema and schema syntax description
        SchemaAttribute schema = getAttributeDescription(attributeType);
        if (schema != null) {
            String syntax = schema.getSyntax();

            // take just the OID if attribute.syntax includes a size declaration.
            // e.g. 1.3.6.1.4.1.1466.115.121.1.15 {32768} is broken into two tokens and
            // only the first token matters.
            int index = syntax.indexOf("{");
            // "{" at position 0 leaves an empty syntax, which matches only if an empty value was
            // configured.
            if (index != -1 )
                syntax = syntax.substring(0,index).trim();

            if (binarySyntax.contains(syntax))
                result = true;
            // else nop - default
        }

        return result;
    }

    /**
     * Perform a "DSML" encode on the value.
     * <p>
     * For binary data values, the String value returned is Base64 encoded. String values are
     * returned as they are; for any other data null is returned.
     * 
     * @param attributeType
     * @param value
     * @return String the attribute value encoded into a (dsml xml amenable) String
     */
    public String encodeAttributeValue(String attributeType, Object value) {
        String result = null;

        // Base64 is applied only when the attribute is binary and the value is a byte array. A
        // String for a binary attribute is returned unchanged.
        if (isBinary(attributeType) && value instanceof byte[]) {
            Base64.Encoder encoder = Base64.getMimeEncoder();
            byte[] values = (byte[]) value;
            result = encoder.encodeToString(values);
        } else if (value instanceof String) {
            result = (String) value;
        } else if (value != null){
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "encodeAttributeValue", "Value for attribute " + attributeType + " is an Unsupported class: " + value.getClass().getName());
        }

        return result;
    }

    /**
     * Perform a "DSML" decode of the attribute value coded in String and associate with attributeType.
     * <p>
     * Populate the attribute value based on attribute type and the produced String. If data is binary (see {@link #isBinary(String)}) the value passed in is
     * Base64 encoded. For other
     * data the String is stored.
     * 
     * @param attributeType
     * @param attributeValue
     * @return Object the String decoded into a non-String type (e.g. byte[])
     */
    public Object decodeAttributeValue(String attributeType, String attributeValue) {
        Object result = null;

        // For a binary attribute, a decode failure returns null and logs it at ERROR under the
        // method name "encodeAttributeValue".
        if (isBinary(attributeType)) {
            try {
                Base64.Decoder decoder = Base64.getMimeDecoder();
                result = decoder.decode(attributeValue);
            } catch (IllegalArgumentException ie) {
                traceLogger.exception(Level.ERROR, CLASS_NAME, "encodeAttributeValue", ie);
                result = null;
            }
        } else {
            result = attributeValue;
        }

        return result;
    }

    private static class AttributeHolder {
        public AttributeHolder(SchemaAttribute attributeDef) {
            this.attributeDefinition = attributeDef;
            this.creationTime = System.currentTimeMillis();
        }

        public boolean hasExpired(long interval) {
            // The age check uses >=, so an entry with interval 0 has always expired.
            return ((System.currentTimeMillis() - this.creationTime) >= interval);
        }

        public SchemaAttribute schemaAttribute() {
            return this.attributeDefinition;
        }

        private SchemaAttribute attributeDefinition;

        private long creationTime;
    }

    /*
     * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
