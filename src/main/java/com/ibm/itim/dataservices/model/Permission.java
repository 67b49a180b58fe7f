package com.ibm.itim.dataservices.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Defines a <code>Permission</code> object.
 *
 */
public class Permission implements Serializable {
    
    /**
     * Permission type.
     */
    public static final String GRANT = "grant";

    public static final String DENY = "deny";

    private String action;
    /**
     * These are only initial capacities. Both lists grow as rights are added.
     */
    private static final int INIT_ATTRIBUTE_RIGHTS_SIZE = 12;
    private static final int INIT_CLASS_RIGHTS_SIZE = 12;
    private Collection classRights;
    private Collection attributeRights = new ArrayList(INIT_ATTRIBUTE_RIGHTS_SIZE);
        
    public Permission() {
        classRights = new ArrayList(INIT_CLASS_RIGHTS_SIZE);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * This method returns a collection of <code>AttributeRight</code> objects.
     */
    public Collection getAttributeRights() {
        return attributeRights;
    }

    /**
     * This method returns a collection of classRights.
     */
    public Collection getClassRights() {
        return this.classRights; 
    }

    /**
     * This method builds the classRights collection.
     * @param classRight 
     */
    public void addClassRight(String classRight) {
        classRights.add(classRight); 
    }
    
    /**
     * This method builds the attributeRights collection.
     * @param attributeRight object
     */
    public void addAttributeRight(AttributeRight attributeRight) { 
        attributeRights.add(attributeRight); 
    }

    /**
     * Converts to an XML String
     * @return the permission as XML, or an empty string if it has no rights
     */    
    protected String toXML()
    {
        StringBuffer xmlsb = new StringBuffer(); 
        int attRightSize = attributeRights.size();
        int classRightSize = classRights.size();

        // This test is true when there is at least one attribute right or at least one class
        // right. For example, 0 attribute rights and 3 class rights gives 0 + 1 > 0.
        if( attRightSize + (classRightSize > 0 ? 1 : 0) > 0) 
        {  
            // A null action is written as action="null". The action and the class-right strings
            // are not escaped.
            xmlsb.append("<permission action=\"" + getAction()+'\"'+">");
          
            xmlsb.append("<attributeRights>");
            
            Iterator it_attrib = attributeRights.iterator();
            while (it_attrib.hasNext()) 
            {  
                AttributeRight at = (AttributeRight)it_attrib.next();
                String s = at.toXML();
                xmlsb.append(s);
            }
           
            xmlsb.append("</attributeRights>");
            xmlsb.append("<classRights>");
           
            
            Iterator it_class = classRights.iterator();
            while (it_class.hasNext()) 
            {  
                // Every element of classRights must be a String, and every element of
                // attributeRights must be an AttributeRight, or the cast throws
                // ClassCastException.
                String s = (String)it_class.next();
                xmlsb.append("<classRight>" + s + "</classRight>");
            }
  
            xmlsb.append("</classRights>");
            xmlsb.append("</permission>");
        }
        String xmlString = xmlsb.toString(); 
        
        return xmlString;
    }     
    
}
