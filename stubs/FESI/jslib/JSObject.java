// Stand-in for FESI (Free EcmaScript Interpreter) FESI.jslib.JSObject: the Java-side handle of a
// script object. Implemented by FESI.Data.JSWrapper over a Rhino object.
package FESI.jslib;

public interface JSObject {

    /** Value of the named property, converted to Java (null when it is not set). */
    Object getMember(String name) throws JSException;

    void setMember(String name, Object value) throws JSException;

    /** Value of the indexed element, converted to Java (null when it is not set). */
    Object getSlot(int index) throws JSException;

    void setSlot(int index, Object value) throws JSException;

    JSGlobalObject getGlobalObject();
}
