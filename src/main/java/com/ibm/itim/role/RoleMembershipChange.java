package com.ibm.itim.role;

import com.ibm.itim.dataservices.model.domain.PersonEntity;

/**
 * Used to represent that the membership of a Person in a dynamic organizational role
 * is either adding or removing membership.
 *
 */
public class RoleMembershipChange extends MembershipChange
{
    /**
     * PersonEntity that requires the membership change.
     */
    private PersonEntity personEntity;

    /**
     * Constructor.
     * @param aPersonEntity the person whose membership changes, non-null
     * @param aChange the membership change code
     */
    public RoleMembershipChange(PersonEntity aPersonEntity, int aChange)
    {
        // The change code goes to MembershipChange. RoleAuthority passes 0 for addition and 1 for
        // removal.
        super(aChange);
        this.setPerson(aPersonEntity);
    }
   
    /**
     * @param aPersonEntity the person whose membership changes, non-null
     */
    public void setPerson(PersonEntity aPersonEntity)
    {
        // Rejected at construction as well, because the constructor goes through this setter.
        if(aPersonEntity == null)
            throw new IllegalArgumentException("aPersonEntity can not be null");
        this.personEntity = aPersonEntity;
    }

    /**
     * @return the person whose membership changes
     */
    public PersonEntity getPerson()
    {
        return this.personEntity;
    }    
}
