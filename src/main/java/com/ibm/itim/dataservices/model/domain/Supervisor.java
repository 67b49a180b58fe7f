package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.logging.SystemLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/***************************************************************************
 * Defines the supervisor relationship of a person or business unit.
 * <p>
 * Methods that can be invoked: <br>
 * - to evaluate the relationship <br>
 * - to check if an entity is the supervisor of the subject
 * <pre>
 * Supervisor Algorithm:
 * ---------------------
 *
 * (E=Entity, DN=DistinguishedName)
 * Get the DN of E --> DN_Original
 * Get the Tenant DN from the Naming Authority --> DN_TenantPrefix
 *
 * DoWhile (DN_Original != null and DN_Original != DN_TenantPrefix)
 *      Get the Supervisor attribute from E
 *      (this is a single valued attribute)
 *      If != null
 *          Return this value (which is a DN)
 *      Get the parent of E --> E
 *      DN_Original = the DN of E.
 * End DoWhile.
 *
 * Return empty collection # came to the tenant level
 * and no supervisor is found
 * </pre>
 */

public class Supervisor implements Relationship {
    
    // Define logger for debugging
    private static SystemLog log = SystemLog.getInstance();

    // Attributes
    private DirectoryObjectEntity entity;
    
    // Cache for parents 
    private Map parentCache = new HashMap();
    
    public Supervisor() {
        
    }

    /**
     * Get the parent of the specified directory object entity.
     * If the immediate parent can be found in our cache then 
     * use that, otherwise go to the LDAP tier.
     * 
     * @param entity Directory object entity whose parent is being sought.
     * 
     * @returns The parent of the specified object if found in our parent
     *          cache or the LDAP tier, <code>null</code> if it has no parent.
     */
    private DirectoryObjectEntity getParent( DirectoryObjectEntity entity ) 
        throws ModelIntegrityException, ModelCommunicationException
    {
        // Parents are cached by DN for the life of this relationship object, so repeated
        // evaluations over the same subtree avoid extra directory reads; entries are never removed
        // or refreshed.
        DirectoryObjectEntity result = null;
        DistinguishedName parentName = entity.getParentDN();
        
        // Attempt a retrieval from our cache first, then go to LDAP.
        if ( parentName != null ) {
            // The cache key must match the parent's own DN, which is what the put below stores; if
            // getParentDN and getDistinguishedName differ in form, the lookup misses every time
            // and only repeats the read.
            result = (DirectoryObjectEntity) parentCache.get( parentName );
            if ( result == null ) {
                result = entity.getParent();
                if ( result != null ) {
                    parentCache.put( result.getDistinguishedName(), result );
                }
            }
        }
        
        return result;        
    }
    
    

    /**
     * Sets the entity of this relationship
     * @param obj the entity
     */
    public void setSubject(DirectoryObjectEntity obj) {
        //this relationship is only valid for business unit and person entities
        if( !(obj instanceof BusinessUnitEntity) && !(obj instanceof PersonEntity))
            throw new IllegalArgumentException( "Relationship subject must be a BusinessUnitEntity or PersonEntity" );
        
        // The type check above ensures entity is a person or business unit; the evaluate methods
        // dereference it without a null check, so setSubject must be called first.
        entity = obj;
    }
    
    /**
     * Get the supervisor of the subject.
     * The subject and then its parents are checked for the supervisor
     * attribute until one is found or the tenant level is reached.
     * 
     * @return a collection holding the supervisor, or an empty collection
     *         if no supervisor is found
     */
    public Collection evaluate()
        throws ModelIntegrityException, ModelCommunicationException
    {
        // Only a lookup failure is converted; it comes from the supervisor DN naming a person who
        // is not found, and it is reported as an integrity error.
        try{
            
            //declare a dir object, entity and a dn object
            DirectoryObject dirObj = entity.getDirectoryObject();
            DistinguishedName entityDN = entity.getDistinguishedName();
            
            // Get the naming authority for the data service
            // instance Precondition: Must have a valid data service
            NamingAuthority namer = 
                DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            // The tenant DN is the stopping point of the walk; the subject itself is never checked
            // once its DN equals the tenant DN.
            DistinguishedName tenantDN = namer.getTenantDN( entityDN );
            
            AttributeValue value = null;
            Collection results = new Vector();
            
            // Used to look up the supervisor person
            PersonSearch dirSearch = new PersonSearch();
    
    
            DirectoryObjectEntity currentEntity = entity;

            // Now, iterate through parents, looking for supervisors..
            while ( entityDN != null ) 
            {
                // Check for tenant level... guard against a possible infinite
                // loop...
                if ( entityDN.equals(tenantDN) )
                    break;
    
                // Get the supervisor attribute from the directory object
                // Note, that this should be singled valued.
                value = dirObj.getAttribute(Person.PERSON_ATTR_SUPERVISOR);
                
                // Check to see if we have a value
                if ( value != null ) {
                    
                    // Create a DistinguishedName from this attribute vlaue.
                    DistinguishedName personDN = new DistinguishedName(value.getString());

                    // Add this to the results vector.
                    results.add(dirSearch.lookup(personDN));
                    // Only the nearest supervisor attribute counts, so a supervisor on the subject
                    // hides any set on its ancestors, and at most one element is returned.
                    break;
                }
                else
                {
                    // Okay, try to get the parent of this directory object
                    DirectoryObjectEntity parent = getParent(currentEntity);
                    
                    // Reaching the root without passing the tenant DN also ends the loop and
                    // leaves the results empty.
                    if ( parent == null ) {
                        entityDN = null;
                    } else {
                        currentEntity = parent;
                        // The attribute source has to move together with the entity, or the next
                        // pass would read the child's attribute again.
                        dirObj = parent.getDirectoryObject();
                        entityDN = parent.getDistinguishedName();
                    }
                }
            }
    
            // Done.
            return results;
        } catch ( ObjectNotFoundException ex ) {
            // Rethrow it as a ModelIntegrityException.
            throw new ModelIntegrityException( ex.getMessage() );
        }
    }
    
    /**
     * Get the distinguished name of the supervisor of the subject.
     * @return a collection holding the distinguished name of the supervisor
     */
    public Collection evaluateReferences()
        throws ModelIntegrityException, ModelCommunicationException
    {
        // returns the collection of references
        Collection results = new ArrayList();

        // decl a dir obj, directory obj entity tree and a DistinguishedName object.
        DirectoryObject dirObj = entity.getDirectoryObject();
        DistinguishedName entityDN = entity.getDistinguishedName();
        
        // Get the naming authority for the data service
        // instance
        // Precondition: a valid data service instance
        NamingAuthority namer = 
            DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        // Unlike evaluate, this does no person lookup, so a supervisor DN that points to a missing
        // person is still returned.
        DistinguishedName tenantDN = namer.getTenantDN( entityDN );
        
        // used to retrieve attrib values
        AttributeValue value = null;
        
        PersonSearch dirSearch = new PersonSearch();
        DirectoryObjectEntity currentEntity = entity;

        // Now, iterate through parents, looking for supervisors..
        while ( entityDN != null ) 
        {
            // Check for tenant level... guard against a possible infinite
            // loop...
            if ( entityDN.equals(tenantDN) )
                break;

            value = dirObj.getAttribute(Person.PERSON_ATTR_SUPERVISOR);
            
            // verify if this is valid...
            if ( value != null ) {
                // The DN is built from the raw attribute string with no check that the entry
                // exists.
                results.add( 
                    new DistinguishedName( value.getString()) 
                );
                break;
            }
            else
            {
                // Okay, try to get the parent of this directory object
                DirectoryObjectEntity parent = getParent(currentEntity);
                
                if ( parent == null ) {
                    entityDN = null;
                } else {
                    currentEntity = parent;
                    dirObj = parent.getDirectoryObject();
                    entityDN = parent.getDistinguishedName();
                }
            }
        } //end while
         
        //done
        return results;
    }
    
    /**
     * Checks if the specified entity is the supervisor of the subject
     * @param participant the entity to check if it is the supervisor of the subject
     * @return <code>true</code> if the specified entity is the supervisor of the subject
     */
    public boolean doesParticipate(DirectoryObjectEntity participant) 
        throws ModelIntegrityException, ModelCommunicationException
    {
        // Get the person who owns this relationship
        DirectoryObject dirObj = entity.getDirectoryObject();
        DistinguishedName entityDN = entity.getDistinguishedName();
        
        // Get the naming authority from the data service.
        // PreCondition: A valid data service exists.
        NamingAuthority namer = 
            DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName tenantDN = namer.getTenantDN( entityDN );
        // Not used by the walk below.
        DistinguishedName orgDN = namer.getOrganizationDN( entityDN );
        
        DistinguishedName participantDN = participant.getDistinguishedName();
        
        // Retrieve the supervisor's name..
        AttributeValue value = null;
        // Not used by the walk below.
        new Vector();
        DirectoryObjectEntity currentEntity = entity;

        // Now, iterate through parents, looking for supervisors..
        while ( entityDN != null ) 
        {
            // Check for tenant level... guard against a possible infinite
            // loop...
            if ( entityDN.equals(tenantDN) )
                break;

            value = dirObj.getAttribute(Person.PERSON_ATTR_SUPERVISOR);
            
            // The first supervisor found decides the answer; ancestors are never checked past this
            // point, even on a mismatch.
            if ( value != null ) {
    
                DistinguishedName personDN = new DistinguishedName(value.getString());
                
                // Determine if the specified entity is the supervisor of the subject
                if (participantDN.equals(personDN) )
                    return true;
                else
    
                    // all other cases return false
                    return false;
            }
            else
            {
                // Okay, try to get the parent of this directory object
                DirectoryObjectEntity parent = getParent(currentEntity);
                
                if ( parent == null ) {
                    entityDN = null;
                } else {
                    currentEntity = parent;
                    dirObj = parent.getDirectoryObject();
                    entityDN = parent.getDistinguishedName();
                }
            }
        }
        
        // No supervisor found,
        // return false.
        return false;
    }
}
