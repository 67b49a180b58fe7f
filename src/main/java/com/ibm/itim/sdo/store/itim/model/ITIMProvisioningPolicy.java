/*
 * Adapts an ITIM provisioning policy to the SDO layer. Reads lazily turn the policy's entitlements
 * and memberships into lists of ITIMEntitlement and ITIMMembership objects and cache those lists.
 * Callers edit the lists and attributes through the setters, and update then writes them back. A
 * policy from the no-argument constructor is flagged new and has no directory object until update
 * builds one from the attributes given to setAttributes and creates it under the
 * OrganizationalContainer passed as the logical context. An existing policy is merged and saved in
 * place. In both cases the entitlement XML, the service-target strings and the membership entries
 * are regenerated from the lists.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ITIMProvisioningPolicy extends ITIMPolicy {

    private static PDLogger logger = JLogUtil.getTraceLogger(ITIMProvisioningPolicy.class);
    /**
     * Null until getMembership builds it or setMembership replaces it; update writes memberships
     * back only when this is non-null.
     */
    private List memberships;
    /**
     * Null until getEntitlement builds it or setEntitlement replaces it; when non-null, update
     * rebuilds the entitlement and target attributes from it.
     */
    private List entitlements;
    /**
     * The wrapped directory policy; null for a new instance until createDirectoryObject builds it.
     */
    private ProvisioningPolicy policy;
    private ITIMRole role;
    /**
     * Attributes given by setAttributes; update uses them as the full attribute set of a new
     * policy, or merges them into an existing one.
     */
    private AttributeValues attrValues;
    /**
     * Only read when the policy is a draft, to copy this policy's DN into the draft as its
     * original-policy DN.
     */
    private ITIMProvisioningPolicy originalPolicy;

    /**
     * Wraps a policy that already exists in the directory; the same object is also handed to the
     * superclass.
     */
    public ITIMProvisioningPolicy(ProvisioningPolicy policy) throws SDOException {
        super(policy);
        this.policy = policy;
        type = "provisioningPolicy";
    }

    /**
     * New policy with no directory object; attributes, entitlements and memberships must be set
     * before update builds and creates it.
     */
    public ITIMProvisioningPolicy() {
        super();
        isNew = true;
        type = "provisioningPolicy";
    }

    /**
     * Returns null unless the wrapped policy is a draft that records an original DN; in that case
     * it looks the original up again and wraps a fresh instance, independent of any value given to
     * setOriginalPolicy.
     */
    public ITIMProvisioningPolicy getOriginalPolicy() throws SDOException {
        ITIMProvisioningPolicy result = null;
        if (policy.isDraft()) {
            DistinguishedName origDN = policy.getOriginalPolicyDN();
            if (origDN != null) {
                ProvisioningPolicySearch search = new ProvisioningPolicySearch();
                ProvisioningPolicyEntity origPolicy = null;

                try {
                    // A missing original policy or a directory communication failure is logged and
                    // rethrown as SDOException.
                    origPolicy = search.lookup(origDN);
                }
                catch (ObjectNotFoundException e) {
                    logger.exception(Level.DEBUG_MIN, this, "getParentPolicy", e, e.getMessage());
                    throw new SDOException(e.getMessage(), e);
                }
                catch (ModelCommunicationException e) {
                    logger.exception(Level.DEBUG_MIN, this, "getParentPolicy", e, e.getMessage());
                    throw new SDOException(e.getMessage(), e);
                }

                result = new ITIMProvisioningPolicy((ProvisioningPolicy) origPolicy.getDirectoryObject());
            }

        }
        return result;

    }

    /**
     * Stored only; createDirectoryObject reads it when the policy is a draft.
     */
    public void setOriginalPolicy(ITIMProvisioningPolicy policy) throws SDOException {
        originalPolicy = policy;
    }

    /**
     * Returns a blank new policy without storing it on this object.
     */
    public ITIMProvisioningPolicy createOriginalPolicy() throws SDOException {
        return new ITIMProvisioningPolicy();
    }

    /**
     * Pairs each Entitlement of the policy with the first erentitlements XML value whose text
     * contains the entitlement's global ID after its first character. An entitlement with no
     * matching XML is left out. The list is cached, so later calls return the same list.
     */
    public List getEntitlement() {
        if (this.entitlements == null) {
            Collection entitlements = policy.getEntitlements();
            AttributeValue attrXML = policy.getAttribute("erentitlements");
            Collection entitlementsXML = attrXML == null ? null : attrXML.getValues();

            // With no erentitlements attribute or no entitlements the cache stays null, so the
            // work is redone on the next call and null is returned.
            if (entitlementsXML != null && entitlements.size() > 0) {
                this.entitlements = new ArrayList();
                Iterator it = entitlements.iterator();
                while (it.hasNext()) {
                    Entitlement ent = (Entitlement) it.next();
                    String xml = "";
                    Iterator itr = entitlementsXML.iterator();
                    while (itr.hasNext()) {
                        Object obj = itr.next();
                        xml = obj.toString();
                        if (xml.indexOf(ent.getGlobalID()) > 0) {
                            ITIMEntitlement entitlement = new ITIMEntitlement(ent, xml);
                            this.entitlements.add(entitlement);
                            break;
                        }
                    }
                }
                entitlementsXML.clear();
            }

        }
        return this.entitlements;
    }

    public void setEntitlement(List entitlements) {
        this.entitlements = entitlements;
    }

    public ITIMEntitlement createEntitlement() {
        return new ITIMEntitlement();
    }

    /**
     * Resolves a role membership to a wrapper, using the membership name as a DN and
     * ITIMObjectCache keyed by that DN's string form. On a cache miss the role is looked up. A
     * role without erJavaScript is wrapped as ITIMRole and cached. A role with a script becomes
     * ITIMDynamicRole and is not cached, so it is looked up on every call. A role that is not
     * found only logs a warning and yields null.
     */
    private ITIMRole getRole(Membership membership) throws SDOException {

        ITIMRole result = null;

        try {
            DistinguishedName dn = new DistinguishedName(membership.getMembershipName());
            String dnStr = dn.toString();
            Object roleEntity = ITIMObjectCache.getInstance().getObject(dnStr);
            if (roleEntity == null) {
                RoleSearch search = new RoleSearch();
                RoleEntity entity = search.lookup(dn);
                // Roles carrying a script are dynamic roles; only static roles are cached
                if (entity.getDirectoryObject().getAttribute("erJavaScript") == null) {
                    roleEntity = new ITIMRole((Role) entity.getDirectoryObject());
                    ITIMObjectCache.getInstance().putObject(dnStr, roleEntity);
                }
                else {
                    roleEntity = new ITIMDynamicRole((DynamicRole) entity.getDirectoryObject());
                }
            }
            result = (ITIMRole) roleEntity;
            roleEntity = null;
            dnStr = null;
        }
        catch (ModelCommunicationException e) {
            throw new SDOException(e.getMessage(), e);
        }
        catch (ObjectNotFoundException e) {
            logger.message(Level.WARN, this, "getRole", new StringBuffer().append("Identified role:").append(
                            membership.getMembershipName()).append(" not found").toString());
        }
        return result;


    }

    public ITIMMembership createMembership() {
        return new ITIMMembership();
    }

    /**
     * Converts each Membership by type into an ITIMMembership and caches the list. Types other
     * than 2, 3 and 4 add nothing. If the policy has no memberships, null is returned and nothing
     * is cached.
     */
    public List getMembership() throws SDOException {

        if (memberships == null) {
            Collection mems = policy.getMemberships();
            if (mems != null && mems.size() > 0) {
                memberships = new ArrayList();
                Iterator it = mems.iterator();
                while (it.hasNext()) {
                    Membership membership = (Membership) it.next();

                    // membership types: 2 = all, 3 = role, 4 = others
                    switch ((int) membership.getMembershipType()) {
                        case 2:
                            memberships.add(new ITIMMembership(2));

                            break;
                        case 3:
                            // A role that can no longer be found is dropped from the list rather
                            // than failing the read.
                            ITIMRole role = getRole(membership);
                            if (role != null) {

                                memberships.add(new ITIMMembership(role));
                            }

                            break;

                        case 4:
                            memberships.add(new ITIMMembership(4));

                            break;


                    }
                }


            }
        }
        return memberships;
    }

    public void setMembership(List memberList) throws SDOException {
        memberships = memberList;
    }

    /**
     * Drops the entitlement, membership and target attributes from the superclass's set, since
     * those values are carried by the entitlement and membership lists and regenerated on update.
     */
    public AttributeValues getAttributes() {
        AttributeValues attributes = super.getAttributes();
        attributes.remove("erentitlements");
        attributes.remove("erpolicymembership");
        attributes.remove("erpolicytarget");
        attributes.remove("erreqpolicytarget");
        return attributes;
    }

    /**
     * Stored only; not applied to the directory object until update calls createDirectoryObject.
     */
    public void setAttributes(AttributeValues attributes) {
        attrValues = attributes;
    }

    public AttributeValues createAttributes() {
        return new AttributeValues();
    }

    /*
     * If the Provisioning Policy is a draft and an original policy is set,
     * the original policy DN is recorded first.
     * Associate the entitlement and policy Targets with the Provisioning Policy.
     * 
     * */

    private void createDirectoryObject() throws SDOException {
        // A new policy takes the stored attributes whole, while an existing one has them merged
        // through the superclass.
        if (policy == null) { // it is a new Provisioning Policy


            policy = new ProvisioningPolicy();
            policy.setAttributes(attrValues);
        }
        else {

            super.addRemoveAttributes(policy, attrValues);
        }
        // The original DN is recorded only for drafts and only when setOriginalPolicy supplied a
        // policy.
        if (policy.isDraft()) {

            if (originalPolicy != null) {

                policy.setOriginalPolicyDN(originalPolicy.policy.getDistinguishedName());
            }
        }

        AttributeValue globalid = policy.getAttribute("erglobalid");
        if (globalid != null) {

            policy.setAttribute(globalid);
        }

        // The entitlement XML attribute is replaced wholesale by one value per list entry, in list
        // order.
        if (entitlements != null) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < entitlements.size(); i++) {
                ITIMEntitlement entitlement = (ITIMEntitlement) entitlements.get(i);
                list.add(entitlement.EntitlementXML());
            }
            policy.setAttribute(new AttributeValue("erentitlements", list));

            // Sets collapse duplicate target strings when several entitlements point at the same
            // target.
            HashSet requiredServiceTargets = new HashSet(entitlements.size());
            HashSet optionalServiceTargets = new HashSet(entitlements.size());

            for (Iterator iter = entitlements.iterator(); iter.hasNext();) {
                Entitlement entitlement = ((ITIMEntitlement) iter.next()).entitlementObject();

                ServiceTarget target = entitlement.getTarget();
                String targetText;

                // target type 2 applies to all targets of its kind
                if (target.getTargetType() == ServiceTarget.TYPE_ALL) {
                    targetText = new StringBuffer().append(String.valueOf(target.getTargetType())).append(";*").toString();
                }
                else {
                    targetText = new StringBuffer().append(String.valueOf(target.getTargetType())).append(";").append(
                                target.getTargetName()).toString();
                }

                // Required entitlements feed erreqpolicytarget; every other entitlement type feeds
                // erpolicytarget.
                if (entitlement.getType() == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
                    //erreqpolicytarget                    
                    requiredServiceTargets.add(targetText);
                }
                else {
                    optionalServiceTargets.add(targetText);
                }
            }

            policy.setAttribute(new AttributeValue("erreqpolicytarget", requiredServiceTargets));
            policy.setAttribute(new AttributeValue("erpolicytarget", optionalServiceTargets));
        }

        if (memberships != null) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < memberships.size(); i++) {
                Membership membership = null;
                ITIMMembership itimMembership = (ITIMMembership) memberships.get(i);

                // Role and dynamic-role memberships are both written as organizational-role
                // entries keyed by the role's DN, while others and all memberships use "*" as
                // their name.
                if (itimMembership.getRole() != null) {
                    membership = new Membership(Membership.TYPE_ORGANIZATIONAL_ROLE, itimMembership.getRole().roleObject().getDistinguishedName().getAsString());

                }
                else if (itimMembership.getDynamicRole() != null) {
                    membership = new Membership(Membership.TYPE_ORGANIZATIONAL_ROLE, itimMembership.getDynamicRole().dynamicRoleObject().getDistinguishedName().getAsString());

                }
                else if (itimMembership.getOthersMembership() != null) {
                    membership = new Membership(Membership.TYPE_OTHER_PERSONS, "*");
                }
                else if (itimMembership.getAllMembership() != null) {
                    membership = new Membership(Membership.TYPE_ALL_PERSONS, "*");
                }

                list.add(membership);

            }
            policy.setMemberships(list);

        }


    }

    /**
     * Builds or refreshes the directory object first, so a policy object exists on both branches.
     * For a new policy, logicalContext must be the OrganizationalContainer to create it in. Model
     * exceptions are logged and rethrown as SDOException.
     */
    public void update(Object logicalContext) throws SDOException {


        try {

            createDirectoryObject();
            if (isNew) {
                ProvisioningPolicyFactory factory = new ProvisioningPolicyFactory();
                OrganizationalContainer org = (OrganizationalContainer) logicalContext;
                OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity(org);
                ProvisioningPolicyEntity entity = factory.create(orgEntity, policy);

                // Replaces the local object with the created one so the superclass and DN refer to
                // the stored policy.
                policy = (ProvisioningPolicy) entity.getDirectoryObject();
                super.setPolicy(policy);
                DN = policy.getDistinguishedName();

            }
            else {
                ProvisioningPolicyEntity entity = new ProvisioningPolicyEntity(policy);
                entity.update();
            }


        }
        catch (ModelCreationException mce) {
            logger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
            throw new SDOException(mce.getMessage(), mce);

        }
        catch (ModelCommunicationException mce) {
            logger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());

            throw new SDOException(mce.getMessage(), mce);

        }
        catch (ObjectNotFoundException e) {
            logger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());

            throw new SDOException(e.getMessage(), e);
        }


    }

}
