// Stand-in for FESI (Free EcmaScript Interpreter) FESI.Data.JSGlobalWrapper: the global object of
// one interpreter. Scripts run on Mozilla Rhino; values cross between Java and script as FESI
// passes them: strings, numbers and booleans as Java values, wrapped Java objects as themselves,
// script objects as JSWrapper, and a JSFunctionAdapter as a script function.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.jslib.JSException;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

public class JSGlobalWrapper extends JSWrapper implements JSGlobalObject {

    private static final String GLOBAL_KEY = "FESI.Data.JSGlobalWrapper";

    /** Turns the FESI Java-side objects that Java methods return into script values. */
    private static final WrapFactory WRAP_FACTORY = new WrapFactory() {
        {
            setJavaPrimitiveWrap(false);
        }

        public Object wrap(Context cx, Scriptable scope, Object obj, Class staticType) {
            if (obj instanceof JSWrapper) {
                return ((JSWrapper) obj).object.value;
            }
            if (obj instanceof ESValue) {
                return ((ESValue) obj).value;
            }
            if (obj instanceof JSFunctionAdapter) {
                JSGlobalWrapper global = (JSGlobalWrapper) ScriptableObject.getTopScopeValue(scope, GLOBAL_KEY);
                return new AdapterFunction(global, (JSFunctionAdapter) obj);
            }
            return super.wrap(cx, scope, obj, staticType);
        }
    };

    private static final ContextFactory FACTORY = new ContextFactory() {
        protected void onContextCreated(Context cx) {
            super.onContextCreated(cx);
            cx.setLanguageVersion(Context.VERSION_1_8);
            cx.setWrapFactory(WRAP_FACTORY);
        }
    };

    private final ScriptableObject scope;

    public JSGlobalWrapper() {
        super(null, null);
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            scope.associateValue(GLOBAL_KEY, this);
        } finally {
            Context.exit();
        }
        this.object = new ESObject(this, scope);
        this.global = this;
    }

    /** Enters a Rhino context on this thread (or joins the current one); pair with Context.exit(). */
    static Context enter() {
        Context cx = FACTORY.enterContext();
        if (cx.getWrapFactory() != WRAP_FACTORY) {
            cx.setWrapFactory(WRAP_FACTORY);
        }
        return cx;
    }

    public Object eval(String source) throws JSException {
        Context cx = enter();
        try {
            return toJava(cx.evaluateString(scope, source, "script", 1, null));
        } catch (RuntimeException e) {
            throw toJSException(e);
        } finally {
            Context.exit();
        }
    }

    public Object evalAsFunction(String source) throws JSException {
        Context cx = enter();
        try {
            // a body without a top-level return gives the value of its last expression, in a scope of its own
            Script script;
            try {
                script = cx.compileString(source, "script", 1, null);
            } catch (EvaluatorException e) {
                Function f = cx.compileFunction(scope, "function evalAsFunction() {\n" + source + "\n}", "script", 0, null);
                return toJava(f.call(cx, scope, scope, ScriptRuntime.emptyArgs));
            }
            Scriptable local = cx.newObject(scope);
            local.setPrototype(scope);
            local.setParentScope(null);
            return toJava(script.exec(cx, local));
        } catch (RuntimeException e) {
            throw toJSException(e);
        } finally {
            Context.exit();
        }
    }

    public JSObject makeJSObject() throws JSException {
        Context cx = enter();
        try {
            return wrapObject(cx.newObject(scope));
        } finally {
            Context.exit();
        }
    }

    public JSObject makeJSObject(JSObject prototype) throws JSException {
        Context cx = enter();
        try {
            Scriptable obj = cx.newObject(scope);
            if (prototype != null) {
                obj.setPrototype((Scriptable) toScript(prototype));
            }
            return wrapObject(obj);
        } finally {
            Context.exit();
        }
    }

    public JSObject makeJSArrayObject() throws JSException {
        Context cx = enter();
        try {
            return wrapObject(cx.newArray(scope, 0));
        } finally {
            Context.exit();
        }
    }

    /**
     * In this stub, the bean wrapper is the same plain Java-object wrapper as makeObjectWrapper.
     * FESI instead wraps the object as a bean here, so its bean properties are reached as script
     * properties.
     */
    public JSObject makeBeanWrapper(Object javaObject) throws JSException {
        return makeObjectWrapper(javaObject);
    }

    public JSObject makeObjectWrapper(Object javaObject) throws JSException {
        Context cx = enter();
        try {
            Object value = toScript(javaObject);
            if (!(value instanceof Scriptable)) {
                value = cx.getWrapFactory().wrapAsJavaObject(cx, scope, javaObject, null);
            }
            return wrapObject((Scriptable) value);
        } finally {
            Context.exit();
        }
    }

    /** The JSObject handle of a Rhino object. */
    JSObject wrapObject(Scriptable obj) {
        if (obj == scope) {
            return this;
        }
        return new JSWrapper((ESObject) ESValue.make(this, obj), this);
    }

    /** Converts a Rhino value into the value Java code sees. */
    Object toJava(Object value) {
        if (value == null || value instanceof Undefined || value instanceof UniqueTag) {
            return null;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            // integral numbers reach Java as Integer (or Long when too large), others as Double
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) d);
                }
                if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                    return Long.valueOf((long) d);
                }
            }
            return value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Scriptable) {
            return wrapObject((Scriptable) value);
        }
        throw new ProgrammingError("Unexpected script value " + value.getClass().getName());
    }

    /** Converts a Java value into a Rhino value. Needs an entered context. */
    Object toScript(Object value) {
        if (value == null) {
            return null;
        }
        return Context.javaToJS(value, scope);
    }

    static JSException toJSException(RuntimeException e) {
        if (e instanceof ProgrammingError) {
            throw e;
        }
        if (e instanceof WrappedException) {
            Throwable wrapped = ((WrappedException) e).getWrappedException();
            if (wrapped instanceof JSException) {
                return (JSException) wrapped;
            }
            String message = String.valueOf(wrapped.getMessage());
            return new JSException(message, new EcmaScriptException(message, wrapped));
        }
        if (e instanceof RhinoException) {
            RhinoException re = (RhinoException) e;
            String message = re.details() + (re.lineNumber() > 0 ? " (line " + re.lineNumber() + ")" : "");
            return new JSException(message, new EcmaScriptException(message));
        }
        String message = String.valueOf(e.getMessage());
        return new JSException(message, new EcmaScriptException(message, e));
    }

    /** A JSFunctionAdapter as a script function. */
    static class AdapterFunction extends BaseFunction {

        private final JSGlobalWrapper global;

        private final JSFunctionAdapter adapter;

        AdapterFunction(JSGlobalWrapper global, JSFunctionAdapter adapter) {
            super(global.scope, ScriptableObject.getFunctionPrototype(global.scope));
            this.global = global;
            this.adapter = adapter;
        }

        private Object[] toJava(Object[] args) {
            Object[] javaArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                javaArgs[i] = global.toJava(args[i]);
            }
            return javaArgs;
        }

        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            JSObject self = thisObj == null ? global : global.wrapObject(thisObj);
            try {
                return global.toScript(adapter.doCall(self, toJava(args)));
            } catch (JSException e) {
                throw new WrappedException(e);
            }
        }

        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            try {
                Object result = global.toScript(adapter.doNew(global.wrapObject(this), toJava(args)));
                return ScriptRuntime.toObject(cx, global.scope, result);
            } catch (JSException e) {
                throw new WrappedException(e);
            }
        }
    }
}
