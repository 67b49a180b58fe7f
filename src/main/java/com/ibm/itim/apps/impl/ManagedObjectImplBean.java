/*
 * Reads a directory entry, or resolves one of its relationships, for a caller who may search it.
 * Each operation has a form taking an AuthenticationObject, which PlatformSigner verifies into the
 * caller's DN, and a form taking that DN directly. Both forms go through lookup, which finds the
 * entry with the typed search that search picks. It then requires the "search" operation for the
 * caller's system user on that entry. Model failures are rethrown as ApplicationException with the
 * same message ID and tokens.
 */
package com.ibm.itim.apps.impl;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.policy.PolicyValueObjectFactory;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.IdentityPolicySearch;
import com.ibm.itim.dataservices.model.policy.PasswordPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;

import java.util.Collection;

/**
 * Session bean behind the managed objects of the application API: reads the data of a
 * directory object and resolves its relationships (parent, owner, service, supervisor, ...)
 * for a user allowed to search it. The class name passed in names the managed object
 * class of the caller, and so the data class handed back (Person for PersonMO, the
 * application's ProvisioningPolicy value object for ProvisioningPolicyMO, ...).
 */
public class ManagedObjectImplBean extends StatelessSessionBeanBase {

    /**
     * Message ID of the AuthorizationException raised when the caller may not search the entry.
     */
    private static final String OPERATION_NOT_ALLOWED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
    /**
     * Message ID used when getting the relationship raises InstantiationException; its tokens are
     * the relationship name and the entry's DN.
     */
    private static final String RELATIONSHIP_NOT_FOUND = "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND";

    public DirectoryObject getData(AuthenticationObject authObj, DistinguishedName dn, String className)
            throws ApplicationException {
        // The verified object yields the caller's DN, so both forms end in the same permission
        // check.
        return getData(new PlatformSigner().verify(authObj), dn, className);
    }

    public DirectoryObject getData(DistinguishedName forDn, DistinguishedName dn, String className)
            throws ApplicationException {
        DirectoryObject data = lookup(forDn, dn, className).getDirectoryObject();
        // ProvisioningPolicyMO hands back the application's value object of the policy
        if (data instanceof com.ibm.itim.dataservices.model.policy.ProvisioningPolicy) {
            // A provisioning policy is converted into the application's policy value object; every
            // other type is returned unchanged.
            return new PolicyValueObjectFactory().create(
                    (com.ibm.itim.dataservices.model.policy.ProvisioningPolicy) data);
        }
        return data;
    }

    public Collection resolveRelationship(AuthenticationObject authObj, DistinguishedName dn,
            String attrName, String filter) throws ApplicationException {
        return resolveRelationship(new PlatformSigner().verify(authObj), dn, attrName, filter);
    }

    /**
     * Returns the distinguished names of the objects related to the object by the named
     * relationship.
     */
    public Collection resolveRelationship(DistinguishedName forDn, DistinguishedName dn,
            String attrName, String filter) throws ApplicationException {
        // Here the filter argument, not the relationship name, selects the search class in lookup;
        // a value whose last dot-separated segment matches no case uses the generic
        // DirectoryObjectSearch.
        DirectoryObjectEntity entity = lookup(forDn, dn, filter);
        try {
            return entity.getRelationship(attrName).evaluateReferences();
        } catch (ModelException e) {
            // Keeps the model's message ID and tokens, with the ModelException as cause.
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (InstantiationException e) {
            // For example, relationship "owner" on entry dn gives RELATIONSHIP_NOT_FOUND with
            // tokens {"owner", dn.toString()}.
            throw new ApplicationException(RELATIONSHIP_NOT_FOUND, new Object[] {attrName, dn.toString()}, e);
        }
    }

    /**
     * Looks the object up through the search of the managed object class and checks that the
     * user may search it.
     */
    private DirectoryObjectEntity lookup(DistinguishedName forDn, DistinguishedName dn, String className)
            throws ApplicationException {
        try {
            // The entry is resolved before the user, so a failing entry lookup ends the call
            // before any permission check.
            DirectoryObjectEntity entity = search(dn, className);
            // The caller's DN is loaded as a system user, and the access check is made for that
            // user.
            SystemUserEntity user = new SystemUserSearch().lookup(forDn);
            // Only the "search" operation is checked, for data reads and relationship resolution
            // alike.
            if (!new AccessAuthority().isClassOperationAllowed(user, entity, "search")) {
                throw new AuthorizationException(OPERATION_NOT_ALLOWED);
            }
            return entity;
        } catch (ModelException e) {
            // Any ModelException raised in this block becomes an ApplicationException with the
            // same message ID and tokens.
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }

    private DirectoryObjectEntity search(DistinguishedName dn, String className) throws ModelException {
        // Only the text after the last dot counts: "com.ibm.itim.apps.identity.PersonMO" gives
        // "PersonMO". With no dot, lastIndexOf returns -1, so the whole name is used. A null name
        // throws NullPointerException here.
        switch (className.substring(className.lastIndexOf('.') + 1)) {
            case "PersonMO": return new PersonSearch().lookup(dn);
            case "OrganizationalContainerMO": return new OrganizationalContainerSearch().lookup(dn);
            case "RoleMO": return new RoleSearch().lookup(dn);
            case "ServiceMO": return new ServiceSearch().lookup(dn);
            case "AccountMO": return new AccountSearch().lookup(dn);
            case "ProvisioningPolicyMO": return new ProvisioningPolicySearch().lookup(dn);
            case "IdentityPolicyMO": return new IdentityPolicySearch().lookup(dn);
            case "PasswordPolicyMO": return new PasswordPolicySearch().lookup(dn);
            case "ServiceSelectionPolicyMO": return new HostSelectionPolicySearch().lookup(dn);
            case "SystemRoleMO": return new SystemRoleSearch().lookup(dn);
            case "SystemUserMO": return new SystemUserSearch().lookup(dn);
            // Any other class name falls back to the generic directory object search.
            default: return new DirectoryObjectSearch().lookup(dn);
        }
    }
}
