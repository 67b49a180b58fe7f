/*
 * Turns workflow requests to add, modify or remove a dynamic role into a DynamicRoleAssignment
 * that is started at once, and reports a wait status back to the engine in place of a final
 * outcome. Each public method follows the same sequence: it builds a join point for the call, lets
 * the DynamicRoleExecutorEntryExit singleton trace entry, and creates and starts the assignment
 * with the process and activity ids from the inherited ctx. It then traces the exit only when the
 * entry trace was enabled. The static initializer prepares the join point descriptors, the
 * aspect's logger field and this class's own logger before any of this runs.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflowextensions.DynamicRoleAssignment;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Executes dynamic role additions, modifications and removals by starting a
 * {@link DynamicRoleAssignment} for each request. Entry and exit tracing is
 * woven in through {@link DynamicRoleExecutorEntryExit}.
 */
public class DynamicRoleExecutor extends ApplicationExecutor {

	/**
	 * Cache of this class's Class object, filled through loadClass the first time the static
	 * initializer needs it and reused for the trace logger.
	 */
	static Class executorClass;

	/**
	 * Logger that the advice in DynamicRoleExecutorEntryExit reads through its get dispatch
	 * method. The interFieldInit call in the static initializer assigns it, and every advice call
	 * dereferences it.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$__TRC;

	/**
	 * Static descriptors for the three public methods and loadClass, built once. Each is passed to
	 * makeJP for the entry trace and to the after-returning advice for the exit trace.
	 */
	private static final JoinPoint.StaticPart ADD_JOIN_POINT;
	private static final JoinPoint.StaticPart CHANGE_JOIN_POINT;
	private static final JoinPoint.StaticPart REMOVE_JOIN_POINT;
	private static final JoinPoint.StaticPart LOAD_CLASS_JOIN_POINT;

	private static final String CLASS_NAME;
	private static final PDLogger traceLogger;

	static {
		try {
			// This Class.forName call runs while the class is already initializing on this thread,
			// so it returns the same class without re-running this block.
			Factory factory = new Factory("DynamicRoleExecutor.java",
					Class.forName("com.ibm.itim.workflow.engine.DynamicRoleExecutor"));
			ADD_JOIN_POINT = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-addDynamicRole-com.ibm.itim.workflow.engine.DynamicRoleExecutor-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.DynamicRole:-logicalContext:roleInfo:--com.ibm.itim.workflow.model.type.ProcessResult-"),
					135);
			CHANGE_JOIN_POINT = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-changeDynamicRole-com.ibm.itim.workflow.engine.DynamicRoleExecutor-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.DynamicRole:-logicalContext:roleInfo:--com.ibm.itim.workflow.model.type.ProcessResult-"),
					166);
			REMOVE_JOIN_POINT = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-removeDynamicRole-com.ibm.itim.workflow.engine.DynamicRoleExecutor-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.DynamicRole:-logicalContext:roleInfo:--com.ibm.itim.workflow.model.type.ProcessResult-"),
					197);
			// The join points must exist before the loadClass call below, because loadClass builds
			// its own join point from LOAD_CLASS_JOIN_POINT.
			LOAD_CLASS_JOIN_POINT = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-class$-com.ibm.itim.workflow.engine.DynamicRoleExecutor-java.lang.String:-x0:--java.lang.Class-"),
					110);
			// This must come before loadClass runs, because the before advice that loadClass
			// triggers calls isLoggable on the logger this call installs.
			DynamicRoleExecutorEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC();
			// On the first pass executorClass is null, so loadClass fills it, and the logger
			// lookup just below reuses the cached value.
			CLASS_NAME = (executorClass == null
					? (executorClass = loadClass("com.ibm.itim.workflow.engine.DynamicRoleExecutor"))
					: executorClass).getName();
			traceLogger = JLogUtil.getTraceLogger(executorClass == null
					? (executorClass = loadClass("com.ibm.itim.workflow.engine.DynamicRoleExecutor"))
					: executorClass);
		} catch (Throwable t) {
			// The throw keeps the final fields definitely assigned after the try. Any failure
			// leaves the initializer, so the class fails to initialize.
			throw DynamicRoleExecutor.<RuntimeException>rethrow(t);
		}
	}

	public DynamicRoleExecutor(ExecutionContext ctx) {
		super(ctx);
	}

	/**
	 * Requests an addition without waiting for its outcome: whenever it returns, the result is
	 * STATUS_WAIT with "PE". If the assignment's constructor or start throws, the exception leaves
	 * this method and no exit trace is written.
	 */
	public ProcessResult addDynamicRole(CompoundDN logicalContext, DynamicRole roleInfo) {
		JoinPoint point = Factory.makeJP(ADD_JOIN_POINT, this, this, logicalContext, roleInfo);
		DynamicRoleExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$1$cd102c33(point);
		// The literal "Add" is the only difference from changeDynamicRole and removeDynamicRole,
		// which pass "Modify" and "Remove".
		DynamicRoleAssignment task = new DynamicRoleAssignment(ctx.getProcessId(), ctx.getActivityId(),
				logicalContext, roleInfo, "Add");
		task.start();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "addDynamicRole", "Pending addition of a dynamic role to the persistent storage.");
		ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
		// The exit trace is guarded by the flag that the entry advice just set from the logger
		// level, so entry and exit are written as a pair.
		if (DynamicRoleExecutorEntryExit.ajc$if_160()) {
			DynamicRoleExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$2$c29bdfb4(result,
							ADD_JOIN_POINT);
		}
		return result;
	}

	/**
	 * Same flow as addDynamicRole with "Modify", and it also returns STATUS_WAIT without waiting
	 * for the change.
	 */
	public ProcessResult changeDynamicRole(CompoundDN logicalContext, DynamicRole roleInfo) {
		JoinPoint point = Factory.makeJP(CHANGE_JOIN_POINT, this, this, logicalContext, roleInfo);
		DynamicRoleExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$1$cd102c33(point);
		DynamicRoleAssignment task = new DynamicRoleAssignment(ctx.getProcessId(), ctx.getActivityId(),
				logicalContext, roleInfo, "Modify");
		task.start();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "changeDynamicRole", "Pending a modify to a dynamic role from the persistent storage.");
		ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
		if (DynamicRoleExecutorEntryExit.ajc$if_160()) {
			DynamicRoleExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$2$c29bdfb4(result,
							CHANGE_JOIN_POINT);
		}
		return result;
	}

	/**
	 * Same flow as addDynamicRole with "Remove", and it returns STATUS_WAIT before the removal is
	 * known to have happened.
	 */
	public ProcessResult removeDynamicRole(CompoundDN logicalContext, DynamicRole roleInfo) {
		JoinPoint point = Factory.makeJP(REMOVE_JOIN_POINT, this, this, logicalContext, roleInfo);
		DynamicRoleExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$1$cd102c33(point);
		DynamicRoleAssignment task = new DynamicRoleAssignment(ctx.getProcessId(), ctx.getActivityId(),
				logicalContext, roleInfo, "Remove");
		task.start();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "removeDynamicRole", "Pending removal of a dynamic role from the persistent storage.");
		ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
		if (DynamicRoleExecutorEntryExit.ajc$if_160()) {
			DynamicRoleExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$2$c29bdfb4(result,
							REMOVE_JOIN_POINT);
		}
		return result;
	}

	/**
	 * Called by the static initializer to resolve this class by name. The checked
	 * ClassNotFoundException becomes a NoClassDefFoundError, so callers need no catch.
	 */
	static Class loadClass(String className) {
		// Both the target and this are null because the method is static.
		JoinPoint point = Factory.makeJP(LOAD_CLASS_JOIN_POINT, null, null, className);
		DynamicRoleExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$1$cd102c33(point);
		Class clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (DynamicRoleExecutorEntryExit.ajc$if_160()) {
			DynamicRoleExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$2$c29bdfb4(clazz,
							LOAD_CLASS_JOIN_POINT);
		}
		return clazz;
	}

	// Rethrows any throwable unchanged from the static initializer without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Always throws. The cast is unchecked and erased, so the original throwable, checked or
		// not, leaves unchanged and no value is ever returned.
		throw (T) thrown;
	}

}
