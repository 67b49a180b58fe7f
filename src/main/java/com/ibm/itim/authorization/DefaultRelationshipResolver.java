/*
 * Implements RelationshipResolver by reading the parent and the named relationships directly from
 * the entity itself. When a relationship cannot be found or cannot be created, the error is
 * rethrown as ModelCommunicationException with the relationship name and the original cause.
 * Callers therefore only handle the two model exceptions the interface declares.
 */
package com.ibm.itim.authorization;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.Collection;

public class DefaultRelationshipResolver implements RelationshipResolver {

	/* (non-Javadoc)
	 * @see com.ibm.itim.authorization.RelationshipResolver#getParent(com.ibm.itim.dataservices.model.DirectoryObjectEntity)
	 */
	public DirectoryObjectEntity getParent(DirectoryObjectEntity entity)
			throws ModelIntegrityException, ModelCommunicationException {
		// No lookup of its own: whatever the entity reports as its parent is returned.
		return entity.getParent();
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.authorization.RelationshipResolver#getRelated(com.ibm.itim.dataservices.model.DirectoryObjectEntity, java.lang.String)
	 */
	public Collection getRelated(DirectoryObjectEntity entity, String relationshipName)
			throws ModelIntegrityException, ModelCommunicationException {
		Collection result = null;
		try {
			// The relationship is looked up by name and then evaluated, so the caller receives the
			// related entities rather than the relationship object.
			Relationship relationship = entity.getRelationship(relationshipName);
			result = relationship.evaluate();
			return result;
		} catch (ObjectNotFoundException e) {
			throw new ModelCommunicationException(
					new StringBuffer("Could not get relationship ").append(relationshipName).toString(),
					e);
		} catch (InstantiationException e) {
			throw new ModelCommunicationException(
					new StringBuffer("Could not create relationship ").append(relationshipName).toString(),
					e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.authorization.RelationshipResolver#getRelationship(com.ibm.itim.dataservices.model.DirectoryObjectEntity, java.lang.String)
	 */
	public Relationship getRelationship(DirectoryObjectEntity entity, String relationship)
			throws ModelIntegrityException, ModelCommunicationException {
		Relationship result = null;
		try {
			// Unlike getRelated, the relationship is returned without being evaluated, leaving the
			// caller to decide when to evaluate it.
			result = entity.getRelationship(relationship);
			return result;
		} catch (ObjectNotFoundException e) {
			throw new ModelCommunicationException(
					new StringBuffer("Could not get relationship ").append(relationship).toString(),
					e);
		} catch (InstantiationException e) {
			throw new ModelCommunicationException(
					new StringBuffer("Could not create relationship ").append(relationship).toString(),
					e);
		}
	}
}
