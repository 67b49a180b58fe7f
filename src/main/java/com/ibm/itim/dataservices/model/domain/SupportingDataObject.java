package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;
import java.util.HashMap;

/**
 * This class represents the LDAP business logic for support data in the TIM Directory Information Tree.
 *
 */
public class SupportingDataObject extends DirectoryObject {

    /**
     * Creates a supporting data object Constructs a s support data object based on the provided object classes and
     * attributes
     *
     * @param objectClasses
     *          A list of object classes of the support data object
     * @param attributes
     *          A list of attributes of the support data object
     */
    public SupportingDataObject(Collection objectClasses, AttributeValues attributes) {
        // The support data object always needs to have the object class itim managed item 
        if(!objectClasses.contains("erManagedItem")) {
            // Add the missing object class itim item 
            objectClasses.add("erManagedItem");
        }
        // Overwrites any objectclass value already in attributes with the given collection.
        attributes.put(new AttributeValue("objectclass", objectClasses));
        setAttributes(attributes);
    }

    /**
     * Creates a supporting data object
     *
     * @param dn
     *          The DN of the support data object
     * @param rdn
     *          The name of the support data object
     * @param attrs
     *          The attributes of the support data object
     */
    SupportingDataObject(DistinguishedName dn, String rdn, AttributeValues attrs) {
        // Passes null for the second argument and a new empty map for the last, so these objects
        // start with no extra per-object state.
        super(dn, null, rdn, attrs, new HashMap( ));
    }

}
