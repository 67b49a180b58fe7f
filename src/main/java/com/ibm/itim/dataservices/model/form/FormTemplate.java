/*
 * Represents a directory object under the FormTemplate profile. Typed get/set pairs cover its name
 * ("erformname"), its custom class (the object profile's custom-class attribute) and its XML
 * definition ("erxml"), all stored as attribute values.
 */
package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;

public class FormTemplate extends DirectoryObject
{
    public static String FORM_TEMPLATE_ATTR_NAME = "erformname";

    public static String FORM_TEMPLATE_ATTR_DEFINITION = "erxml";

    public static String OBJ_PROFILE_ATTR_CUSTOM_CLASS = ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS;

    public static String PROFILE_NAME = "FormTemplate";

    /**
     * Builds a template with no distinguished name, for one not yet placed in the directory.
     */
    public FormTemplate(AttributeValues attrs)
    {
        super(null, // dn
                PROFILE_NAME, // profile name
                "",
                attrs, // attributes
                null
                );
    }

    /**
     * Package-private variant for a template whose distinguished name is already known.
     */
    FormTemplate(DistinguishedName dn, AttributeValues attrs)
    {
        super(dn, PROFILE_NAME, "", attrs, null);
    }

    public String getName()
    {
        return getAttribute(FORM_TEMPLATE_ATTR_NAME).getString();
    }

    public void setName(String name)
    {
        setAttribute(new AttributeValue(FORM_TEMPLATE_ATTR_NAME, name));
    }

    public String getCustomClass()
    {
        return getAttribute(OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();

    }

    public void setCustomClass(String profile)
    {
        setAttribute(new AttributeValue(OBJ_PROFILE_ATTR_CUSTOM_CLASS, profile));
    }

    public String getXML()
    {
        // With no definition attribute set, for example on a new template before setXML, an empty
        // string is returned instead of null.
        AttributeValue av = getAttribute(FORM_TEMPLATE_ATTR_DEFINITION);
        if (av == null) {
            return "";
        }
        return av.getString();
    }

    public void setXML(String xml)
    {
        setAttribute(new AttributeValue(FORM_TEMPLATE_ATTR_DEFINITION, xml));
    }

}
