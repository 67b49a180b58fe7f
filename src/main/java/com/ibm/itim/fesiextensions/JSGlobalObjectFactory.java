package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.script.ScriptEvaluatorException;

import java.util.HashMap;
import java.util.Map;

/**
 * The factory of a script context (the member "globalFactory" of its global
 * object): hands each Java object to the factory registered for its class (or
 * for a superclass or interface of it), and each script object back to the
 * factory named by its JSObjectFactory.CLASS_NAME member. Objects with no
 * factory are wrapped and unwrapped by the DataMapper.
 */
public class JSGlobalObjectFactory implements JSObjectFactory {
    private static final String SCRIPT_OBJECT_CREATION_ERROR = "com.ibm.itim.util.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR";

    private final Map factories = new HashMap();

    /**
     * Registers the factory for the objects of the named Java class.
     */
    public void registerObjectFactory(String className, JSObjectFactory factory) {
        // Registering the same class name again replaces the earlier factory.
        factories.put(className, factory);
    }

    private JSObjectFactory findFactory(Class c) {
        // Search order: the exact class, then its interfaces and their superinterfaces depth
        // first, then the superclass. Only exact class names match.
        for (; c != null; c = c.getSuperclass()) {
            JSObjectFactory factory = (JSObjectFactory) factories.get(c.getName());
            if (factory != null)
                return factory;
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                factory = findFactory(interfaces[i]);
                if (factory != null)
                    return factory;
            }
        }
        return null;
    }

    public JSObject createScriptObject(JSGlobalObject go, JSObject parent, String name, Object item) throws JSException {
        if (go == null)
            throw new JSException(SCRIPT_OBJECT_CREATION_ERROR);
        // The parent gets a null member and no script object is made.
        if (item == null) {
            // a missing value is a null member
            if (parent != null)
                parent.setMember(name, null);
            return null;
        }
        JSObjectFactory factory = findFactory(item.getClass());
        if (factory != null)
            return factory.createScriptObject(go, parent, name, item);

        Object value = new DataMapper().javaToScriptWrapper(item);
        // A mapped value that is not already a script object is wrapped by the global object. The
        // parent member receives the mapped value.
        JSObject jsObject = (value instanceof JSObject) ? (JSObject) value : go.makeObjectWrapper(value);
        if (parent != null)
            parent.setMember(name, value);
        return jsObject;
    }

    public Object createJavaObject(String name, JSObject object) throws JSException {
        Object className = object.getMember(JSObjectFactory.CLASS_NAME);
        // The class name member is compared by its string form; no such member, or no factory for
        // it, falls back to the DataMapper.
        JSObjectFactory factory = (className == null) ? null : (JSObjectFactory) factories.get(className.toString());
        if (factory != null)
            return factory.createJavaObject(name, object);
        try {
            return new DataMapper().scriptToJava(object);
        } catch (ScriptEvaluatorException e) {
            // Keeps the message id and tokens of the evaluator error.
            throw new CustomJSException(e.getMessageId(), e.getTokens());
        }
    }
}
