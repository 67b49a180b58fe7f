package com.ibm.itim.apps.ejb.policy.simulation;

import java.io.Serializable;

/**
 * Represents an account entry from a policy preview.
 * 
 */
public class PPPreviewAccount implements Serializable
{
	/**
	 * Fields default to empty strings and zero so a bean built with the default constructor never
	 * returns null from its getters.
	 */
	private String previewID = ""; // unique preview identifier
	private String accountID = ""; // unique ID to the entry
	private String accountUID = ""; // account UID
	private String ownerName = ""; // person's name
	private String serviceName = ""; // service name
	/**
	 * Numbered 0 to 11, translated to a reason key by getReason.
	 */
	private int operationType = 0; // enumerated operation type
	private int status = 0; // account state
	private int numOfAttributes = 0; // number of attributes on account

	// Enumerated values for the operation
	public static final String DEPROV = "DEPROV";
	public static final String PROV = "PROV";
	public static final String FLAG_DISALLOWED = "FLAG_DISALLOWED";
	public static final String SUSPEND_DISALLOWED = "SUSPEND_DISALLOWED";
	public static final String ALERT_DISALLOWED = "ALERT_DISALLOWED";
	public static final String REVOKE = "REVOKE";
	public static final String FLAG_NONCOMPLIANT = "FLAG_NONCOMPLIANT";
	public static final String SUSPEND_NONCOMPLIANT = "SUSPEND_NONCOMPLIANT";
	public static final String ALERT_NONCOMPLIANT = "ALERT_NONCOMPLIANT";
	public static final String MODIFY = "MODIFY";
	public static final String UNFLAG = "UNFLAG";
	public static final String ERROR = "ERROR";

	/**
	 * Default Constructor
	 */
	public PPPreviewAccount()
	{
	}

	/**
	 * Parameterized Constructor.
	 */
	protected PPPreviewAccount(String prvID, String acctID, String acctUID, String acctOwnerName, String svcName,
			int opType, int status, int numOfAttributes)
	{
		// Values are stored as given, with no range check on opType, so an unmapped code only
		// shows up as a null reason.
		this.previewID = prvID;
		this.accountID = acctID;
		this.accountUID = acctUID;
		this.ownerName = acctOwnerName;
		this.serviceName = svcName;
		this.operationType = opType;
		this.status = status;
		this.numOfAttributes = numOfAttributes;
	}

	/**
	 * Sets the local preview ID
	 * 
	 * @param prvID
	 *            String
	 */
	protected void setPreviewID(String prvID)
	{
		this.previewID = prvID;
	}

	/**
	 * Sets the account ID
	 * 
	 * @param acctID
	 *            String
	 */
	protected void setAccountID(String acctID)
	{
		this.accountID = acctID;
	}

	/**
	 * Sets the account UID
	 * 
	 * @param acctUID
	 *            String
	 */
	protected void setAccountUID(String acctUID)
	{
		this.accountUID = acctUID;
	}

	/**
	 * Sets the account owner name
	 * 
	 * @param acctOwnerName
	 *            String
	 */
	protected void setOwnerName(String acctOwnerName)
	{
		this.ownerName = acctOwnerName;
	}

	/**
	 * Sets the operation type
	 * 
	 * @param opType
	 *            int
	 */
	protected void setOperatioType(int opType)
	{
		this.operationType = opType;
	}

	/**
	 * Get the local preview ID
	 * 
	 * @return String
	 */
	public String getPreviewID()
	{
		return this.previewID;
	}

	/**
	 * Get the account ID
	 * 
	 * @return String
	 */
	public String getAccountID()
	{
		return this.accountID;
	}

	/**
	 * Get the account UID
	 * 
	 * @return String
	 */
	public String getAccountUID()
	{
		return this.accountUID;
	}

	/**
	 * Get the account service name
	 * 
	 * @return String
	 */
	public String getServiceName()
	{
		return this.serviceName;
	}

	/**
	 * Get the account owner's name
	 * 
	 * @return String
	 */
	public String getOwnerName()
	{
		return this.ownerName;
	}

	/**
	 * Get the operation type
	 * 
	 * @return int
	 */
	public int getOperationType()
	{
		return this.operationType;
	}

	/**
	 * Get the reason/enforcement action key for the operation
	 * 
	 * @return String, or null for an unknown operation type
	 */
	public String getReason()
	{
		String reason = null;
		// Convert the operation number to a reason key
		switch (this.operationType)
		{
			case 0:
			{
				reason = PROV;
				break;
			}
			case 4:
			{
				reason = ALERT_DISALLOWED;
				break;
			}

			case 1:
			{
				reason = SUSPEND_DISALLOWED;
				break;
			}

			case 3:
			{
				reason = FLAG_DISALLOWED;
				break;
			}

			case 2:
			{
				reason = DEPROV;
				break;
			}

			case 5:
			{
				reason = SUSPEND_NONCOMPLIANT;
				break;
			}

			case 6:
			{
				reason = REVOKE;
				break;
			}

			case 7:
			{
				reason = FLAG_NONCOMPLIANT;
				break;
			}

			case 8:
			{
				reason = ALERT_NONCOMPLIANT;
				break;
			}

			case 9:
			{
				reason = MODIFY;
				break;
			}

			case 10:
			{
				reason = UNFLAG;
				break;
			}

			case 11:
			{
				reason = ERROR;
				break;
			}
		}

		return reason;
	}

	/**
	 * Set the status for the preview.
	 * 
	 * @param status
	 *            int
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Get the status for the preview.
	 * 
	 * @return int
	 */
	public int getStatus()
	{
		return this.status;
	}

	/**
	 * Set the number of attributes affected by the operation
	 * 
	 * @param numOfAttributes
	 *            int
	 */
	public void setNumOfAttributes(int numOfAttributes)
	{
		this.numOfAttributes = numOfAttributes;
	}

	/**
	 * Get the number of attributes affected by the operation
	 * 
	 * @return int
	 */
	public int getNumOfAttributes()
	{
		return this.numOfAttributes;
	}

}
