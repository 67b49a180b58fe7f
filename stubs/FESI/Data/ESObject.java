// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Data.ESObject: a script object (held as a
// Rhino Scriptable).
package FESI.Data;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.util.Date;

public class ESObject extends ESValue {

    ESObject(JSGlobalWrapper global, Object value) {
        super(global, value);
    }

    Scriptable scriptable() {
        return (Scriptable) value;
    }

    /** A script Date gives a java.util.Date; any other object gives its JSWrapper. */
    public Object toJavaObject() {
        if ("Date".equals(scriptable().getClassName())) {
            JSGlobalWrapper.enter();
            try {
                return Context.jsToJava(value, Date.class);
            } finally {
                Context.exit();
            }
        }
        return new JSWrapper(this, global);
    }
}
