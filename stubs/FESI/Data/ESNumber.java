// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Data.ESNumber: a script number (held as a
// Rhino number).
package FESI.Data;

public class ESNumber extends ESValue {

    ESNumber(JSGlobalWrapper global, Object value) {
        super(global, value);
    }
}
