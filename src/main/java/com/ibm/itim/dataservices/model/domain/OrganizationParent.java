/*
 * Links an OrganizationEntity to its parent, the directory system entity of the tenant that holds
 * it. setSubject must be called first, because all three other methods read the stored entity.
 * evaluate() asks the naming authority of the current DIT layout for the tenant DN of the
 * organization's DN, then looks up the entity there. evaluateReferences() derives the same DN but
 * returns it without a lookup. doesParticipate() compares the organization's erparent attribute
 * with the candidate's DN.
 */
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
import java.util.Vector;

/**
 * Determines the parent of a Organization entity.
 */
public class OrganizationParent implements Relationship {
    
    private SystemLog log = SystemLog.getInstance();
    private OrganizationEntity entity;

    /**
     * @see com.ibm.itim.dataservices.model.Relationship#setSubject(com.ibm.itim.dataservices.model.DirectoryObjectEntity)
     */
    public void setSubject(DirectoryObjectEntity entity) {
        // Any other entity type is rejected immediately, so later casts and attribute reads can
        // rely on an OrganizationEntity.
        if (!(entity instanceof OrganizationEntity)) {
            throw new IllegalArgumentException("Relationship subject must be an OrganizationEntity");
        }
        else {
            this.entity = (OrganizationEntity) entity;
        }
    }

    /**
     * @see com.ibm.itim.dataservices.model.Relationship#evaluate()
     */
    public Collection evaluate() throws ModelIntegrityException, ModelCommunicationException {
       // The capacity is 1 because the result always holds exactly one parent.
       Vector parents = new Vector(1);
        
        //get Tenant DN
        DistinguishedName dn = entity.getDirectoryObject().getDistinguishedName(); 
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName tenantDN = namer.getTenantDN(dn);
       
            try {
				// A tenant DN that resolves to nothing raises ObjectNotFoundException from the
				// lookup.
				DirectorySystemEntity dirSys = new DirectorySystemSearch().lookup(tenantDN);
				parents.add(dirSys);
	            return parents;
			} catch (ObjectNotFoundException e) {
				// A missing tenant is reported as a model integrity problem, keeping the original
				// message and cause.
				throw new ModelIntegrityException(e.getMessage(), e);
			}
    }

    /**
     * @see com.ibm.itim.dataservices.model.Relationship#evaluateReferences()
     */
    public Collection evaluateReferences() throws ModelIntegrityException, ModelCommunicationException {
        
        Collection parents = new ArrayList(1);
        
        DistinguishedName dn = entity.getDirectoryObject().getDistinguishedName(); 
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName tenantDN = namer.getTenantDN(dn);
        // If no tenant DN can be derived, the result is an empty collection rather than one
        // holding null.
        if(tenantDN != null){
        parents.add(tenantDN);
        }

        return parents;
    }

    /**
     * @see com.ibm.itim.dataservices.model.Relationship#doesParticipate(com.ibm.itim.dataservices.model.DirectoryObjectEntity)
     */
    public boolean doesParticipate(DirectoryObjectEntity participant) throws ModelIntegrityException, ModelCommunicationException {
        DirectoryObject dirObj = entity.getDirectoryObject();
        AttributeValue value = dirObj.getAttribute("erparent");
        // An organization with no erparent attribute matches no participant.
        if (value == null)
            return false;
        DistinguishedName parentDN = new DistinguishedName(value.getString()); 
        DistinguishedName participateDN = participant.getDistinguishedName();
        // The match uses DistinguishedName.equals on the stored parent value and the participant's
        // DN, not on the derived tenant DN.
        return parentDN.equals(participateDN);
    }

}
