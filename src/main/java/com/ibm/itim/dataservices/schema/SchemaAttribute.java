package com.ibm.itim.dataservices.schema;

import java.io.Serializable;

/**
 * Definition of one directory attribute type as read from the schema: its name, syntax OID,
 * equality matching rule, whether it is single valued and whether the class that holds it
 * requires it.
 */
public class SchemaAttribute implements Serializable {

    private String name;
    private String syntax;
    private boolean singleValued;
    /**
     * Belongs to the holding class, so the same attribute type can be required in one class and
     * optional in another.
     */
    private boolean required;
    private AttributeConstraint constraint;
    private String equality;

    public SchemaAttribute(String name, String syntax, boolean singleValued,
            boolean required, AttributeConstraint constraint, String equality) {
        this.name = name;
        this.syntax = syntax;
        this.singleValued = singleValued;
        this.required = required;
        this.constraint = constraint;
        this.equality = equality;
    }

    public String getName() {
        return name;
    }

    public String getSyntax() {
        return syntax;
    }

    public boolean isSingleValued() {
        return singleValued;
    }

    public boolean isRequired() {
        return required;
    }

    public AttributeConstraint getConstraint() {
        return constraint;
    }

    public String getEquality() {
        return equality;
    }

    /**
     * The constraint is left out of this text.
     */
    public String toString() {
        return name + " syntax=" + syntax + " equality=" + equality
                + " singleValued=" + singleValued + " required=" + required;
    }
}
