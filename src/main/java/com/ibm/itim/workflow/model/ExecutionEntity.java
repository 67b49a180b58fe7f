/*
 * Gives each workflow execution entity an id, read from a value object it holds, and a way to send
 * audit events to a ProcessManager bean. Every method reports its entry and exit to
 * ExecutionEntityEntryExit. Each traced method first calls beforeEntry with a join point built
 * from one of the static descriptions, then runs its body. It writes an exit trace only when the
 * flag that beforeEntry just set says tracing is on. setValueObject must supply the value object
 * before getId is used, and auditEvent turns any event into a DataEventAuditInfo for a
 * ProcessManager obtained from getProcessManager.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Parent class for workflow execution entities. The attributes of an entity are held in its value object.
 */
abstract public class ExecutionEntity {
    // Trace logger used by ExecutionEntityEntryExit for method entry and exit tracing
    public static PDLogger entryExitTraceLogger;

    // Join point descriptions of the traced methods
    private static final JoinPoint.StaticPart GET_ID_JP;
    private static final JoinPoint.StaticPart AUDIT_EVENT_JP;
    private static final JoinPoint.StaticPart GET_VALUE_OBJECT_JP;
    private static final JoinPoint.StaticPart SET_VALUE_OBJECT_JP;
    private static final JoinPoint.StaticPart GET_PROCESS_MANAGER_JP;
    private static final JoinPoint.StaticPart LOAD_CLASS_JP;

    static {
        // Static initializers run in textual order, so these join point descriptions and the trace
        // logger are prepared here before CLASS_NAME and traceLogger below call loadClass, whose
        // own trace call needs LOAD_CLASS_JP and a logger.
        Factory factory = new Factory("ExecutionEntity.java", ExecutionEntity.class);
        GET_ID_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-getId-com.ibm.itim.workflow.model.ExecutionEntity----long-"), 48);
        AUDIT_EVENT_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-auditEvent-com.ibm.itim.workflow.model.ExecutionEntity-com.ibm.itim.workflow.model.EventAudit:-event:-com.ibm.itim.workflow.model.WorkflowException:-void-"),
                74);
        GET_VALUE_OBJECT_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-getValueObject-com.ibm.itim.workflow.model.ExecutionEntity----com.ibm.itim.workflow.model.ExecutionObject-"),
                122);
        SET_VALUE_OBJECT_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-setValueObject-com.ibm.itim.workflow.model.ExecutionEntity-com.ibm.itim.workflow.model.ExecutionObject:-valueObject:--void-"),
                132);
        GET_PROCESS_MANAGER_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("c-getProcessManager-com.ibm.itim.workflow.model.ExecutionEntity---com.ibm.itim.workflow.model.WorkflowException:-com.ibm.itim.workflow.admin.ejb.ProcessManager-"),
                141);
        LOAD_CLASS_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("8-class$-com.ibm.itim.workflow.model.ExecutionEntity-java.lang.String:-x0:--java.lang.Class-"),
                36);
        // The tracing logger must be set before any traced method runs
        ExecutionEntityEntryExit.initTraceLogger();
    }

    // Data members
    private final static String CLASS_NAME = loadClass( "com.ibm.itim.workflow.model.ExecutionEntity" ).getName();

    /**
     * Initialized after the static block, so the loadClass call here is itself traced through the
     * logger set up just above.
     */
    private final static PDLogger traceLogger = JLogUtil
            .getTraceLogger( loadClass( "com.ibm.itim.workflow.model.ExecutionEntity" ) );

    // Internal object for managing the attributes of the entity.
    private ExecutionObject valueObject;

    /**
     * Get the entity id.
     *
     * @return the Id
     */
    public long getId() {
        ExecutionEntityEntryExit.aspectOf().beforeEntry(Factory.makeJP(GET_ID_JP, this, this));
        // Throws NullPointerException if setValueObject has not yet supplied a value object.
        long id = valueObject.getId();
        // isLoggable was set by the beforeEntry call just above, so the exit trace is written only
        // when entry tracing was on.
        if (ExecutionEntityEntryExit.isAdviceEnabled425()) {
            ExecutionEntityEntryExit.aspectOf().afterReturningLong(id, GET_ID_JP);
        }
        return id;
    }

    /**
     * Get the history of this entity.
     *
     * @return the history
     */
    public abstract List getHistory() throws WorkflowException;

    /**
     * Audit a workflow event through the ProcessManager.
     *
     * @param event
     *            The new event to audit
     * @throws WorkflowException
     */
    public void auditEvent(EventAudit event) throws WorkflowException {
        ExecutionEntityEntryExit.aspectOf().beforeEntry(Factory.makeJP(AUDIT_EVENT_JP, this, this, event));
        try {
            // A ProcessManager is looked up and created on every audit; lookup or creation
            // failures arrive already wrapped as WorkflowException and pass through the catch
            // below untouched.
            com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = ExecutionEntity.getProcessManager();

            DataEventAuditInfo deAuditInfo = null;

            // The type checks are tried in order and the first match decides which extra fields go
            // into the payload; data events carry new data, a name and a source.
            if (event instanceof DataEventAudit) {
                deAuditInfo = new DataEventAuditInfo();
                DataEventAudit deAudit = (DataEventAudit) event;
                deAuditInfo.setNewData(deAudit.getNewData());
                deAuditInfo.setName(deAudit.getName());
                ActivityParticipant participant = deAudit.getParticipant();
                WorkflowRequester source = null;
                // Without a participant the source stays null, and setSource is still called with
                // that null.
                if (participant != null) {
                    source = new WorkflowRequester(
                            participant.getType(),
                            participant.getId(),
                            participant.getDistinguishedName());
                }
                deAuditInfo.setSource(source);
            } else if (event instanceof InformationEventAudit) {
                deAuditInfo = new DataEventAuditInfo();
                InformationEventAudit ieAudit = (InformationEventAudit) event;
                // Information events put their info text in the new-data slot.
                deAuditInfo.setNewData(ieAudit.getInfo());
            } else if (event instanceof I18NInformationEventAudit) {
                deAuditInfo = new DataEventAuditInfo();
                I18NInformationEventAudit ieAudit = (I18NInformationEventAudit) event;
                // Internationalized events are serialized with toXML and stored as the new data.
                deAuditInfo.setNewData(ieAudit.toXML());
            } else {
                // All other types of event audits carry only the common fields set below
                deAuditInfo = new DataEventAuditInfo();
            }
            // These common fields are copied for every event type; a null event reaches this point
            // through the final else branch and fails here with NullPointerException.
            deAuditInfo.setId(event.getId());
            deAuditInfo.setTimeStamp(event.getTimeStamp());
            deAuditInfo.setEventType(event.getEventType());
            deAuditInfo.setActivityID(event.getActivityId());
            deAuditInfo.setProcessID(event.getProcessId());
            pManager.auditEvent(deAuditInfo);
        } catch (RemoteException e) {
            // A RemoteException raised inside the try is logged at DEBUG_MIN, then rethrown as a
            // WorkflowException built from the message id and tokens derived from it, with the
            // original kept as the cause.
            traceLogger.exception(Level.DEBUG_MIN, this, "auditEvent", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
        }
        // No exit trace is written when an exception leaves the method.
        if (ExecutionEntityEntryExit.isAdviceEnabled429()) {
            ExecutionEntityEntryExit.aspectOf().afterReturningVoid(AUDIT_EVENT_JP);
        }
    }

    /**
     * Get value object.
     *
     * @return the value object
     */
    public ExecutionObject getValueObject() {
        ExecutionEntityEntryExit.aspectOf().beforeEntry(Factory.makeJP(GET_VALUE_OBJECT_JP, this, this));
        ExecutionObject result = this.valueObject;
        if (ExecutionEntityEntryExit.isAdviceEnabled420()) {
            ExecutionEntityEntryExit.aspectOf().afterReturningObject(result, GET_VALUE_OBJECT_JP);
        }
        return result;
    }

    /**
     * Set value object.
     *
     * @param valueObject
     *            the value object to set
     */
    public void setValueObject(ExecutionObject valueObject) {
        ExecutionEntityEntryExit.aspectOf().beforeEntry(Factory.makeJP(SET_VALUE_OBJECT_JP, this, this, valueObject));
        // Replaces the object that getId reads from; passing null makes later getId calls fail.
        this.valueObject = valueObject;
        if (ExecutionEntityEntryExit.isAdviceEnabled429()) {
            ExecutionEntityEntryExit.aspectOf().afterReturningVoid(SET_VALUE_OBJECT_JP);
        }
    }

    /**
     * Get a reference to the ProcessManager used to audit workflow events.
     *
     * @return the ProcessManager
     */
    protected static com.ibm.itim.workflow.admin.ejb.ProcessManager getProcessManager() throws WorkflowException {
        // The method is static, so the join point has no this or target object.
        ExecutionEntityEntryExit.aspectOf().beforeEntry(Factory.makeJP(GET_PROCESS_MANAGER_JP, null, null));
        com.ibm.itim.workflow.admin.ejb.ProcessManager manager;
        try {
            // Lookup the ProcessManagerHome based on its JNDI name and create
            // the bean
            ProcessManagerHome processManagerHome =
                    (ProcessManagerHome) EJBFactory.getHome(
                            "wf_ejb.enroleejb.ProcessManagerHome",
                            loadClass( "com.ibm.itim.workflow.admin.ejb.ProcessManagerHome" ));
            // Each call creates a new bean instance from the home rather than reusing an earlier
            // one.
            manager = processManagerHome.create();
        } catch (NamingException e) {
            // All three catch blocks behave alike: log against CLASS_NAME at DEBUG_MIN, then wrap
            // the failure in a WorkflowException that keeps it as the cause.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
        }
        if (ExecutionEntityEntryExit.isAdviceEnabled420()) {
            ExecutionEntityEntryExit.aspectOf().afterReturningObject(manager, GET_PROCESS_MANAGER_JP);
        }
        return manager;
    }

	/**
	 * Load a class by name, turning a missing class into a NoClassDefFoundError.
	 * @param name The name of the class to load
	 * @return The loaded class
	 */
	static Class loadClass(String name) {
		// Also called from the static field initializers, so it relies on the join point
		// descriptions and trace logger prepared in the static block.
		ExecutionEntityEntryExit.aspectOf().beforeEntry(Factory.makeJP(LOAD_CLASS_JP, null, null, name));
		Class loadedClass;
		try {
			loadedClass = Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Only the message of the ClassNotFoundException is passed on; the error is not given
			// it as a cause.
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (ExecutionEntityEntryExit.isAdviceEnabled420()) {
			ExecutionEntityEntryExit.aspectOf().afterReturningObject(loadedClass, LOAD_CLASS_JP);
		}
		return loadedClass;
	}

}
