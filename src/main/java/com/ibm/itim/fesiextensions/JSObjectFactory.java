package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

/**
 * Converts Java objects into script objects and script objects back into Java objects.
 * {@link #CLASS_NAME} is the member under which a created script object records the
 * Java class it was built from.
 */
public interface JSObjectFactory {
    /**
     * Member name stored on each created script object to record the Java class it came from, for
     * example "java.util.Properties".
     */
    public static final String CLASS_NAME = "JSObjectFactory.className";
    public JSObject createScriptObject(JSGlobalObject go, JSObject parent, String name, Object item) throws JSException;
    /**
     * Takes the class name recorded under CLASS_NAME together with the script object, and rebuilds
     * the Java object from it.
     */
    public Object createJavaObject(String className, JSObject parent) throws JSException;
}
