package com.ibm.itim.workflow.fesiextensions;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.engine.WorkflowScriptingContext;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 *  This class provides several convenience methods for workflow scripts to access
 *  workflow process related information.
 */
class Workflow {
    private static final String CLASS_NAME = Workflow.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(Workflow.class);

    /**
     * APPROVED and NEWACCOUNT are both "AA", so a process type and an activity result can hold the
     * same string; compare each only against values of its own kind.
     */
    public static final String APPROVED = "AA";
    public static final String REJECTED = "AR";
    
    public static final String NEWACCOUNT = "AA";
    public static final String ACCOUNTDATACHANGE = "AC";

    private WorkflowScriptingContext workflowCtx = null;

    /**
     *  Constructor
     *  @param ctx The script context for the running workflow.
     */
    public Workflow(WorkflowScriptingContext ctx) {
        workflowCtx = ctx;
    }

    /**
     * Returns the type of process
     * @return a string defining the type of process of the parent process
     */
    public String getProcessType() {
        WorkflowProcess pInfo = workflowCtx.getParentProcess();
        return pInfo.getProcessType();
    }

    /**
     * Gets the person entity of the requestee associated with this process
     * @return the PersonEntity of the target person for this process
     */
    public PersonEntity getRequestee() {        
        DistinguishedName dn = workflowCtx.getProcess().getRequesteeDN();        
        // An empty DN string is treated the same as no requestee, and no lookup is attempted.
        if( dn != null && dn.getAsString().length() > 0 ) {
            try {            
            	// get the person from the DN    	
            	PersonSearch pSearch = new PersonSearch();
                return pSearch.lookup(dn); 
            } catch (ModelCommunicationException e) {
                // Lookup failures are only traced at debug level; the caller gets null, the same
                // as when there is no requestee.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequestee", e,  //$NON-NLS-1$
                        "Failed to return person entity " + dn); //$NON-NLS-1$
            } catch (ObjectNotFoundException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequestee", e,  //$NON-NLS-1$
                        "Failed to return person entity " + dn); //$NON-NLS-1$
            }
        }
        return null;
    }

    /**
     * Gets the service entity associated with this process
     * @return the ServiceEntity for the account associated with this process
     */
    public ServiceEntity getService() {
        return workflowCtx.getService();
    }

    /**
     * Returns true if the data for a particular attribute of the account associated with this process
     * has changed in this add/modify process
     * @param attrName the corresponding name of the attribute
     * @return the Boolean object
     */
    public Boolean isAccountDataChanged(String attrName) {
        // Runs before the account null check, so a missing parent process fails here even when
        // there is no account to examine.
        String processType = getProcessType();
        boolean isChanged = false;
        Account acct = workflowCtx.getAccount();
        if (acct != null) {
            // Process types are matched ignoring case. Only the data-change type looks at pending
            // changes; the new-account type looks at the whole attribute set, and any other type
            // leaves the result false.
            if (processType.equalsIgnoreCase(ACCOUNTDATACHANGE)) {
                AttributeChanges changes = acct.getChanges();
                Collection accountChangeData = changes.values();
                if (accountChangeData != null) {
                    // Each change operation holds a collection of attribute values; a match on any
                    // value of any operation is enough, and an operation with no change data is
                    // skipped.
                    for (Iterator changeIterator = accountChangeData.iterator() ; changeIterator.hasNext();) {
                        AttributeChangeOperation change = (AttributeChangeOperation) changeIterator.next();
                        Collection values = change.getChangeData();
                        if (values != null) {
                            for (Iterator valueIterator = values.iterator(); valueIterator.hasNext();) {
                                AttributeValue attr = (AttributeValue) valueIterator.next();
                                // Attribute names are compared ignoring case, so "ErUid" and
                                // "eruid" count as the same attribute.
                                if (attr.getName().equalsIgnoreCase(attrName)) {
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                        // The inner break only leaves the value loop, so this stops the scan over
                        // the remaining operations once a match is found.
                        if (isChanged) break;
                    }
                }
            } else if (processType.equalsIgnoreCase(NEWACCOUNT)) {
                AttributeValues attrValues = acct.getAttributes();
                if (attrValues != null) {
                    Map accountData = attrValues.getMap();
                    if (accountData != null) {
                        Collection values = accountData.values();
                        // For a new account every attribute it holds counts as changed, so this is
                        // true whenever the attribute is present at all, whatever its value.
                        for (Iterator valueIterator = values.iterator(); valueIterator.hasNext();) {
                            AttributeValue attr = (AttributeValue) valueIterator.next();
                            if (attr.getName().equalsIgnoreCase(attrName)) {
                                isChanged = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // A Boolean object rather than a primitive is returned because the result is handed to
        // workflow scripts.
        return new Boolean(isChanged);
    }
    
    /**
     * Returns the value for a particular attribute of the account in the process context
     * @param attrName the corresponding name of the attribute
     * @return the String object
     */
    public String getAccountParameter(String attrName) {
    	return workflowCtx.getAccountAttributeValue(attrName);
    }

    /**
     * Returns the outcome of the activity in the scripting context
     * @return the activity result
     */
    public String getActivityResult() {
        return workflowCtx.getActivityResult();
    }
    
    /**
     * Returns the outcome of a specific activity in the scripting context
     * @param actDefID activity to query
     * @return the activity result
     */
    public String getActivityResultByID(String actDefID) {
        return workflowCtx.getActivityResult(actDefID);
    }
    
    /**
     * Returns the number of times that this activity loop has 
     * repeated
     * @return loop count of this activity
     */
    public Integer getLoopCount() {
        // Boxed so that scripts receive an object; the count itself comes unchanged from the
        // scripting context.
        return new Integer(workflowCtx.getLoopCount());
    }
    
    /**
     * Returns the number of times that this specified activity loop has 
     * repeated
     * @param actDefId activity to query
     * @return loop count of specified activity
     */
    public Integer getLoopCountByID(String actDefId) {
        return new Integer(workflowCtx.getLoopCount(actDefId));
    }

}
