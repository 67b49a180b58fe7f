package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Service policy that holds one service target and a script rule stored in the erjavascript
 * attribute.
 */
public class AdoptionPolicy extends ServicePolicy {

	/**
	 * The name of the Script.
	 */
	public static final String ADOPTION_POLICY_ATTR_JAVA_SCRIPT = "erjavascript";
		
    /**
     * Constructs a new adoption policy.
     * 
     * @param policyName
     *            the policy name
     * @param policyTarget
     *            the policy target
     * @param javascript
     *            the script containing the adoption rule.
     */
	public AdoptionPolicy(String policyName, ServiceTarget policyTarget, String javascript) {
		super.setName(policyName);
		// Sets the target and the rule after the name, both through the public setters, so they
		// are stored just as later updates would store them.
		setTarget(policyTarget);
		setRule(javascript);
	}

	
	   /**
	    * Constructs a new adoption policy (for internal use only).
		* 
	    * @param dn
	    *            the policy identifier
	    * @param name
	    *            the name
	    * @param attrs
	    *            the attributes of the policy
	    */
	   AdoptionPolicy(DistinguishedName dn, String name, AttributeValues attrs) {
	      super(dn, name, attrs);
	   }
	
	
    /**
     * Get the target of the policy.
     * 
     * @return the target
     */
	public ServiceTarget getTarget() {
		// Only the first target is returned, and null when there are none.
		Collection col = super.getTargets();
		Iterator e = col.iterator();
		if (e.hasNext()) {
			return (ServiceTarget) (e.next());
		}
		return null;
	}

    /**
     * Set the target of the policy.
     * 
     * @param serviceTarget
     *            the service target
     */
	public void setTarget(ServiceTarget serviceTarget) {
		// Replaces all existing targets with a one-element collection; a null target is stored as
		// that single element.
		Collection col = new Vector<ServiceTarget>(1);
		col.add(serviceTarget);
		super.setTargets(col);
	}

    /**
     * Get the JavaScript that will examine new accounts and decide whether to
     * adopt them or not.
     * 
     * @return the JavaScript
     */
	public String getRule() {
		// Returns null when the attribute is absent.
		AttributeValue attr = getAttribute(ADOPTION_POLICY_ATTR_JAVA_SCRIPT);

		if (attr != null) {
			String value = attr.getString();
			return value;
		}

		return null;
	}

    /**
     * Set the JavaScript that will examine new accounts and decide whether to
     * adopt them or not.
     * 
     * @param rule
     *            the JavaScript
     */
	public void setRule(String rule) {
		// Overwrites any previous rule; the value is stored as given.
		AttributeValue attr = new AttributeValue(ADOPTION_POLICY_ATTR_JAVA_SCRIPT, rule);
		this.setAttribute(attr);
	}

}
