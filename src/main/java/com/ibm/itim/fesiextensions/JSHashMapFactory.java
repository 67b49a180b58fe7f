/*
 * Converts a Java HashMap into a script object. Each entry becomes a member named by the key's
 * string form, and its value is made by the context's global factory, so nested values reach their
 * own factories. Conversion back to Java is not supported.
 */
package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.log.PDLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSObjectFactory that makes a script object from a java.util.HashMap: one
 * member per key, each value made by the global factory.
 */
public class JSHashMapFactory implements JSObjectFactory {
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$__TRC;
    private static final String SCRIPT_OBJECT_CREATION_ERROR = "com.ibm.itim.util.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR";

    public JSObject createScriptObject(JSGlobalObject go, JSObject parent, String name, Object item) throws JSException {
        // Only HashMap and its subclasses are accepted, and any other item, including null, ends
        // in a JSException.
        if (item instanceof HashMap) {
            Map map = (Map) item;
            JSObject retVal = go.makeJSObject();
            // JSGlobalObjectFactory.createJavaObject looks up a factory under this member's value.
            retVal.setMember(JSObjectFactory.CLASS_NAME, "java.util.HashMap");
            try {
                JSObjectFactory f = (JSObjectFactory) go.getMember(FactoryExtension.GLOBAL_FACTORY);
                for (Iterator itr = map.entrySet().iterator(); itr.hasNext();) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    // Passing retVal as the parent has the global factory set the member itself,
                    // and a null key becomes the member name "null".
                    f.createScriptObject(go, retVal, String.valueOf(entry.getKey()), entry.getValue());
                }
                if (parent != null) {
                    // The parent receives the object only after all of its members are filled.
                    parent.setMember(name, retVal);
                }
            } catch (JSException ex) {
                // An engine error while filling is rethrown with its message as the single token.
                throw new CustomJSException(SCRIPT_OBJECT_CREATION_ERROR, new Object[] { ex.getMessage() });
            }
            return retVal;
        }
        throw new JSException(SCRIPT_OBJECT_CREATION_ERROR);
    }

    /**
     * Not supported by this factory.
     *
     * @throws UnsupportedOperationException always
     */
    public Object createJavaObject(String className, JSObject parent) throws JSException {
        throw new UnsupportedOperationException();
    }
}
