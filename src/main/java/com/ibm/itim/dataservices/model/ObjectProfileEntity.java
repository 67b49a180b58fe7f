/*
 * Wraps an ObjectProfile and writes its state to the LDAP directory through LdapDao: update pushes
 * the profile's pending attribute changes to its DN, and remove deletes the entry. Before
 * deleting, remove always copies the profile into the tenant's recycle bin. That copy gets a fresh
 * attribute set, with extra account fields for a ServiceProfile, and is flagged as deleted. Each
 * operation opens its own LdapDao and closes it in a finally block. JNDI naming exceptions are
 * turned into the model's ObjectNotFound, ModelRemove or ModelCommunication exceptions.
 */
package com.ibm.itim.dataservices.model;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.directory.AttributeModificationException;

public class ObjectProfileEntity {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$__TRC;
   
    /**
     * The wrapped profile; every method except update(ObjectProfile) reads its DN, tenant DN and
     * attributes from here.
     */
    private ObjectProfile profile = null;
    
    /**
     * Fills in a missing tenant DN on the passed profile itself, derived from the profile's own DN
     * by the DIT layout's naming authority. copyToRecycleBin later relies on a tenant DN to build
     * the recycle bin path. If both the tenant DN and the DN are null, nothing is set.
     */
    public ObjectProfileEntity(ObjectProfile profile) {
        this.profile = profile;

        //add tenant DN
        DistinguishedName tenantDN = profile.getTenantDN();
        DistinguishedName dn = getDistinguishedName();
        if (tenantDN == null && dn != null) {
            NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            tenantDN = namer.getTenantDN(dn);
            profile.setTenantDN(tenantDN);
        }
    }

   
    public DistinguishedName getDistinguishedName() {
        return profile.getDistinguishedName();
    }

    public ObjectProfile getProfile() {
        return this.profile;
    }

   
    /**
     * Writes the pending changes of the given profile to that profile's DN, not to the held one.
     * The held profile is not replaced or modified.
     */
    public void update(ObjectProfile profile) throws ObjectNotFoundException, ModelCommunicationException {

        LdapDao ldapDao = null;

        try {
            ldapDao = new LdapDao();

            AttributeChanges attrChanges = profile.getChanges();
            String dn = profile.getDistinguishedName().getAsString();
            // Sends the values of the profile's AttributeChanges; if there are no pending changes,
            // the collection passed is whatever getChanges holds.
            ldapDao.changeAttributes(dn, attrChanges.values());

        } catch (AttributeModificationException atEx) {
            throw new ObjectNotFoundException(atEx.getMessage());
        } catch (NameNotFoundException nef) {
            throw new ObjectNotFoundException(nef.getMessage());
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        } catch (NamingException ne) {
            throw new ObjectNotFoundException(ne.getMessage());
        } finally {
            // A failure while closing is only logged as a warning, so a write that already
            // succeeded is not reported to the caller as failed.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (Exception ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }

    }

    /**
     * Writes the pending changes of the held profile to the directory,
     * without accepting an ObjectProfile as parameter.
     */
    public void update() throws ObjectNotFoundException, ModelCommunicationException {

        LdapDao ldapDao = null;

        try {

            ldapDao = new LdapDao();

            AttributeChanges attrChanges = profile.getChanges();
            String dn = getDistinguishedName().getAsString();
            ldapDao.changeAttributes(dn, attrChanges.values());

        } catch (AttributeModificationException atEx) {
            throw new ObjectNotFoundException(atEx.getMessage());
        } catch (NameNotFoundException nef) {
            throw new ObjectNotFoundException(nef.getMessage());
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        } catch (NamingException ne) {
            throw new ObjectNotFoundException(ne.getMessage());
        } finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (Exception ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }

    }

   
    /**
     * Copies the entry to the recycle bin first; if that copy throws, the exception propagates and
     * the live entry is never deleted.
     */
    public void remove() throws ModelCommunicationException, ModelRemoveException, ObjectNotFoundException {
        copyToRecycleBin();

        LdapDao ldapDao = null;

        try {
            ldapDao = new LdapDao();

            String dn = this.getProfile().getDistinguishedName().getAsString();
            // ContextNotEmptyException means the entry still has children, and NotContextException
            // means the name is not a context; both are reported as ModelRemoveException rather
            // than not-found.
            ldapDao.remove(dn);

        } catch (NotContextException atEx) {
            throw new ModelRemoveException(atEx.getMessage());
        } catch (ContextNotEmptyException natEx) {
            throw new ModelRemoveException(natEx.getMessage());
        } catch (NameNotFoundException nef) {
            throw new ObjectNotFoundException(nef.getMessage());
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        } catch (NamingException ne) {
            throw new ObjectNotFoundException(ne.getMessage());
        } finally {
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (NamingException ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }        
    }

   
    /**
     * Flattens the attribute map into one multi-valued attribute with one "key=value" string per
     * entry, for example {"cn" -> "fullName"} becomes the single value "cn=fullName". Keys and
     * values are cast to String, so a non-String entry causes a ClassCastException.
     */
    private AttributeValue getMapAttribute(Map mapAttr) {
        Collection values = new Vector();
        Collection keys = mapAttr.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = key + "=" + (String) mapAttr.get(key);
            values.add(value);

        }

        return new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_MAP, values);
    }

    
    // Stores a copy of the profile under the tenant's recycle bin before it is removed.
    private void copyToRecycleBin() throws ModelCommunicationException, ModelRemoveException {

    SystemLog.getInstance().logDebug(this, "[DirectoryEntityBean]Enters copyToRecycleBin()...");

    String profileDN = null;
    LdapDao ldapDao = null;
    try {

        // Keeps only the leading RDN of the profile's DN, so the copy reuses the same name under a
        // different parent.
        String rdn = LdapUtil.getRDN(profile.getDistinguishedName().getAsString());

        DistinguishedName tenantDN = profile.getTenantDN();

        // With a tenant DN of "o=org1,dc=example", the bin is "ou=recycleBin," + ENROLE_ROOT +
        // ",o=org1,dc=example", and the copy's DN is the RDN prepended to that. A null tenant DN
        // fails here with a NullPointerException, which is not among the caught exceptions.
        String recycleBin = "ou=recycleBin," + LdapMapping.ENROLE_ROOT + "," + tenantDN.getAsString();

        profileDN = rdn + "," + recycleBin;

        Collection attrs = null;

        // ServiceProfile gets its own attribute builder because it adds account profile and
        // account class and uses a different object class.
        if (profile instanceof ServiceProfile) {
            attrs = getServiceProfileAttributes();
        } else {
            attrs = getObjectProfileAttributes();
        }

        //add a recycle bin flag
        attrs.add(new AttributeValue("erisdeleted", "Y"));

        ldapDao = new LdapDao();
        ldapDao.insert(profileDN, attrs);

    } catch (NameAlreadyBoundException nabe) {
        // if the object exists, update it
        SystemLog.getInstance().logWarning(this, "Failed to create object in recycle bin, do update instead");
        try {
            if (profileDN != null) {
                ldapDao.changeAttributes(profileDN, getProfileChange());
            }
        } catch (NamingException ue) {
            SystemLog.getInstance().logError(this, "[DirectoryEntityBeanBase]copyToRecycleBin():Failed to update existing object");
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        }
    } catch (NamingException ne) {
        throw new ModelRemoveException(ne.getMessage());
    } catch (LDAPServerException se) {
        throw new ModelCommunicationException(se.getMessage());
    } finally {
        try {
            if (ldapDao != null) {
                ldapDao.close();
            }
        } catch (NamingException ex) {
            SystemLog.getInstance().logWarning(this, ex.getMessage());
        }
    }
}

    
    /**
     * Builds a change list with one AttributeChangeOperation of action "C". It carries the RDN
     * attribute, custom class, search attribute, flattened map and the profile's operations
     * serialised to XML. The initial capacity of 7 only sizes the vector.
     */
    private Collection getProfileChange() {

        Collection attrChanges = new Vector(7);
        AttributeChangeOperation changeAttr = new AttributeChangeOperation();

        Collection changeAttributes = new Vector();

        AttributeValue nameAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_RDN, profile.getNameAttribute());
        changeAttributes.add(nameAttr);

        AttributeValue classAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, profile.getCustomClass());
        changeAttributes.add(classAttr);

        AttributeValue searchAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_SEARCH, profile.getSearchAttribute());
        changeAttributes.add(searchAttr);

        changeAttributes.add(getMapAttribute(profile.getAttributeMap()));

        //convert operations to xml
        Collection opCol = profile.getOperations();
        Collection xmlCol = new Vector(opCol.size());

        Iterator it = opCol.iterator();
        while (it.hasNext()) {
            ObjectProfileOperation objOp = (ObjectProfileOperation) it.next();
            xmlCol.add(objOp.toXML());
        }

        AttributeValue operation = new AttributeValue(ObjectProfile.ER_XML, xmlCol);
        changeAttributes.add(operation);

        changeAttr.setAction("C");
        changeAttr.setChangeData(changeAttributes);
        attrChanges.add(changeAttr);

        return attrChanges;
    }

    
    /**
     * Returns seven attributes for a plain object profile: name, category, RDN attribute, custom
     * class, search attribute, flattened map and objectclass. copyToRecycleBin then appends
     * erisdeleted, so the returned collection must stay mutable.
     */
    private Collection getObjectProfileAttributes() {

        Collection changeAttributes = new Vector(10);

        AttributeValue profileNameAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_NAME, profile.getName());
        changeAttributes.add(profileNameAttr);

        AttributeValue catAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, profile.getCategory());
        changeAttributes.add(catAttr);

        AttributeValue nameAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_RDN, profile.getNameAttribute());
        changeAttributes.add(nameAttr);

        AttributeValue classAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, profile.getCustomClass());
        changeAttributes.add(classAttr);

        AttributeValue searchAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_SEARCH, profile.getSearchAttribute());
        changeAttributes.add(searchAttr);

        changeAttributes.add(getMapAttribute(profile.getAttributeMap()));

        // The object class values to write come from the schema helper for erObjectProfile, not
        // from the profile object.
        Collection classesForAdd = LDAPSchemaHelper.getClassForAdd("erObjectProfile", "ObjectProfile", true);
        AttributeValue objClassAttr = new AttributeValue("objectclass", classesForAdd);
        changeAttributes.add(objClassAttr);

        return changeAttributes;
    }

   
    /**
     * Same layout as getObjectProfileAttributes plus account profile name and account class, nine
     * attributes in all. The cast is only reached when copyToRecycleBin has checked instanceof
     * ServiceProfile.
     */
    private Collection getServiceProfileAttributes() {

        Collection changeAttributes = new Vector(12);

        ServiceProfile srvProfile = (ServiceProfile) profile;

        AttributeValue profileNameAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_NAME, srvProfile.getName());
        changeAttributes.add(profileNameAttr);

        AttributeValue catAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, srvProfile.getCategory());
        changeAttributes.add(catAttr);

        AttributeValue nameAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_RDN, srvProfile.getNameAttribute());
        changeAttributes.add(nameAttr);

        AttributeValue classAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, srvProfile.getCustomClass());
        changeAttributes.add(classAttr);

        AttributeValue searchAttr = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_SEARCH, srvProfile.getSearchAttribute());
        changeAttributes.add(searchAttr);

        changeAttributes.add(getMapAttribute(srvProfile.getAttributeMap()));

        AttributeValue actProfileAttr = new AttributeValue(ServiceProfile.ACCOUNT_PROFILE, srvProfile.getAccountProfileName());
        changeAttributes.add(actProfileAttr);

        AttributeValue actClassAttr = new AttributeValue(ServiceProfile.ACCOUNTCLASS, srvProfile.getAccountClass());
        changeAttributes.add(actClassAttr);

        // Uses the erServiceProfile schema class, so the recycle bin copy keeps its service
        // profile type.
        Collection classesForAdd = LDAPSchemaHelper.getClassForAdd("erServiceProfile", "ServiceProfile", true);
        AttributeValue objClassAttr = new AttributeValue("objectclass", classesForAdd);
        changeAttributes.add(objClassAttr);

        return changeAttributes;

    }
}
