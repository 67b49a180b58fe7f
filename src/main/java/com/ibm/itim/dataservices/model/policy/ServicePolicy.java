package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * service level policy access, behaves as a ScopedPolicy plus targets.
*/

public abstract class ServicePolicy extends ScopedPolicy {

	/**
	 * Attribute for storage of the policy targets: "erpolicytarget"
	 */
	public static final String POLICY_ATTR_POLICY_TARGET = "erpolicytarget";

	/**
	 * Attribute for storage of the PolicyTarget of the object being created:
	 * "erreqpolicytarget"
	 */
	public static final String POLICY_ATTR_REQ_POLICY_TARGET =
		"erreqpolicytarget";

	/**
	 * Attribute for storage of the object profile name assigned to the account
	 */
	public static final String POLICY_ATTR_OBJECT_PROFILE_NAME =
		"erobjectprofilename";

	protected ServicePolicy() {
		super();
	}

	protected ServicePolicy(
		DistinguishedName dn,
		String name,
		AttributeValues customAttributes) {
		super(dn, name, customAttributes);
	}

	/**
	 * @param name
	 * @param caption
	 * @param description
	 * @param keywords
	 * @param enabled
	 * @param scope one of
	 * <ul>
	 * <li> ONELEVEL_SCOPE
	 * <li> SUBTREE_SCOPE
	 * </ul>
	 * @param targets collection of ServiceTarget
	 */
	protected ServicePolicy(
		String name,
		String caption,
		String description,
		String keywords,
		boolean enabled,
		int scope,
		Collection targets) {

		super(name, caption, description, keywords, enabled, scope);
		setTargets(targets);
	}

	/**
	 * Add {@link ServiceTarget} to set of Targets. This does NOT commit the
	 * policy back to the directory
	 * 
	 * @param target target which should be added
	 */
	public void addTarget(ServiceTarget target) {
		// Get the policy targets
		Collection targets = this.getTargets();
		if (targets == null) {
			targets = new ArrayList(1);
		}
		// verify target existence 
		// (compare target to entries in collection using ServiceTarget.compare())		
		if (!target.isExistInTargetList(targets)) {
			// add it to the collection
			targets.add(target);
		}

		// now update the policy targets
		this.setTargets(targets);
	}

	/**
	 * Remove {@link ServiceTarget} from set of Targets. This will NOT commit
	 * the policy back to the directory.
	 * 
	 * @param index index of the target to be removed
	 * @return <code>boolean = true</code> if succesfully removed
	 * @see #removeTarget(ServiceTarget)
	 */
	public boolean removeTarget(int index) {

		Collection targets = this.getTargets();
		boolean result = false;
		// Works on a copy, then writes the whole list back through setTargets.
		ArrayList localTargets = new ArrayList(targets);
		// A negative index passes this check and throws from remove.
		if (localTargets != null && localTargets.size() > index) {
			// remove from local list
			localTargets.remove(index);
			// update
			setTargets(localTargets);
			result = true;
		}

		return result;
	}
	
	/**
	 * Remove {@link ServiceTarget} from set of Targets. This will NOT commit
	 * the policy back to the directory.
	 * 
	 * @param target target which is already existing in set of targets
	 * @return if succesfully removed
	 */
	public boolean removeTarget(ServiceTarget target) {

		Collection targets = this.getTargets();
		boolean result = false;
		
		ArrayList localTargets = new ArrayList(targets);
		
		// Returns true only when a matching target was found and removed.
		if (localTargets != null && localTargets.size() != 0) {
			// the caller may pass a new instance (non list member) with the same value
			// as in the set of Targets, so removal relies only on the value of the key
			// (targetName and targetType), not the instance.
		  Iterator iter = localTargets.iterator();
			while (iter.hasNext()) {
				ServiceTarget s = (ServiceTarget)iter.next();
				// ServiceTarget.equals compares type and name, not identity, so a new instance
				// with the same key matches.
				if (s.equals(target)) {
					// remove from local list
					localTargets.remove(s);								
					// update
					setTargets(localTargets);
					result = true;
					break;
				}
			}
		}

		return result;
	}	

	public void setTargets(Collection newTargets) {
		// policy targets are stored as a multi-value attribute
		Collection targets = toLDAPServiceTargets(newTargets);
		this.setAttribute(
			new AttributeValue(ServicePolicy.POLICY_ATTR_POLICY_TARGET, targets));
		return;
	}

	public Collection getTargets() {
		AttributeValue av = this.getAttribute(POLICY_ATTR_POLICY_TARGET);
		Collection targetList = null;
		if (av != null) {
			targetList = av.getValues();
			return loadServiceTargets(targetList);
		}
		// An absent attribute yields an empty list, never null.
		return new ArrayList(1);
	}

	// Returns the given targets without duplicate entries.
	protected Collection validateTargets(Collection targets) {
		java.util.ArrayList result = new ArrayList(1);
		ServiceTarget target;
		Iterator iter = targets.iterator();
		while (iter.hasNext()) {
			target = (ServiceTarget)iter.next();
			if (!target.isExistInTargetList(result))
				result.add(target);
		}
		return result;
	}
	
	/**
		This method converts the Collection object containing policy targets into a ServiceTarget list
		@param col collection containing one or more policy targets ("type;name") from the AttributeValue objects for POLICY_ATTR_POLICY_TARGET
	**/
	private Collection loadServiceTargets(Collection col) {
		Iterator targetIterator = col.iterator();
		int ndx = 0;
		ArrayList targets = new ArrayList();
		while (targetIterator.hasNext()) {
			String str = (String)targetIterator.next();
			// Splits at the first ';' only, so a name may itself hold ';'. A value without ';'
			// makes indexOf return -1 and substring throw.
			ndx = str.indexOf(";");
			String token1 = str.substring(0, ndx);
			String token2 = str.substring(ndx + 1, str.length());
			Long targetType = new Long(token1);
			ServiceTarget ptarget = new ServiceTarget(targetType.longValue(), token2);
			targets.add(ptarget);
		}
		return targets;

	}
	
	private Collection toLDAPServiceTargets(Collection tlist) {
		Iterator tIter = tlist.iterator();
		int ndx = 0;
		ArrayList serviceTargets = new ArrayList();
		while (tIter.hasNext()) {
			ServiceTarget ptarget = (ServiceTarget)tIter.next();
			String token = String.valueOf(ptarget.getTargetType());
			String token2 = ptarget.getTargetName();
				// TYPE_ALL is stored with name "*" whatever its targetName holds.
				if (ptarget.getTargetType() == ServiceTarget.TYPE_ALL) {
					token = token + ";" + "*";
				} else {
					token = token + ";" + token2;
				}
			serviceTargets.add(token);
		}
		return serviceTargets;
	}

}
