/*
 * Wraps an identity policy for the SDO store, reading its user profile, rule and targets from the
 * directory on first use and writing them back on update. The getters fill cached fields (profile,
 * the service, hosted-service and profile target lists) once; the setters replace those fields,
 * and the target setters also raise a flag per list. update calls createDirectoryObject, which
 * builds or refreshes the IdentityPolicy from attrValues, rule, profile and the flagged lists. It
 * then either creates the policy under the given container or updates the existing entry.
 * setAttributes and a user profile must be supplied before update, because createDirectoryObject
 * reads both.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.impl.dv.util.Base64;

public class ITIMIdentityPolicy extends ITIMPolicy {
	/**
	 * User profile cached by getUserProfile or supplied by setUserProfile; its name becomes the
	 * policy's user class on write.
	 */
	private ITIMObjectProfile profile;
	/**
	 * Backing directory policy; null for a new instance until createDirectoryObject builds it.
	 */
	private IdentityPolicy policy;

	/**
	 * Plain rule text decoded by setRule; only used when writing, while getRule reads the policy
	 * instead.
	 */
	private String rule;
	/**
	 * Attributes for the next write; getAttributes reads from the superclass, not from this field.
	 */
	private AttributeValues attrValues;
	/**
	 * Each target list is null until loaded or set; its flag is true only after the matching
	 * setter, and createDirectoryObject writes only flagged lists.
	 */
	private List serviceTargets;
	private boolean serviceTargetsSet = false;
	private List profileTargets;
	private boolean profileTargetsSet = false;
	private List hostedServiceTargets;
	private boolean hostedTargetsSet = false;

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMIdentityPolicy.itimIdentityPolicyClass == null ? (ITIMIdentityPolicy.itimIdentityPolicyClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMIdentityPolicy")) : ITIMIdentityPolicy.itimIdentityPolicyClass);

	/**
	 * Wraps a policy read from the directory, which the lazy getters then query.
	 */
	public ITIMIdentityPolicy(IdentityPolicy policy) throws SDOException {
		super(policy);
		this.policy = policy;
		this.type = "identityPolicy";
	}

	/**
	 * A new, unsaved policy: policy stays null, so the target getters return only what the setters
	 * stored.
	 */
	public ITIMIdentityPolicy() {
		this.isNew = true;
		this.type = "identityPolicy";
	}

	/**
	 * Looks up the object profile for the policy's tenant and user class and caches it. If the
	 * lookup returns null, profile stays null and the next call searches again; lookup failures
	 * are rethrown as SDOException.
	 */
	public ITIMObjectProfile getUserProfile() throws SDOException {
		if (profile == null) {
			try {
				String userClass = policy.getUserClass();
				DistinguishedName tenant = policy.getTenantDN();
				ObjectProfileSearch search = new ObjectProfileSearch();
				ObjectProfileEntity entity = search.lookup(tenant, userClass);
				if (entity != null) {
					profile = new ITIMObjectProfile(entity.getProfile());
				}
			} catch (ModelCommunicationException e) {
				throw new SDOException(e.getMessage(), e);
			} catch (ObjectNotFoundException e) {
				throw new SDOException(e.getMessage(), e);
			}
		}
		return profile;
	}

	public void setUserProfile(ITIMObjectProfile oProfile) throws SDOException {
		this.profile = oProfile;

	}

	public ITIMObjectProfile createUserProfile() throws SDOException {
		return new ITIMObjectProfile();
	}

	/**
	 * Returns the rule Base64-encoded from its platform-default bytes, e.g. "ab" becomes "YWI=";
	 * null or empty is returned unchanged.
	 */
	public String getRule() {
		String result = policy.getRule();
		if (result != null && result.length() >0)
			result = new String(Base64.encode(result.getBytes()));
		return result;
	}

	/**
	 * Decodes Base64 into the rule field for the next update; null or empty input keeps the
	 * previous value.
	 */
	public void setRule(String rule) {
		if (rule != null && rule.length() >0)
			this.rule = new String(Base64.decode(rule));
	}

	/**
	 * Hides the script and user-class attributes. erpolicytarget is kept only when its value is
	 * exactly "2;*"; if it comes back through setAttributes, createDirectoryObject drops the
	 * explicit target lists.
	 */
	public AttributeValues getAttributes() {
		AttributeValues attributes = super.getAttributes();

		attributes.remove("erjavascript");
		attributes.remove("eruserclass");
		if (!attributes.get("erpolicytarget").getValueString().equals("2;*"))
			attributes.remove("erpolicytarget");
		return attributes;
	}

	/**
	 * Stored for createDirectoryObject, which reads it without a null check, so it must be set
	 * before update.
	 */
	public void setAttributes(AttributeValues attributes) {
		attrValues = attributes;
	}

	public AttributeValues createAttributes() {
		AttributeValues attributes = new AttributeValues();
		return attributes;
	}

	// try to retrieve the service from the cache. if it isn't there then add it.
	public List getServiceTarget() throws SDOException {
		// Loads once, filling both this list and the hosted list from TYPE_SERVICE_NAME targets
		// only. If a lookup throws, the list stays partly filled and non-null, so later calls
		// return it without reloading.
		if (policy != null && serviceTargets == null) {
			serviceTargets = new ArrayList();
			hostedServiceTargets = new ArrayList();
			Collection targets = policy.getTargets();
			Iterator itr = targets.iterator();

			// loop through
			while (itr.hasNext()) {
				ServiceTarget target = (ServiceTarget) itr.next();
				if (target.getTargetType() == ServiceTarget.TYPE_SERVICE_NAME) {
					try {
						// is the service in the cache?
						String dnStr = target.getTargetName();
						// On a cache hit, only ITIMService objects are added; any other cached
						// type adds nothing.
						Object serviceObj = ITIMObjectCache.getInstance().getObject(dnStr);

						// if its not then retrieve it.
						if (serviceObj == null) {
							ServiceSearch search = new ServiceSearch();
							ServiceEntity obj = search.lookup(new DistinguishedName(dnStr));
							// The else branch takes any other non-null result, since obj is
							// already typed ServiceEntity. Hosted services go to the hosted list
							// and are not cached, and a null lookup adds nothing.
							if (obj instanceof HostedServiceEntity) {
								HostedServiceEntity entity = (HostedServiceEntity) obj;
								ITIMHostedService result = new ITIMHostedService((HostedService) entity.getDirectoryObject());
								hostedServiceTargets.add(result);
							} else if (obj instanceof ServiceEntity) {
								ServiceEntity entity = obj;
								ITIMService result = new ITIMService((Service) entity.getDirectoryObject());
								serviceTargets.add(result);
								// put it in the cache
								ITIMObjectCache.getInstance().putObject(dnStr, result);
							}
						} else if (serviceObj instanceof ITIMService) {
							serviceTargets.add(serviceObj);
						}
						serviceObj = null;
						dnStr = null;
					} catch (ModelCommunicationException e) {
						traceLogger.exception(Level.WARN, this, "getServiceTarget", e, e.getMessage());

						throw new SDOException(e.getMessage(), e);
					} catch (ObjectNotFoundException e) {
						traceLogger.exception(Level.WARN, this, "getServiceTarget", e, e.getMessage());

						throw new SDOException(e.getMessage(), e);
					}
				}
			}
		}
		return serviceTargets;
	}

	// hosted service targets are loaded together with the service targets
	public List getHostedServiceTarget() throws SDOException {
		// Loads only when both lists are null; after setServiceTarget alone, this returns null
		// rather than loading.
		if (serviceTargets == null && hostedServiceTargets == null) {
			getServiceTarget();
		}
		return hostedServiceTargets;
	}

	public void setServiceTarget(List oServiceTarget) throws SDOException {
		// The flag makes createDirectoryObject write these entries as TYPE_SERVICE_NAME targets.
		this.serviceTargets = oServiceTarget;
		this.serviceTargetsSet = true;
	}

	public ITIMService createServiceTarget() throws SDOException {
		return new ITIMService();
	}

	public void setHostedServiceTarget(List oHostedServiceTarget) throws SDOException {
		this.hostedServiceTargets = oHostedServiceTarget;
		this.hostedTargetsSet = true;
	}

	public ITIMHostedService createHostedServiceTarget() throws SDOException {
		return new ITIMHostedService();
	}

	// look up the service profiles named by the profile targets
	public List getServiceProfileTarget() throws SDOException {
		// Loads once from TYPE_SERVICE_TYPE targets only, resolving each profile by name within
		// the policy's tenant.
		if (policy != null && profileTargets == null) {
			profileTargets = new ArrayList();
			Collection targets = policy.getTargets();
			Iterator itr = targets.iterator();

			// loop through the targets
			while (itr.hasNext()) {
				ServiceTarget target = (ServiceTarget) itr.next();
				if (target.getTargetType() == ServiceTarget.TYPE_SERVICE_TYPE) {
					try {
						// the generic ITIMService profile is fetched through the profile locator
						if (!target.getTargetName().equals("ITIMService")) {
							ObjectProfileSearch search = new ObjectProfileSearch();
							ObjectProfileEntity entity = search.lookup(policy.getTenantDN(), target.getTargetName());
							ITIMServiceProfile result = new ITIMServiceProfile((ServiceProfile) entity.getProfile());
							profileTargets.add(result);
						} else {
							ServiceProfile itimServiceProfile = (ServiceProfile) ProfileLocator.getProfileByName(policy.getTenantDN(), "ITIMService");
							ITIMServiceProfile result = new ITIMServiceProfile(itimServiceProfile);
							profileTargets.add(result);
						}
					} catch (ModelCommunicationException e) {
						traceLogger.exception(Level.WARN, this, "getServiceProfileTarget", e, e.getMessage());
						throw new SDOException(e.getMessage(), e);
					} catch (ObjectNotFoundException e) {
						traceLogger.exception(Level.WARN, this, "getServiceProfileTarget", e, e.getMessage());
						throw new SDOException(e.getMessage(), e);
					}
				}
			}
		}
		return profileTargets;
	}

	public void setServiceProfileTarget(List oProfileTarget) throws SDOException {
		this.profileTargets = oProfileTarget;
		this.profileTargetsSet = true;
	}

	public ITIMServiceProfile createServiceProfileTarget() throws SDOException {
		return new ITIMServiceProfile();
	}

	/**
	 * Turns the stored attributes, rule, profile and flagged target lists into the IdentityPolicy,
	 * creating it when policy is null. The whole target set is replaced at the end.
	 */
	private void createDirectoryObject() throws SDOException {
		ArrayList targets = new ArrayList();

		String allTarget = null;
		// Only the presence of erpolicytarget matters here; its value is not otherwise used.
		if (attrValues.get("erpolicytarget") != null) {
			allTarget = attrValues.get("erpolicytarget").getValueString();
		}

		// a policy target attribute discards the explicit targets
		if (allTarget != null) {
			serviceTargets = null;
			profileTargets = null;
			hostedServiceTargets = null;
		}

		// if there are no services or profile targets then all services is selected by default
		if ((serviceTargets == null && profileTargets == null) && hostedServiceTargets == null) {
			ServiceTarget target = new ServiceTarget(ServiceTarget.TYPE_ALL, "*");
			targets.add(target);
		} else {
			// Lists loaded by a getter but never set are skipped. For example, with two loaded
			// services and one profile passed to setServiceProfileTarget, only one
			// TYPE_SERVICE_TYPE target is written. Non-null lists with no flag set give an empty
			// target list.
			if (serviceTargets != null && serviceTargetsSet) {
				for (int i = 0; i < serviceTargets.size(); i++) {
					ITIMService service = (ITIMService) serviceTargets.get(i);
					ServiceTarget target = new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, service.serviceObject().getDistinguishedName().getAsString());
					targets.add(target);
				}
			}
			if (hostedServiceTargets != null && hostedTargetsSet) {
				for (int i = 0; i < hostedServiceTargets.size(); i++) {
					ITIMHostedService service = (ITIMHostedService) hostedServiceTargets.get(i);
					ServiceTarget target = new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, service.serviceObject().getDistinguishedName().getAsString());
					targets.add(target);
				}
			}
			if (profileTargets != null && profileTargetsSet) {
				for (int i = 0; i < profileTargets.size(); i++) {
					ITIMServiceProfile serviceProfile = (ITIMServiceProfile) profileTargets.get(i);
					ServiceTarget target = new ServiceTarget(ServiceTarget.TYPE_SERVICE_TYPE, serviceProfile.getName());
					targets.add(target);
				}
			}
		}

		String caption = null;
		if (attrValues.get("erlabel") != null) {
			caption = attrValues.get("erlabel").getValueString();
		}
		String description = null;
		if (attrValues.get("description") != null) {
			description = attrValues.get("description").getValueString();
		}

		String enabled = null;
		if (attrValues.get("erenabled") != null) {
			enabled = attrValues.get("erenabled").getValueString();
		}
		String scope = null;
		if (attrValues.get("erscope") != null) {
			scope = attrValues.get("erscope").getValueString();
		}

		// Enabled defaults to true; a non-empty value other than "true" (any case) gives false.
		boolean blnEnabled = true;

		if (enabled != null && !enabled.equals("")) {
			blnEnabled = (new Boolean(enabled)).booleanValue();
		}

		// Scope defaults to 2; a non-numeric value throws NumberFormatException.
		int iScope = 2;
		if ((!(scope == null || scope.equals("")))) {
			iScope = (new Integer(scope)).intValue();
		}

		String keyword = null;
		if (attrValues.get("erkeywords") != null) {
			keyword = attrValues.get("erkeywords").getValueString();
		}

		if (policy == null) {
			// A new policy needs a non-null rule and profile here; its empty target list is
			// replaced at the end.
			policy = new IdentityPolicy(name, caption, description, keyword, blnEnabled, iScope, new ArrayList(), rule.trim(), profile.getName());
		} else {
			policy.setName(name);
			policy.setCaption(caption);
			policy.setDescription(description);
			policy.setEnabled(blnEnabled);
			policy.setScope(iScope);
			policy.setKeywords(keyword);
			// An existing policy keeps its stored rule when setRule was never given text.
			if (rule != null) {
				policy.setRule(rule.trim());
			}
			policy.setUserClass(profile.getName());

		}

		policy.setTargets(targets);

	}

	/**
	 * Writes the policy; for a new policy, logicalContext must be the OrganizationalContainer to
	 * create it under.
	 */
	public void update(Object logicalContext) throws SDOException {
		try {
			createDirectoryObject();
			if (isNew) {

				IdentityPolicyFactory factory = new IdentityPolicyFactory();
				OrganizationalContainer org = (OrganizationalContainer) logicalContext;
				OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity(org);
				IdentityPolicyEntity entity = factory.create(orgEntity, policy);
				// keep the created directory object, which carries the DN
				policy = (IdentityPolicy) entity.getDirectoryObject();
				// Keeps the superclass pointing at the created policy, so it is not left holding a
				// stale or null one.
				super.setPolicy(policy);
			} else {
				// Existing policy: the rebuilt object is written over the current entry.
				IdentityPolicyEntity entity = new IdentityPolicyEntity(policy);
				entity.update();
			}
		} catch (ModelCreationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
			throw new SDOException(mce.getMessage(), mce);
		} catch (ModelCommunicationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
			throw new SDOException(mce.getMessage(), mce);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an error so it can be used in a static
	 * initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class itimIdentityPolicyClass;
}
