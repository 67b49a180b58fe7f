package com.ibm.itim.role;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Computes dynamic role membership from LDAP filters. Each role is searched under the compound
 * context of tenant, organization and the role's parent container, and its scope decides whether
 * that container is searched one level deep or over the whole subtree.
 */
public class RoleAuthority
{
    //get trace logger
    private static final PDLogger trace = JLogUtil.getTraceLogger(RoleAuthority.class);

    /**
     * Identifies groups of users that may fulfill the requirements of a dynamic
     * organizational role.
     * 
     * @param roleEntity A non null parameter for a role entity that is non null
     * and may be in a detached state The input parameter must be able to provide:

     * 1. the dn of its parent in the directory information tree ( see
     * RoleEntity.getParent().getDistinguishedName()).
     * 2. the dynamic role membership definition as a LDAP search filter
     * (as implemented on DynamicRole.getDefinition()).
     * 
     * @return The SearchResults of all persons matching the role definition
     * below the role's parent, searched one level deep for one-level roles and
     * over the whole subtree otherwise.
     * Caller must close the SearchResults if an error occurs while iterating
     * over the results.
     * @throws RoleAuthorityException wrapping any failure of the directory
     * search.
     */
    public SearchResults calculateAddSet(DynamicRoleEntity roleEntity)
        throws RoleAuthorityException
    {
        if(trace.isLoggable(Level.DEBUG_MAX))
            trace.entry(Level.DEBUG_MAX, this, "calculateAddSet", roleEntity);

        // people and success work together: the finally block closes the results only when a
        // search opened them and the method then failed, so results are never handed back already
        // closed.
        SearchResults people = null;
        boolean success=false;

        try
        {
            DynamicRole role = (DynamicRole) roleEntity.getDirectoryObject();
            int scope = role.getScope();
            String filter =  role.getDefinition();

            PersonSearch perSearch = new PersonSearch();
            // get parent dn
            DistinguishedName parentDN = roleEntity.getParent().getDistinguishedName();

            // get context
            DistinguishedName roleDN = roleEntity.getDistinguishedName();

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            // Tenant and organization come from the role's own DN, so the search stays inside the
            // role's tenant and organization, whatever the parent is.
            DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(roleDN);
            DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(roleDN);
            // create context for search
            CompoundDN searchContext = new CompoundDN(tenantDN);
            searchContext.append(orgDN);
            // Order matters: tenant, then organization, then parent. getRoleByPerson replaces
            // entry 2, which depends on the parent being the third element.
            searchContext.append(parentDN);

            // build search parameters
            SearchParameters params = new SearchParameters();
            // role scope 1 is one level
            if (scope == DynamicRole.SINGLE_LEVEL_SCOPE)
            {
                params.setScope(SearchParameters.ONELEVEL_SCOPE);

                people = perSearch.searchByFilter(searchContext, filter, params);
            }
            else
            {
                // Default to subtree scope
                params.setScope(SearchParameters.SUBTREE_SCOPE);
                people = perSearch.searchByFilter(searchContext, filter, params);
            }            
            
            // This is set only after the search returns. Any exception leaves it false, and the
            // finally block then closes the open results.
            success=true;
        }
        catch (ModelCommunicationException mce)
        {
            throw RoleAuthorityException.wrapException(mce);
        }
        catch (ObjectNotFoundException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        catch (ModelIntegrityException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        finally
        {
        	// On success the caller owns the returned results and must close them.
        	if(people != null && !success)
			{
				people.close();
			}
        }
        
        if (trace.isLoggable(Level.DEBUG_MAX))
            trace.exit(Level.DEBUG_MAX, this, "calculateAddSet", people);                 
        return people;
    }

    /**
     * Identifies all users that are assigned membership in the role.
     * 
     * @param roleEntity A non null parameter for a role entity that is non null
     * and may be in a detached state The input parameter must be able to
     * provide the role dn.
     * 
     * @return The SearchResults of all persons who have this role.
     * Caller must close the SearchResults if an error occurs while iterating
     * over the results.
     * @throws RoleAuthorityException wrapping a communication failure or a
     * missing object.
     */
    public SearchResults calculateRemoveSet(DynamicRoleEntity roleEntity)
        throws RoleAuthorityException
    {
        SearchResults members = null;

        try
        {
            //get role DN
            DistinguishedName roleDN = roleEntity.getDistinguishedName();

            // Search for all users who have this role
            PersonSearch personSearch = new PersonSearch();
            SearchParameters params = new SearchParameters();
            // Membership here means people whose erroles holds this role DN, whatever the role
            // definition says, so the result is the stored membership and not the computed one.
            members = personSearch.searchByRole(roleDN, params);
            return members;
        }
        catch (ModelCommunicationException mce)
        {
            throw RoleAuthorityException.wrapException(mce);
        }
        catch (ObjectNotFoundException onfe)
        {
            throw RoleAuthorityException.wrapException(onfe);
        }

    }

    /**
     * Identifies groups of users that may fulfill the requirements of the new
     * definition of a dynamic organizational role.
     * 
     * @param oldRole non null instance of Role in the state as formerly held in
     * the directory
     * @param newRoleEntity non null instance of Role in the state that is to be
     * persisted
     * 
     * @return persons matching the new definition who do not yet have the role
     * @throws RoleAuthorityException wrapping any failure of the directory search
     */
    public SearchResults calculateAddSet(DynamicRole oldRole, DynamicRoleEntity newRoleEntity)
        throws RoleAuthorityException
    {
        if (trace.isLoggable(Level.DEBUG_MAX))
            trace.entry(Level.DEBUG_MAX, this, "calculateAddSet", oldRole, newRoleEntity);

        SearchResults people = null;
        boolean success=false;

        try
        {
            DynamicRole newRole = (DynamicRole) newRoleEntity.getDirectoryObject();
            int newScope = newRole.getScope();
            String newDefinition =  newRole.getDefinition();

            // get parent dn
            DistinguishedName parentDN = newRoleEntity.getParent().getDistinguishedName();
            // get context
            DistinguishedName roleDN = newRoleEntity.getDistinguishedName();

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(roleDN);
            DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(roleDN);
            // create context for search
            CompoundDN searchContext = new CompoundDN(tenantDN);
            searchContext.append(orgDN);
            searchContext.append(parentDN);

            // build filter
            StringBuffer filterBuffer = new StringBuffer("(&(!(erroles=");
            // Example: role DN cn=r1,o=x with definition (title=mgr) gives
            // (&(!(erroles=cn=r1,o=x))(title=mgr)). The definition must be one parenthesized
            // filter or the AND is malformed.
            filterBuffer.append(roleDN.toString());
            filterBuffer.append("))");

            //Add out filter inside the buffer
            filterBuffer.append(newDefinition);

            // Closes the (& opened by the initial buffer, balancing the parentheses.
            filterBuffer.append(")");

            String filter = filterBuffer.toString();


            // build search parameters
            SearchParameters params = new SearchParameters();
            // role scope 1 is one level
            if (newScope == DynamicRole.SINGLE_LEVEL_SCOPE)
            {
                params.setScope(SearchParameters.ONELEVEL_SCOPE);
            }
            else
            {
                // Default to subtree scope
                params.setScope(SearchParameters.SUBTREE_SCOPE);
            }

            // debugging logging
            if (trace.isLoggable(Level.DEBUG_MID))
            {
                trace.text(Level.DEBUG_MID, this, "calculateAddSet", "searchContext "
                    + searchContext);
                trace.text(Level.DEBUG_MID, this, "calculateAddSet", "filter " + filter);
                trace.text(Level.DEBUG_MID, this, "calculateAddSet", "params " + params);
            }
            PersonSearch personSearch = new PersonSearch();
            people = personSearch.searchByFilter(searchContext, filter, params);

            success=true;
        }
        catch (ModelCommunicationException mce)
        {
            throw RoleAuthorityException.wrapException(mce);
        }
        catch (ObjectNotFoundException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        catch (ModelIntegrityException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        finally
        {
        	if(people != null && !success)
			{
				people.close();
			}
        }
        
        if (trace.isLoggable(Level.DEBUG_MAX))
            trace.exit(Level.DEBUG_MAX, this, "calculateAddSet", people);                 
        return people;
    }

    /**
     * Identifies groups of users that must be removed from the Role due to the
     * new role definition.
     * 
     * @param oldRole non null instance of Role in the state as formerly held in
     * the directory
     * @param newRoleEntity non null instance of Role in the state that is to be
     * persisted
     * 
     * @return persons having the role who no longer match the new definition
     * @throws RoleAuthorityException wrapping any failure of the directory search
     */
    public SearchResults calculateRemoveSet(DynamicRole oldRole, DynamicRoleEntity newRoleEntity)
        throws RoleAuthorityException
    {
        if (trace.isLoggable(Level.DEBUG_MAX))
            trace.entry(Level.DEBUG_MAX, this, "calculateRemoveSet", oldRole, newRoleEntity);

        SearchResults people = null;
        boolean success=false;

        try
        {
            // get new role
            DynamicRole newRole = (DynamicRole) newRoleEntity.getDirectoryObject();
            int newScope = newRole.getScope();
            String newDefinition =  newRole.getDefinition();

            // get parent dn
            DistinguishedName parentDN = newRoleEntity.getParent().getDistinguishedName();
            // get context
            DistinguishedName roleDN = newRoleEntity.getDistinguishedName();

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(roleDN);
            DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(roleDN);
            // create context for search
            CompoundDN searchContext = new CompoundDN(tenantDN);
            searchContext.append(orgDN);
            searchContext.append(parentDN);

            // The search below is always subtree. For one-level roles the filter also holds people
            // who sit deeper than the parent, or who no longer match, so both kinds are removed.
            String filter="";
            // role scope 1 is one level
            if (newScope == DynamicRole.SINGLE_LEVEL_SCOPE)
            {
                // build filter
                StringBuffer filterBuffer = new StringBuffer("(&(erroles=");
                filterBuffer.append(roleDN.toString());
                
                filterBuffer.append(")(|(!");
                // append role filter
                filterBuffer.append(newDefinition);
                filterBuffer.append(")(!(erparent=");
                // searchContext.last() is the parent DN appended last, so a holder whose erparent
                // is not the role's own container falls outside a one-level role.
                filterBuffer.append(searchContext.last());
                // Three parentheses close (!(erparent=..., the (| and the (&, plus one more for
                // the inner (erparent= term itself.
                filterBuffer.append("))))");

                filter = filterBuffer.toString();
            }
            else
            {
                // build filter
                StringBuffer filterBuffer = new StringBuffer("(&(erroles=");
                filterBuffer.append(roleDN.toString());
                filterBuffer.append(")");

                filterBuffer.append("(!");
                // Add role filter
                filterBuffer.append(newDefinition);
                filterBuffer.append(")");

                // Closes the outer (&, giving (&(erroles=DN)(!definition)).
                filterBuffer.append(")");

                filter = filterBuffer.toString();
            }


            // build search parameters
            SearchParameters params = new SearchParameters();
            // Default to subtree scope
            params.setScope(SearchParameters.SUBTREE_SCOPE);

            // debugging logging
            if (trace.isLoggable(Level.DEBUG_MID))
            {
                trace.text(Level.DEBUG_MID, this, "calculateRemoveSet", "searchContext "
                    + searchContext);
                trace.text(Level.DEBUG_MID, this, "calculateRemoveSet", "filter " + filter);
                trace.text(Level.DEBUG_MID, this, "calculateRemoveSet", "params " + params);
            }

            // Search for all users who have this role
            PersonSearch personSearch = new PersonSearch();
            people = personSearch.searchByFilter(searchContext, filter, params);

            success=true;
        }
        catch (ModelCommunicationException mce)
        {
            throw RoleAuthorityException.wrapException(mce);
        }
        catch (ObjectNotFoundException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        catch (ModelIntegrityException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        finally
        {
        	if(people != null && !success)
			{
				people.close();
			}
        }
        
        if (trace.isLoggable(Level.DEBUG_MAX))
            trace.exit(Level.DEBUG_MAX, this, "calculateRemoveSet", people);                 
        
        return people;
    }

    /**
     * Queries the directory for all Persons who are members of the specified
     * dynamic organizational role.
     * 
     * @param roleEntity Dynamic organizational role under test.
     * @return All Persons who are members of the specified dynamic
     * organizational role.
     */
    public Collection identifyRoleMembers(DynamicRoleEntity roleEntity)
        throws ModelCommunicationException, RoleAuthorityException
    {
        SearchResults people = null;

        try
        {
            // Results are copied into a collection so the search can be closed in finally before
            // returning.
            Collection roleMembers = new ArrayList();
            DynamicRole role = (DynamicRole) roleEntity.getDirectoryObject();
            int scope = role.getScope();
            String filter =  role.getDefinition();

            PersonSearch perSearch = new PersonSearch();
            // get parent dn
            DistinguishedName parentDN = roleEntity.getParent().getDistinguishedName();

            // get context
            DistinguishedName roleDN = roleEntity.getDistinguishedName();

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(roleDN);
            DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(roleDN);
            // create context for search
            CompoundDN searchContext = new CompoundDN(tenantDN);
            searchContext.append(orgDN);
            searchContext.append(parentDN);

            // build search parameters
            SearchParameters params = new SearchParameters();
            // role scope 1 is one level
            if (scope == DynamicRole.SINGLE_LEVEL_SCOPE)
            {
                params.setScope(SearchParameters.ONELEVEL_SCOPE);
                people = perSearch.searchByFilter(searchContext, filter, params);
                roleMembers.addAll(people.toCollection());
            }
            else
            {
                // Default to subtree scope
                params.setScope(SearchParameters.SUBTREE_SCOPE);
                people = perSearch.searchByFilter(searchContext, filter, params);
                roleMembers.addAll(people.toCollection());
            }            

            return roleMembers;
        }
        catch (ObjectNotFoundException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        catch (PartialResultsException pe)
        {
            throw RoleAuthorityException.wrapException(pe);
        }        
        catch (ModelIntegrityException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        finally
        {
            // Always closes the results here, on success as well, because the members were already
            // copied out.
            if(people!=null)people.close();
        }
    }

    /**
     * Queries the directory for changes to a dynamic organizational role's membership.
     * Both the old current membership and the new membership will be sampled, with the 
     * the comparison for change calculated.
     *
     * @param roleEntity Dynamic organizational role under test.
     * @return a Collection of <code>RoleMembershipChange</code>s to signify changes in the 
     * roles membership, and the person who's membership is changing.
     */
    public Collection calculateRoleMembershipChanges(DynamicRoleEntity roleEntity)
    throws ModelCommunicationException, RoleAuthorityException
    {
        Collection roleMemberChanges = new Vector();
        // New membership is computed from the role filter. Old membership is read from erroles.
        // The difference between them gives the changes.
        Collection newPersons = this.identifyRoleMembers(roleEntity);
        Collection oldPersons = this.getPersonByRole(roleEntity);
        // Comparison is by DN and not by entity identity, because the two sets come from separate
        // searches.
        Collection newDNs = this.getDNs(newPersons);
        Collection oldDNs = this.getDNs(oldPersons);    
        DistinguishedName dn = null;

        PersonEntity entity = null;

        Iterator it = oldPersons.iterator();
        while(it.hasNext())
        {
            entity = (PersonEntity) it.next();
            dn = entity.getDistinguishedName();
            // A stored holder whose DN is no longer matched gets removal code 1.
            if(!newDNs.contains(dn))
            {
                // change code 1: removal
                roleMemberChanges.add(new RoleMembershipChange(entity, 1));
            }
        }

        it = newPersons.iterator();
        while(it.hasNext())
        {
            entity = (PersonEntity) it.next();
            dn = entity.getDistinguishedName();
            // A matched person who does not hold the role yet gets addition code 0.
            if(!oldDNs.contains(dn))
            {
                // change code 0: addition
                roleMemberChanges.add(new RoleMembershipChange(entity, 0));
            }
        }        
    
        return roleMemberChanges;
    }    

    /**
     * Queries the directory for all dynamic roles that this person is a member of.
     * A person is considered a member of a role if the role's filter matches the
     * person and the role is located either in the person's container, or in one
     * of its ancestors with subtree scope.
     *
     * @param personEntity Query's all roles directly related to this Person.
     * @return Collection of DynamicRoleEntity roles person is a member of,
     * followed by a <code>RoleError</code> for each role that could not be evaluated.
     */
    public Collection identifyPersonMemberships(PersonEntity personEntity)
        throws ModelCommunicationException, RoleAuthorityException
    {
        Collection errors = new Vector();
        Collection roles = this.getRoleByPerson(personEntity, errors);
        // Roles that failed evaluation are appended after the matching roles, so callers must
        // check each element's type.
        if(!errors.isEmpty())
        {
            roles.addAll(errors);
        }
        return roles;
    }

    /**
     * Queries the directory for changes to a person's dynamic organizational role membership.
     * Both the old current membership and the new membership will be sampled, with the 
     * the comparison for change calculated.
     *
     * @param personEntity A person entity that has a set of roles assigned
     * @return a Collection of <code>PersonMembershipChange</code>s, followed by a
     * <code>RoleError</code> for each role that could not be evaluated
     */
    public Collection calculatePersonMembershipChanges(PersonEntity personEntity)
        throws ModelCommunicationException, RoleAuthorityException
    {
        try
        {
            Collection errors = new Vector();            
            Collection newRoles = this.getRoleByPerson(personEntity, errors);
            Collection personMembershipChanges = new Vector();
            // Current roles keep only dynamic ones, so static role assignments never produce
            // removal changes.
            Collection oldRoles = this.getDynamicRoles(personEntity.getRoles());          
            Collection newDNs = this.getDNs(newRoles);
            Collection oldDNs = this.getDNs(oldRoles);
            DistinguishedName dn = null;
            DynamicRoleEntity entity = null;

            Iterator it = oldRoles.iterator();
            while(it.hasNext())
            {
                entity = (DynamicRoleEntity) it.next();
                dn = entity.getDistinguishedName();
                if(!newDNs.contains(dn))
                {
                    // change code 1: removal
                    personMembershipChanges.add(new PersonMembershipChange(entity, 1));
                }
            }

            it = newRoles.iterator();
            while(it.hasNext())
            {
                entity = (DynamicRoleEntity) it.next();
                dn = entity.getDistinguishedName();
                if(!oldDNs.contains(dn))
                {
                    // change code 0: addition
                    personMembershipChanges.add(new PersonMembershipChange(entity, 0));
                }
            }        
        
            // Errors come after the change entries, matching identifyPersonMemberships.
            if(!errors.isEmpty()) 
                personMembershipChanges.addAll(errors);
            return personMembershipChanges;
        }
        catch (ModelIntegrityException nef)
        {
            throw RoleAuthorityException.wrapException(nef);
        }
    }

    // utility method for calculating personMembershipChanges
    private Collection getRoleByPerson(PersonEntity personEntity, Collection errors)
        throws ModelCommunicationException, RoleAuthorityException
    {
        SearchResults roles = null;

        try
        {
            DistinguishedName personDN = personEntity.getDistinguishedName();

            DistinguishedName parentDN = null;
            DirectoryObjectEntity parentEntity = null;
            Collection newMembers = new Vector();

            parentEntity = personEntity.getParent();
            parentDN = parentEntity.getDistinguishedName();

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(personDN);
            DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(personDN);
            // create context for search
            CompoundDN searchContext = new CompoundDN(tenantDN);
            searchContext.append(orgDN);
            searchContext.append(parentDN);

            // build search parameters
            SearchParameters params = new SearchParameters();

            // One level at each ancestor: only roles placed directly in that container are seen,
            // and the walk covers the ancestors one by one.
            params.setScope(SearchParameters.ONELEVEL_SCOPE);
                
            DynamicRoleSearch roleSearch = new DynamicRoleSearch();

            boolean first = true;

            DistinguishedName roleDN = null;
            DynamicRoleEntity roleEntity = null;
            DynamicRole dynRole = null;

            // search up the tree looking for all roles that reference this
            // person

            while((parentDN != null) && (!parentDN.equals(tenantDN)))
            {
                // Index 2 is the parent slot set up when the context was built. Tenant and
                // organization stay fixed.
                searchContext.replace(2, parentDN);

                // look for all roles under this dn
                String scopeFilter = "(erscope=*)"; //$NON-NLS-1$

                roles = roleSearch.searchByFilter(searchContext, scopeFilter, params);

                for(SearchResultsIterator it = roles.iterator(); it.hasNext(); )
                {
                    roleEntity = (DynamicRoleEntity) it.next();
                    dynRole = (DynamicRole) roleEntity.getDirectoryObject();
                    roleDN = roleEntity.getDistinguishedName();
                    try
                    {
                        // In the person's own container any role counts, whatever its scope. In
                        // higher containers only subtree roles (scope 2) apply.
                        if(first)
                        {
                            if(this.equalsIgnoreScope(personEntity, dynRole))
                                newMembers.add(roleEntity);
                        }
                        else
                        {
                            if(this.equalsSubtreeScope(personEntity, dynRole))
                                newMembers.add(roleEntity);
                        }
                    }
                    catch(RoleAuthorityException rex)
                    {
                        // A role whose definition cannot be evaluated is recorded and skipped, so
                        // one bad role does not abort the walk.
                        errors.add(new RoleError(roleDN, rex));
                    }
                }

                // Closed at the end of each pass because roles is reassigned on the next ancestor.
                // The finally block only covers the last one, or a pass that threw.
                roles.close();
                                                        
                first = false;
                parentEntity = parentEntity.getParent();
                parentDN = parentEntity.getDistinguishedName();
            }
            return newMembers;
        }
        catch (ObjectNotFoundException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        catch (PartialResultsException pe)
        {
            throw RoleAuthorityException.wrapException(pe);
        }        
        catch (ModelIntegrityException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        finally
        {
            if (roles != null) roles.close();
        }
    }

    private boolean equalsIgnoreScope(PersonEntity perEntity, DynamicRole dynRole)
    throws ModelCommunicationException, RoleAuthorityException
    {
        String def = "";
        try
        {
            def = dynRole.getDefinition();                    

            // Evaluates the role's LDAP filter against the person entry itself, with no directory
            // search per role.
            return perEntity.isComparableTo(def);
        }
        catch (ObjectNotFoundException nef)
        {
            throw RoleAuthorityException.wrapException(nef);
        }
    }

    private boolean equalsSubtreeScope(PersonEntity perEntity, DynamicRole dynRole)
    throws ModelCommunicationException, RoleAuthorityException
    {
        String def = "";
        try
        {
            def = dynRole.getDefinition();                    
            int scope = dynRole.getScope();
                    
            // role scope 2 is subtree
            if(scope != DynamicRole.SUBTREE_SCOPE)  return false;

            return perEntity.isComparableTo(def);
        }
        catch (ObjectNotFoundException nef)
        {
            throw RoleAuthorityException.wrapException(nef);
        }
    }

    private Collection getDynamicRoles(Collection roleEntities)
    {
        Collection v = new Vector(roleEntities.size());

        DirectoryObjectEntity dirEnt = null;
        for(Iterator it = roleEntities.iterator(); it.hasNext(); )
        {
            dirEnt = (DirectoryObjectEntity) it.next();
            if(dirEnt instanceof DynamicRoleEntity)
                v.add(dirEnt);
        }
        
        return v;
    }

    // utility for calculateRoleMembershipChanges
    private Collection getPersonByRole(RoleEntity roleEntity)
        throws ModelCommunicationException, RoleAuthorityException
    {
        SearchResults results = null;

        try
        {
            // These calls discard their results. They run only for their side effects or for the
            // exceptions they may throw before the search.
            roleEntity.getDirectoryObject().getTenantDN();
            roleEntity.getOrganization().getDistinguishedName();
            roleEntity.getParent().getDistinguishedName();
            DistinguishedName roleDN = roleEntity.getDistinguishedName();
            SearchParameters params = new SearchParameters();        

            PersonSearch perSearch = new PersonSearch();

            results = perSearch.searchByRole(roleDN, params);
            // Copied into a collection so the results can be closed in finally.
            return results.toCollection();
        }
        catch (ObjectNotFoundException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        catch (PartialResultsException pe)
        {
            throw RoleAuthorityException.wrapException(pe);
        }        
        catch (ModelIntegrityException nfe)
        {
            throw RoleAuthorityException.wrapException(nfe);
        }
        finally
        {
            if (results != null) results.close();
        }
    }

    private Collection getDNs(Collection entities)
    {
        Collection rtnCol = new Vector(entities.size());

        DirectoryObjectEntity entity = null;
        for(Iterator it = entities.iterator(); it.hasNext(); )
        {
            entity = (DirectoryObjectEntity) it.next();
            // Entities are expected to be DirectoryObjectEntity. Any other element type fails with
            // ClassCastException.
            rtnCol.add(entity.getDistinguishedName());
        }
        return rtnCol;        
    }    
}
