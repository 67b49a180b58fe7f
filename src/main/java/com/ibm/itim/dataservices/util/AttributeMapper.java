package com.ibm.itim.dataservices.util;

import com.ibm.itim.common.AttributeValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * an utility to map generic attribute names to specific ones.
 * ie. transfer a collection of attributes to directory server specific attributes.
 *
 */
public class AttributeMapper
{
	/**
	 * Holds (semantic name, raw name) pairs.
	 */
	private Map attributeMap;
	private Collection semanticAttributes;

	/**
	 * create a mapper with a name map
	 * @param attributeNameMap a map of (semantic name, raw name) pairs
	 */
	public AttributeMapper(Map attributeNameMap)
	{
		attributeMap=attributeNameMap;
	}
	
	/**
	 * create a mapper with semantic values
	 * @param semanticAttributes the list of attributes to map
	 * @param attributeNameMap the mapping relationships
	 */
	public AttributeMapper(Collection semanticAttributes, Map attributeNameMap)
	{
		attributeMap=attributeNameMap;
		this.semanticAttributes=semanticAttributes;
	}
	
    /**
     * @param semanticAttributes the semanticAttributes to set
     */
    public void setContent(Collection semanticAttributes)
    {
        this.semanticAttributes = semanticAttributes;
    }
	/**
	 * get the equivalent collection of raw attribute values based on the map set
	 * @return the collection of attributes
	 */
	public Collection getRawAttributes()
	{
	    Collection rtnAttrs=new Vector();
	    // Null or empty content gives a new empty Vector.
	    if(semanticAttributes==null||semanticAttributes.isEmpty())
	        return rtnAttrs;
	    // With no map, the caller's own collection comes back, not a copy, so changes to the
	    // result reach the content.
	    if(attributeMap==null||attributeMap.isEmpty())
	        return semanticAttributes;
	    for(Iterator it=semanticAttributes.iterator(); it.hasNext();)
	    {
	        AttributeValue att=(AttributeValue)it.next();
	        String atName=att.getName();
	        // Map keys must be lowercase: the lookup lowercases the attribute name, so "CN" and
	        // "cn" both match key "cn", while a key stored as "CN" never matches. A null name
	        // throws here.
	        if(attributeMap.containsKey(atName.toLowerCase()))
	        {
	            String attrName=(String)attributeMap.get(atName.toLowerCase());
	            // Only the name changes; the values are passed on as they are.
	            rtnAttrs.add(new AttributeValue(attrName, att.getValues()));
	        }
	        else
	            rtnAttrs.add(att);	            
	    }
	    return rtnAttrs;		
	}
}
