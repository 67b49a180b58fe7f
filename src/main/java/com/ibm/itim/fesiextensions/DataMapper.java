package com.ibm.itim.fesiextensions;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.JSWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.fesiextensions.wrapper.ObjectWrapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class maps the objects between the script engine and the JAVA engine.
 * These type of conversions are required when the FESI and JAVA objects are
 * passed as arguments to script or JAVA methods.
 */
public class DataMapper {
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_DataMapperEntryExit$__TRC;
    private static final String CLASS_NAME = DataMapper.class.getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DataMapper.class);


    /**
     * This method takes script object and converts to Java object.
     * 
     * @param scriptObj -
     *                script object.
     * @return java.lang.Object - java object.
     * @throws ScriptEvaluatorException
     * 
     */
    public Object scriptToJava(Object scriptObj) throws ScriptEvaluatorException {

        Object ret = scriptObj;

        if (scriptObj != null) {
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "scriptToJava", "Input script object: "
                        + scriptObj.getClass().getName());
            }

            // return the converted object for ESValue
            if (scriptObj instanceof ESValue) {
                ret = convertESValueToJava((ESValue) scriptObj);

                // return Java object from object wrapper
            } else if (scriptObj instanceof ObjectWrapper) {
                ObjectWrapper objWrapper = (ObjectWrapper) scriptObj;
                ret = objWrapper.getJavaObject();

                // return the converted Java object for JSObject
            } else if (scriptObj instanceof JSObject) {
                ret = convertJSObjectToJava((JSObject) scriptObj);

                // return List of converted Java objects for Object[]
            } else if (scriptObj instanceof Object[]) {

                ret = convertObjectArrayToJava((Object[]) scriptObj);
            } else {

                if (traceLogger.isLoggable(Level.DEBUG_MIN)) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "scriptToJava",
                            "Object conversion is un-necessary or un-supported :"
                                    + scriptObj.getClass().getName());
                }
            }
        } else {
            if (traceLogger.isLoggable(Level.DEBUG_MIN)) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "scriptToJava",
                        "Input script object is NULL ");
            }
        }
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "scriptToJava", "Converted JAVA object : "
                    + (ret == null ? "null" : ret.getClass().getName()));
        }

        return ret;
    }

    /**
     * This method takes JAVA object and converts to script object.
     * 
     * @param javaObj -
     *                java object.
     * @return java.lang.Object
     */
    public Object javaToScriptWrapper(Object javaObj) {
        Object result;

        if (javaObj != null) {
            // convert directoryObject objects to wrapped JSObject objects
            if (javaObj instanceof DirectoryObject) {
                result = JSDirectoryObjectFactory
                        .createDirectoryObjectWrapper((DirectoryObject) javaObj);
            }// convert entity objects
            else if (javaObj instanceof DirectoryObjectEntity) {
                result = JSDirectoryObjectFactory
                        .createDirectoryObjectWrapper((DirectoryObjectEntity) javaObj);
            }// convert List objects to wrapped JSList objects
            else if (javaObj instanceof List) {
                // A new factory is created on every call, so nothing is shared between List
                // conversions.
                JSListObjectFactory listFac = new JSListObjectFactory();
                result = listFac.createObjectWrapper(javaObj);
            } else {
                if (traceLogger.isLoggable(Level.DEBUG_MIN))
                    traceLogger
                            .text(
                                    Level.DEBUG_MIN,
                                    CLASS_NAME,
                                    "javaToScriptWrapper",
                                    "No wrapper object available or wrapper is not necessary for the java object type "
                                            + javaObj.getClass().getName());
                // for all other data types just return the data
                result = javaObj;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * This method converts a JSObject into Java objects, if possible. The logic is:
     * <ul>
     * <li>if JSObject is an instance of JSWrapper, we get the wrapped ESObject.
     * <li>if, in addition to the above, the ESObject is an instance of ArrayPrototype, we recurse
     * into the Array and convert the individual elements to Java Objects.
     * <li>if the wrapped ESObject is not an ArrayPrototype, it is converted with scriptToJava.
     * <li>otherwise, we leave the JSObject unchanged.
     * </ul>
     * 
     * @param jsObj -
     *                javascript object.
     * @return java.lang.Object
     * @throws ScriptEvaluatorException
     */
    public Object convertJSObjectToJava(JSObject jsObj) throws ScriptEvaluatorException {

        Object ret = jsObj;

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "convertJSObjectToJava",
                    "Input object is " + (jsObj == null ? "null" : jsObj.getClass().getName()));
        }

        // A JSObject that is not a JSWrapper falls through and is returned unchanged.
        if (jsObj != null && jsObj instanceof JSWrapper) {
            JSWrapper jsWrapper = (JSWrapper) jsObj;
            ESObject esObj = jsWrapper.getESObject();
            if (esObj == null) {
                if (traceLogger.isLoggable(Level.DEBUG_MIN)) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "convertJSObjectToJava",
                            "ESObject is NULL");
                }
                // A wrapper with no ESObject is treated as a hard error rather than passed
                // through, so callers must expect this exception even for a non-null JSObject.
                throw new ScriptEvaluatorException(
                        "com.ibm.itim.fesiextensions.ScriptEvaluator.JAVA_OBJECT_CREATION_ERROR");
            } else if (esObj instanceof ArrayPrototype) {
                // Arrays are checked before the general case so each element is converted on its
                // own; otherwise the array would be handed to toJavaObject as a single value.
                ret = convertArrayToList((ArrayPrototype) esObj);
            } else {
                // This recurses through scriptToJava, which will reach the ESValue branch since an
                // ESObject is an ESValue, so plain objects go through convertESValueToJava.
                ret = scriptToJava(esObj);
            }
        }
        else if (jsObj == null) {
            if (traceLogger.isLoggable(Level.DEBUG_MIN))
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "convertJSObjectToJava", "Unexpected JSObject");
        }

        return ret;
    }

    /**
     * This method converts java Object[] to a java.util.List.
     * 
     * @param objArray -
     *                Object[].
     * @return Object - java List object.
     * @throws ScriptEvaluatorException
     */
    @SuppressWarnings("unchecked")
    private Object convertObjectArrayToJava(Object[] objArray) throws ScriptEvaluatorException {
        Object ret = objArray;

        if (objArray != null) {
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "convertObjectArrayToJava",
                        "Object[] length is " + objArray.length);
            }

            // Capacity is sized to the input length as an upper bound, since nulls may be skipped.
            ArrayList retList = new ArrayList(objArray.length);

            for (int i = 0; i < objArray.length; i++) {
                Object item = objArray[i];

                // Null elements are dropped rather than kept as nulls, so the returned List can be
                // shorter than the array and later indexes shift, e.g. {a, null, b} becomes [a,
                // b].
                if (item != null) {
                    Object newItem = scriptToJava(item);
                    retList.add(newItem);
                }
            }
            ret = retList;
        }

        return ret;
    }

    /**
     * This method converts FESI Array object to a Java List.
     * 
     * @param array -
     *                Array object.
     * @return List - Java List object.
     * @throws ScriptEvaluatorException
     */
    @SuppressWarnings("unchecked")
    private List convertArrayToList(ArrayPrototype array) throws ScriptEvaluatorException {
        List ret = null;

        if (array != null) {

            ArrayList retList = new ArrayList(array.size());

            try {
                for (int i = 0; i < array.size(); i++) {
                    ESValue esValue = array.getProperty(i);
                    // As with Object[] input, null properties are skipped, so list size can be
                    // less than array.size() and positions do not line up with array indexes.
                    if (esValue != null) {
                        Object newItem = scriptToJava(esValue);
                        retList.add(newItem);
                    }
                }
                ret = retList;

            } catch (EcmaScriptException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "convertArrayToList", e);
                throw new ScriptEvaluatorException(
                        "com.ibm.itim.fesiextensions.ScriptEvaluator.JAVA_OBJECT_CREATION_ERROR");
            }

        } else {
            if (traceLogger.isLoggable(Level.DEBUG_MIN)) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "convertArrayToList",
                        "Input script object is NULL ");
            }
        }

        return ret;
    }

    /**
     * This method takes ESValue script object and converts to corresponding Java objects.
     * 
     * @param esValue -
     *                ESValue object.
     * @return Object - corresponding java objects.
     */
    private Object convertESValueToJava(ESValue esValue) {
        Object ret = esValue;
        if (esValue != null) {

            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "convertESValueToJava",
                        "Input ESValue Object : " + esValue.getClass().getName());
            }

            if (esValue instanceof ESNumber) {
                try {

                    // A whole number in the 32-bit range becomes an Integer via toInt32; fractions
                    // and larger values keep the raw toJavaObject result, e.g. 3.7 stays 3.7 and
                    // 4294967297 stays whole. The raw result is also used if the conversion throws.
                    ret = esValue.toJavaObject();
                    int intValue = esValue.toInt32();
                    if (ret instanceof Number && ((Number) ret).doubleValue() == intValue) {
                        ret = new Integer(intValue);
                    }
                } catch (Exception e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "convertESValueToJava", e);
                    ret = esValue.toJavaObject();
                }
            } else {
                ret = esValue.toJavaObject();
                // toJavaObject may hand back a script-side wrapper, so it is unwrapped here to
                // give callers the plain Java object, matching the ObjectWrapper branch in
                // scriptToJava.
                if (ret instanceof ObjectWrapper) {

                    ret = ((ObjectWrapper) ret).getJavaObject();
                }
            }

            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "convertESValueToJava",
                        "Converted Java Object : " + (ret == null ? "null" : ret.getClass().getName()));
            }
        }

        return ret;
    }

}
