/*
 * Decides, for one system user, which directory entities a Permission lets that user act on, and
 * remembers the rights it finds for each parent container, custom class and relationship so that
 * later targets can reuse them. Both public entry points store the permission in a field and then
 * pass each target to the private per-target check. That check either answers from the rights
 * cache or asks AccessAuthority for class and attribute operations and records the answer.
 * Permitted targets accumulate in results and most refused ones in nonResults; both collections
 * persist across calls until flush or the single-target check clears them. An administrator skips
 * every check.
 */
package com.ibm.itim.authorization;

import com.ibm.itim.dataservices.model.AttributeRight;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ACICache implements Serializable
{
	private static SystemLog log = SystemLog.getInstance();
	/**
	 * Transient, so it is null after deserialization; the per-target check builds it from
	 * modelWalker on first use.
	 */
	private transient AccessAuthority accessAuthority;
	private SystemUserEntity systemUser;
	/**
	 * Rights cache from a TargetSet key (parent container, custom class, relationship name) to the
	 * AccessResults holding the operations AccessAuthority returned.
	 */
	private Map accessRights;
	/**
	 * Targets found permitted. Every per-target check appends to it. retainAccessible replaces it
	 * when it has targets to check, and the public checkPermission and flush clear it.
	 */
	public Collection results = new Vector();
	/**
	 * Targets refused by a full rights check; replaced with an empty Vector at each
	 * checkPermissions run and exposed through nonResultReturn.
	 */
	private Collection nonResults = new Vector();
	/**
	 * When true, both public checks grant without consulting the cache or AccessAuthority.
	 */
	private boolean isAdmin = false;
	/**
	 * Passed to AccessAuthority so that parent and relationship lookups made during checks share
	 * the same soft-reference caches.
	 */
	private CachedRelationshipResolver modelWalker = new CachedRelationshipResolver();
	/**
	 * Permission of the call in progress. checkAccessRights and cachedResult read its attribute
	 * rights, so the public methods must set it before any per-target check runs.
	 */
	private Permission permission; 

	public ACICache(SystemUserEntity user) {
		systemUser = user;
		accessRights = new HashMap();
		try {
			isAdmin = systemUser.isSystemAdmin();
		} catch (ModelException e) {
			// On failure isAdmin stays false, so the user gets the normal per-target checks.
			log.logError("Could not determine if user is administrator", e);
		}
	}
	
	/**
	 * Returns the members of col the user may act on with permission. A null or empty col, or a
	 * permission with no class rights, returns results as it already stands.
	 */
	public Collection retainAccessible(Collection col, Permission permission)
	{
		this.permission = permission;
		String classOp = null;
		if (col != null && col.size() > 0)
		{
			Collection classOperations = permission.getClassRights();
			if (classOperations == null || classOperations.size() < 1) {
				return results;
			}
			else
			{
				// Only the first class operation is tested here, whereas the single-target check
				// loops over all of them.
				classOp =  (String) classOperations.iterator().next();
			}
			// Starts a fresh collection so that permitted targets from earlier calls are not
			// returned again.
			results = new Vector();
			// For an administrator checkPermissions hands back col itself, so results then is the
			// caller's own collection.
			results = checkPermissions(col, classOp);
		}
		return results;
	}

	/**
	 * Checks target once per class right of the permission; each pass adds target to results.
	 * Returns true when results is non-empty afterwards. Example: with rights read and modify, if
	 * only read passes, target is added once and the result is true.
	 */
	public boolean checkPermission(DirectoryObjectEntity target, Permission permission)
	{
		boolean result = false;
		this.permission = permission;
		// An administrator is granted without touching either result collection.
		if (isAdmin) {
			return true;
		}
		for (Iterator it = permission.getClassRights().iterator(); it.hasNext(); ) {
			String classOp =  (String) it.next();
			checkPermission(target, classOp);
		}
		if (results.size() > 0) {
			result = true;
		}
		// Both collections are emptied after each single-target check, which also discards
		// whatever an earlier retainAccessible left in them.
		results.clear();
		nonResults.clear();
		return result;
	}
	
	/**
	 * Empties the rights cache, both result collections and the resolver's parent and relationship
	 * caches, so the next check reads everything afresh.
	 */
	public void flush()
	{
		accessRights.clear();
		results.clear();
		nonResults.clear();
		modelWalker.clear();
	}

	/**
	 * Passes each target of col with one class operation to the per-target check; results fills as
	 * a side effect and is returned.
	 */
	private Collection  checkPermissions(Collection col, String classOp) {
		// Replaced on each run, so nonResultReturn reports only this run's refusals.
		nonResults = new Vector();
		if (isAdmin) {
			return col;
		}
		else
		{
			for (Iterator iterator = col.iterator(); iterator.hasNext();) {
				DirectoryObjectEntity target = (DirectoryObjectEntity) iterator.next();
				checkPermission(target, classOp);
			}
		}
		return results;
	}

	/**
	 * Checks one target for one class operation and adds it to results when allowed. Any exception
	 * is logged and counts as a refusal.
	 */
	private boolean checkPermission(DirectoryObjectEntity target, String classOp) {
        boolean result = false;
		try 
		{
			// accessAuthority is transient, so it is rebuilt here on first use and after
			// deserialization.
			if (accessAuthority == null) {
				accessAuthority = new AccessAuthority(modelWalker);
			}
			DirectoryObjectEntity currentParent = modelWalker.getParent(target);
			String customClass = getCustomClassName(target);
			// The probe key has an empty capacity. A hit leads to the relationship-specific lookup
			// below; a miss goes straight to the full check.
			if (isCached(currentParent, customClass)) 
			{
				// The user's relationship to the parent is tried first, then to the target itself;
				// with no relationship at all the cache is not used.
				String relatedAs = resolveRelationship(systemUser, currentParent);
				if (relatedAs == null) {
					relatedAs = resolveRelationship(systemUser, target);
				}
				if (relatedAs != null && cachedResult(currentParent, customClass, classOp, relatedAs)) 
				{
					results.add(target);
					result = true;
				}
				else 
				{
					// A refusal from the cache is decided again by the full check, which also
					// stores a new cache entry.
					result = checkAccessRights(systemUser, currentParent, target, customClass, classOp);
				}
			}
			else 
			{
				result = checkAccessRights(systemUser, currentParent, target, customClass, classOp);
			}
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
		return result;
	}
	
	
	/**
	 * Asks AccessAuthority for the class operations, and also for the attribute operations when
	 * the permission names attribute rights. It stores them in the cache under (parent, custom
	 * class, relationship) and then decides the target. On success it adds target to results and
	 * returns true.
	 */
	private boolean checkAccessRights(
		SystemUserEntity systemUser, 
		DirectoryObjectEntity currentParent, 
		DirectoryObjectEntity target, 
		String customClass,
		String classOp) 
	throws 
		ModelCommunicationException, 
		ObjectNotFoundException, 
		ModelIntegrityException 
	{
		boolean result = false;
		Collection classOps = accessAuthority.getOperationsAllowedForClass(systemUser, target);
		Map attributeRights = null;
		boolean attributeRightsToCheck = false;
		// Attribute operations are fetched only when the permission asks about attributes; an
		// empty answer means only the class operation is checked.
		if (permission.getAttributeRights() != null && permission.getAttributeRights().size() > 0) 
		{
			attributeRights = accessAuthority.getOperationsAllowedForAttributes(systemUser, target);
			if (attributeRights.size() > 0) {
				attributeRightsToCheck = true;
			}
		}
		// The relationship is resolved target first, then parent, which is the reverse of the
		// order used for the cache probe.
		String capacity = resolveRelationship(systemUser, target);
		if (capacity == null) {
			capacity = resolveRelationship(systemUser, currentParent);
		}
		// A null capacity becomes an empty string inside TargetSet.
		TargetSet targetSet = new TargetSet(currentParent, customClass, capacity);
		// Without attribute rights to compare, the class operation alone decides.
		if (!attributeRightsToCheck) 
		{
			updateCache(targetSet, classOps);
			if (classOps.contains(classOp)) 
			{
				result = true;
				results.add(target);
			}
			else {
				nonResults.add(target);
			}
		}
		else 
		{
			boolean attributeRightsAreAllowed = false;
			updateCache(targetSet, classOps, attributeRights);
			// If the class operation is not allowed here, target goes into neither results nor
			// nonResults.
			if (classOps.contains(classOp)) 
			{
				Collection attrRights = permission.getAttributeRights();
				// A missing attribute sets the flag false and ends the scan of that right's
				// attributes. A present attribute whose allowed operations contain the requested
				// ones sets the flag true, and any other attribute leaves it unchanged. The flag's
				// final value decides the target.
				for (Iterator it = attrRights.iterator(); it.hasNext();) {
					AttributeRight ar = (AttributeRight) it.next();
					for (Iterator iterator = ar.getAttributes().iterator(); iterator.hasNext();) 
					{
						String attrName = (String) iterator.next();
						String opsToCheck = ar.getOperations();
						String opsAllowed = (String) attributeRights.get(attrName);
						if (!attributeRights.containsKey(attrName)) {
							attributeRightsAreAllowed = false;
							break;
						}
						else {
							// This is a substring test on the operation strings: allowed "rwc"
							// contains requested "rw" at index 0 and passes, while requested "wr"
							// gives -1.
							if (opsAllowed.indexOf(opsToCheck) != -1) {
								attributeRightsAreAllowed = true;
							}
						}
						
					}
				}
				if (attributeRightsAreAllowed)
				{
					result = true;
					results.add(target);
				}
				else 
				{
					nonResults.add(target);
				}
			}
		}
		return result;
	}

	
	/**
	 * Returns the entities that were not able to be viewed.
	 */
	public Collection nonResultReturn()
	{
		// Refers to the collection filled by the latest checkPermissions run; the public
		// checkPermission and flush clear it.
		return nonResults;
	}
	
	/**
	 * Finds how the user's owner entity relates to entity and returns the relationship name.
	 * Returns null when there is no relationship or the owner cannot be read.
	 */
	private String resolveRelationship(SystemUserEntity systemUser, DirectoryObjectEntity entity) 
	{
		try 
		{
			DirectoryObjectEntity participant = systemUser.getOwner();
			return getRelationship(participant, entity);
		} catch (ModelCommunicationException mce) {
			SystemLog.getInstance().logError(this, mce.getMessage(), mce);
		} catch (ModelIntegrityException mie) {
			SystemLog.getInstance().logError(this, mie.getMessage(), mie);	
		}
		return null;
	}

    /**
     * Determine if two <code>DirectoryObjectEntity</code> entities have a matching relationship.
     * 
     * @param participant to test for a matching relationship.
     * @param target participant to test for a matching relationship.
     * @return<code>String</code> that describes the relationship between the participants or null
     * if there is none.
     */
	public String getRelationship(DirectoryObjectEntity participant, DirectoryObjectEntity target) 
	{
		log.logDebug(this, new StringBuffer().append("getRelationship on ").append(participant.getDistinguishedName()).append(" to ").append(target.getDistinguishedName()).toString());
		String result = null;
		try 
		{
			// Relationships are tried in the order the target reports them, and the first one in
			// which participant takes part wins.
			Collection relationNames = target.getSupportedRelationships();
			for (Iterator it = relationNames.iterator(); it.hasNext();) {
			  try 
			  {
				String relationName = (String) it.next();
			 	// modelWalker may return a shared Relationship instance rebound to target, so it
			 	// is tested at once.
			 	Relationship relationship = modelWalker.getRelationship(target, relationName);
				if (relationship.doesParticipate(participant)) 
				{
					result = relationName;
					break;
				}
			   }
			  catch (ModelCommunicationException mce)
			  {
			  	// A communication failure on one relationship is logged and the next relationship
			  	// is tried.
			  	log.logError(this, mce.getMessage(), mce);
			  }
			}
		} catch (ObjectNotFoundException onfe) {
			// Not-found and integrity failures end the search, and null is returned.
			log.logError(this, onfe.getMessage(), onfe);
		} catch (ModelIntegrityException mie) {
			log.logError(this, mie.getMessage(), mie);
		}
		return result;
	}

	/**
	 * Probes the cache with a key whose capacity is empty.
	 */
	private boolean isCached(DirectoryObjectEntity parent, String customClass) 
	{
		TargetSet newTargetSet = new TargetSet(parent, customClass, null);
		return isCached(newTargetSet);
	}

	private boolean isCached(TargetSet targetSet) {
		return accessRights.containsKey(targetSet);
	}

	/**
	 * Scans every cached key with TargetSet.equals, which compares container DN, custom class and
	 * relationship name, and asks each matching entry whether the operations are allowed. If
	 * several keys match, the last one visited decides.
	 */
	private boolean cachedResult(DirectoryObjectEntity parent, String customClass, String classOp, String principal) 
	{
		boolean retVal = false;
		TargetSet newTargetSet = new TargetSet(parent, customClass, principal);
		Set keySet = accessRights.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();)
		{
			TargetSet cachedTargetSet = (TargetSet) it.next();
			// With attribute rights, the class operation and every attribute right must all pass.
			if (permission.getAttributeRights().size() > 0) 
			{
				if (cachedTargetSet.equals(newTargetSet))
				{
					AccessResults result = (AccessResults) accessRights.get(cachedTargetSet);
					retVal = result.isAllowed(classOp, permission.getAttributeRights());
				}
			}
			else 
			{
				// Without attribute rights, a cached answer is not used for the "self"
				// relationship, so such targets go to the full check.
				if (cachedTargetSet.equals(newTargetSet) && !principal.equals("self"))
				{
					AccessResults result = (AccessResults) accessRights.get(cachedTargetSet);
					retVal = result.isAllowed(classOp);		
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns the class operations of the first cached key equal to targetSet, or an empty Vector
	 * when none matches.
	 */
	private Collection getCachedClassOps(TargetSet targetSet)
	{
		Set keySet = accessRights.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();)
		{
			 TargetSet cachedTargetSet = (TargetSet) it.next();
			 if (cachedTargetSet.equals(targetSet))
			 {
			 	AccessResults result = (AccessResults) accessRights.get(cachedTargetSet);
			 	return result.classOps;
			 }
		}
		return new Vector();
	}

	/**
	 * Stores the class operations under targetSet with no attribute operations; the overload below
	 * also keeps the attribute map.
	 */
	private void updateCache(TargetSet targetSet, Collection classOps) {
		accessRights.put(targetSet, new AccessResults(classOps));
	}

	private void updateCache(TargetSet targetSet, Collection classOps, Map attributeRights) {
		accessRights.put(targetSet, new AccessResults(classOps, attributeRights));
	}

	/**
	 * Returns the target profile's custom class, or an empty string when the profile cannot be
	 * read.
	 */
	private String getCustomClassName(DirectoryObjectEntity target) {
		String targetClass = "";
		try 
		{
			targetClass = target.getProfile().getCustomClass();
		} catch (ModelCommunicationException mce) {
			SystemLog.getInstance().logError(this, mce.getMessage(), mce);
		} catch (ObjectNotFoundException onfe) {
			SystemLog.getInstance().logError(this, onfe.getMessage(), onfe);
		}
		return targetClass;
	}

	/**
	 * Cache key made of the parent container, the target's custom class and the user's
	 * relationship name (capacity). equals(TargetSet) compares the container by distinguished
	 * name, the class ignoring case and the capacity exactly. For example, equal parent DNs,
	 * "Person" against "person" and "manager" on both sides match.
	 */
	private class TargetSet implements Serializable
	{
		private DirectoryObjectEntity parent;
		private String customClass;
		/**
		 * The constructor keeps this default for null or empty input, so capacity is never null.
		 */
		private String capacity = "";

		public TargetSet(DirectoryObjectEntity parent, String customClass, String capacity)
		{
			this.parent = parent;
			this.customClass = customClass;
			if (capacity != null && !capacity.equals("")) {
				this.capacity = capacity;
			}
		}

		public boolean equals(TargetSet targetSet)
		{
			boolean result = false;
			DistinguishedName thisDN = parent.getDistinguishedName();
			DistinguishedName compareDN = targetSet.parent.getDistinguishedName();
			if (thisDN.equals(compareDN) && customClass.equalsIgnoreCase(targetSet.customClass))
			{
				result = true;
				if (capacity != null && targetSet.capacity != null) {
					if (!capacity.equals(targetSet.capacity)) {
						result = false;
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Cached answer for one TargetSet: the allowed class operations and, when attribute rights
	 * were checked, a map from attribute name to its allowed operations string.
	 */
	private class AccessResults implements Serializable
	{
		public Collection classOps;
		public Map attributeRights;
		
		public AccessResults (Collection classOps)
		{
			this.classOps = classOps;
		}
		
		public AccessResults(Collection classOps, Map attributeRights) {
			this.classOps = classOps;
			this.attributeRights = attributeRights;
		}
		
		public boolean isAllowed(String classOp) {
			return classOps.contains(classOp);
		}
		
		
		/**
		 * True when classOp is allowed and every AttributeRight passes; the loop stops at the
		 * first failing right. An empty collection leaves the class-operation result unchanged.
		 */
		public boolean isAllowed(String classOp, Collection attributeRights)
		{
			boolean result = false;
			result = isAllowed(classOp);
			if (result)
			{
				for (Iterator it = attributeRights.iterator(); it.hasNext();) {
					if (!isAllowed((AttributeRight) it.next())) {
						result = false;
						break;
					}
					else {
						result = true;
					}
				}
			}
			return result;
		}
		

		/**
		 * True when each named attribute has cached operations containing the requested operations
		 * string. A missing attribute or a non-matching string fails at once, and a right with no
		 * attributes passes.
		 */
		public boolean isAllowed(AttributeRight ar) 
		{
			boolean result = true;
			Collection attributes = ar.getAttributes();
			String opsToCheck = ar.getOperations();
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				String attrName = (String) it.next();
				String cachedOps = (String) attributeRights.get(attrName);
				if (cachedOps == null) {
					result = false;
					break;
				}
				else
				{
					if (cachedOps.indexOf(opsToCheck) == -1) {
						result = false;
						break;
					}
					else {
						result = true;
					}
				}
			}
			return result;
		}
	}

}
