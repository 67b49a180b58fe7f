package com.ibm.itim.dataservices.schema;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Definition of one directory object class: its name, type (structural, auxiliary or
 * abstract), superior class and the SchemaAttribute of each MUST and MAY attribute, keyed by
 * lower-case attribute name.
 */
public class SchemaClass implements Serializable {

    private String name;
    private String type;
    private String superior;
    private Map attributeDefinitions;

    public SchemaClass(String name, String type, String superior, Map attributeDefinitions) {
        this.name = name;
        this.type = type;
        this.superior = superior;
        // A null map becomes an empty one so lookups never fail on it; a given map is kept as is,
        // so later changes to it show here.
        this.attributeDefinitions = (attributeDefinitions == null) ? new Hashtable() : attributeDefinitions;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSuperior() {
        return superior;
    }

    public Map getAttributeDefinitions() {
        // Returns the held map, not a copy.
        return attributeDefinitions;
    }

    /**
     * Returns the definition of one of this class's attributes, or null if the class has no
     * such attribute.
     */
    public SchemaAttribute getAttributeDefinition(String attributeName) {
        // Lookup ignores case only if the map keys are lower case; a null name throws
        // NullPointerException.
        return (SchemaAttribute) attributeDefinitions.get(attributeName.toLowerCase());
    }

    /**
     * Returns the names of all attributes of this class in a new collection.
     */
    public Collection getAttributes() {
        // Gives the lower-case keys, while getRequiredAttributes and getOptionalAttributes give
        // the names stored in each SchemaAttribute.
        return new Vector(attributeDefinitions.keySet());
    }

    /**
     * Returns the names of the MUST attributes of this class.
     */
    public Collection getRequiredAttributes() {
        return getAttributes(true);
    }

    /**
     * Returns the names of the MAY attributes of this class.
     */
    public Collection getOptionalAttributes() {
        return getAttributes(false);
    }

    private Collection getAttributes(boolean required) {
        Vector names = new Vector();
        Iterator it = attributeDefinitions.values().iterator();
        while (it.hasNext()) {
            SchemaAttribute attr = (SchemaAttribute) it.next();
            // Each attribute lands in exactly one of the required and optional lists.
            if (attr.isRequired() == required) {
                names.add(attr.getName());
            }
        }
        return names;
    }

    public String toString() {
        return name + " type=" + type + " sup=" + superior + " attributes=" + attributeDefinitions.keySet();
    }
}
