package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.ComplianceIssue;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.ActivityEntity;
import com.ibm.itim.workflow.model.I18NInformationEventAudit;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.xttl.WorkflowScriptEvaluator;
import com.ibm.itim.workflowextensions.ComplianceIssueManager;
import com.ibm.itim.workflowextensions.WorkflowExtensionException;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * @see ManualActivity Manual activity for compliance alerts: sets up the
 *      compliance alert work item and corrects the issues on timeout.
 */
public class ManualActivityCA extends ManualActivityWorkItem implements
		ManualActivity {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$__TRC;
	private static final String CLASS_NAME = com.ibm.itim.workflow.engine.ManualActivityCA.class
			.getName();
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(com.ibm.itim.workflow.engine.ManualActivityCA.class);

	public final static String CA_AUTOMATICALLY_CORRECTED_I = "com.ibm.itim.workflow.CA_AUTOMATICALLY_CORRECTED_I";

	private boolean	markAutoEscalated	= false;

	public ManualActivityCA() {
		super();
		// for work item setup
		defaultTemplateName = "Compliance";
	}

  /* (non-Javadoc)
   * @see com.ibm.itim.workflow.engine.ManualActivity#execute(com.ibm.itim.workflow.engine.ExecutionContext, com.ibm.itim.workflow.model.type.RelevantDataInfo[], java.util.Collection)
   */
  public ProcessResult execute(ExecutionContext ctx,
			final RelevantDataInfo[] inputData, final Collection entityList)
			throws ActivityExecutionFailure, com.ibm.itim.workflow.model.WorkflowException {
		// The base work item setup runs first; its result is returned unchanged unless updating
		// the alert fails.
		final ProcessResult result = super.execute(ctx, inputData, entityList);
    int numComplianceIssues = 0;
    List reldata = Arrays.asList(inputData);
    ProcessResult finalResult = result;
    // look in the input for the CA_ID, and update it 
    // with the Activity ID
		for (Iterator iter = reldata.iterator(); iter.hasNext();) {
			RelevantDataInfo info = (RelevantDataInfo) iter.next();
			// count the compliance issues
			if (info.getName() != null && ( "ComplianceIssues".equals(info.getName()  ))) {
				// The value is expected to be a List of issue DNs; a null value would throw here.
				// A later "ComplianceIssues" entry replaces the earlier count instead of adding to
				// it.
				List issueDNs = (List) info.getValue();
        // keep track of the number of issues for later
				numComplianceIssues = issueDNs.size();
			}
			// find the compliance alert id
			if ((info.getName() != null)
					&& ("CA_ID".equals(info.getName()))) {
				// The CA_ID value must be a decimal string; a non-numeric value throws
				// NumberFormatException from execute.
				final long caID = Long.parseLong((String) info.getValue());
        try {
          // update the ComplianceAlert record with this activityID
          ComplianceIssueManager.getInstance().updateActivity( caID, ctx.getActivityId() );
        }
        catch ( WorkflowExtensionException e ) {
          traceLogger.exception(
              Level.DEBUG_MIN,
              CLASS_NAME,
              "execute",
              e,
              "problem updating ComplianceAlert Table, aborting activity" );
          // Any failure to link the alert to this activity ends execute at once with result
          // 3/"SF"; the lock count is not updated.
          finalResult = new ProcessResult(ProcessResult.STATUS_ABORT, "SF" );
          return finalResult;
        }
      }
		}
    // set the number of compliance alerts associated with this activity
	  final ActivityInfo actinfo = ctx.getActivity();
    final String activityResult = actinfo.getResult();

    // an escalated activity keeps its lock count unless it was
    // auto escalated
    if (!"ES".equals(activityResult)
        || markAutoEscalated ) {
      // The lock count is the number of compliance issues; it stays 0 when no "ComplianceIssues"
      // entry is present. An escalated activity ("ES") keeps its current lock count unless
      // resolveEntities found no users and so marked it auto escalated.
      actinfo.setLockCount(numComplianceIssues);
      ctx.updateActivity(actinfo);
    }
    
		return finalResult;
  }



  /* 
   * @see com.ibm.itim.workflow.engine.ManualActivity#timeout(com.ibm.itim.workflow.engine.ExecutionContext)
   */
  public ProcessResult timeout(ExecutionContext ctx) {
    // call the compliance manager to correct the issues of this activity
    try {
      // The issues are corrected before the audit event is written, so an audit failure below does
      // not change the successful outcome.
      ComplianceIssueManager.getInstance().correctIssues(ctx.getActivityId());
    }
    catch ( WorkflowExtensionException e ) {
      traceLogger.exception(
          Level.DEBUG_MIN, 
          CLASS_NAME,
          "timeout",
          e,
          "problem correcting compliance issues... aborting process" );
      // The correction failed, so no audit event is written and the process ends with result
      // 3/"SF".
      return new ProcessResult( ProcessResult.STATUS_ABORT,
          "SF" );
    }
    // put an audit event for the automatic correction.
    final I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit(
        CA_AUTOMATICALLY_CORRECTED_I, null );
    infoEventAudit.setProcessId( ctx.getProcessId() );
    infoEventAudit.setActivityId( ctx.getActivityId() );
    try {
      // The audit is best effort: a failure is only traced and timeout still returns success.
      ActivityEntity.getActivity( ctx.getActivityId() ).auditEvent( infoEventAudit );
    }
    catch ( com.ibm.itim.workflow.model.WorkflowException e ) {
      // don't have to worry to much about this exception.  At this point
      // the issues have been corrected.
      traceLogger.exception(
          Level.DEBUG_MIN,
          CLASS_NAME,
          "timeout",
          e,
          "problem auditing the automatic correction of accounts... " );
    }
    // Result 1/"ST" is returned once correction has succeeded, whether or not the audit succeeded.
    return new ProcessResult( ProcessResult.STATUS_WAIT, "ST" );
  }


  /* (non-Javadoc)
   * @see com.ibm.itim.workflow.engine.ManualActivityWorkItem#resolveEntities(com.ibm.itim.workflow.engine.ExecutionContext, com.ibm.itim.workflow.definition.Participant)
   */
  public Collection resolveEntities(ExecutionContext ctx,
      Participant participant) throws ModelCommunicationException {
    // An empty result means no user can take the work item; that is recorded for execute's
    // lock-count rule.
    final Collection systemUsers = super.resolveEntities(ctx, participant);
    // if no system users were resolved, the activity is auto escalated
    if ( systemUsers.isEmpty() ) {
      // The flag stays set on this instance and is never cleared, so any later execute on the same
      // instance also resets the lock count.
      markAutoEscalated = true;
    }
    return systemUsers;

  }
  /* 
   * @see com.ibm.itim.workflow.engine.ManualActivityWorkItem#prepTemplateEnvironment(com.ibm.itim.xttl.TemplateDocument)
   */
  Map prepTemplateEnvironment( TemplateDocument template )
  throws ActivityExecutionFailure {
    final HashMap environment = new HashMap();
    environment.put( "execution.context", executionContext );
    environment.put( "script.evaluator",
        new WorkflowScriptEvaluator( executionContext ) );
    // Boxed because the map holds objects, not primitives.
    environment.put( "template.type", new Integer(template.getType()) );

    //  there is relevant data, add it to the template environment
    final List reldata = Arrays.asList( inputData );
    // Entries are handled in input order, which is why "Account" must precede "ComplianceIssues".
    for ( Iterator iter = reldata.iterator(); iter.hasNext(); ) {
      RelevantDataInfo info = (RelevantDataInfo) iter.next();
      if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
            "processTemplate", "relevantData\nname: " +
            info.getName() + "\nvalue: " + info.getValue());
      }
      //  for account, put the account value in the environment
      if ((info.getName() != null) && ("Account".equals(info.getName())))
      {
        environment.put("account", info.getValue());
      }
      else
          if ((info.getName() != null)
              && ( "ComplianceIssues".equals(info.getName()  )))
      {
        // take the account added to the environment from relevant data
        Vector complianceIssues = new Vector();
        // Relies on the "Account" entry coming before "ComplianceIssues" in the input data; if it
        // comes later, the account here is null when the entity is built.
        final Account account = (Account)environment.get("account");
        final AccountEntity accountEntity = new AccountEntity( account );

        // check to see if there any compliance issue on this account
        Collection allComplianceIssues = null;
        try
        {
          allComplianceIssues = accountEntity.getComplianceIssues();
        }
        catch (ObjectNotFoundException e)
        {
          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
              "processTemplate", "compliance issue not found for account: " + account);
          // A missing account or missing issues stops template preparation; the cause is wrapped
          // with the execution context.
          throw ActivityExecutionFailure.wrapException(executionContext, e);
        }
        catch (ModelCommunicationException e)
        {
          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
              "processTemplate", "model communication problem looking for " +
              "compliance issue for account: " + account);
          throw ActivityExecutionFailure.wrapException(executionContext, e);
        }

        //get this issues DNs
        Collection complianceIssueDNs = (Collection) info.getValue();
        
        //keep the account's compliance issues whose DN is among them
        Iterator complianceIterator = allComplianceIssues.iterator();
        while (complianceIterator.hasNext()) {
          DirectoryObjectEntity dirObjectEntity = (DirectoryObjectEntity)complianceIterator.next();
          ComplianceIssue complianceIssue = (ComplianceIssue)dirObjectEntity.getDirectoryObject();
          DistinguishedName complianceIssueDN = complianceIssue.getDistinguishedName();
          
          // Only the account's issues named in this activity's data are kept; with no matching DN
          // the template gets an empty Vector.
          if (complianceIssueDNs.contains(complianceIssueDN)) {
            complianceIssues.add(complianceIssue);
          }
        }
        // create the compliance.issues env variable to be used
        // in the mail template
        environment.put( "compliance.issues", complianceIssues );

      }
    }

    return environment;
  }

}
