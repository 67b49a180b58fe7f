// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Data.ESWrapper: a script object that wraps
// a Java object (held as a Rhino NativeJavaObject).
package FESI.Data;

import org.mozilla.javascript.Wrapper;

public class ESWrapper extends ESObject {

    ESWrapper(JSGlobalWrapper global, Object value) {
        super(global, value);
    }

    public Object getJavaObject() {
        return ((Wrapper) value).unwrap();
    }

    public Object toJavaObject() {
        return getJavaObject();
    }
}
