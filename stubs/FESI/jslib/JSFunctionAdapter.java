// Stand-in for FESI (Free EcmaScript Interpreter) FESI.jslib.JSFunctionAdapter: a Java function
// that scripts may call (doCall) or use as a constructor with new (doNew). Set it as a member
// value; FESI.Data.JSGlobalWrapper turns it into a Rhino function.
package FESI.jslib;

public class JSFunctionAdapter {

    /** Called for fn(args); thisObject is the object the function was called on. */
    public Object doCall(JSObject thisObject, Object[] args) throws JSException {
        throw new JSException("Function cannot be called: " + getClass().getName());
    }

    /** Called for new fn(args); the result becomes the new object. */
    public Object doNew(JSObject thisObject, Object[] args) throws JSException {
        throw new JSException("Function is not a constructor: " + getClass().getName());
    }
}
