/*
 * Wraps a directory adoption policy so its rule, attributes and service target can be read and
 * edited, then saved back by update. Reads go to the wrapped policy; setters only fill pending
 * fields (rule, attrValues, serviceTarget, profileTarget), which createDirectoryObject copies onto
 * the policy when update runs. The rule crosses this API as Base64 text and is stored decoded. The
 * target is read lazily from the policy's ServiceTarget and resolved to a service or a service
 * profile, with resolved objects shared through ITIMObjectCache.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyFactory;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.apache.xerces.impl.dv.util.Base64;

public class ITIMAdoptionPolicy extends ITIMPolicy {
    private static final PDLogger logger = JLogUtil.getTraceLogger(ITIMAdoptionPolicy.class);
    /**
     * The wrapped directory policy; it stays null for a policy made with the no-arg constructor
     * until update creates it.
     */
    private AdoptionPolicy policy = null;
    /**
     * The pending rule in decoded form; update writes it to the policy.
     */
    private String rule;
    /**
     * Pending attributes set by the caller; they reach the policy only in createDirectoryObject,
     * and stay null if setAttributes is never called.
     */
    private AttributeValues attrValues;
    /**
     * Resolved or caller-set service target; when non-null, update targets the policy at this
     * service's DN.
     */
    private ITIMService serviceTarget;
    /**
     * Resolved or caller-set profile target; when non-null it decides the target on update, even
     * if serviceTarget is also set.
     */
    private ITIMServiceProfile profileTarget;

    /**
     * The rule field is seeded from the existing policy, so an update without setRule keeps the
     * stored rule.
     */
    public ITIMAdoptionPolicy(AdoptionPolicy policy) throws SDOException {
        super(policy);
        this.policy = policy;
        this.rule = policy.getRule();
        type = "adoptionPolicy";
    }

    public ITIMAdoptionPolicy() {
        super();
        isNew = true;
        type = "adoptionPolicy";
    }

    /**
     * Reads the rule from the wrapped policy, not from the pending field, so a value given to
     * setRule does not show here until update has run. A non-empty rule is returned as Base64 of
     * its bytes in the platform default charset; null or empty is returned unchanged.
     */
    public String getRule() {
        String result = policy.getRule();
        if (result != null && result.length() > 0) {
            result = new String(Base64.encode(result.getBytes()));
        }
        return result;
    }

    /**
     * Decodes the Base64 text into the pending rule; null or empty input is ignored and keeps the
     * previous rule.
     */
    public void setRule(String rule) {
        if (rule != null && rule.length() > 0) {
            this.rule = new String(Base64.decode(rule));
        }
    }

    public AttributeValues getAttributes() {
        AttributeValues attributes = super.getAttributes();
        //remove attributes we're not exposing at the Java API level
        attributes.remove("erjavascript");
        attributes.remove("erpolicytarget");
        return attributes;
    }

    /**
     * Only stores the values; an existing policy has attributes absent from them removed on
     * update, as addRemoveAttributes does.
     */
    public void setAttributes(AttributeValues attributes) {
        attrValues = attributes;
    }

    /**
     * Returns an empty container for the caller to fill and pass to setAttributes.
     */
    public AttributeValues createAttributes() {
        return new AttributeValues();
    }

    /**
     * Resolves the target lazily and only once: after the first success the field is reused. Only
     * a TYPE_SERVICE_NAME target is resolved. For any other type, or for a policy not yet saved,
     * the result is null unless setServiceTarget was called.
     */
    public ITIMService getServiceTarget() throws SDOException {
        if (policy != null && serviceTarget == null) {
            ServiceTarget target = policy.getTarget();
            try {
                if (target.getTargetType() == ServiceTarget.TYPE_SERVICE_NAME) {
                    String dnStr = target.getTargetName();
                    // The target name is a service DN string, which also serves as the shared
                    // cache key, so every policy targeting the same service gets the same
                    // ITIMService instance.
                    Object serviceObj = ITIMObjectCache.getInstance().getObject(dnStr);
                    if (serviceObj == null) {
                        ServiceSearch search = new ServiceSearch();
                        ServiceEntity entity = search.lookup(new DistinguishedName(dnStr));
                        serviceObj = new ITIMService((Service) entity.getDirectoryObject());
                        ITIMObjectCache.getInstance().putObject(dnStr, serviceObj);
                    }
                    serviceTarget = (ITIMService) serviceObj;
                    dnStr = null;
                    serviceObj = null;
                }
            } catch (ModelCommunicationException e) {
                // Lookup failures are logged at WARN and rethrown as SDOException, leaving
                // serviceTarget null so a later call retries.
                logger.exception(Level.WARN, this, "getServiceTarget", e, e.getMessage());
                throw new SDOException(e.getMessage(), e);
            } catch (ObjectNotFoundException e) {
                logger.exception(Level.WARN, this, "getServiceTarget", e, e.getMessage());
                throw new SDOException(e.getMessage(), e);
            }
        }

        return serviceTarget;
    }

    public void setServiceTarget(ITIMService serviceTarget) throws SDOException {
        this.serviceTarget = serviceTarget;
    }

    /**
     * Returns a new instance without assigning it; the caller passes it to setServiceTarget.
     */
    public ITIMService createServiceTarget() throws SDOException {
        return new ITIMService();
    }

    /**
     * Resolves a TYPE_SERVICE_TYPE target once and keeps it in profileTarget. Any other target
     * type leaves the result null.
     */
    public ITIMServiceProfile getServiceProfileTarget() throws SDOException {
        if (policy != null && profileTarget == null) {
            ServiceTarget target = policy.getTarget();

            try {
                if (target.getTargetType() == ServiceTarget.TYPE_SERVICE_TYPE) {
                    String targetName = target.getTargetName();

                    // The ITIMService profile name is located by name in the policy's tenant and
                    // is not placed in the shared cache, so each wrapper gets its own instance.
                    if (targetName.equals("ITIMService")) {
                        ServiceProfile itimServiceProfile = (ServiceProfile) ProfileLocator.getProfileByName(policy.getTenantDN(), "ITIMService");
                        profileTarget = new ITIMServiceProfile(itimServiceProfile);
                    } else {
                        ObjectProfileSearch search = new ObjectProfileSearch();
                        // Other profile names are looked up in the tenant, and the profile's DN is
                        // used as the cache key.
                        ObjectProfileEntity entity = search.lookup(policy.getTenantDN(), targetName);
                        String dn = entity.getDistinguishedName().getAsString();

                        Object profile = ITIMObjectCache.getInstance().getObject(dn);
                        if (profile == null) {
                            profile = new ITIMServiceProfile((ServiceProfile) entity.getProfile());
                            ITIMObjectCache.getInstance().putObject(dn, profile);
                        }
                        profileTarget = (ITIMServiceProfile) profile;
                    }
                }
            } catch (ModelCommunicationException e) {
                logger.exception(Level.WARN, this, "getServiceProfileTarget", e, e.getMessage());
                throw new SDOException(e.getMessage(), e);
            } catch (ObjectNotFoundException e) {
                logger.exception(Level.WARN, this, "getServiceProfileTarget", e, e.getMessage());
                throw new SDOException(e.getMessage(), e);
            }
        }

        return profileTarget;
    }

    public void setServiceProfileTarget(ITIMServiceProfile profileTarget) throws SDOException {
        this.profileTarget = profileTarget;
    }

    public ITIMServiceProfile createServiceProfileTarget() throws SDOException {
        return new ITIMServiceProfile();
    }

    /**
     * Builds the ServiceTarget from the pending targets. With neither set, it is TYPE_ALL with
     * "*". With serviceTarget alone, it is TYPE_SERVICE_NAME with the service DN. With a profile
     * set, it is TYPE_SERVICE_TYPE with the profile name, which overrides the service because it
     * is assigned second.
     */
    private void createDirectoryObject() {
        ServiceTarget target = null;
        if (serviceTarget == null && profileTarget == null) {
            target = new ServiceTarget(ServiceTarget.TYPE_ALL, "*");
        } else {
            if (serviceTarget != null) {
                target = new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, serviceTarget.serviceObject().getDistinguishedName().getAsString());
            }
            if (profileTarget != null) {
                target = new ServiceTarget(ServiceTarget.TYPE_SERVICE_TYPE, profileTarget.getName());
            }
        }
        if (policy == null) {
            // A new policy is built from the inherited name, the target and the pending rule, and
            // then takes the pending attributes as a whole.
            policy = new AdoptionPolicy(name, target, rule);
            policy.setAttributes(attrValues);
        } else {
            // For an existing policy with attributes set, attributes absent from attrValues are
            // removed, except the system ones, before the new values are applied.
            if (attrValues != null) {
                super.addRemoveAttributes(policy, attrValues);
            }
            policy.setName(name);
            policy.setTarget(target);
            policy.setRule(rule);
        }
        policy.setRule(rule);
        policy.setTarget(target);
    }

	/**
	 * Must run with isNew set, with an OrganizationalContainer as logicalContext; any other type
	 * fails the cast. For an existing policy the context is not used.
	 */
	public void update(Object logicalContext) throws SDOException {
		try {
			createDirectoryObject();
			if (isNew) {
				AdoptionPolicyFactory factory = new AdoptionPolicyFactory();
				OrganizationalContainer org = (OrganizationalContainer) logicalContext;
				OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity(org);
				// Build the creation context from the organization's logical name context
				CompoundDN dn = orgEntity.getLogicalNameContext();
				// When there is more than one element, the creation context is made from element 1
				// of the logical name context and the last element; otherwise the context is used
				// as it is. For example, with a size of 3 the context is [dn(1), dn(2)].
				if (dn.size() > 1) {
					DistinguishedName orgDN = dn.get(1);
					CompoundDN context = new CompoundDN(orgDN);
					if (dn.size() > 1) {
						context.append(dn.last());
						dn = context;
					}
				}
                // The stored directory object returned by the factory replaces the local policy
                // and is handed to the superclass, so later reads see the saved entry.
                AdoptionPolicyEntity entity = factory.create(dn, policy);
				policy = (AdoptionPolicy)entity.getDirectoryObject();
				super.setPolicy(policy);
			} else {
                // An existing policy is saved, with the name, target, rule and attributes set on it
                // above, through the entity of its freshly looked-up directory object.
                AdoptionPolicySearch adoptionPolicySearch = new AdoptionPolicySearch();
                AdoptionPolicyEntity entity =
                        adoptionPolicySearch.lookup(policy.getDistinguishedName());
				AdoptionPolicy adoptionPolicy = (AdoptionPolicy)entity.getDirectoryObject();
				adoptionPolicy.setRule(rule);
				entity.update(policy);
			}
		} catch (ModelCreationException e) {
			// All three model failures are logged at DEBUG_MIN and rethrown as SDOException with
			// the original cause.
			logger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ModelCommunicationException e) {
			logger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {
			logger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}
}
