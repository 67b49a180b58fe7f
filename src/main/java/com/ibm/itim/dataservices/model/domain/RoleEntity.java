/*
 * Wraps a role directory entry and answers two questions about it: who its members are, found by a
 * person search on the role's DN, and which organization owns it, found through the "organization"
 * relationship. The static initializer builds the AspectJ static join points, sets up trace
 * loggers through RoleEntityEntryExit, and registers the Role object profile with ProfileLocator.
 * Each traced method builds a join point and runs the aspect's before advice. It runs the
 * after-returning advice only when ajc$if_1190 returns true, and only on normal return, so a
 * thrown exception gets no exit trace.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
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
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Instances of this class provide various methods which access a role in the underlying directory.
 * <p>
 * Trace is inserted via the RoleEntityEntryExit aspect.
 */
public class RoleEntity extends DirectoryObjectEntity {
	// Name of the organization relationship
	public static final String ORGANIZATION = "organization";

	// DataService trace declaration
	private static PDLogger trace;

	// Cached class reference used to create the trace logger
	static Class roleEntityClass;

	// Trace logger managed by the RoleEntityEntryExit aspect
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$__TRC;

	// Static join points for the traced methods
	private static final JoinPoint.StaticPart tjpGetMembers;
	private static final JoinPoint.StaticPart tjpGetMembersWithAttributes;
	private static final JoinPoint.StaticPart tjpGetOrganization;
	private static final JoinPoint.StaticPart tjpLoadClass;

	static {
		// Any throwable from this block leaves the class initializer, so a failed profile
		// registration or logger setup makes RoleEntity unusable.
		try {
			Factory factory = new Factory("RoleEntity.java", Class.forName("com.ibm.itim.dataservices.model.domain.RoleEntity"));
			tjpGetMembers = factory.makeSJP("method-execution", factory.makeMethodSig("1-getMembers-com.ibm.itim.dataservices.model.domain.RoleEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:-java.util.Collection-"), 80);
			tjpGetMembersWithAttributes = factory.makeSJP("method-execution", factory.makeMethodSig("1-getMembers-com.ibm.itim.dataservices.model.domain.RoleEntity-java.util.Collection:-returnAttributes:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:-java.util.Collection-"), 99);
			tjpGetOrganization = factory.makeSJP("method-execution", factory.makeMethodSig("1-getOrganization-com.ibm.itim.dataservices.model.domain.RoleEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:-com.ibm.itim.dataservices.model.domain.OrganizationEntity-"), 150);
			// This must be assigned before the loadClass call later in this block, because
			// loadClass passes tjpLoadClass to Factory.makeJP.
			tjpLoadClass = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.dataservices.model.domain.RoleEntity-java.lang.String:-x0:--java.lang.Class-"), 39);

			// Intialize the aspect trace variable
			RoleEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC();
			// Initialize a class variable for tracing.
			trace = JLogUtil.getTraceLogger(roleEntityClass == null
					? (roleEntityClass = loadClass("com.ibm.itim.dataservices.model.domain.RoleEntity"))
					: roleEntityClass);

			// register the profile
			ProfileLocator.registerProfile(new ObjectProfile("Role", Role.PROFILE_NAME, "erRole", Role.ROLE_ATTR_NAME, new HashMap(), Role.ROLE_ATTR_NAME));
		}
		catch (Throwable thrown) {
			// rethrow$ never returns; the throw keyword only satisfies flow analysis, and the
			// original throwable propagates unwrapped.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Constructor
	 */
	public RoleEntity(Role role) {
		// The profile lookup is scoped to the tenant DN that the naming authority derives from the
		// role's own DN, so the DIT layout must already be available.
		super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance().getLayout().getNamingAuthority().getTenantDN(role.getDistinguishedName()), role.getProfileName()), role);
	}

	/**
	 * Get the members of this role.
	 * 
	 * @return all PersonEntities in this role.
	 */
	public Collection getMembers() throws ModelCommunicationException, ModelIntegrityException {
		JoinPoint point = Factory.makeJP(tjpGetMembers, this, this);
		RoleEntityEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$1$cd102c33(point);
		// Null means no attribute restriction, so this overload returns members with their default
		// attributes and also produces its own entry and exit trace.
		Collection members = getMembers(null);
		if (RoleEntityEntryExit.ajc$if_1190()) {
			RoleEntityEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$2$c29bdfb4(members, tjpGetMembers);
		}
		return members;
	}

	/**
	 * Get the members of this role.
	 * 
	 * @param returnAttributes
	 *            The String attribute names to return.
	 * 
	 * @return all PersonEntities in this role. The attributes of the PersonEntities will
	 * only include the attributes specified.
	 */
	public Collection getMembers(Collection returnAttributes) throws ModelCommunicationException, ModelIntegrityException {
		JoinPoint point = Factory.makeJP(tjpGetMembersWithAttributes, this, this, returnAttributes);
		RoleEntityEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$1$cd102c33(point);
		SystemLog.getInstance().logDebug(this, "Entered RoleEntity.getMembers(Collection)");

		// This is built before the try so both error paths below can report the relationship name
		// and role DN; getDistinguishedName is therefore called even on success.
		java.lang.Object[] tokens = new Object[] { "members", getDistinguishedName().toString() };
		String thisMethod = "getMembers";
		Collection result = null;
		SearchResults members = null;

		try {
			DistinguishedName roleDN = getDistinguishedName();

			PersonSearch personSearch = new PersonSearch();

			SearchParameters searchParams = new SearchParameters();

			// An empty collection is treated like null, leaving the search's attribute list unset
			// rather than requesting no attributes.
			if (returnAttributes != null && !returnAttributes.isEmpty()) {
				searchParams.setAttributes(returnAttributes);
			}

			members = personSearch.searchByRole(roleDN, searchParams);

			// A role with no members yields an empty Vector, not null.
			result = new Vector();

			for (SearchResultsIterator it = members.iterator(); it.hasNext();) {
				// The cast assumes the person search returns only PersonEntity objects; any other
				// type raises ClassCastException.
				PersonEntity person = (PersonEntity) it.next();
				result.add(person);
			}

		}
		catch (ObjectNotFoundException ex) {
			// A missing role is logged by message id, then reported to the caller as a
			// RELATIONSHIP_NOT_FOUND integrity error.
			SystemLog.getInstance().logError(this, thisMethod, ex.getMessageId());
			throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
		}
		catch (PartialResultsException pre) {
			// Partial search results are not returned; the caller gets a communication error
			// instead.
			throw new ModelCommunicationException(pre.getMessage(), pre);
		}
		finally {
			if (members != null) {
				// This runs on success and failure alike; members is still null here if
				// searchByRole threw.
				members.close();
			}
		}
		if (RoleEntityEntryExit.ajc$if_1190()) {
			RoleEntityEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$2$c29bdfb4(result, tjpGetMembersWithAttributes);
		}
		return result;
	}

	/**
	 * Get the organization that owns this role.
	 * 
	 * @return the organization to which this role belongs.
	 */
	public OrganizationEntity getOrganization() throws ModelCommunicationException, ModelIntegrityException {
		JoinPoint point = Factory.makeJP(tjpGetOrganization, this, this);
		RoleEntityEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$1$cd102c33(point);
		java.lang.Object[] tokens = new Object[] { ORGANIZATION, getDistinguishedName().toString() };
		String methodName = "getOrganization";
		OrganizationEntity entity;
		try {
            // getRelationship may throw InstantiationException, which is caught below and mapped
            // to the same RELATIONSHIP_NOT_FOUND error.
            Relationship rel = getRelationship(ORGANIZATION);
            Collection col = rel.evaluate();
            Iterator it = col.iterator();
            // Only the first evaluated element is used; any further organizations are ignored.
            if (it.hasNext()) {
                entity = (OrganizationEntity) it.next();
            } else {
                // This exception is thrown inside the try but matches neither catch clause, so it
                // propagates unchanged.
                throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
            }
        }
        catch (ObjectNotFoundException ex) {
            SystemLog.getInstance().logError(this, methodName, ex.getMessageId());
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
        catch (InstantiationException ex) {
            // Unlike the not-found case, this failure is recorded through the class trace logger
            // at DEBUG_MIN rather than the system log.
            trace.exception(Level.DEBUG_MIN, this, methodName, ex);
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
		if (RoleEntityEntryExit.ajc$if_1190()) {
			RoleEntityEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$2$c29bdfb4(entity, tjpGetOrganization);
		}
		return entity;
	}

	/**
	 * A simple wrapper to avoid checked exceptions.
	 */
	static Class loadClass(String className) {
		// loadClass is static, so the join point has null this and target, and the class name is
		// its only argument.
		JoinPoint point = Factory.makeJP(tjpLoadClass, null, null, className);
		RoleEntityEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$1$cd102c33(point);
		Class loaded;
		try {
			loaded = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// This turns the checked exception into an Error, so callers such as the static
			// initializer need no catch clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (RoleEntityEntryExit.ajc$if_1190()) {
			RoleEntityEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$2$c29bdfb4(loaded, tjpLoadClass);
		}
		return loaded;
	}

	/**
	 * Rethrows any throwable unchanged, including checked ones.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so no checked exception must be
		// declared; the erased cast does no runtime check, and the original object is thrown as
		// is.
		throw (T) thrown;
	}

} // End of RoleEntity class
