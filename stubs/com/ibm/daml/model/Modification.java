// Stand-in for the agent protocol library's com.ibm.daml.model.Modification: one change (add, replace
// or delete) to one attribute of an entry.
package com.ibm.daml.model;

import com.ibm.directory.Attribute;

import java.util.Collection;

public class Modification implements java.io.Serializable {

    private String operation;

    private Attribute attribute;

    public Modification(String operation) {
        this.operation = operation;
    }

    /** A change of the named attribute with no values (e.g. delete the whole attribute). */
    public Modification(String operation, String name) {
        this.operation = operation;
        this.attribute = new Attribute(name);
    }

    public Modification(String operation, String name, Collection values) {
        this(operation, name);
        attribute.setValues(values);
    }

    public Modification(String operation, String name, String value) {
        this.operation = operation;
        this.attribute = new Attribute(name, value);
    }

    /** "add", "replace" or "delete". */
    public String getOperation() {
        return operation;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public String toString() {
        return operation + " " + attribute;
    }
}
