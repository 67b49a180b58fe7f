/*
 * Installs workflow scripting support into a script engine's global object. It adds a Participant
 * constructor, a ParticipantType constants object, and a shared object factory that maps workflow
 * model class names to script-object factories. It also adds a "context" object whose prototype
 * holds workflow constants and functions. Each of those functions reads WorkflowRuntimeContext
 * from the global object when it is called, wraps it in a new Workflow, and returns the result,
 * with entities converted to directory script objects. A second, reflection-based path registers
 * the constants and non-private methods of an implementation class found by name. Initialization
 * is timed with a profiling event.
 */
package com.ibm.itim.workflow.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.fesiextensions.CustomJSException;
import com.ibm.itim.fesiextensions.FESIExtensionConstants;
import com.ibm.itim.fesiextensions.JSDirectoryObjectFactory;
import com.ibm.itim.fesiextensions.JSGlobalObjectFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.engine.WorkflowScriptingContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class WorkflowExtension implements JSExtension, FESIExtensionConstants {

	/**
	 * The ternary caches the class object: the first initializer finds workflowExtensionClass
	 * null, loads the class through classForName and stores it, and later initializers reuse the
	 * stored value.
	 */
	private static final String CLASS_NAME = (WorkflowExtension.workflowExtensionClass == null ? WorkflowExtension.workflowExtensionClass =
	    classForName("com.ibm.itim.workflow.fesiextensions.WorkflowExtension")
	    : WorkflowExtension.workflowExtensionClass).getName();
	/**
	 * The trace logger is bound to this class and reuses the Class cached by the CLASS_NAME
	 * initializer just above.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(WorkflowExtension.workflowExtensionClass == null ? WorkflowExtension.workflowExtensionClass =
	    classForName("com.ibm.itim.workflow.fesiextensions.WorkflowExtension")
	    : WorkflowExtension.workflowExtensionClass);
	
	/**
	 * Profiling output goes to its own category, "profiling." followed by the class name. This
	 * relies on CLASS_NAME being set already, which textual initialization order guarantees.
	 */
	private static final PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory( "profiling." + CLASS_NAME);

	
	public static final String ERROR = "com.ibm.itim.workflow.fesiextensions.ERROR";
	public static final String INVALID_JSOBJECT = "com.ibm.itim.workflow.fesiextensions.MALFORMED_WORKFLOW_OBJECT";
	public static final String INVALID_PROCESS = "com.ibm.itim.workflow.fesiextensions.INVALID_WORKFLOW_PROCESS";
	public static final String INVALID_ACTIVITY = "com.ibm.itim.workflow.fesiextensions.INVALID_ACTIVITY";
	public static final String INVALID_NUM_PARAMETERS = "com.ibm.itim.workflow.fesiextensions.INVALID_NUM_PARAMETERS";
	public static final String INVALID_PARAMETERS = "com.ibm.itim.workflow.fesiextensions.INVALID_PARAMETERS";
	/**
	 * These are the global names scripts use for the Participant constructor and for the
	 * participant type constants object.
	 */
	private static final String PARTICIPANT_CLASS = "Participant";
	private static final String PARTICIPANT_TYPE = "ParticipantType";
	
	
	/**
	 * The profiling event starts before the try and ends in the finally, so the elapsed time is
	 * logged even when a registration step throws. Any JSException still propagates to the caller.
	 */
	public void initializeExtension(JSGlobalObject go) throws JSException {
		ProfilingEvent event = 
	        new ProfilingEvent(this, "initializeExtension()");
	    event.start();
	    		
        try {
            
            // The Participant constructor and the type constants go straight onto the global
            // object and do not depend on the factory set up below.
            registerParticipantConstructor(go);
            registerParticipantTypeConstants(go);
            
            // Any factory already stored under globalFactory is reused, so registrations made
            // earlier into that object are kept. A new factory is created and stored only when
            // none is present.
            JSGlobalObjectFactory factory = 
            	(JSGlobalObjectFactory)go.getMember("globalFactory");
            if (factory == null) {
                factory=new JSGlobalObjectFactory();
                go.setMember("globalFactory", factory);
            }
            
            // let the factory register the handle the script object
            factory.registerObjectFactory("com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext", new JSCurrentWorkflowFactory());
            factory.registerObjectFactory("com.ibm.itim.workflow.model.WorkflowProcess", new JSWorkflowProcessFactory());            
            factory.registerObjectFactory("com.ibm.itim.workflow.model.type.ProcessInfo", new JSWorkflowProcessFactory());            
            factory.registerObjectFactory("com.ibm.itim.workflow.model.Activity", new JSWorkflowActivityFactory());            
            factory.registerObjectFactory("com.ibm.itim.workflow.model.type.ActivityInfo", new JSWorkflowActivityFactory());            
            factory.registerObjectFactory("com.ibm.itim.workflow.definition.Participant", new JSWorkflowParticipantFactory());        
            
            final JSGlobalObject finalGo = go;
            // The functions and constants live on this prototype. The "context" object created
            // from it exposes them to scripts through prototype lookup, for example
            // context.getRequestee().
            JSObject prototype = go.makeJSObject();
            registerExtensions(prototype);
            JSObject obj = finalGo.makeJSObject(prototype);
            go.setMember("context", obj); 
        } finally {
	        event.end();
			if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX)) {
				profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "initializeExtension", event.toString());
			}	
        }
	}
	
	
	/**
	 * Binds the global name Participant to an adapter whose doNew handles script expressions of
	 * the form "new Participant(type)" or "new Participant(type, name)".
	 */
	private void registerParticipantConstructor(JSGlobalObject go) throws JSException{

		go.setMember(PARTICIPANT_CLASS, new JSFunctionAdapter(){
			
			/**
			 * Creates a new instance of the Participant class.
			 */
			public Object doNew(JSObject thisObject, Object[] args)
				throws JSException {
				
				//verify that there are the correct number of parameters
				if(args.length < 1 || args.length > 2){
					// Zero arguments or more than two are rejected. The error values list the two
					// accepted signatures for the script error message.
					String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
                    Object[] errorValues = new Object[]{ "Participant(String type)", "Participant(String type, String dn)" };
                    throw new CustomJSException(errorType, errorValues);
				}
				
				//Parse parameters
				//There are two constructors:
					//Participant(String type)
					//Participant(String type, String data)
				
				if(args.length == 1){
					//the one constructor takes one parameter:
					//type
					String type = (String)args[ 0 ];
			        // In the one-argument form only the type reaches create, with every other
			        // argument null and the flag false. A non-String argument fails the cast with
			        // a ClassCastException, not the custom script error.
			        Participant p = Participant.create(null, null, null, null, type, false);
			        // The new Participant is wrapped as a script object through the participant
			        // factory, using the global object of the object the constructor was called
			        // on.
			        return JSWorkflowParticipantFactory.createScriptObject(thisObject.getGlobalObject(), p);
				} else {
					//the other constructor takes two parameters:
					//type, data
					String type = (String)args[0];
					// The second script argument is passed as create's second parameter. Any
					// following arguments are not read.
					String name = (String)args[1];
					Participant p = null;
					// An IllegalArgumentException from create, for example for a type or name it
					// refuses, becomes the invalid-arguments script error.
					try {
                        p = Participant.create(null, name, null, null, type, false);
                    } catch (IllegalArgumentException e) {
                        throw new CustomJSException("com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS", e);
                    }
			        return JSWorkflowParticipantFactory.createScriptObject(thisObject.getGlobalObject(), p);
				}
			}
		});
	}
	
	/**
	 * Builds a constants object mapping readable names to the short participant type codes that
	 * Participant.create receives as its type argument.
	 */
	private void registerParticipantTypeConstants(JSGlobalObject go) throws JSException {
		JSObject prototypeObj = go.makeJSObject();
        prototypeObj.setMember("ROLE", "R");
        prototypeObj.setMember("SERVICE_OWNER", "SO");
        prototypeObj.setMember("SPONSOR", "SP"); 
        prototypeObj.setMember("SUPERVISOR", "SU"); 
        prototypeObj.setMember("SYSTEM_ADMIN", "SA");
        prototypeObj.setMember("USER", "P");
        prototypeObj.setMember("REQUESTOR", "RR");
        prototypeObj.setMember("REQUESTEE", "RE");
        prototypeObj.setMember("DOMAIN_ADMIN", "DA");
        prototypeObj.setMember("CUSTOM", "CM");
		
		// The installed object takes its members from prototypeObj through prototype lookup, so
		// ParticipantType.ROLE resolves to the value set above.
		JSObject obj = go.makeJSObject(prototypeObj);
		go.setMember(PARTICIPANT_TYPE, obj);
		
	}
	
	/**
	 * Any exception during registration is caught and logged, not rethrown. Members set before the
	 * failure stay, later ones are missing, and initializeExtension still installs "context" with
	 * that partial prototype.
	 */
	private void registerExtensions(JSObject prototypeObj) {
	    try {
	        // These are result codes scripts can compare against. APPROVED and NEWACCOUNT both
	        // hold the value AA.
	        prototypeObj.setMember("APPROVED", "AA");
	        prototypeObj.setMember("REJECTED", "AR"); 
	        prototypeObj.setMember("NEWACCOUNT", "AA"); 
	        prototypeObj.setMember("ACCOUNTDATACHANGE", "AC");
	        
	        // The runtime context is looked up when the function is called, not when it is
	        // registered, so each call sees the context then present on the global object. A fresh
	        // Workflow per call keeps no state between calls, and script arguments are ignored.
	        prototypeObj.setMember("getProcessType", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    return extObj.getProcessType();
                }});
	        
	        // The requestee PersonEntity is converted into a directory script object so scripts
	        // can use it like other directory entries.
	        prototypeObj.setMember("getRequestee", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    PersonEntity person = extObj.getRequestee();
                    return JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject(), person);
                }});
            
	        // Like getRequestee, but the ServiceEntity is wrapped as a directory script object.
	        prototypeObj.setMember("getService", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    ServiceEntity service = extObj.getService();
                    return JSDirectoryObjectFactory.createDirectoryObject(thisObject.getGlobalObject(), service);
                }});
            
	        prototypeObj.setMember("isAccountDataChanged", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    // Only a lower bound is checked: arguments after the first are ignored, and
                    // the first is cast to String before use.
                    if (args.length < 1) {
                        String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
                        Object[] errorValues = new Object[]{ "Workflow.isAccountDataChanged(String dataID" };
                        throw new CustomJSException(errorType, errorValues);                        
                    }
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    return extObj.isAccountDataChanged((String)args[0]);
                }});
            
	        prototypeObj.setMember("getAccountParameter", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    if (args.length < 1) {
                        String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
                        Object[] errorValues = new Object[]{ "Workflow.getAccountParameter(String attrName" };
                        throw new CustomJSException(errorType, errorValues);                        
                    }
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    return extObj.getAccountParameter((String)args[0]);
                }});
	        
	        // Takes no arguments and returns the activity result the Workflow reports for the
	        // current context.
	        prototypeObj.setMember("getActivityResult", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    return extObj.getActivityResult();
                }});
	        
	        // Same argument rule as isAccountDataChanged: at least one argument is required, and
	        // the first is used as the activity definition id.
	        prototypeObj.setMember("getActivityResultByID", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    if (args.length < 1) {
                        String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
                        Object[] errorValues = new Object[]{ "Workflow.getActivityResultByID(String actDefID)" };
                        throw new CustomJSException(errorType, errorValues);                        
                    }
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    return extObj.getActivityResultByID((String)args[0]);
                }});
	        
	        // Takes no arguments and returns the loop count the Workflow reports for the current
	        // context.
	        prototypeObj.setMember("getLoopCount", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    return extObj.getLoopCount();
                }});
	        
	        // The first argument, cast to String, is used as the activity definition id. Calling
	        // with no arguments raises the invalid-arguments script error.
	        prototypeObj.setMember("getLoopCountByID", new JSFunctionAdapter() {
                public Object doCall(JSObject thisObject, Object[] args) throws JSException {
                    if (args.length < 1) {
                        String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
                        Object[] errorValues = new Object[]{ "Workflow.getLoopCountByID(String actDefID)" };
                        throw new CustomJSException(errorType, errorValues);                        
                    }
                    WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
                    Workflow extObj = new Workflow(ctx);
                    return extObj.getLoopCountByID((String)args[0]);
                }});
        } catch (Exception e) {
            // Logged at DEBUG_MIN, so a failure here can go unnoticed unless that trace level is
            // enabled.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "registerExtensions", e, "Failed to register extention functions");
        }				
	}
	
	/**
	 * Loads the class named below. Each static, final, non-private declared field becomes a
	 * prototype member holding its value's toString(), for example an int constant 3 becomes "3",
	 * while a null stays null. Each non-private declared method is then registered through
	 * registerMethod.
	 */
	private void registerWithReflection(JSObject prototypeObj) {
		
		
		/*
		 * Get a Class object for the implementation class
		 * for use in subsequent calls using reflection
		 */
		String extClassName = "com.ibm.itim.fesiextensions.Workflow";
		try {
		    // If the class cannot be found, the catch at the end logs it and nothing is
		    // registered, neither fields nor methods.
		    Class extClass = Class.forName(extClassName);
	        
	        //Register any accessible constant fields of the class
	
	        Field fields[] = extClass.getDeclaredFields();
	
	        for (int i = 0; i < fields.length; i++) {
	            Field fld = fields[i];
	            int modifiers = fld.getModifiers();
	            // Public, protected and package-private constants all qualify; only private ones
	            // are skipped.
	            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && !Modifier.isPrivate(modifiers)) {
	                // it's a static, final field, so it's a constant
	                try {
	                    // get the name of the field
	                    String fldName = fld.getName();
	
	                    // get its value, which should not be null
	                    Object fldValue = fld.get(null);
	
	                    // set the member with this name and value as a string
	                    prototypeObj.setMember(fldName, fldValue == null ? null : fldValue.toString());
	                    if(traceLogger.isLoggable(Level.DEBUG_MAX)){
	                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "registerWithReflection", 
	                                "Constant " + fldName + " registered with value " + fldValue);
	                    }
	                } catch (IllegalAccessException e) {
	                    // A failure on one field is logged and the loop moves on, so one bad field
	                    // does not block the other constants.
	                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "registerWithReflection", e,
	                        "Failed register global constant " + fld.getName());
	                } catch (JSException e) {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "registerWithReflection", e,
	                        "Failed register global constant " + fld.getName());
	                }
	            }
	        }
	
	        //Now we get to registering the extension methods.
	        
	        
	        /*
	         * get whatever methods are declared within the extension class
	         */
	        Method methods[] = extClass.getDeclaredMethods();
	        // getDeclaredMethods returns only methods declared by this class, not inherited ones,
	        // and includes static and non-public methods.
	        for (int i = 0; i < methods.length; i++) {
	        	Method method = methods[i];
	            int modifiers = method.getModifiers();
	            //If it's private, don't register the method (helper).
	            if (!Modifier.isPrivate(modifiers)) {
	                // Methods are registered by name alone, so overloads with the same name
	                // overwrite each other and the last one in array order wins.
	                registerMethod(prototypeObj, extClass, method);
	                if(traceLogger.isLoggable(Level.DEBUG_MAX)){
	                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "registerWithReflection", 
	                            "Class(" + extClassName + ").method(" + method.getName() + ") is registered.");
	                }
	            }
	        }
	    } catch (ClassNotFoundException e){
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "registerWithReflection", e,
	                "Workflow extention class not found:" + extClassName);
	    }
	}
	
	
	/**
	 * Each call checks the argument count, builds a new implementation instance from its
	 * one-argument context constructor, passes the first paramLength script arguments as Strings
	 * to the method, and returns the method's result. Any failure inside that process becomes the
	 * invalid-implementation-class script error.
	 */
	private void registerMethod(JSObject prototypeObj, Class cls, Method method) {
        String name = method.getName();
        try {
        	prototypeObj.setMember(name,new MethodFunctionAdapter(this, cls, method){
        		public Object doCall(JSObject thisObject, Object[] args)
        			throws JSException {
        		    long timeStarted = System.currentTimeMillis();
        		    
        			// We need to make sure that we have enough parameters.
        			int paramLength = adaptedMethod.getParameterTypes().length;
        			// Extra arguments are dropped and too few are rejected. For example, a
        			// two-parameter method called with three arguments gets the first two, while a
        			// call with one argument throws here. That throw happens before the try below,
        			// so it is not timed.
        			if ( args.length < paramLength ) {
        			    String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
                        Object[] errorValues = new Object[]{ "context." + adaptedMethod.getName() };
                        throw new CustomJSException(errorType, errorValues);
        			}

        			
        			//Now we use reflection to call the appropriate
        			//implementation class and return an object.
        			try {
            			Class [] constructParams = new Class[1];
            			// The constructor parameter type is looked up by this class name. If the
            			// class is missing, the ClassNotFoundException is caught below and
            			// reported as an invalid implementation class.
            			constructParams[ 0 ] = Class.forName("com.ibm.itim.fesiextensions.WorkflowScriptingContext");
            			WorkflowScriptingContext ctx = (WorkflowScriptingContext)thisObject.getGlobalObject().getMember("WorkflowRuntimeContext");
            			Object[] params = new Object[]{ctx};
        				// getConstructor finds only a public constructor whose single parameter is
        				// exactly that type. Otherwise NoSuchMethodException lands in the catch
        				// below.
        				Constructor constructor = adaptedClass.getConstructor(constructParams);
        				Object extObj = constructor.newInstance(params);
        				
        				/*
        			     * pass the script arguments to the method as strings
        			     */
        				ArrayList objParams = new ArrayList();
        				for ( int i=0; i < paramLength; i++ ) {
        					// Every script argument is cast to String. A number or object argument
        					// throws ClassCastException, which the catch turns into the
        					// invalid-implementation-class error.
        					objParams.add((String) args[i]);
        				}
        				
        				// Reflection boxes a primitive return value. An exception thrown by the
        				// method itself arrives wrapped in InvocationTargetException and is
        				// handled by the catch below.
        				return adaptedMethod.invoke(extObj, objParams.toArray());
        			} catch (Exception e) {
        			    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "registerMethod", e,
        			        "Failed to invoke extension implementation class ");
        				
        				// The script error names only the implementation class, not the method,
        				// and the underlying cause appears only in the trace log.
        				Object[] errorValues = new Object[]{ adaptedClass.getName() };
                        throw new CustomJSException("com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_IMPLEMENTATION_CLASS", errorValues);
        			} finally {
			            // The finally block runs on both return and throw, so the elapsed
			            // milliseconds are logged for failed invocations as well.
			            long timeFinished = System.currentTimeMillis();
	                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
	        			    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "registerMethod", 
	        			        "Time takes to invoke " + adaptedMethod.getName() + " is " + (timeFinished - timeStarted));
	                    }
        			}
        		}
        	});
        } catch (JSException e) {
            // If setMember fails, the function is missing from the prototype and scripts calling
            // it fail at lookup.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "registerMethod", e,
                "Failed to register method " + name);            
        }
    }
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so this can be used in
	 * static field initializers, which cannot throw checked exceptions.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }
    /**
     * This field is filled on first use by the static initializers above. Because it has no
     * initializer of its own, it is not reset to null after they have run.
     */
    static Class workflowExtensionClass;
}
