/*
 * Carries the preview ID and account category that the preview statement factory reads when
 * building its account query.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

public class PPPreviewAccountContext
{
	/**
	 * Stays -1 until setAccountCategory is called.
	 */
	int accountCategory = -1;
	String previewID = "";
	
	public void setPreviewID(String previewID)
	{
		this.previewID = previewID;
	}

	public String getPreviewID()
	{
		return previewID;
	}

	public void setAccountCategory(int accountCategory)
	{
		this.accountCategory = accountCategory;
	}

	public int getAccountCategory()
	{
		return accountCategory;
	}
	
}
