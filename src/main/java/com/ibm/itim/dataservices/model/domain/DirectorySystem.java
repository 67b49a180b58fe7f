package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.util.DateFactory;

import java.util.Collection;
import java.util.Date;
import java.util.Vector;

/**
 * This domain object is used to represent a Directory System.
 */
public class DirectorySystem extends OrganizationalContainer
{

	/**
	 * Create an DirectorySystem object.
	 * @param dn DistinghuishedName of the directory system.
	 * @param name name of the directory system.
	 * @param attrs the list of AttributeValue for the directory system.
	 */
	public DirectorySystem(DistinguishedName dn, String name, AttributeValues attrs)
	{
		// The profile name is empty, and naming is tied to the ou attribute.
		super(dn, "", name, attrs, null);
		setNameAttribute(DIRECTORY_SYSTEM_ATTR_NAME);
	}

	/**
	 * Set method for LOSTPWD_BY_MAIL
	 * @param lostPwdByMail
	 *    true: event notification, 
	 *    false: No mail 
	 */
	public void setLostPwdByMail(boolean lostPwdByMail)
	{
		setAttribute(new AttributeValue(LOSTPWD_BY_MAIL, lostPwdByMail));
	}

	/**
	 * Set method for PWD_EDIT_ALLOWED.
	 * @param pwdEditAllowed true: enables password editing 
	 *    false: disables password editing.
	 */

	public void setPwdEditAllowed(boolean pwdEditAllowed)
	{
		setAttribute(new AttributeValue(PWD_EDIT_ALLOWED, pwdEditAllowed));
	}

	/**
	 * Set method for PWD_SYNC_ALLOWED.
	 * @param pwdSyncAllowed true: enables password User and PasswordSynchronize. 
	 *    false: disables password User and Password synchronize.
	 */
	public void setPwdSyncAllowed(boolean pwdSyncAllowed) 
	{
		setAttribute(new AttributeValue(PWD_SYNC_ALLOWED, pwdSyncAllowed));
	}

	/**
	 * Set method for LOGON_COUNT.
	 * @param count represents the number of failed logon attempts by the user.
	 */
	public void setLogonCount(int count)
	{
		setAttribute(new AttributeValue(LOGON_COUNT, count));
	}

	/**
	 * Get method for LOGON_COUNT.
	 * @return count represents the number of failed logon attempts by the user.
	 */
	public int getLogonCount()
	{
		// Reads as 0 when the attribute is absent.
		return getSafeInt(LOGON_COUNT);
	}

	/**
	* This constant declares the LOSTPWD_BY_MAIL of the servicing System
	* @return true if LostPwdByMail is enabled, false otherwise.
	*/
	 public boolean isLostPwdByMail()
	 {
      return getSafeBoolean(LOSTPWD_BY_MAIL);
	 }

	 /**
	 * This fuction determines if the password change is allowed in the direcotry system.
	 * @return true if password editing is allowed, false otherwise.
	 */
	 public boolean isPwdEditAllowed()
	 {
       return getSafeBoolean(PWD_EDIT_ALLOWED);
	 }

	/**
	 * This fuction determines if the password syncronization is allowed in the direcotry system.
	 * @return true if password synchronization is enabled, false otherwise.
	 */
	 public boolean isPwdSyncAllowed() 
	 {
	    return getSafeBoolean(PWD_SYNC_ALLOWED);
	 }

	 
	/**
	 * This fuction gets the bucket count when logon fails in this system
	 * @return number of fails allowed to logon to system.
	 */
	 public String getBucketCount()
	 {
	    // Returned as text and not parsed; null when absent.
	    return getSafeString(BUCKET_COUNT);
	 }
	 
	 /**
	 * This fuction determines if the system is active.
	 * @return true if the system is active, false otherwise.
	 */
	 public boolean isActive()
	 {
	    return getSafeBoolean(IS_ACTIVE);
	 }
	 
	/**
	* Get method for PWD_RETRIEVAL_EXP_PERIOD
	* @return the password retrieval expiration period.
	*/
	 public int getPasswordRetrievalExpirationPeriod()
	 {
		 AttributeValue attr = getAttribute(PWD_RETRIEVAL_EXP_PERIOD);
		 // A missing attribute defaults to 24, whereas the expiration period below defaults to 0.
		 return (attr == null)? 24 : attr.getInt();
	 }

	/**
	* Set method for PWD_RETRIEVAL_EXP_PERIOD
	*/
	 public void setPasswordRetrievalExpirationPeriod(int pwdRetrievalExpirationPeriod)
	 {
	     AttributeValue attr = new AttributeValue(PWD_RETRIEVAL_EXP_PERIOD, pwdRetrievalExpirationPeriod);
		 setAttribute(attr);
	 }

	/**
	 * Get method for PWD_EXPIRATION_PERIOD.
	 * @return the current password expiration period.
	 */
	 public int getPwdExpirationPeriod()
	 {
		 AttributeValue attr = getAttribute(PWD_EXPIRATION_PERIOD);
		 return (attr == null)? 0 : attr.getInt();
	 }

	/**
	 * Set method for PWD_EXPIRATION_PERIOD.
	 * @param expPeriod the password expiration period.
	 */
	 public void setPwdExpirationPeriod(int expPeriod)
	 {
	     AttributeValue attr = new AttributeValue(PWD_EXPIRATION_PERIOD, expPeriod);
		 setAttribute(attr);
	 }

	/**
	 * Is challenge response enabled?
	 */
	 public boolean isChallengeResponseEnabled()
	 {
	    return getSafeBoolean(RESPONSE_ENABLED);
	 }

	 public void setChallengeResponseEnabled(boolean enable)
	 {
		setAttribute(new AttributeValue(RESPONSE_ENABLED, enable));
	 }
	 
	/**
	 * This fUnction gets the message that is displayed when the challenge/response system is suspended.
	 * @return the message uses when the challenge/response system is suspended.
	 */
	 public String getSuspendMessage()
	 {
	    return getSafeString(RESPONSE_DESC);
	 }
	 
	 public void setSuspendMessage(String description)
	 {
		setAttribute(new AttributeValue(RESPONSE_DESC, description));
	 }

	/**
	 * This function gets address that receives email notification
	 * @return the email address that sent for challenge logon.
	 */
	 public String getChallengeResponseEmail()
	 {
	    return getSafeString(RESPONSE_EMAIL);
	 }

	 public void setChallengeResponseEmail(String email)
	 {
		setAttribute(new AttributeValue(RESPONSE_EMAIL, email));
	 }
	 
	/**
	 * This function gets the challenge and response selection mode.
	 * @return how challenge/response selection was made
	 */	
	 public String getChallengeMode()
	 {
	    // The mode is read as an int and rendered as decimal text, so a missing attribute yields
	    // "0". setChallengeMode stores its text argument as given. Values compare against
	    // PRE_DEFINED, USER_SELECTED and RANDOM_SELECTED.
	    return String.valueOf(getSafeInt(CHALLENGE_MODE));
	 }
	
	 public int getChallengeDefinitionMode()
	 {
	     // Compare against ADMIN_DEFINED and USER_DEFINED. They share the values 0 and 1 with the
	     // challenge mode constants, so the value alone does not tell the two apart.
	     return getSafeInt(CHALLENGE_DEFINE_MODE);
	 }
	 
	 public void setChallengeMode(String mode)
	 {
		setAttribute(new AttributeValue(CHALLENGE_MODE, mode));
	 }
	 
	 public void setChallengeDefinitionMode(int defMode)
	 {
		setAttribute(new AttributeValue(CHALLENGE_DEFINE_MODE, defMode));
	 }

	/**
	 * This function gets the number of required response (if generated system defined)
	 * @return the number of required response.
	 */
	 public int getNumberOfRequiredChallenges()
	 {
	    return getSafeInt(NUM_REQ_CHALLENGES);
	 }
	 
	 public void setNumberOfRequiredChallenges(int num)
	 {
		setAttribute(new AttributeValue(NUM_REQ_CHALLENGES, num));
	 }

	/**
	 * This function gets the number of challenges the user chooses to present themselves (if user selected generated)
	 * @return the number of random challenge.
	 */
	 public int getNumberOfRandomChallenges()
	 {
	    return getSafeInt(NUM_RANDOM_CHALLENGES);
	 }
	 
	 public void setNumberOfRandomChallenges(int num)
	 {
		setAttribute(new AttributeValue(NUM_RANDOM_CHALLENGES, num));
	 }

	/**
	 * This function determines if the user's response will be hashed.
	 * @return true if user's response will be hashed, false otherwise.
	 */
	 public boolean isResponseHashedEnabled()
	 {
	    return getSafeBoolean(HASHED_ENABLED);
	 }
	 
	 public void setResponseHashedEnabled(boolean enable)
	 {
		setAttribute(new AttributeValue(HASHED_ENABLED, enable));
	 }

	/** 
	 * This function gets the date when the challenge/response data for the system was last updated..
	 * @return the date of response last change.
	 */
	 public Date getResponseLastChange()
	 {
		final AttributeValue av = getAttribute(RESP_LAST_MODIFIED);
		// Null when the response data has never been stamped.
		if (av == null)
			return null;

		return av.getDate();
	 }

	 public void updateResponseLastChange()
	 {
		// The stamp comes from DateFactory.getDateAdjustedForGMT, not new Date() as in Account.
		setAttribute(new AttributeValue(RESP_LAST_MODIFIED, DateFactory.getDateAdjustedForGMT()));
	 }

	
	//-------------------------------------------------------------------------------------------------------
	// Fixed-value accessors; the setters have no effect
	//-------------------------------------------------------------------------------------------------------

	public int getPODeliveryInterval(){ return 0;}
	public void setPODeliveryInterval(int interval){}

	public boolean isPasswordResetRequired(){ return true;}
	public void setPasswordResetRequired(boolean isRequired){}
	
	//-------------------------------------------------------------------------------------------------
	// private methods
	//-------------------------------------------------------------------------------------------------
	
	private int getSafeInt(String attribute)
	{
		// Each getSafe helper returns a default for a missing attribute: 0, null or false. All the
		// int counts and boolean flags in this class go through them. The attribute is looked up
		// twice per call.
		return getAttribute(attribute) == null ? 0 : getAttribute(attribute).getInt();
	}

	private String getSafeString(String attribute)
	{
		return getAttribute(attribute) == null ? null : getAttribute(attribute).getString();
	}

	private boolean getSafeBoolean(String attribute)
	{
		return getAttribute(attribute) == null ? false : getAttribute(attribute).getBoolean();
	}

	/**
	 * Get method for the alert options.
	 * @return List of alerts for this System.
	 */
	 public Collection getAlertOptions()
	 {
		 final AttributeValue attr = getAttribute("eralertoption");
		 // An empty Vector when absent, never null.
		 return (attr == null)? new Vector(0) : attr.getValues();
	 }

	/**
	 * Set method for the alert options.
	 * @param alertOptions List of alerts for this System.
	 */
	 public void setAlertOptions(Collection alertOptions)
	 {
	     AttributeValue attr = new AttributeValue("eralertoption", alertOptions);
		 setAttribute(attr);
	 }
	
	/**
	 * 'Get' method for the Action taken on non-compliant accounts (NONCOMPLIANCE_ACTION).
	 * @return A bit field of the configuration of actions taken on non-compliant accounts.
	 */
	public int getNonComplianceAction()
	{
		// Uses the attribute name defined on Service. A missing attribute reads as 0, with no
		// action bits set.
		final AttributeValue attr = getAttribute(Service.SERVICE_ATTR_NONCOMPLIANCE_ACTION);
		return (attr == null)? 0 : attr.getInt();
	}

	/**
	 * 'Set' method for the Action taken on non-compliant accounts (NONCOMPLIANCE_ACTION).
	 * @param action A bit field of the configuration of actions taken on non-compliant accounts.
	 */
	public void setNonComplianceAction(int action)
	{
		final AttributeValue attr = new AttributeValue(Service.SERVICE_ATTR_NONCOMPLIANCE_ACTION,
				action);
		setAttribute(attr);
	}
	
	
	static final String BUCKET_COUNT = "erbucketcount";
	/** The name of the attribute storing whether lost passwords are sent by mail */
	static final String LOSTPWD_BY_MAIL = "erlostpswdbymail";
	/** the allowed status of changing password */
	static final String PWD_EDIT_ALLOWED = "erpswdeditallowed";
	/** Password synchronization check value */
	static final String PWD_SYNC_ALLOWED = "erPswdSyncAllowed";
	/** this indicates if this is an active system */
	static final String IS_ACTIVE = "erisactive";
	/** Password expiration period */
	static final String PWD_EXPIRATION_PERIOD = "erpswdexpirationperiod";
	/** The password retrieval expiration period */
	static final String PWD_RETRIEVAL_EXP_PERIOD = "erpswdtransactionexpperiod";
	/** the number of failed logon attempts by user */
	static final String LOGON_COUNT = "erlogoncount";
	/** DirectorySystem tree attribute **/
	static final String DIRECTORY_SYSTEM_ATTR_NAME = "ou";
	/** whether the challenge/response feature is enabled */
	static final String RESPONSE_ENABLED = "erResponseEnable";
	/** message displayed when the challenge/response feature is suspended */
	static final String RESPONSE_DESC = "erResponseDescription";
	/** description of the email address to which email notification will go for chlg/res */
	static final String RESPONSE_EMAIL = "erResponseEmail";
	/** description of how challenge & response selection was made (generated or user selected) */
	static final String CHALLENGE_MODE = "erChallengeMode";
	/** description of number of required challenges (when challenges are generated system defined) */
	static final String NUM_REQ_CHALLENGES = "erRequiredChallenges";
	/** description of the number of randome challenges if challenge mode is USER_SELECTED_GENERATED */
	static final String NUM_RANDOM_CHALLENGES = "erRandomChallenges";
	/** description of whether to hash the response */
	static final String HASHED_ENABLED = "erHashedEnable";
	/** description of the date the last response was changed */
	static final String RESP_LAST_MODIFIED = "erRespLastChange";
	/** description of how challenge definition (generated or user) was made */
	static final String CHALLENGE_DEFINE_MODE = "erChallengeDefMode";

	/** System generated challenge */
	public static final int PRE_DEFINED = 0;
	/** User generated challenge */
	public static final int USER_SELECTED = 1;
	/** Randomly generated challenge */
	public static final int RANDOM_SELECTED = 2;
	
	/** System generated challenge */
	public static final int ADMIN_DEFINED = 0;
	/** User generated challenge */
	public static final int USER_DEFINED = 1;
}
