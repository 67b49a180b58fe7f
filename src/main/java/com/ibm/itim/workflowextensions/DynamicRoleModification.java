package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleFactory;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.itim.partition.PartitionManagerLocal;
import com.ibm.itim.partition.PartitionManagerLocalHome;
import com.ibm.itim.role.RoleAuthority;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * <p>
 * This activity processes maintenance on dynamic roles, including their membership.
 * After the role has been added, changed, or deleted, this activity recalculates the affected membership.
 * </p>
 */
public class DynamicRoleModification
{
    public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$__TRC;
    private final static PDLogger trace =
        JLogUtil.getTraceLogger (DynamicRoleModification.class);

    /**
     Location of the Partition Manager EJB local home.
     */
    private final static String PARTITION_MANAGER_LOCAL_HOME =
        "java:comp/env/ejb/PartitionManagerLocalHome";
    
    /**
     The number of users that can be handled before partitioning is necessary.
     */
    private final static int PARTITIONING_CUTOFF_SIZE = 2500;
    
    
    /**
     The suggested size of the partitions.
     */
    private final static int PARTITION_SIZE = 10000;	

    private ExecutionContext ctx = null;

    /**
     * A factory is held so the provider and handler can be replaced through the two-argument
     * constructor.
     */
    private DynamicRolePartitioningFactory partitioningFactory = null;

    /**
     * Default constructor.
     * Creates the object and leaves the execution context set to null.
     */
    private DynamicRoleModification()
    {
    }
    
    /**
     * Constructor with specifying the execution context.
     * 
     * @param ctx   the execution context
     */
    public DynamicRoleModification(ExecutionContext ctx) 
    {
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.entry (Level.DEBUG_MAX, this, "DynamicRoleModification", ctx);
        }

        this.ctx = ctx;
        this.partitioningFactory = new DynamicRolePartitioningFactory();
        
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.exit (Level.DEBUG_MAX, this, "DynamicRoleModification");
        }
    }
    
    /**
     * Constructor with specifying the execution context and a partitioning factory instance.
     * 
     * @param ctx   the execution context
     * @param factory  the partitioning factory that creates necessary instances 
     */
    public DynamicRoleModification(ExecutionContext ctx, DynamicRolePartitioningFactory factory) 
    {
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.entry (Level.DEBUG_MAX, this, "DynamicRoleModification", ctx);
        }

        this.ctx = ctx;
        // A null factory is not rejected here and would only fail at the first membership update.
        this.partitioningFactory = factory;
        
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.exit (Level.DEBUG_MAX, this, "DynamicRoleModification");
        }
    }
    
    
    
    
    /**
     * Adds a role.
     * This involves calculating a new membership for any added users.
     * @param logicalContext The DN indicating the service profile for the role.
     * @param roleInfo The object representing the role that has just been added.
     * @return A process result indicating success or failure, and any pending approvals.
     * @throws RetryException Indicates that the activity should be retried.
     */
    public ProcessResult addDynamicRole (CompoundDN logicalContext,
        DynamicRole roleInfo)
        throws RetryException
    {
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.entry (Level.DEBUG_MAX, this, "addDynamicRole", 
                logicalContext, roleInfo);
        }

        // This default result is returned when no users are affected.
        ProcessResult retValue = new ProcessResult ("SS");
    
        boolean success = false;
        SearchResults searchRes = null;
        try
        {
            // Create and get the role entity object
            DynamicRoleFactory roleFactory = new DynamicRoleFactory();
            DynamicRoleEntity newRole = roleFactory.create(logicalContext, roleInfo);
            
            RoleAuthority roleAuth = new RoleAuthority();
            // Calculate the membership
            searchRes = roleAuth.calculateAddSet(newRole);
                
            // Add role to membership accounts
            boolean membershipChange = handleRoleMembershipChange((DynamicRole)newRole.getDirectoryObject(),
                                                                searchRes,            // users and their DERs
                                                                true,                 // add role
                                                                false);               // don't evaluate policy
            
            if(membershipChange) {
                // "PE" replaces the default "SS" result only when at least one user was found for
                // the role.
                retValue = new ProcessResult (1, "PE");
            }

            
            success = true;
        } catch(ITIMException ie) {
            if (trace.isLoggable (Level.DEBUG_MIN)) {
                trace.exception (Level.DEBUG_MIN, this, "addDynamicRole", ie);
            }
            // Construct a suitable process result to update the request status
            retValue = ExceptionUtil.constructResult (ie);
        } finally {
            // need to close the search result only when there is an exception in this try block
            if (success == false) {
                if (searchRes!=null)
                {
                    searchRes.close();
                }
            }
        }
            
        
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.exit (Level.DEBUG_MAX, this, "addDynamicRole", retValue);
        }
        
        return retValue;
    } // addDynamicRole 
    
    
    /**
     * Changes a role. 
     * This involves looking up the entity, updating it and recalculating the membership when needed.
     * @param logicalContext The DN indicating the service for the role.
     * @param roleInfo The object representing the role with its changed values.
     * @param evaluatePolicy Indicates whether separation of duty policies should be evaluated.
     * @return A process result indicating success or failure, and any pending approvals.
     * @throws RetryException Indicates that the activity should be retried.
     */
    public ProcessResult changeDynamicRole (CompoundDN logicalContext, DynamicRole roleInfo, Boolean evaluatePolicy)
        throws RetryException
    {
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            Object[] argArray = {logicalContext, roleInfo, evaluatePolicy};
            
            trace.entry (Level.DEBUG_MAX, this, "changeDynamicRole", argArray);
        }

        ProcessResult retValue = new ProcessResult ("SS");
        boolean success = false;
        
        SearchResults searchResRemove = null;
        SearchResults searchResAdd = null;

        try
        {
            DynamicRoleSearch rSearch = new DynamicRoleSearch();
            DynamicRoleEntity rEntity = rSearch.lookup(roleInfo.getDistinguishedName());
            DynamicRole oldRole = (DynamicRole)rEntity.getDirectoryObject();
            // Update the dynamic role entity with new attribute values as defined in role 
            rEntity.update(roleInfo);

            // Determine when the change in role requires membership recalculation.
            boolean possibleMembershipChange = (oldRole.getDefinition()==null 
                                            || (!oldRole.getDefinition().equals(roleInfo.getDefinition()))
                                            || (oldRole.getScope()!=roleInfo.getScope()));
            
            if (possibleMembershipChange) 
            {
           
                RoleAuthority roleAuth = new RoleAuthority();
                // Calculates removal and addition set based on the updated role definition
                searchResRemove = roleAuth.calculateRemoveSet(oldRole, rEntity);
                searchResAdd = roleAuth.calculateAddSet(oldRole, rEntity);
                
                // Remove role from accounts that no long match that membership
                boolean removeChange = handleRoleMembershipChange(roleInfo,
                                                                searchResRemove,      // users and their DERs
                                                                false,                 // remove role
                                                                evaluatePolicy);
                // The removal results are now closed or owned by the partition manager.
                searchResRemove = null;
                // Add role to accounts that now match that membership
                boolean addChange = handleRoleMembershipChange(roleInfo,
                                                                searchResAdd,         // users and their DERs
                                                                true,                 // add role
                                                                evaluatePolicy);
                
                // If membership has changed, then prepare to re-evaluate.
                if (removeChange || addChange) {
                    retValue = new ProcessResult (1, "PE");
                }

            }
                
            success = true;
        } catch(ITIMException ie) {
            if (trace.isLoggable (Level.DEBUG_MIN)) {
                trace.exception (Level.DEBUG_MIN, this, "changeDynamicRole", ie);
            }
            // Construct a suitable process result to update the request status
            retValue = ExceptionUtil.constructResult (ie);
        } finally 
        {
            // need to close the search result only when there is an exception
            // on this try block.
            if (success==false && searchResRemove!=null) 
            {
                searchResRemove.close();
            }
            if (success==false && searchResAdd!=null) 
            {
                searchResAdd.close();
            }
        }
            
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.exit (Level.DEBUG_MAX, this, "changeDynamicRole", retValue);
        }
        
        return retValue;
    } // changeDynamicRole


    /**
     * Removes a role.
     * This involves calculating the members and removing the role.
     * @param dn The DN indicating the service for the role.
     * @param roleInfo The object representing the role that has been removed.
     * @return A process result indicating success or failure, and any pending approvals.
     * @throws RetryException Indicates that the activity should be retried.
     */
    public ProcessResult removeDynamicRole (CompoundDN dn, DynamicRole roleInfo)
        throws RetryException
    {
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.entry (Level.DEBUG_MAX, this, "removeDynamicRole", roleInfo);
        }

        ProcessResult retValue = new ProcessResult ("SS");
    
        boolean success = false;
        SearchResults searchRes = null;
        try
        {
            DynamicRoleSearch rSearch = new DynamicRoleSearch();
            DynamicRoleEntity rEntity = rSearch.lookup(roleInfo.getDistinguishedName());

            // A role that is no longer found is treated as already removed, and the result stays
            // "SS".
            if(rEntity != null) {
                RoleAuthority roleAuth = new RoleAuthority();
                // The members are computed before remove() deletes the entity, while its
                // definition can still be read.
                searchRes = roleAuth.calculateRemoveSet(rEntity);        
                // The role is deleted before its members are processed. If processing later fails,
                // the entity is already gone.
                rEntity.remove();

                // Remove role from membership accounts
                boolean membershipChange = handleRoleMembershipChange(roleInfo,
                                            searchRes,            // users and their DERs
                                            false,                // remove role
                                            false);               // don't evaluate policy
                
                if(membershipChange) {
                    retValue = new ProcessResult (1, "PE");
                }
            }
            
            success = true;
        } catch(ITIMException ie) {
            if (trace.isLoggable (Level.DEBUG_MIN)) {
                trace.exception (Level.DEBUG_MIN, this, "removeDynamicRole", ie);
            }
            // Construct a suitable process result to update the request status
            retValue = ExceptionUtil.constructResult (ie);
        } finally {
            // need to close the search result only when there is an exception in this try block
            if (success == false) {
                if (searchRes!=null)
                {
                    searchRes.close();
                }
            }
        }
            
        
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            trace.exit (Level.DEBUG_MAX, this, "removeDynamicRole", retValue);
        }
        
        return retValue;
    } // removeDynamicRole
    
    
    
    
    
    /**
     * A utility method for updating the role membership 
     * 
     * @param roleInfo the DynamicRole object with updated dynamic role definition 
     * 
     * @param searchRes search result of users that match the old(for removal) or new(for addition) dynamic role definition 
     *          
     * @param evaluatePolicy true if you want to evaluate separation of duty policies otherwise false.
     * 
     * @param addRoleToUsers true if you want to add the role to the user accounts in the search result 
     *          otherwise false
     *
     * @return true when membership has changed, otherwise false.
     * @throws ITIMException 
     */
    protected boolean handleRoleMembershipChange(DynamicRole roleInfo, SearchResults searchRes, boolean addRoleToUsers, boolean 
        evaluatePolicy)
        throws ITIMException
    {
        if (trace.isLoggable (Level.DEBUG_MAX)) {
            Object[] argArray = {
                roleInfo,
                searchRes,
                new Boolean(addRoleToUsers),
                new Boolean(evaluatePolicy)
            };
            trace.entry (Level.DEBUG_MAX, this, "handleRoleMembershipChange", argArray);
        }
        boolean membershipChange = false;
        boolean partitioningRequired = false;
        
        // No matter what happens, the search results will need to closed.  However,
        // if partitioning begins, then the partition manager will close the search
        // results at the conclusion of any needed partitioning.
        IPartitionDataProvider provider = null;
        try 
        {
            // Create the search result provider instance
            provider = this.partitioningFactory.createProvider(searchRes);
            
            // Create the partition data handler instance
            IPartitionDataHandler handler
                = this.partitioningFactory.createHandler(ctx, roleInfo, addRoleToUsers, evaluatePolicy);
            
            // Make an initial list of a capped size, and process it.
            ArrayList userList = new ArrayList(DynamicRoleModification.PARTITIONING_CUTOFF_SIZE);
            int count = 0;
            
            // The first batch is capped at PARTITIONING_CUTOFF_SIZE users and handled in this
            // thread. With 2500 matches everything is done here; with 2501 the last user is left
            // for the partition manager.
            while ((count < DynamicRoleModification.PARTITIONING_CUTOFF_SIZE)
                   && (provider.hasNext()))
            {
                userList.add(provider.next());
                count ++;
                // Any user at all in the results counts as a membership change, whether or not the
                // handler actually alters that user.
                membershipChange = true;
            }

            // Handle the current partition.
            handler.handlePartition(userList);
            
            if(trace.isLoggable(Level.DEBUG_MID))
            {
                StringBuffer sb = new StringBuffer("Handled a user list of size: ");
                sb.append(count);
                sb.append(" before partitioning.");
                trace.text(Level.DEBUG_MID, this, "handleRoleMembershipChange", sb.toString());
            }
            
            // If necessary, use partitioning to process all the remaining members.
            if (provider.hasNext())
            {
                PartitionManagerLocalHome pmLocalHome = 
                    (PartitionManagerLocalHome)
                        EJBFactory.getLocalHome(
                            DynamicRoleModification.PARTITION_MANAGER_LOCAL_HOME);
                // Only reached when more than PARTITIONING_CUTOFF_SIZE users match, so smaller
                // roles never look up the EJB.
                PartitionManagerLocal pmLocal = pmLocalHome.create();
                // The remaining users go in partitions of PARTITION_SIZE, which is larger than the
                // cutoff. For 30000 matches, 2500 are handled above and the other 27500 are handed
                // over here.
                long partitionId =
                    pmLocal.startPartitioning(
                            provider, 
                            handler, 
                            DynamicRoleModification.PARTITION_SIZE);

                // Set only after startPartitioning returns, so a failure while obtaining or
                // starting the partition manager still leaves closing to the finally block below.
                membershipChange = true;
                partitioningRequired = true;
    
                if(trace.isLoggable(Level.DEBUG_MID))
                {
                    StringBuffer sb = new StringBuffer("Started partitioning, id: ");
                    sb.append(partitionId);
                    trace.text(Level.DEBUG_MID, this, "handleRoleMembershipChange", sb.toString());
                }
            }
        } catch (NamingException ne)
        {
            // Thrown by the call for getting the partition manager home.
            if (trace.isLoggable(Level.DEBUG_MIN))
            {
                trace.exception(Level.DEBUG_MIN, this, "handleRoleMembershipChange", ne);
            }
            // Naming and create failures are rethrown unchecked, so they bypass the ITIMException
            // handling in the callers and skip their own cleanup. Only the finally block below
            // closes the provider.
            throw ExtensionRuntimeException.wrapException(ne);
        } catch (CreateException ce)
        {
            // Thrown by pmLocalHome.create()
            if (trace.isLoggable(Level.DEBUG_MIN))
            {
                trace.exception(Level.DEBUG_MIN, this, "handleRoleMembershipChange", ce);
            }
            throw ExtensionRuntimeException.wrapException(ce);
        } finally
        {
            // Ownership of the results moves to the partition manager once startPartitioning
            // returns, so closing here as well would cut short the partitions still being
            // processed. If startPartitioning itself throws, partitioningRequired is still false
            // and the results are closed here.
            if ((partitioningRequired == false)
                && (provider != null))
            {
                // If partitioning is not being used, then handle closing the result.
                // The partition manager will assume this responsibility when needed.
                provider.close();
            }
        }
            
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit (Level.DEBUG_MAX, this, "handleRoleMembershipChange", membershipChange);
        } 
        
        return membershipChange;
    } // handleRoleMembershipChange

}
