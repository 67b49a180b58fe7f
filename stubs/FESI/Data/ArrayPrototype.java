// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Data.ArrayPrototype: a script array (held
// as a Rhino NativeArray).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;

import java.lang.reflect.Array;

public class ArrayPrototype extends ESObject {

    ArrayPrototype(JSGlobalWrapper global, Object value) {
        super(global, value);
    }

    public int size() {
        return (int) ((NativeArray) value).getLength();
    }

    /** The element at index, or null when it is not set. */
    public ESValue getProperty(int index) throws EcmaScriptException {
        JSGlobalWrapper.enter();
        try {
            return ESValue.make(global, scriptable().get(index, scriptable()));
        } catch (RhinoException e) {
            throw new EcmaScriptException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /**
     * The elements as a Java array of the given component type. For Object each element is
     * converted as getMember converts it; for other types by the script's conversion rules.
     */
    public Object toJavaArray(Class componentType) throws EcmaScriptException {
        JSGlobalWrapper.enter();
        try {
            int size = size();
            Object result = Array.newInstance(componentType, size);
            for (int i = 0; i < size; i++) {
                Object element = scriptable().get(i, scriptable());
                Object converted = componentType == Object.class ? global.toJava(element)
                        : global.toJava(element) == null ? null
                        : Context.jsToJava(element, componentType);
                Array.set(result, i, converted);
            }
            return result;
        } catch (RhinoException e) {
            throw new EcmaScriptException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new EcmaScriptException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }
}
