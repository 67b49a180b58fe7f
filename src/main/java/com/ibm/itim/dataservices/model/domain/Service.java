package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.xml.objectstream.Importable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A directory-backed service entry whose name is held in the erservicename attribute; getters fall
 * back to defaults when an attribute is absent instead of returning null.
 */
public class Service extends DirectoryObject implements Importable 
{
    public static final String SERVICE_ATTR_NAME = "erservicename";
    public static final String SERVICE_ATTR_CHECK_POLICY = "ercheckpolicy";
    public static final String SERVICE_ATTR_CONSTRAINT_VIOLATION_ACTION = "erconstraintviolationaction";
    public static String SERVICE_ATTR_DISALLOWED_ACTION = "erdisallowedaction";
    public static String SERVICE_ATTR_NONCOMPLIANCE_ACTION = "ernoncomplianceaction";

    /**
     * Codes stored in ernoncomplianceaction and read back by getNonComplianceAction; an absent
     * attribute reads as MARK_NONCOMPLIANT.
     */
    public static final int MARK_NONCOMPLIANT = 0;
    public static final int SUSPEND_NONCOMPLIANT = 1;
    public static final int CORRECT_NONCOMPLIANT = 2;
    public static final int USE_WORKFLOW_FOR_NONCOMPLIANT = 3;
    public static final int USE_GLOBAL_SETTING = 4;

    public static final int ON_ADD = 0;
    public static final int ON_CHANGE = 1;
    public static final int ON_DELETE = 2;
    
    static final String SERVICE_ATTR_OWNER = "owner";
    
	static String SERVICE_ATTR_PREREQUISITE = "erprerequisite";
    public static String SERVICE_DSML_PROFILE_NAME = "DSMLInfo";
    public static final String SERVICE_DSML2_PROFILE_NAME = "DSML2Service";
    public static String SERVICE_ENROLE_PROFILE_NAME = "ITIMService";
	public static final String SERVICE_ATTR_PASSWORD = "erpassword";

    /*
     * Attributes for Compliance Alerts
     */
    public static final String SERVICE_ATTR_ALERT_OPTION = "eralertoption";

    public static final int COMPLIANCE_ALERT_RECONCILIATION = 0;
    public static final int COMPLIANCE_ALERT_POLICY_CHANGE = 1;
    public static final int COMPLIANCE_ALERT_IDENTITY_CHANGE = 2;
    public static final int COMPLIANCE_ALERT_ACCOUNT_CHANGE = 3;
    
    public static final String SERVICE_ATTR_DESCRIPTION = "description";

    /**
     * The object starts with a null DN and an empty name; the name is then read from erservicename
     * through setNameAttribute.
     */
    public Service(String profileName, AttributeValues attributes)
    {
        super(null, profileName, "", attributes,
                new HashMap(0));
        setNameAttribute(SERVICE_ATTR_NAME);
    }
    
    /**
     * Package-private; unlike the public constructor, this one does not call setNameAttribute.
     */
    Service(DistinguishedName dn, String profileName, String name,
            AttributeValues attrs, Map mapAttrs)
    {
        super(dn, profileName, name, attrs, mapAttrs);
    }

    /**
     * 
     * @return if it is checking policy. Will return true if the 
     *         attribute is missing.
     */
    public boolean isCheckingPolicy() {
    	AttributeValue attr = getAttribute(SERVICE_ATTR_CHECK_POLICY);
    	if (attr == null)
    		return true;
    	
    	return attr.getBoolean();
    }

    /**
     * 
     * @param checkPolicy whether policy is checked for this service
     */
    public void setCheckingPolicy(boolean checkPolicy) {
        AttributeValue attr = new AttributeValue(SERVICE_ATTR_CHECK_POLICY,
                checkPolicy);
        setAttribute(attr);
    }
    
    /**
     * 
     * @return Non-compliance action as an int
     */
    public int getNonComplianceAction() {
    	AttributeValue attr = getAttribute(SERVICE_ATTR_NONCOMPLIANCE_ACTION);
    	// An absent attribute reads as MARK_NONCOMPLIANT (0); no range check is made on a stored
    	// value.
    	return attr == null ? MARK_NONCOMPLIANT : attr.getInt();
    }
    
    /**
     * 
     * @param action Non-compliance action as an int
     */
    public void setNonComplianceAction(int action) {
    	AttributeValue attr = new AttributeValue(SERVICE_ATTR_NONCOMPLIANCE_ACTION, action);
    	setAttribute(attr);
    }

	/**
	 *
	 * @return the constraint violation behavior as a String
	 */
	public String getConstraintViolationAction() 
	{
		AttributeValue attr = getAttribute(SERVICE_ATTR_CONSTRAINT_VIOLATION_ACTION);
		// Returns an empty string, never null, when the attribute is absent.
		return (attr == null) ? "" : attr.getString();
	}

    /**
     * Sets the constraint violation behavior.
     * @param constraintViolationAction a String value representing 
     * the constraint violation behavior.
     */
	public void setConstraintViolationAction(String constraintViolationAction) 
	{
		AttributeValue attr = new AttributeValue(SERVICE_ATTR_CONSTRAINT_VIOLATION_ACTION, constraintViolationAction);
		setAttribute(attr);
	}

	/**
	 * 
	 * @return disallowed behaviour
	 */
	public String getDisallowedAction() {
		AttributeValue attr = getAttribute(SERVICE_ATTR_DISALLOWED_ACTION);
		return (attr == null) ? "" : attr.getString();
	}
    
    /**
     * 
     * @param disallowedAction action on policy violation
     */
	public void setDisallowedAction(String disallowedAction) {
		AttributeValue attr = new AttributeValue(SERVICE_ATTR_DISALLOWED_ACTION, disallowedAction);
		setAttribute(attr);
	}

    /**
     * 
     * @return Returns a collection of DistinguishedName objects
     */
    public Collection getPrerequisiteDNs()
    {
    	// Each stored value is cast to String and wrapped as a DistinguishedName; a value that is
    	// not a String throws ClassCastException.
    	AttributeValue attr = getAttribute(SERVICE_ATTR_PREREQUISITE);
    	if (attr == null)
    		return new Vector(0);
    	
    	Collection col = attr.getValues();
    	Iterator it = col.iterator();
    	
    	Collection rtnCol = new Vector(col.size());
    	while (it.hasNext()) {
    		String s = (String)it.next();
    		rtnCol.add(new DistinguishedName(s));
    	}
    	return rtnCol;
    }

    /**
     * 
     * @return the profile name of the service, same as the result from getProfileName();
     */
    public String getServiceProfileName()
    {
        return this.getProfileName();
    }

    /**
     * 
     * @return Is the service an ITIM service
     */
    public boolean isEnrole() 
    {
    	// The object class is matched ignoring case, so "eritimservice" also counts.
    	Collection objClasses = this.getObjectClasses();
     	if (containsIgnoreCase(objClasses, "erITIMService"))
    	    return true;
    	else
    	    return false;
    }

    /**
     * 
     * @return Get the Alert Options collection
     */
    public Collection getAlertOptions() {
    	AttributeValue attr = getAttribute(SERVICE_ATTR_ALERT_OPTION);
    	// Returns an empty Vector when the attribute is absent; otherwise the attribute's own
    	// value collection is returned.
    	return attr == null ? new Vector(0) : attr.getValues();
    }
    
    /**
     * 
     * @param alertOptions a collection of alert options
     */
    public void setAlertOptions(Collection alertOptions) {
    	AttributeValue attr = new AttributeValue(SERVICE_ATTR_ALERT_OPTION, alertOptions);
    	setAttribute(attr);
    }
    
    //-------------------------------------------------------------------    
    // description    
    //-------------------------------------------------------------------
    public String getDescription()
    {
        AttributeValue attr = getAttribute(SERVICE_ATTR_DESCRIPTION);
        return (attr == null) ? "" : attr.getString();
    }

    public void setDescription( String description )
    {
        // A null or empty description is ignored and leaves any existing value in place, so this
        // method cannot clear the attribute.
        if (description != null && description.length() > 0) {
            AttributeValue attr = new AttributeValue(SERVICE_ATTR_DESCRIPTION, description);
            setAttribute(attr);
        }
    }

	/**
     * Retrieves the owner of the service
     * @return Service Owner DN
     */
	public DistinguishedName getOwnerDN()
	{
		AttributeValue attr = getAttribute(SERVICE_ATTR_OWNER);
		// Returns null when no owner is set, unlike the string getters, which return "".
		return (attr == null) ? null : new DistinguishedName(attr.getString());
	}

	/**
     * Sets the owner of the service
	 * @param owner DN of the service owner
	 */
	public void setOwnerDN(DistinguishedName owner)
	{
		// A null owner is ignored and leaves any existing owner in place.
		if (owner != null){
			AttributeValue attr = new AttributeValue(SERVICE_ATTR_OWNER, owner.toString());
			setAttribute(attr);
		}
	}

	/**
	 * Returns true if the collection of <code>String</code>s contains the specified
	 * <code>Object</code>'s <code>String</code> representation, ignoring the case of
	 * the strings. 
	 * @param col a collection<String>
	 * @param obj an object
	 * @return true if the specified <code>Object</code>'s <code>String</code> 
	 * representation is in the given collection, ignoring case. Otherwise, false.
	 */
	private static boolean containsIgnoreCase(Collection col, Object obj)
	{
		boolean ret = false;
		
		String stObj = obj.toString();
		for (Iterator it = col.iterator(); it.hasNext();) {
			Object colObj = it.next();
			String stCol = colObj.toString();
			if (stCol.equalsIgnoreCase(stObj)) {
				ret = true;
				break;
			}
		}
		
		return ret;	
	}

}
