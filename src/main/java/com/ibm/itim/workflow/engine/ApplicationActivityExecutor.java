/*
 * Runs an application workflow activity by loading the Java class named in the activity definition
 * through reflection, creating an instance, and calling the named method with the activity's input
 * values as arguments. A class that implements WorkflowApplication is built with its no-argument
 * constructor and given the context through setContext, and its method must return an
 * ActivityResult, which is turned into a ProcessResult. Any other class needs a public constructor
 * that takes the ExecutionContext, and its method must return a ProcessResult itself. Each public
 * method calls the before advice of ApplicationActivityExecutorEntryExit first, and on a normal
 * return calls its exit advice only when the flag that advice set is true.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.application.WorkflowApplication;
import com.ibm.itim.workflow.definition.ActivityDefinitionApplication;
import com.ibm.itim.workflow.definition.WorkflowDataSyntax;
import com.ibm.itim.workflow.definition.WorkflowSyntaxDefinitionException;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Executes an "application" workflow activity.
 */
public class ApplicationActivityExecutor implements ActivityExecutor {
	// Entry/exit trace logger, set up by ApplicationActivityExecutorEntryExit.
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$__TRC;

	/**
	 * Join point descriptions built once at class load and reused by every call, so each call only
	 * builds the JoinPoint that holds this and the arguments.
	 */
	private static final JoinPoint.StaticPart executeStaticPart;
	private static final JoinPoint.StaticPart transationSupportStaticPart;

	static {
		final Factory factory = new Factory("ApplicationActivityExecutor.java",
				ApplicationActivityExecutor.class);
		executeStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-execute-com.ibm.itim.workflow.engine.ApplicationActivityExecutor-com.ibm.itim.workflow.engine.ExecutionContext:[Lcom.ibm.itim.workflow.model.type.RelevantDataInfo;:-ctx:inputData:-com.ibm.itim.workflow.engine.ActivityExecutionFailure:com.ibm.itim.workflow.engine.ApplicationException:-com.ibm.itim.workflow.model.type.ProcessResult-"),
				134);
		transationSupportStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-transationSupport-com.ibm.itim.workflow.engine.ApplicationActivityExecutor-com.ibm.itim.workflow.engine.ExecutionContext:-ctx:--int-"),
				240);
		// Sets the trace logger field that every advice method reads. It sits in the static block
		// so the field is set before class initialization finishes and therefore before any
		// instance method can call advice.
		ApplicationActivityExecutorEntryExit
				.ajc$interFieldInit$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC();
	}

	private static final String CLASS_NAME = ApplicationActivityExecutor.class
			.getName();
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);
	private static final PDLogger profilingTraceLogger = JLogUtil
			.getTraceLoggerByCategory("profiling." + CLASS_NAME);

	/**
	 * Package-private, so only code in this package creates executors.
	 */
	ApplicationActivityExecutor() {
	}

	@Override
	public ProcessResult execute(ExecutionContext ctx,
			RelevantDataInfo[] inputData) throws ActivityExecutionFailure,
			ApplicationException {
		final JoinPoint point = Factory.makeJP(executeStaticPart, this, this,
				ctx, inputData);
		// Entry advice runs first, so the entry trace is written even when a later step throws.
		ApplicationActivityExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$1$cd102c33(point);

		final ProfilingEvent p = new ProfilingEvent(this, "execute()");
		p.start();
		// These lines run before the try, so a context whose activity definition is not an
		// ActivityDefinitionApplication throws its ClassCastException as is, not as an
		// ApplicationException.
		final ActivityDefinitionApplication appActivity = (ActivityDefinitionApplication) ctx
				.getActivityDef();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "execute",
					"Application activity definition is: \n" + appActivity);
		final String className = appActivity.getApplication().getClassName();
		final String methodName = appActivity.getApplication().getMethodName();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "execute", "ClassName="
					+ className + ", methodName=" + methodName);

		// Used only in failure messages. With methodName "run" and two inputs whose getJavaClass
		// results are String and Integer, it ends as "run(class java.lang.String, class
		// java.lang.Integer)", because concatenating a Class uses its toString.
		String methodSignature = methodName + "(";
		ProcessResult result;

		try {
			// Find the class and get the reflection objects for it.
			Class theclass = Class.forName(className);

			Object instance = null;
			Constructor construct = null;

			// Check to see if an implementation of
			// com.ibm.itim.workflow.application.WorkflowApplication is being
			// used. If this is the case, instantiate the class using the
			// default constructor and set the ExecutionContext object.
			if (WorkflowApplication.class.isAssignableFrom(theclass)) {
				// An empty type array selects the public no-argument constructor; if there is
				// none, NoSuchMethodException is reported as INVALID_WORKFLOW_EXTENSION.
				Class[] constructParameterTypes = new Class[] {};
				// Get the constructor of the class to instantiate.
				construct = theclass.getConstructor(constructParameterTypes);
				// Instantiate the object by calling the class constructor.
				instance = construct.newInstance();
				// The implementation of WorkflowApplication will need access to
				// the ExecutionContext object inside the child activity
				// implementation.
				((WorkflowApplication) instance).setContext(ctx);

				// Types and values are taken position by position from inputData, so the target
				// method's parameters must be in the same order. A null inputData throws
				// NullPointerException here, which the RuntimeException catch wraps.
				final Class[] methodParameterTypes = new Class[inputData.length];
				final Object[] parameterValues = new Object[inputData.length];
				for (int i = 0; i < inputData.length; i++) {
					methodParameterTypes[i] = WorkflowDataSyntax
							.getJavaClass(inputData[i].getType());
					parameterValues[i] = inputData[i].getValue();
					methodSignature += WorkflowDataSyntax
							.getJavaClass(inputData[i].getType());
					if (i < inputData.length - 1) {
						methodSignature += ", ";
					} else {
						methodSignature += ")";
					}
				}
				// getMethod finds only public methods, inherited ones included, whose parameter
				// types equal these classes exactly, so a method that declares a parameter with
				// another type, such as a supertype, is not found.
				final Method themethod = theclass.getMethod(methodName,
						methodParameterTypes);

				// Invoke the method specified in the method object.
				final ActivityResult activityResult = (ActivityResult) themethod
						.invoke(instance, parameterValues);
				// A result that is not an ActivityResult, or a null result, raises a
				// RuntimeException that is wrapped below; the four fields are copied across
				// unchanged.
				result = new ProcessResult(activityResult.getStatus(),
						activityResult.getSummary(), activityResult.getDescription(),
						activityResult.getDetail());
			} else {
				// Other classes get the context through a public constructor that has exactly one
				// ExecutionContext parameter, instead of through setContext.
				Class[] constructParameterTypes = new Class[] { ExecutionContext.class };
				// Get the constructor of the class to instantiate.
				construct = theclass.getConstructor(constructParameterTypes);
				// Instantiate the object by calling the class constructor with
				// the execution context.
				instance = construct.newInstance(ctx);

				// The arguments are built as in the branch above, but here the invoked method must
				// itself return a ProcessResult, because its result is cast and returned without
				// conversion.
				final Class[] methodParameterTypes = new Class[inputData.length];
				final Object[] parameterValues = new Object[inputData.length];

				for (int i = 0; i < inputData.length; i++) {
					methodParameterTypes[i] = WorkflowDataSyntax
							.getJavaClass(inputData[i].getType());
					parameterValues[i] = inputData[i].getValue();
					methodSignature += WorkflowDataSyntax
							.getJavaClass(inputData[i].getType());
					if (i < inputData.length - 1) {
						methodSignature += ", ";
					} else {
						methodSignature += ")";
					}
				}
				final Method themethod = theclass.getMethod(methodName,
						methodParameterTypes);

				// Invoke the method specified in the method object.
				result = (ProcessResult) themethod.invoke(instance,
						parameterValues);
			}			
		}

		catch (final InvocationTargetException t) {
			// Unwraps the reflective wrapper so that the application's own exception, not
			// InvocationTargetException, supplies the message id, the tokens and the cause.
			throw ApplicationException.wrapException(ctx,
					t.getTargetException());
		} catch (final ClassNotFoundException e) {
			// Class, constructor, method, instantiation and access failures all report the same
			// message id, with the attempted signature and the class name as tokens.
			throw new ActivityExecutionFailure(
					ctx, "com.ibm.itim.workflow.INVALID_WORKFLOW_EXTENSION",
					new Object[] { methodSignature, className }, e);
		} catch (final NoSuchMethodException e) {
			throw new ActivityExecutionFailure(
					ctx, "com.ibm.itim.workflow.INVALID_WORKFLOW_EXTENSION",
					new Object[] { methodSignature, className }, e);
		} catch (final InstantiationException e) {
			throw new ActivityExecutionFailure(
					ctx, "com.ibm.itim.workflow.INVALID_WORKFLOW_EXTENSION",
					new Object[] { methodSignature, className }, e);
		} catch (final IllegalAccessException e) {
			throw new ActivityExecutionFailure(
					ctx, "com.ibm.itim.workflow.INVALID_WORKFLOW_EXTENSION",
					new Object[] { methodSignature, className }, e);
		} catch (final WorkflowSyntaxDefinitionException e) {
			throw ApplicationException.wrapException(ctx, e);
		} catch (final RuntimeException e) {
			// Runtime failures, including argument mismatches that invoke raises as
			// IllegalArgumentException, are printed to standard output before they are wrapped.
			e.printStackTrace(System.out);
			throw ApplicationException.wrapException(ctx, e);
		}

        finally {
        	// Runs on success and on every failure path, so each call closes its profiling event,
        	// labelled className.methodName().
        	p.end(className + "." + methodName + "()");
        	if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
        		profilingTraceLogger.text(Level.DEBUG_MAX, this, "execute",
				"ProfileEvent:" + p);
		}

		// The exit trace is logged only on a normal return and only when the entry advice found
		// DEBUG_MAX enabled; a thrown exception produces no exit trace.
		if (ApplicationActivityExecutorEntryExit.ajc$if_250()) {
			ApplicationActivityExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$2$c29bdfb4(
							result, executeStaticPart);
		}
		return result;
	}

	/**
	 * Returns the constant 1 for any context, wrapped in the same entry and exit tracing as
	 * execute.
	 */
	public int transationSupport(final ExecutionContext ctx) {
		final JoinPoint point = Factory.makeJP(transationSupportStaticPart,
				this, this, ctx);
		ApplicationActivityExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$1$cd102c33(point);
		final int support = 1;
		if (ApplicationActivityExecutorEntryExit.ajc$if_256()) {
			ApplicationActivityExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$8$17eb3104(
							support, transationSupportStaticPart);
		}
		return support;
	}
}
