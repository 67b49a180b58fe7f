/*
 * Keeps an in-memory copy of a tenant's directory attributes, together with three pending-change
 * sets recording which attributes were added, replaced or removed since the last
 * clearModifications(). Every public setter goes through modifyAttribute or removeAttribute, which
 * update the current attributes at once and record the change. getModifications() turns the
 * pending sets into ADD, REPLACE and REMOVE items for a directory update, and clearModifications()
 * starts a new batch. Each attribute may change at most once per batch, since a second change
 * throws ConcurrentModificationException.
 */
package com.ibm.tenant;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Object-oriented mapping of a tenant represented in LDAP.
 */
public class LDAPTenant {
    // Fixed attribute and object class names.
    private static final int CUSTOM_ATTR_SIZE = 100;

    public static final String OBJECT_CLASS         = "objectclass";
    public static final String ROOT_CLASS           = "top";
    public static final String TENANT_CLASS         = "ertenant";
    public static final String NAME_ATTR            = "ou";
    public static final String ORG_NAME             = "o";
    public static final String BUCKET_COUNT         = "erbucketcount";
    public static final String EMAIL                = "mail";
    public static final String SHARED_SECRET        = "erSharedSecret";
    public static final String LOSTPWD_BY_MAIL      = "erlostpswdbymail";
    public static final String PWD_EDIT_ALLOWED     = "erpswdeditallowed";
    public static final String STATE                = "erTenantStatus";
    public static final String IS_ACTIVE            = "erisactive";
    /**
     * Class for service-independent tenant-data such as tenant-names etc ...
     */
    public static final String TENANT_CLASS_EXT     = "ertenantitem";

    /**
     * The DN of this Tenant
     */
    private DistinguishedName dn;
    /**
     * Current attributes
     */
    private Attributes attributes;
    /**
     * Used by getModifications()
     */
    private Attributes addedAttributes;
    /**
     * Used by getModifications()
     */
    private Attributes modifiedAttributes;
    /**
     * Used by getModifications()
     */
    private Attributes removedAttributes;

    /**
     * Wraps a tenant whose attributes have been read from LDAP; no defaults are set.
     */
    public LDAPTenant(DistinguishedName dn, Attributes attributes) {
        this.dn = dn;
        this.attributes = attributes;
        this.addedAttributes = new BasicAttributes();
        this.modifiedAttributes = new BasicAttributes();
        this.removedAttributes = new BasicAttributes();
    }

    /**
     * Creates a new tenant below the given suffix, in the installing state (0).
     */
    public LDAPTenant(String suffix, String id,
                      String orgName, String bucketCount,
                      String email, String sharedSecret,
                      boolean lostPwdByMail, boolean pwdEditAllowed, boolean active,
                      Map customAttrs) {
        // Example: id acme and suffix dc=com give the DN ou=acme,dc=com.
        this.dn = new DistinguishedName("ou=" + id + "," + suffix);
        // Starts empty, so every attribute set below lands in the added set, and an empty string
        // argument simply leaves that attribute out.
        this.attributes = new BasicAttributes();
        this.addedAttributes = new BasicAttributes();
        this.modifiedAttributes = new BasicAttributes();
        this.removedAttributes = new BasicAttributes();

        Attribute objectClass = new BasicAttribute(OBJECT_CLASS);
        objectClass.add(ROOT_CLASS);
        objectClass.add(TENANT_CLASS);
        objectClass.add(TENANT_CLASS_EXT);
        modifyAttribute(objectClass);

        modifyAttribute(STATE, 0);
        modifyAttribute(NAME_ATTR, id);
        modifyAttribute(ORG_NAME, orgName);
        modifyAttribute(BUCKET_COUNT, bucketCount);
        modifyAttribute(EMAIL, email);
        modifyAttribute(SHARED_SECRET, sharedSecret);
        modifyAttribute(LOSTPWD_BY_MAIL, lostPwdByMail);
        modifyAttribute(PWD_EDIT_ALLOWED, pwdEditAllowed);
        modifyAttribute(IS_ACTIVE, active);
        // Runs last, so a custom key equal to an id already set above, such as erTenantStatus or a
        // non-empty mail, throws ConcurrentModificationException.
        setCustomAttrs(customAttrs);
    }
    
    public DistinguishedName getDN() {
        return dn;
    }

    /**
     * Returns the live set, which already holds pending changes; changes made through it directly
     * are not recorded as pending.
     */
    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Returns the pending additions, replacements and removals as LDAP modification items.
     */
    public ModificationItem[] getModifications() {

        // No id can sit in two sets at once, because checkForConcurrentModification rejects a
        // second change, so the summed size fills the array exactly. Example: one added and two
        // removed attributes give a length-3 array with the ADD item at index 0.
        ModificationItem[] modifications = new ModificationItem[
                addedAttributes.size()
                + modifiedAttributes.size()
                + removedAttributes.size()];
        int index = 0;
        // Additions:
        for (Enumeration all = addedAttributes.getAll(); all.hasMoreElements();) {
            Attribute attribute = (Attribute)all.nextElement();
            modifications[index++] = new ModificationItem(DirContext.ADD_ATTRIBUTE, attribute);
        }
        // Modifications:
        for (Enumeration all = modifiedAttributes.getAll(); all.hasMoreElements();) {
            Attribute attribute = (Attribute)all.nextElement();
            modifications[index++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute);
        }
        // Removals:
        for (Enumeration all = removedAttributes.getAll(); all.hasMoreElements();) {
            Attribute attribute = (Attribute)all.nextElement();
            modifications[index++] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attribute);
        }

        return modifications;
    }
    
    /**
     * Discards all pending modifications.
     */
    public void clearModifications() {
        // Call this once the pending items have been written; until then, any further change to an
        // attribute pending in this batch throws.
        this.addedAttributes = new BasicAttributes();
        this.modifiedAttributes = new BasicAttributes();
        this.removedAttributes = new BasicAttributes();
    }

    /**
     * Names here are skipped by setCustomAttrs() and left out of getCustomAttributes(); matching
     * ignores case. erTenantStatus, o, mail and erSharedSecret are not listed, so they pass as
     * custom attributes.
     */
    private boolean systemAttribute(String name) {
        return name.equalsIgnoreCase(OBJECT_CLASS)
               || name.equalsIgnoreCase(TENANT_CLASS)
               || name.equalsIgnoreCase(NAME_ATTR)
               || name.equalsIgnoreCase(BUCKET_COUNT)
               || name.equalsIgnoreCase(LOSTPWD_BY_MAIL)
               || name.equalsIgnoreCase(PWD_EDIT_ALLOWED)
               || name.equalsIgnoreCase(IS_ACTIVE);
    }
    
    /**
     * Sets the tenant's attributes, including the installation attributes.
     */
    public void store(String orgName, String bucketCount,
                      String email, String sharedSecret,
                      boolean lostPwdByMail, boolean pwdEditAllowed, boolean active,
                      Map customAttrs) {
        // Custom attributes go first, so a map key equal to one of the ids set below, such as o or
        // mail, makes that later call throw ConcurrentModificationException whatever its value.
        setCustomAttrs(customAttrs);
        modifyAttribute(ORG_NAME, orgName);
        modifyAttribute(BUCKET_COUNT, bucketCount);
        modifyAttribute(EMAIL, email);
        modifyAttribute(SHARED_SECRET, sharedSecret);
        modifyAttribute(LOSTPWD_BY_MAIL, lostPwdByMail);
        modifyAttribute(PWD_EDIT_ALLOWED, pwdEditAllowed);
        modifyAttribute(IS_ACTIVE, active);
    }

    /**
     * Each removal is recorded only if the attribute is present; the pending check still throws if
     * one of them already changed in this batch.
     */
    private void removeInstallationAttributes() {
        removeAttribute(LDAPTenant.ORG_NAME);
        removeAttribute(LDAPTenant.EMAIL);
        removeAttribute(LDAPTenant.SHARED_SECRET);
    }
    /**
     * Notice the difference from store() above
     */
    public void update(boolean lostPwdByMail, boolean pwdEditAllowed, boolean active,
                       Map customAttrs) {
        // Unlike store(), leaves org name, bucket count, mail and shared secret untouched unless
        // the custom map itself names them.
        setCustomAttrs(customAttrs);
        modifyAttribute(LOSTPWD_BY_MAIL, lostPwdByMail);
        modifyAttribute(PWD_EDIT_ALLOWED, pwdEditAllowed);
        modifyAttribute(IS_ACTIVE, active);
    }

    /**
     * While a tenant is being installed it has state = 0. Once the installation
     * has succeeded it gets state = 1 and the installation attributes are removed.
     */
    public void onInstall() {
        // Throws ConcurrentModificationException while erTenantStatus or an installation attribute
        // is still pending, as right after the creating constructor, so that batch must be written
        // and cleared before this call.
        modifyAttribute(STATE, Integer.toString(1));
        removeInstallationAttributes();
    }

    public void setLostPwdByMail(boolean lostPwdByMail) {
        modifyAttribute(LOSTPWD_BY_MAIL, lostPwdByMail);
    }

    public void setPwdEditAllowed(boolean pwdEditAllowed) {
        modifyAttribute(PWD_EDIT_ALLOWED, pwdEditAllowed);
    }

    public void setCustomAttrs(Map customAttrs) {
        // A null map is ignored; keys and values must be Strings for the casts to pass, and a null
        // or empty value removes the attribute instead of setting it.
        if(customAttrs != null) {
            for (Iterator i = customAttrs.keySet().iterator(); i.hasNext();) {
                String name = (String)i.next();
                if(!systemAttribute(name)) {
                    String value = (String)customAttrs.get(name);
                    modifyAttribute(name, value);
                }
            }
        }
    }

    public void activate() {
        modifyAttribute(IS_ACTIVE, true);
    }

    public void deactivate() {
        modifyAttribute(IS_ACTIVE, false);
    }

    public void setState(int state) {
        modifyAttribute(STATE, state);
    }

    public int getState() {
        String value = getString(STATE);
        // An absent status reads as 1, the installed state; a non-numeric value makes parseInt
        // throw NumberFormatException.
        return value == null ? 1 : Integer.parseInt(value);
    }

    public String getId() {
        return getString(NAME_ATTR);
    }

    public String getOrgName() {
        return getString(ORG_NAME);
    }

    public String getBucketCount() {
        return getString(BUCKET_COUNT);
    }

    public String getEmail() {
        return getString(EMAIL);
    }

    public String getSharedSecret() {
        return getString(SHARED_SECRET);
    }
    
    public Hashtable getCustomAttributes() {
        // Reads the current attributes, pending changes included, keeping only the first value of
        // each.
        Hashtable result = new Hashtable(CUSTOM_ATTR_SIZE);

        for(Enumeration attrNames = attributes.getIDs(); attrNames.hasMoreElements();) {
            String name = (String)attrNames.nextElement();
            if(!systemAttribute(name)) {
                String value = getString(name);
                // Because keys are lower-cased, two attributes differing only in case collapse
                // into one entry, the later one in enumeration order winning.
                result.put(name.toLowerCase(), value);  // We match case-insensitive
            }
        }
        return result;
    }

    public boolean isLostPwdByMail() {
        // An absent attribute gives false, and so does any value other than "true" in any case.
        return getBoolean(LOSTPWD_BY_MAIL, false);
    }

    public boolean isPwdEditAllowed() {
        return getBoolean(PWD_EDIT_ALLOWED, false);
    }

    public boolean isActive() {
        return getBoolean(IS_ACTIVE, false);
    }

    public boolean isModified() {
        // True from the first recorded change until clearModifications(); removing an absent
        // attribute records nothing and leaves it false.
        return addedAttributes.size() + modifiedAttributes.size() + removedAttributes.size() > 0;
    }

    /**
     * Helper for modifying attributes.
     */
    private void modifyAttribute(String id, boolean value) {
        // Booleans are stored as the strings true and false, which getBoolean reads back.
        modifyAttribute(new BasicAttribute(id, value ? "true" : "false"));
    }

    private void modifyAttribute(String id, int value) {
        modifyAttribute(new BasicAttribute(id, Integer.toString(value)));
    }

    /**
     * Helper for modifying attributes.
     */
    private void modifyAttribute(String id, String value) {
        if(value == null || value.length() == 0) {
            // An empty value removes the attribute
            removeAttribute(id);
        }
        else {
            modifyAttribute(new BasicAttribute(id, value));
        }
    }

    /**
     * Changes an attribute.
     */
    private void modifyAttribute(Attribute attribute) {
        checkForConcurrentModification(attribute.getID());
        // Removing first shows whether the id existed: existing ids become REPLACE items, new ones
        // ADD items. Example: setting erisactive on a tenant read with erisactive=false records a
        // replacement.
        Attribute currentAttribute = attributes.remove(attribute.getID());
        if(currentAttribute == null) {
            attributes.put(attribute);
            addedAttributes.put(attribute);
        }
        else {
            attributes.put(attribute);
            modifiedAttributes.put(attribute);
        }
    }

    /**
     * Removes an attribute.
     */
    private void removeAttribute(String id) {
        checkForConcurrentModification(id);
        // Only present attributes are recorded; the removed Attribute carries its old values into
        // the REMOVE item.
        Attribute attribute = attributes.remove(id);
        if(attribute != null) {
            removedAttributes.put(attribute);
        }
    }

    /**
     * Fails if the attribute already has a pending modification.
     */
    private void checkForConcurrentModification(String id) {
        // Each remove also drops the pending entry it finds, so after the exception that attribute
        // has no pending change left.
        if(addedAttributes.remove(id) != null
            || modifiedAttributes.remove(id) != null
            || removedAttributes.remove(id) != null) {
            throw new ConcurrentModificationException("Concurrent modification to attribute " + id + ".");
        }
    }

    private String getString(String id, String defaultValue) {
        try {
            Attribute attribute = attributes.get(id);
            // Only the first value is returned, cast to String.
            return attribute == null ? defaultValue :
                    (String)attribute.get();
        }
        catch (NamingException e) {
            // Turns a directory failure into an unchecked exception whose message starts with the
            // original exception class in brackets.
            throw new IllegalArgumentException("[" + e.getClass().getName() + "] " + e.getMessage());
        }
    }

    /**
     * Helper for getting values.
     */
    private String getString(String id) {
        return getString(id, null);
    }

    /**
     * Helper for getting values.
     */
    private boolean getBoolean(String id, boolean defaultValue) {
        String value = getString(id, null);
        return value == null ? defaultValue : value.equalsIgnoreCase("true");
    }

}
