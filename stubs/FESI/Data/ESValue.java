// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Data.ESValue: a script value as the
// interpreter holds it. Here it holds a Rhino value (string, boolean, number or object).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.Wrapper;

public class ESValue {

    protected final JSGlobalWrapper global;

    protected final Object value;

    ESValue(JSGlobalWrapper global, Object value) {
        this.global = global;
        this.value = value;
    }

    /** The value for Java: String, Boolean or Number here; see the subclasses for objects. */
    public Object toJavaObject() {
        return global.toJava(value);
    }

    /** ECMAScript ToInt32 of the value. */
    public int toInt32() throws EcmaScriptException {
        JSGlobalWrapper.enter();
        try {
            return ScriptRuntime.toInt32(value);
        } catch (RhinoException e) {
            throw new EcmaScriptException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    public String toString() {
        JSGlobalWrapper.enter();
        try {
            return ScriptRuntime.toString(value);
        } finally {
            Context.exit();
        }
    }

    /** The ESValue kind for a Rhino value; null for undefined and null. */
    static ESValue make(JSGlobalWrapper global, Object value) {
        if (value == null || value instanceof Undefined || value instanceof UniqueTag) {
            return null;
        }
        if (value instanceof Number) {
            return new ESNumber(global, value);
        }
        if (value instanceof Wrapper && value instanceof Scriptable) {
            return new ESWrapper(global, value);
        }
        if (value instanceof NativeArray) {
            return new ArrayPrototype(global, value);
        }
        if (value instanceof Scriptable) {
            return new ESObject(global, value);
        }
        return new ESValue(global, value);
    }
}
