package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 *  ObjectFactory for creating FormTemplateEntity objects from LDAPObjects.
 */
class FormTemplateObjectFactory implements ObjectFactory
{
    /**
     * Constructor
     */
    public FormTemplateObjectFactory() {
        //empty constructor
    }


    /**
     * Creates a FormTemplateEntity object from an LDAPObject.
     *
     * @param   ldapObj    the LDAPObject from which to create a FormTemplateEntity object
     * @return  the FormTemplateEntity object created from the ldapObj
     */
    public Object createObject(LDAPObject ldapObj)
    {
        // The DN is rebuilt from the entry's own DN string, so the template keeps the name the
        // directory reported.
        DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
        // All attribute values of the entry are handed over as they are; no attribute is filtered
        // or checked here.
        FormTemplate formTemplate = new FormTemplate(newDN, ldapObj.getAttributeValues());
        return new FormTemplateEntity(formTemplate);
    }
}
