package com.ibm.itim.dataservices.model;

import java.util.Collection;

/**
 * A Relationship defines how directory objects are related to a subject
 * directory object entity.
 */
public interface Relationship {

   /**
    * Sets the subject to which this Relationship is attached.
    * @param subject Directory object entity to which this Relationship is attached.  
    */
   public void setSubject(DirectoryObjectEntity subject);

   /**
    * This method returns the {@link Collection} of all directory object related objects participating in the defined relationship.
    * Note that this method is used to find all
    * directory objects that are related to the subject object as a whole;
    * {@link #doesParticipate(DirectoryObjectEntity)} can be used to determine if a specific
    * object participates in the relationship or not.
    * 
    * @return A Collection of all directory object related objects participating in this relationship.
    * @throws ModelIntegrityException
    * @throws ModelCommunicationException
    */
   public Collection evaluate() throws ModelIntegrityException,
         ModelCommunicationException;

   /**
    * This method returns the Collection of all DirectoryObjectReference related objects participating in the defined relationship.
    * Similar to {@link #evaluate()} except for the
    * return type of the method.
    * 
    * @return A Collection of all Directory Object Reference participating in this relationship.
    * @throws ModelIntegrityException
    * @throws ModelCommunicationException
    */
   public Collection evaluateReferences()
         throws ModelIntegrityException, ModelCommunicationException;

   /**
    * Determines if the supplied relatedObject participates in this relationship.
    * 
    * @param relatedObject -
    *           the object to check for membership in the relationship.
    * @return true if relatedObject does participate in this relationship.
    * @throws ModelIntegrityException
    * @throws ModelCommunicationException
    */
   public boolean doesParticipate(DirectoryObjectEntity relatedObject)
         throws ModelIntegrityException, ModelCommunicationException;
}
