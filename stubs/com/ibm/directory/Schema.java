// Stand-in for the directory SDK's com.ibm.directory.Schema: the attribute types and object
// classes of a directory schema.
package com.ibm.directory;

import java.util.Collection;
import java.util.Vector;

public class Schema implements java.io.Serializable {

    private Vector attributeTypeDefinitions = new Vector();

    private Vector classDefinitions = new Vector();

    public Collection getAttributeTypeDefinitions() {
        return attributeTypeDefinitions;
    }

    public void setAttributeTypeDefinitions(Vector definitions) {
        attributeTypeDefinitions = definitions;
    }

    public Collection getClassDefinitions() {
        return classDefinitions;
    }

    public void setClassDefinitions(Vector definitions) {
        classDefinitions = definitions;
    }

    public void add(AttributeTypeDefinition definition) {
        attributeTypeDefinitions.add(definition);
    }

    public void add(ClassDefinition definition) {
        classDefinitions.add(definition);
    }

    public String toString() {
        return "schema " + attributeTypeDefinitions + " " + classDefinitions;
    }
}
