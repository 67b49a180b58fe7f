/*
 * Installs a global script object named Enrole into a FESI interpreter, plus a global named error
 * that wraps a ScriptEvaluationError bean. initializeExtension puts one function adapter per
 * script function on a prototype. Each adapter checks the argument count, throws CustomJSException
 * with the invalid-arguments key when too few are given, passes the arguments to a private helper
 * and traces the result. The attribute helpers read a Map held as the ATTRIBUTES member of the
 * caller's global object, so that member must exist before scripts call them. The time helpers
 * convert between generalized-time strings, milliseconds and Date values through GeneralizedTime.
 */
package com.ibm.itim.fesiextensions;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESObject;
import FESI.Data.JSWrapper;
import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.directory.GeneralizedTime;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluationError;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * This class defines the ECMAScript Enrole object as an extension to FESI.
 */
public class Enrole implements JSExtension, EnroleRuntimeContext, FESIExtensionConstants {
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_EnroleEntryExit$__TRC;

	private static final String CLASS_NAME = Enrole.class.getName();
    
    public void initializeExtension(final JSGlobalObject go) throws JSException {
        
        final JSGlobalObject finalGo = go;
        JSObject prototype = go.makeJSObject();
        
        prototype.setMember("getAttributeValue", new JSFunctionAdapter() {
            public Object doCall(final JSObject thisObject, final Object[] args) throws JSException {
                // Only the count is checked; extra arguments are ignored, and args[0] is cast to
                // String, so a non-string name fails with ClassCastException.
                if( args.length < 2 ) {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS"
                            , new Object[] {"Enrole.getAttributeValue(String attName, Object defaultValue" } );
                }
                
                Object res = getAttributeValue( thisObject, (String)args[0], args[1] );
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "Enrole.getAttributeValue", res.toString() );
                return res;
                
            }
        });
        
        prototype.setMember("getAttributeValues", new JSFunctionAdapter() {
            public Object doCall(final JSObject thisObject, final Object[] args) throws JSException {
                if( args.length < 2 ) {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS"
                            , new Object[] {"Enrole.getAttributeValues(String attName, String[] defaultValues" } );
                }
                
                String[] res = getAttributeValues( thisObject, (String)args[0], args[1] );
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "Enrole.getAttributeValues", res.toString() );
                return res;
                
            }
        });
        
        // Parses a generalized-time string and returns the epoch milliseconds to the script as a
        // Long.
        prototype.setMember("toMilliseconds", new JSFunctionAdapter() {
            public Object doCall(final JSObject thisObject, final Object[] args) throws JSException {
                if( args.length < 1 ) {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS"
                            , new Object[] {"Enrole.toMilliseconds(String generalizedTime" } );
                }
                
                Long millis = toMilliseconds( thisObject, (String)args[0] );
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "Enrole.toMilliseconds", millis.toString() );
                return millis;
                
            }
        });
        
        prototype.setMember("toGeneralizedTime", new JSFunctionAdapter() {
            public Object doCall(final JSObject thisObject, final Object[] args) throws JSException {
                // A Number passes directly; any other argument is cast to JSWrapper and unwrapped
                // to its Java object, which must be a Date.
                if( (args.length < 1 ) ||
                	(! (args[0] instanceof Number) && ! ( ((JSWrapper)args[0]).getESObject().toJavaObject() instanceof Date) )   ) {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS"
                            , new Object[] {"Enrole.toGeneralizedTime(Number milliseconds or " +
                            		        "Enrole.toGeneralizedTime(Date date" } );
                }
                
                // The two branches below repeat the validity test above, so exactly one of them
                // runs and the empty default is always replaced.
                String gt = "";
                if ( args[0] instanceof Number ) {
                	gt = toGeneralizedTime( thisObject, (Number)args[0] );
                }
                else if ( ((JSWrapper)args[0]).getESObject().toJavaObject() instanceof Date ) {
                	gt = toGeneralizedTime( thisObject, (Date) ((JSWrapper)args[0]).getESObject().toJavaObject() );
                }
                
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "Enrole.toGeneralizedTime", gt.toString() );
                return gt;
                
            }
        });
        
        prototype.setMember("log", new JSFunctionAdapter() {
            public Object doCall(final JSObject thisObject, final Object[] args) throws JSException {
                if( args.length < 2 ) {
                    throw new CustomJSException( "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS"
                            , new Object[] {"Enrole.log(String category, String message" } );
                }
                
                // The message becomes the single token of the user-defined error key, and the
                // category is handed to the logger unchanged; the script gets null back.
                String category = (String)args[0];
                String message = (String)args[1];
                String msgKey = "standardException.userDefinedError";
            	
            	Object[] tokens = new Object[1];
            	tokens[0] = message;
            	messageLogger.logError(category, Enrole.class, "Enrole.log", msgKey, tokens);

            	return null;
            }
        });
        
        // The functions live on the prototype, so the Enrole object reaches them through the
        // prototype chain rather than as its own members.
        JSObject obj = finalGo.makeJSObject(prototype);
        go.setMember("Enrole", obj);
        
        // Scripts reach this ScriptEvaluationError bean through the global name error.
        Object beanwrapper = finalGo.makeBeanWrapper(new ScriptEvaluationError()); 
        finalGo.makeObjectWrapper(beanwrapper); 
        go.setMember("error", beanwrapper);  

} // method initializeExtension

    
    private Object getAttributeValue(JSObject thisObject, String attrName, Object defaultValue) throws JSException {

    	// The lookup below lower-cases the name, so keys in this map are expected in lower case;
    	// for example, a script asking for "Mail" reads the entry "mail".
    	Map attributes = (Map) thisObject.getGlobalObject().getMember("ATTRIBUTES");

    	Object res = defaultValue;
    	
    	attrName = attrName.toLowerCase();
    	AttributeValue av = (AttributeValue)attributes.get(attrName);
    	if( av != null ) {
    		// Only the string form of the attribute is returned; when the attribute is absent, the
    		// script's default is returned as given, without conversion.
    		res = av.getString(); 
    	}
    	
        return res;
    }

    /**
     * Returns every value of a multi-valued attribute as a String array, or builds the array from
     * the script's default when the attribute is missing.
     */
    private String[] getAttributeValues( JSObject thisObject, String attrName, Object defaultValues ) throws JSException {
    	
    	String[] res = null;
    	
    	try {
    		Map attributes = (Map) thisObject.getGlobalObject().getMember("ATTRIBUTES");
    		
    		attrName = attrName.toLowerCase();
    		AttributeValue av = (AttributeValue) attributes.get(attrName);
    		if (av != null) {
    			attrName = attrName.toLowerCase();
    			
    			// The iterator is advanced once per slot, so the array keeps the collection's
    			// iteration order and length.
    			Collection attrValues = av.getValues();
    			Iterator iter = attrValues.iterator();
    			int size = attrValues.size();
    			res = new String[size];
    			for (int i = 0; i < size; i++) {
        			Object value = iter.next();
        			// new String(byte[]) decodes with the platform default charset.
        			if (value instanceof byte[]) {
        				// binary values are returned as strings
        				res[i] = new String((byte[])value);
        			} else {
        				res[i] = value.toString();
        			}
    			}
    			
    		} else {
    			// A wrapped script array is converted element by element to String[]; a wrapped
    			// non-array leaves res null. Any other default becomes a one-element array, for
    			// example "x" gives ["x"].
    			if (defaultValues instanceof JSWrapper ) {
    				JSWrapper jswrapper = (JSWrapper)defaultValues;
    				ESObject esobj = jswrapper.getESObject();
    				if ( esobj instanceof ArrayPrototype ) {
    					ArrayPrototype arrproto = (ArrayPrototype) esobj;
    					res = (String[])arrproto.toJavaArray(String.class);
    				}
    			} else {
    				res = new String[1];
    				res[0] = defaultValues.toString();
    			}
    		}
    	} catch (RuntimeException re ) {
    		throw re; 
    	} catch (Exception e ) {
    		throw new JSException(e.getMessage(), e );
    	}

        return res;
    }
   
    private Long toMilliseconds(JSObject thisObject, String generalizedTime) {
    	
    	String res = "";
    	long t = 0; // default
    	
		// GeneralizedTime does the parsing, and getTime gives the milliseconds; the default of 0
		// set above is always overwritten.
		GeneralizedTime gt = new GeneralizedTime(generalizedTime);
		t = gt.getTime();

		Long l = new Long(t);
		return l;
    }

    private String toGeneralizedTime(JSObject thisObject, Number milliseconds) {
    	
    	String res = "";
    	
		// The value is taken with longValue(), so a script number such as 3.0 yields 3 and any
		// fraction is dropped.
		Long l = new Long(milliseconds.longValue());
		long ll = l.longValue();
    	
		// The milliseconds are formatted back into generalized-time text by
		// GeneralizedTime.toString.
		GeneralizedTime gt = new GeneralizedTime(ll);
		res = gt.toString();
		
		return res;
    }

    private String toGeneralizedTime(JSObject thisObject, Date date) {
    	
    	String res = "";
    	long t = 0; // default
    	
		// Same formatting as the Number overload, but starting from the Date's instant.
		GeneralizedTime gt = new GeneralizedTime(date);
		res = gt.toString();
		
		return res;
    }

	/**
	 * CLASS_NAME is declared above, so it is already set when this static initializer runs.
	 */
	private static final PDLogger traceLogger   = JLogUtil.getTraceLogger(CLASS_NAME);
	
	/**
	 * The shared SystemLog instance written to by the script function log.
	 */
	private static final SystemLog messageLogger = SystemLog.getInstance();
    
}
