// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Exceptions.EcmaScriptException: an error
// of the script itself (syntax or run time), optionally caused by a Java exception.
package FESI.Exceptions;

public class EcmaScriptException extends Exception {

    private Throwable originatingException;

    public EcmaScriptException(String message) {
        super(message);
    }

    public EcmaScriptException(String message, Throwable originatingException) {
        super(message, originatingException);
        this.originatingException = originatingException;
    }

    public Throwable getOriginatingException() {
        return originatingException;
    }
}
