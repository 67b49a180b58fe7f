/*
 * Applies an add, modify or remove of a provisioning policy from a workflow activity, then starts
 * asynchronous enforcement analysis of the change. modifyPolicy picks a branch from the action
 * text and writes the policy through ProvisioningPolicyEntity by creating, updating, activating or
 * removing it. It then passes the resulting policy object, the caller's compound DN and a numeric
 * code from getPolicyAction to AsynchronousPolicyEnforcementAnalysis, together with a fulfillment
 * handler built from the context's process and activity ids. On success the process is told to
 * wait; an ITIMException becomes a result instead. PolicyModificationEntryExit traces entry and
 * exit and shares the entryExitLogger field.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

public class PolicyModification {
    /**
     * Logger used by PolicyModificationEntryExit for entry and exit tracing.
     */
    public static PDLogger entryExitLogger;

    static {
        // Runs before the static fields declared below it are initialised, so entryExitLogger is
        // set before any method of this class can run and be traced.
        PolicyModificationEntryExit.initEntryExitLogger();
    }

    /**
     * Keep a copy of class name for tracing.
     */
    private static final String CLASS_NAME = PolicyModification.class.getName();
    
    /**
     * Logger
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    /**
     * A separate category, the class name prefixed with "profiling.", so the timing output from
     * modifyPolicy goes to its own logger rather than to traceLogger.
     */
    private static final PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory(
            new StringBuffer().append("profiling.").append(CLASS_NAME).toString());
    
    /**
     * Workflow context of the running activity; its process and activity ids are used to build the
     * fulfillment handler in modifyPolicy.
     */
    protected ExecutionContext ctx;
    
    public PolicyModification(ExecutionContext ctx) {
        this.ctx = ctx;
    }

    /**
     * action is matched case-insensitively: Add, Modify and Remove each have a branch, and any
     * other text, including Enforce, falls to the final branch, which repeats the Modify logic.
     * compoundDN is handed unchanged to the analysis in every branch.
     */
    public ProcessResult modifyPolicy(CompoundDN compoundDN, ProvisioningPolicy policyInfo,  String action) throws RetryException {
        ProvisioningPolicyEntity policy = null;
        
        // Ended in the finally block, so the elapsed time is logged even when the catch returns
        // early.
        ProfilingEvent profilingTraceEvent = new ProfilingEvent(this, "modifyPolicy()");
        profilingTraceEvent.start();
        
        try {
        	// One handler bound to this process and activity is shared by whichever analysis call
        	// the chosen branch makes.
        	FulfillAccountActionsHandler fulfillmentHandler = new FulfillAccountActionsHandler(ctx.getProcessId(), ctx.getActivityId(), 1, true);
        	// Computed once from the same text the branches test, so the code agrees with the
        	// branch taken; for example "modify" gives 2, while an unrecognised action reaches the
        	// final branch with -1.
        	int policyAction = getPolicyAction(action);
        	if (action.equalsIgnoreCase("Add")) {
        		CompoundDN containerDN = new CompoundDN();
        		for (int i = 0; i < compoundDN.size(); i++) {
        			// Example: for a three-element compound DN, elements 1 and 2 are appended; a
        			// single-element DN leaves containerDN empty.
        			if (i != 0)  //this is to exclude the policy artifact name from the containerDN
        				containerDN.append(compoundDN.get(i));
        		}
        		// A draft is activated from its own data; containerDN is used only by the
        		// non-draft path, which creates a new entry under that container.
        		if (policyInfo.isDraft()) {
        			policy = new ProvisioningPolicyEntity(policyInfo);
                	policy.makeActive();
                	// The literal 0 stands where the other calls pass policyAction; in this branch
                	// both are 0 because the action is Add.
                	AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policyInfo, compoundDN, 0, 1, fulfillmentHandler);
                } else {
        			ProvisioningPolicyFactory factory = new ProvisioningPolicyFactory();
        			policy = factory.create(containerDN,  policyInfo);
        			// Analysis receives the directory object of the entry returned by create, not
        			// the caller's policyInfo.
        			ProvisioningPolicy newPolicy = (ProvisioningPolicy)(policy.getDirectoryObject());
                	AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange (newPolicy, compoundDN, policyAction, 1, fulfillmentHandler);
        		}
        	} else if (action.equalsIgnoreCase("Modify")) {
        			ProvisioningPolicySearch search = new ProvisioningPolicySearch();
        			// Looked up before any write in this branch; the non-draft path below writes
        			// policyInfo and then analyses this entity's directory object.
        			policy = search.lookup(policyInfo.getDistinguishedName());
        			if (policyInfo.isDraft()) {

        				// Read from the incoming draft data before the update is written.
        				DistinguishedName origPolicyDn = policyInfo.getOriginalPolicyDN();
        				
        				//update the draft policy
        				new ProvisioningPolicyEntity(policyInfo).update();
                    
        				//analyze change in parent
        				search = new ProvisioningPolicySearch();
        				// The original policy is looked up only after the draft has been written.
        				// As in the default branch, the original is used only when the draft names one.
        				if (origPolicyDn != null) {
        				ProvisioningPolicyEntity origPolicy = search.lookup(origPolicyDn);
        				ProvisioningPolicy originalPolicy = (ProvisioningPolicy)(origPolicy.getDirectoryObject());
        				//copy "erglobalid" attribute value to the latest version of the "original" policy
        				AttributeValue erglobalidAttr = new AttributeValue("erglobalid", policyInfo.getAttribute("erglobalid"));
        				// The original policy's object is given the draft's erglobalid and wrapped
        				// with the draft's DN, so the analysis sees the original policy's content
        				// under the draft's identity.
        				originalPolicy.setAttribute(erglobalidAttr);
        				ProvisioningPolicyWrapper policyWrapper = new ProvisioningPolicyWrapper(originalPolicy, policyInfo.getDistinguishedName());
                    
        			    // The looked-up draft entity is activated before the analysis, in both
        			    // sub-branches.
        			    policy.makeActive();
        			    AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policyWrapper, compoundDN, policyAction, 1, fulfillmentHandler);
        				} else {
        				    // With no original DN, the draft entity itself is activated and its
        				    // own directory object is analysed.
        				    policy.makeActive();
        				    ProvisioningPolicy originalPolicy = (ProvisioningPolicy)(policy.getDirectoryObject());
        				    AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(originalPolicy, compoundDN, policyAction, 1, fulfillmentHandler);
        				}
        			} else {
        				// The write goes through a fresh entity built from policyInfo; the
        				// looked-up entity only supplies the object passed to the analysis.
        				new ProvisioningPolicyEntity(policyInfo).update();
        				ProvisioningPolicy  oldPolicy = (ProvisioningPolicy)(policy.getDirectoryObject());
	                    
	                    AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(oldPolicy, compoundDN, policyAction, 1, fulfillmentHandler);

        			}
        	} else if (action.equalsIgnoreCase("Remove")) {
            	// Any draft linked to the policy is removed before the policy itself, and the
            	// analysis then receives the caller's policyInfo rather than a stored object.
            	policy = new ProvisioningPolicyEntity(policyInfo);
            	ProvisioningPolicyEntity draftPolicy = policy.getDraftPolicy();
            	if (draftPolicy != null)
            		draftPolicy.remove();
            	policy.remove();
            	AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policyInfo, compoundDN, policyAction, 1, fulfillmentHandler);
       		} else {	//by default just perform modify for now
        			// Same sequence as the draft path of Modify: look up, write the draft, then
        			// analyse against the original policy only when getOriginalPolicyDN is set.
        			if (policyInfo.isDraft()) {
        				ProvisioningPolicySearch search = new ProvisioningPolicySearch();
        				policy = search.lookup(policyInfo.getDistinguishedName());
        				
        				new ProvisioningPolicyEntity(policyInfo).update();
        				//a draft only carries its own DN, so analyze against the original policy when it is known
            			if (policyInfo.getOriginalPolicyDN() != null) {
	        				ProvisioningPolicySearch search2 = new ProvisioningPolicySearch();
	        				ProvisioningPolicyEntity origPolicy = search2.lookup(policyInfo.getOriginalPolicyDN());
	        				ProvisioningPolicy originalPolicy = (ProvisioningPolicy)(origPolicy.getDirectoryObject());
                            //copy "erglobalid" attribute value to the latest version of the "original" policy
                            AttributeValue erglobalidAttr = new AttributeValue("erglobalid", policyInfo.getAttribute("erglobalid"));
                            originalPolicy.setAttribute(erglobalidAttr);
	        				ProvisioningPolicyWrapper policyWrapper = new ProvisioningPolicyWrapper(originalPolicy, policyInfo.getDistinguishedName());
	        			    policy.makeActive();
                        
	        			    AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policyWrapper, compoundDN, policyAction, 1, fulfillmentHandler);
            			} else {
            				policy.makeActive();
            				ProvisioningPolicy originalPolicy = (ProvisioningPolicy)(policy.getDirectoryObject());
                        
                            AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(originalPolicy, compoundDN, policyAction, 1, fulfillmentHandler);
            			}
            				
        			} else {
        				ProvisioningPolicySearch search = new ProvisioningPolicySearch();
        				
        				// The stored entry is read before policyInfo is written, and its directory
        				// object is what the analysis receives.
        				ProvisioningPolicyEntity originalPolicy = search.lookup(policyInfo.getDistinguishedName());
        				
        				ProvisioningPolicy  modifiedPolicy = (ProvisioningPolicy)(originalPolicy.getDirectoryObject());
        				
	    			    // Unlike the Modify branch, policy is rebuilt from policyInfo here, and
	    			    // update writes that new entity.
	    			    policy = new ProvisioningPolicyEntity(policyInfo);
	    			    policy.update();
	                    
	                    AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(modifiedPolicy, compoundDN, policyAction, 1, fulfillmentHandler);
        			}
        		}
            // Reached only when no ITIMException was thrown; the wait result with code "PE" is
            // returned after the finally block runs.
            traceLogger.text(Level.DEBUG_MAX,  this,  "modifyPolicy",  "Pending policy evaluation .... ");
        } catch (ITIMException ie) {
            // The failure is returned as the result built by ExceptionUtil instead of being
            // propagated, so the process does not enter the wait state.
            return ExceptionUtil.constructResult (ie);
        }  finally {
            profilingTraceEvent.end();
            profilingTraceLogger.text (Level.DEBUG_MAX, this, "modifyPolicy", profilingTraceEvent.toString());
        }
        /* Make sure policy modification is complete and make process to wait for the evaluation to start */
        return new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
    }
    
    /**
     * Maps action text to the code sent to the analysis, ignoring case: Add 0, Remove 1, Modify 2,
     * Enforce 3 and anything else -1.
     */
    private int getPolicyAction(String action) {
    	int result = -1;
    	
    	if (action.equalsIgnoreCase("Add"))
    		result = 0;
    	else if (action.equalsIgnoreCase("Remove"))
    		result = 1;
    	else if (action.equalsIgnoreCase("Modify"))
    		result = 2;
    	else if (action.equalsIgnoreCase("Enforce"))
    		result = 3;
    	
    	return result;
    }

}
