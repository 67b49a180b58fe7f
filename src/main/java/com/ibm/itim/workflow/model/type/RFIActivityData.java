package com.ibm.itim.workflow.model.type;

import com.ibm.itim.common.ValueObject;

import java.util.Collection;

/**
 * The input fields default to null and the object profile name defaults to the empty string, so
 * callers must handle a null collection.
 */
public class RFIActivityData extends ValueObject
{
    private Collection inputFields = null;
    private String objectProfileName = "";
    
    /**
     * Returns the collection of InputField entities.
     * @return Collection of InputField entities or null if none.
     */
    public Collection getInputFields()
    {
        return inputFields;
    }
    
    /**
     * Sets the collection of InputField entities.
     * @param aInputFields Collection of InputField entities
     */
    public void setInputFields( Collection aInputFields )
    {
        // Keeps the caller's collection as is, so later changes the caller makes to it are visible
        // through this object.
        this.inputFields = aInputFields;
    }
    
    /**
     * Returns the name of the entity being requested for.
     * 
     * @return Name of object profile being requested for.
     */
    public String getObjectProfileName()
    {
        return objectProfileName;
    }
    
    /**
     * Sets the name of the entity being requested for.
     * 
     * @param aObjectProfileName Name of object profile being requested.
     */
    public void setObjectProfileName( String aObjectProfileName )
    {
        this.objectProfileName = aObjectProfileName;
    }
}
