package com.ibm.itim.apps.ejb.policy.simulation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Per-attribute preview entry. The value operations collection stays null until it is set.
 */
public class PPPreviewAccountAttributes implements Serializable
{
	private String previewID = "";			// unique preview identifier
	private String accountID = "";			// account ID
	private String attributeName = "";		// attribute name
	private int attributeOperation;			// operation type
	private Collection attrValueOperation = null;	// list of attribute value operations

	/**
	 * Default Constructor
	 */
	public PPPreviewAccountAttributes()
	{
	}

	/**
	 * Sets the local preview ID
	 * @param prvID String
	 */
	protected void setPreviewID(String prvID)
	{
		this.previewID = prvID;
	}

   /**
	 * Sets the account ID
	 * @param acctID String
	 */
	protected void setAccountID(String acctID)
	{
		this.accountID = acctID;
	}
	
	/**
	 * Get the local preview ID
	 * @return String
	 */
	public String getPreviewID()
	{
		return this.previewID;
	}
	
	/**
	 * Get the account ID
	 * @return String
	 */
	public String getAccountID()
	{
		return this.accountID;
	}
	
	/**
	 * Get the attribute name
	 * @return String
	 */
	public String getAttributeName()
	{
		return this.attributeName;	
	}
	
	/**
	 * Set the attribute name
	 */
	public void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;	
	}

	/**
	 * Sets the operation type 
	 * @param opType Operation type
	 */
	public void setAttributeOperation(int opType)
	{
		this.attributeOperation = opType;
	}
	
	/**
	 * Get the operation type
	 * @return Operation type
	 */
	public int getAttributeOperation()
	{
		return this.attributeOperation;
	}

	/**
	 * Set the attributeValueOperations which is a collection of AttributeValuOperation
	 * objects, these objects contains the attribute values and there associated Operations type
	 * @param attributeValueOperations Collection
	 */
	public void setAttributeValueOperations(Collection attributeValueOperations)
	{
		// Stores a copy of the given collection, so later changes to the caller's collection do
		// not affect this one. Passing null throws NullPointerException.
		attrValueOperation = new ArrayList(attributeValueOperations);
	}
	
	/**
	 * Get the attributeValueOperations which is a collection of AttributeValuOperation
	 * objects, these objects contains the attribute values and there associated Operations type
	 * @return Collection
	 */
	public Collection getAttributeValueOperations()
	{
		// Returns the internal list itself, not a copy, so callers can change it.
		return this.attrValueOperation;
	}
}
