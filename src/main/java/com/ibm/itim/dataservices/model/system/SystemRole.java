package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.HashMap;

/**
 * Represents a Tivoli Identity Manager system role.
 * 
 */
public class SystemRole extends DirectoryObject
{

    /**
     * Name of the system role attribute. (errolename)
     */
    public static final String SYSTEM_ROLE_ATTR_NAME = "errolename";
    /**
     * Description of system role attribute. (description)
     */
    public static final String SYSTEM_ROLE_ATTR_DESCRIPTION = "description";
    /**
     * Category of system role attribute. (ersystemrolecategory)
     */
    public static final String SYSTEM_ROLE_ATTR_CAT = "ersystemrolecategory";

    /**
     * End-user category of system role constant.
     */
    public static final int ENDUSER_CATEGORY = 1;

    /**
     * Supervisor category of system role constant.
     */
    public static final int SUPERVISOR_CATEGORY = 2;

    /**
     * System administrator category of system role constant.
     */
    public static final int SYSTEMADMIN_CATEGORY = 3;

    /**
     * Profile name handed to the superclass for every SystemRole; the field is not final, so
     * reassigning it changes the profile of roles built afterwards.
     */
    static String PROFILE_NAME = "SystemRole";

    /**
     * Returns a new System Rrole object with the specified attribute values set.
     * 
     * @param attributes
     *            The set of attribute values for this SystemRole object.
     */
    public SystemRole(AttributeValues attributes)
    {
        // Built with a null distinguished name, so getName falls back to getDistinguishedName()
        // only when errolename is set; without it that call sees the null DN.
        super(null, PROFILE_NAME, "", attributes, new HashMap());
        // Only this public constructor names errolename as the name attribute; the package-private
        // constructor leaves that to the superclass.
        setNameAttribute(SYSTEM_ROLE_ATTR_NAME);
    }

    /**
     * Constructor for internal use only.
     */
    SystemRole(DistinguishedName dn, AttributeValues attrs)
    {
        super(dn, PROFILE_NAME, "", attrs, new HashMap());
    }

    /**
     * Gets the name of this object.
     * <p>
     * If this object has an <i>errolename</i> attribute value, then the value
     * of this attribute is returned. If there is no <i>errolename</i> attribute
     * value, then a string representation of this object's distinguished name is
     * returned.
     * 
     * @return The value of the <i>errolename</i> attribute, or the distinguished
     *         name of this object as a String if the <i>errolename</i> attribute
     *         value is not defined.
     */
    public String getName()
    {
        AttributeValue av = getAttribute(SYSTEM_ROLE_ATTR_NAME);
        // A present errolename wins; otherwise the distinguished name text is used, which needs a
        // non-null DN.
        if (av != null)
            return av.getString();
        return getDistinguishedName().toString();
    }

    /**
     * Sets the <i>errolename</i> attribute value for this object.
     * 
     * @param name
     *            The String to be set as the <i>errolename</i> attribute value
     *            for this object.
     */
    public void setName(String name)
    {
        setAttribute(new AttributeValue(SYSTEM_ROLE_ATTR_NAME, name));
    }

    /**
     * Returns the description of this System Role.
     * 
     * @return String containing the description of this System Role.
     */
    public String getDescription()
    {
        AttributeValue av = getAttribute(SYSTEM_ROLE_ATTR_DESCRIPTION);
        // A missing description reads as an empty string, not null.
        return (av == null) ? "" : av.getString();
    }

    /**
     * Sets the description of this System Role.
     * 
     * @param description
     *            The String to be set as the description for this System Role.
     */
    public void setDescription(String description)
    {
        setAttribute(new AttributeValue(SYSTEM_ROLE_ATTR_DESCRIPTION,
            description));
    }

    /**
     * Returns the category of this System Role.
     * 
     * @return An integer identifying the category of this System Role.
     * @see SYSTEMADMIN_CATEGORY
     * @see SUPERVISOR_CATEGORY
     * @see ENDUSER_CATEGORY
     */
    public int getCategory()
    {
        AttributeValue av = getAttribute(SYSTEM_ROLE_ATTR_CAT);
        // A missing category reads as 0, which matches none of the three category constants and so
        // means "unset".
        return (av != null) ? av.getInt() : 0;
    }

    /**
     * Sets the category for this System Role.
     * 
     * @param category
     *            An integer identifying a category for this System Role.
     * @see SYSTEMADMIN_CATEGORY
     * @see SUPERVISOR_CATEGORY
     * @see ENDUSER_CATEGORY
     */
    public void setCategory(int category)
    {
        // No range check: any int is stored, including values outside ENDUSER_CATEGORY through
        // SYSTEMADMIN_CATEGORY.
        setAttribute(new AttributeValue(SYSTEM_ROLE_ATTR_CAT, category));
    }

}
