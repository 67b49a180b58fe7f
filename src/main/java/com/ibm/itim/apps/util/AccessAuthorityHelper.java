package com.ibm.itim.apps.util;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Provide helper method to services layer to perform access control checking.
 */
public class AccessAuthorityHelper {
    private static final String INVALID_CONTAINER = "com.ibm.itim.authorization.AccessHelper.INVALID_CONTAINER";
    private static final String ACCESS_CHECK_ERROR = "com.ibm.itim.authorization.AccessHelper.ACCESS_CHECK_ERROR";
    private AccessAuthorityHelper() {

    }

    /**
     * Gets the SystemUserEntity object corresponding to the provided User DN
     * @param userDN the full Distinguished name of the operator
     * @return the SystemUserEntity found for the given DN
     */
    public static com.ibm.itim.dataservices.model.system.SystemUserEntity getSystemUser(String userDN) throws ModelCommunicationException, ObjectNotFoundException {

       DistinguishedName fdistinguishedname = new DistinguishedName(userDN);

       SystemUserSearch sysUserSearch = new SystemUserSearch();

       SystemUserEntity sysUser = sysUserSearch.lookup(new DistinguishedName(userDN));

       return sysUser;

    }

    /**
     * Retain attribute values which are allowed for modification, according to the given parent permissions Map
     * @param attributeValues the Map object containing attribute values for the entity
     * @param permissions Map of permissions on each attributes (accessible by name),
      for example "ro" or "rw"
     * @return The collection of attribute value objects of attributes
     * that has rw, w access
     */
    public static java.util.Collection retainModifyOnlyValues(Map attributeValues, Map permissions) {
        Set valueKeys = attributeValues.keySet();
        Set permissionKeys = permissions.keySet();
        // retainAll acts on the key-set view, so entries whose names have no permission are
        // removed from the caller's attributeValues map itself, not from a copy.
        valueKeys.retainAll(permissionKeys);
        Vector values = new Vector();
        Iterator it = valueKeys.iterator();
        while (it.hasNext()) {
            // filter the attributes here:
            String name = (String) it.next();
            String permission = (String) permissions.get(name);
            // Only "rw" and "w" pass, and the match is exact and case-sensitive, so "RW" or "ro"
            // is dropped; a null permission value is skipped rather than failing.
            if (permission != null
                && (permission.equals("rw") || permission.equals("w"))) {
                values.addElement(attributeValues.get(name));
            }
        }
        // The result follows the key-set's iteration order, which depends on the Map type passed
        // in; an empty map gives an empty Vector.
        return values;

    }

    /**
     * Determine if operations are allowed on the entity
     * @param authInfo the UserAuthInfo object containing user's information
     * @param containerDN the distinguished name of the container
     * @param targetClass the Object class name of the entities
       for which the operation is performed
     * @param operation the operation (action) to be checked
     * @return boolean indicate whether the entity is allowed to perform the permissions
     */

     public static boolean isClassOperationAllowed(UserAuthInfo authInfo, String containerDN, String targetClass, String operation) throws ModelCommunicationException, ObjectNotFoundException {

        //determine the container
        DirectoryObjectEntity parent = getContainer(containerDN);
        SystemLog log = SystemLog.getInstance();
        boolean ret = false;
        try {
            AccessAuthority accessAuth = new AccessAuthority();

            // A null authInfo is read as a request from the system and always denied here;
            // getContainer has already run, so a bad containerDN still throws before this check.
            if (authInfo == null) {  //request from system
                return false;
            }
            String userDN = authInfo.getUserDN();
            SystemUserEntity sysUser = getSystemUser(userDN);

            ret = accessAuth.isClassOperationAllowed(sysUser, parent, targetClass, operation);
        } catch (com.ibm.itim.dataservices.model.ModelException mce) {

            log.logError(AccessAuthorityHelper.class.getName(), mce.getMessage(), mce);
        }
        return ret;
    }


    /**
     * This method will check the operation is allow or not based on the user DN and the category of entity profile.
     *
     * @param userDN DistinguishedName , The Distinguished name of the user checking the permissions
     * @param entityDN  the distinguished name of the entity
     * @param category			Category of the entity
     * @param targetClass the Object class name of the entities for which the operation is performed
     * @param operation the operation (action) to be checked
     * @return boolean the returned boolean value indicating whether the operation is allow or not
     */
    public static boolean isClassOperationAllowed(DistinguishedName userDN, String entityDN, String category, String targetClass, String operation) {
        try {
            DirectoryObjectEntity parent = null;

            DirectoryObjectEntity entity = null;
            DirectoryObjectSearch dirObjSearch = new DirectoryObjectSearch();

            // Category is compared exactly, so a null category throws NullPointerException, which
            // the catch below turns into a logged denial.
            if (category.equals("SystemUser")) {
               SystemUserSearch search = new SystemUserSearch();
               SystemUserEntity sysUserEntity = search.lookup(new DistinguishedName(entityDN));

               //now get the organization unit
               parent = sysUserEntity.getParent().getParent();

            } else if (category.equals("Account")) {
               entity = dirObjSearch.lookup(new DistinguishedName(entityDN));
                //now get the organization unit
               parent = entity.getParent().getParent();

            } else {
              entity = dirObjSearch.lookup(new DistinguishedName(entityDN));
            //now get the containing organization
               parent = entity.getParent();

            }

            // The parent is looked up again as an organizational container, so a parent that is
            // not one fails the lookup and ends in a logged denial.
            String containerDN = parent.getDistinguishedName().toString();
            DirectoryObjectEntity container = getContainer(containerDN);

            return isClassOperationAllowed(userDN, container, targetClass, operation);
        } catch (Exception e) {
            SystemLog log = SystemLog.getInstance();
            log.logError(AccessAuthorityHelper.class.getName(), e.getMessage(), e);
            return false;
        }
    }


    /**
     * Determine if the operation is allowed on the target class within the given container.
     */
     public static boolean isClassOperationAllowed(DistinguishedName userDN, DirectoryObjectEntity parent, String targetClass, String operation) throws ModelCommunicationException, ObjectNotFoundException {
         SystemLog log = SystemLog.getInstance();
         boolean ret = false;
         try {

            AccessAuthority accessAuth = new AccessAuthority();

            // A null userDN throws NullPointerException here, outside the ModelException catch, so
            // it reaches the caller.
            SystemUserEntity sysUser = getSystemUser(userDN.toString());

            ret = accessAuth.isClassOperationAllowed(sysUser, parent, targetClass, operation);
        } catch (com.ibm.itim.dataservices.model.ModelException mce) {

            log.logError(AccessAuthorityHelper.class.getName(), mce.getMessage(), mce);
        }
        return ret;
    }

    /**
     * Determine if the attribute operations are allowed on the entity
     *
     * @param authInfo the UserAuthInfo object containing user's information
     * @param parent the Containing Organization for this entity
     * @param targetClass the Class of the operator as stored in the Profile Schema.
     * @param customAttribute the Collection object of the custom attributes to be checked
     * @param operation the operation (action) to be checked
     * @return boolean the returned boolean value indicating whether the operation is allow or not
     */

     public static boolean isAttributeOperationAllowed(UserAuthInfo authInfo, DirectoryObjectEntity parent, String targetClass, java.util.Collection customAttribute, String operation) throws ModelCommunicationException, ObjectNotFoundException {
        boolean ret = false;
        SystemLog log = SystemLog.getInstance();

        try {
            AccessAuthority accessAuth = new AccessAuthority();
            if (authInfo == null) {  //request from system
                return false;
            }
            String userDN = authInfo.getUserDN();

            SystemUserEntity sysUser = getSystemUser(userDN);
            // An empty collection skips the loop and leaves ret false, so no attributes means
            // denied rather than allowed.
            if (!customAttribute.isEmpty()) {
                for (Iterator ite = customAttribute.iterator(); ite.hasNext(); ) {
                    AttributeValue attributeValue = (AttributeValue) ite.next();
                    String attributeName = attributeValue.getName();
                    // The first attribute that is not allowed ends the check with false; true
                    // needs every attribute allowed.
                    if (!accessAuth.isAttributeOperationAllowed(sysUser, parent, targetClass, attributeName, operation)) {

                        ret = false;

                        return ret;
                    } else {
                        ret = true;
                    }
                }
            }
        } catch (Exception ce) {
            log.logError(AccessAuthorityHelper.class.getName(), ce.getMessage(), ce);

            ret = false;
        }

        return ret;
    }

    /**
     * Determine if the attribute operations are allowed on the entity
     *
     * @param userDN Client operator's DN
     * @param parent the Containing Organization for this entity
     * @param targetClass the Class of the operator as stored in the Profile Schema.
     * @param customAttribute the Collection object of the custom attributes to be checked
     * @param operation the operation (action) to be checked
     * @return boolean the returned boolean value indicating whether the operation is allow or not
     */

     public static boolean isAttributeOperationAllowed(DistinguishedName userDN, DirectoryObjectEntity parent, String targetClass, java.util.Collection customAttribute, String operation) throws ModelCommunicationException, ObjectNotFoundException {
        boolean ret = false;
        SystemLog log = SystemLog.getInstance();

        try {

            AccessAuthority accessAuth = new AccessAuthority();

            SystemUserEntity sysUser = getSystemUser(userDN.toString());
            // As in the UserAuthInfo variant, an empty collection yields false, and one denied
            // attribute denies the whole set.
            if (!customAttribute.isEmpty()) {

                for (Iterator ite = customAttribute.iterator(); ite.hasNext(); ) {

                    AttributeValue attributeValue = (AttributeValue) ite.next();

                    String attributeName = attributeValue.getName();

                    if (!accessAuth.isAttributeOperationAllowed(sysUser, parent, targetClass, attributeName, operation)) {

                        ret = false;

                        return ret;
                    } else {
                        ret = true;
                    }
                }
            }
        } catch (Exception ce) {
            log.logError(AccessAuthorityHelper.class.getName(), ce.getMessage(), ce);

            ret = false;
        }

        return ret;
    }

    /**
     * Determine if attribute operations are allowed on the entity
     *
     * @param authInfo the UserAuthInfo object containing user's information
     * @param parent the Containing Organization for this entity
     * @param targetClass the Class of the operator as stored in the Profile Schema.
     * @param modifyAttribute the name of the attributes to be checked
     * @param operation the operation (action) to be checked
     * @return boolean the returned boolean value indicating whether the operation is allow or not
     */
    public static boolean isAttributeOperationAllowed(UserAuthInfo authInfo, DirectoryObjectEntity parent, String targetClass, String modifyAttribute,
            String operation) throws ModelCommunicationException, ObjectNotFoundException {

       SystemLog log = SystemLog.getInstance();

        try {

           AccessAuthority accessAuth = new AccessAuthority();
           // Null authInfo means a system request and is denied without any lookup.
           if (authInfo == null) {  //request from system
              return false;
           }
           String userDN = authInfo.getUserDN();
           SystemUserEntity sysUser = getSystemUser(userDN);

           return accessAuth.isAttributeOperationAllowed(sysUser, parent, targetClass, modifyAttribute, operation);
        } catch (Exception e) {
            log.logError(AccessAuthorityHelper.class.getName(), e.getMessage(), e);

            return false;
        }

    }

    /**
    * This method will check the attribute is allow or not based on the user DN and the category of entity profile.
    *
    * @param userDN The Distinguished name of the user checking the permissions
    * @param parentDN  the distinguished name of the entity
    * @param category			Category of the entity
    * @param targetClass the Class of the entity as stored in the Profile Schema.
    * @param modifyAttribute the name of the attributes to be checked
    * @param operation the operation (action) to be checked
    *
    * @return boolean the returned boolean value indicating whether the operation is allow or not
    */
    public static boolean isAttributeOperationAllowed(String userDN, String parentDN, String category, String targetClass, String modifyAttribute,
            String operation) {

       SystemLog log = SystemLog.getInstance();

       try {
           DirectoryObjectEntity parent = null;
           AccessAuthority accessAuth = new AccessAuthority();
           DirectoryObjectSearch dirObjSearch = new DirectoryObjectSearch();
           //first get the object
           DirectoryObjectEntity entity = dirObjSearch.lookup(new DistinguishedName(parentDN));

           SystemUserEntity sysUser = getSystemUser(userDN);
           //now get the containing organization
           if (category.equals("SystemUser") || category.equals("Account")) {
            parent = entity.getParent();
           } else {
              parent = entity;
           }

           String containerDN = parent.getDistinguishedName().toString();
           DirectoryObjectEntity container = getContainer(containerDN);
           return accessAuth.isAttributeOperationAllowed(sysUser, container, targetClass, modifyAttribute, operation);
      } catch (Exception e) {
          log.logError(AccessAuthorityHelper.class.getName(), e.getMessage(), e);

          return false;
      }

    }

    /**
    * This method will check the attribute is allow or not based on the user DN and the category of entity profile.
    * The target class is taken from the profile of the entity.
    *
    * @param userDN The Distinguished name of the user checking the permissions
    * @param entityDN  the distinguished name of the entity
    * @param category			Category of the entity
    * @param modifyAttribute the name of the attributes to be checked
    * @param operation the operation (action) to be checked
    *
    * @return boolean the returned boolean value indicating whether the operation is allow or not
    */
    public static boolean isAttributeOperationAllowed(String userDN, String entityDN, String category, String modifyAttribute,
            String operation) {

       SystemLog log = SystemLog.getInstance();

       try {
           DirectoryObjectEntity parent = null;
           DirectoryObjectEntity entity = null;
           ObjectProfile profile = null;
           AccessAuthority accessAuth = new AccessAuthority();
           DirectoryObjectSearch dirObjSearch = new DirectoryObjectSearch();
           // fails early if the user does not exist
           getSystemUser(userDN);
           if (category.equals("SystemUser")) {
               SystemUserSearch search = new SystemUserSearch();
               SystemUserEntity sysUserEntity = search.lookup(new DistinguishedName(entityDN));
               profile = sysUserEntity.getProfile();
               //now get the organization unit
               parent = sysUserEntity.getParent().getParent();
           } else if (category.equals("Account")) {
               // Accounts use AccountSearch so their profile can supply the custom class;
               // SystemUser and Account are checked against the grandparent, others against the
               // parent.
               entity = new AccountSearch().lookup(new DistinguishedName(entityDN));
               profile = entity.getProfile();
               //now get the organization unit
               parent = entity.getParent().getParent();
           } else {
               entity = dirObjSearch.lookup(new DistinguishedName(entityDN));
               profile = entity.getProfile();
               //now get the containing organization
               parent = entity.getParent();
           }

           // The target class comes from the entity's profile, so a null profile ends in a logged
           // denial.
           String targetClass = profile.getCustomClass();
           String containerDN = parent.getDistinguishedName().toString();
           DirectoryObjectEntity container = getContainer(containerDN);
           // The user is looked up a second time here, not reused from the earlier check.
           return accessAuth.isAttributeOperationAllowed(getSystemUser(userDN), container, targetClass,
                   modifyAttribute, operation);
      } catch (Exception e) {
          log.logError(AccessAuthorityHelper.class.getName(), e.getMessage(), e);

          return false;
      }

    }

    /**
    * This method will check the entities are allow for attribute operate or not based on the user DN and the category of entity profile.
    *
    * @param userDN The Distinguished name of the user checking the permissions
    * @param entityDNs Array of the distinguished names of the entities
    * @param category Category of the entities
    * @param modifyAttribute the name of the attribute to be checked
    * @param operation the operation (action) to be checked
    * @param denyEntityNames collection receiving the names of the entities on which the operation is not allowed
    * @return Object[] the distinguished names of the entities on which the operation is allowed
    */
    public static Object[] getAllowEntity(String userDN, Object[] entityDNs, String category, String modifyAttribute, String operation, java.util.Collection denyEntityNames) throws AppProcessingException {
        SystemLog log = SystemLog.getInstance();

        try {
            DirectoryObjectEntity parent = null;
            Collection rtnDNs = new Vector();
            AccessAuthority accessAuth = new AccessAuthority();
            ObjectProfile profile = null;
            DirectoryObjectEntity entity = null;
            String targetClass = "";
            //first get the object
            new DirectoryObjectEntityFactory();
            for (int i = 0; i < entityDNs.length; i++) {
                String entityDN = (String) entityDNs[i];
                entity = DirectoryObjectEntityFactory.findObject(new DistinguishedName(entityDN), category);
                // SystemUser and Account are checked against the grandparent, other categories
                // against the entity's immediate parent.
                if (category.equals("SystemUser") || category.equals("Account")) {
                   parent = entity.getParent().getParent();
                }
                else
                    parent = entity.getParent();

                profile = entity.getProfile();
                targetClass = profile.getCustomClass();
                //now get the containing organization
                String containerDN = parent.getDistinguishedName().toString();
                DirectoryObjectEntity container = getContainer(containerDN);
                boolean isAllowed = accessAuth.isAttributeOperationAllowed(getSystemUser(userDN), container, targetClass, modifyAttribute, operation);
                // Each DN goes to exactly one side: allowed DNs are returned, denied entities add
                // their directory object name to denyEntityNames in input order.
                if (isAllowed) {
                    rtnDNs.add(entityDN);
                } else {
                    denyEntityNames.add(entity.getDirectoryObject().getName());
                }
            }
            return rtnDNs.toArray();
       } catch (Exception e) {
           log.logError(AccessAuthorityHelper.class.getName(), e.getMessage(), e);

           throw new AppProcessingException(ACCESS_CHECK_ERROR);
       }

    }



    /**
     * Gets the Orgnizational Container Entity object corresponding to the provided Organizational Container DN
     * @param containerDN the full Distinguished name of the organizational container
     * @return Organizational Container Entity Object
     */
    public static DirectoryObjectEntity getContainer(String containerDN) throws ModelCommunicationException, ObjectNotFoundException {
         OrganizationalContainerEntity container = null;
         OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
         // A DN that is not an organizational container makes the lookup fail instead of returning
         // a different kind of entity.
         container = containerSearch.lookup(new DistinguishedName(containerDN));
         return container;
    }
}
