/*
 * Wraps a SystemRole in an entity whose profile is looked up under the tenant of the role's own
 * DN, and offers two lookups on it. One finds the role's members through a user search on the role
 * DN; the other finds its organization through the "organization" relationship. The static block
 * sets up the entry/exit tracer, registers the SystemRole profile (objectclass erSystemRole,
 * naming attribute errolename) with ProfileLocator, and obtains the logger used for exception
 * tracing. A missing related object is reported as a ModelIntegrityException keyed
 * RELATIONSHIP_NOT_FOUND; partial search results reuse the cause's message ID.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SystemRoleEntity extends DirectoryObjectEntity {

    /**
     * Creates a new instance of this class
     * 
     * @param sysRole The <code>SystemRole</code> to wrap
     */
    public SystemRoleEntity(SystemRole sysRole) {
        // The tenant DN is derived from sysRole's DN, so the role must already have a DN. The
        // class's static block, which registers the SystemRole profile, runs at class
        // initialization, before any instance is built.
        super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance()
                .getLayout().getNamingAuthority().getTenantDN(
                        sysRole.getDistinguishedName()),
                SystemRole.PROFILE_NAME), sysRole);
    }

    /**
	 * This method returns all the members of an SystemRole
	 * 
	 * @return Collection of SystemUserEntity objects
	 */
    public Collection getMembers() throws ModelCommunicationException,
            ModelIntegrityException {

        // The result stays empty when the search finds no users.
        Collection result = new Vector();

        SearchResults members = null;
        String thisMethod = "getMembers";
        // These tokens fill the RELATIONSHIP_NOT_FOUND message with the relation name and this
        // role's DN.
        Object[] tokens = new Object[] {"MEMBER",
                getDistinguishedName().toString()};
        try {
            // Get all members in this role
            DirectoryObject roleObject = getDirectoryObject();

            // Resolve the role DN
            DistinguishedName roleDN = roleObject
                    .getDistinguishedName();

            SystemUserSearch systemUserSearch = new SystemUserSearch();

            // Default SearchParameters are used, so no extra filter or limit is set here.
            members = systemUserSearch.searchByRole(
                    roleDN,
                    new SearchParameters());

            SearchResultsIterator it = members.iterator();
            SystemUserEntity systemUser;

            while (it.hasNext()) {
                // Each hit is cast to SystemUserEntity, so any other result type ends in a
                // ClassCastException.
                systemUser = (SystemUserEntity) it.next();
                result.add(systemUser);
            }

        } catch (ObjectNotFoundException ex) {

            // The error is logged first, then rethrown with the tokens and a null cause.
            SystemLog.getInstance().logError(this, thisMethod,
                    ex.getMessageId());
            throw new ModelIntegrityException(
                    "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens,
                    null);

        } catch (PartialResultsException onfe) {
            // Partial results fail the whole call, so no partly filled collection is returned.
            throw new ModelIntegrityException(onfe.getMessageId(), onfe);

        } finally {
            // This runs on success and on every exception path; members is still null if the
            // search itself threw.
            if (members != null) {
                members.close();
            }
        }

        return result;

    }

	/**
     * This method returns the organization an SystemRole belongs to
     * 
     * @return OrganizationEntity
     */
    public OrganizationEntity getOrganization()
            throws ModelCommunicationException, ModelIntegrityException {
        OrganizationEntity organizationEntity = null;
        Object[] tokens = new Object[] {"organization",
                getDistinguishedName().toString()};

        String thisMethod = "getOrganization";
        // Get the relationship to access this method.
        try {
            Relationship rel = getRelationship("organization");
            Collection col = rel.evaluate();
            Iterator it = col.iterator();
            // Only the first related entity is returned; an empty relationship is an integrity
            // error, not a null result.
            if (it.hasNext()) {
                organizationEntity = (OrganizationEntity) it.next();
            } else {
                throw new ModelIntegrityException(
                        "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens,
                        null);
            }

        } catch (ObjectNotFoundException mex) {
            SystemLog.getInstance().logError(this, thisMethod,
                    mex.getMessageId());
            throw new ModelIntegrityException(
                    "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens,
                    mex);

        } catch (java.lang.InstantiationException ex) {
            // Traced at DEBUG_MIN before being wrapped, so the original exception is visible in
            // the trace.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ModelIntegrityException(
                    "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, ex);

        }

        return organizationEntity;
    }

	// JLOG
    private static PDLogger trace;

    static {
        // This runs first so that the aspect's trace logger is set before any traced method of
        // this class runs.
        SystemRoleEntityEntryExit.initTraceLogger();

        // Register the Profile for the SystemRole
        ProfileLocator.registerProfile(new ObjectProfile("SystemRole", // ID
                SystemRole.PROFILE_NAME, // Name (EntityInfo ID)
                "erSystemRole", // Class (objectclass)
                "errolename", // Attribute
                new HashMap(0), "errolename"));

        trace = JLogUtil.getTraceLogger(SystemRoleEntity.class);
    }
}
