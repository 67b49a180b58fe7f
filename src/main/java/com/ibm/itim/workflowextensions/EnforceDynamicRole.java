/*
 * Adds or removes one dynamic role for a batch of people as a workflow message, then reports
 * completion of the owning activity. execute first asks the process manager whether the process is
 * aborted, and if so it does nothing. Otherwise it builds one attribute change carrying the role's
 * distinguished name. For each listed person it looks them up, applies and persists the change,
 * optionally enforces policy, and records the outcome in a RoleMemberChanges. After the loop it
 * audits those changes and sends a completion result. A lookup, communication or retry failure
 * ends the batch with a runtime exception, so the audit and completion steps are skipped.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocal;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocalHome;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class EnforceDynamicRole extends ExtensionMessage
{

    /**
     * The profiling category is separate from the trace logger, so timing output can be switched
     * on without full tracing.
     */
    private static final PDLogger PROFILE = JLogUtil.getTraceLoggerByCategory("profiling."+EnforceDynamicRole.class.getName());
    private static final PDLogger TRACE = JLogUtil.getTraceLogger(EnforceDynamicRole.class);
    /**
     * The key under which the RoleMemberChanges object is audited against the execution context.
     */
    private static final String ROLE_CHANGE_LABEL = "roleChanges";

    
    /**
     * These identify the workflow activity to complete; sendComplete sends nothing when either is
     * zero.
     */
    private long processId = 0;
    private long activityId = 0;
    private DynamicRole updatedRole = null;
    /**
     * Elements are cast to DistinguishedName in execute, so any other element type fails with a
     * ClassCastException.
     */
    private Collection affectedUsers = null;
    /**
     * This flag chooses both the attribute action and whether outcomes are recorded as member or
     * error additions or removals.
     */
    private boolean addRole = true;
    private boolean evaluatePolicy = false;

    /**
     * Leaves both ids at zero, so an instance built this way never sends a completion message.
     */
    @SuppressWarnings("unused")
    private EnforceDynamicRole()
    {
        super(true);
    }

    /**
     * The collection and role are stored as given, not copied.
     */
    public EnforceDynamicRole ( long processId, long activityId, DynamicRole updatedRole, Collection affectedUsers, boolean addRole, boolean evaluatePolicy )
    {
        super(true);
        this.processId = processId;
        this.activityId = activityId;
        this.updatedRole = updatedRole;
        this.affectedUsers = affectedUsers;
        this.addRole = addRole;
        this.evaluatePolicy = evaluatePolicy;
    }

    @SuppressWarnings("boxing")
    public void execute()
    {
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.entry(Level.DEBUG_MAX, this, "execute" );

        // pe is declared outside the try so the finally block can end it, but only if construction
        // succeeded.
        ProfilingEvent pe = null;
        try
        {
            pe = new ProfilingEvent(this, "execute()");
            pe.start();

            // An aborted process gets no role changes, no audit entry and no completion message.
            if ( !isAborted() )
            {
                if ( TRACE.isLoggable(Level.DEBUG_MID) )
                    TRACE.text(Level.DEBUG_MID, this, "execute", "Handling "+affectedUsers.size()+" users." );
                
                // The same summary and null details are reported for every batch.
                String summary = "SS";
                String details = null;

                ExecutionContext ctx = new ExecutionContext(processId, activityId);
                
                // One change operation is built before the loop and reused for every person.
                AttributeChangeOperation change = calculateRoleChangeOperation();
                PersonSearch personSearch = new PersonSearch();
                RoleMemberChanges roleChanges = new RoleMemberChanges(updatedRole);
                
                // The policy helper shares the same execution context and runs in background mode.
                PersonExtensions pex = new PersonExtensions(ctx);
                pex.setIsBackground( true );
                
                Iterator it = affectedUsers.iterator();
                while ( it.hasNext() )
                {
                    // Reset for each person so the finally block records only this person's
                    // outcome.
                    boolean success = false;
                    DistinguishedName name = (DistinguishedName) it.next();
                    // Starts as the DN string, so a lookup failure is recorded under the DN; after
                    // a successful lookup the directory object name replaces it.
                    String pName = name.toString();
                    try
                    {
                        PersonEntity instance = personSearch.lookup(name);
                        pName = instance.getDirectoryObject().getName();
                        // The role change is written with update() before policy is enforced, so
                        // policy sees the changed person.
                        Person changed = applyRoleChange(instance, change );                        
                        
                        if (evaluatePolicy)
                        {
                            pex.enforcePolicyForPerson(changed);
                        }
                        
                    
                        success = true;
                    } 
                    catch ( ModelCommunicationException mce ) 
                    {
                        if ( TRACE.isLoggable(Level.DEBUG_MIN) ) 
                            TRACE.exception(Level.DEBUG_MIN, this, "execute", mce );
                        // The finally block records this person as an error before the exception
                        // leaves the loop and ends the whole batch.
                        throw ExtensionRuntimeException.wrapException(mce);                
                    }
                    catch ( ObjectNotFoundException onfe ) 
                    {
                        if ( TRACE.isLoggable(Level.DEBUG_MIN) ) 
                            TRACE.exception(Level.DEBUG_MIN, this, "execute", onfe );
                        // For example, with addRole false and three users where the second lookup
                        // fails: the first is recorded with removeMember. The second is recorded
                        // with removeError, then the exception is thrown. The third is never
                        // processed, and nothing is audited or completed.
                        throw ExtensionRuntimeException.wrapException(onfe);                            
                    }
                    catch ( RetryException re ) 
                    {
                        if ( TRACE.isLoggable(Level.DEBUG_MIN) ) 
                            TRACE.exception(Level.DEBUG_MIN, this, "execute", re );
                        // The throwable carried inside the RetryException is wrapped, not the
                        // RetryException itself.
                        throw ExtensionRuntimeException.wrapException(re.getThrowable());
                    }
                    finally
                    {
                        // record the outcome for this person in the audit data, even on failure
                        if ( success && addRole )
                            roleChanges.addMember(pName);
                        else if ( success )
                            roleChanges.removeMember(pName);
                        else if ( !success && addRole )
                            roleChanges.addError(pName);
                        else
                            roleChanges.removeError(pName);
                                
                    }
                }
                
                // Reached only when every person succeeded, because any caught failure throws out
                // of the loop.
                ctx.auditActivityData(ROLE_CHANGE_LABEL, roleChanges);
                // Reports the batch as finished with the STATUS_WAIT_UNLOCK status, carrying the
                // fixed summary.
                ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK, summary, details, null );
                sendComplete(result);
            }
            else
            {
                if ( TRACE.isLoggable(Level.DEBUG_MID) )
                    TRACE.text(Level.DEBUG_MID, this, "execute", "Process has been aborted, ignoring message" );
            }

        }
        finally
        {
            // If pe is null, the ProfilingEvent constructor threw and there is nothing to end.
            if ( pe != null ) {
                pe.end();
                if ( PROFILE.isLoggable(Level.DEBUG_MAX) )
                    PROFILE.text(Level.DEBUG_MAX, this, "execute", pe.toString() );                
            }
        }
        // Exit is traced only on normal return; a thrown exception bypasses it.
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.exit(Level.DEBUG_MAX, this, "execute" );
    }

    private boolean isAborted()
    {
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.entry(Level.DEBUG_MAX, this, "isAborted");

        boolean ab = false;
        try
        {
            // The process manager is looked up through JNDI and created on every call, so each
            // check reads the current process state.
            ProcessManagerLocalHome pmLocalHome= (ProcessManagerLocalHome)EJBFactory.getLocalHome("java:comp/env/ejb/ProcessManagerLocalHome");
            ProcessManagerLocal processManager = pmLocalHome.create();
            ab = WorkflowState.isAborted(processManager.getProcessInfo(processId).getState());
         }
         catch (NamingException e)
         {
             if ( TRACE.isLoggable(Level.DEBUG_MIN) ) 
                 TRACE.exception(Level.DEBUG_MIN, this, "isAborted", e );
             // A naming failure cannot be recovered here, so it is rethrown unchecked and execute
             // stops before touching any person.
             throw ExtensionRuntimeException.wrapException(e);
         }
         catch (CreateException e)
         {
             if ( TRACE.isLoggable(Level.DEBUG_MIN) ) 
                 TRACE.exception(Level.DEBUG_MIN, this, "isAborted", e );
             throw ExtensionRuntimeException.wrapException(e);
         }
         
         if ( TRACE.isLoggable(Level.DEBUG_MAX) )
             TRACE.exit(Level.DEBUG_MAX, this, "isAborted", ab );
        
        return ab;
    }

    
    private void sendComplete(ProcessResult result)
    {
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.entry(Level.DEBUG_MAX, this, "sendComplete", result );

        // Both ids must be nonzero; otherwise there is no activity to complete.
        if ( processId != 0 && activityId != 0 ) {
            CompleteActivity ca = new CompleteActivity(processId, activityId, result);
            ca.send();            
        }
        
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.exit(Level.DEBUG_MAX, this, "sendComplete", result );        
    }
    
    private AttributeChangeOperation calculateRoleChangeOperation()
    {
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.entry(Level.DEBUG_MAX, this, "calculateRoleChangeOperation" );

        AttributeChangeOperation change = new AttributeChangeOperation();
        // 1 adds the role value, 3 removes it
        int action = AttributeChangeOperation.REMOVE_ACTION;
        if ( addRole ) 
            action = AttributeChangeOperation.ADD_ACTION;
        change.setModificationAction(action);
        
        // The change holds exactly one value: the role's DN string on the person role attribute.
        AttributeValue roleValue = new AttributeValue(Person.PERSON_ATTR_ROLE, this.updatedRole.getDistinguishedName().getAsString() );
        ArrayList changed = new ArrayList();
        changed.add(roleValue);
        change.setChangeData(changed);
        
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.exit(Level.DEBUG_MAX, this, "calculateRoleChangeOperation", change );
        return change;
    }
    
    private Person applyRoleChange(PersonEntity person, AttributeChangeOperation change) throws ModelCommunicationException, ObjectNotFoundException 
    {
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.entry(Level.DEBUG_MAX, this, "applyRoleChange", person, change );

        
        // The change is applied to the in-memory directory object and then persisted by update().
        Person p = (Person)person.getDirectoryObject();
        Iterator it = change.getChangeData().iterator();
        // Only one branch runs, chosen by the change's action; an action matching none still
        // reaches update() with no attribute changes.
        if ( change.getModificationAction() == AttributeChangeOperation.ADD_ACTION )
        {
            while ( it.hasNext())
            {
                AttributeValue nextValue = (AttributeValue) it.next();
                p.addAttribute(nextValue);
            }
        } 
        else if ( change.getModificationAction() == AttributeChangeOperation.REPLACE_ACTION )
        {
            while ( it.hasNext())
            {
                AttributeValue nextValue = (AttributeValue) it.next();
                p.setAttribute(nextValue);
            }            
        }
        else if ( change.getModificationAction() == AttributeChangeOperation.REMOVE_ACTION )
        {
            while ( it.hasNext())
            {
                AttributeValue nextValue = (AttributeValue) it.next();
                p.removeAttribute(nextValue);
            }            
        }
        // Saves the modified person; model or lookup failures propagate to execute, which wraps
        // them.
        person.update();
        
        if ( TRACE.isLoggable(Level.DEBUG_MAX) )
            TRACE.exit(Level.DEBUG_MAX, this, "applyRoleChange", p );
        
        return p;
    }

}
