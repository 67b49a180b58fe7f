// Stand-in for FESI (Free EcmaScript Interpreter) FESI.jslib.JSException: error raised to Java
// callers of the interpreter, optionally carrying the exception that caused it.
package FESI.jslib;

public class JSException extends Exception {

    private Throwable originatingException;

    public JSException(String message) {
        super(message);
    }

    public JSException(String message, Throwable originatingException) {
        super(message, originatingException);
        this.originatingException = originatingException;
    }

    public Throwable getOriginatingException() {
        return originatingException;
    }
}
