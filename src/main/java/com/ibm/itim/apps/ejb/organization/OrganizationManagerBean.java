package com.ibm.itim.apps.ejb.organization;

import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.dsml.jndi.DSMLNamingException;
import com.ibm.dsml.xml.DSMLSAXParser;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.SchemaValidator;
import com.ibm.itim.apps.util.DataHelper;
import com.ibm.itim.apps.util.ExceptionHandler;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ContainerMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AdminDomain;
import com.ibm.itim.dataservices.model.domain.AdminDomainEntity;
import com.ibm.itim.dataservices.model.domain.AdminDomainFactory;
import com.ibm.itim.dataservices.model.domain.AdminDomainSearch;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgFactory;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgSearch;
import com.ibm.itim.dataservices.model.domain.BusinessUnit;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.BusinessUnitFactory;
import com.ibm.itim.dataservices.model.domain.BusinessUnitSearch;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.Location;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationFactory;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalUnit;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity;
import com.ibm.itim.dataservices.model.policy.IdentityPolicySearch;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyEntity;
import com.ibm.itim.dataservices.model.policy.PasswordPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.systemConfig.LdapInstallUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * 
 * This is the ejb class for the organizational container management.
 * It handles requests for add , modify, delete Containers and search for a particular container ,
 * Given the name of the container.
 * 
 */

public class OrganizationManagerBean extends StatelessSessionBeanBase {

    private static final String EMPTY_DN = "com.ibm.itim.apps.ejb.organization.OrganizationManagerBean.EMPTY_DN";

    private static final String ENROLE_PROPERTIES = "enrole";
    private static final String DEFAULT_TENANT_PROPERTY = "enrole.defaulttenant.id";
    private static final String TENANT_NOT_FOUND = "com.ibm.itim.apps.ejb.organization.TENANT_NOT_FOUND";

    private static final String CLASS_NAME = OrganizationManagerBean.class.getName();
    private PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Adds a new container based on the input <code>AttributeValues</code>, parent
     * container DN and the profile name for new container. The authentication object
     * is used to authenticate the caller and verify the caller privileges.
     * 
     * @param authObj <code>AuthenticationObject</code> object
     * @param containerDName <code>DistinguishedName</code> parent container DN
     * @param newContainer <code>OrganizationalContainer</code> container value object
     *            
     * @return <code>DirectoryObject</code> - the newly added container
     * @exception RemoteException is thrown when communication error has occured.
     * @exception AppProcessingException is thrown when the error has occured.
     * @exception SchemaViolationException - if there is a schema violation situation
     * @exception ApplicationException - if error during authentication has occured.
     * 
     */
    public DirectoryObject addOrgContainer(AuthenticationObject authObj, DistinguishedName containerDName,
            OrganizationalContainer newContainer) throws RemoteException, AppProcessingException,
            SchemaViolationException, ApplicationException {

        try {
            //authenticate the caller with signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDName = signer.verify(authObj);
            SystemUserEntity userEntity = getSystemUserEntity(userDName);
            OrganizationalContainerEntity containerEntity = getOrgContainerEntity(containerDName);

            OrganizationalContainer container = (OrganizationalContainer) containerEntity.getDirectoryObject();
            DistinguishedName tenantDName = container.getTenantDN();

            String customClass = getCustomClass(tenantDName, newContainer);
            String profile = newContainer.getProfileName();
            AttributeValues attrVals = newContainer.getAttributes();
            Map attrMap = attrVals.getMap();

            //			checks whether the caller has access to add the specified entity on target parent container
            AccessAuthority authority = new AccessAuthority();
            if (!authority.isClassOperationAllowed(userEntity, containerEntity, customClass, "add")) {
                throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            //checks whether the caller has write permission to the attributes being updated
            checkAttributeWriteAccess(userEntity, containerEntity, customClass, attrMap);

            // check if there are any unsupported attributes in the attribute set still
            SchemaValidator validator = new SchemaValidator();
            Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDName, newContainer, profile);
            if (!undefinedAttrs.isEmpty()) {
                // schema violation
                throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING",
                        undefinedAttrs);
            }
            //to validate the required attributes
            Collection missingReqAttrs = validator.validateRequiredAttrs(newContainer, customClass);
            if (!missingReqAttrs.isEmpty()) {
                // schema violation
                throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", missingReqAttrs);
            }

            if (newContainer instanceof Organization) {
                OrganizationFactory factory = new OrganizationFactory();
                // get default ACI to assign for the new container
                java.util.Collection aciCol = getDefaultACI(tenantDName.getAsString());
                AttributeValue aciAttVal = new AttributeValue("eracl", aciCol);
                newContainer.setAttribute(aciAttVal);
                OrganizationEntity orgEntity = factory.create(tenantDName, (Organization) newContainer);
                auditAddContainerEvent(authObj, orgEntity);
                return orgEntity.getDirectoryObject();
            } else if (newContainer instanceof AdminDomain) {
                AdminDomainFactory factory = new AdminDomainFactory();
                AdminDomainEntity adminEntity = factory.create(containerEntity, (AdminDomain) newContainer);
                auditAddContainerEvent(authObj, adminEntity);
                return adminEntity.getDirectoryObject();
            } else if (newContainer instanceof BusinessPartnerOrg) {
                BusinessPartnerOrgFactory factory = new BusinessPartnerOrgFactory();
                BusinessPartnerOrgEntity bpOrgEntity = factory.create(containerEntity, (BusinessPartnerOrg) newContainer);
                auditAddContainerEvent(authObj, bpOrgEntity);
                return bpOrgEntity.getDirectoryObject();
            } else {
                BusinessUnitFactory factory = new BusinessUnitFactory();
                BusinessUnitEntity buEntity = factory.create(containerEntity, (BusinessUnit) newContainer);
                auditAddContainerEvent(authObj, buEntity);
                return buEntity.getDirectoryObject();
            }
        } catch (SchemaException e) {
            throw new SchemaViolationException(e.getMessage(), e);
        } catch (ModelIntegrityException e) {
            throw new AppProcessingException(e.getMessage());
        } catch (ModelCommunicationException e) {
            throw new AppProcessingException(e.getMessage());
        } catch (ObjectNotFoundException e) {
            throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR", e);
        } catch (ModelCreationException e) {
            throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR", e);
        }
    }
    
    /** 
     * Audit the Add Container event. 
     */
    private void auditAddContainerEvent(AuthenticationObject signedToken, DirectoryObjectEntity containerEntity) {
        String containerName = null;
        try {
            if (AuditLog.isEventAuditable("ContainerManagement", "Add")) {
                OrganizationalContainer container = (OrganizationalContainer) containerEntity.getDirectoryObject();
                containerName = container.getName();

                String parentName = containerEntity.getParent().getDirectoryObject().getName();
                String parentDN = containerEntity.getParent().getDistinguishedName().toString();
                ContainerMgmtEventInfo containerEventInfo = new ContainerMgmtEventInfo();
                containerEventInfo.addContainerEventInfo(container.getName(), container.getDistinguishedName()
                        .toString(), container.getProfileName(), signedToken.getUserId(), signedToken.getUserDN()
                        .toString(), parentName, parentDN);
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(containerEventInfo);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddContainerEvent", e);
            String[] params = new String[] { "Add", "ContainerManagement", containerName };
            messageLogger.logError(this, "auditAddContainerEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    /**
     * Modify a container based on the changes recorded in the specified container
     * with the caller identity.
     * The authentication object is used to authenticate the caller and verify the caller
     * privileges.
     * 
     * @param authObj <code>AuthenticationObject</code> object
     * @param container <code>OrganizationalContainer</code> container value object
     * 
     * @return <code>DirectoryObject</code> - the modified container
     * @exception RemoteException is thrown when communication error has occured.
     * @exception AppProcessingException is thrown when the error has occured.
     * @exception SchemaViolationException - if there is a schema violation situation
     * @exception ApplicationException - if error during authentication has occured.
     */
    public DirectoryObject modifyOrgContainer(AuthenticationObject authObj, OrganizationalContainer container)
            throws RemoteException, AppProcessingException, SchemaViolationException, ApplicationException {
        OrganizationalContainerEntity containerEntity = null;
        DistinguishedName containerDName = container.getDistinguishedName();

        try {
            //Authenticate the caller with signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDName = signer.verify(authObj);
            SystemUserEntity userEntity = getSystemUserEntity(userDName);

            containerEntity = getOrgContainerEntity(containerDName);
            DistinguishedName tenantDName = container.getTenantDN();
            String profile = container.getProfileName();
            String customClass = containerEntity.getProfile().getCustomClass();
            Map modAttrMap = DataHelper.getChangeAttributes(container.getChanges());

            // checks whether the caller has access to modify the specified container
            AccessAuthority authority = new AccessAuthority();
            if (!authority.isClassOperationAllowed(userEntity, containerEntity, "modify")) {
                throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            //checks whether the caller has write permission to the attributes being updated
            checkAttributeWriteAccess(userEntity, containerEntity, null, modAttrMap);

            // check if there are any unsupported attributes in the attribute set still
            SchemaValidator validator = new SchemaValidator();
            Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDName, container, profile);
            if (!undefinedAttrs.isEmpty()) {
                // schema violation
                throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs);
            }

            //to validate the required attributes
            Collection missingReqAttrs = validator.validateRequiredAttrs(container, customClass);
            if (!missingReqAttrs.isEmpty()) {
                // schema violation
                throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING",
                        missingReqAttrs);
            }
            containerEntity.update(container);
            auditModifyContainerEvent(authObj, containerEntity);
            return containerEntity.getDirectoryObject();
        } catch (SchemaException e) {
            throw new SchemaViolationException(e.getMessage(), e);
        } catch (ModelCommunicationException e) {
            throw new AppProcessingException(e.getMessage());
        } catch (ObjectNotFoundException fe) {
            throw ExceptionHandler.generateAppException(
                    "com.ibm.itim.apps.ejb.organization.BUSINESSUNIT_NOT_FOUND", "\n Container DN :"
                            + containerDName.getAsString());
        } catch (ModelIntegrityException e) {
            throw new AppProcessingException(e.getMessage());
        }
    }
    
    /** 
     * Audit the Modify Container event. 
     */
    private void auditModifyContainerEvent(AuthenticationObject signedToken, DirectoryObjectEntity containerEntity) {
        String containerName = null;
        try {
            if (AuditLog.isEventAuditable("ContainerManagement", "Modify")) {
                OrganizationalContainer container = (OrganizationalContainer) containerEntity.getDirectoryObject();
                containerName = container.getName();

                String parentName = containerEntity.getParent().getDirectoryObject().getName();
                String parentDN = containerEntity.getParent().getDistinguishedName().toString();
                ContainerMgmtEventInfo containerEventInfo = new ContainerMgmtEventInfo();
                containerEventInfo.modifyContainerEventInfo(container.getName(), container.getDistinguishedName()
                        .toString(), container.getProfileName(), signedToken.getUserId(), signedToken.getUserDN()
                        .toString(), parentName, parentDN);
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(containerEventInfo);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyContainerEvent", e);
            String[] params = new String[] { "Modify", "ContainerManagement", containerName };
            messageLogger.logError(this, "auditModifyContainerEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }


    /**
     * Searches for containers with the specified parent DN under which the container exists
     * and specified profile, attributes and required name.
     * The authentication object is used to authenticate the caller and verify the caller privileges.
     * 
     * 
     * @param authObj <code>AuthenticationObject</code> object
     * @param parentDName <code>DistinguishedName</code> The parent container DN
     * @param profile <code>String</code> The profile name for the desired container
     * @param name <code>String</code> The name of the container
     * 
     * @return <code>Collection</code> of <code>DirectoryObject</code>
     * returns the list of one or more container object having the specified profile
     * the container the particular profile and name in case multiple instances of the same 
     * container exist.
     * 
     * @exception AppProcessingException is thrown when the error in processing occurs.
     * @exception ApplicationException - if error during authentication has occured.
     * 
     */
    public Collection getOrgContainerByName(AuthenticationObject authObj, DistinguishedName parentDName, String profile,
            String name) throws AppProcessingException, RemoteException, ApplicationException {
        DistinguishedName tenantDName = null;
        CompoundDN compDN = new CompoundDN();
        SearchResults srchResult = null;

        try {
            //authenticate the caller with signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDName = signer.verify(authObj);

            if (parentDName != null) {
                OrganizationalContainerEntity containerEntity = getOrgContainerEntity(parentDName);
                tenantDName = containerEntity.getDirectoryObject().getTenantDN();
                compDN = containerEntity.getLogicalNameContext();
            } else {
                // parentDName is null.  Use the default tenant from the enrole properties to search from.
                String defaultTenantID = getTenantIDName();

                if (defaultTenantID == null) {
                    throw new AppProcessingException(TENANT_NOT_FOUND);
                }

                tenantDName = getTenantContainer(authObj, defaultTenantID).getDistinguishedName();
                compDN.append(tenantDName);
            }

            SystemUserEntity userEntity = getSystemUserEntity(userDName);

            // Get profile using the tenantDName
            ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDName, profile);

            OrganizationalContainerSearch search = new OrganizationalContainerSearch();
            String nameAttr = objProfile.getNameAttribute();
            String filter = "(" + nameAttr + "=" + escapeFilterValue(name) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            SearchParameters params = new SearchParameters();
            Collection rtnAtrs = new Vector(1);
            rtnAtrs.add(nameAttr);
            params.setAttributes(rtnAtrs);
            params.setScope(SearchParameters.SUBTREE_SCOPE);

            srchResult = search.searchByFilter(compDN, profile, filter, params);
            Collection collection = srchResult.toCollection();
            Collection results = new HashSet(collection.size());

            // check for Caller Access
            AccessAuthority authority = new AccessAuthority();
            Iterator it = collection.iterator();

            while (it.hasNext()) {
                DirectoryObjectEntity dirEntity = (DirectoryObjectEntity) it.next();
                if (authority.isClassOperationAllowed(userEntity, dirEntity, "search")) {
                    // search permission exists, okay to return the object
                    DirectoryObject dirObj = dirEntity.getDirectoryObject();
                    results.add(dirObj);
                }
            }

            if (!collection.isEmpty() && results.isEmpty()) {
                // If there is at least one object, but the caller does not have
                // access to view anything, then throw exception
                throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            return results;
        } catch (ModelIntegrityException e) {
            throw new AppProcessingException(e.getMessageId(), e);
        } catch (ObjectNotFoundException e) {
            return null;
        } catch (ModelCommunicationException e) {
            throw new AppProcessingException(e.getMessageId(), e);
        } catch (PartialResultsException e) {
            throw new AppProcessingException(e.getMessageId(), e);
        } finally {
            if (srchResult != null) {
                srchResult.close();
            }
        }
    }

    /**
     * Gets the tenant based on the given tenantID.
     * 
     * @return OrganizationalContainer
     * @exception AppProcessingException.
     * 
     */
    public OrganizationalContainer getTenantContainer(AuthenticationObject authObj, String tenantID)
            throws AppProcessingException, RemoteException, ApplicationException {

        try {
            // authenticate the caller with signed token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(authObj);

            DirectorySystemSearch dirSearch = new DirectorySystemSearch();

            // If tenantID is given, find the entity by tenantID
            // otherwise find default tenant
            if (tenantID != null) {

                DirectorySystemEntity dirEntity = dirSearch.searchById(tenantID);
                return (OrganizationalContainer) dirEntity.getDirectoryObject();
            } else {

                DirectorySystemEntity dirEntity = dirSearch.lookupDefault();
                return (OrganizationalContainer) dirEntity.getDirectoryObject();
            }
        } catch (ObjectNotFoundException e) {
            return null;
        } catch (ModelCommunicationException e) {
            throw new AppProcessingException(e.getMessage(), e);
        }

    }

    /**
     * Deletes the container specified by the DN
     * The authentication object is used to authenticate the caller and verify the caller privileges.
     * 
     * @param authObj <code>AuthenticationObject</code> object
     * @param orgDName <code>DistinguishedName</code> of the container to be deleted 
     * 
     * @exception AppProcessingException is thrown when error has occured during processing.
     * @exception ModelRemoveException is thrown if the Organization container has dependent
     *            child Objects.
     * @exception ApplicationException - if error during authentication has occured.
     * 
     */
    public void deleteOrgContainer(AuthenticationObject authObj, DistinguishedName orgDName)
            throws AppProcessingException, ModelRemoveException, ApplicationException {
        OrganizationalContainerEntity containerEntity = null;
        try {
            //Authenticate the caller with signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDName = signer.verify(authObj);
            containerEntity = getOrgContainerEntity(orgDName);
            DirectoryObjectEntity parentEntity = containerEntity.getParent();
            String customClass = containerEntity.getProfile().getCustomClass();
            String operation = "remove";

            if (!isAccessAllowed(userDName, parentEntity, customClass, operation, null)) {
                // caller is not allowed to remove the container from its parent.
                throw ExceptionHandler.generateAppException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED",
                        "\nOperation :" + operation + "\nuserDN :" + userDName.getAsString() + "on container");
            }

            if (containerEntity.hasDependencies()) {
                throw new ModelRemoveException(
                        "com.ibm.itim.apps.ejb.organization.DELETE_CONTAINER_WITH_DEPENDENCIES_ERROR");
            }

            OrganizationalContainer container = (OrganizationalContainer) containerEntity.getDirectoryObject();
            containerEntity.remove();
            auditDeleteContainerEvent(authObj, container, parentEntity);
            return;
        } catch (ModelCommunicationException e) {
            throw new AppProcessingException(e.getMessage());
        } catch (ModelIntegrityException e) {
            throw new AppProcessingException(e.getMessage());
        } catch (ObjectNotFoundException fe) {
            throw ExceptionHandler.generateAppException(
                    "com.ibm.itim.apps.ejb.organization.ORGANIZATION_NOT_FOUND", "\nOrganization DN :"
                            + orgDName.getAsString());
        }
    }
    
    /** 
     * Audit the delete container event. 
     */
    private void auditDeleteContainerEvent(AuthenticationObject signedToken, OrganizationalContainer container,
            DirectoryObjectEntity parentEntity) {
        String containerName = null;
        try {
            containerName = container.getName();
            if (AuditLog.isEventAuditable("ContainerManagement", "Delete")) {
                String parentName = parentEntity.getDirectoryObject().getName();
                String parentDN = parentEntity.getDistinguishedName().toString();
                ContainerMgmtEventInfo containerEventInfo = new ContainerMgmtEventInfo();
                containerEventInfo.deleteContainerEventInfo(container.getName(), container.getDistinguishedName()
                        .toString(), container.getProfileName(), signedToken.getUserId(), signedToken.getUserDN()
                        .toString(), parentName, parentDN);
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(containerEventInfo);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteContainerEvent", e);
            String[] params = new String[] { "Delete", "ContainerManagement", containerName };
            messageLogger.logError(this, "auditDeleteContainerEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    /**
     * returns the given container and its parent containers up to the tenant.
	 *
	 * @param entityDN	the container distinguished name
	 * @return Collection, container MOInfo.
	 */
    public Collection getSelfAndParents(AuthenticationObject authObj, DistinguishedName entityDN)
            throws AppProcessingException, ApplicationException {

        PlatformSigner signer = new PlatformSigner();
        signer.verify(authObj);

        DistinguishedName tenantDN = authObj.getTenantDN();
        Collection rtnCol = new Vector();
        try {
            // retrieve entity name from Directory Object
            OrganizationalContainerEntity entity = getOrgContainerEntity(entityDN);
            // the loop would bring us back up to the top most container
            while (!(tenantDN.equals(entityDN))) {
                OrganizationalContainer container = (OrganizationalContainer) entity.getDirectoryObject();
                String containerName = container.getName();
                String cat = entity.getProfile().getCategory();
                MOInfo info = new MOInfo(entityDN.toString(), containerName, cat);
                rtnCol.add(info);
                entity = entity.getParentContainer();
                entityDN = entity.getDistinguishedName();
            }
            return rtnCol;
        } catch (ModelCommunicationException e) {
            SystemLog log = SystemLog.getInstance();
            log.logError(this, e.getMessage(), e);
            throw new AppProcessingException(e.getMessage());
        } catch (ModelIntegrityException e) {
            SystemLog log = SystemLog.getInstance();
            log.logError(this, e.getMessage(), e);
            return rtnCol; // root of the tree is reached
        } catch (ObjectNotFoundException e) {
            SystemLog log = SystemLog.getInstance();
            log.logError(this, e.getMessage(), e);
            return rtnCol; // root of the tree is reached
        }
    }

    /**
     * returns the entity name. For example, the user's name.
     *
     * @param dn the tenant specific DN for the lookup.
     * @param category the profile category of the entity.
     * @return String, entity name.
     */
    public String getName(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, String dn, String category)
            throws AppProcessingException, ApplicationException {

        PlatformSigner signer = new PlatformSigner();
        signer.verify(authObj);
        if (dn == null) {
            throw new AppProcessingException(EMPTY_DN);
        }
        try {
            DistinguishedName dName = new DistinguishedName(dn);
            if (category.equals("Account")) {
                AccountSearch search = new AccountSearch();
                AccountEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("SecurityDomain")) {
                AdminDomainSearch search = new AdminDomainSearch();
                DirectoryObjectEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("BusinessPartnerOrganization")) {
                BusinessPartnerOrgSearch search = new BusinessPartnerOrgSearch();
                DirectoryObjectEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("OrganizationUnit")) {
                BusinessUnitSearch search = new BusinessUnitSearch();
                BusinessUnitEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();

            } else if (category.equals("Location")) {
                BusinessUnitSearch search = new BusinessUnitSearch();
                BusinessUnitEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();

            } else if (category.equals("Organization")) {
                OrganizationSearch search = new OrganizationSearch();
                OrganizationEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();

            } else if (category.equals("Person")) {
                PersonSearch search = new PersonSearch();
                PersonEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("BPPerson")) {
                PersonSearch search = new PersonSearch();
                PersonEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("Service")) {
                ServiceSearch search = new ServiceSearch();
                ServiceEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("Role")) {
                RoleSearch search = new RoleSearch();
                RoleEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("DynamicRole")) {
                DynamicRoleSearch search = new DynamicRoleSearch();
                DynamicRoleEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("SystemRole")) {
                SystemRoleSearch search = new SystemRoleSearch();
                SystemRoleEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("SystemUser")) {
                SystemUserSearch search = new SystemUserSearch();
                SystemUserEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equalsIgnoreCase("Tenant")) {
                DirectorySystemSearch search = new DirectorySystemSearch();
                DirectorySystemEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("ProvisioningPolicy")) {
                ProvisioningPolicySearch search = new ProvisioningPolicySearch();
                ProvisioningPolicyEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("IdentityPolicy")) {
                IdentityPolicySearch search = new IdentityPolicySearch();
                IdentityPolicyEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("PasswordPolicy")) {
                PasswordPolicySearch search = new PasswordPolicySearch();
                PasswordPolicyEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("HostSelectionPolicy")) {
                HostSelectionPolicySearch search = new HostSelectionPolicySearch();
                HostSelectionPolicyEntity entity = search.lookup(dName);
                return entity.getDirectoryObject().getName();
            } else if (category.equals("CustomProcess")) {
            	CustomProcessSearch search = new CustomProcessSearch();
            	CustomProcessEntity entity = search.lookup(dName);
            	return entity.getDirectoryObject().getName();
            } else {
                SystemLog.getInstance().logError(
                        this,
                        "Name is not found for DN: " + dn + "  ; category:" + category);
                throw new AppProcessingException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
            }
        } catch (Exception ex) {
            SystemLog.getInstance().logError(this, "Exception: ", ex);
            throw new AppProcessingException(ex.getMessage());
        }
    }

    public String getContainerProfile(AuthenticationObject authObj, String cat) throws ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        signer.verify(authObj);
        DistinguishedName tenantDName = authObj.getTenantDN();
        String profileName = "";
        Collection profiles = ProfileLocator.getProfileByCategory(tenantDName, cat);
        Iterator it = profiles.iterator();
        while (it.hasNext()) {
            ObjectProfile profile = (ObjectProfile) it.next();
            profileName = profile.getName();
            if (profileName != null) {
                break;
            }
        }
        return profileName;
    }

    public boolean isContainerExisted(AuthenticationObject signedToken, DistinguishedName containerDName)
    throws ApplicationException {
    	PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	
    	boolean existed = true;
        DirectoryObjectSearch search = new DirectoryObjectSearch();
        try {
            DirectoryObjectEntity dirEntity = search.lookup(containerDName);
            if (dirEntity == null) {
                existed = false;
            }
            return existed;
            
        } catch (Exception e) {
            return false;
        }
        
	}

	//======================================================================
	// PRIVATE METHODS FOR HELPER FUNCTIONALITY
	//----------------------------------------------------------------------
	/**
     * Returns the DirectorySystemEntity of the default tenant configured
     * in the properties file. The tenantID argument is not used.
     * 
     * @exception AppProcessingException.
     * @return DirectorySystemEntity
     * 
     */
	private DirectorySystemEntity getDirectorySystemEntity(String tenantID) throws AppProcessingException {

		SystemLog log = SystemLog.getInstance();

		DirectorySystemEntity dirSystemEntity = null;

		String tenantName = getTenantIDName();

		SystemLog.getInstance().logInformation(this, "[getDirectorySystemEntity] tenantName = " + tenantName);

		try {
			DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
			dirSystemEntity = dirSystemSearch.searchById(tenantName);

		} catch (ModelCommunicationException mce) {

			log.logError(this, "ModelCommunicationException trying to look up tenant " + tenantName +
					".  Message : " + mce.getMessage());
			throw new AppProcessingException(mce.getMessage(), mce);

		} catch (ObjectNotFoundException onfe) {

			log.logError(this, "ObjectNotFoundException trying to look up tenant " + tenantName +
					".  Message : " + onfe.getMessage());
			throw new AppProcessingException(TENANT_NOT_FOUND, onfe);

		}

		return dirSystemEntity;
	}

	/**
     * Gets the tenant name from the property file
     * 
     * @return String
     * 
     */
	private String getTenantIDName() {

		String tenantName = null;

    	// Retrieve the tenant ID set in the properties file.
		try {
			tenantName = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, DEFAULT_TENANT_PROPERTY);
		} catch (IOException ioex) {
			// error reading the properties; no tenant name
		}

		if (tenantName != null && !tenantName.trim().equals("")) {
			tenantName = tenantName.trim();
		}

		return tenantName;
	}

	/**
     * Given the DN of the System User entity, the system user's
     *  SystemUserEntity is returned.
     * 
     * @return SystemUserEntity
     * 
     */
	private SystemUserEntity getSystemUserEntity(DistinguishedName userDName) {
		SystemUserEntity entity = null;
		SystemUserSearch search = new SystemUserSearch();
		try {
			entity = search.lookup(userDName);

			return entity;

		} catch (ObjectNotFoundException e) {
			SystemLog.getInstance().logError(this,
				"OrganizationManagerBean.getSystemUserEntity()-- systemuser not found: ", e);

			return null;

		} catch (ModelCommunicationException e) {
			SystemLog.getInstance().logError(this,
				"OrganizationManagerBean.getSystemUserEntity() -- systemuser not found: ", e);

			return null;

		}
	}

	/**
     * Given the DN of the container the OrganizationalContainerEntity
     * is returned.
     * 
     * @exception ObjectNotFoundException
     * @exception ModelCommunicationException
     * 
     */
	private OrganizationalContainerEntity getOrgContainerEntity(DistinguishedName containerDName) 
	throws ObjectNotFoundException,	ModelCommunicationException {

		OrganizationalContainerEntity containerEntity = null;

		try {
			OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
			containerEntity = containerSearch.lookup(containerDName);
			containerSearch = null;

			return containerEntity;

		} catch (ObjectNotFoundException e) {
			SystemLog.getInstance().logError("In PersonManagerBean.getOrgContainerEntity()-- "
					+ "Finder Exception - Parent container Not Found, ParentDN : "
					+ containerDName.getAsString(), e);
			throw e;

		} catch (ModelCommunicationException e) {
			SystemLog.getInstance().logError("In PersonManagerBean.getOrgContainerEntity()-- "
					+ "ModelCommunicationException in getting parent : "
					+ containerDName.getAsString(), e);
			throw e;

		}
	}

    /**
     * Answers whether the caller is allowed to perform the operation on the
     * entity. For the modify operation, write permission on each of the given
     * attributes is checked as well.
     *  
     * @param userDName <code>DistinguishedName</code> The caller's DN
     * @param parent <code>DirectoryObjectEntity</code> entity on which the operation is checked
     * @param customClass <code>String</code> custom class of the target entity
     * @param operation <code>String</code> operation to be checked
     * @param customAttributes <code>Map</code> attributes to be checked for the modify operation
     * 
     * @return <code>boolean</code> true if the caller is allowed to perform the operation
     * @exception AppProcessingException is thrown when the error in processing occurs.
     */	
    private boolean isAccessAllowed(
            DistinguishedName userDName,
            DirectoryObjectEntity parent,
            String customClass,
            String operation,
            Map customAttributes) throws AppProcessingException {

        boolean accessCheck = false;
        String attrOperation = null;

        try {
            //checks whether access to primary entity operations
            AccessAuthority authority = new AccessAuthority();
            SystemUserEntity userEntity = getSystemUserEntity(userDName);
            if (operation.equals("modify")) {
                if (authority.isClassOperationAllowed(userEntity, parent, operation)) {
                    accessCheck = true;
                    //checks whether the caller has rights for modify operation on 
                    //direct attributes of primary entity
                    if (!customAttributes.isEmpty()) {
                        attrOperation = "w";
                        for (Iterator ite = customAttributes.values().iterator(); ite.hasNext();) {
                            AttributeValue attributeValue = (AttributeValue) ite.next();
                            String attributeName = attributeValue.getName();
                            if (authority.isAttributeOperationAllowed(
                                    userEntity,
                                    parent,
                                    customClass,
                                    attributeName,
                                    attrOperation)) {
                                accessCheck = true;
                            } else {
                                accessCheck = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                if (authority.isClassOperationAllowed(
                        userEntity,
                        parent,
                        customClass,
                        operation)) {
                    accessCheck = true;
                }
            }
            return accessCheck;
        } catch (ModelIntegrityException e) {
            throw new AppProcessingException(e.getMessage());
        } catch (ObjectNotFoundException e) {
            throw new AppProcessingException(e.getMessage());
        } catch (ModelCommunicationException e) {
            throw new AppProcessingException(e.getMessage());
        }

    }

	/**
	 * Throws an AppProcessingException exception if the caller does 
	 * not have write permission to any one of the attributes passed in
	 * the attribute map.
	 *  
	 * @param userEntity       Caller entity
	 * @param entity           container entity
	 * @param targetClass      custom class of entity
	 * @param attrMap          list of attributes to be checked
	 * 
	 * @exception AppProcessingException is thrown if the caller does not have write
	 *               permission to at least one attribute
	 *  
	 */	
	private void checkAttributeWriteAccess(
			SystemUserEntity userEntity,
		    OrganizationalContainerEntity entity,
			String targetClass,
			Map attrMap)
	throws AppProcessingException {

		AccessAuthority authority = new AccessAuthority();
		Map permissions = null;

		try {

			if (targetClass != null) {
				permissions = authority.getOperationsAllowedForAttributes(
						userEntity,
						entity,
						targetClass);
			} else {
				permissions = authority.getOperationsAllowedForAttributes(
						userEntity,
						entity);
			}

			for(Iterator it = attrMap.keySet().iterator(); it.hasNext(); ) {
				
				// for each attribute being changed
				String permission = (String)permissions.get(it.next());
				
				if (permission==null || (!permission.equals("rw") && !permission.equals("w"))) {

					throw new
					  AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
				}
			}

		} catch (ModelIntegrityException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (ModelCommunicationException e) {
			throw new AppProcessingException(e.getMessage());
		}
	}


	private void log(String msg) {

		SystemLog log = SystemLog.getInstance();
		log.logDebug(this, msg);

	}

	/**
	 * Escapes the special characters of an LDAP filter assertion value
	 * as described in RFC 4515.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * returns the custom class based on the input container object
	 * 
	 * @return <code>String</code> custom class name
	 * 
	 */
	private String getCustomClass(DistinguishedName tenantDName, OrganizationalContainer container) {
		String profile = container.getProfileName();
        String cat="";
        
        if (profile!=null && !(profile.equals(""))){
        	ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDName, profile);
		    return objProfile.getCustomClass();
        }
        
        if (container instanceof Location) {
        	cat = "Location";
		} else if (container instanceof OrganizationalUnit) {
			cat = "OrganizationUnit";
		} else if (container instanceof AdminDomain) {
			cat = "SecurityDomain";
		} else if (container instanceof BusinessPartnerOrg) {
			cat = "BusinessPartnerOrganization";
		} else if (container instanceof Organization) {
			cat = "Organization";
		}
        
        Collection col = ProfileLocator.getProfileByCategory(tenantDName, cat);
        for (Iterator it=col.iterator(); it.hasNext();){
        	ObjectProfile objProfile = (ObjectProfile) it.next(); 
        	String customClass = objProfile.getCustomClass();
        	return customClass;
        } 
        return null;
	}

	/**
	 *  returns the default ACI to be assigned to each new container object.
	 */
    private Collection getDefaultACI(String orgDN) {        
        Collection aci = new Vector();
        Collection entries = new Vector();
        String aclAttrName = "eracl";
        try {
        String dataDir = PropertiesManager.gInstance().findDataDir();
        
        // Name of the template
        String filename = dataDir + File.separator + "organization.tmpl";  //$NON-NLS-1$
        File orgAci = new File(filename);
            String orgAciData = LdapInstallUtil.createEnroleData(
                    orgAci,
                    orgDN,
                    null);
    
            InputStream is = new ByteArrayInputStream( orgAciData.getBytes() );
            DSMLSAXParser dataParser = new DSMLSAXParser(is);
            dataParser.parse();
            entries.addAll(dataParser.getDirectory().getEntries());
    
            for (Iterator it = entries.iterator(); it.hasNext();) {
                Entry entry = (Entry) it.next();
                Attribute attr = entry.getAttribute(aclAttrName);
                aci = attr.getValues();                
            }
        }catch (IOException e) {
            SystemLog.getInstance().logError(this, "OrganizationManagerBean.getDefaultACI() Exception: ", e);
        }catch (DSMLNamingException e) {
            SystemLog.getInstance().logError(this, "OrganizationManagerBean.getDefaultACI() Exception: ", e);
        }       
        return aci;
        
    }

}
