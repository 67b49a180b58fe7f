/*
 * Handles a lifecycle rule message by finding the rule by its ID, either on a named profile when a
 * non-blank profile name is given, or on the tenant's category, and then acting on it. For the
 * category named Global (in any letter case) it runs the rule's operation once through an
 * Orchestrator. For any other category it runs the rule's filter through LifecycleRuleEngine, and
 * only if at least one entity matches does it start a background workflow process through the
 * ProcessManager EJB. Each caught failure is written to the system log and trace and ends the call
 * without rethrowing, and the filter results are closed on the way out.
 */
package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ManagableProfile;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.orchestration.ApplicationOrchestrationContext;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.LifecycleRuleData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * LifecycleRuleMessageReceiver is a processor for LifecycleRuleMessageObject
 * messages. If the rule that the message applies to is a global family
 * rule, then that rule will be executed immediately. Otherwise, a system-
 * owned workflow process will be started to perform the necessary
 * rule operations on the matching entities.
 */
public class LifecycleRuleMessageReceiver implements MessageReceiver {


	private static PDLogger TRC = JLogUtil
			.getTraceLogger(LifecycleRuleMessageReceiver.class);
	private static final SystemLog SYSLOG = SystemLog.getInstance();

	/**
	 * Passed to createProcess as its background flag, so every workflow process started here is
	 * requested as a background process.
	 */
	private static final boolean isBackground = true;

	/**
	 * The message is cast without a check, so any other MessageObject type fails with a
	 * ClassCastException before anything is logged. Missing profiles, rules or categories end the
	 * call normally, so the caller sees no error.
	 */
	public void onMessage(MessageObject message) throws RemoteException { 
		LifecycleRuleMessageObject lcrMsg = (LifecycleRuleMessageObject)message;
		String categoryName = lcrMsg.getCategoryName();
		String profileName = lcrMsg.getProfileName();
		long ruleID = lcrMsg.getLifecycleRuleID();
		DistinguishedName tenantDN = lcrMsg.getTenantDN();
		
		ObjectProfileCategory category = null;
		ObjectProfile objProfile = null;
		ManagableProfile profile = null;
		// Starts as null so the finally clause skips the close when the call fails or returns
		// before the filter runs.
		SearchResults results = null;
		LifecycleRule rule = null;
		Orchestrator orchestrator;
		
		/*
		 * Get the LifecycleRule object. If instance profileName was given,
		 * get profile using inputted profileName and grab lifecycle rule 
		 * from profile
		 */
		try {
			// A name made only of whitespace counts as absent, so a value of " " falls through to
			// the category lookup by categoryName.
			if ((profileName != null) && (profileName.trim().length() > 0)) {
				// Instance level rule
				objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
				// A profile that is not found ends processing, and no category lookup is tried in
				// its place.
				if (objProfile == null) {
					if (TRC.isLoggable(Level.DEBUG_MID))
						TRC.text(Level.DEBUG_MID,
							this,
							"[onMessage]",
							"Could not find profile using input profileName: "
								+ profileName);
					String[] params = { profileName };
					SYSLOG.logError(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_PROFILE_NOT_FOUND",
							params);
					return;
				}
				rule = objProfile.getRule(ruleID);
				// profile holds whichever object the rule was found on, and it is later given both
				// to the filter run and to the workflow data.
				profile = objProfile;
			}
			else {
				// Get category level rule
				CategoryTable catTable = CategoryTable.getInstance(tenantDN);
				category = catTable.getCategory(categoryName);
				rule = category.getRule(ruleID);
				profile = category;
			}
		 	// One null check covers both branches, so a rule ID unknown to either the profile or
		 	// the category is reported the same way.
		 	if (rule == null) {
				// The ID is boxed as a Long because the log call takes an object array as its
				// message tokens.
				Long[] params = {new Long(ruleID)};
				SYSLOG.logError(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_RULE_NOT_FOUND",
						params);
				if (TRC.isLoggable(Level.DEBUG_MID))
					TRC.text(Level.DEBUG_MID,
						this,
						"[onMessage]",
						"Could not find LC Rule " + params[0].toString()
						+ " using profile " + profileName 
						+ " or category " + categoryName 
						+ " objects");
				return;
		 	 }
		
		} catch (ObjectNotFoundException e) {
			// This handler covers the whole lookup block, so the error is logged with categoryName
			// as its token whichever lookup threw.
			String[] params = { categoryName };
			SYSLOG.logError(this, "[onMessage]", "com.ibm.itim.orchestration.lifecycle.LCR_CATEGORY_NOT_FOUND",
					params);
			TRC.exception(Level.DEBUG_MIN, this, "[onMessage]", e);
			return;
		} catch (ModelIntegrityException e) {
			// The exception's own message ID and tokens are logged, so the system-log text comes
			// from the model layer.
			SYSLOG.logError(this, "[onMessage()]", e.getMessageId(), e.getTokens());
			TRC.exception(Level.DEBUG_MIN, this, "[onMessage]", e);
			return;
		}
		
		/*
		 * Start an orchestration operation for the rule, using the profile or category object that
		 * the rule lives on.  Call the appropriate orchestration method depending
		 * on whether or not the rule is a  system or global family.
		 */
		try {
			// The path depends only on the category name, not on whether the rule came from a
			// profile, so "GLOBAL" and "global" both take the immediate path.
			if (categoryName.equalsIgnoreCase("Global")) {
				ApplicationOrchestrationContext ctx = new ApplicationOrchestrationContext(tenantDN);
				orchestrator = new Orchestrator(category);
				Object[] args = null;
				// Runs the rule's operation once against the category itself, not against each
				// matching entity, with no arguments and an application context for the tenant.
				OperationHandle handle = orchestrator.executeOperation(rule.getOperation(), args, ctx);
				if (TRC.isLoggable(Level.DEBUG_MID))
					TRC.text(Level.DEBUG_MID,
							this,
							"[onMessage]",
							"LC Rule event handler started operation for GLOBAL rule: "
							+ rule.getName() +  
							", OperationHandle: " + handle);	
				// The numeric handle is turned into a string so that it and the rule name fill the
				// two tokens of the started message.
				String[] params = {(new Long(handle.getHandle())).toString(),rule.getName() };
				SYSLOG.logInformation(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_GLOBAL_PROCESS_STARTED",
					params);		
			}
			else {
				if (TRC.isLoggable(Level.DEBUG_MID))
					TRC.text(Level.DEBUG_MID,
						this,
						"[onMessage]",
						"LC Rule event handler processing entity or entity-type for \n\trule: " 
						+ rule.getName() + "\n\tfilter: " + rule.getFilter());	
				LifecycleRuleEngine lcEngine = LifecycleRuleEngine.getInstance();
				// Runs the rule's filter for the tenant against the profile or category, and the
				// results stay open until the finally clause closes them.
				results = lcEngine.executeRuleFilter(tenantDN, profile, rule);
				// A null result and an empty iterator both count as no match, so no process is
				// created and an informational message is logged instead.
				if ((results != null) && (results.iterator().hasNext())) { 	
					
					// Create new system-owned process for this rule
					WorkflowRequester wfRequester = 
						new WorkflowRequester("P", tenantDN);
					// The workflow process gets the tenant, the profile and the rule as its input,
					// and no per-entity work is done in this method.
					LifecycleRuleData lcrData = new LifecycleRuleData(tenantDN, profile, rule);
					
					// Looks up the home by this name. A failed lookup arrives as a NamingException
					// and a failed create as a CreateException or RemoteException, and all three
					// are logged with the same EJB-creation message.
					ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.
						getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
					ProcessManager processManager = processManagerHome.create();
					long processID = processManager.createProcess(wfRequester, lcrData, isBackground, null);		
					String[] params = {(new Long(processID)).toString(),rule.getName() };	
					if (TRC.isLoggable(Level.DEBUG_MID))
						TRC.text(Level.DEBUG_MID,
								this,
								"[onMessage]",
								"LC Rule event handler started system process, processID: "
									+ (new Long(processID)).toString());		
					SYSLOG.logInformation(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_SYSWF_PROCESS_STARTED",
							params);
				}
				else {	// No matching entities, so do nothing
					String[] params = {rule.getName(), rule.getFilter() };
					if (TRC.isLoggable(Level.DEBUG_MID))
						TRC.text(Level.DEBUG_MID,
							this,
							"[onMessage]",
							"No matching entities at this time for Lifecycle Rule: "
							+ rule.getName() + ", filter: " + rule.getFilter());
					SYSLOG.logInformation(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_MATCH_NOT_FOUND",
							params);
				}		
			}		
		} catch (OrchestrationException e) {
			// rule is not null here, because every path with a null rule returned earlier, so its
			// operation name can serve as a log token.
			String[] params = {rule.getOperation() };
			SYSLOG.logError(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_GLOBAL_ORCHESTRATION_PROBLEM",
				params);
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleMessageReceiver", "[onMessage]",e);
			return;
		} catch (NamingException e) {			
			SYSLOG.logError(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR",
					new String[] {"wf_ejb.enroleejb.ProcessManagerHome"});
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleMessageReceiver", "[onMessage]",e);
			return;
		} catch (RemoteException e) {
			SYSLOG.logError(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR",
					new String[] {"wf_ejb.enroleejb.ProcessManagerHome"});
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleMessageReceiver", "[onMessage]",e);
			return;
		} catch (CreateException e) {
			SYSLOG.logError(this, "[onMessage()]", "com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR",
					new String[] {"wf_ejb.enroleejb.ProcessManagerHome"});
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleMessageReceiver", "[onMessage]",e);
			return;
		} catch (WorkflowDefinitionException e) {
			// This handler and the two after it log the exception's own message ID and tokens
			// rather than a fixed message.
			SYSLOG.logError(this, "[onMessage()]", e.getMessageId(), e.getTokens());
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleMessageReceiver", "[onMessage]",e);
			return;
		} catch (PartialResultsException e) {
			SYSLOG.logError(this, "[onMessage()]", e.getMessageId(), e.getTokens());
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleMessageReceiver", "[onMessage]",e);
			return;
		} catch (LifecycleException e) {
			SYSLOG.logError(this, "[onMessage()]", e.getMessageId(), e.getTokens());
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleMessageReceiver", "[onMessage]",e);
			return;
		} finally {
			// Runs on success and on every caught failure. results stays null when the Global path
			// ran or the filter threw, so nothing is closed then.
			if (results != null)
				results.close();
		}
	}	
}
