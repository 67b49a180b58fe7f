package com.ibm.itim.apps.provisioning;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.domain.Account;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Compliance should be return as a result of 
 * the ResourceTypeMO.calculateCompliance() call
 *
 */
public class Compliance implements Serializable
{
    // the required changes needed for the account
    // to become compliant
    private AttributeChanges m_requiredChanges;
    // the type of compliance 
    private int              m_compliance;
    // The attribute properties
    private Map m_attributeProperties;
    
    /**
     * create a default compliance of level 1
     * with no required changes
     */
    public Compliance()
    {
        // Level 1 with null required changes; the attribute properties stay null until
        // setAttributeProperties is called.
        this(Account.COMPLIANT,
             null);
    }
    
    /**
     * create compliance with given compliance level and requires changes
     * @param compliance must be 1, 2 or 3 
     * @param requiredChanges may be null
     * @throws IllegalArgumentException if compliance level is unknown 
     */
    public Compliance(int compliance,
                      AttributeChanges requiredChanges)
    {
        // Validation runs first, so an illegal level throws before any field is set.
        setCompliance(compliance);
        setRequiredChanges(requiredChanges);
    }
    
    /**
     * return the required changes
     * @return the required changes, may be null
     */
    public AttributeChanges getRequiredChanges()
    {
        return m_requiredChanges;
    }
    
    /**
     * return the compliance level 
     * @return the compliance level (1, 2 or 3) 
     */
    public int getCompliance()
    {
        return m_compliance;
    }
    
    /**
     * set the required changes
     * @param requiredChanges
     */
    public void setRequiredChanges(AttributeChanges requiredChanges)
    {
        m_requiredChanges = requiredChanges;
    }
    
    /**
     * set the compliance - must be 1, 2 or 3
     * @param compliance
     * @throws IllegalArgumentException if compliance level is not 
     *         1, 2 or 3 
     */
    public void setCompliance(int compliance)
    {
        // Only 1, 2 and 3 are accepted; for example 0 or 4 throws, and the previous level is kept
        // when called on an existing object.
        if ((compliance == Account.COMPLIANT)
         || (compliance == Account.CONSTRAINT_VIOLATION)
         || (compliance == Account.UNAUTHORIZED) )
            m_compliance = compliance;
        else
            throw new IllegalArgumentException("Compliance.setCompliance() -> illegal compliance value:" + compliance);
    }
    
    /**
     * set the attribute properties
     * @param attributeProperties the attribute properties
     */
    public void setAttributeProperties(Map attributeProperties)
    {    
    	// A null argument is replaced by an empty HashMap, so after this call
    	// getAttributeProperties never returns null; a non-null map is stored without copying.
    	if (attributeProperties == null)
    	    // if null, use an empty map as value so that this property
    	    // will not encounter further null-pointer exception
    		m_attributeProperties = new HashMap();
    	else m_attributeProperties = attributeProperties;
    }
    
    /**
     * return the attribute property
     * @return the attribute properties
     */
    public Map getAttributeProperties()
    {
    	// Still null if setAttributeProperties was never called, since the constructors do not set
    	// it.
    	return m_attributeProperties;
    }    
           
    /**
     * return a string representation of this class
     * @return a string representation of this class
     */
    public String toString() 
    {
        StringBuffer sb = new StringBuffer("Compliance");
        sb.append("\n  compliance:");
        sb.append(getCompliance());
        sb.append("\n  requiredChanges:");
        sb.append(getRequiredChanges());
        sb.append("\n  attributeProperties:\n");
        sb.append(getAttributeProperties());
        return sb.toString();
    }
    
    /**
     * return a string representation of the required changes for this 
     * compliance
     * @param originalAttrVals the original attributes used to determine
     *        the compliance, which were the basis for determining 
     *        required changes
     * @return a string representation of the required changes for this 
     * compliance
     */
    public String requiredChangesToString(AttributeValues originalAttrVals) 
    {
        // No changes gives an empty string rather than null, so callers can append the result
        // directly.
        if ((m_requiredChanges == null) ||
            (m_requiredChanges.size() == 0))
            return "";
        StringBuffer sb = new StringBuffer();
        AttributeChangeIterator attrChangeI = m_requiredChanges.iterator();
        while (attrChangeI.hasNext()) {
            AttributeChangeOperation attrChangeOp = attrChangeI.next();
            int modAction = attrChangeOp.getModificationAction();
            Collection attrValCol = attrChangeOp.getChangeData();
            Iterator i = attrValCol.iterator();
            while (i.hasNext()) {
                AttributeValue attrVal = (AttributeValue)i.next();
                String attrName = attrVal.getName();
                Collection attrVals = attrVal.getValues();
                sb.append(attrName);
                // Action 1 is shown as an addition with "+", action 3 as a removal with "-", and
                // action 2 as "old -> new"; any other action prints the name and values with no
                // marker.
                if (modAction == AttributeChangeOperation.ADD_ACTION) {
                    sb.append(":: + ");
                } else if (modAction == AttributeChangeOperation.REMOVE_ACTION) {
                    sb.append(":: - ");
                } else if (modAction == AttributeChangeOperation.REPLACE_ACTION) {
                    sb.append(":: ");
                    // originalAttrVals must be non-null when any change has action 2, or this call
                    // fails; it is not touched for other actions.
                    AttributeValue originalAttrVal = originalAttrVals.get(attrName);
                    // When the attribute had no original value, the output reads "name::  ->
                    // [new]" with nothing before the arrow.
                    if (originalAttrVal != null) {
                        Collection originalValCol = originalAttrVal.getValues();                          
                        sb.append(originalValCol.toString());                                     
                    }
                    sb.append(" -> ");
                }
                sb.append(attrVals.toString());
                // Separators go only between items, so there is no trailing comma; for example two
                // values give "a:: + [x], b:: - [y]".
                if (i.hasNext()) 
                    sb.append(", ");                    
            }
            // The same rule applies between operations, so a single operation with one value has
            // no separator.
            if (attrChangeI.hasNext()) 
                sb.append(", ");
        }        
          
        return sb.toString();
    }    
}
