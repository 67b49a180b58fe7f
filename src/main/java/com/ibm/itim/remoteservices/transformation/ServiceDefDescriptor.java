package com.ibm.itim.remoteservices.transformation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Representation of a whole Service Definition: its named parameters (profile, classes, forms,
 * schemas, provider factory), build-time properties, protocol mappings and operations.
 */
public class ServiceDefDescriptor
implements ServiceDefConstants {

    /**
     * Named parameters, key to value; adding a key that is already present replaces its value.
     */
    Map parameters = new HashMap();
    /** build-time properties, name to value */
    Map properties = new HashMap();
    /** protocol mappings, property name to the attribute it is taken from */
    Map protocolMap = new HashMap();
    /**
     * Operations in the order added; adding the same operation twice keeps both.
     */
    Collection operationDescriptors = new Vector(5);

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    /**
     * Returns null for a parameter the definition did not set.
     */
    public String getParameter(String key) {
        return (String) parameters.get(key);
    }

    /**
     * Returns the live map, so changes made through it change this descriptor.
     */
    public Map getProperties() {
        return properties;
    }

    public Map getProtocolMap() {
        return protocolMap;
    }

    public void addOperationDescriptor(ServiceDefOperation operation) {
        operationDescriptors.add(operation);
    }

    public Collection getOperationDescriptors() {
        return operationDescriptors;
    }
}
