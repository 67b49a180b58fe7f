/*
 * Describes an entity's parent link, which is stored as a DN in the entity's "erparent" attribute.
 * setSubject must be called before the other methods, because each of them reads the subject
 * entity. evaluateReferences returns only the parent DN, while evaluate also looks up the parent
 * object through DirectoryObjectSearch. Both throw RELATIONSHIP_NOT_FOUND when the attribute is
 * missing, while doesParticipate returns false in that case.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * Relationship between an Entity and its parent.
 * 
 *
 */
public class DirectoryObjectParent implements Relationship
{
    /**
     * Null until setSubject is called; every other method dereferences it.
     */
    private DirectoryObjectEntity entity;
    
    public DirectoryObjectParent()
    {
    }

    public void setSubject(DirectoryObjectEntity entity)
    {
        this.entity = entity;
    }
    
    public Collection evaluateReferences() 
        throws ModelIntegrityException, ModelCommunicationException
    {
        DistinguishedName entityDN = this.entity.getDistinguishedName(); 
        // Message tokens for the error; when the entity has no DN its directory object name is
        // used instead.
        Object[] tokens = {"parent", entityDN != null ? entityDN.toString() : entity.getDirectoryObject().getName() };
       
        DirectoryObject dirObj = this.entity.getDirectoryObject();
        AttributeValue value = dirObj.getAttribute( "erparent" );
        if (value == null) 
        {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",tokens, null);
        }
        // Holds exactly one DN, since only a single erparent value is read.
        Collection result = new ArrayList(1);
        result.add(new DistinguishedName(value.getString()));
        return result;
    }

    public Collection evaluate()
        throws ModelIntegrityException, ModelCommunicationException
    {
        DistinguishedName entityDN = this.entity.getDistinguishedName(); 
        Object[] tokens = {"parent", entityDN != null ? entityDN.toString() : entity.getDirectoryObject().getName() };
       
        DirectoryObject dirObj = this.entity.getDirectoryObject();
        AttributeValue value = dirObj.getAttribute( "erparent" );
        if (value == null) 
        {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",tokens, null);
        }
        // Built before the lookup; on success it holds exactly the one parent object.
        Collection rtnCol = new Vector(1);
        DistinguishedName parentDN = new DistinguishedName(value.getString());
        DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
        try
        {
            // Performs a directory lookup, so this method can fail with
            // ModelCommunicationException, unlike evaluateReferences.
            rtnCol.add(dirSearch.lookup(parentDN));
        }
        catch ( ObjectNotFoundException ex)
        {
            // A parent DN that points at no entry is reported the same way as a missing attribute,
            // using the same tokens.
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
        return rtnCol; 
    }
    
    public boolean doesParticipate(DirectoryObjectEntity participant) 
        throws ModelIntegrityException, ModelCommunicationException
    {
        DirectoryObject dirObj = this.entity.getDirectoryObject();
        AttributeValue value = dirObj.getAttribute( "erparent" );
        // Unlike the evaluate methods, a missing parent attribute means "not a participant" rather
        // than an error.
        if (value == null) 
        {
            return false;
        }
        DistinguishedName parentDN = new DistinguishedName(value.getString()); 
        DistinguishedName participateDN = participant.getDistinguishedName();
        // Compares the parent DN with the participant's DN, so only the parent entity itself
        // matches.
        if (parentDN.equals(participateDN)) 
        {
            return true;
        }

        return false;
    }
}
