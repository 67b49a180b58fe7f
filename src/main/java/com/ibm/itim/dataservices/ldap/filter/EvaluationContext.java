package com.ibm.itim.dataservices.ldap.filter;

import com.ibm.itim.common.AttributeValues;

/**
 * This interface represents the data that a FilterExpression object needs as operands.
 * It provides the source of operands.
 */
public interface EvaluationContext {

    /**
     * Returns a pointer to the AttributeValues object that is created to store
     * operands
     * @return An AttributeValue object to be used as the source of operands
     */
    public AttributeValues getAttributeValues();

    /**
     * Sets the AttributeValues object in this context
     * @param values the AttributeValues object to use as the source of operands
     */
    public void setAttributeValues(AttributeValues values);
}
