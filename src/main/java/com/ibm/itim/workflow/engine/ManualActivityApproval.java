package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualApproval;
import com.ibm.itim.workflow.model.I18NInformationEventAudit;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.util.NameResolution;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class implements the manual activity step of an approval activity.
 * <p>
 * Approval activities are like manual activities except for two differences:<br>
 * - If the set of participants is reduced to empty, the activity is run with
 * result "approved".<br>
 * - If the owner of an individual specified as a participant for the activity
 * is also the owner of the requester of the process, then that individual is
 * removed from consideration, or, if SKIP_APPROVAL_FOR_REQUESTER_KEY is true,
 * all participants are dropped and the activity is approved automatically.
 */
public class ManualActivityApproval extends ManualActivityWorkItem
		implements ManualActivity {

	private static final String ENROLE_CONFIG = "enrole";
	private static final String SKIP_APPROVAL_FOR_REQUESTER_KEY = "enrole.workflow.skipapprovalforrequester";

	// true unless overridden by SKIP_APPROVAL_FOR_REQUESTER_KEY
	private static boolean _skipApprovalForRequester = true;

	private static final String CLASS_NAME = ManualActivityApproval.class
			.getName();
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(ManualActivityApproval.class);

	/**
	 * Initializes properties, if any, read from configuration files
	 */
	static {
		try {
			String property = PropertiesManager.gInstance().getProperty(
					ENROLE_CONFIG, SKIP_APPROVAL_FOR_REQUESTER_KEY);
			// Only the text "true", ignoring case, sets the flag; a null or any other value makes
			// it false. Only an IOException leaves the default of true.
			Boolean value = new Boolean(property);
			_skipApprovalForRequester = value.booleanValue();
		} catch (IOException e) {
			// properties not set, no override of default values
			traceLogger
					.text(
							Level.DEBUG_MIN,
							ManualActivityApproval.class,
							"",
							SKIP_APPROVAL_FOR_REQUESTER_KEY
									+ " is not set, use default true");
		}
	}

	/**
	 * Create a manual approval activity with a default message template.
	 */
	public ManualActivityApproval() {
		super();
		// This sets the template name that setDefaultTemplate uses when the definition asks for
		// the default template.
		defaultTemplateName = "ManualActivityApproval";
	}

	/**
	 * This is the main execution logic of the Manual activity type.
	 * 
	 * @param ctx
	 *            The execution context which holds information such as the
	 *            process instance ID for the currently executing activity.
	 * @param inputData
	 *            the input parameters passed into the activity that the
	 *            activity needs in order to do its work.
	 * @param entityList
	 *            List of objects (Person, Account, etc) for the design of
	 *            <code>activity</code>.
	 * @return If success, the result is returned in <code>ProcessResult</code>
	 *         format.
	 * @exception ActivityExecutionFailure
	 *                Activity is unable to complete its task because of errors.
	 * @exception WorkflowException
	 *                thrown if auditing the automatic approval fails.
	 */
	public ProcessResult execute(ExecutionContext ctx,
			RelevantDataInfo[] inputData, Collection entityList)
			throws ActivityExecutionFailure, WorkflowException {
		ProcessParticipant requester = getRequester(ctx);
		Collection userlist = filterApprovers(entityList, requester);
		// An empty list means no one is left to approve. This covers an empty input, every
		// participant owned by the requester's owner, or the skip flag firing.
		if (userlist.size() == 0) {
			String sources[] = { NameResolution
					.getRequesterName((WorkflowRequester) requester) };
			I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit(
					"com.ibm.itim.workflow.AUTOMATIC_APPROVAL_AUDIT_I",
					sources);
			infoEventAudit.setProcessId(ctx.getProcessId());
			infoEventAudit.setActivityId(ctx.getActivityId());
			try {
				// If the audit fails the exception propagates and no automatic result is returned.
				ctx.getActivityEO().auditEvent(infoEventAudit);
			} catch (WorkflowException e) {
				throw e;
			}
			// The process ends here with this result and never reaches the manual work-item logic
			// in the superclass.
			return new ProcessResult("AA");
		} else
			return super.execute(ctx, inputData, userlist);
	}

	/**
	 * Get the process's authorization requester
	 * 
	 * @return the requester for the top level process.
	 */
	private ProcessParticipant getRequester(ExecutionContext ctx) {
		/*
		 * walk up the parent processes to the top level process
		 */
		ExecutionContext rootCtx = ctx;
		ProcessInfo processInfo = ctx.getProcessInfo();
		// A parent process id of 0 marks the top-level process. Each step loads the parent's
		// context, so the requester always comes from the root.
		for (; processInfo.getParentProcessId() != 0; processInfo = rootCtx
				.getProcessInfo())
			rootCtx = new ExecutionContext(processInfo.getParentProcessId());
		return processInfo.getRequester();
	}

	private Collection filterApprovers(Collection userList,
			ProcessParticipant requester) {
		Collection approvers = userList;
		String requesterType = requester.getType();
		// Only individual requesters are filtered. For any other type the input collection itself
		// is returned unchanged.
		if ("U".equalsIgnoreCase(requesterType)) {
			/*
			 * the requester is an individual
			 */
			approvers = new Vector();
			for (Iterator i = userList.iterator(); i.hasNext();) {
				SystemUserEntity su = (SystemUserEntity) i.next();
				DistinguishedName suDN = getOwner(su);
				// The requester's owner is looked up again for each participant, so each pass
				// repeats the directory lookup.
				DistinguishedName requesterDN = getOwner(requester
						.getDistinguishedName());
				// A null owner on either side never counts as a match, so a participant whose
				// owner cannot be resolved stays an approver.
				if (suDN != null && requesterDN != null
						&& suDN.equals(requesterDN)) {
					// With the flag on, one participant owned by the requester's owner drops every
					// participant, and execute then approves automatically. With it off, only that
					// participant is skipped and the loop goes on.
					if (_skipApprovalForRequester)
						return new Vector();
				} else {
					approvers.add(su);
				}
			}
		}
		return approvers;
	}

	private DistinguishedName getOwner(SystemUserEntity su) {
		DistinguishedName sudn = null;
		// Model errors are only logged and give null, which filterApprovers treats as "no match".
		try {
			sudn = su.getOwner().getDistinguishedName();
		} catch (ModelCommunicationException me) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getOwner", me);
		} catch (ModelIntegrityException me) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getOwner", me);
		}
		return sudn;
	}

	/**
	 * Resolves a DN to its system user first, then to that user's owner. A failed lookup is logged
	 * and returns null.
	 */
	private DistinguishedName getOwner(DistinguishedName suDN) {
		DistinguishedName sudn = null;
		try {
			SystemUserSearch sSearch = new SystemUserSearch();
			SystemUserEntity systemUserEntity = sSearch.lookup(suDN);
			sudn = getOwner(systemUserEntity);
		} catch (ModelCommunicationException me) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getOwner", me);
		} catch (ObjectNotFoundException me) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getOwner", me);
		}
		return sudn;
	}

	/**
	 * Documented in super class.
	 */
	protected String getActionText() {
		String actionText = null;
		ActivityDefinitionManualApproval aDef = (ActivityDefinitionManualApproval) activityDefinition;

		if (aDef.isUseNotification()) {
			// A custom message text wins over the template. When the default template cannot be
			// set, the generic superclass text is used.
			if (!activityDefinition.isUseDefaultTemplate()) {
				// use the user's text body
				actionText = activityDefinition.getMessageText();
			} else {
				// use template text body
				setDefaultTemplate();
				if (defaultTemplate != null) {
					actionText = defaultTemplate.getTextBody();
				} else {
					// no template selected or error setting default template.
					// Display generic text.
					actionText = super.getActionText();
				}
			}
		} else {
			actionText = super.getActionText();
		}

		return actionText;
	}
}
