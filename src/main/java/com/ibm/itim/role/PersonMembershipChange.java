/*
 * Pairs a non-null RoleEntity with an ADD or REMOVE code, which the superclass checks.
 */
package com.ibm.itim.role;

import com.ibm.itim.dataservices.model.domain.RoleEntity;

public class PersonMembershipChange extends MembershipChange {

    private RoleEntity roleEntity;

    public PersonMembershipChange(RoleEntity aRoleEntity, int aChange) {
        // The code is checked before the role, so an invalid code throws even when the role is
        // null.
        super(aChange);
        setRole(aRoleEntity);
    }

    public void setRole(RoleEntity aRoleEntity) {
        if (aRoleEntity == null) {
            throw new IllegalArgumentException("aRoleEntity can not be null");
        }
        roleEntity = aRoleEntity;
    }
    
    public RoleEntity getRole() {
        return roleEntity;
    }
}
