// Stand-in for FESI (Free EcmaScript Interpreter) FESI.jslib.JSExtension: a class named to the
// interpreter (JSUtil.makeEvaluator) that installs its objects into the global object.
package FESI.jslib;

public interface JSExtension {

    void initializeExtension(JSGlobalObject globalObject) throws JSException;
}
