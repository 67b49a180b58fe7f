/*
 * Resolves parents and named relationships of directory entities and caches them through soft
 * references, so the cached objects can be reclaimed under memory pressure. entityCache maps a
 * distinguished name to a parent entity. relationshipCache maps a relationship class from the
 * model metadata to one Relationship instance; that instance is reused by every entity resolving
 * to that class and is rebound to the caller's entity with setSubject. clear empties both maps,
 * and updateEntityCache lets the access control list swap in a reloaded entity.
 */
package com.ibm.itim.authorization;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelMetaData;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CachedRelationshipResolver implements RelationshipResolver,
		Serializable {

	private static SystemLog log = SystemLog.getInstance();

	/**
	 * Maps a DN to a SoftReference of the entity; a cleared reference is treated as a miss.
	 */
	private Map entityCache = new HashMap();

	/**
	 * Maps a relationship class to a SoftReference of a Relationship instance shared across
	 * subjects.
	 */
	private Map relationshipCache = new HashMap();

	public void clear() {
		this.entityCache.clear();
		this.relationshipCache.clear();
	}

	public DirectoryObjectEntity getParent(DirectoryObjectEntity entity)
			throws ModelIntegrityException, ModelCommunicationException {

		DirectoryObjectEntity result = null;

		// Without a parent relationship the result is null.
		Relationship parent = getRelationship(entity, "parent");

		if (parent != null) {

			Collection parentDNCollection = parent.evaluateReferences();
			// Only the first referenced DN is used for the cache lookup.
			if (parentDNCollection != null && parentDNCollection.size() > 0) {
				DistinguishedName parentDN = (DistinguishedName) parentDNCollection
						.iterator().next();
				SoftReference ref = (SoftReference) entityCache.get(parentDN);
				if (ref != null) {
					result = (DirectoryObjectEntity) ref.get();
				}
			}

			// On a miss the entity is asked directly, and the parent is cached under its own DN.
			if (result == null) {
				result = entity.getParent();
				if (result != null) {
					entityCache.put(result.getDistinguishedName(),
							new SoftReference(result));
				}
			}
		}

		return result;
	}

	/**
	 * Replaces an entry only when that DN is already cached, so this never adds new entries.
	 */
	public void updateEntityCache(DirectoryObjectEntity entity) {

		if (entity != null 
				&& entityCache.containsKey(entity.getDistinguishedName())) {
			// if the entity is already cached we should replace with fresh
			// instance
			entityCache.put(entity.getDistinguishedName(), new SoftReference(
					entity));
		}
	}

	public Collection getRelated(DirectoryObjectEntity entity,
			String relationshipName) throws ModelIntegrityException,
			ModelCommunicationException {

		Relationship relationship = getRelationship(entity, relationshipName);

		// Evaluates the relationship for the entity just set as its subject.
		return relationship.evaluate();
	}

	public Relationship getRelationship(DirectoryObjectEntity entity,
			String relationship) throws ModelIntegrityException,
			ModelCommunicationException {

		Relationship result = null;

		try {

			Class relClass = ModelMetaData.getInstance().getRelationship(
					entity.getClass(), relationship);

			SoftReference ref = (SoftReference) relationshipCache
					.get(relClass);
			if (ref != null)
				result = (Relationship) ref.get();

			if (result == null) {
				result = entity.getRelationship(relationship);
				relationshipCache.put(relClass, new SoftReference(result));
			}

			// The cached instance is shared, so the subject is set on every call; a returned
			// Relationship is rebound by the next call that maps to the same class.
			result.setSubject(entity);

		} catch (ObjectNotFoundException e) {
			// Lookup failures are rethrown as ModelCommunicationException with a message key.
			throw new ModelCommunicationException(
					"com.ibm.itim.dataservices.OBJECT_NOT_FOUND", e);
		} catch (InstantiationException e) {
			throw new ModelCommunicationException(
					"com.ibm.itim.dataservices.CREATE_ERROR", e);
		}

		return result;
	}

}
