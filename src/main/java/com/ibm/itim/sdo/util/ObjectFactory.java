package com.ibm.itim.sdo.util;

import com.ibm.itim.sdo.impl.BasicDataObject;

import java.io.Serializable;

/**
 * Creates BasicDataObject instances wrapping the given object.
 */
public class ObjectFactory implements Serializable {

    public ObjectFactory() {
        super();
    }

    /**
     * Each call builds a new wrapper, so two calls with the same object give distinct instances.
     */
    public Object create(Object obj) {
        return new BasicDataObject(obj);
    }
}
