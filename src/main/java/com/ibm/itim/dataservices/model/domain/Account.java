package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.xml.objectstream.Importable;
import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Object model representing an account.
 */
public class Account extends DirectoryObject implements Importable
{
	/**
	 * Used by importer; do not use
	 */
	public Account(String profileName, AttributeValues attributes)
	{
		// No DN and an empty name at this point; naming is tied to ACCOUNT_ATTR_USERID right
		// after.
		super(null, profileName, "", attributes, null);
		setNameAttribute(ACCOUNT_ATTR_USERID);
	}

	/**
	 * Creates an instance representing an account of the specified type.
	 * 
	 * @param serviceProfileName
	 *            - the name of the service profile associated with this account
	 */
	public Account(String serviceProfileName)
	{
		// Same as the importer constructor, but starts from an empty attribute set.
		super(null, serviceProfileName, "", new AttributeValues(), null);
		setNameAttribute(ACCOUNT_ATTR_USERID);
	}

	/**
	 * Used by DirectoryObjectSMO layer; do not use
	 */
	protected Account(DistinguishedName dn, String serviceProfileName, String name,
			AttributeValues attrs, Map mapAttrs)
	{
		// Unlike the public constructors, this one leaves the name attribute unset and takes the
		// name as given.
		super(dn, serviceProfileName, name, attrs, mapAttrs);
	}

	//---------------------------------------------------------------------------------------
	// Password History
	//---------------------------------------------------------------------------------------
	/**
	 * Add a historical password at the front of the history, dropping the oldest
	 * entry when the history is full.
	 * @param pwd
	 */
	public void addHistoricalPassword(PasswordHistoryItem pwd)
	{
		// The decoded list is already capped at MAX_PASSWORDS_IN_HISTORY, so it can reach the cap
		// but never exceed it. Dropping the last entry before inserting keeps the result within
		// the cap.
		List hisPwds = getHistoricalPasswords();
		int size = hisPwds.size();
		if (size == MAX_PASSWORDS_IN_HISTORY)
			hisPwds.remove(size - 1);
		
		// Inserting at 0 moves every older entry back one position, e.g. the item at 3 moves to 4.
		// Re-encoding below rewrites each stored position byte from the new list order.
		hisPwds.add(0, pwd);
		AttributeValue av = toAttributeValue(hisPwds);
		setAttribute(av);
	}
	
	/**
	 * Returns null when the last-changed attribute is absent.
	 */
	public Date getDatePasswordLastChanged()
	{
		AttributeValue av = getAttribute(ACCOUNT_ATTR_PASSWORD_LAST_CHANGED);
		
		if (av != null)
			return av.getDate();
		return null;
	}
	
	/**
	 * @return a PasswordHistoryItem list or empty list if the history does not exist.
	 * History items are stored in the position which matches the age of the password with respect to the current password. 
	 * Current password is position 0, while the current-1 is in position 1, current-2 is in position 2, etc.
	 * Items not set in the list are set to null.
	 * The history is limited to MAX_PASSWORDS_IN_HISTORY items.
	 */
	public List getHistoricalPasswords()
	{
		// Each stored entry is a byte array whose first byte is its position in the history. The
		// result has one slot per stored entry, capped at MAX_PASSWORDS_IN_HISTORY, and slots that
		// receive no entry stay null.
		AttributeValue attrValue = getAttribute(ACCOUNT_ATTR_HISTORICAL_PASSWORD);
		
		Collection hisPwds = (attrValue == null) ? null : attrValue.getValues();
		if (hisPwds == null) 
		{
			// A missing attribute yields a fresh empty list, never null.
			return new ArrayList(0);
		}
		
		int size = hisPwds.size();
		List hisPwdItems = new ArrayList(size);
		
		if (size > MAX_PASSWORDS_IN_HISTORY)
		{
			size = MAX_PASSWORDS_IN_HISTORY;
		}
		
		//add nulls to the list for the size of the original hisPswds
		for(int i=0;i<size;i++)
			hisPwdItems.add(null);
		
		if (hisPwds != null)
		{
			Iterator it = hisPwds.iterator();
			while (it.hasNext())
			{
				byte[] hisPwd= (byte[]) it.next();
				
				//first item is the position
				int index = hisPwd[0];
				// Entries whose position falls outside the slot range are skipped. For example,
				// with 3 stored entries only positions 0 to 2 are kept.
				if (index >= size)
				{
					continue;
				}
				
				// An even length means the two-hash layout written by toAttributeValue: position
				// byte, length byte, hash, then reversed hash, with both hashes taken as equal
				// length. An odd length means a position byte followed by a single hash.
				boolean hasReversedHash = (Math.IEEEremainder(hisPwd.length,2)==0);
				int hashLen = hisPwd.length-1;
				if (hasReversedHash)
				{
					// A 42-byte entry gives (42 - 2) / 2 = 20 bytes per hash, at offsets 2 and 22.
					// A 21-byte entry gives one 20-byte hash at offset 1. The length byte at
					// offset 1 is skipped rather than read.
					hashLen = (hisPwd.length-2)/2;
				}
				
				byte[] hashedPassword = null;
				byte[] reversedHashedPassword = null;
				
				if (hasReversedHash)
				{
					hashedPassword = new byte[hashLen];
					System.arraycopy(hisPwd, 2, hashedPassword, 0, hashLen);
					reversedHashedPassword = new byte[hashLen];
					System.arraycopy(hisPwd, 2+hashLen, reversedHashedPassword, 0, hashLen);
				}
				else 
				{
					
					hashedPassword = new byte[hashLen];
					System.arraycopy(hisPwd, 1, hashedPassword, 0, hashLen);
				}
				
				// reversedHashedPassword stays null for single-hash entries.
				PasswordHistoryItem phi = new PasswordHistoryItem(hashedPassword, reversedHashedPassword);
				hisPwdItems.set(index, phi);
			}
		}
		
		return hisPwdItems;
	}
	

	/**
	 * Set the historical password history.
	 * @param hisPasswords
	 */
	public void setHistoricalPasswords(List hisPasswords)
	{
		// Replaces the whole stored history. Null slots in the list keep their positions but store
		// nothing.
		AttributeValue av = toAttributeValue(hisPasswords);
		setAttribute(av);
	}
	
	/**
	 * @return Returns the date when this account was last accessed.
	 */
	public Date getLastAccessedDate()
	{
		AttributeValue attr = getAttribute(ACCOUNT_ATTR_LAST_ACCESS_DATE);
		return (attr == null)? null : attr.getDate();
	}

	/**
	 * @param lastAccessDate The date to set.
	 */
	public void setLastAccessedDate(Date lastAccessDate)
	{
		AttributeValue attr = new AttributeValue(ACCOUNT_ATTR_LAST_ACCESS_DATE, lastAccessDate);
		setAttribute(attr);
	}
	
	/**
	 * Matches the object class case-insensitively, so "ersystemuser" also counts.
	 */
	public boolean isEnroleAccount()
	{
		final Collection col = getObjectClasses();
		
		if (containsIgnoreCase(col, "erSystemUser"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Compares by toString, so obj must not be null.
	 */
	private static boolean containsIgnoreCase(Collection col, Object obj)
	{
		boolean ret = false;
		
		final String stObj = obj.toString();
		
		Iterator it = col.iterator();
		while(it.hasNext())
		{
			Object colObj = it.next();
			String stCol = colObj.toString();
			if (stCol.equalsIgnoreCase(stObj))
			{
				ret = true;
				break;
			}
			
		}
		return ret;
	}
	
	/**
	 * @return Returns true if the account status is suspended.
	 */
	public boolean isSuspended()
	{
		// Only INACTIVE_STATUS counts as suspended. Any other value does not, including a missing
		// status, which reads as ACTIVE_STATUS.
		final int status = getStatus();
		if (status == INACTIVE_STATUS)
		{
			return true;
		}
		
		return false;
	}
	
	//---------------------------------------------------------------------------------------
	// Service DN methods
	//---------------------------------------------------------------------------------------

	/** 
	 * @return Returns the person DN to which the account belongs or null if no owner is associated with the account.
	 */
	public DistinguishedName getOwnerDN()
	{		
		// A new DistinguishedName is built from the stored string on each call.
		AttributeValue value = getAttribute(ACCOUNT_ATTR_PERSON);
		
		if (value != null)
			return new DistinguishedName(value.getString());
		
		return null;
	}

	/**
	 * Returns the account password, or an empty array if the account has no
	 * password attribute.
	 */
	public byte[] getPassword()
	{
		byte[] password = null;
		AttributeValue passwordValue = getAttribute(ACCOUNT_ATTR_PASSWORD);
		
		// Never returns null; callers get an empty array when the attribute is missing.
		if (passwordValue != null)
			password = passwordValue.getBytes();
		else
			password = new byte[0]; // no password attribute for this account!
		
		return password;
	}

	/**
	 * Sets the account password and updates the password last changed date.
	 */
	public void setPassword(byte[] newPassword)
	{
		AttributeValue attr = new AttributeValue(ACCOUNT_ATTR_PASSWORD, newPassword);
		// Setting the password also stamps the last-changed date with the current time. To keep a
		// specific date, call setPasswordLastChanged afterwards.
		setAttribute(attr);
		setPasswordLastChanged(new Date());
	}

	/**
	 * @return Returns The DN of the directory service to which the account belongs or null if 
	 * no service is associated with the account.
	 */
	public DistinguishedName getServiceDN()
	{
		AttributeValue srvValue = getAttribute(ACCOUNT_ATTR_SERVICE);
		if (srvValue != null)
			return new DistinguishedName(srvValue.getString());

		return null;
	}

	/**
	 * @return Returns the account status.
	 */
	public int getStatus()
	{
		// A missing status attribute reads as active.
		AttributeValue status = getAttribute(ACCOUNT_ATTR_STATUS);
		if (status == null)
			return ACTIVE_STATUS;

		return status.getInt();
	}

	/**
	 * Returns the account user id.
	 * @return Returns the account user id. If user id is not set, returns an empty string.
	 */
	public String getUserId()
	{
		AttributeValue attr = getAttribute(ACCOUNT_ATTR_USERID);
		return (attr == null) ? "" : attr.getString();
	}

	/**
	 * Suspend this account.
	 */
	public void suspend()
	{
		// Suspend and restore both stamp the status change date with the current time, even when
		// the status already had the target value.
		AttributeValue status = new AttributeValue(ACCOUNT_ATTR_STATUS, INACTIVE_STATUS);
		setAttribute(status);	
		setLastStatusChangeDate(new Date());
	}

	/**
	 * Restore this account from suspended state.
	 */
	public void restore()
	{
		AttributeValue status = new AttributeValue(ACCOUNT_ATTR_STATUS, ACTIVE_STATUS);
		setAttribute(status);
		setLastStatusChangeDate(new Date());
	}

	/**
	 * Obtains the account compliance for this account. If account compliance is not set, returns 
	 * COMPLIANT status.
	 * @return The current account compliance.
	 */
	public int getCompliance()
	{
		AttributeValue compliance = getAttribute(ACCOUNT_ATTR_COMPLIANCE);
		// A missing compliance reads as COMPLIANT, not COMPLIANCE_UNKNOWN.
		if (compliance == null)
			return COMPLIANT;
		return compliance.getInt();
	}

	/**
	 * Obtains the account compliance in String format
	 * @param compliance
	 * @return compliance in String value
	 */
	public static String getComplianceAsString(int compliance)
	{
		String text;
		switch(compliance)
		{
			case COMPLIANCE_UNKNOWN:
				text = "COMPLIANCE_UNKNOWN";  // NLS-STRING
				break;
			case COMPLIANT:
				text = "COMPLIANT";  // NLS-STRING
				break;
			case UNAUTHORIZED:
				text = "UNAUTHORIZED"; // NLS-STRING
				break;
			case CONSTRAINT_VIOLATION:
				text = "CONSTRAINT_VIOLATION"; // NLS-STRING
				break;
			default:
				// Values outside the four constants still produce text, e.g. 7 gives
				// "Bad_Compliance_value_7".
				text = "Bad_Compliance_value_" + compliance; // NLS-STRING
				break;
		}
		return text;
	}
	
	/**
	 * Set the compliance for this account.
	 * @param compliance
	 */
	public void setCompliance(int compliance)
	{
		AttributeValue comp = new AttributeValue(ACCOUNT_ATTR_COMPLIANCE, compliance);
		setAttribute(comp);
	}

	/**
	 * Set the password last changed date to the date/time as 'now'.
	 */
	public void updatePasswordLastChanged()
	{
		setAttribute(new AttributeValue(ACCOUNT_ATTR_PASSWORD_LAST_CHANGED, new Date()));
	}
	
	/**
	 * Set the password last changed date to a specific date/time.
	 * @param changeDate
	 */
	public void setPasswordLastChanged(Date changeDate)
	{
		setAttribute(new AttributeValue(ACCOUNT_ATTR_PASSWORD_LAST_CHANGED, changeDate));
	}
	
	/**
	 * Get account creation date.
	 * @return Creation date.
	 */
	public Date getCreationDate()
	{
		AttributeValue av = getAttribute(ACCOUNT_ATTR_CREATION_DATE);
		
		if (av != null)
			return av.getDate();
		return null;
	}
	
	/**
	 * Set creation date.
	 * @param creationDate
	 */
	protected void setCreationDate(Date creationDate)
	{
		setAttribute(new AttributeValue(ACCOUNT_ATTR_CREATION_DATE, creationDate));
	}
	
	/**
	 * Get the last date status was changed (suspended or restored).
	 * @return Last date status was changed (suspended or restored).
	 */
	public Date getLastStatusChangeDate()
	{
		AttributeValue av = getAttribute(ACCOUNT_ATTR_STATUS_LAST_CHANGED_DATE);
		
		if (av != null)
			return av.getDate();
		
		return null;
	}
	
	/**
	 * Set the date when status was last changed.
	 * @param changeDate
	 */
	public void setLastStatusChangeDate(Date changeDate)
	{
		setAttribute(new AttributeValue(ACCOUNT_ATTR_STATUS_LAST_CHANGED_DATE, changeDate));
	}
	
	/**
	 * Returns the profile name and the name of the account, if set.
	 */
	public String toString()
	{
		// Each present part starts with a newline. With neither part set, the result is an empty
		// string.
		StringBuffer sb = new StringBuffer();
		
		String profileName = getProfileName();
		if (profileName != null && profileName.length() > 0)
			sb.append("\nProfile: " + profileName);
		String name = getName();
		if (name != null && name.length() > 0)
			sb.append("\nName: " + name);
		
		return sb.toString();
	}
	
	private AttributeValue toAttributeValue(List hisPwds)
	{
		// Each non-null item becomes one byte array: a position byte, then either the hash alone
		// or a hash-length byte, the hash and the reversed hash.
		Collection byteList = new ArrayList();
		Iterator it = hisPwds.iterator();
		
		int i = 0;
		while(it.hasNext())
		{
			PasswordHistoryItem phi = (PasswordHistoryItem) it.next();
			// Null slots produce no entry but still advance the position counter, so later items
			// keep their original positions.
			if (phi != null)
			{
				byte[] hashedPwd = phi.getPasswordHash();
				byte[] reversedHashedPwd = phi.getReversedPasswordHash();
				
				
				byte[] bytes = null;
				int hashPwdLength = hashedPwd.length;
				if (reversedHashedPwd != null)
				{
					bytes = new byte[2+hashPwdLength+reversedHashedPwd.length];
					// The position and the hash length are each narrowed to a single byte.
					bytes[1] = (byte) hashedPwd.length;
					System.arraycopy(hashedPwd, 0, bytes, 2, hashedPwd.length);
					System.arraycopy(reversedHashedPwd, 0, bytes, 2+hashPwdLength, reversedHashedPwd.length);
				}
				else 
				{
					bytes = new byte[1+hashPwdLength];
					System.arraycopy(hashedPwd, 0, bytes, 1, hashedPwd.length);
				}
				
				bytes[0]= (byte) i;
				
				byteList.add(bytes);
			}
			i++;
		}
		
		return new AttributeValue(ACCOUNT_ATTR_HISTORICAL_PASSWORD, byteList);
	}


	/** Name of the account user id attribute (eruid). */
	public static final String ACCOUNT_ATTR_USERID = "eruid";
	/** Name of the compliance attribute (eraccountcompliance). */
	public static final String ACCOUNT_ATTR_COMPLIANCE = "eraccountcompliance";
	/** Name of the password attribute (erpassword). */
	public static final String ACCOUNT_ATTR_PASSWORD = "erpassword";
	/** Name of the historical password attribute (erhistoricalpassword). */
	public static final String ACCOUNT_ATTR_HISTORICAL_PASSWORD = "erhistoricalpassword";
	/** Name of the status attribute (eraccountstatus). */
	public static final String ACCOUNT_ATTR_STATUS = "eraccountstatus";
	/** Name of the owner attribute (owner). */
	public static final String ACCOUNT_ATTR_PERSON = "owner";
	/** Name of the service attribute (erservice). */
	public static final String ACCOUNT_ATTR_SERVICE = "erservice";
	/** Name of the host service attribute (erhost). */
	public static final String ACCOUNT_ATTR_HOST_SERVICE = "erhost";
	/** Name of the password last changed date attribute (erpswdlastchanged). */
	public static final String ACCOUNT_ATTR_PASSWORD_LAST_CHANGED = "erpswdlastchanged";
	/** Name of the last access date attribute (erlastaccessdate). */
	public static final String ACCOUNT_ATTR_LAST_ACCESS_DATE = "erlastaccessdate";
	/** Name of the account creation date attribute. */
	public static final String ACCOUNT_ATTR_CREATION_DATE = "ercreatedate";
	/** Name of the date account status last changed attribute. */
	public static final String ACCOUNT_ATTR_STATUS_LAST_CHANGED_DATE = "erlaststatuschangedate";
	
	/** Status value for an enabled account. **/
	public static final int ACTIVE_STATUS = 0;
	/** Status value for a suspended account. **/
	public static final int INACTIVE_STATUS = 1;

	/** Compliance for an unknown account. **/
	public static final int COMPLIANCE_UNKNOWN = 0;
	/** Compliance for a compliant account. **/
	public static final int COMPLIANT = 1;
	/** Compliance for an unauthorized account. **/
	public static final int UNAUTHORIZED = 2;
	/** Compliance for an policy violating account. **/
	public static final int CONSTRAINT_VIOLATION = 3;
	
	/**
	 * Caps both the decoded history and the list that addHistoricalPassword keeps.
	 */
	private final static int MAX_PASSWORDS_IN_HISTORY = 24;
}
