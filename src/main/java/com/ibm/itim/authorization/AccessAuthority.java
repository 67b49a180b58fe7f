package com.ibm.itim.authorization;

import com.ibm.itim.apps.ejb.adhocreport.AttributesPermissions;
import com.ibm.itim.apps.ejb.adhocreport.FilterAttributePermissions;
import com.ibm.itim.apps.ejb.adhocreport.GroupAttributesPermissions;
import com.ibm.itim.apps.util.CategoryClassOperations;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.ldap.filter.TIMEvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;
import com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory;
import com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.AttributeRight;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AccessAuthority {
    private static final String CLASS_NAME = AccessAuthority.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AccessAuthority.class);

    /**
     * These principal names are public and not final, so code elsewhere can reassign them. Every
     * lookup that uses them would then change.
     */
    public static String SUPER = "supervisor";
    public static String ADMIN = "administrator";
    public static String SELF = "self";
    public static String SPONSOR = "sponsor";
    public static final String OTHERS = "others";
    private static final String SEARCH_CLASSOP = "search";


    private RelationshipResolver relationshipResolver;


    /**
     * This is a cache from system user DN to role DNs. It is filled on first use and shared by
     * every later check on this instance.
     */
    public Map roleNames = null;



    /**
     * Uses the specified relationship resolver.
     */
    public AccessAuthority(RelationshipResolver relationshipResolver) {
        this.relationshipResolver = relationshipResolver;
    }


    /**
     * Uses a CachedRelationshipResolver
     */
    public AccessAuthority() {
        // The default constructor uses a cached resolver. The relationships it returns may
        // therefore reflect earlier lookups.
        this.relationshipResolver = new CachedRelationshipResolver();
    }


    /**
     * Is the specified class operation allowed to be performed by the specified
     * system user on the target entity?<br>
     * <br>
     * A system administrator is allowed every operation.<br>
     * <br>Method arguments:
     * @param sysUser            the system user which will be checked
     * @param target             the target entity on which the operation will be performed
     * @param operation          the target class operation
     * <br>Method return:
     * @return true if the specified operation is allowed to the system user, false otherwise
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public boolean isClassOperationAllowed(SystemUserEntity sysUser, DirectoryObjectEntity target, String operation) throws ModelCommunicationException,
            ObjectNotFoundException, ModelIntegrityException {
        traceLogger.text(
                Level.DEBUG_MAX, this, "isClassOperationAllowed", "Checking " + sysUser.getDirectoryObject().getName() + " permission to " + operation + " on "
                        + target.getDirectoryObject().getName());

        // shortcut in the case that the system user is a system administrator
        if (sysUser.isSystemAdmin()) {
            return true;
        }

        // find the parent
        DirectoryObjectEntity parent = this.relationshipResolver.getParent(target);

        // find target class
        String targetClass = target.getProfile().getCustomClass();

        // get all pertinent access rights
        Collection accessRights = getPertinentAccessRights(sysUser, parent, target, targetClass);

        // is the operation allowed
        return isClassOperationGranted(accessRights, operation);
    }


    /**
     * Is the specified class operation allowed to be performed by the specified
     * system user on the target class below the parent?<br>
     * <br>
     * A system administrator is allowed every operation.<br>
     * <br>Method arguments:
     * @param sysUser            the system user which will be checked
     * @param parent             the parent container relative which the operation will be performed,
     *                           typically a person, organizational container, or service.
     * @param targetClass        the target class on which the operation will be performed
     * @param operation          the target class operation
     * <br>Method return:
     * @return true if the specified operation is allowed to the system user, false otherwise
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public boolean isClassOperationAllowed(SystemUserEntity sysUser, DirectoryObjectEntity parent, String targetClass, String operation)
            throws ModelCommunicationException, ObjectNotFoundException, ModelIntegrityException {
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "isClassOperationAllowed", "Checking " + sysUser.getDirectoryObject().getName() + " permission to " + operation + " on "
                        + targetClass + " in " + parent.getDirectoryObject().getName());

        // shortcut in the case that the system user is a system administrator
        if (sysUser.isSystemAdmin()) {
            return true;
        }

        // get all pertinent access rights
        Collection accessRights = getPertinentAccessRights(sysUser, parent, targetClass);

        // is the operation allowed
        return isClassOperationGranted(accessRights, operation);
    }


    /**
     * Is the specified attribute operation allowed to be performed by the specified
     * system user on the target entity?<br>
     * <br>
     * A system administrator is allowed every operation.<br>
     * <br>Method arguments:
     * @param sysUser            the system user which will be checked
     * @param target             the target entity on which the operation will be performed
     * @param attributeName      attribute against which the operation will be checked
     * @param operation          the target attribute operation ("r", "w" or "rw")
     * <br>Method return:
     * @return true if the specified operation is allowed to the system user, false otherwise
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public boolean isAttributeOperationAllowed(SystemUserEntity sysUser, DirectoryObjectEntity target, String attributeName, String operation)
            throws ModelCommunicationException, ObjectNotFoundException, ModelIntegrityException {
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "isAttributeOperationAllowed", "Checking " + sysUser.getDirectoryObject().getName() + " permission to " + operation + " on "
                        + target.getDirectoryObject().getName() + " for " + attributeName);

        // shortcut in the case that the system user is a system administrator
        if (sysUser.isSystemAdmin()) {
            return true;
        }

        // find the parent and target class
        DirectoryObjectEntity parent = this.relationshipResolver.getParent(target);

        String targetClass = target.getProfile().getCustomClass();

        // get all pertinent access rights
        Collection accessRights = getPertinentAccessRights(sysUser, parent, target, targetClass);

        // is the operation allowed
        return isAttributeOperationGranted(accessRights, attributeName, operation);
    }


    /**
     * Is the specified attribute operation allowed to be performed by the specified
     * system user on the target class below the parent?<br>
     * <br>
     * A system administrator is allowed every operation.<br>
     * <br>Method arguments:
     * @param sysUser            the system user which will be checked
     * @param parent             the parent container relative which the operation will be performed,
     *                           typically a person, organizational container, or service.
     * @param targetClass        the target class on which the operation will be performed
     * @param attributeName      attribute against which the operation will be checked
     * @param operation          the target attribute operation ("r", "w" or "rw")
     * <br>Method return:
     * @return true if the specified operation is allowed to the system user, false otherwise
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public boolean isAttributeOperationAllowed(SystemUserEntity sysUser, DirectoryObjectEntity parent, String targetClass, String attributeName, String operation)
            throws ModelCommunicationException, ObjectNotFoundException, ModelIntegrityException {
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "isAttributeOperationAllowed", "Checking " + sysUser.getDirectoryObject().getName() + " permission to " + operation + " on "
                        + targetClass + " for " + attributeName);

        // shortcut in the case that the system user is a system administrator
        if (sysUser.isSystemAdmin()) {
            return true;
        }

        // get all pertinent access rights
        Collection accessRights = getPertinentAccessRights(sysUser, parent, targetClass);

        // is the operation allowed
        return isAttributeOperationGranted(accessRights, attributeName, operation);
    }


    /**
     * Get all class-level operations which are allowed for the
     * specified system user on the target entity.<br>
     * <br>
     * For a system administrator all operations allowed on the category of the
     * target class are returned.<br>
     * <br>Method arguments:
     * @param sysUser        the system user against which class-level operations
     *                       are evaluated.
     * @param target         the entity against which class-level operations are evaulated
     *
     * <br>Method return:
     * @return a collection of String objects indicating the set of class-level operations
     * for the specified system user on the target entity.  If no class level
     * operations are authorized, an empty collection is returned.
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public Collection getOperationsAllowedForClass(SystemUserEntity sysUser, DirectoryObjectEntity target) throws ModelCommunicationException, ObjectNotFoundException,
            ModelIntegrityException {
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForClass", "Checking " + sysUser.getDirectoryObject().getName() + " allowed class ops on "
                        + target.getDirectoryObject().getName());

        String targetClass = target.getProfile().getCustomClass();

        // if is system administrator, then return all available operations
        if (sysUser.isSystemAdmin()) {
            // For an administrator the tenant comes from the target's parent DN, and the whole
            // category operation set is returned without reading any ACLs.
            DistinguishedName tenantDN = getTenantDN(target.getParentDN());
            return getAllOperationsForClass(tenantDN, targetClass);
        }

        // find the parent
        DirectoryObjectEntity parent = this.relationshipResolver.getParent(target);

        // get all pertinent access rights
        Collection accessRights = getPertinentAccessRights(sysUser, parent, target, targetClass);

        // collect the granted operations
        Collection result = getOperationsGranted(accessRights);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForClass", "Class ops allowed " + result);

        return result;
    }


    /**
     * Get all class-level operations which are allowed for the
     * specified system user on the target class below the parent.<br>
     * <br>
     * For a system administrator all operations allowed on the category of the
     * target class are returned.<br>
     * <br>Method arguments:
     * @param sysUser            the system user against which class-level operations
     *                           are evaluated.
     * @param parent             the parent container relative which the operation will be performed,
     *                           typically a person, organizational container, or service.
     * @param targetClass        the target class on which the operation will be performed
     *
     * <br>Method return:
     * @return a collection of String objects indicating the set of class-level operations
     * for the specified system user on the target class.  If no class level
     * operations are authorized, an empty collection is returned.
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public Collection getOperationsAllowedForClass(SystemUserEntity sysUser, DirectoryObjectEntity parent, String targetClass) throws ModelCommunicationException,
            ObjectNotFoundException, ModelIntegrityException {
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForClass", "Checking " + sysUser.getDirectoryObject().getName() + " allowed class ops on " + targetClass);

        // if is system administrator, then return all available operations
        if (sysUser.isSystemAdmin()) {
            // The tenant here comes from the parent's own DN.
            DistinguishedName tenantDN = getTenantDN(parent);
            return getAllOperationsForClass(tenantDN, targetClass);
        }

        // get all pertinent access rights
        Collection accessRights = getPertinentAccessRights(sysUser, parent, targetClass);

        // collect the granted operations
        Collection result = getOperationsGranted(accessRights);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForClass", "Class ops granted " + result);

        return result;
    }


    /**
     * Get a mapping of all attribute-level operations which are allowed for the
     * specified system user on the target entity.  An attribute level operation is
     * an operation such as read and write which applies to a single attribute
     * of the target entity.<br>
     * <br>
     * For a system administrator every schema attribute of the target class is
     * mapped to "rw".<br>
     * <br>Method arguments:
     * @param sysUser        the system user against which attribute-level operations
     *                       are evaluated.
     * @param target         the entity against which attribute-level operations are evaulated
     *
     * <br>Method return:
     * @return a map of attribute names to the allowed operations ("r", "w" or "rw").
     * If no attribute level operations are authorized, an empty map is returned.
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public Map getOperationsAllowedForAttributes(SystemUserEntity sysUser, DirectoryObjectEntity target) throws ModelCommunicationException, ObjectNotFoundException,
            ModelIntegrityException {
        Map result = new HashMap(10);
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForAttributes",
                "Checking " + sysUser.getDirectoryObject().getName() + " allowed attribute rights on " + target.getDirectoryObject().getName());
        String targetClass = target.getProfile().getCustomClass();
        // The parent is resolved before the administrator check, so resolution errors surface even
        // for administrators.
        DirectoryObjectEntity parent = this.relationshipResolver.getParent(target);
        // If the parent is a person, use the person's parent.
        if (parent instanceof PersonEntity) {
            parent = this.relationshipResolver.getParent(parent);
        }
        DistinguishedName tenantDN = getTenantDN(parent);

        // if is system administrator, then return all available permissions
        if (sysUser.isSystemAdmin()) {
            result = getAllAttributeOperations(tenantDN, targetClass);
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForAttributes", "Permissions granted " + result);
            return result;
        }

        // get all pertinent access rights
        Collection accessRights = getPertinentAccessRights(sysUser, parent, target, targetClass);
        result = getOperationsAllowedForAttributes(tenantDN, targetClass, accessRights);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForAttributes", "Permissions granted " + result);
        return result;
    }


    /**
     * Get a mapping of all attribute-level operations which are allowed for the
     * specified system user on the target class below the parent.  An attribute level operation is
     * an operation such as read and write which applies to a single attribute.<br>
     * <br>
     * For a system administrator every schema attribute of the target class is
     * mapped to "rw".<br>
     * <br>Method arguments:
     * @param sysUser            the system user against which attribute-level operations
     *                           are evaluated.
     * @param parent             the parent container relative which the operation will be performed,
     *                           typically a person, organizational container, or service.
     * @param targetClass        the target class on which the operation will be performed
     *
     * <br>Method return:
     * @return a map of attribute names to the allowed operations ("r", "w" or "rw").
     * If no attribute level operations are authorized, an empty map is returned.
     * <br>
     * Thrown exceptions:
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws ModelIntegrityException
     */
    public Map getOperationsAllowedForAttributes(SystemUserEntity sysUser, DirectoryObjectEntity parent, String targetClass) throws ModelCommunicationException,
            ObjectNotFoundException, ModelIntegrityException {
        Map result = new HashMap(10);
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForAttributes",
                "Checking " + sysUser.getDirectoryObject().getName() + " allowed attribute rights on " + targetClass);
        DistinguishedName tenantDN = getTenantDN(parent);

        // if is system administrator, then return all available permissions
        if (sysUser.isSystemAdmin()) {
            result = getAllAttributeOperations(tenantDN, targetClass);
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForAttributes", "Permissions granted " + result);
            return result;
        }

        Collection accessRights = getPertinentAccessRights(sysUser, parent, targetClass);
        result = getOperationsAllowedForAttributes(tenantDN, targetClass, accessRights);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getOperationsAllowedForAttributes", "Permissions granted " + result);
        return result;
    }


    /**
     * Parent-only form: a null target skips the filter and target-principal checks, so filtered
     * rights count for any instance of the class.
     */
    public Collection getPertinentAccessRights(SystemUserEntity sysUser, DirectoryObjectEntity parent, String targetClass) throws ModelCommunicationException,
            ObjectNotFoundException, ModelIntegrityException {
        return getPertinentAccessRights(sysUser, parent, null, targetClass);
    }


    /**
     * Evaluates the operation for each target class under one parent and returns a map from class
     * to a Boolean. Classes that have no applicable rights get no entry, so a missing key means no
     * rights rather than false. There is no system-administrator shortcut here.
     */
    public Map isClassOperationAllowed(SystemUserEntity systemUser, DirectoryObjectEntity parent, Set targetClasses, String operation)
            throws ModelCommunicationException, ObjectNotFoundException {
        @SuppressWarnings({ "unchecked", "rawtypes" })
		Map<String, Boolean> result = new HashMap<>();
        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "isClassOperationAllowed", "Checking " + systemUser.getDirectoryObject().getName() + " permission to " + operation + " on "
                        + targetClasses + " in " + parent.getDirectoryObject().getName());
        DirectoryObjectEntity dirObjEntity = null;
        DirectoryObjectEntity immediateParent = parent;

        if (parent instanceof PersonEntity) {
            dirObjEntity = parent;

            try {
                // When the container cannot be resolved, the person stays the immediate parent,
                // and the failure is only logged.
                immediateParent = this.relationshipResolver.getParent(parent);
            } catch (Throwable th) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isClassOperationAllowed", th);
            }
        }

        parent.getDirectoryObject();
        Collection rights = new HashSet();

        // Get system roles for this user.
        if (roleNames == null) {
            @SuppressWarnings("rawtypes")
			Map roleDNs = getSystemRoleNames(systemUser);
            roleNames = roleDNs;
        }

        // The ACL map is read once and reused for every class. Unlike the single-target path, a
        // failure here is not caught.
        Map parentACLMap = AccessControlList.getInstance().getAccessRights(parent);

        Iterator iter = targetClasses.iterator();

        while (iter.hasNext()) {
            String targetClass = (String) iter.next();
            rights = filterAccessRights(null, immediateParent, targetClass, systemUser, parentACLMap, dirObjEntity);

            // The result is keyed only when rights were found. The collection is cleared after
            // use, so it must not be kept.
            if (rights.size() > 0) {
                boolean grant = isClassOperationGranted(rights, operation);
                result.put(targetClass, new Boolean(grant));
                rights.clear();
            }

        }

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "isClassOperationAllowed", "Result: " + result);
        return result;
    }


    /**
     * Collects the access rights from the parent's ACL map that apply to this user and
     * targetClass. When the parent is a person, rights are evaluated against the person's
     * container, and the person is also tried as a principal. For an account target, the account's
     * owner is tried as a principal. Any failure while reading the ACL map or filtering is logged
     * and yields an empty set, which the callers treat as no permission.
     */
    private Collection getPertinentAccessRights(SystemUserEntity systemUser, DirectoryObjectEntity parent, DirectoryObjectEntity target, String targetClass)
            throws ModelCommunicationException, ObjectNotFoundException {
        Collection result = new HashSet();
        DirectoryObjectEntity dirObjEntity = null;
        DirectoryObjectEntity immediateParent = parent;

        // If the parent is a Person, then parent will be the persons parent and
        // the dirObjEntity will be the person.
        if (parent instanceof PersonEntity) {
            dirObjEntity = parent;

            // A failure to resolve the person's container is logged, and the person itself then
            // serves as the immediate parent.
            try {
                immediateParent = this.relationshipResolver.getParent(parent);
            } catch (Throwable th) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getPertinentAccessRights", th);
            }
        } else if (target != null) {
            // Otherwise if target is a Account, then dirObjEntity will be the
            // account's parent.
            if (target instanceof AccountEntity) {
                try {
                    dirObjEntity = this.relationshipResolver.getParent(target);
                } catch (Throwable th) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPertinentAccessRights", th);
                }
            }
        }

        // The return value of this call is not used.
        parent.getDirectoryObject();

        // Get system roles for this user.
        if (roleNames == null) {
            @SuppressWarnings("rawtypes")
			Map roleDNs = getSystemRoleNames(systemUser);
            roleNames = roleDNs;
        }

        Map parentACLMap = null;

        try {
            parentACLMap = AccessControlList.getInstance().getAccessRights(parent);
            result = filterAccessRights(target, immediateParent, targetClass, systemUser, parentACLMap, dirObjEntity);
        } catch (Throwable th) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPertinentAccessRights", th);
        }

        return result;
    }


    /**
     * Keeps each right whose scope reaches the target, whose target class or category matches,
     * whose filter (if any) matches the target, and that names one of the user's roles or a
     * principal relationship. Single scope matches only a container whose DN equals the target's
     * immediate parent DN. Subtree scope matches every container in the map.
     */
    private Collection filterAccessRights(DirectoryObjectEntity target, DirectoryObjectEntity immediateParent, String targetClass, SystemUserEntity systemUser,
            Map parentACLMap, DirectoryObjectEntity dirObjEntity) throws ModelCommunicationException, ObjectNotFoundException {
        Collection result = new Vector(0);
        DistinguishedName immediateParentDN = null;

        try {
            DirectoryObjectEntity parent = null;

            // The immediate parent DN is derived from the target when there is one. For an account
            // this goes two levels up, past the account's owner, to that owner's container. If
            // resolution fails, the DN stays null, and then no single-scope right can match.
            if (target == null) {
                parent = immediateParent;
            } else {
                if (target instanceof AccountEntity) {
                    parent = this.relationshipResolver.getParent(this.relationshipResolver.getParent(target));
                } else {
                    parent = this.relationshipResolver.getParent(target);
                }
            }

            immediateParentDN = parent.getDistinguishedName();
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "filterAccessRights", mce);
        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "filterAccessRights", mie);
        }

        Set keys = parentACLMap.keySet();
        Iterator itContainers = keys.iterator();

        while (itContainers.hasNext()) {
            DirectoryObjectEntity container = (DirectoryObjectEntity) itContainers.next();
            DistinguishedName containerDN1 = container.getDistinguishedName();
            Collection accessRights = (Collection) parentACLMap.get(container);
            Iterator it = accessRights.iterator();

            while (it.hasNext()) {
                AccessRight ar = (AccessRight) it.next();

                String scope = ar.getScope();
                boolean arAdded = false;

                // Check if scope applies, then the target class.
                if ((scope.equals("single") && containerDN1.equals(immediateParentDN)) || (scope.equals("subtree"))) {
                    // The target class is compared case-insensitively. Otherwise the right may
                    // name a class the target has, or the auxiliary class of the target class's
                    // category.
                    if (ar.getTarget().equalsIgnoreCase(targetClass)
                            || sameCategory(container.getDirectoryObject().getTenantDN(), target, targetClass, ar.getTarget())) {
                        // A filter is evaluated only against a concrete target. With a null
                        // target, filtered rights are kept without the filter check.
                        if (target != null && ar.getFilter() != null) // check if
                        // additional
                        // filter
                        // applies
                        {
                            if (filterIsApplicable(target, ar.getFilter()) == false) {
                                // This skips only the current right. Later rights on the same
                                // container are still checked.
                                continue; // Filter does not apply, continue to
                                // next
                            }
                        }

                        // Check roles
                        Collection roleDns = ar.getRoles();

                        if (roleDns != null) {
                            if (roleDns.size() > 0) {
                                Iterator iRoles = roleDns.iterator();

                                while (iRoles.hasNext()) {
                                    String base = (String) iRoles.next();
                                    DistinguishedName roleDN = new DistinguishedName(base);
                                    // The roles are looked up by this user's DN in the cached
                                    // roleNames map. The right is kept if any of its role DNs is
                                    // among them.
                                    if (roleNames.containsKey(systemUser.getDistinguishedName()) == false) {
                                        roleNames.putAll(getSystemRoleNames(systemUser));
                                    }

                                    Collection roles = (Collection) roleNames.get(systemUser.getDistinguishedName());

                                    if (roles.contains(roleDN)) {
                                        result.add(ar);
                                        arAdded = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Check the principals to see if the user is related
                        // as one of them to the parent, the target, the
                        // relatable object or any container of the ACL map.

                        if (arAdded == false) {
                            Collection principals = ar.getPrincipals();

                            if (principals != null && principals.size() > 0) {
                                if (isRelatedAsPrincipal(systemUser, immediateParent, principals) == true) {
                                    result.add(ar);
                                    continue;
                                } else if (target != null && isRelatedAsPrincipal(systemUser, target, principals) == true) {
                                    result.add(ar);
                                    continue;
                                } else if (dirObjEntity != null && isRelatedAsPrincipal(systemUser, dirObjEntity, principals) == true) {
                                    result.add(ar);
                                    continue;
                                } else {
                                    Iterator iter = parentACLMap.keySet().iterator();
                                    DirectoryObjectEntity parent = null;

                                    while (iter.hasNext()) {
                                        parent = (DirectoryObjectEntity) iter.next();

                                        if (isRelatedAsPrincipal(systemUser, parent, principals) == true) {
                                            result.add(ar);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        return result;
    }


    /**
     * With no target, the category of structuralClass's profile is mapped to its model class, and
     * that class is compared case-insensitively with the right's target. A missing profile
     * surfaces as a NullPointerException, which is logged and treated as no match. With a target,
     * the right's class must appear in the target's object classes, and here the comparison
     * depends on the collection's own equality.
     */
    private boolean sameCategory(DistinguishedName tenantDN, DirectoryObjectEntity target, String structuralClass, String aciTargetClass) {
        if (target == null) {
            try {
                ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, structuralClass);
                String category = objectProfile.getCategory();
                String auxilaryClass = new ModelSchema().getModelClass(category);

                if (auxilaryClass.equalsIgnoreCase(aciTargetClass) == false) {
                    return false;
                }

                return true;
            } catch (NullPointerException npe) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "sameCategory", npe);

                return false;
            }
        } else {
            Collection objectClasses = target.getDirectoryObject().getObjectClasses();

            if (objectClasses.contains(aciTargetClass)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Evaluates the right's LDAP filter against the target. A filter that cannot be parsed or
     * evaluated counts as not applicable, so the right is dropped.
     */
    private boolean filterIsApplicable(DirectoryObjectEntity target, String filter) {
        boolean isApplicable = false;

        try {
            LdapFilterInterpreter interpreter = new LdapFilterInterpreter(filter);
            CommonEvaluationContext context = new TIMEvaluationContext(target);
            ComparableFactory factory = new TIMComparableFactory();
            context.setComparableFactory(factory);
            isApplicable = interpreter.match(context);
        } catch (LdapFilterRecognitionException lfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "filterIsApplicable", lfe);
        } catch (FilterEvaluationException lfee) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "filterIsApplicable", lfee);
        }

        return isApplicable;
    }


    /**
     * Keeps single-scope rights only on the target's immediate parent container, and subtree
     * rights on every container. For an account, the immediate parent is its owner's parent DN.
     * With targetIsParent set, the target's own DN is used.
     */
    private Collection retainScoped(Map parentACLMap, DirectoryObjectEntity target, boolean targetIsParent) {
        Collection result = new Vector(0);
        DistinguishedName immediateParentDN = null;

        try {
            if (targetIsParent) {
                immediateParentDN = target.getDistinguishedName();
            } else {
                if (target instanceof AccountEntity) {
                    immediateParentDN = this.relationshipResolver.getParent(target).getParentDN();
                } else {
                    immediateParentDN = target.getParentDN();
                }
            }
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retainScoped", mce);
        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retainScoped", mie);
        }

        Set containers = parentACLMap.keySet();
        Iterator itContainers = containers.iterator();

        while (itContainers.hasNext()) {
            DirectoryObjectEntity container = (DirectoryObjectEntity) itContainers.next();
            Collection accessRights = (Collection) parentACLMap.get(container);
            Iterator it = accessRights.iterator();

            while (it.hasNext()) {
                AccessRight ar = (AccessRight) it.next();
                String scope = ar.getScope();

                // Check if scope applies.
                if (scope.equals("single")) {
                    DistinguishedName containerDN1 = container.getDistinguishedName();

                    if (containerDN1.equals(immediateParentDN)) {
                        result.add(ar);
                    }
                } else {
                    // SUBTREE SCOPE
                    if (scope.equals("subtree")) {
                        result.add(ar);
                    }
                }
            }
        }

        return result;
    }


    /**
     * Checks if the owner of the system user is related to the specified entity as one of the given principals.
     */
    private boolean isRelatedAsPrincipal(SystemUserEntity systemUser, DirectoryObjectEntity entity, Collection principals) throws ModelCommunicationException,
            ObjectNotFoundException {
        Iterator iPrincipals = principals.iterator();
        String principal = null;
        DirectoryObjectEntity participant = null;
        Relationship relationship;
        Collection relationNames;
        boolean result = false;

        while (iPrincipals.hasNext()) {
            try {
                principal = (String) iPrincipals.next();
                participant = systemUser.getOwner();

                relationNames = entity.getSupportedRelationships();

                // Check if the relationship is supported by the entity.
                if (relationNames.contains(principal)) {
                    relationship = this.relationshipResolver.getRelationship(entity, principal);

                    if (relationship.doesParticipate(participant)) {
                        result = true;
                        break;
                    }
                }
            } catch (ModelIntegrityException mie) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isRelatedAsPrincipal", mie);
            }
        }

        return result;
    }


    /***
     * This method determines whether the specified class operation is granted
     * by an access right list.  A deny overrides any grant.
     * <p>
     * accessRights        Collection of all access rights which apply to the specified
     *                     object and system user.
     *
     * return isClassOperationGranted true if the specified class operation
     *                     is granted and not denied.
     */
    private boolean isClassOperationGranted(Collection accessRights, String operation) {
        // A single matching deny returns false at once, whatever the order of the rights. A grant
        // only sets the flag, so the result is true only when at least one grant matches and no
        // deny does. Any exception while walking the rights is logged, and the result gathered so
        // far is returned.
        boolean result = false;

        try {
            Iterator iAccessRights = accessRights.iterator();

            while (iAccessRights.hasNext()) {
                AccessRight ar = (AccessRight) iAccessRights.next();
                Collection permission = ar.getPermissions();
                Iterator iPermission = permission.iterator();

                while (iPermission.hasNext()) {
                    Permission p = (Permission) iPermission.next();
                    Collection classRight = p.getClassRights();
                    Iterator iClassRight = classRight.iterator();

                    while (iClassRight.hasNext()) {
                        String classOperation = (String) iClassRight.next();

                        if (p.getAction().equals("deny") && classOperation.equals(operation)) {
                            return (false);
                        }

                        if (p.getAction().equals("grant") && classOperation.equals(operation)) {
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isClassOperationGranted", e);
        }

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "isClassOperationAllowed", "Grant permission to " + operation + " = " + result);
        return (result);
    }


    /***
     * This method determines whether the specified attribute operation is granted
     * by an access right list.  A deny overrides any grant.
     * <p>
     * accessRights        Collection of AccessRight object that apply to the specified
     *                     object with respect to the system user
     * return isAttributeOperationGranted true if the specified operation is
     *                     granted on the attribute and not denied.
     */
    private boolean isAttributeOperationGranted(Collection accessRights, String attributeName, String operation) {
        // The read and write flags are gathered separately and combined at the end. For example, a
        // grant of "r" in one right and a grant of "w" in another together satisfy a request for
        // "rw". An operation other than "r", "w" or "rw" leaves the result false.
        boolean rFlag = false;
        boolean wFlag = false;
        boolean result = false;
        Iterator accessRightsIt = accessRights.iterator();

        while (accessRightsIt.hasNext()) {
            AccessRight ar = (AccessRight) accessRightsIt.next();
            Collection permission = ar.getPermissions();
            Iterator iPermission = permission.iterator();

            while (iPermission.hasNext()) {
                Permission p = (Permission) iPermission.next();
                Collection attributeRight = p.getAttributeRights();
                Iterator iAttributeRight = attributeRight.iterator();

                while (iAttributeRight.hasNext()) {
                    AttributeRight attRight = (AttributeRight) iAttributeRight.next();
                    String operationString = attRight.getOperations();
                    Collection attributes = attRight.getAttributes();

                    // Rights for all attributes are checked first. A deny here matches any
                    // attribute whose requested operation overlaps the denied operations.
                    if (attRight.isForAllAttributes() == true) {
                        if (p.getAction().equals("deny") && intersects(operationString, operation)) {
                            return (false);
                        }

                        if (p.getAction().equals("grant")) {
                            if (contains(operationString, "r")) {
                                rFlag = true;
                            }

                            if (contains(operationString, "w")) {
                                wFlag = true;
                            }
                        }
                    }

                    Iterator iAttributes = attributes.iterator();

                    while (iAttributes.hasNext()) {
                        String attribute = (String) iAttributes.next();

                        // A deny on a named attribute applies only when that attribute equals
                        // attributeName exactly. The comparison is case-sensitive.
                        if (p.getAction().equals("deny") && intersects(operationString, operation) && attribute.equals(attributeName)) {
                            return (false);
                        }

                        // For an all-attributes right the grant applies to every listed name as
                        // well. This makes the flags depend on the right itself rather than on a
                        // name match.
                        if (p.getAction().equals("grant") && (attribute.equals(attributeName) || (attRight.isForAllAttributes() == true))) {
                            if (contains(operationString, "r")) {
                                rFlag = true;
                            }

                            if (contains(operationString, "w")) {
                                wFlag = true;
                            }
                        }
                    }
                }
            }
        }

        // Deny returns have already ended the method, so these flags reflect grants only.
        if (operation.equals("r")) {
            result = rFlag;
        }

        if (operation.equals("w")) {
            result = wFlag;
        }

        if (operation.equals("rw")) {
            result = rFlag && wFlag;
        }

        traceLogger.text(
                Level.DEBUG_MAX, CLASS_NAME, "isAttributeOperationGranted", "Grant permission to " + operation + " " + attributeName + " = " + result);
        return (result);
    }


    /**
     * Builds the set of class operations that some grant names and no deny names. A deny removes
     * an operation even when it is granted elsewhere. For example, grant {add, modify} with deny
     * {modify} gives {add}. Actions other than "grant" and "deny" are ignored. An empty input
     * gives an empty set.
     */
    public Collection getOperationsGranted(Collection pertinentAccessRights) {
        Collection deniedClassRights = new HashSet();
        Collection grantedClassRights = new HashSet();

        Iterator accessRightsIt = pertinentAccessRights.iterator();

        while (accessRightsIt.hasNext()) {
            AccessRight aR = (AccessRight) accessRightsIt.next();
            Collection permissions = aR.getPermissions();
            Iterator iPerm = permissions.iterator();

            while (iPerm.hasNext()) {
                Permission p = (Permission) iPerm.next();
                Collection classRights = p.getClassRights();
                Iterator iCR = classRights.iterator();

                while (iCR.hasNext()) {
                    String classOp = (String) iCR.next();

                    if (p.getAction().equals("deny")) {
                        deniedClassRights.add(classOp);
                    } else if (p.getAction().equals("grant")) {
                        grantedClassRights.add(classOp);
                    }
                }
            }
        }

        grantedClassRights.removeAll(deniedClassRights);
        return (grantedClassRights);
    }


    /**
     * Builds a map from attribute name to the granted operations ("r", "w" or "rw"). Attributes
     * left with no operations are removed from the map, so absence means no access. The
     * deniedAttributeRights map persists across all rights, so a deny seen earlier still trims
     * grants that come later.
     */
    private Map getOperationsAllowedForAttributes(DistinguishedName tenantDN, String targetClass, Collection pertinentAccessRights) {
        Map grantedAttributeRights = new HashMap();
        Map deniedAttributeRights = new HashMap();
        boolean rFlag = false;
        boolean wFlag = false;

        Iterator accessRightsIt = pertinentAccessRights.iterator();

        while (accessRightsIt.hasNext()) {
            AccessRight aR = (AccessRight) accessRightsIt.next();
            Collection permissions = aR.getPermissions();
            Iterator iPerms = permissions.iterator();

            while (iPerms.hasNext()) {
                Permission p = (Permission) iPerms.next();
                String action = p.getAction();
                Collection attributeRights = p.getAttributeRights();
                Iterator iatRts = attributeRights.iterator();

                while (iatRts.hasNext()) {
                    AttributeRight attRt = (AttributeRight) iatRts.next();
                    String ops = attRt.getOperations();

                    if (!attRt.isForAllAttributes()) {
                        Collection attributes = attRt.getAttributes();
                        Iterator iats = attributes.iterator();

                        while (iats.hasNext()) {
                            String attName = (String) iats.next();
                            // Starts from what earlier rights granted to this attribute, so grants
                            // accumulate across rights and permissions.
                            String prevOps = (String) grantedAttributeRights.get(attName);

                            if (prevOps == null) {
                                prevOps = "";
                            }

                            if (p.getAction().equals("grant")) {
                                prevOps = combine(prevOps, ops);
                            }

                            if (p.getAction().equals("deny")) {
                                // Records the denied operations and strips them from the current
                                // grant right away. The put replaces any earlier deny for this
                                // attribute rather than merging with it.
                                deniedAttributeRights.put(attName, ops);
                                prevOps = remove(prevOps, ops);
                            }

                            // Applies any recorded deny. A deny string longer than the grant
                            // clears it completely. For example, denied "rw" against granted "r"
                            // gives "". A shorter deny is subtracted; for example, denied "w"
                            // against granted "rw" gives "r". An equal string clears the grant,
                            // while a different string of the same length, such as "r" against
                            // "w", leaves it as it is.
                            if (deniedAttributeRights.containsKey(attName) == true) {
                                String denied = (String) deniedAttributeRights.get(attName);

                                if (denied.length() > prevOps.length()) {
                                    prevOps = "";
                                } else if (denied.length() < prevOps.length()) {
                                    prevOps = remove(prevOps, denied);
                                } else if ((prevOps.length() == denied.length()) && prevOps.equals(denied)) {
                                    prevOps = "";
                                }
                            }

                            // Empty results are removed rather than stored, so the returned map
                            // never holds an empty operation string.
                            if (!prevOps.equals("")) {
                                grantedAttributeRights.put(attName, prevOps);
                            } else {
                                grantedAttributeRights.remove(attName);
                            }
                        }
                    } else {
                        // All-attributes rights are expanded over every schema attribute of the
                        // target class in the tenant. rFlag and wFlag record a deny of "r" or "w"
                        // for all attributes and feed the grant condition below.
                        if (p.getAction().equals("deny")) {
                            combineFullAttributeRightsMap(tenantDN, grantedAttributeRights, targetClass, ops, true, deniedAttributeRights);

                            if (ops.equals("r")) {
                                rFlag = true;
                            } else if (ops.equals("w")) {
                                wFlag = true;
                            }
                        } else {
                            // Java binds && tighter than ||, so this condition groups as (r and no
                            // read deny) or (w and no write deny) or "rw".
                            if ((ops.equals("r")) && (rFlag == false) || (ops.equals("w")) && (wFlag == false)
                                    || (ops.equals("rw"))) {
                                combineFullAttributeRightsMap(tenantDN, grantedAttributeRights, targetClass, ops, false, deniedAttributeRights);
                            }
                        }
                    }
                }
            }
        }

        return (grantedAttributeRights);
    }


    /**
     * Expands ops over every schema attribute of targetClass, either subtracting from or setting
     * the entries of aRMap. It does not record denies.
     */
    private void combineFullAttributeRightsMap(DistinguishedName tenantDN, Map aRMap, String targetClass, String ops, boolean remove) {
        try {
            Collection schemaAttributes = getSchemaAttributes(tenantDN, targetClass);
            Iterator schemaAttributesIt = schemaAttributes.iterator();

            while (schemaAttributesIt.hasNext()) {
                String aName = (String) schemaAttributesIt.next();
                String preOps = (String) aRMap.get(aName);
                String newops = null;

                if (remove) {
                    if (preOps != null) {
                        newops = remove(preOps, ops);
                    }
                } else {
                    if (preOps != null) {
                        newops = ops;
                    } else {
                        newops = combine(preOps, ops);
                    }
                }

                if ((newops != null) && (!newops.equals(""))) {
                    aRMap.put(aName, newops);
                }
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "combineFullAttributeRightsMap", e);
        }
    }


    /**
     * Expands an operation string over every schema attribute of targetClass and updates aRMap in
     * place. With remove set, ops are subtracted and recorded as denied for each attribute.
     * Otherwise ops are merged into any existing grant. Either way, recorded denies are then
     * applied, using the same length rules as the per-attribute path. Attributes left empty are
     * removed. Schema failures are logged, and the map keeps whatever was done so far.
     */
    private void combineFullAttributeRightsMap(DistinguishedName tenantDN, Map aRMap, String targetClass, String ops, boolean remove, Map deniedAttributeRights) {
        try {
            Collection schemaAttributes = getSchemaAttributes(tenantDN, targetClass);
            Iterator schemaAttributesIt = schemaAttributes.iterator();

            while (schemaAttributesIt.hasNext()) {
                String aName = (String) schemaAttributesIt.next();
                String preOps = (String) aRMap.get(aName);
                String newops = null;

                if (remove) {
                    if (preOps != null) {
                        newops = remove(preOps, ops);
                    }

                    // Merges the newly denied operations into an existing deny entry. The
                    // remaining grant in newops is not merged into it.
                    if (deniedAttributeRights.containsKey(aName) == true) {
                        String denied = (String) deniedAttributeRights.get(aName);
                        denied = combine(ops, denied);

                        if (!denied.equals("")) {
                            deniedAttributeRights.put(aName, denied);
                        }
                    } else
                    {
                        if ((ops != null) && (!ops.equals(""))) {
                            deniedAttributeRights.put(aName, ops);
                        } else {
                            aRMap.remove(aName);
                        }
                    }
                } else {
                    if (preOps != null) {
                        newops = combine(preOps, ops);
                    } else {
                        newops = ops;
                    }
                }

                if (deniedAttributeRights.containsKey(aName) == true) {
                    String denied = (String) deniedAttributeRights.get(aName);

                    // A null newops means a deny for an attribute that had no grant, so the result
                    // is empty and the entry is removed below.
                    if (newops == null) {
                        newops = "";
                    } else if (denied.length() > newops.length()) {
                        newops = "";
                    } else if (denied.length() < newops.length()) {
                        newops = remove(newops, denied);
                    } else if ((newops.length() == denied.length()) && newops.equals(denied)) {
                        newops = "";
                    }
                }

                if ((newops != null) && (!newops.equals(""))) {
                    aRMap.put(aName, newops);
                } else {
                    aRMap.remove(aName);
                }
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "combineFullAttributeRightsMap", e);
        }
    }


    /**
     * Merges ops into every schema attribute of targetClass. A null map is replaced by a new one,
     * so the caller must use the returned map.
     */
    private Map getFullAttributeRightsMap(DistinguishedName tenantDN, Map aRMap, String targetClass, String ops) {
        if (aRMap == null) {
            aRMap = new HashMap();
        }

        try {
            Collection schemaAttributes = getSchemaAttributes(tenantDN, targetClass);
            Iterator schemaAttributesIt = schemaAttributes.iterator();

            while (schemaAttributesIt.hasNext()) {
                String aName = (String) schemaAttributesIt.next();
                String preOps = (String) aRMap.get(aName);
                String newops = AccessAuthority.combine(preOps, ops);
                aRMap.put(aName, newops);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getFullAttributeRightsMap", e);
        }

        return (aRMap);
    }


    /**
     * Returns the schema attribute names of the profile for targetClass in the given tenant. A
     * SchemaException is logged and yields an empty or partial set. An exception of another type,
     * such as a missing profile, is not caught here.
     */
    private Collection getSchemaAttributes(DistinguishedName tenantDN, String targetClass) {
        Collection result = new HashSet();

        try {
            ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, targetClass);
            String profileName = objectProfile.getName();
            ModelSchema modelSchema = new ModelSchema();
            Collection schemaAttributes = modelSchema.getObjectSchemaAttributes(tenantDN, profileName);
            Iterator it = schemaAttributes.iterator();

            while (it.hasNext()) {
                SchemaAttribute schemaAtr = (SchemaAttribute) it.next();
                String atrName = schemaAtr.getName();
                result.add(atrName);
            }
        } catch (SchemaException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSchemaAttributes", e);
        }

        return result;
    }


    /***
     * This method returns the entire set of class operations which may be legally
     * allowed for the specified target class.
     *
     * tenantDN        The tenant the target object belongs to.
     * targetClass        The class on which the operations would be evaluated.
     *
     * return a collection of String operations allowed on the target class
     */
    private Collection getAllOperationsForClass(DistinguishedName tenantDN, String targetClass) {
        // Returns the class operations allowed for the category of targetClass's profile. Any
        // lookup failure is logged and yields an empty set, so an unknown class gives an
        // administrator no operations.
        Collection result = new HashSet(0);
        String targetCategory = "";

        try
        {
            ObjectProfile profile = ProfileLocator.getProfileByClass(tenantDN, targetClass);
            targetCategory = profile.getCategory();

            result = CategoryClassOperations.getClassOperationsAllowedOnCategory(targetCategory);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllOperationsForClass", e);
        }

        return (result);
    }


    /**
     * Maps every schema attribute of targetClass to "rw". The administrator paths use this, so
     * their result is limited to schema attributes.
     */
    private Map getAllAttributeOperations(DistinguishedName tenantDN, String targetClass) {
        Map result = new HashMap();
        String dn = tenantDN.toString();

        try {
            String ops = "rw";
            Collection schemaAttributes = getSchemaAttributes(tenantDN, targetClass);
            Iterator schemaAttributesIt = schemaAttributes.iterator();

            while (schemaAttributesIt.hasNext()) {
                String aName = (String) schemaAttributesIt.next();
                result.put(aName, ops);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllAttributeOperations", e);
        }

        return (result);
    }


    /**
     * Get the system roles of the specified system user.<br>
     * <br>
     * systemUser        the system user
     * return a map of the system user's DN to its role DNs.
     */
    private Map getSystemRoleNames(SystemUserEntity systemUser) {
        // Returns a new map holding at most this user's entry, from the user DN to its role DNs.
        // The entry is left out when roleNames already has the DN. Callers assign the result to
        // roleNames only while that field is null.
        Map systemRoleNames = new HashMap();
        DistinguishedName dn = systemUser.getDistinguishedName();

        // With no cache yet, the roles come from the user's directory object.
        if (roleNames == null) {
            Collection roleDNs = ((SystemUser) systemUser.getDirectoryObject()).getRoles();
            systemRoleNames.put(dn, roleDNs);
        } else if (roleNames.containsKey(dn) == false) {
            Collection roleDNs = ((SystemUser) systemUser.getDirectoryObject()).getRoles();
            systemRoleNames.put(dn, roleDNs);
        }

        return (systemRoleNames);
    }


    /***
     * Get the tenant DN for the specified entity.
     *
     * parent        the entity whose tenant DN will be determined
     * return the distinguised name of the tenant associated with the specified entity.
     */
    private static DistinguishedName getTenantDN(DirectoryObjectEntity parent) {
        // Resolves the tenant from the entity's own DN through the configured directory layout.
        DistinguishedName dn = parent.getDirectoryObject().getDistinguishedName();
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName tenantDN = namer.getTenantDN(dn);

        return tenantDN;
    }


    /***
     * Get the tenant DN for the specified DN.
     *
     * dn        the DN whose tenant DN will be determined
     * return the distinguished name of the tenant associated with the specified DN.
     */
    private static DistinguishedName getTenantDN(DistinguishedName dn) {
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName tenantDN = namer.getTenantDN(dn);

        return tenantDN;
    }


    /**
     * Returns true only when every character of s2 occurs in s1. For example, contains("rw", "r")
     * is true and contains("r", "rw") is false. An empty s2 always yields true.
     */
    private static boolean contains(String s1, String s2) {
        char[] ops = s2.toCharArray();

        for (int i = 0; i < ops.length; i++) {
            if (s1.indexOf(ops[i]) == -1) {
                return false;
            }
        }

        return true;
    }


    /**
     * Returns true when any character of s2 occurs in s1. For example, intersects("rw", "r") is
     * true and intersects("r", "w") is false. The deny checks use it, so a deny on "rw" blocks a
     * request for "r" alone.
     */
    private static boolean intersects(String s1, String s2) {
        char[] ops = s2.toCharArray();

        for (int i = 0; i < ops.length; i++) {
            if (s1.indexOf(ops[i]) != -1) {
                return true;
            }
        }

        return false;
    }


    /**
     * Merges two operation strings into the normalised form "", "r", "w" or "rw". The order is
     * always r before w, whatever the input order. For example, combine("w", "r") gives "rw". A
     * null argument becomes the text "null", which holds neither letter, so combine(null, "w")
     * gives "w".
     */
    private static String combine(String s1, String s2) {
        String result = "";
        String s = s1 + s2;

        if (s.indexOf("r") > -1) {
            result += "r";
        }

        if (s.indexOf("w") > -1) {
            result += "w";
        }

        return result;
    }


    /**
     * Returns the operations of s1 that are absent from s2, in the same r-then-w order. For
     * example, remove("rw", "r") gives "w" and remove("r", "rw") gives "". Letters other than r
     * and w are dropped.
     */
    private static String remove(String s1, String s2) {
        String result = "";

        if (s1.indexOf("r") > -1) {
            if (s2.indexOf("r") == -1) {
                result += "r";
            }
        }

        if (s1.indexOf("w") > -1) {
            if (s2.indexOf("w") == -1) {
                result += "w";
            }
        }

        return result;
    }


    /**
     * Get a collection of all AccessRights of the specified role which apply to the specified
     * container and the target classes which are the keys of targetClassMap.
     * <p>
     * More sophisticated filtering of this collection, for example on the basis of the filter clause of the
     * AccessRight or target operation, is the responsibility of the
     * caller of this method.
     *
     * @param   parent     handle to directory object to be examined
     * @return              A collection of AccessRight objects, empty if none apply.
     */
    public Collection getAccessRights(HashMap targetClassMap, OrganizationalContainerEntity parent, SystemRoleEntity role) {
        // Concatenates the per-class results in key order. A right matching several classes can
        // appear more than once. The counter i is never read.
        Collection accessRights = new Vector();
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            accessRights.addAll(getAccessRights(targetClass, parent, role));
            i++;
        }

        return (accessRights);
    }


    /**
    * Get a collection of all AccessRights of the specified role which apply to the specified container
    * and the specified target class.
    * <p>
    * More sophisticated filtering of this collection, for example on the basis of the filter clause of the
    * AccessRight or target operation, is the responsibility of the
    * caller of this method.
    *<br>Method Arguments:
   * @param   targetClass     the target class to match in the ACI.
   * @param   parent        handle to directory object to be examined
    * @return                          A collection of all role-based AccessRights which meet the
    *                        criteria. If no AccessRights meet the criteria an empty Collection is returned
    */
    public Collection getAccessRights(String targetClass, OrganizationalContainerEntity parent, SystemRoleEntity role) {
        String thisMethod = "getAccessRights";
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "getRole for " + targetClass);

        // Role DNs are compared as strings after DistinguishedName parsing, so the match depends
        // on both sides printing the same way.
        String compareDN = role.getDistinguishedName().toString();

        // load list of ACI conditions imposed on the directory object
        Collection accessRights = new Vector();
        DirectoryObject parentValueObj = parent.getDirectoryObject();

        if (parentValueObj.getAccessRights().size() > 0) {
            Collection aclXML = parentValueObj.getAccessRights();

            Iterator it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();

                // Each stored ACI is parsed again on every call, and nothing is cached.
                AccessRight ar = AccessRightFactory.create(aci);
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, ar.getTarget() + " for " + ar.getName());

                if (ar.getTarget().equalsIgnoreCase(targetClass)) {
                    // Check roles
                    Collection roleDns = ar.getRoles();

                    if (roleDns != null) {
                        Iterator iRoles = roleDns.iterator();

                        while (iRoles.hasNext()) {
                            String base = (String) iRoles.next();
                            DistinguishedName roleDN = new DistinguishedName(base);
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "compare " + compareDN.toString());

                            if (compareDN.equals(roleDN.toString())) {
                                accessRights.add(ar);
                            }
                        }
                    }
                }
            }
        }

        return accessRights;
    }


    /**
     * Get a collection of all supervisor AccessRights which apply to the specified container
     * and the target classes which are the keys of targetClassMap.
     * @param   parent handle to DO to be examined
     * @return          a collection of AccessRight objects.
     */
    public Collection getSupAccessRights(HashMap targetClassMap, OrganizationalContainerEntity parent) {
        Collection accessRights = new Vector();
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            accessRights.addAll(getSupAccessRights(targetClass, parent));
            i++;
        }

        return (accessRights);
    }


    /**
     * Get a collection of all supervisor AccessRights which apply to the specified container
     * and the specified target class.
     * <p>
     * targetClass    the target class to match in the ACI.
     * @param   parent handle to DO to be examined
     * @return          a collection of AccessRight objects.
     */
    public Collection getSupAccessRights(String targetClass, OrganizationalContainerEntity parent) {
        String thisMethod = "getSupAccessRights";
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "getSup for " + targetClass);

        // load list of ACI conditions imposed on the directory object
        Collection accessRights = new Vector();

        DirectoryObject parentValueObj = parent.getDirectoryObject();

        if (parentValueObj.getAccessRights().size() > 0) {
            Collection aclXML = parentValueObj.getAccessRights();
            Iterator it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();
                AccessRight ar = AccessRightFactory.create(aci);
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, ar.getTarget() + " for " + ar.getName());

                if (ar.getTarget().equalsIgnoreCase(targetClass)) {
                    // Check principal
                    Collection principals = ar.getPrincipals();
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, principals + " for " + ar.getName());

                    if (principals != null) {
                        // Only rights whose principals include "supervisor" are returned.
                        // Role-based rights are not.
                        if (principals.contains(SUPER)) {
                            accessRights.add(ar);
                        }
                    }
                }
            }
        }

        return accessRights;
    }


    /**
     * Get a collection of all sponsor AccessRights which apply to the specified container
     * and the target classes which are the keys of targetClassMap.
     * @param   parent handle to DO to be examined
     * @return  a collection of AccessRight objects.
     */
    public Collection getSponsorAccessRights(HashMap targetClassMap, OrganizationalContainerEntity parent) {
        Collection accessRights = new Vector();
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            accessRights.addAll(getSponsorAccessRights(targetClass, parent));
            i++;
        }

        return (accessRights);
    }


    /**
     * Get a collection of all sponsor AccessRights which apply to the specified container
     * and the specified target class.
     *<br> Method Arguments:
    * @param   targetClass     the target class to match in the ACI.
    * @param   parent           handle to DO to be examined
     * @return          a collection of AccessRight objects.
     */
    public Collection getSponsorAccessRights(String targetClass, OrganizationalContainerEntity parent) {
        String thisMethod = "getSponsorAccessRights";
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "getSponsor for " + targetClass);

        // load list of ACI conditions imposed on the directory object
        Collection accessRights = new Vector();
        DirectoryObject parentValueObj = parent.getDirectoryObject();

        if (parentValueObj.getAccessRights().size() > 0) {
            Collection aclXML = parentValueObj.getAccessRights();
            Iterator it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();
                AccessRight ar = AccessRightFactory.create(aci);
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, ar.getTarget() + " for " + ar.getName());

                if (ar.getTarget().equalsIgnoreCase(targetClass)) {
                    // Check principal
                    Collection principals = ar.getPrincipals();
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, principals + " for " + ar.getName());

                    if (principals != null) {
                        // The string literal here equals SPONSOR as that field is first set, but
                        // it does not follow later changes to the field.
                        if (principals.contains("sponsor")) {
                            accessRights.add(ar);
                        }
                    }
                }
            }
        }

        return accessRights;
    }


    /**
     * Get a collection of all self AccessRights which apply to the specified container
     * and the target classes which are the keys of targetClassMap.
     * @param   parent handle to DO to be examined
     * @return          a collection of AccessRight objects.
     */
    public Collection getSelfAccessRights(HashMap targetClassMap, OrganizationalContainerEntity parent) {
        Collection accessRights = new Vector();
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            accessRights.addAll(getSelfAccessRights(targetClass, parent));
            i++;
        }

        return (accessRights);
    }


    /**
    * Get a collection of all self AccessRights which apply to the specified container
    * and the specified target class.
    *<br>Method Argumets:
   * @param   targetClass     the target class to match in the ACI.
   * @param   parent           handle to DO to be examined
    * @return          a collection of AccessRight objects.
    */
    public Collection getSelfAccessRights(String targetClass, OrganizationalContainerEntity parent) {
        String thisMethod = "getSelfAccessRights";
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "getSelf for " + targetClass);

        // load list of ACI conditions imposed on the directory object
        Collection accessRights = new Vector();
        DirectoryObject parentValueObj = parent.getDirectoryObject();

        if (parentValueObj.getAccessRights().size() > 0) {
            Collection aclXML = parentValueObj.getAccessRights();
            Iterator it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();
                AccessRight ar = AccessRightFactory.create(aci);
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, ar.getTarget() + " for " + ar.getName());

                if (ar.getTarget().equalsIgnoreCase(targetClass)) {
                    // Check principal
                    Collection principals = ar.getPrincipals();
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, principals + " for " + ar.getName());

                    if (principals != null) {
                        if (principals.contains(SELF)) {
                            accessRights.add(ar);
                        }
                    }
                }
            }
        }

        return accessRights;
    }


    /**
     * Get a collection of all administrator AccessRights which apply to the specified container
     * and the target classes which are the keys of targetClassMap.
     * @param   parent handle to DO to be examined
     * @return          a collection of AccessRight objects.
     */
    public Collection getADAccessRights(HashMap targetClassMap, OrganizationalContainerEntity parent) {
        Collection accessRights = new Vector();
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            accessRights.addAll(getADAccessRights(targetClass, parent));
            i++;
        }

        return (accessRights);
    }


    /**
     * Get a collection of all administrator AccessRights which apply to the specified container
     * and the specified target class.
     *  <br> Method Arguments:
     *  @param   targetClass     the target class to match in the ACI.
     *  @param   parent           handle to DO to be examined
     * @return          a collection of AccessRight objects.
     */
    public Collection getADAccessRights(String targetClass, OrganizationalContainerEntity parent) {
        String thisMethod = "getADAccessRights";
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "getDA for " + targetClass);

        // load list of ACI conditions imposed on the directory object
        Collection accessRights = new Vector();
        DirectoryObject parentValueObj = parent.getDirectoryObject();

        if (parentValueObj.getAccessRights().size() > 0) {
            Collection aclXML = parentValueObj.getAccessRights();
            Iterator it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();
                AccessRight ar = AccessRightFactory.create(aci);
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, ar.getTarget() + " for " + ar.getName());

                if (ar.getTarget().equalsIgnoreCase(targetClass)) {
                    // Check principal
                    Collection principals = ar.getPrincipals();
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, principals + " for " + ar.getName());

                    if (principals != null) {
                        if (principals.contains(ADMIN)) {
                            accessRights.add(ar);
                        }
                    }
                }
            }
        }

        return accessRights;
    }


    /**
    * Get a collection of all AccessRights which apply to the specified container
    * and the specified target class.
    * <p>
    * More sophisticated filtering of this collection, for example on the basis of the filter clause of the
    * AccessRight, a specific Role DN or principal or  target operation, is the responsibility of the
    * caller of this method.
    * <br>Method Arugments
   * @param   targetClass     the target class to match in the ACI.
   * @param   parent           handle to DO to be examined
    * @return          a collection of AccessRight objects.
    */
    public Collection getAccessRights(String targetClass, OrganizationalContainerEntity parent) {
        // load list of ACI conditions imposed on the directory object
        Collection accessRights = new Vector();
        DirectoryObject parentValueObj = parent.getDirectoryObject();

        // Returns every right for the class whatever its principals or roles. The class match
        // ignores case.
        if (parentValueObj.getAccessRights().size() > 0) {
            Collection aclXML = parentValueObj.getAccessRights();

            Iterator it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();
                AccessRight ar = AccessRightFactory.create(aci);

                if (ar.getTarget().equalsIgnoreCase(targetClass)) {
                    accessRights.add(ar);
                }
            }
        }
        return accessRights;
    }


    /**
    * Get a Map of all AccessRights which apply to the specified container
    * and the target classes which are the keys of targets, listed by role DN, 'self', 'supervisor',
    * 'sponsor' and 'administrator'.
    * <p>
    * More sophisticated filtering of this collection, for example on the basis of the filter clause of the
    * AccessRight, is the responsibility of the calling method.
    * <br>Method Arguments
   * @param   targets         the target classes to match in the ACI.
   * @param   parent           handle to DO to be examined
    * @return          a Map of lists of AccessRight objects.
    */
    public HashMap getAccessRights(HashMap targets, OrganizationalContainerEntity parent) {
        // load list of ACI conditions imposed on the directory object
        HashMap accessRights = new HashMap();
        ArrayList arr = null;
        AccessRight ar = null;
        Iterator it = null;
        DirectoryObject parentValueObj = parent.getDirectoryObject();
        Collection aclXML = parentValueObj.getAccessRights();

        if (aclXML.size() > 0) {
            it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();
                ar = AccessRightFactory.create(aci);

                // Target classes are matched against the map keys case-sensitively, unlike the
                // single-class lookups, which ignore case.
                if (targets.containsKey(ar.getTarget())) {
                    Collection principals = ar.getPrincipals();

                    if (principals != null) {
                        // Check Self
                        if (principals.contains(SELF)) {
                            if (accessRights.containsKey(SELF)) {
                                arr = (ArrayList) accessRights.get(SELF);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(SELF, arr);
                        }

                        // Check SUPER
                        if (principals.contains(SUPER)) {
                            if (accessRights.containsKey(SUPER)) {
                                arr = (ArrayList) accessRights.get(SUPER);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(SUPER, arr);
                        }

                        // Check SPONSOR
                        if (principals.contains(SPONSOR)) {
                            if (accessRights.containsKey(SPONSOR)) {
                                arr = (ArrayList) accessRights.get(SPONSOR);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(SPONSOR, arr);
                        }

                        // Check ADMIN
                        if (principals.contains(ADMIN)) {
                            if (accessRights.containsKey(ADMIN)) {
                                arr = (ArrayList) accessRights.get(ADMIN);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(ADMIN, arr);
                        }
                    }

                    // Check roles
                    Collection roleDns = ar.getRoles();

                    if (roleDns != null) {
                        Iterator iRoles = roleDns.iterator();

                        while (iRoles.hasNext()) {
                            String roleDN = (String) iRoles.next();

                            if (accessRights.containsKey(roleDN)) {
                                arr = (ArrayList) accessRights.get(roleDN);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(roleDN, arr);
                        }
                    }
                }
            }
        }

        return accessRights;
    }


    /**
    * Get a Map of all AccessRights which apply to the specified container
    * and the specified target classes, listed by role DN, 'self', 'supervisor',
    * 'sponsor' and 'administrator'.
    * <p>
    * More sophisticated filtering of this collection, for example on the basis of the filter clause of the
    * AccessRight, is the responsibility of the calling method.
    * <br>Method Arguments
   * @param   targets the collection of targetClasses to match against the ACI.
   * @param   parent           handle to DO to be examined
    * @return          a Map of lists of AccessRight objects.
    */
    public HashMap getAccessRights(Collection targets, OrganizationalContainerEntity parent) {
        // load list of ACI conditions imposed on the directory object
        HashMap accessRights = new HashMap();
        ArrayList arr = null;
        AccessRight ar = null;
        Iterator it = null;
        DirectoryObject parentValueObj = parent.getDirectoryObject();
        Collection aclXML = parentValueObj.getAccessRights();

        if (aclXML.size() > 0) {
            it = aclXML.iterator();

            while (it.hasNext()) {
                String aci = (String) it.next();
                ar = AccessRightFactory.create(aci);

                // Same grouping as the map form, with targets given as a collection. The contains
                // check depends on that collection's equality.
                if (targets.contains(ar.getTarget())) {
                    Collection principals = ar.getPrincipals();

                    if (principals != null) {
                        // Check Self
                        if (principals.contains(SELF)) {
                            if (accessRights.containsKey(SELF)) {
                                arr = (ArrayList) accessRights.get(SELF);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(SELF, arr);
                        }

                        // Check SUPER
                        if (principals.contains(SUPER)) {
                            if (accessRights.containsKey(SUPER)) {
                                arr = (ArrayList) accessRights.get(SUPER);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(SUPER, arr);
                        }

                        // Check SPONSOR
                        if (principals.contains(SPONSOR)) {
                            if (accessRights.containsKey(SPONSOR)) {
                                arr = (ArrayList) accessRights.get(SPONSOR);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(SPONSOR, arr);
                        }

                        // Check ADMIN
                        if (principals.contains(ADMIN)) {
                            if (accessRights.containsKey(ADMIN)) {
                                arr = (ArrayList) accessRights.get(ADMIN);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(ADMIN, arr);
                        }
                    }

                    // Check roles
                    Collection roleDns = ar.getRoles();

                    if (roleDns != null) {
                        Iterator iRoles = roleDns.iterator();

                        while (iRoles.hasNext()) {
                            String roleDN = (String) iRoles.next();

                            if (accessRights.containsKey(roleDN)) {
                                arr = (ArrayList) accessRights.get(roleDN);
                            } else {
                                arr = new ArrayList();
                            }

                            arr.add(ar);
                            accessRights.put(roleDN, arr);
                        }
                    }
                }
            }
        }

        return accessRights;
    }


    /**
     * This method sets Data from ACI's into the GroupAttributesPermissions
     * of the specified role.
     *<br>Method Arguments:
   * @param attribsArr       String array of attribute sensitive to search queries
    */
    public void processAccessRights(Collection accessRights, String[] attribsArr, String operation, HashMap targetClassMap, DistinguishedName roleDN) {
        // Temporary copy of the TargetMap.
        // The first level key is the targetClass, i.e. erAccountItem.
        // The second level key is the filter, i.e. (objectclass=account)
        // The second level value is the GroupAttributesPermissions.
        Collection coll = targetClassMap.keySet();
        // Builds a working copy of the map: class, then filter, then this role's permissions. A
        // role with no permissions gets a new object sized to attribsArr. After processing, each
        // result is stored back under roleDN, and missing filter entries are created in the
        // original map.
        HashMap tMap = new HashMap(coll.size());

        // Copy the targetClassMap
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            Collection filters = ap.getFilterAttributePermissions().keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);
                GroupAttributesPermissions gap = fap.getGroupPermissions(roleDN);

                if (gap == null) {
                    gap = new GroupAttributesPermissions(attribsArr);
                }

                filterMap.put(filter, gap);
            }

            tMap.put(targetClass, filterMap);
            i++;
        }

        // if at the end of this call, the map's permission bits are set to '3', ACI's denied access
        processAccessRights(accessRights, attribsArr, operation, tMap, AccessAuthority.SEARCH_CLASSOP);

        // Set permissions back into original TargetMap
        itr = targetClassMap.keySet().iterator();
        i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            HashMap modifiedGapMap = (HashMap) tMap.get(targetClass);
            Collection filters = modifiedGapMap.keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);

                if (fap == null) {
                    fap = new FilterAttributePermissions(attribsArr);
                    ap.addFilterAttributePermissions(fap, filter);
                }

                GroupAttributesPermissions gap = (GroupAttributesPermissions) modifiedGapMap.get(filter);
                fap.setGroupPermissions(roleDN, gap);
            }

            i++;
        }
    }


    /**
     * This method sets Data from ACI's into the GroupAttributesPermissions
     * for supervisors
     * <p>
     * @param  attribsArr       String array of attribute sensitive to search queries
    */
    public void processSupAccessRights(Collection accessRights, String[] attribsArr, String operation, HashMap targetClassMap) {
        // Temporary copy of the TargetMap.
        // The first level key is the targetClass, i.e. erAccountItem.
        // The second level key is the filter, i.e. (objectclass=account)
        // The second level value is the GroupAttributesPermissions.
        Collection coll = targetClassMap.keySet();
        // Same copy, process and write-back sequence as for a role, but it reads and writes the
        // supervisor permissions of each filter.
        HashMap tMap = new HashMap(coll.size());

        // Copy the targetClassMap
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            Collection filters = ap.getFilterAttributePermissions().keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);
                GroupAttributesPermissions gap = fap.getSupPermissions();

                if (gap == null) {
                    gap = new GroupAttributesPermissions(attribsArr);
                }

                filterMap.put(filter, gap);
            }

            tMap.put(targetClass, filterMap);
            i++;
        }

        // if at the end of this call, the map's permission bits are set to '3', ACI's denied access
        processAccessRights(accessRights, attribsArr, operation, tMap, AccessAuthority.SEARCH_CLASSOP);

        // Set permissions back into original TargetMap
        itr = targetClassMap.keySet().iterator();
        i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            HashMap modifiedGapMap = (HashMap) tMap.get(targetClass);
            Collection filters = modifiedGapMap.keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);

                if (fap == null) {
                    fap = new FilterAttributePermissions(attribsArr);
                    ap.addFilterAttributePermissions(fap, filter);
                }

                GroupAttributesPermissions gap = (GroupAttributesPermissions) modifiedGapMap.get(filter);
                fap.setSupPermissions(gap);
            }

            i++;
        }
    }


    /**
     * This method sets Data from ACI's into the GroupAttributesPermissions
     * for self
     * <p>
     *
     * @param  attribsArr       String array of attribute sensitive to search queries
    */
    public void processSelfAccessRights(Collection accessRights, String[] attribsArr, String operation, HashMap targetClassMap) {
        // Temporary copy of the TargetMap.
        // The first level key is the targetClass, i.e. erAccountItem.
        // The second level key is the filter, i.e. (objectclass=account)
        // The second level value is the GroupAttributesPermissions.
        Collection coll = targetClassMap.keySet();
        // Same copy, process and write-back sequence, applied to the self permissions.
        HashMap tMap = new HashMap(coll.size());

        // Copy the targetClassMap
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            Collection filters = ap.getFilterAttributePermissions().keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);
                GroupAttributesPermissions gap = fap.getSelfPermissions();

                if (gap == null) {
                    gap = new GroupAttributesPermissions(attribsArr);
                }

                filterMap.put(filter, gap);
            }

            tMap.put(targetClass, filterMap);
            i++;
        }

        // if at the end of this call, the map's permission bits are set to '3', ACI's denied access
        processAccessRights(accessRights, attribsArr, operation, tMap, AccessAuthority.SEARCH_CLASSOP);

        // Set permissions back into original TargetMap
        itr = targetClassMap.keySet().iterator();
        i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            HashMap modifiedGapMap = (HashMap) tMap.get(targetClass);
            Collection filters = modifiedGapMap.keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);

                if (fap == null) {
                    fap = new FilterAttributePermissions(attribsArr);
                    ap.addFilterAttributePermissions(fap, filter);
                }

                GroupAttributesPermissions gap = (GroupAttributesPermissions) modifiedGapMap.get(filter);
                fap.setSelfPermissions(gap);
            }

            i++;
        }
    }


    /**
     * This method sets Data from ACI's into the GroupAttributesPermissions for administrators
     * <p>
     *
     * @param  attribsArr       String array of attribute sensitive to search queries
    */
    public void processADAccessRights(Collection accessRights, String[] attribsArr, String operation, HashMap targetClassMap) {
        // Temporary copy of the TargetMap.
        // The first level key is the targetClass, i.e. erAccountItem.
        // The second level key is the filter, i.e. (objectclass=account)
        // The second level value is the GroupAttributesPermissions.
        Collection coll = targetClassMap.keySet();
        // Same copy, process and write-back sequence, applied to the administrator permissions.
        HashMap tMap = new HashMap(coll.size());

        // Copy the targetClassMap
        Iterator itr = targetClassMap.keySet().iterator();
        int i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            Collection filters = ap.getFilterAttributePermissions().keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);
                GroupAttributesPermissions gap = fap.getDAPermissions();

                if (gap == null) {
                    gap = new GroupAttributesPermissions(attribsArr);
                }

                filterMap.put(filter, gap);
            }

            tMap.put(targetClass, filterMap);
            i++;
        }

        // if at the end of this call, the map's permission bits are set to '3', ACI's denied access
        processAccessRights(accessRights, attribsArr, operation, tMap, AccessAuthority.SEARCH_CLASSOP);

        // Set permissions back into original TargetMap
        itr = targetClassMap.keySet().iterator();
        i = 0;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            AttributesPermissions ap = (AttributesPermissions) targetClassMap.get(targetClass);
            HashMap modifiedGapMap = (HashMap) tMap.get(targetClass);
            Collection filters = modifiedGapMap.keySet();
            Iterator filtersItr = filters.iterator();
            HashMap filterMap = new HashMap(filters.size());

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                FilterAttributePermissions fap = ap.getFilterAttributePermissions(filter);

                if (fap == null) {
                    fap = new FilterAttributePermissions(attribsArr);
                    ap.addFilterAttributePermissions(fap, filter);
                }

                GroupAttributesPermissions gap = (GroupAttributesPermissions) modifiedGapMap.get(filter);
                fap.setDAPermissions(gap);
            }

            i++;
        }
    }


    /**
     * This method sets Data from ACI's into the GroupAttributesPermissions containers
     * of tMap (target class to filter to GroupAttributesPermissions).
     * <p>
     *
     * @param  attribs       String array of attribute sensitive to search queries
    */
    public void processAccessRights(Collection accessRights, String[] attribs, String operation, HashMap tMap, String classOperation) {
        // Resets every filter slot in tMap to a new permissions object built from the existing one
        // with the argument 1. The method then folds each right into the slot keyed by the right's
        // filter. A null filter or "(objectclass=*)" maps to "Default". A right on a category
        // target updates that filter slot for every mapped class. Scope chooses the ST (subtree)
        // or S (single) arrays. A deny sets a value to 3, and a grant ORs in 1, so 3 stays 3.
        String thisMethod = "processAccessRights";

        // Set up site for receiving new GroupAttributesPermissions directly from ACI's
        Iterator itr = tMap.keySet().iterator();
        int i = 0;
        GroupAttributesPermissions gap = null;

        while (itr.hasNext()) {
            String targetClass = (String) itr.next();
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, targetClass);

            HashMap filterMap = (HashMap) tMap.get(targetClass);
            Collection filters = filterMap.keySet();
            Iterator filtersItr = filters.iterator();

            while (filtersItr.hasNext()) {
                String filter = (String) filtersItr.next();
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, filter);

                gap = (GroupAttributesPermissions) filterMap.get(filter);

                GroupAttributesPermissions retval = new GroupAttributesPermissions(attribs, gap, GroupAttributesPermissions.SINGLE);
                filterMap.put(filter, retval);
            }

            i++;
        }

        Iterator accessRightsIt = accessRights.iterator();

        while (accessRightsIt.hasNext()) {
            AccessRight ar = (AccessRight) accessRightsIt.next();
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, ar.getName());

            String arTarget = ar.getTarget();

            // These four category targets apply to every class in tMap, not only to a class of the
            // same name.
            if (arTarget.equals("erServiceItem") || arTarget.equals("erAccountItem")
                    || arTarget.equals("erPersonItem") || arTarget.equals("erBPPersonItem")) {
                // Category targets apply to every mapped target class.
                Collection mappedTargets = tMap.keySet();
                Iterator targetIterator = mappedTargets.iterator();

                while (targetIterator.hasNext()) {
                    HashMap filterMap = (HashMap) tMap.get((String) targetIterator.next());
                    String arFilter = ar.getFilter();
                    GroupAttributesPermissions retval = null;

                    if ((arFilter == null) || (arFilter.equals("(objectclass=*)"))) {
                        if (filterMap != null) {
                            retval = (GroupAttributesPermissions) filterMap.get("Default");
                        }
                    } else {
                        if (filterMap != null) {
                            retval = (GroupAttributesPermissions) filterMap.get(arFilter);
                        }
                    }

                    // When no slot exists for the filter, a new one is created. It is stored only
                    // when the class has a filter map.
                    if (retval == null) {
                        retval = new GroupAttributesPermissions(attribs);
                    }

                    Collection permission = ar.getPermissions();
                    Iterator iPermission = permission.iterator();
                    boolean searchExplicitDenial = false;

                    while (iPermission.hasNext()) {
                        // Find the relevant access permissions.
                        Permission p = (Permission) iPermission.next();
                        Collection classRight = p.getClassRights();
                        Iterator iClassRight = classRight.iterator();

                        while (iClassRight.hasNext()) {
                            String classOp = (String) iClassRight.next();

                            // A deny of the search class operation marks the entry and every
                            // attribute as 3 for its scope. Later attribute grants can only OR in
                            // 1, so they cannot lift that denial.
                            if (p.getAction().equals("deny") && classOp.equals(classOperation)) {
                                if (ar.getScope().equals("subtree")) {
                                    retval.skipDBEntryST = 3;

                                    for (int j = 0; j < attribs.length; j++) {
                                        retval.groupPermissionsST[j] = 3;
                                    }
                                }
                                else {
                                    retval.skipDBEntryS = 3;

                                    for (int j = 0; j < attribs.length; j++) {
                                        retval.groupPermissionsS[j] = 3;
                                    }
                                }

                                searchExplicitDenial = true;
                                continue;
                            } else if (p.getAction().equals("grant") && classOp.equals(classOperation)) {
                                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "subtree scope search allowed");

                                if (ar.getScope().equals("subtree")) {
                                    retval.skipDBEntryST |= 1;
                                }
                                else {
                                    retval.skipDBEntryS |= 1;
                                }

                                continue;
                            }
                        }

                        // After a class-level deny, no more permissions of this right are read,
                        // and its attribute rights are skipped.
                        if (searchExplicitDenial) {
                            break;
                        }

                        Collection attributeRight = p.getAttributeRights();
                        Iterator iAttributeRight = attributeRight.iterator();

                        while (iAttributeRight.hasNext()) {
                            AttributeRight attRight = (AttributeRight) iAttributeRight.next();
                            String operationString = attRight.getOperations();
                            Collection attributes = attRight.getAttributes();

                            if (attRight.isForAllAttributes() == true) {
                                // An all-attributes deny marks every attribute when the denied
                                // operations overlap the requested one. An all-attributes grant
                                // only counts when it includes read.
                                if (p.getAction().equals("deny") && intersects(operationString, operation)) {
                                    for (int j = 0; j < attribs.length; j++) {
                                        if (ar.getScope().equals("subtree")) {
                                            retval.groupPermissionsST[j] = 3;
                                        }
                                        else {
                                            retval.groupPermissionsS[j] = 3;
                                        }
                                    }
                                }

                                if (p.getAction().equals("grant") && contains(operationString, "r")) {
                                    for (int j = 0; j < attribs.length; j++) {
                                        if (ar.getScope().equals("subtree")) {
                                            retval.groupPermissionsST[j] |= 1;
                                        }
                                        else {
                                            retval.groupPermissionsS[j] |= 1;
                                        }
                                    }
                                }
                            }

                            Iterator iAttributes = attributes.iterator();

                            while (iAttributes.hasNext()) {
                                String attribute = (String) iAttributes.next();

                                // An attribute is marked only on an exact, case-sensitive name
                                // match with an entry of attribs.
                                if (p.getAction().equals("deny") && intersects(operationString, operation)) {
                                    for (int j = 0; j < attribs.length; j++) {
                                        if (attribute.equals(attribs[j])) {
                                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, " @@@ deny @@@ " + ar.getName());

                                            if (ar.getScope().equals("subtree")) {
                                                retval.groupPermissionsST[j] = 3;
                                            }
                                            else {
                                                retval.groupPermissionsS[j] = 3;
                                            }
                                        }
                                    }
                                }

                                if (p.getAction().equals("grant") && contains(operationString, "r")) {
                                    for (int j = 0; j < attribs.length; j++) {
                                        if (attribute.equals(attribs[j])) {
                                            if (ar.getScope().equals("subtree")) {
                                                retval.groupPermissionsST[j] |= 1;
                                            }
                                            else {
                                                retval.groupPermissionsS[j] |= 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "putting " + ar.getFilter() + " in tmap");

                    String filter = ar.getFilter();

                    if ((filter == null) || (filter.equals("(objectclass=*)"))) {
                        filter = "Default";
                    }

                    // The slot is written back under the normalised filter key, replacing any
                    // previous value, and only when the class has a filter map.
                    if (filterMap != null) {
                        if (filterMap.containsKey(filter)) {
                            filterMap.remove(filter);
                        }

                        filterMap.put(filter, retval);
                    }
                }
            } else {
                // A right whose target class is not a key of tMap has a null filter map. Its
                // results are computed and then discarded.
                HashMap filterMap = (HashMap) tMap.get(ar.getTarget());
                String arFilter = ar.getFilter();
                GroupAttributesPermissions retval = null;

                if ((arFilter == null) || (arFilter.equals("(objectclass=*)"))) {
                    if (filterMap != null) {
                        retval = (GroupAttributesPermissions) filterMap.get("Default");
                    }
                } else {
                    if (filterMap != null) {
                        retval = (GroupAttributesPermissions) filterMap.get(arFilter);
                    }
                }

                if (retval == null) {
                    retval = new GroupAttributesPermissions(attribs);
                }

                Collection permission = ar.getPermissions();
                Iterator iPermission = permission.iterator();
                boolean searchExplicitDenial = false;

                while (iPermission.hasNext()) {
                    // Find the relevant access permissions.
                    Permission p = (Permission) iPermission.next();
                    Collection classRight = p.getClassRights();
                    Iterator iClassRight = classRight.iterator();

                    while (iClassRight.hasNext()) {
                        String classOp = (String) iClassRight.next();

                        if (p.getAction().equals("deny") && classOp.equals(classOperation)) {
                            if (ar.getScope().equals("subtree")) {
                                retval.skipDBEntryST = 3;

                                for (int j = 0; j < attribs.length; j++) {
                                    retval.groupPermissionsST[j] = 3;
                                }
                            }
                            else {
                                retval.skipDBEntryS = 3;

                                for (int j = 0; j < attribs.length; j++) {
                                    retval.groupPermissionsS[j] = 3;
                                }
                            }

                            searchExplicitDenial = true;
                            continue;
                        } else if (p.getAction().equals("grant") && classOp.equals(classOperation)) {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "subtree scope search allowed");

                            if (ar.getScope().equals("subtree")) {
                                retval.skipDBEntryST |= 1;
                            }
                            else {
                                retval.skipDBEntryS |= 1;
                            }

                            continue;
                        }
                    }

                    if (searchExplicitDenial) {
                        break;
                    }

                    Collection attributeRight = p.getAttributeRights();
                    Iterator iAttributeRight = attributeRight.iterator();

                    while (iAttributeRight.hasNext()) {
                        AttributeRight attRight = (AttributeRight) iAttributeRight.next();
                        String operationString = attRight.getOperations();
                        Collection attributes = attRight.getAttributes();

                        if (attRight.isForAllAttributes() == true) {
                            if (p.getAction().equals("deny") && intersects(operationString, operation)) {
                                for (int j = 0; j < attribs.length; j++) {
                                    if (ar.getScope().equals("subtree")) {
                                        retval.groupPermissionsST[j] = 3;
                                    }
                                    else {
                                        retval.groupPermissionsS[j] = 3;
                                    }
                                }
                            }

                            if (p.getAction().equals("grant") && contains(operationString, "r")) {
                                for (int j = 0; j < attribs.length; j++) {
                                    if (ar.getScope().equals("subtree")) {
                                        retval.groupPermissionsST[j] |= 1;
                                    }
                                    else {
                                        retval.groupPermissionsS[j] |= 1;
                                    }
                                }
                            }

                            // All-attributes rights skip the per-name loop on this path, which is
                            // why the name list is not walked.
                            continue;
                        }

                        Iterator iAttributes = attributes.iterator();

                        while (iAttributes.hasNext()) {
                            String attribute = (String) iAttributes.next();

                            if (p.getAction().equals("deny") && intersects(operationString, operation)) {
                                for (int j = 0; j < attribs.length; j++) {
                                    // For named-class rights, a deny or grant on "ou" or "l" also
                                    // applies to a "name" column.
                                    if ((attribute.equals("ou") && attribs[j].equals("name")) || (attribute.equals("l") && attribs[j].equals("name"))
                                            || attribute.equals(attribs[j])) {
                                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, " @@@ deny @@@ " + ar.getName());

                                        if (ar.getScope().equals("subtree")) {
                                            retval.groupPermissionsST[j] = 3;
                                        }
                                        else {
                                            retval.groupPermissionsS[j] = 3;
                                        }
                                    }
                                }
                            }

                            if (p.getAction().equals("grant") && contains(operationString, "r")) {
                                for (int j = 0; j < attribs.length; j++) {
                                    if ((attribute.equals("ou") && attribs[j].equals("name")) || (attribute.equals("l") && attribs[j].equals("name"))) {
                                        if (ar.getScope().equals("subtree")) {
                                            retval.groupPermissionsST[j] |= 1;
                                        }
                                        else {
                                            retval.groupPermissionsS[j] |= 1;
                                        }
                                    }

                                    if (attribute.equals(attribs[j])) {
                                        if (ar.getScope().equals("subtree")) {
                                            retval.groupPermissionsST[j] |= 1;
                                        }
                                        else {
                                            retval.groupPermissionsS[j] |= 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "putting " + ar.getFilter() + " in tmap");

                String filter = ar.getFilter();

                if ((filter == null) || (filter.equals("(objectclass=*)"))) {
                    filter = "Default";
                }

                if (filterMap != null) {
                    if (filterMap.containsKey(filter)) {
                        filterMap.remove(filter);
                    }

                    filterMap.put(filter, retval);
                }
            }
        }
    }


}
