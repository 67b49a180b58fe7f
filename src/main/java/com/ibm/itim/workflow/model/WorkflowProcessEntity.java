package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.model.type.AssignmentEventAuditInfo;
import com.ibm.itim.workflow.model.type.CompleteManualActivityEventAuditInfo;
import com.ibm.itim.workflow.model.type.CreateProcessEventAuditInfo;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ParticipantResolveFailureEventAuditInfo;
import com.ibm.itim.workflow.model.type.PasswordPickupEventAuditInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.StateEventAuditInfo;
import com.ibm.itim.workflow.model.type.TimeoutEventAuditInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Business logic representative of a workflow process.
 */
public class WorkflowProcessEntity extends ExecutionEntity {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$__TRC;
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(WorkflowProcessEntity.class);

	/**
	 * Constructor given a WorkflowProcess value object
	 */
	public WorkflowProcessEntity(WorkflowProcess wfProcess) {
		// Store the value object
		setValueObject(wfProcess);

		return;

	}

	/**
	 * Abort the process.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public void abort() throws WorkflowException {
		// Abort goes through the process manager by id. The local value object is not changed
		// here, so its state may lag until it is read again.
		try {
			// Get the process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();

			// Ask the PM manager to abort this process
			pManager.abortProcess(this.getId());
		} catch (RemoteException e) {
			// The remote failure is logged at debug level before it is translated, so the original
			// stack trace stays in the trace log.
			traceLogger.exception(Level.DEBUG_MIN, this, "abort", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			// The RemoteException is kept as the cause, and the message id and tokens are taken
			// from it so the error can be localized.
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
	}

	/**
	 * Set the summary and result details of the process.
	 * @param summary   Short (localized) descriptor of the result.
	 * @param description   More detailed (localized) information about the
	 *                result details.
	 */
	public void setResult(String summary, String description) {
		// Get the backing value object
		ExecutionObject process = getValueObject();

		// Set the results onto the value object
		process.setResult(summary);
		// Only the local value object is updated. Nothing here sends the result to the process
		// manager.
		process.setResultDetail(description);

		return;
	}

	/**
	 * Get the current process context as a list of data items.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public Collection getProcessContext() throws WorkflowException {
		Collection relevantDataItems;
		try {
			// get the process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			// The result is a new collection rather than the manager's own, so callers may change
			// it without touching data returned by the manager.
			relevantDataItems = new Vector();
			// Ask the PM manager to get context data
			Collection dataItems = pManager.getProcessData(this.getId());
			Iterator ite = dataItems.iterator();
			while (ite.hasNext()) {
				// The cast assumes the manager returns only RelevantDataInfo items. Any other
				// element fails with a ClassCastException, which the RemoteException handler does
				// not catch.
				RelevantDataInfo rdItem = (RelevantDataInfo) ite.next();
				relevantDataItems.add(rdItem);
			}
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getProcessContext", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}

		return relevantDataItems;
	}

	/**
	 * Get the specified item as found in the process context.
	 * @param dataId   The name of attribute to locate
	 * @return The RelevantDataItem containing the data and its meta data. May
	 *         return null if the requested item does not exist.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public RelevantDataItem getProcessContext(String dataId)
			throws WorkflowException {
		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();

			// Get the item requested, if null, also return null
			RelevantDataInfo processData = pManager.getProcessData(this.getId(),
					dataId);
			// A missing item is passed on as null rather than raised as an error, so callers must
			// check for null.
			if (processData == null)
				return null;
			else
				// otherwise the corresponding data item
				return processData;

		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getProcessContext", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
	}

	/**
	 * Set the process context to a new value.  Any existing value(s) with the
	 * same name will be updated.  Refer to the RelevantDataItem for details
	 * deserialization of the data item's value.
	 * @param context   Collection of RelevantDataInfo to set
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public void setProcessContext(Collection context) throws WorkflowException {
		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			// Set the data into the proper context
			pManager.setProcessContext(this.getId(), context);
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getProcessContext", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}

		return;
	}

	/**
	 * Set an item's value into the process context.Any existing value with the
	 * same name will be updated, otherwise it will be added. See: RelevantDataItem
	 * for details deserialization of the data item's value.
	 * @param contextItem   RelevantDataInfo containing the information to set.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public void setProcessContext(RelevantDataItem contextItem)
			throws WorkflowException {
		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			// Set the info into the context
			pManager.setProcessContext(this.getId(), contextItem);
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getProcessContext", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}

		return;
	}

	/**
	 * Get the activities of this process.
	 * @return Collection of ActivityEntity objects. Each object represents an
	 *         activity of the process.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public Collection getActivities() throws WorkflowException {
		Collection aEntities;
		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			// Each returned Activity is wrapped in a new ActivityEntity. An empty result gives an
			// empty collection, never null.
			aEntities = new Vector();
			// Get the activities for the process
			Collection aInfos = pManager.getActivitiesWithWorkflow(this
					.getId());
			Iterator ite = aInfos.iterator();
			while (ite.hasNext()) {
				Activity activity = (Activity) ite.next();
				ActivityEntity aEntity = new ActivityEntity(activity);
				aEntities.add(aEntity);
			}

		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getActivities", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}

		return aEntities;
	}

	/**
	 * Get the named activity, if the activity is found in any state.
	 * @param designId   Identifier of the activity as it is known to the owning
	 *                design definition.
	 * @return The ActivityEntity representative of the design id or NULL is
	 *         there is not a matching activity
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public ActivityEntity getActivity(String designId) throws WorkflowException {
		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();

			// Get requested activity
			Activity activity = pManager.getActivity(this.getId(), designId);
			// An unknown design id gives null, not an exception.
			if (activity == null)
				return null;
			ActivityEntity aEntity = new ActivityEntity(activity);
			return aEntity;

		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getActivity", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}

	}

	/**
	 * Get the instance of the named activity, specified by id and replicate
	 * id, if the activity is found in any state.
	 * @param designId   Identifier of the activity as it is known to the owning
	 *                design definition.
	 * @param index the replication index of the activity
	 * @return The ActivityEntity representative of the design id and index or
	 *         NULL is there is not a matching activity
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public ActivityEntity getActivity(String designId, int index)
			throws WorkflowException {
		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();

			// Get requested activity
			Activity activity = pManager
					.getActivity(this.getId(), designId, index);
			// Both the design id and the replication index must match. A missing instance gives
			// null.
			if (activity == null)
				return null;
			ActivityEntity aEntity = new ActivityEntity(activity);
			return aEntity;

		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getActivity", e);
			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
	}

	/**
	 * Get the parent process, if any.
	 * @return The parent process entity or NULL if the current process has no
	 *         parent.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public WorkflowProcessEntity getParent() throws WorkflowException {
		// Get a process manager
		ProcessManager pManager = new ProcessManager();

		// Get the corresponding workflow process
		WorkflowProcessEntity wfpEntity = pManager.getProcess(this.getId());
		// The process is looked up again by its own id to get a current value object holding the
		// parent id. If this process can no longer be found, there is no parent to report.
		if (wfpEntity == null)
			return null;
		WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity.getValueObject();
		if (wfProcess == null)
			return null;

		// Return the parent process, if any
		wfpEntity = pManager.getProcess(wfProcess.getParentProcessId());
		return wfpEntity;
	}

	/**
	 * Get the children of this process. Generally zero or more sub-processes.
	 * @return Collection of WorkflowProcessEntity objects that are children of
	 *         the current process. If the current process has no children
	 *         (the norm), the collection may be empty and never null.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public Collection getChildren() throws WorkflowException {
		Collection wfpEntities;

		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();

			// Each child value object is wrapped in a new entity. A process with no sub-processes
			// gives an empty collection.
			wfpEntities = new Vector();

			// Get the process children
			Collection pInfos = pManager.getSubProcesses(this.getId());
			Iterator ite = pInfos.iterator();
			while (ite.hasNext()) {
				WorkflowProcess wfProcess = (WorkflowProcess) ite.next();
				WorkflowProcessEntity wfpEntity = new WorkflowProcessEntity(
						wfProcess);
				wfpEntities.add(wfpEntity);
			}

		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getChildren", e);
			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}

		return wfpEntities;
	}

	/**
	 * Get the history for this process.
	 * @return List of events that have come to pass for the current process.
	 *         The list may be empty and never null. The audits are implementation
	 *         of the encompassing EventAudit class. Use of the instance_of
	 *         operator may be used help generate more detailed results.
	 * @exception WorkflowException Actual error having occurred for a failed
	 *                operation.
	 */
	public java.util.List getHistory() throws WorkflowException {
		List eAudits;
		try {
			// Get a process manager
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			// History keeps the order the manager returns, since each audit is appended in turn to
			// a list.
			eAudits = new ArrayList();

			// Get the process history
			Collection audits = pManager.getProcessHistory(this.getId());
			Iterator ite = audits.iterator();
			while (ite.hasNext()) {
				// Get each audit
				EventAuditInfo eAuditInfo = (EventAuditInfo) ite.next();

				// Convert the AuditInfo to an EventAudit
				EventAudit eAudit = getEventAudit(eAuditInfo);
				eAudits.add(eAudit);
			}

		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getHistory", e);

			// Translate the exception into a WorkflowException
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
		}
		return eAudits;
	}

	/**
	 * Static method to return an EventAudit object corresponding to the
	 * EventAuditInfo passed in.
	 */
	private static EventAudit getEventAudit(EventAuditInfo eAuditInfo) {
		// Each branch below builds the matching audit subtype. Any info type not matched falls
		// through with eAudit still null and gets the default audit further down, so history never
		// holds a null entry.
		EventAudit eAudit = null;
		if (eAuditInfo instanceof DataEventAuditInfo) {
			DataEventAuditInfo deAuditInfo = (DataEventAuditInfo) eAuditInfo;
			String newDataValue = deAuditInfo.getNewData();
			String dataName = deAuditInfo.getName();
			WorkflowRequester requester = deAuditInfo.getSource();
			// A missing source leaves the participant null instead of failing, so a data event
			// without a requester is still recorded.
			ActivityParticipant participant = null;
			if (requester != null)
				participant = new ActivityParticipant(requester
						.getDistinguishedName(), requester.getId(), requester
						.getType());
			eAudit = new DataEventAudit(newDataValue, dataName, participant);
		} else if (eAuditInfo instanceof AssignmentEventAuditInfo) {
			AssignmentEventAuditInfo aeAuditInfo = (AssignmentEventAuditInfo) eAuditInfo;
			RuntimeParticipant oldRequester = aeAuditInfo
					.getOldParticipant();
			RuntimeParticipant requester = aeAuditInfo.getParticipant();
			// Old and new participants are converted separately, so either side may be null, for
			// example on a first assignment with no previous participant.
			ActivityParticipant oldParticipant = null;
			if (oldRequester != null)
				oldParticipant = new ActivityParticipant(oldRequester
						.getDistinguishedName(), oldRequester.getId(),
						oldRequester.getType());
			ActivityParticipant participant = null;
			if (requester != null)
				participant = new ActivityParticipant(requester
						.getDistinguishedName(), requester.getId(), requester
						.getType());
			eAudit = new AssignmentEventAudit(oldParticipant, participant);
		} else if (eAuditInfo instanceof CompleteManualActivityEventAuditInfo) {
			CompleteManualActivityEventAuditInfo cmaeAuditInfo = (CompleteManualActivityEventAuditInfo) eAuditInfo;
			WorkflowRequester requester = cmaeAuditInfo.getSource();
			ActivityParticipant participant = null;
			if (requester != null)
				participant = new ActivityParticipant(requester
						.getDistinguishedName(), requester.getId(), requester
						.getType());
			eAudit = new CompleteManualActivityEventAudit(participant);
		} else if (eAuditInfo instanceof CreateProcessEventAuditInfo) {
			CreateProcessEventAuditInfo cpeAuditInfo = (CreateProcessEventAuditInfo) eAuditInfo;
			WorkflowRequester requester = cpeAuditInfo.getRequester();
			// Process creation maps its requester to a ProcessParticipant, while every other
			// branch uses an ActivityParticipant.
			ProcessParticipant participant = null;
			if (requester != null)
				participant = new ProcessParticipant(requester
						.getDistinguishedName(), requester.getId(), requester
						.getType());
			eAudit = new CreateProcessEventAudit(participant);
		} else if (eAuditInfo instanceof ParticipantResolveFailureEventAuditInfo) {
			ParticipantResolveFailureEventAuditInfo prfeAuditInfo = (ParticipantResolveFailureEventAuditInfo) eAuditInfo;
			RuntimeParticipant requester = prfeAuditInfo.getParticipant();
			ActivityParticipant participant = null;
			if (requester != null)
				participant = new ActivityParticipant(requester
						.getDistinguishedName(), requester.getId(), requester
						.getType());
			eAudit = new ParticipantResolveFailureEventAudit(participant);
		} else if (eAuditInfo instanceof PasswordPickupEventAuditInfo) {
			PasswordPickupEventAuditInfo ppeAuditInfo = (PasswordPickupEventAuditInfo) eAuditInfo;
			WorkflowRequester requester = ppeAuditInfo.getSource();
			ActivityParticipant participant = null;
			if (requester != null)
				participant = new ActivityParticipant(requester
						.getDistinguishedName(), requester.getId(), requester
						.getType());
			eAudit = new PasswordPickupEventAudit(participant);
		} else if (eAuditInfo instanceof StateEventAuditInfo) {
			StateEventAuditInfo seAuditInfo = (StateEventAuditInfo) eAuditInfo;
			// State events carry no participant, only the old and new state values.
			eAudit = new StateEventAudit(seAuditInfo.getOldState(),
					seAuditInfo.getNewState());
		} else if (eAuditInfo instanceof TimeoutEventAuditInfo) {
			TimeoutEventAuditInfo teAuditInfo = (TimeoutEventAuditInfo) eAuditInfo;
			RuntimeParticipant requester = teAuditInfo.getParticipant();
			ActivityParticipant participant = null;
			if (requester != null)
				participant = new ActivityParticipant(requester
						.getDistinguishedName(), requester.getId(), requester
						.getType());
			eAudit = new TimeoutEventAudit(participant);
		}

		// If the audit has not been processed, use the default audit type
		if (eAudit == null)
			eAudit = new DataEventAudit();

		// Populate the base class attributes
		eAudit.setId(eAuditInfo.getId());
		// Base attributes are copied for every audit, including the default one, so callers can
		// rely on id, time stamp, event type, activity id and process id whatever the subtype. A
		// null eAuditInfo passes every instanceof test as false and then fails here on getId.
		eAudit.setTimeStamp(eAuditInfo.getTimeStamp());
		eAudit.setEventType(eAuditInfo.getEventType());
		eAudit.setActivityId(eAuditInfo.getActivityID());
		eAudit.setProcessId(eAuditInfo.getProcessID());

		return eAudit;
	}

	/**
	 * Loads a class by name and turns a missing class into a NoClassDefFoundError, an Error, so
	 * callers are not forced to catch a checked exception.
	 */
	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}
	static Class class$com$ibm$itim$workflow$model$WorkflowProcessEntity;
}
