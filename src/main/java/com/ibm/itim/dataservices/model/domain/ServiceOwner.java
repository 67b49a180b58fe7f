/*
 * Resolves the relationship from a service to its owner, the DN held in the service's owner
 * attribute. setSubject must be called first with a ServiceEntity, because the other methods read
 * the attribute through that entity. evaluateReferences returns only the owner's DN. evaluate
 * looks the person up through PersonSearch. doesParticipate compares the owner DN with a
 * participant's DN. All three treat a missing owner attribute as having no owner rather than as an
 * error.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.Collection;
import java.util.Vector;

/**
 *  Represents the owner of a service: the person named by its owner attribute.
 */
public class ServiceOwner
    implements Relationship
{
    /**
     * Set only by setSubject; until then it is null and the other methods would throw
     * NullPointerException.
     */
    private ServiceEntity entity;

    /**
     * @see Relationship#setSubject
     *
     * @exception IllegalArgumentException If the subject is not a ServiceEntity.
     */
    public void setSubject(DirectoryObjectEntity entity)
    {
        // instanceof is false for null, so a null subject is rejected here as well.
        if (!(entity instanceof ServiceEntity))
        {
            throw new IllegalArgumentException(
                "Relationship subject must be a ServiceEntity");
        }
        this.entity = (ServiceEntity) entity;
    }

    /**
     * @see Relationship#evaluateReferences
     */
    public Collection evaluateReferences()
        throws ModelIntegrityException, ModelCommunicationException
    {
        // Holds zero or one DN, depending on whether the attribute is present.
        Collection result = new Vector(1);
        AttributeValue value = entity.getDirectoryObject().getAttribute("owner");
        if (value != null)
        {
            result.add(new DistinguishedName(value.getString()));
        }
        return result;
    }

    /**
     * @see Relationship#evaluate
     *
     * @exception ModelIntegrityException The owner attribute names no person.
     */
    public Collection evaluate()
        throws ModelIntegrityException, ModelCommunicationException
    {
        AttributeValue value = entity.getDirectoryObject().getAttribute("owner");
        Collection rtnCol = new Vector(1);
        // A service without an owner gives an empty collection, not an integrity error.
        if (value == null)
        {
            return rtnCol;
        }
        try
        {
            // Only a missing person is turned into an integrity error; other exceptions from the
            // lookup pass through unchanged.
            rtnCol.add(new PersonSearch().lookup(new DistinguishedName(value.getString())));
            return rtnCol;
        }
        catch (ObjectNotFoundException ex)
        {
            DistinguishedName entityDN = entity.getDistinguishedName();
            // The message tokens are the attribute name and the service DN. When the entity has no
            // DN yet, the directory object's name is used instead.
            Object[] tokens = { "owner", (entityDN != null) ? entityDN.toString() : entity.getDirectoryObject().getName() };
            throw new ModelIntegrityException(
                "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                tokens, null);
        }
    }

    /**
     * @see Relationship#doesParticipate
     */
    public boolean doesParticipate(DirectoryObjectEntity participant)
        throws ModelIntegrityException, ModelCommunicationException
    {
        AttributeValue value = entity.getDirectoryObject().getAttribute("owner");
        if (value == null)
        {
            return false;
        }
        // Plain DistinguishedName equality, so a participant is matched only by its DN.
        return new DistinguishedName(value.getString()).equals(participant.getDistinguishedName());
    }
}
