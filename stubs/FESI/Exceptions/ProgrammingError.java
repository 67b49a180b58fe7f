// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Exceptions.ProgrammingError: an unchecked
// error for a state the interpreter cannot handle (a value it cannot convert).
package FESI.Exceptions;

public class ProgrammingError extends RuntimeException {

    public ProgrammingError(String message) {
        super(message);
    }
}
