/*
 * Declares how authorization code reaches an entity's parent and its named relationships, so the
 * way they are resolved can be swapped out. Each method may throw the model's integrity or
 * communication exceptions.
 */
package com.ibm.itim.authorization;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.Collection;

/**
 * Resolves the parent and the relationships of a directory entity.
 */
public interface RelationshipResolver {

	public DirectoryObjectEntity getParent(DirectoryObjectEntity context) throws ModelIntegrityException, ModelCommunicationException;

	public Collection getRelated(DirectoryObjectEntity context, String relationship) throws ModelIntegrityException, ModelCommunicationException;

	public Relationship getRelationship(DirectoryObjectEntity context, String relationship) throws ModelIntegrityException, ModelCommunicationException;

}
