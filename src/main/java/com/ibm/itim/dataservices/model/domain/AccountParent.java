/*
 * Resolves the parent of an account entity. Parentage is taken from the DN in the "owner"
 * attribute, and the "erservice" attribute is used only when owner is absent. evaluateReferences
 * returns that DN, evaluate looks up the matching Person or Service object, and doesParticipate
 * compares the DN with a given entity. setSubject must be called first, because every other method
 * dereferences the stored entity.
 */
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
 *  Represents the parent of an account.
 */
public class AccountParent
    implements Relationship
{
	/**
	 * Stays null until setSubject succeeds, and each evaluate and doesParticipate call
	 * dereferences it.
	 */
	private AccountEntity entity;

    /**
     * 
     * @see Relationship#setSubject
     * 
     * @exception IllegalArgumentException If the subject is not an AccountEntity.
     */
    public void setSubject( DirectoryObjectEntity entity )
    {
        // instanceof is false for null, so a null subject is rejected here as well.
        if ( !(entity instanceof AccountEntity) )
        {
            throw new IllegalArgumentException( 
            	"Relationship subject must be an AccountEntity" );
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
    	throws ModelIntegrityException, ModelCommunicationException
    {
        DirectoryObject dirObj = entity.getDirectoryObject();

        // The result has room for one DN and is returned empty when neither attribute is present.
        Collection result = new ArrayList( 1 );
        
        // Owner takes precedence over service. When both attributes are set, only the owner DN is
        // returned and erservice is never read.
        AttributeValue value = dirObj.getAttribute("owner");
        if ( value == null )
        {        
            value = dirObj.getAttribute("erservice");
            if ( value == null) return result;
            
            result.add( new DistinguishedName( value.getString() ) );
        }
        else
        {
            result.add( new DistinguishedName( value.getString() ) );
        }
        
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
    	throws ModelIntegrityException, ModelCommunicationException
    {
        DirectoryObject dirObj = entity.getDirectoryObject();
        Collection rtnCol = new Vector(1);
        AttributeValue value = dirObj.getAttribute("owner");
        
        try
        {
            // An account with no owner falls back to its service. When neither attribute exists,
            // an empty Vector is returned rather than an exception.
            if ( value == null )
            {        
                value = dirObj.getAttribute("erservice");
                if ( value == null)
                {
                    return ( new Vector(0) );
                }
                
                DistinguishedName serviceDN = new DistinguishedName(
                    value.getString() );

                // The search type follows the attribute that supplied the DN: ServiceSearch for
                // erservice and PersonSearch for owner.
                ServiceSearch dirSearch = new ServiceSearch();
                rtnCol.add( dirSearch.lookup( serviceDN ) );
            }
            else
            {
                DistinguishedName personDN = new DistinguishedName(
                    value.getString() );
                
                PersonSearch dirSearch = new PersonSearch();
                rtnCol.add( dirSearch.lookup( personDN ) );
            }
            
            return rtnCol;
        }
        catch ( ObjectNotFoundException ex )
        {
            // A DN that names no existing entry is reported as an integrity error, keeping the
            // lookup's message and the original exception as cause.
            throw new ModelIntegrityException( ex.getMessage(), ex );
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
        DistinguishedName targetDN = null;        
        // Uses the same owner-then-erservice order as evaluate. For example, when owner is set, a
        // participant whose DN equals the erservice value still yields false.
        AttributeValue value = dirObj.getAttribute("owner");
        if (value == null)
        {        
            value = dirObj.getAttribute("erservice");
            if (value == null)
            {
                return false;
            }
            
            targetDN = new DistinguishedName(value.getString());
        }
        else
        {
            targetDN = new DistinguishedName(value.getString());
        }
        
        DistinguishedName participateDN = participant.getDistinguishedName();
        
        if (targetDN != null)
        {
            return (targetDN.equals(participateDN));
        }
        else
        {
            return false;
        }
    }
}
