/*
 * Wraps a directory object of profile CustomProcess, giving string access to its process
 * attributes: name, object profile name, XML definition, category, type and version ID. Every
 * getter except getName returns an empty string when its attribute is absent. Each setter builds a
 * new AttributeValue under its attribute name and passes it to setAttribute.
 */
package com.ibm.itim.dataservices.model.workflow;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

public class CustomProcess extends DirectoryObject {
    /**
     * These attribute names are public, static and not final, so any caller can reassign them, and
     * every getter and setter here would then use the new name.
     */
    public static String CUSTOM_PROCESS_ATTR_NAME = "erprocessname";
    public static String CUSTOM_PROCESS_ATTR_SERVICE_PROFILE = "erobjectprofilename";
    public static String CUSTOM_PROCESS_ATTR_DEFINITION = "erxml"; 
    public static String CUSTOM_PROCESS_ATTR_CATEGORY = "ercategory";
    public static String CUSTOM_PROCESS_ATTR_TYPE = "ertype";
    public static String CUSTOM_PROCESS_ATTR_VERSION = "erVersionID";
    
    /**
     * Package-private profile name that both constructors pass to the superclass.
     */
    static String PROFILE_NAME = "CustomProcess";
    public static String WORKFLOW = "WORKFLOW";
    public static String OPERATION = "OPERATION";

    /**
     * Uses a null distinguished name; the other constructor differs only in taking one.
     */
    public CustomProcess(final AttributeValues attrs) {
        super(null, PROFILE_NAME, "", attrs, null);
    }

    public CustomProcess(DistinguishedName dn, final AttributeValues attrs) {
        super(dn, PROFILE_NAME, "", attrs, null);
    }

    public String getName(){
        return getAttribute(CUSTOM_PROCESS_ATTR_NAME).getString();
    }

    public String getServiceProfileName() {
        AttributeValue av = getAttribute(CUSTOM_PROCESS_ATTR_SERVICE_PROFILE );
        if(av==null) return "";
        return av.getString();
    }
    
    public void setServiceProfileName(String profileName) {
        setAttribute(new AttributeValue(CUSTOM_PROCESS_ATTR_SERVICE_PROFILE,profileName));        
    }
    
    public String getProcessDefinition() {
        AttributeValue av = getAttribute(CUSTOM_PROCESS_ATTR_DEFINITION );
        if(av==null) return "";
        return av.getString();
    }

    public void setProcessDefinition(String def) {
        setAttribute(new AttributeValue(CUSTOM_PROCESS_ATTR_DEFINITION, def));        
    }
    
    public void setName(String name) {
        setAttribute(new AttributeValue(CUSTOM_PROCESS_ATTR_NAME, name));
    }
    
    public String getCategoryName() {
        AttributeValue av = getAttribute(CUSTOM_PROCESS_ATTR_CATEGORY );
        if(av==null) return "";
        return av.getString();
    }
    
    public void setCategoryName(String catName) {
        setAttribute(new AttributeValue(CUSTOM_PROCESS_ATTR_CATEGORY, catName));
    }
    
    public String getType() {
        AttributeValue av = getAttribute(CUSTOM_PROCESS_ATTR_TYPE );
        if(av==null) return "";
        return av.getString();
    }

    public void setType(String type) {
        setAttribute(new AttributeValue(CUSTOM_PROCESS_ATTR_TYPE, type));        
    }
 
    /**
     * Prefers erVersionID. For example, an entry that has only erglobalid returns that value, and
     * an entry with neither attribute returns an empty string.
     */
    public String getVersionID() {
        AttributeValue av = getAttribute(CUSTOM_PROCESS_ATTR_VERSION );
        if(av==null) {
            // no erVersionID attribute, fall back to erglobalid
            av = getAttribute("erglobalid");
            if(av==null) return "";
            return av.getString();        
        }
        return av.getString();
    }
}
