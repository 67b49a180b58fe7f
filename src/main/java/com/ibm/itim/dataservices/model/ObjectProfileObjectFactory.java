package com.ibm.itim.dataservices.model;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.profile.ModelProfile;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * ObjectFactory implementation for ObjectProfileEntity objects. The profile, an ObjectProfile
 * or a ServiceProfile, comes from the model's profile cache.
 */
class ObjectProfileObjectFactory implements ObjectFactory {

    public Object createObject(LDAPObject ldapObj) {
        try {
            // The LDAP entry's DN is used as the key into the profile cache.
            ObjectProfile profile = ModelProfile.getInstance().getProfile(new DistinguishedName(ldapObj.getDN()));
            return new ObjectProfileEntity(profile);
        } catch (ModelException e) {
            // createObject declares no checked exception, so a lookup failure is rethrown
            // unchecked with the original as its cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
