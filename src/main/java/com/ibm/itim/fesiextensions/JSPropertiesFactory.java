/*
 * Builds a script object from a java.util.Properties. The new object is tagged with CLASS_NAME,
 * and each key/value pair is handed to the factory stored in the global object's "globalFactory"
 * member. The result is then attached to the parent under the given name. Both methods are wrapped
 * with JSPropertiesFactoryEntryExit tracing. The static initializer prepares the join point
 * descriptions and installs the logger, each call logs its entry, and the exit is logged only on a
 * normal return with the guard set. Any item that is not a Properties object, and every
 * createJavaObject call, ends in an exception.
 */
package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.log.PDLogger;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * A JSPropertiesFactory is a JSObjectFactory for parsing a java.util.Properties object and creating a JSObject graph
 */
public class JSPropertiesFactory implements JSObjectFactory {

    /**
     * This message key is used both for the plain JSException and for the CustomJSException that
     * wraps a failure from a delegate factory.
     */
    private static final String SCRIPT_OBJECT_CREATION_ERROR = "com.ibm.itim.util.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR";

    /**
     * Filled in by the init call in the static block and read back by the tracing class.
     */
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$__TRC;

    private static final JoinPoint.StaticPart createScriptObjectPart;
    private static final JoinPoint.StaticPart createJavaObjectPart;

    static {
        Factory factory = new Factory("JSPropertiesFactory.java", JSPropertiesFactory.class);
        createScriptObjectPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-createScriptObject-com.ibm.itim.fesiextensions.JSPropertiesFactory-FESI.jslib.JSGlobalObject:FESI.jslib.JSObject:java.lang.String:java.lang.Object:-go:parent:name:item:-FESI.jslib.JSException:-FESI.jslib.JSObject-"),
                58);
        createJavaObjectPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-createJavaObject-com.ibm.itim.fesiextensions.JSPropertiesFactory-java.lang.String:FESI.jslib.JSObject:-name:o:-FESI.jslib.JSException:-java.lang.Object-"),
                104);
        // The static block runs before any instance method, so the logger is in place before the
        // first advice call reads it.
        JSPropertiesFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$com_ibm_itim_fesiextensions_JSPropertiesFactory$__TRC();
    }

    public JSObject createScriptObject(JSGlobalObject go, JSObject parent, String name, Object item) throws JSException {
        // The join point is built on every call, because the entry advice logs this call's actual
        // arguments.
        JoinPoint joinPoint = Factory.makeJP(createScriptObjectPart, this, this, new Object[] {go, parent, name, item});
        JSPropertiesFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$1$cd102c33(joinPoint);
        if (item instanceof Properties) {
            Properties p = (Properties) item;
            JSObject retVal = go.makeJSObject();
            // The tag records that this object came from java.util.Properties.
            retVal.setMember(JSObjectFactory.CLASS_NAME,"java.util.Properties");
            Set keys = p.keySet();
            Iterator itr= keys.iterator();
            try {
		        JSObjectFactory f = (JSObjectFactory) go.getMember("globalFactory");    
		        while (itr.hasNext()) {
		            // Keys are cast to String, so a Properties object that holds a non-String key
		            // fails here with ClassCastException.
		            String key = (String) itr.next();
                    // The delegate's return value is discarded, so an entry shows up in retVal
                    // only if the delegate attaches it to the parent it is given, as this factory
                    // does with its own parent below.
                    f.createScriptObject(go,retVal,key,p.get(key));
                }
		        // With a null parent, the object is still built and returned but is not attached
		        // anywhere.
		        if (parent != null) {
		            parent.setMember(name,retVal);
		        }
            } catch (JSException ex) {
                // Any JSException raised while building the children becomes a CustomJSException
                // carrying the same error key and the original message. No exit trace is logged on
                // this path.
                throw new CustomJSException(SCRIPT_OBJECT_CREATION_ERROR,new Object [] {ex.getMessage()});
            }
            // The exit advice runs only when the guard is true.
            if (JSPropertiesFactoryEntryExit.ajc$if_3130()) {
                JSPropertiesFactoryEntryExit.aspectOf()
                        .ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$2$c29bdfb4(retVal,
                        createScriptObjectPart);
            }
            return retVal;
        }
        // Non-Properties items, including null, end here without an exit trace.
        throw new JSException(SCRIPT_OBJECT_CREATION_ERROR);
    }    

	/**
	 * Not supported by this factory.
	 *
	 * @throws UnsupportedOperationException always
	 */
	public Object createJavaObject(String className, JSObject parent) throws JSException {
        // The entry is still traced before the call fails.
        JoinPoint joinPoint = Factory.makeJP(createJavaObjectPart, this, this, className, parent);
        JSPropertiesFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$1$cd102c33(joinPoint);
        throw new UnsupportedOperationException();
	}
}
