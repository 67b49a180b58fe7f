// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Data.JSWrapper: the FESI.jslib.JSObject
// handle that Java code holds for a script object; here over a Rhino Scriptable.
package FESI.Data;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

public class JSWrapper implements JSObject {

    protected ESObject object;

    protected JSGlobalWrapper global;

    public JSWrapper(ESObject object, JSGlobalWrapper global) {
        this.object = object;
        this.global = global;
    }

    public ESObject getESObject() {
        return object;
    }

    public JSGlobalObject getGlobalObject() {
        return global;
    }

    public Object getMember(String name) throws JSException {
        JSGlobalWrapper.enter();
        try {
            return global.toJava(ScriptableObject.getProperty(object.scriptable(), name));
        } catch (RhinoException e) {
            throw JSGlobalWrapper.toJSException(e);
        } finally {
            Context.exit();
        }
    }

    public void setMember(String name, Object value) throws JSException {
        JSGlobalWrapper.enter();
        try {
            ScriptableObject.putProperty(object.scriptable(), name, global.toScript(value));
        } catch (RhinoException e) {
            throw JSGlobalWrapper.toJSException(e);
        } finally {
            Context.exit();
        }
    }

    public Object getSlot(int index) throws JSException {
        JSGlobalWrapper.enter();
        try {
            return global.toJava(ScriptableObject.getProperty(object.scriptable(), index));
        } catch (RhinoException e) {
            throw JSGlobalWrapper.toJSException(e);
        } finally {
            Context.exit();
        }
    }

    public void setSlot(int index, Object value) throws JSException {
        JSGlobalWrapper.enter();
        try {
            ScriptableObject.putProperty(object.scriptable(), index, global.toScript(value));
        } catch (RhinoException e) {
            throw JSGlobalWrapper.toJSException(e);
        } finally {
            Context.exit();
        }
    }

    public boolean equals(Object other) {
        return other instanceof JSWrapper && ((JSWrapper) other).object.value == object.value;
    }

    public int hashCode() {
        return System.identityHashCode(object.value);
    }

    public String toString() {
        return object.toString();
    }
}
