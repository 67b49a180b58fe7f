package com.ibm.itim.fesiextensions;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESObject;
import FESI.Data.JSWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;
import FESI.jslib.JSUtil;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.fesiextensions.wrapper.ObjectWrapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.script.ScriptEvaluationError;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.itim.util.UnicodeHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * ScriptEvaluator implementation for FESI script interpreter. Manages FESI
 * extensions and custom functions and evaluates scripts with references to
 * standard java objects and ESObjects. When calling evaluate on FESI java
 * objects passed as parameters are wrapped in JSBeanWrapper objects so scripts
 * may call methods and get/set attribute values. If the java object is an
 * ObjectWrapper type then the referenced object is unwrapped and passed to the
 * script as a native java object. When evaluate returns the object it is
 * unwrapped and returned. JSBeanWrapper and ObjectWrapper methods may be called
 * by objects writen in the scripting lanaguage at its discretion.
 */
public class FESIScriptEvaluator implements ScriptEvaluatorInterface,
    FESIExtensionConstants
{
    // message keys
    public static final String SCRIPT_OBJECT_CREATION_ERROR =
        "com.ibm.itim.fesiextensions.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR";

    public static final String JAVA_OBJECT_CREATION_ERROR =
        "com.ibm.itim.fesiextensions.ScriptEvaluator.JAVA_OBJECT_CREATION_ERROR";
    
    /**
     * Global name under which the data passed to evaluate(String, Object[], boolean) is visible to
     * scripts.
     */
    static final String FESI_RUNTIME_CONTEXT = "RUNTIME_CONTEXT";
    /**
     * message key
     */
    private static final String EVAL_ERROR
    = "com.ibm.itim.script.ScriptEvaluator.EVAL_ERROR";
    /**
     * message key
     */
    private static final String EXTENSION_INITIALIZATION_ERROR
    = "com.ibm.itim.script.ScriptEvaluator.EXTENSION_INITIALIZATION_ERROR";

    private static final String FESI_EXTENSION_PREFIX_ENROLE
    = "fesi.extension.Enrole";

    private static final String FESI_EXTENSION_PREFIX_BASIC
    = "fesi.extension.Basic";
    
    private static final String FESIEXTENSIONS_PROPERTIES
    ="fesiextensions.properties";
    
    private static final String FACTORY_EXTENSION
    = "com.ibm.itim.fesiextensions.FactoryExtension";

    /**
     * Name of ScriptEvaluationError object visible in script
     */
    private static final String EVAL_ERROR_OBJECT_NAME
    = "error";

    private static final String CLASS_NAME = FESIScriptEvaluator.class
        .getName();
    private static final PDLogger traceLogger = JLogUtil
        .getTraceLogger(FESIScriptEvaluator.class);

    /**
     * The underlying FESI scripting lanaguage interpreter object.
     */
    private JSGlobalObject global = null;

    /**
     * Loads the extra extension class names from the given properties file by key prefix, then
     * adds the required ones. They are then also added again from the fixed extensions file.
     */
    public FESIScriptEvaluator(String propertyFile, String extensionPrefix)
        throws ScriptEvaluatorException
    {
        try
        {
            // get names of extensions
            ArrayList extensions = readFESIExtensions(propertyFile,
                extensionPrefix);

            // add extensions required for scriptevaluator
            String[] extensionNames = initializeExtensions(extensions);

            // instantiate the script interpreter
            global = JSUtil.makeEvaluator(extensionNames);
            
            // Must run after the evaluator exists, because it binds the "error" object onto the
            // new global object.
            registerCustomObjects();
        }
        catch (IOException ioe)
        {
            throw new ScriptEvaluatorException(EXTENSION_INITIALIZATION_ERROR,
                new String[]
                {ioe.getMessage()});
        }
        catch (JSException jse)
        {
            throw new ScriptEvaluatorException(EVAL_ERROR,
                new String[]
                {jse.getMessage()});
        }
    }

    /**
     * Constructor.
     * 
     * @param extensions -
     *            names of FESI extension classes to load in addition to the
     *            required ones
     * @throws ScriptEvaluatorException
     */
    public FESIScriptEvaluator(Collection extensions)
        throws ScriptEvaluatorException
    {
        try
        {
            // add extensions required for scriptevaluator
            String[] extensionNames = initializeExtensions(extensions);
            
            // instantiate the script interpreter
            global = JSUtil.makeEvaluator(extensionNames);
            
            registerCustomObjects();
        }
        catch (IOException ioe)
        {
            throw new ScriptEvaluatorException(EXTENSION_INITIALIZATION_ERROR,
                new String[]
                {ioe.getMessage()});
        }
        catch (JSException jse)
        {
            throw new ScriptEvaluatorException(EVAL_ERROR,
                new String[]
                {jse.getMessage()});
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.script.ScriptEvaluatorInterface#evaluate(java.lang.String,
     *      java.lang.Object, boolean)
     */
    public Object evaluate(String scr, Object[] data, boolean evalAsFunction)
        throws ScriptEvaluatorException
    {
        
        try
        {
            // Make the runtime data visible to scripts as RUNTIME_CONTEXT
            this.global.setMember(FESI_RUNTIME_CONTEXT, data);
            return evaluate(scr, evalAsFunction);
        }
        catch (JSException e1)
        {
            throw handleJSException(e1);
        }
    }

    public Object evaluate(String scr, Map attributes, boolean evalAsFunction)
        throws ScriptEvaluatorException
    {

        try
        {
            // An empty or null script returns null before any attributes are set, so the global
            // object stays unchanged.
            if (scr == null || scr.length() == 0)
            {
                return null;
            }
            // Add passed data to global object
            if (attributes != null)
            {
                // Every map key must be a String, or the cast fails. Values are set on the shared
                // global object and remain there for later evaluations unless they are
                // overwritten.
                for (Iterator keys = attributes.keySet().iterator(); keys
                    .hasNext();)
                {
                    String attrName = (String) keys.next();
                    global.setMember(attrName, attributes.get(attrName));
                }
            }
            return evaluate(scr, evalAsFunction);

        } // try
        catch (JSException e1)
        {
            throw handleJSException(e1);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.script.ScriptEvaluatorInterface#evaluate(java.lang.String, boolean)
     */
    public Object evaluate(String scr, boolean evalAsFunction)
        throws ScriptEvaluatorException
    {
        Object ret = null;
        try
        {
            if (scr == null || scr.length() == 0)
            {
                return null;
            }
            // We use the FESI {@see FESI.jslib.JSGlobalObject#eval(String)}
            // directly in this case!

            // unicode escape strings
            scr = UnicodeHelper.escapeUnicode(scr);

            // Checking if the caller of this method wants to use this script
            // as a function or not.
            if (evalAsFunction == true)
            {
                ret = global.evalAsFunction(scr);
            }
            else
            {
                ret = global.eval(scr);
            }

            // The order matters here. Arrays are converted first, then ObjectWrappers are
            // unwrapped to their Java object, and only the remaining JSObjects go through the
            // factory.
            if (ret != null)
            {
                // get the datatype properly if it is an ESObject wrapping a
                // javaarray
                ret = this.checkforArray(ret);
                
                // if ret is an ObjectWrapper unwrap it
                if (ret instanceof ObjectWrapper)
                {
                    ObjectWrapper objWrapper = (ObjectWrapper) ret;
                    ret = objWrapper.getJavaObject();
                }
                else if (ret instanceof JSObject)
                // if ret is a JSObject, determine and attempt to return a proper Java Object          
                {
                    ret = convertToJavaObject((JSObject)ret);

                }
            }
            
            
            // The debug log is built only when it is enabled, because it concatenates the whole
            // script and the result's toString.
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceLogger
                    .text(
                        Level.DEBUG_MAX,
                        CLASS_NAME,
                        "evaluate",
                        "\nJavaScript:\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n"
                        + scr
                        + "\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n"
                        + "Eval Result:\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n"
                        + "Class="
                        + (ret != null ? ret.getClass().getName() : "null")
                        + ", Value="
                        + (ret == null ? "null" : ret.toString())
                        + "\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            }

            // A script signals a deliberate failure by returning the registered
            // ScriptEvaluationError object. It is turned into an exception flagged as user
            // triggered, carrying the error code and message as tokens.
            if (ret instanceof ScriptEvaluationError)
            {
                // User triggered eval error so throw an exception.
                ScriptEvaluationError err = (ScriptEvaluationError) ret;
                ScriptEvaluatorException exc = new ScriptEvaluatorException(
                    "com.ibm.itim.script.ScriptEvaluator.USER_TRIGGERED_EVAL_ERROR",
                    new Object[]
                    {String.valueOf(err.getErrorCode()), err.getMessage()});
                exc.setUserTriggered(true);
                throw exc;
            }
            else
                return ret;

        } // try
        catch (JSException e1)
        {
            throw handleJSException(e1);
        }

    }
    
    /**
     * Set item onto contexts global namespace replacing
     * existing one if it exists.
     * 
     * @param name
     * @param item
     * @throws ScriptEvaluatorException
     */
    public void setContextItem(String name, Object item)
        throws ScriptEvaluatorException
    {
        try
        {

            global.setMember(name, item);
            return;
        }
        catch (JSException jse)
        {
            throw new ScriptEvaluatorException(EVAL_ERROR,
                new String[]
                {jse.getMessage()});
        }
    }
    
    public JSGlobalObject getGlobalObject()
    {
        return global;
    }

    private String[] initializeExtensions(Collection extensions)
        throws IOException
    {

        // ensure there is a factory extension
        if (extensions == null)
        {
            // A null collection is replaced so the required extensions can still be added. A
            // non-null collection passed in by the caller is modified in place.
            extensions = new ArrayList(1);
        }
        // The factory extension is always appended, even if the caller already listed it. A
        // duplicate entry is then passed to the evaluator as is; convertToSimpleArray only moves
        // one copy to the front and does not remove others.
        extensions.add(FACTORY_EXTENSION);

       // get extension properties
        ArrayList exts = readFESIExtensions(FESIEXTENSIONS_PROPERTIES,
        		FESI_EXTENSION_PREFIX_BASIC);
        if(exts != null)
        {
        	extensions.addAll(exts);

        }
        exts = readFESIExtensions(FESIEXTENSIONS_PROPERTIES,
            FESI_EXTENSION_PREFIX_ENROLE);
        if (exts != null)
        {
            extensions.addAll(exts);
    	}

        return convertToSimpleArray(extensions);
    }

    /**
     * Converts an array list of strings into a java String Array
     * 
     * @param list
     * @return String[]
     */
    private String[] convertToSimpleArray(Collection list) {

        //init local variables
        int size;
        String[] names;
        Iterator iter;
        
        size = list.size();
        names = new String[size];

        iter = list.iterator();
        // Builds the array in iteration order, but if the factory extension turns up at any later
        // slot it swaps places with slot 0. So a list of [Basic, Enrole, Factory] comes out as
        // [Factory, Enrole, Basic], which means the factory extension initializes before the
        // others, and only one occurrence is ever moved to the front.
        for (int i = 0; i<size; i++)
        {
            names[i] = (String)iter.next();

            // move the Factory Extension to the front of the list
            if(i > 0 &&
            	names[i]!=null &&
            	names[i].equals(FACTORY_EXTENSION) &&
            	names[0]!=null &&
            	!names[0].equals(FACTORY_EXTENSION))
            {
            	names[i] = names[0];
            	names[0] = FACTORY_EXTENSION;
            }
        }
        return names;

    }

    /**
     * Read properties file and return a list of extension classes
     * defined by keys starting with the given prefix.
     * 
     * @return list of extension classes
     * @throws IOException 
     */
    private ArrayList readFESIExtensions(String propertiesFileName, String prefix) throws IOException {

        // Add FESI extensions referenced in properties file
    	ArrayList al = new ArrayList();
    	PropertiesManager propertiesManager = PropertiesManager.gInstance();
        Properties props = propertiesManager
            .getProperties(propertiesFileName);

        // Throws NullPointerException if the properties manager returns null for an unknown file
        // name.
        for (Enumeration iter = props.propertyNames(); iter.hasMoreElements();)
        {
            String key = (String) iter.nextElement();
            // A key matches only when it starts with the prefix. Entries are collected in the
            // enumeration order of Properties, which follows no fixed order.
            if (key.indexOf(prefix) == 0)
            {
                String value = props.getProperty(key);
                al.add(value);
                if (traceLogger.isLoggable(Level.DEBUG_MAX))
                {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                        "readFESIExtensions", "FESI Extension " + value
                            + " added to initialization list");
                }
            }
        }
        
        return al;
    }

    private Object checkforArray(Object ret) throws ScriptEvaluatorException
    {
        try {
            // Only JSWrapper results are checked; any other result is returned unchanged.
            if (ret instanceof JSWrapper) {
                JSWrapper jswrapper = (JSWrapper) ret;
                ESObject esobj = jswrapper.getESObject();
                if (esobj instanceof ArrayPrototype) {
                    // transform the esobject into the Java Array
                    ArrayPrototype arrproto = (ArrayPrototype) esobj;
                    // Every script array is converted to an array of String, whatever element
                    // types it held.
                    ret = arrproto.toJavaArray(String.class);
                }
            }       
            return ret;
        }
        catch (EcmaScriptException e)
        {
            throw handleJSException(new JSException(EVAL_ERROR, e));
        }
    }

    private ScriptEvaluatorException handleJSException(JSException e) {
        /*
         * Be cautious of getOriginatingException returning a EcmaScriptException which
         * may have an internal originatingException of its own. 
         * The check within this block uses the innermost exception if there is one.
         */
        ScriptEvaluatorException see = null;
        // Custom exceptions already carry message tokens, so they are passed through without
        // unwrapping the cause chain.
        if( e instanceof CustomJSException )
        {	
        	CustomJSException cjsException = (CustomJSException)e;
        	return new ScriptEvaluatorException(EVAL_ERROR, cjsException.getTokens());
        }
        Throwable ex = e.getOriginatingException();
        // At most two levels are unwrapped. If the originating EcmaScriptException has its own
        // cause, that cause's message replaces the outer one, and anything nested deeper is not
        // reached.
        if (ex != null && ex instanceof EcmaScriptException)
        {
            //consider all, but only return innermost exceptions.
            see = new ScriptEvaluatorException(EVAL_ERROR,
                                                            new String[] {ex.getMessage()}); 
            ex = ((EcmaScriptException)ex).getOriginatingException();
            if (ex != null)
            {
                see = new ScriptEvaluatorException(EVAL_ERROR,
                                                                    new String[] {ex.getMessage()}); 
    }
        }
        else
        {
            see = new ScriptEvaluatorException(EVAL_ERROR,
                                                            new String[] {e.getMessage()});             
        }
        return see;
    }


	public void createScriptObject(String name, Object item) 
	throws ScriptEvaluatorException {
		createScriptObject(global, name, item);
	}
	
	public void createScriptObject(String name, Map properties) 
	throws ScriptEvaluatorException {
		createScriptObject(global, name, properties);
	}
	
	/**
	 * Create a new script object and set it as a member of the Parent JS Object,
	 * using the global factory.
	 */
	
	private void createScriptObject(JSObject parent, String name, Object item) 
	throws ScriptEvaluatorException {
		try
		{
			// Throws ClassCastException if a script has replaced globalFactory with a different
			// object type. If no factory is bound, nothing is created and no error is raised.
			JSObjectFactory factory = (JSObjectFactory)global.getMember(FactoryExtension.GLOBAL_FACTORY);
		
			if(factory!=null)
			{
				factory.createScriptObject(global, parent, name, item);	
			}
		}
		catch (JSException e) {
			
			if( e instanceof CustomJSException)
			{	
				CustomJSException cjsException = (CustomJSException)e;
				throw new ScriptEvaluatorException(cjsException.getMessage(), cjsException.getTokens(), e);
			}
			throw 
					new ScriptEvaluatorException(SCRIPT_OBJECT_CREATION_ERROR, e);
		}
		
	}

    /**
     * Attempts to convert o to its Pure Java Object representation by referencing a Java Object Factory
     * @param o
     * @return object
     * @throws ScriptEvaluatorException
     */
    private Object convertToJavaObject(JSObject o) throws ScriptEvaluatorException {       
        Object ret = o;
        try 
        {
            Object obj = global.getMember(FactoryExtension.GLOBAL_FACTORY);
            // Without a usable factory, the JSObject is returned unconverted.
            if (obj != null) {
                if (obj instanceof JSObjectFactory)
                {
                    JSObjectFactory factory = (JSObjectFactory) obj;
                    // No parent is supplied when converting a result back to Java.
                    ret = factory.createJavaObject(null, o);
                }             
            }
        }
        catch (JSException e)
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                "evaluate",e.getMessage());
            
            
            if( e instanceof CustomJSException)
            {	
                CustomJSException cjsException = (CustomJSException)e;
                throw new ScriptEvaluatorException(cjsException.getMessage(), cjsException.getTokens()); 
            }
            throw 
                    new ScriptEvaluatorException(SCRIPT_OBJECT_CREATION_ERROR);
        }
        return ret;
    }
    
    /**
     * Create and register ScriptEvaluationError object in global namespace.
     * @throws CustomJSException 
     */
    private void registerCustomObjects() throws CustomJSException
    {    
        // Create Evaluation error error object in global namespace
        ScriptEvaluationError object = new ScriptEvaluationError();
        try
        {
            // Scripts see the bean wrapper under the name "error" and may return it to trigger a
            // user error.
            Object o = global.makeBeanWrapper(object);
            global.setMember(EVAL_ERROR_OBJECT_NAME, o);
            
        }
        catch (JSException jsException)
        {
            // Rethrow
            throw new CustomJSException(
                "com.ibm.itim.fesiextensions.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR",
                jsException);
        }
    }
}
