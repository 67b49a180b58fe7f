/*
 * Wraps an account analysis error, adds an attribute name, and exposes the error's message as its
 * description.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.policy.dynanalysis.AccountAnalysisError;

import java.io.Serializable;

/**
 * Represents an account error entry from a policy preview.
 * 
 */
public class PPPreviewAccountError implements Serializable
{
	String attributeName = "";
	AccountAnalysisError error = null;
	
	public PPPreviewAccountError(AccountAnalysisError error)
	{
		this.error = error;
	}
	
	public void setAttributeName(String attrName)
	{
		this.attributeName = attrName;
	}

	public String getAttributeName()
	{
		return this.attributeName;
	}

	/**
	 * Goes through the wrapped error's account error, so a null error given to the constructor
	 * fails here with NullPointerException.
	 */
	public String getI18NDescription()
	{
		return error.getAccountError().getErrorMessage();
	}
}
