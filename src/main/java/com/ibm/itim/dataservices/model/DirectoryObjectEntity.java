package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.util.EntityHelper;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.SearchControls;

/**
 * Base class for entities backed by a DirectoryObject.
 */

public class DirectoryObjectEntity implements Serializable {

    /**
     * Constant that defines the relationship name for the parent relationship
     */
    public static final String PARENT = "parent"; //$NON-NLS-1$

    /**
     * Constant that defines the relationship name for the organization relationship
     */
    public static final String ORGANIZATION = "organization"; //$NON-NLS-1$

    private static final String ENTITY_INVOCATION_ERROR = "com.ibm.itim.dataservices.ENTITY_INVOCATION_ERROR"; //$NON-NLS-1$

    private DirectoryObject directoryObject = null;
    private ObjectProfile profile = null;

    private static PDLogger trace = JLogUtil.getTraceLogger(DirectoryObjectEntity.class);

    /** Trace logger used by DirectoryObjectEntityEntryExit, which subclasses' methods call. */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC = trace;

    /**
     * Creates a DirectoryObjectEntity instance.
     * @param profile       the profile for this entity.
     * @param dirObject     the DirectoryObject for this entity
     */
    public DirectoryObjectEntity(ObjectProfile profile, DirectoryObject dirObject) {
        directoryObject = dirObject;
        this.profile = profile;

        //
        // Derive the tenant DN from the entity DN if it is not set yet
        //
        if (directoryObject != null) {
            // The tenant is derived from the DN only when the object has none yet. A tenant that
            // is already set is kept.
            DistinguishedName tenantDN = directoryObject.getTenantDN();
            DistinguishedName dn = getDistinguishedName();
            if (tenantDN == null && dn != null) {
                NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
                tenantDN = namer.getTenantDN(dn);
                directoryObject.setTenantDN(tenantDN);
            }
        }

        // 
        // Set the name attribute from the profile
        // 
        if (profile != null) {
            // The name attribute is taken from the profile, so the profile decides which attribute
            // names this entity.
            directoryObject.setNameAttribute(profile.getNameAttribute());
        }
    }

    public DirectoryObjectEntity(DirectoryObject dirObject) {
        // Here the profile is not passed in but looked up from the object's profile name.
        setDirectoryObject(dirObject);
    }

    /**
     * Returns the distinguished name of this entity.
     *
     * @return      the distinguished name of this entity
     */
    public DistinguishedName getDistinguishedName() {
        return (directoryObject != null) ? directoryObject.getDistinguishedName() : null;
    }

    /**
     * Returns the DirectoryObject for this directory entity.
     * @return DirectoryObject
     */
    public DirectoryObject getDirectoryObject() {
        return directoryObject;
    }

    /**
     * Returns the ObjectProfile of this DirectoryObjectEntity
     * 
     * @return ObjectProfile 
     * @throws ModelCommunicationException if communication with LDAP server fails
     * @throws ObjectNotFoundException     if the entity does not exist
     */
    public ObjectProfile getProfile() throws ModelCommunicationException, ObjectNotFoundException {
        return profile;
    }

    /**
     * Sets the profile for this Entity.
     * @param profile
     */
    protected void setProfile(ObjectProfile profile) {
        this.profile = profile;
    }

    /**
     * Sets the underlying DirectoryObject for this entity.
     * @param directoryObject
     */
    protected void setDirectoryObject(DirectoryObject directoryObject) {
        this.directoryObject = directoryObject;

        String profileName = directoryObject.getProfileName();
        DistinguishedName tenantDN = directoryObject.getTenantDN();
        DistinguishedName dn = directoryObject.getDistinguishedName();

        //
        // Derive the tenant DN from the entity DN if it is not set yet
        //
        if (tenantDN == null && dn != null) {
            NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            tenantDN = namer.getTenantDN(dn);
            directoryObject.setTenantDN(tenantDN);
        }

        // A null or empty profile name leaves the current profile unchanged.
        if (profileName != null && profileName.length() > 0) {
            profile = ProfileLocator.getProfileByName(tenantDN,
                    profileName);
        }
    }

    /**
     * Returns the parent of this object.
     * The parent relationship must be instantiated with this object in order to look for the parent.
     *
     * @return      the parent object
     * @throws ModelCommunicationException     if communication with LDAP server fails
     * @throws ModelIntegrityException         if the parent cannot be found
     */
    public DirectoryObjectEntity getParent() throws ModelCommunicationException, ModelIntegrityException {
        DirectoryObjectEntity parent = null;
        DistinguishedName dn = getDistinguishedName();
        // When the DN is null, the object name identifies the entity in the error tokens.
        Object[] tokens = new Object[] { "PARENT", dn != null ? dn.toString() : directoryObject.getName() }; //$NON-NLS-1$		
        String thisMethod = "getParent()"; //$NON-NLS-1$

        try {
            Relationship rel = getRelationship(DirectoryObjectEntity.PARENT);

            // Only the first element is used and any further elements are ignored. An empty result
            // is reported as RELATIONSHIP_NOT_FOUND.
            Collection col = rel.evaluate();
            Iterator it = col.iterator();
            if (it.hasNext())
                parent = (DirectoryObjectEntity) it.next();
            else
                throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (ObjectNotFoundException mex) {
            SystemLog.getInstance().logError(this, thisMethod, mex.getMessageId());
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (InstantiationException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null); //$NON-NLS-1$
        }
        return parent;
    } // end getParent()

    /**
     * Returns the DN of the parent of this object.
     * The parent relationship must be instantiated with this object in order to look for the parent.
     *
     * @return DistinguishedName      the parent DN
     * @throws ModelCommunicationException     if communication with LDAP server fails
     * @throws ModelIntegrityException         if the parent cannot be found
     */
    public DistinguishedName getParentDN() throws ModelCommunicationException, ModelIntegrityException {
        DistinguishedName result = null;
        DistinguishedName dn = getDistinguishedName();
        Object[] tokens = new Object[] { "PARENT", dn != null ? dn.toString() : directoryObject.getName() }; //$NON-NLS-1$
        String thisMethod = "getParentDN()"; //$NON-NLS-1$

        try {
            Relationship parentRelationship = getRelationship(DirectoryObjectEntity.PARENT);
            // evaluateReferences yields DNs, so the parent entry itself is not loaded.
            Collection names = parentRelationship.evaluateReferences();
            Iterator it = names.iterator();
            if (it.hasNext())
                result = (DistinguishedName) it.next();
            else
                throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (ObjectNotFoundException mex) {
            SystemLog.getInstance().logError(this, thisMethod, mex.getMessageId());
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (InstantiationException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null); //$NON-NLS-1$
        }
        return result;
    } // end getParentDN()

    /**
     * Gets the DirectoryObjectEntity based on the DirectoryObject interface.
     *
     * @param dirObject
     * @return entity
     */
    public static DirectoryObjectEntity getEntity(DirectoryObject dirObject) throws ModelIntegrityException {
        // Need to get the objectclasses and find the entity class
        // Then create an entity, passing in the dirObject
        DirectoryObjectEntity entity = null;
        try {
            Collection objClasses = dirObject.getObjectClasses();
            // The entity class is chosen from the whole set of object classes on the entry, not
            // from any single one.
            Class entityClass = ModelMetaData.getInstance().getEntity(objClasses);

            // Walk up the DirectoryObject class hierarchy until the entity class has a matching constructor
            Constructor constructor = null;
            Class cl = dirObject.getClass();
            // Try the runtime class of dirObject first, then each superclass in turn, until the
            // entity class has a public one-argument constructor that takes that type. The loop
            // ends when a match is found or when the chain runs out after Object.
            while (constructor == null && cl != null) {
                try {
                    constructor = entityClass.getConstructor(cl);
                } catch (NoSuchMethodException e) {
                    cl = cl.getSuperclass();
                }
            }

            // No class in the chain matched a constructor. This is reported like the other
            // reflection failures, as ENTITY_INVOCATION_ERROR.
            if (constructor == null)
                throw new NoSuchMethodException();

            // Any exception the entity constructor throws arrives wrapped in
            // InvocationTargetException and becomes ENTITY_INVOCATION_ERROR below.
            entity = (DirectoryObjectEntity) constructor.newInstance(dirObject);
        } catch (ObjectNotFoundException ex) {
            // A lookup failure in the metadata keeps its own message id and tokens, so the caller
            // sees the original reason.
            throw new ModelIntegrityException(ex.getMessageId(), ex.getTokens(), null);
        } catch (IllegalAccessException ex) {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.ENTITY_INVOCATION_ERROR", ex); //$NON-NLS-1$
        } catch (NoSuchMethodException ex) {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.ENTITY_INVOCATION_ERROR", ex); //$NON-NLS-1$
        } catch (InstantiationException ex) {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.ENTITY_INVOCATION_ERROR", ex); //$NON-NLS-1$
        } catch (InvocationTargetException ex) {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.ENTITY_INVOCATION_ERROR", ex); //$NON-NLS-1$
        }

        return entity;
    }

    /**
     * Updates the directory entity that is associated with this instance.
     *
     * @param updObject    the DirectoryObject to be updated
     * @exception ModelCommunicationException    if communication with LDAP server fails
     * @exception ObjectNotFoundException        if the entity does not exist or target DN does not match
     */
    public void update(DirectoryObject updObject) throws ModelCommunicationException, ObjectNotFoundException {
        LdapDao ldapDao = null;
        String thisMethod = "update(DirectoryObject)"; //$NON-NLS-1$

        DistinguishedName targetDN = updObject.getDistinguishedName();
        DistinguishedName sourceDN = getDistinguishedName();
        // Only an object with the same DN as this entity may be written through it. Any other DN
        // is rejected before any LDAP connection is opened.
        if (!sourceDN.equals(targetDN)) {
            trace.text(Level.DEBUG_MIN, this, thisMethod, "CANNOT UPDATE ON DIFFERENT TARGET OBJECT"); //$NON-NLS-1$
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_DN"); //$NON-NLS-1$
        }

        try {
            // With no pending changes nothing is written, no timestamp is added and this entity
            // keeps its current DirectoryObject.
            if (updObject.getChanges() != null && updObject.getChanges().size() > 0) {
                // Add last modified time stamp
                AttributeValue updateTime = new AttributeValue("erlastmodifiedtime", new Date()); //$NON-NLS-1$
                // The timestamp is set before retouchChanges so that it becomes part of the change
                // set sent to LDAP.
                updObject.setAttribute(updateTime);

                AttributeChanges attrChanges = EntityHelper.retouchChanges(updObject);
                ldapDao = new LdapDao();
                String dn = updObject.getDistinguishedName().getAsString();
                ldapDao.changeAttributes(dn, attrChanges.values());
                // Changes are cleared only after changeAttributes succeeds. On failure they stay
                // pending and a later call can retry them.
                updObject.clearChanges();
                // This entity adopts updObject only after a successful write, so a failed update
                // leaves the previous object in place.
                directoryObject = updObject;
            }
        } catch (AttributeModificationException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = new Object[] { targetDN.toString(), ex.getExplanation() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null); //$NON-NLS-1$
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens = new Object[] { targetDN.toString() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (AttributeInUseException aiuEx) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, aiuEx);
            Object[] tokens = new Object[] { targetDN.toString(), aiuEx.getExplanation() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.ATTRIBUTE_IN_USE", tokens, null); //$NON-NLS-1$
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        } finally {
            // A failure to close is only traced. Throwing here would hide the result or the
            // exception of the try block.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (Exception ex) {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
            }
        }
    } // end update(DirectoryObject)

    /**
     * Updates the directory entity that is associated with this instance.
     *
     * @exception ModelCommunicationException    if communication with LDAP server fails
     * @exception ObjectNotFoundException         if the entity does not exist
     */
    public void update() throws ModelCommunicationException, ObjectNotFoundException {
        LdapDao ldapDao = null;
        // dn stays null if a failure happens before it is computed, and the error tokens then
        // carry null.
        String dn = null;
        String thisMethod = "update(DirectoryObject)"; //$NON-NLS-1$

        try {
            // Without a profile the category is "unknown", so the custom class step is skipped and
            // profile is never dereferenced.
            String cat = (profile != null) ? profile.getCategory() : "unknown"; //$NON-NLS-1$
            if (cat.equals("BusinessPartnerOrganization")) { //$NON-NLS-1$
                trace.text(Level.DEBUG_MAX, this, thisMethod, "Adding new Class for BPOrganization"); //$NON-NLS-1$
                String customClass = profile.getCustomClass();
                Collection oc = directoryObject.getObjectClasses();
                // The check ignores case, so a custom class that is already present in another
                // case is not added twice.
                if (!LdapUtil.containsIgnoreCase(oc, customClass)) {
                    oc.add(customClass);
                    // The whole objectclass value is set again so that it registers as a pending
                    // change. That change then makes the block below write to LDAP.
                    directoryObject.setAttribute(new AttributeValue("objectclass", oc)); //$NON-NLS-1$
                }
            }

            // No pending changes means no LDAP call and no timestamp update.
            if (directoryObject.getChanges() != null && directoryObject.getChanges().size() > 0) {
                // Add last modified time stamp
                AttributeValue modifiedTime = new AttributeValue("erlastmodifiedtime", new Date()); //$NON-NLS-1$
                directoryObject.setAttribute(modifiedTime);

                AttributeChanges attrChanges = EntityHelper.retouchChanges(directoryObject);
                ldapDao = new LdapDao();
                dn = directoryObject.getDistinguishedName().getAsString();
                ldapDao.changeAttributes(dn, attrChanges.values());
                // Pending changes are cleared only after the write succeeds.
                directoryObject.clearChanges();
            }
        } catch (AttributeModificationException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = new Object[] { dn, ex.getExplanation() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null); //$NON-NLS-1$
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens = new Object[] { dn };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (AttributeInUseException aiuEx) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, aiuEx);
            Object[] tokens = new Object[] { dn, aiuEx.getExplanation() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.ATTRIBUTE_IN_USE", tokens, null); //$NON-NLS-1$
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        } finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (Exception ex) {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
            }
        }
    } // update()

    /**
     * Removes the object and all of its associated entries including its attributes from the ldap
     * and copies it to the recycle bin.
     *
     * @exception ModelCommunicationException    if communication with LDAP server fails
     * @exception ObjectNotFoundException        if the entity does not exist
     * @exception ModelRemoveException           if the entity cannot be removed
     */
    public void remove() throws ModelCommunicationException, ObjectNotFoundException, ModelRemoveException {
        remove(true); // Copy to recycle bin
    }

    /**
     * Removes the object and all of its associated entries including its attributes from the ldap.<br>
     * The copyToRecycle parameter indicates whether the object should be copied to the recycle bin.
     *
     * @param copyToRecycle  whether the object is copied to the recycle bin before removal
     * @exception ModelCommunicationException    if communication with LDAP server fails
     * @exception ObjectNotFoundException        if the entity does not exist
     * @exception ModelRemoveException           if the entity cannot be removed
     */
    public void remove(boolean copyToRecycle) throws ModelCommunicationException, ObjectNotFoundException,
            ModelRemoveException {
        // A null DirectoryObject makes removal a no-op. Because a successful removal sets it to
        // null, a second call does nothing.
        if (directoryObject != null) {
            String thisMethod = "remove()"; //$NON-NLS-1$
            String dn = getDistinguishedName().toString();
            DirectoryObjectSearch search = null;
            LdapDao ldapDao = null;
            EntityLifecycleProfile lifecycle = null;

            try {
                search = new DirectoryObjectSearch();
                boolean isLifecycleDefined = directoryObject.isLifecycleDefined();

                // The lifecycle profile is loaded whether or not it is copied, so it is removed
                // below in both cases.
                if (isLifecycleDefined) {
                    lifecycle = getLifecycle();
                }

                // Copies to the recycle bin are made before the delete, while the entry can still
                // be read.
                if (copyToRecycle) {
                    // Copy the lifecycle profile if defined
                    if (isLifecycleDefined) {

                        // Copy the lifecycle profile
                        copyLifecycleToRecycleBin(lifecycle);
                    }
                    // The entity is copied after its lifecycle profile, so a failed lifecycle copy
                    // stops the removal before anything is deleted.
                    EntityHelper.copyToRecycleBin(getDistinguishedName());
                }

                ldapDao = new LdapDao();
                // The entity is deleted before its lifecycle profile. If the second delete fails,
                // the entity is already gone.
                ldapDao.remove(dn);

                // Remove the lifecycle profile if defined
                // and if there was one (entity could have enabled lifecycle but not set it i.e. could be null)
                if (isLifecycleDefined && lifecycle != null) {
                    ldapDao.remove(lifecycle.getDistinguishedName().toString());
                }

                // The entity is detached only after every delete has succeeded.
                directoryObject = null;
            } catch (NotContextException ex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
                Object[] tokens = new Object[] { dn, ex.getExplanation() };
                throw new ModelRemoveException("com.ibm.itim.dataservices.REMOVE_ERROR", tokens, null); //$NON-NLS-1$
            } catch (ContextNotEmptyException ex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
                Object[] tokens = new Object[] { dn, ex.getExplanation() };
                throw new ModelRemoveException("com.ibm.itim.dataservices.REMOVE_ERROR", tokens, null); //$NON-NLS-1$
            } catch (NameNotFoundException nef) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
                Object[] tokens = new Object[] { dn };
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null); //$NON-NLS-1$
            } catch (LDAPServerException se) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
                StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
                throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
            } catch (NamingException ne) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
                StandardExceptionParameters sep = new StandardExceptionParameters(ne);
                throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
            } catch (ModelIntegrityException e) {
                throw new ModelRemoveException(e.getMessageId(), e.getTokens(), null);
            } finally {
                try {
                    if (ldapDao != null) {
                        ldapDao.close();
                    }
                } catch (NamingException ex) {
                    trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
                }
            }
        }
    } // end remove()

    /**
     * Returns the relationship identified by <code>name</code> instantiated with this object
     * as the subject of the relationship.
     *
     * @param name  the name of the relationship specified in the relationship definition file
     * @return      the relationship identified by <code>name</code>
     * @throws ModelIntegrityException    if the relationship does not exist
     * @throws InstantiationException     if error instantiating the relationship class
     *
     */
    public Relationship getRelationship(String name) throws ObjectNotFoundException, ModelIntegrityException,
            InstantiationException {
        Relationship rel = null;
        // The relationship class is looked up by the runtime class, so each subclass gets its own
        // relationship definitions.
        Class relClass = ModelMetaData.getInstance().getRelationship(this.getClass(), name);

        try {
            // The relationship class needs an accessible no-argument constructor. The subject is
            // set right after construction, before the relationship is handed out.
            rel = (Relationship) relClass.newInstance();
            rel.setSubject(this);
        } catch (IllegalAccessException e) {
            // An access failure is rethrown as InstantiationException, so callers handle only one
            // type. Only the message is carried over.
            InstantiationException ex = new InstantiationException(e.getMessage());
            throw ex;
        }
        return rel;
    }

    /**
     * Returns a collection of supported relationships names
     * 
     * @return a Collection of String
     * 
     * @throws com.ibm.itim.dataservices.model.ModelIntegrityException
     * @throws com.ibm.itim.dataservices.model.ObjectNotFoundException
     */
    public Collection getSupportedRelationships() throws ModelIntegrityException, ObjectNotFoundException {
        return ModelMetaData.getInstance().getSupportedRelationships(getClass());
    }

    /**
     * Returns true if the passed relationship name is supported by this object.
     *
     * @param name
     * @return boolean true: if the (name) relationship name is supported
     * @throws com.ibm.itim.dataservices.model.ModelIntegrityException
     * @throws com.ibm.itim.dataservices.model.ObjectNotFoundException
     */
    public boolean isSupportedRelationship(String name) throws ModelIntegrityException, ObjectNotFoundException {
        return (getSupportedRelationships().contains(name));
    }

    /**
     * Returns the lifecycle profile for this DirectoryObject.
     * 
     * @return lifecycle     the EntityLifecycleProfile, or null unless exactly one profile is found
     * @throws ModelCommunicationException     if communication with LDAP server fails
     * @throws ModelIntegrityException         if the lifecycle context cannot be found or the search fails
     */
    public EntityLifecycleProfile getLifecycle() throws ModelCommunicationException, ModelIntegrityException {
        LdapDao ldapDao = null;
        EntityLifecycleProfile entityProfile = null;
        String thisMethod = "getLifecycle()"; //$NON-NLS-1$

        DistinguishedName entityDN = getDistinguishedName();

        // Get lifecycle context
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        NamingAuthority namer = layout.getNamingAuthority();
        // Lifecycle profiles are stored per tenant, so the tenant comes from the entity's own DN.
        DistinguishedName tenantDN = namer.getTenantDN(entityDN);
        CompoundDN searchContext = new CompoundDN(tenantDN);
        String category = "LifecycleProfile"; //$NON-NLS-1$
        // The container for profiles is resolved from the layout for the category LifecycleProfile
        // within this tenant.
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, category);

        // Search for the entity
        String filter = FilterFactory.create("objectclass", //$NON-NLS-1$
                "erLifecycleProfile", false); //$NON-NLS-1$
        
        // The filter has the shape (&(<target attribute>=<entity DN>)<objectclass filter>). Only a
        // profile whose target is this entity and that has the lifecycle class can match.
        StringBuffer sb = new StringBuffer("(&"); //$NON-NLS-1$
        sb.append("("); //$NON-NLS-1$
        sb.append(EntityLifecycleProfile.LIFECYCLE_ATTR_TARGET);
        sb.append("="); //$NON-NLS-1$
        sb.append(entityDN.getAsString());
        sb.append(")"); //$NON-NLS-1$
        sb.append(filter);
        sb.append(")"); //$NON-NLS-1$

        try {
            SearchControls ctls = new SearchControls();
            // One-level scope searches only the direct children of the profile container.
            ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            ldapDao = new LdapDao();
            Collection col = ldapDao.search(searchBase.toString(), sb.toString(), ctls);
            // Zero matches and more than one match both return null. The result is never guessed
            // from several candidates.
            if (col != null && col.size() == 1) {
                Iterator e = col.iterator();
                DistinguishedName profileDN = null;
                Collection ops = null;
                if (e.hasNext()) {
                    LDAPObject dirObj = (LDAPObject) e.next();

                    // Get target entity
                    AttributeValue av = dirObj.getAttribute(EntityLifecycleProfile.LIFECYCLE_ATTR_TARGET);
                    DistinguishedName targetDN = new DistinguishedName(av.getString());

                    // Set profile DN
                    profileDN = new DistinguishedName(dirObj.getDN());

                    av = dirObj.getAttribute(EntityLifecycleProfile.LIFECYCLE_ATTR_OPERATION);
                    if (av == null) {
                        // A profile with no operation attribute yields an empty operation
                        // collection, not null.
                        ops = new Vector(0);
                    } else {
                        // Get XML profile operations
                        Hashtable map = new Hashtable();
                        Collection opList = av.getValues();
                        Iterator it = opList.iterator();

                        // Parse the xml to determine profile operation
                        while (it.hasNext()) {
                            String xml = (String) it.next();
                            ObjectProfileOperation operation = ObjectProfileOperationFactory.create(xml);
                            map.put(operation.getName(), operation);
                        }
                        ops = map.values();
                    }
                    entityProfile = new EntityLifecycleProfile(profileDN, targetDN, ops);
                }
            }
        } catch (NameNotFoundException nef) {
            // A missing profile container is reported as an integrity problem of the model, not as
            // a missing entity.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens = new Object[] { searchBase.toString() };
            throw new ModelIntegrityException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelIntegrityException(sep.getMessageId(), sep.getTokens(), null);
        } finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (NamingException fex) {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, fex);
            }
        }
        return entityProfile;
    }

    /**
     * Update the LifecycleProfile for this object.
     * <p>
     * If the lifecycle profile does not exist, it will be created.
     * If an existing profile is passed in, its changes are saved.
     * <p>
     * Once a new profile is created successfully, the erlifecycleenable will
     * be set to true and the entity will be updated.
     * <p>
     * 
     * @param profile   the lifecycle profile
     * @throws ModelCommunicationException   if communication with LDAP server fails
     * @throws ObjectNotFoundException      if the entity/lifeycle does not exist to be modified
     * @throws ModelIntegrityException       if an error occurs 
     */
    public void setLifecycle(EntityLifecycleProfile profile) throws ModelCommunicationException,
            ObjectNotFoundException, ModelIntegrityException {
        DistinguishedName profileDN = profile.getDistinguishedName();
        // A profile without a DN has never been stored, so it is created rather than modified.
        if (profileDN == null) {
            addLifecycleProfile(profile);
            // The enable flag is set only after the profile has been added. update() then writes
            // the flag together with any other pending changes on this entity.
            AttributeValue av = new AttributeValue("erLifecycleEnable", true); //$NON-NLS-1$
            directoryObject.setAttribute(av);
            update();
        } else {
            // Only the pending changes of an existing profile are written.
            modifyLifecycleProfile(profile);
        }
    } // setLifecycle

    /**
     * Checks whether two objects are equal.
     *
     * @params dirEntity    the object to compare.
     * @returns true if the objects are equal, false otherwise.
     */
    public boolean equals(Object dirEntity) {
        if (dirEntity == null)
            return false;
        if (dirEntity instanceof DirectoryObjectEntity) {
            DirectoryObjectEntity dirEnt = (DirectoryObjectEntity) dirEntity;
            // Equality is based on the DN alone, which keeps it consistent with hashCode.
            if (dirEnt.getDistinguishedName().equals(getDistinguishedName()))
                return true;
        } else
            return false;

        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash comes from the DN, matching equals.
        DistinguishedName dn = getDistinguishedName();
        return (dn != null) ? dn.hashCode() : 0;
    }

    /**
     * Overrides the toString method.
     */
    public String toString() {
        return getClass().getName() + ": " + getDistinguishedName(); //$NON-NLS-1$
    }

    /**
     * Modify and save the LifecycleProfile for this object.
     * 
     * @param profile   the lifecycle profile
     * @throws ModelCommunicationException   if communication with LDAP server fails
     * @throws ObjectNotFoundException      if the entity does not exist
     * @throws ModelIntegrityException       if an error occurs 
     */
    private void modifyLifecycleProfile(EntityLifecycleProfile profile) throws ModelCommunicationException,
            ObjectNotFoundException, ModelIntegrityException {
        LdapDao ldapDao = null;
        DistinguishedName profileDN = null;
        String thisMethod = "modifyLifecycleProfile()"; //$NON-NLS-1$

        try {
            ldapDao = new LdapDao();
            profileDN = profile.getDistinguishedName();
            AttributeChanges attrChanges = profile.getChanges();
            ldapDao.changeAttributes(profileDN.getAsString(), attrChanges.values());
        } catch (AttributeModificationException atEx) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, atEx);
            Object[] tokens = new Object[] { profileDN.toString(), atEx.getExplanation() };
            throw new ModelIntegrityException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null); //$NON-NLS-1$
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens = new Object[] { profileDN.toString() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null); //$NON-NLS-1$
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelIntegrityException(sep.getMessageId(), sep.getTokens(), null);
        } finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (Exception ex) {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
            }
        }
    }

    /**
     * Add a new LifecycleProfile for this object.
     * 
     * @param profile   the lifecycle profile
     * @throws ModelCommunicationException   if communication with LDAP server fails
     * @throws ModelIntegrityException       if an error occurs 
     */
    private void addLifecycleProfile(EntityLifecycleProfile profile) throws ModelCommunicationException,
            ModelIntegrityException {
        LdapDao ldapDao = null;
        String thisMethod = "addLifecycleProfile()"; //$NON-NLS-1$

        DistinguishedName entityDN = getDistinguishedName();

        // Add profile to ldap
        Collection data = new Vector(3);

        // Generate a unique "GUID" for use in the DN for this object, and also for an attribute on the object
        long id = GUIDGenerator.gInstance().guid();

        AttributeValue globalid = new AttributeValue("erglobalid", Long.toString(id)); //$NON-NLS-1$
        data.add(globalid);

        AttributeValue av = new AttributeValue(EntityLifecycleProfile.LIFECYCLE_ATTR_TARGET, entityDN.toString());
        data.add(av);

        // Get lifecycle context
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName tenantDN = namer.getTenantDN(entityDN);
        CompoundDN lContext = new CompoundDN(tenantDN);
        String cat = "LifecycleProfile"; //$NON-NLS-1$
        // The DN is built from the erglobalid value under the tenant's LifecycleProfile container,
        // the same container that getLifecycle searches.
        DistinguishedName profileDN = namer.createDN(globalid, lContext, cat);

        //
        // Add all necessary Object classes and attributes for the add
        //
        Collection classesForAdd = LDAPSchemaHelper.getClassForAdd("erLifecycleProfile", true); //$NON-NLS-1$
        AttributeValue objClassAttr = new AttributeValue("objectclass", classesForAdd); //$NON-NLS-1$
        data.add(objClassAttr);

        Collection col = profile.getOperations();
        Collection ops = new Vector(col.size());
        Iterator e = col.iterator();

        // Convert profile operation objects to XML
        while (e.hasNext()) {
            ObjectProfileOperation operation = (ObjectProfileOperation) e.next();
            // Operations are stored as XML strings, the form that getLifecycle parses back with
            // ObjectProfileOperationFactory.
            ops.add(operation.toXML());
        }

        av = new AttributeValue(EntityLifecycleProfile.LIFECYCLE_ATTR_OPERATION, ops);
        data.add(av);

        try {
            ldapDao = new LdapDao();
            // The entry is added in a single insert that carries the id, the target, the object
            // classes and the operations.
            ldapDao.insert(profileDN.toString(), data);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (InvalidAttributesException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = new Object[] { profileDN.toString(), ex.getExplanation() };
            throw new ModelIntegrityException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null); //$NON-NLS-1$
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelIntegrityException(sep.getMessageId(), sep.getTokens(), null);
        } finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (NamingException ex) {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
            }
        }
    }

    /**
     * Copies the lifecycle profile to recycle bin
     * 
     * @param lifecycle the EntityLifecycleProfile
     * @throws ModelCommunicationException   if communication with LDAP server fails
     * @throws ModelRemoveException          if the entity cannot be copied to the recycle bin
     */
    private void copyLifecycleToRecycleBin(EntityLifecycleProfile lifecycle) throws ModelCommunicationException,
            ModelRemoveException {
        String thisMethod = "copyLifecycleToRecycleBin()"; //$NON-NLS-1$
        trace.text(Level.DEBUG_MAX, this, thisMethod, "Enters copyLifecycleToRecycleBin()..."); //$NON-NLS-1$

        LdapDao ldapDao = null;
        String entityDN = null;

        try {

            // Get rdn
            String rdn = LdapUtil.getRDN(lifecycle.getDistinguishedName().getAsString());

            // Get recycle bin    
            NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            DistinguishedName tenantDN = namer.getTenantDN(lifecycle.getDistinguishedName());
            // For example, an RDN "erglobalid=123" in tenant T becomes
            // "erglobalid=123,ou=recycleBin,<ENROLE_ROOT>,T".
            String recycleBin = "ou=recycleBin," + LdapMapping.ENROLE_ROOT + "," + tenantDN.getAsString(); //$NON-NLS-1$ //$NON-NLS-2$

            entityDN = rdn + "," + recycleBin; //$NON-NLS-1$
            AttributeValues avs = lifecycle.getAttributes();
            // The copy is marked as deleted so it can be told apart from live entries.
            avs.put(new AttributeValue("erisdeleted", "Y")); //$NON-NLS-1$ //$NON-NLS-2$

            //
            // Tag the object with the lifecycle profile object classes
            //
            Collection classesForAdd = LDAPSchemaHelper.getClassForAdd("erLifecycleProfile", //$NON-NLS-1$
                    true);
            AttributeValue objClassAttr = new AttributeValue("objectclass", classesForAdd); //$NON-NLS-1$
            // The object classes are set explicitly so the copy can be added as a complete
            // lifecycle profile entry.
            avs.put(objClassAttr);

            ldapDao = new LdapDao();
            ldapDao.insert(entityDN, avs.values());
        } catch (NameAlreadyBoundException nabe) {
            // Object already exists in recycle bin
            trace.text(Level.DEBUG_MIN, this, thisMethod, "Entry already exist in recycle bin, update instead"); //$NON-NLS-1$
            try {
                if (entityDN != null) {
                    ldapDao.changeAttributes(entityDN, lifecycle.getChanges().values());
                }
            } catch (NamingException ne) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
                StandardExceptionParameters sep = new StandardExceptionParameters(ne);
                throw new ModelRemoveException(sep.getMessageId(), sep.getTokens(), null);
            } catch (LDAPServerException se) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
                StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
                throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
            }
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelRemoveException(sep.getMessageId(), sep.getTokens(), null);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (NamingException ex) {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
            }
        }
    }

}
