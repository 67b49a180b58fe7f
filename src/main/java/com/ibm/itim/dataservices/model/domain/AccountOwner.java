package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 *  Represents the owner of an account.
 */
public class AccountOwner
    implements Relationship
{
    /**
     * Set by setSubject. Every other method assumes setSubject has already been called.
     */
    private AccountEntity entity;

    /**
     *
     * @see Relationship#setSubject
     *
     * @exception IllegalArgumentException If the subject is not an AccountEntity.
     */
    public void setSubject(DirectoryObjectEntity entity)
    {
        // This also rejects null, because instanceof is false for null.
        if (!(entity instanceof AccountEntity))
        {
            throw new IllegalArgumentException(
                "Relationship subject must be an AccountEntity");
        }
        this.entity = (AccountEntity) entity;
    }

    /**
     *
     * @see Relationship#evaluateReferences
     *
     * @exception ModelCommunicationException          The owner reference is not of type DN, or communication failed.
     * @exception ModelIntegrityException  The required account value object is null, or no owner is in the referenced DN.
     */
    public Collection evaluateReferences()
        throws com.ibm.itim.dataservices.model.ModelIntegrityException, 
               com.ibm.itim.dataservices.model.ModelCommunicationException
    {
        DistinguishedName entityDN = entity.getDistinguishedName();
        // The message tokens use the DN when there is one, and otherwise the object's name.
        Object[] tokens = { "owner", (entityDN != null) ? entityDN.toString() : entity.getDirectoryObject().getName() };
 
        DirectoryObject dirObj = entity.getDirectoryObject();

        AttributeValue value = dirObj.getAttribute( "owner" );
        // A missing owner is an integrity error here, while evaluate returns an empty collection
        // and doesParticipate returns false.
        if ( value == null )
        {
            throw new ModelIntegrityException( 
                "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                tokens, null);
        }
        
        Collection result = new ArrayList(1);
        // Only a single owner value is read, so the result holds at most one DN.
        result.add( new DistinguishedName( value.getString() ) );
        
        return result;
    }

    /**
     *
     * @see Relationship#evaluate
     *
     * @exception ModelCommunicationException          The owner reference is not of type DN, or communication failed.
     * @exception ModelIntegrityException  The required account value object is null, or no owner is in the referenced DN.
     */
    public Collection evaluate()
        throws ModelIntegrityException, 
               ModelCommunicationException
    {
        DistinguishedName entityDN = entity.getDistinguishedName();
        Object[] tokens = { "owner", (entityDN != null) ? entityDN.toString() : entity.getDirectoryObject().getName() };
        
        DirectoryObject dirObj = entity.getDirectoryObject();
        AttributeValue value = dirObj.getAttribute("owner");
        // An account with no owner yields an empty collection, not an error.
        if ( value == null )
        {
            return ( new Vector(0) );
        }
        
        Collection rtnCol = new Vector(1);
       
        DistinguishedName personDN = new DistinguishedName(value.getString());
        PersonSearch dirSearch = new PersonSearch();
        
        try
        {
            // The owner DN must resolve to a person. A DN that finds nothing becomes an integrity
            // error carrying the relationship tokens.
            rtnCol.add(dirSearch.lookup(personDN));
            return rtnCol;
        }
        catch (ObjectNotFoundException ex)
        {
            throw new ModelIntegrityException( 
                "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                tokens, null );
        }

    }

    /**
     * 
     * @exception ModelCommunicationException
     * @exception ModelIntegrityException
     */
    public boolean doesParticipate(DirectoryObjectEntity participant)
        throws ModelIntegrityException,
               ModelCommunicationException
    {
        DirectoryObject dirObj = entity.getDirectoryObject();
        AttributeValue value = dirObj.getAttribute("owner");
        
        if (value == null)
        {
            return false;
        }
        
        DistinguishedName personDN = new DistinguishedName(value.getString());
        DistinguishedName participateDN = participant.getDistinguishedName();
        
        // Only the DNs are compared, and the participant's type is not checked.
        return (personDN.equals(participateDN));
    }
}
