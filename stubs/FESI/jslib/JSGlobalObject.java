// Stand-in for FESI (Free EcmaScript Interpreter) FESI.jslib.JSGlobalObject: the global object of
// one interpreter, which evaluates scripts and makes new script objects. Implemented by
// FESI.Data.JSGlobalWrapper over Rhino.
package FESI.jslib;

public interface JSGlobalObject extends JSObject {

    /** Evaluates a script in the global scope; returns its value converted to Java. */
    Object eval(String source) throws JSException;

    /** Evaluates a script as the body of a function, so it may use return. */
    Object evalAsFunction(String source) throws JSException;

    JSObject makeJSObject() throws JSException;

    JSObject makeJSObject(JSObject prototype) throws JSException;

    JSObject makeJSArrayObject() throws JSException;

    /** Wraps a Java object so scripts reach its methods and bean properties. */
    JSObject makeBeanWrapper(Object object) throws JSException;

    /** Wraps a Java object so scripts reach its methods. */
    JSObject makeObjectWrapper(Object object) throws JSException;
}
