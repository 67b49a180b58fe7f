/*
 * Abstract base for policy wrappers that holds a ScopedPolicy. Getters read the name, description,
 * scope and attributes from that policy. Setters only store client values in fields for subclasses
 * to apply. setPolicy lets a subclass rebind the wrapper once it has created the real directory
 * object.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.PDLogger;

public abstract class ITIMPolicy extends ITIMContainedObject 
{
	private static final PDLogger traceLogger = 
		JLogUtil.getTraceLogger(ITIMPolicy.class);
	/**
	 * Read by every getter, so it must be set by the wrapping constructor or setPolicy before any
	 * getter runs.
	 */
	private ScopedPolicy policy;
	protected String name;
	private String description;
	private String scope;
	private AttributeValues values;
	
	public ITIMPolicy(ScopedPolicy policy) throws SDOException {
		super(policy);
		this.policy = policy;
	}
	
	public ITIMPolicy()
	{
	}
	
	/**
	 * Subclasses call this after creating the directory object, so later getters read the stored
	 * policy.
	 */
	protected void setPolicy(ScopedPolicy policy)
	{
		this.policy = policy;
	}
	
	public String getName() throws SDOException
	{
		return policy.getName();
	}
	
	public void setName(String name) 
	{
		this.name = name;	
	}
	
	public String getDescription() throws SDOException
	{
		return policy.getDescription();
	}
	
	public void setDescription(String description) throws SDOException 
	{
		this.description = description;
	}
	
	public String getScope() throws SDOException
	{
		// String concatenation turns the scope value into text for the SDO layer.
		return policy.getScope() + "";
	}
	
	public void setScope(String scope) throws SDOException 
	{
		this.scope = scope;
	}
	
    public AttributeValues getAttributes() {
        return policy.getAttributes();
    }
    
    public void setAttributes(AttributeValues attrValues) {
        values = attrValues;
    }
    
    public AttributeValues createAttributes() {
        return new AttributeValues();
    }
}
