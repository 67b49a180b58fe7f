/*
 * Runs one dynamic role add, modify or remove on its own thread, then hands the outcome back to a
 * waiting workflow activity. run picks a branch from the action text, ignoring case. It creates,
 * updates or removes the role entity and works out which persons are affected. changeRoleMembers
 * then writes the role attribute on each person, records each result in a RoleMemberChanges, and,
 * when a DatabaseList is supplied, stores the affected DNs in transactional batches. The branches
 * end by auditing the member changes and completing the pending activity through the
 * ProcessManager EJB, with a ProcessResult built from the collected status. The constructor sets
 * the process, activity, container, role and action fields, and they are only read after that.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleFactory;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.role.RoleAuthority;
import com.ibm.itim.role.RoleMembershipChange;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.model.type.DatabaseList;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * Dynamic Role Assignment Thread. The dynamic role assignment thread is
 * responsible for adding, modifying or removing a dynamic role and assigning
 * or un-assigning the affected persons. The activity is put in a different
 * thread to avoid tying up the workflow engine.
 */
public class DynamicRoleAssignment extends Thread {
	public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$__TRC;
    /**
     * Class name for logging and trace
     */
    private static final String CLASS_NAME = DynamicRoleAssignment.class.getName();

    /**
     * Debug tracing for the whole class; every trace call is guarded by isLoggable so the message
     * strings are only built when DEBUG_MAX is enabled.
     */
    private static final PDLogger TRACE = JLogUtil.getTraceLogger(DynamicRoleAssignment.class);

    /**
     * Separate profiling category; run writes the finished ProfilingEvent here, so timing can be
     * enabled apart from ordinary tracing.
     */
    private static final PDLogger PROFILE = JLogUtil.getTraceLoggerByCategory("profiling." + CLASS_NAME);

    // Error label name
    public static final String ROLE_MEMBER_CHANGE_ERROR = "com.ibm.itim.workflowextensions.roleMemberChangeError";

    // Role Member Change label name
    private static String ROLE_CHANGE_LABEL = "roleChanges";

    // Process Id
    private long processId;

    // Activity Id
    private long activityId;

    // Logical context
    private CompoundDN logicalContext;

    // Role info
    private DynamicRole roleInfo;

    // Action - Add/Modify/Remove
    private String action;

    // Database list change size
    public static final int BATCH_SIZE = 500;

    /**
     * Constructor for thread
     * 
     * @param processId
     *            Process Instance ID
     * @param activityId
     *            Activity ID to return workflow control
     * @param logicalContext
     *            The dynamic role container
     * @param roleInfo
     *            Dynamic role to assign to user(s)
     * @param action
     *            Action for dynamic role assignment
     */
    public DynamicRoleAssignment(long processId, long activityId, CompoundDN logicalContext, DynamicRole roleInfo, String action) {
        // Stores values only and checks none of them. run later dereferences roleInfo and action
        // directly, so both must be non-null before the thread starts.
        this.processId = processId;

        this.activityId = activityId;

        this.logicalContext = logicalContext;

        this.roleInfo = roleInfo;

        this.action = action;
    }

    /**
     * Main thread which adds, modifies or removes the dynamic role and
     * assigns/un-assigns the affected users.
     * 
     */
    public void run() {
        // The event is ended in the outer finally, so a timing is logged even on the early returns
        // after errors.
        ProfilingEvent event = new ProfilingEvent(this, "DynamicRolesAssignment.run()");
        event.start();
        if (TRACE.isLoggable(Level.DEBUG_MAX))
            TRACE.text(Level.DEBUG_MAX, this, "run",
	            "roleDN=" + roleInfo.getDistinguishedName() + 
	            ",roleName=" + roleInfo.getName() + 
	            ",action="+ action);

        // The summary stays "SS" unless computing the membership fails in a branch, which switches
        // it to "SW" and keeps the exception message as the detail.
        String resultSummary = "SS";

        String resultDetail = "";

        // Builds the Database list
        DatabaseList returnList = null;
        // Stays null when no member list could be computed, in which case returnToWorkflow skips
        // the member error check.
        RoleMemberChanges rMemberChanges = null;
        try {
            // An action other than Add, Modify or Remove matches no branch and falls straight
            // through to returnToWorkflow with "SS", an empty detail and no output list.
            if (action.equalsIgnoreCase("Add")) {
                try {
                    // The role is created first, because its members are identified from the
                    // stored entity, not from the DynamicRole value object.
                    DynamicRoleFactory rFactory = new DynamicRoleFactory();
                    // create the dynamic role
                    DynamicRoleEntity roleAdded = rFactory.create(logicalContext, roleInfo);
                    // calculate number of people affected by addition
                    Collection personList = null;
                    try {
                        // A failure here is not fatal: the role already exists, so the branch goes
                        // on with a warning result instead of returning "SF".
                        RoleAuthority rAuthority = new RoleAuthority();
                        personList = rAuthority.identifyRoleMembers(roleAdded);
                        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
                            String debug = "Total number of members for the dynamic role " + roleAdded.getDistinguishedName().getAsString() + " is " + personList.size();
                            TRACE.text(Level.DEBUG_MAX, this, "run", debug);
                        }
                    } catch (Exception e) {
                        TRACE.exception(Level.DEBUG_MIN, this, "run", e, "1. Failed to calculate membership change for " + roleInfo.getName());
                        resultSummary = "SW";
                        resultDetail = e.getMessage();
                    }
                    if (personList != null) {
                        // returnList is still null in this branch, so member changes are applied
                        // and recorded but no DNs are written to a DatabaseList.
                        rMemberChanges = new RoleMemberChanges(roleAdded.getDistinguishedName());
                        changeRoleMembers(returnList, rMemberChanges, roleAdded, personList, AttributeChangeOperation.ADD_ACTION);
                        if (rMemberChanges != null)
                            auditRoleMemberChange(rMemberChanges);
                    }
                } catch (Throwable e) {
                    // Any Throwable from creating the role or changing members ends the run here;
                    // returnException completes the activity with "SF", and the return skips the
                    // normal completion call.
                    TRACE.exception(Level.DEBUG_MIN, this, "run", e, "Failed to add dynamic role " + roleInfo.getDistinguishedName().getAsString() + ": " + e.getMessage());
                    // returns with error
                    returnException(e);
                    return;
                }

            } else if (action.equalsIgnoreCase("Modify")) {
                // Only the Modify branch builds a DatabaseList. This makes it the only action
                // whose affected person DNs are stored in batches and returned as an output
                // parameter.
                returnList = new DatabaseList();
                try {
                    DynamicRoleSearch rSearch = new DynamicRoleSearch();
                    DynamicRoleEntity rEntity = rSearch.lookup(roleInfo.getDistinguishedName());

                    // check for role members change
                    boolean isRoleChange = false;
                    // The old definition and scope must be read before rEntity.update, because the
                    // comparison needs the stored values from before the change.
                    DynamicRole oldRole = (DynamicRole) rEntity.getDirectoryObject();
                    String oldDefinition = oldRole.getDefinition();
                    String newDefinition = roleInfo.getDefinition();
                    // A null old definition never counts as a change on its own. In that case only
                    // a scope difference will trigger the membership recalculation.
                    if ((oldDefinition != null) && (!oldDefinition.equals(newDefinition))) {
                        isRoleChange = true;
                    }
                    int oldScope = oldRole.getScope();
                    int newScope = roleInfo.getScope();
                    if (oldScope != newScope) {
                        isRoleChange = true;
                    }

                    // update the dynamic role
                    rEntity.update(roleInfo);

                    // When neither definition nor scope changed, no members are touched and
                    // rMemberChanges stays null, so the result is plain "SS" with an empty output
                    // list.
                    if (isRoleChange) {
                        Collection roleMemberCol = null;
                        try {
                            RoleAuthority rAuthority = new RoleAuthority();
                            // Called after the update, so the changes are computed against the new
                            // definition and scope.
                            roleMemberCol = rAuthority.calculateRoleMembershipChanges(rEntity);
                            if (TRACE.isLoggable(Level.DEBUG_MAX)) {
                                String debug = "Total number of people affected by dynamic role change of " + rEntity.getDistinguishedName().getAsString() + " is " + roleMemberCol.size();
                                TRACE.text(Level.DEBUG_MAX, this, "run", debug);
                            }
                        } catch (Exception e) {
                            TRACE.exception(Level.DEBUG_MIN, this, "run", e, "2. Failed to calculate membership change for " + roleInfo.getName());
                            resultSummary = "SW";
                            resultDetail = e.getMessage();
                        }
                        if (roleMemberCol != null) {
                            List addMembers = new ArrayList();
                            List removeMembers = new ArrayList();
                            Iterator memberIterator = roleMemberCol.iterator();
                            RoleMembershipChange rChange;
                            while (memberIterator.hasNext()) {
                                rChange = (RoleMembershipChange) memberIterator.next();
                                if (TRACE.isLoggable(Level.DEBUG_MAX))
                                	TRACE.text(Level.DEBUG_MAX, this, "run", "Affected person is " + rChange.getPerson().getDistinguishedName());

                                int change = rChange.getChange();
                                // A change code of 0 puts the person in the add list, and any
                                // other code puts them in the remove list. For example, codes 0,
                                // 1, 0 give two adds and one remove.
                                if (change == 0)
                                    addMembers.add(rChange.getPerson());
                                else
                                    removeMembers.add(rChange.getPerson());
                            }
                            rMemberChanges = new RoleMemberChanges(rEntity.getDistinguishedName());
                            // Adds run before removes, and both write into the same
                            // RoleMemberChanges and DatabaseList, so a single audit record and
                            // output list cover both directions.
                            changeRoleMembers(returnList, rMemberChanges, rEntity, addMembers, AttributeChangeOperation.ADD_ACTION);
                            changeRoleMembers(returnList, rMemberChanges, rEntity, removeMembers, AttributeChangeOperation.REMOVE_ACTION);
                            if (rMemberChanges != null)
                                auditRoleMemberChange(rMemberChanges);
                        }
                    } // if isRoleChange

                } catch (Throwable e) {
                    TRACE.exception(Level.DEBUG_MIN, this, "run", e, "Failed to update dynamic role " + roleInfo.getDistinguishedName().getAsString() + ": " + e.getMessage());
                    returnException(e);
                    return;
                }
            } else if (action.equalsIgnoreCase("Remove")) {
                try {
                    DynamicRoleSearch rSearch = new DynamicRoleSearch();
                    // The role is looked up before removal, because its current members can only
                    // be read from the live entity.
                    DynamicRoleEntity rEntity = rSearch.lookup(roleInfo.getDistinguishedName());

                    // calculate number of people affected by removal
                    Collection roleMemberCol = null;
                    try {
                    	// The current members are the persons to strip the role from. If reading
                    	// them fails, the role is still removed, with a warning result.
                    	roleMemberCol = rEntity.getMembers();
                    } catch (Exception e) {
                        TRACE.exception(Level.DEBUG_MIN, this, "run", e, "3. Failed to calculate membership change for " + roleInfo.getName());
                        resultSummary = "SW";
                        resultDetail = e.getMessage();
                    }

                    try {
                        if (roleMemberCol != null) {
                            rMemberChanges = new RoleMemberChanges(rEntity.getDistinguishedName());
                            changeRoleMembers(returnList, rMemberChanges, rEntity, roleMemberCol, AttributeChangeOperation.REMOVE_ACTION);
                        }
                        if (rMemberChanges != null)
                            auditRoleMemberChange(rMemberChanges);
                    } finally {
                        // The finally block removes the role even when member removal or auditing
                        // throws. A failure in remove itself still reaches the outer catch and
                        // yields "SF".
                        rEntity.remove();
                    }
                } catch (Throwable e) {
                    TRACE.exception(Level.DEBUG_MIN, this, "run", e, "Failed to remove dynamic role " + roleInfo.getDistinguishedName().getAsString() + ": " + e.getMessage());
                    // returns with error
                    returnException(e);                  
                    return;
                }
            } // if ( action...)
            // returns with default setting
            returnToWorkflow(resultSummary, resultDetail, returnList, rMemberChanges);
        } finally {
            // Runs on every exit from run, including the early returns, so a started profiling
            // event is always ended.
            event.end();
            if (PROFILE.isLoggable(Level.DEBUG_MAX))
                PROFILE.text(Level.DEBUG_MAX, this, "run", event.toString());
        }
    } // end run

    /**
     * returnToWorkflow
     * 
     * @param resultSummary
     *            Process result summary
     * @param resultDetail
     *            Process result detail
     * @param returnList
     *            List of affected persons
     * @param rChange
     *            Role Member Change validity
     */
    private void returnToWorkflow(String resultSummary, String resultDetail, List returnList, RoleMemberChanges rChange) {
        // The output parameter list is left null when there is no DatabaseList, which is the case
        // for Add, Remove and unmatched actions.
        ArrayList outputParamters = null;
        if (returnList != null) {
            outputParamters = new ArrayList();
            if (TRACE.isLoggable(Level.DEBUG_MAX)) {
                String dbSize = "Dynamic Role Change: Affected users " + returnList.size();
                TRACE.text(Level.DEBUG_MAX, this, "returnToWorkflow", dbSize);
            }
            // The whole DatabaseList is passed as a single output parameter, not one entry per
            // person.
            outputParamters.add(returnList);
        }
        String summary = resultSummary;
        String detail = resultDetail;
        if (rChange != null) {
            // Per-person or batch errors turn the result into "SW". If the summary was already
            // "SW", the constant is appended directly to the existing detail with no separator;
            // for example "timeout" becomes "timeout" followed by the constant name. Otherwise the
            // constant replaces the detail.
            if (rChange.hasErrors()) {
                // Change the result to warning
                if (resultSummary == "SW")
                    detail = resultDetail + ROLE_MEMBER_CHANGE_ERROR;
                else
                    detail = ROLE_MEMBER_CHANGE_ERROR;
                summary = "SW";
            }
        }
        returnToWorkflow(new ProcessResult(summary, detail, outputParamters));
    } // end returnToWorkflow

    /**
     * returned to workflow with exception label
     * 
     * @param e
     */
    private void returnException(Throwable e) {
        // Builds the failure detail as the exception class name, a colon and its message, and
        // sends no output parameters.
        returnToWorkflow(new ProcessResult("SF", e.getClass().getName() + ": " + e.getMessage(), null));
    }

    /**
     * returnToWorkflow
     * 
     * Return to workflow process result at the event activity ID/process ID
     * 
     * 
     * @param processResult
     *            Process result at the activity
     */
    private void returnToWorkflow(ProcessResult processResult) {
        try {
            // The ProcessManager home is found by its EJB name, and a new session is created on
            // each call.
            ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
            ProcessManager processManager = processManagerHome.create();
            // complete the activity
            try {
                // The process and activity ids from the constructor identify the activity that is
                // waiting for this result.
                processManager.completePendingActivity(processId, activityId, processResult);
            } finally {
                if (TRACE.isLoggable(Level.DEBUG_MAX))
                    TRACE.text(Level.DEBUG_MAX, this, "returnToWorkflow", "Returned to workflow");
            }
        } catch (Exception e) {
            // Failures to reach or complete the workflow are only traced here and never rethrown
            // to run.
            TRACE.exception(Level.DEBUG_MIN, this, "returnToWorkflow", e);
        }
    } // end returnToWorkflow

    /**
     * changeRoleMembers
     * 
     * @param personList
     *            Database List
     * @param rMemberChanges
     *            Changes of each role member
     * @param roleEntity
     *            DynamicRole entity
     * @param memberList
     *            List of persons to have role added or removed
     * @param action
     *            Action for changing role member add/remove
     */
	private void changeRoleMembers(DatabaseList personList, RoleMemberChanges rMemberChanges, DynamicRoleEntity roleEntity, Collection memberList, int action) {
        // Add or remove the dynamic role for each user and build the DatabaseList
        int numberAffected = memberList.size();
        // numberAffected is read from memberList before the null check below, so callers pass a
        // non-null collection.
        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
            String debug = "Total number of people added to the dynamic role is " + numberAffected;
            TRACE.text(Level.DEBUG_MAX, this, "changeRoleMembers", debug);
        }
        // The batch collects only the DNs of persons whose attribute update succeeded. Its
        // capacity matches the flush threshold, so it does not grow.
        List batchList = new ArrayList(BATCH_SIZE);
        if (memberList != null) {
            PersonEntity person;
            Iterator e = memberList.iterator();
            // One change operation is built per call and reused for every person in the list,
            // because it only depends on the role DN and the action.
            AttributeChangeOperation change = generateRoleChangeOperation(roleEntity.getDistinguishedName(), action);
            while (e.hasNext()) {
                // Each element is cast to PersonEntity, so every collection passed in must hold
                // person entities.
                person = (PersonEntity) e.next();
                try {
                    // The person is recorded as a member only after the directory update returns.
                    // If it throws, the catch records the person's name as an add or remove error
                    // instead, and the loop goes on.
                    applyUserDataChange(person, change);
                    if (action == AttributeChangeOperation.ADD_ACTION)
                        rMemberChanges.addMember(person.getDirectoryObject().getName());
                    else
                        rMemberChanges.removeMember(person.getDirectoryObject().getName());
                    // Add to batch list
                    batchList.add(person.getDistinguishedName());
                } catch (Exception ee) {
                    if (action == AttributeChangeOperation.ADD_ACTION) {
                        TRACE.exception(Level.DEBUG_MIN, this, "changeRoleMembers", ee, "Failed to add role member " + person.getDistinguishedName());
                        rMemberChanges.addError(person.getDirectoryObject().getName());
                    } else {
                        TRACE.exception(Level.DEBUG_MIN, this, "changeRoleMembers", ee, "Failed to remove role member " + person.getDistinguishedName());
                        rMemberChanges.removeError(person.getDirectoryObject().getName());
                    }
                }
                // Synchronize batch of entities
                if (batchList.size() >= BATCH_SIZE) {
                    // If a batch cannot be stored, its DNs are passed to persistError. The batch
                    // is cleared either way, so the next batch starts empty.
                    if (!addBatchToDBList(personList, batchList)) {
                        // Has errors - add to error list
                        rMemberChanges.persistError(batchList);
                    }
                    batchList.clear();
                }
            } // while more members in the list
            // Synchonize left over batch of entries that is less than BATCH_SIZE
            if (batchList.size() > 0) {
                // The same store-or-record-error step as above, for the final partial batch;
                // nothing runs when the successes were an exact multiple of BATCH_SIZE.
                if (!addBatchToDBList(personList, batchList)) {
                    // Has errors - add to error list
                    rMemberChanges.persistError(batchList);
                }
            }
        }
	}

	/**
     * generateRoleChangeOperation
     * 
     * generate an AttributeChangeOperation for the role attribute in the
     * context of a dynamic role.
     * 
     */
    @SuppressWarnings("unchecked")
	private AttributeChangeOperation generateRoleChangeOperation(DistinguishedName roleDN, int action) {
        // The operation holds a single AttributeValue for the person role attribute, whose value
        // is the role DN string, with the given add or remove action.
        AttributeChangeOperation change = new AttributeChangeOperation();
        change.setModificationAction(action);
        AttributeValue roleChange = new AttributeValue(Person.PERSON_ATTR_ROLE, roleDN.getAsString());
        List attrList = new ArrayList();
        attrList.add(roleChange);
        change.setChangeData(attrList);
        return change;
    }

    /**
     * applyUserDataChange
     * 
     * Applies the operation to the person entity(s) memberships.
     * 
     * @param pEntity
     *            The person entity
     * @param aOperation
     *            Role attribute change operation
     * @throws ModelCommunicationException
     *             When the update does not succeed
     * @throws ObjectNotFoundException
     *             When the person cannot be found
     */
    @SuppressWarnings("unchecked")
    private void applyUserDataChange(PersonEntity pEntity, AttributeChangeOperation aOperation) throws ModelCommunicationException, ObjectNotFoundException {

        if (TRACE.isLoggable(Level.DEBUG_MAX))
            TRACE.text(Level.DEBUG_MAX, this, "applyUserDataChange", "personDN=" + pEntity.getDistinguishedName());
        // With a null operation, nothing is changed or saved, and only the trace lines run.
        if (aOperation != null) {
            Person person = (Person) pEntity.getDirectoryObject();

            // Add Role attribute
            if (aOperation.getModificationAction() == AttributeChangeOperation.ADD_ACTION) {
                Collection col = aOperation.getChangeData();
                Iterator ite = col.iterator();
                AttributeValue attr;
                while (ite.hasNext()) {
                    attr = (AttributeValue) ite.next();
                    person.addAttribute(attr);
                }
            }
            // Modify Role attribute
            else if (aOperation.getModificationAction() == AttributeChangeOperation.REPLACE_ACTION) {
                Iterator e = aOperation.getChangeData().iterator();
                while (e.hasNext()) {
                    person.setAttribute((AttributeValue) e.next());
                }
            }
            // Remove Role attribute
            else if (aOperation.getModificationAction() == AttributeChangeOperation.REMOVE_ACTION) {
                Collection col = aOperation.getChangeData();
                Iterator ite = col.iterator();
                AttributeValue attr;
                while (ite.hasNext()) {
                    attr = (AttributeValue) ite.next();
                    person.removeAttribute(attr);
                }
            }
            // One update per person writes all applied values together. An action other than add,
            // replace or remove still reaches this update with no attribute changes.
            pEntity.update();
        } // end if (aOperation != null)

        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
            String debug = "Complete role change for " + pEntity.getDistinguishedName();
            TRACE.text(Level.DEBUG_MAX, this, "applyUserDataChange", debug);
        }
    } // end applyUserDataChange

    /**
     * Auditing Role member change
     * 
     * @param rChange
     *            Dynamic role member changes
     */
    private void auditRoleMemberChange(RoleMemberChanges rChange) {
        try {
            // The audit record is written in its own transaction, apart from the per-person
            // directory updates, so a failed audit does not undo member changes already made.
            UserTransactionManager txmgr = new UserTransactionManager(true);
            try {
                txmgr.begin();
                ExecutionContext ctx = new ExecutionContext(processId, activityId);
                try {
                    // The RoleMemberChanges is stored as activity data under the "roleChanges"
                    // label of the process and activity given to the constructor.
                    ctx.auditActivityData(ROLE_CHANGE_LABEL, rChange);
                    try {
                        // Commit failures are only traced, and no rollback is attempted for them.
                        txmgr.commit();
                    } catch (SystemException e) {
                        TRACE.exception(Level.DEBUG_MIN, this, "auditRoleMemberChange", e);
                    } catch (RuntimeException e) {
                        TRACE.exception(Level.DEBUG_MIN, this, "auditRoleMemberChange", e);
                    }
                } catch (RuntimeException e) {
                    // A runtime failure while auditing rolls back the transaction, and the
                    // original exception is traced in the finally whether or not the rollback
                    // succeeds.
                    try {
                        txmgr.rollback();
                    } catch (SystemException se) {
                        TRACE.exception(Level.DEBUG_MIN, this, "auditRoleMemberChange", se);
                    } finally {
                        TRACE.exception(Level.DEBUG_MIN, this, "auditRoleMemberChange", e);
                    }
                } // catch
            } catch (SystemException e) {
                TRACE.exception(Level.DEBUG_MIN, this, "auditRoleMemberChange", e);
            }
        } catch (NamingException e) {
            // A NamingException is only traced, so audit failures never change the result sent to
            // the workflow.
            TRACE.exception(Level.DEBUG_MIN, this, "auditRoleMemberChange", e);
        }
    } // end auditRoleMemberChange

    /**
     * addBatchToDBList
     * 
     * @param dbList
     * @param batchList
     */
    private boolean addBatchToDBList(DatabaseList dbList, List batchList) {
        boolean success = true;
        // A null list counts as success. This is how the Add and Remove branches skip storing DNs
        // without recording batch errors.
        if (dbList == null) {
            if (TRACE.isLoggable(Level.DEBUG_MAX))
                TRACE.text(Level.DEBUG_MAX, this, "addBatchToDBList", "Database is null");
        } else {

            // Begin transaction to add to process database table
            try {
                UserTransactionManager txmgr = new UserTransactionManager(true);
                txmgr.begin();
                try {
                    // The result of addAll decides between commit and rollback, so a batch is
                    // either stored whole or not at all.
                    success = dbList.addAll(batchList);
                } finally {
                    // End transaction for updating database
                    try {
                        if (success) {
                            txmgr.commit();
                        } else {
                            // Removed changes
                            txmgr.rollback();
                        }
                    } catch (SystemException e) {
                        TRACE.exception(Level.DEBUG_MIN, this, "addBatchToDBList", e);
                        // A failed commit or rollback makes the batch count as failed, so the
                        // caller records its DNs as errors.
                        success = false;
                    }
                }

                if (success) {
                    if (TRACE.isLoggable(Level.DEBUG_MAX))
                        TRACE.text(Level.DEBUG_MAX, this, "addBatchToDBList", "Completed successfully");
                } else {
                    if (TRACE.isLoggable(Level.DEBUG_MAX))
                        TRACE.text(Level.DEBUG_MAX, this, "addBatchToDBList", "Failed");
                }
            } catch (Exception e) {
                TRACE.exception(Level.DEBUG_MIN, this, "addBatchToDBList", e);
                // Any other exception, including one from creating or beginning the transaction or
                // from addAll, also reports the batch as failed.
                success = false;
            }
        }
        return success;
    } // end addBatchToDBList

} // end class
