package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageObject;

/**
 * The class extends MessageObject and carries the data of a lifecycle rule
 * message processed by the messaging infrastructure.
 *
 */
public class LifecycleRuleMessageObject extends MessageObject
{
	//used to uniquely identify a lifecycle rule
	private long lifecycleRuleID;

	//optional profile
	private String profileName = null;

	//optional category
	private String categoryName = null;

	//needed for identification only to locate corresponding lifecycle rule
	private boolean isRuleCategoryType = false;

	//required tenant context
	private DistinguishedName tenantDN;

	//needed to decide what queue corresponding message should be put in
	private static MessageDestination destination = null;

	/**
	 * Create a lifecycle rule message, will be passed to the lifecycle rule post processing input queue.
	 * @param tenantDN tenant
	 * @param categoryName category name
	 * @param profileName profile name
	 * @param lifecycleRuleID identifier for lifecycle rule
	 */
	public LifecycleRuleMessageObject(DistinguishedName tenantDN,
			String categoryName, String profileName,
			long lifecycleRuleID)
	{
		// The destination is created lazily on the first message and shared by all later ones. The
		// check is not synchronized, so concurrent first calls may each create one, and the queue
		// name is fixed at that first creation.
		super(destination == null ? destination = new LifecycleRuleMessageDestination()
				: destination);

		this.tenantDN = tenantDN;
		this.profileName = profileName;
		this.categoryName = categoryName;
		this.lifecycleRuleID = lifecycleRuleID;
		// A null or empty profile name marks the rule as a category type, whatever categoryName
		// holds. For example, profileName "" with categoryName null still gives true.
		if (profileName != null && !profileName.equals(""))
		{
			this.isRuleCategoryType = false;
		}
		else
		{
			this.isRuleCategoryType = true;
		}
	}

	/**
	 * @return tenantDN DN associated with this message
	 */
	public DistinguishedName getTenantDN()
	{
		return tenantDN;
	}

	/**
	 * @return profileName Profile name associated with this message
	 */
	public String getProfileName()
	{
		return profileName;
	}

	/**
	 * @return categoryName Category name associated with this message
	 */
	public String getCategoryName()
	{
		return categoryName;
	}

	/**
	 * @return lifecycleRuleID Identifier for the lifecycle rule associated with this message
	 */
	public long getLifecycleRuleID()
	{
		return lifecycleRuleID;
	}

	/**
	 * @return whether this lifecycle rule is category type not profile
	 */
	public boolean isRuleCategoryType()
	{
		return this.isRuleCategoryType;
	}
}
