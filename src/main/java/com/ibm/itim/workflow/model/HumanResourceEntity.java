package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Represents a Human Resource (i.e. a person) in the Workflow model.
 */
public class HumanResourceEntity implements ResourceEntity {

	private DistinguishedName dn;

	private static final String CLASS_NAME = HumanResourceEntity.class.getName();

	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(HumanResourceEntity.class);

	// Trace logger used by HumanResourceEntityEntryExit.
	public static PDLogger ajc$interField$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$__TRC;

	// Static join points used for entry/exit tracing.
	private static final JoinPoint.StaticPart getNumAssignmentsPoint;
	private static final JoinPoint.StaticPart getAssignmentsPoint;
	private static final JoinPoint.StaticPart getAssignmentsInGroupPoint;
	private static final JoinPoint.StaticPart getAssignmentGroupsPoint;
	private static final JoinPoint.StaticPart getProcessManagerPoint;

	static {
		// Each join point records the method-execution kind and method signature, plus a number
		// that the tracing code does not read. All of them must exist before any public method
		// runs, because each method passes its join point to the entry and exit advice.
		Factory factory = new Factory("HumanResourceEntity.java", HumanResourceEntity.class);
		getNumAssignmentsPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getNumAssignments-com.ibm.itim.workflow.model.HumanResourceEntity---com.ibm.itim.workflow.model.WorkflowException:-java.lang.Integer-"),
				70);
		getAssignmentsPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getAssignments-com.ibm.itim.workflow.model.HumanResourceEntity---com.ibm.itim.workflow.model.WorkflowException:-java.util.Collection-"),
				91);
		getAssignmentsInGroupPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getAssignments-com.ibm.itim.workflow.model.HumanResourceEntity-java.lang.String:java.lang.String:-processDesignId:activityDesignId:-com.ibm.itim.workflow.model.WorkflowException:-java.util.Collection-"),
				121);
		getAssignmentGroupsPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getAssignmentGroups-com.ibm.itim.workflow.model.HumanResourceEntity---com.ibm.itim.workflow.model.WorkflowException:-java.util.Collection-"),
				148);
		getProcessManagerPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-getProcessManager-com.ibm.itim.workflow.model.HumanResourceEntity---com.ibm.itim.workflow.model.WorkflowException:-com.ibm.itim.workflow.admin.ejb.ProcessManager-"),
				163);
		// The trace logger field on this class is filled here, during class initialization. If it
		// stayed null, the entry advice would fail the first time it checks whether logging is on.
		HumanResourceEntityEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC();
	}

	/**
	 * The constructor
	 * 
	 * @param dn The DN of the person this resource represents.
	 */
	public HumanResourceEntity(DistinguishedName dn) {
		this.dn = dn;
	}

	/*-----------------------------------------------------------------------
	 * Method:	getNumAssignments
	 *---------------------------------------------------------------------*/
	/**
	 * Returns an Integer represents the number of assignments for the Person
	 * with this DN.
	 * 
	 * @return	      An Integer represents the number of assignments for the Person
	 *			        with this DN.
	 * @exception WorkflowException General WfModel Exception. The nested exception will
	 *                            specify the exact exception.
	 */
	public Integer getNumAssignments() throws WorkflowException {
		// Entry tracing runs first and sets the shared loggable flag. traceExit later reads that
		// flag to decide whether to log the return value.
		HumanResourceEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$1$cd102c33(
						Factory.makeJP(getNumAssignmentsPoint, this, this));
		Integer workListSize;
		try {
			ProcessManager pManager = getProcessManager();
			// This is a remote call keyed by the DN's string form. A null DN fails here with a
			// NullPointerException, and that exception is not wrapped in a WorkflowException.
			workListSize = pManager.getWorkListSize(dn.toString());
		} catch (RemoteException e) {
			// Remote failures are logged and then rethrown as a WorkflowException that keeps the
			// original as the nested cause. When this happens, exit tracing is skipped.
			traceLogger.exception(Level.DEBUG_MIN, this, "getNumAssignments", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
		// Exit tracing runs only on a normal return.
		traceExit(workListSize, getNumAssignmentsPoint);
		return workListSize;
	}

	/*-----------------------------------------------------------------------
	 * Method:	getAssignments
	 *---------------------------------------------------------------------*/
	/**
	 * Returns a Collection of Assignments for the Person with this DN.
	 * Assignment represents a task that assigned to a person.
	 * 
	 * @return	      An Collection of Assignment represents all the assignments
	 *                for the Person with this DN.
	 * @exception WorkflowException General WfModel Exception. The nested exception will
	 *                            specify the exact exception.
	 */
	public Collection getAssignments() throws WorkflowException {
		HumanResourceEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$1$cd102c33(
						Factory.makeJP(getAssignmentsPoint, this, this));
		Collection assignmentEntities;
		try {
			ProcessManager pManager = getProcessManager();
			// The method returns a new Vector, never the remote collection. An empty work list
			// gives an empty Vector, not null.
			assignmentEntities = new Vector();

			// Getting all the assignments for the user
			Collection wiInfos = pManager.getWorkList(dn.toString());
			Iterator ite = wiInfos.iterator();
			while (ite.hasNext()) {
				// Every element of the work list must be an Assignment. Any other type throws
				// ClassCastException, which is not wrapped.
				Assignment assignment = (Assignment) ite.next();
				AssignmentEntity assignmentEntity = new AssignmentEntity(assignment);
				assignmentEntities.add(assignmentEntity);
			}
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getAssignments", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
		traceExit(assignmentEntities, getAssignmentsPoint);
		return assignmentEntities;
	}

	/*-----------------------------------------------------------------------
	 * Method:	getAssignments
	 *---------------------------------------------------------------------*/
	/**
	 * Returns a Collection of Assignments for the Person with this DN in the
	 * context of a ProcessDesignId and ActivityDesignId.
	 * Assignment represents a task that assigned to a person.
	 * 
	 * @return	      An Collection of Assignment represents all the assignments
	 *                for the Person with this DN.
	 * @exception WorkflowException General WfModel Exception. The nested exception will
	 *                            specify the exact exception.
	 */
	public Collection getAssignments(String processDesignId, String activityDesignId) throws WorkflowException {
		HumanResourceEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$1$cd102c33(
						Factory.makeJP(getAssignmentsInGroupPoint, this, this, processDesignId, activityDesignId));
		Collection assignmentEntities;
		try {
			ProcessManager pManager = getProcessManager();
			assignmentEntities = new Vector();

			// Getting all the assignments for the user
			Collection wiInfos = pManager.getWorkListInGroup(dn.toString(), processDesignId, activityDesignId);
			Iterator ite = wiInfos.iterator();
			while (ite.hasNext()) {
				Assignment assignment = (Assignment) ite.next();
				AssignmentEntity assignmentEntity = new AssignmentEntity(assignment);
				assignmentEntities.add(assignmentEntity);
			}

		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getAssignments", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
		traceExit(assignmentEntities, getAssignmentsInGroupPoint);
		return assignmentEntities;
	}

	/*-----------------------------------------------------------------------
	 * Method:	getAssignmentGroups
	 *---------------------------------------------------------------------*/
	/**
	 * Returns the assignments for the Person with this DN, categorized into
	 * groups by process design and human activity.
	 * 
	 * @return	      A Collection of the grouped assignments
	 *                for the Person with this DN.
	 * @exception WorkflowException General WfModel Exception. The nested exception will
	 *                            specify the exact exception.
	 */
	public Collection getAssignmentGroups() throws WorkflowException {
		HumanResourceEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$1$cd102c33(
						Factory.makeJP(getAssignmentGroupsPoint, this, this));
		Collection returnValue;
		try {
			ProcessManager pManager = getProcessManager();

			// Getting all the assignments for the user
			returnValue = pManager.getGroupedWorkList(dn.toString());

		} catch (RemoteException e) {
			// The log tag is "getAssignments" even though this method is getAssignmentGroups.
			traceLogger.exception(Level.DEBUG_MIN, this, "getAssignments", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
		traceExit(returnValue, getAssignmentGroupsPoint);
		return returnValue;
	}

	/*-----------------------------------------------------------------------
	 * Method:	getProcessManager
	 *---------------------------------------------------------------------*/
	/**
	 * Returns a Process Manager bean created from its home object.
	 * 
	 * @return	      Process Manager bean.
	 * @exception WorkflowException General WfModel Exception. The nested exception will
	 *                            specify the exact exception.
	 */
	private ProcessManager getProcessManager() throws WorkflowException {
		HumanResourceEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$1$cd102c33(
						Factory.makeJP(getProcessManagerPoint, this, this));
		ProcessManager manager;
		try {
			// A new ProcessManager bean is looked up and created on every call. Callers get one
			// bean per public method invocation.
			ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
			manager = processManagerHome.create();
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getProcessManager", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		} catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getProcessManager", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getProcessManager", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
		traceExit(manager, getProcessManagerPoint);
		return manager;
	}

	/**
	 * Logs the returned value when entry tracing found the logger enabled.
	 */
	private static void traceExit(Object result, JoinPoint.StaticPart point) {
		// The flag is static and shared across threads. A concurrent entry on another thread can
		// change it between this method's entry and its exit.
		if (HumanResourceEntityEntryExit.ajc$if_430()) {
			HumanResourceEntityEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$2$c29bdfb4(result, point);
		}
	}

}
