// Stand-in for the directory SDK's com.ibm.directory.Entry: one directory entry (DN, object
// classes and attributes), as read from DSML or from a JNDI search result.
package com.ibm.directory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public class Entry implements java.io.Serializable {

    private String dn;

    private Vector objectClasses = new Vector();

    private Vector attributes = new Vector();

    public Entry() {
    }

    public Entry(String dn, Vector objectClasses) {
        this.dn = dn;
        if (objectClasses != null) {
            this.objectClasses.addAll(objectClasses);
        }
    }

    /** The entry of a JNDI search result; its objectclass attribute gives the object classes. */
    public Entry(SearchResult result) throws NamingException {
        String name;
        try {
            name = result.getNameInNamespace();
        } catch (UnsupportedOperationException e) {
            name = result.getName();
        }
        this.dn = name;
        if (result.getAttributes() != null) {
            for (NamingEnumeration e = result.getAttributes().getAll(); e.hasMore();) {
                javax.naming.directory.Attribute attribute = (javax.naming.directory.Attribute) e.next();
                if ("objectclass".equalsIgnoreCase(attribute.getID())) {
                    for (NamingEnumeration v = attribute.getAll(); v.hasMore();) {
                        objectClasses.add(v.next());
                    }
                } else {
                    attributes.add(new Attribute(attribute));
                }
            }
        }
    }

    public String getDN() {
        return dn;
    }

    public void setDN(String dn) {
        this.dn = dn;
    }

    public Collection getObjectClasses() {
        return objectClasses;
    }

    public void addObjectClass(String objectClass) {
        if (!hasObjectClass(objectClass)) {
            objectClasses.add(objectClass);
        }
    }

    /** Replaces the object classes. */
    public void setObjectClasses(Collection newObjectClasses) {
        objectClasses = new Vector(newObjectClasses);
    }

    public void setObjectClass(String objectClass) {
        addObjectClass(objectClass);
    }

    public boolean hasObjectClass(String objectClass) {
        for (Iterator i = objectClasses.iterator(); i.hasNext();) {
            if (String.valueOf(i.next()).equalsIgnoreCase(objectClass)) {
                return true;
            }
        }
        return false;
    }

    /** The attributes (com.ibm.directory.Attribute), object classes excluded. */
    public Collection getAttributes() {
        return attributes;
    }

    /** The named attribute (name case ignored), or null. */
    public Attribute getAttribute(String name) {
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            Attribute attribute = (Attribute) i.next();
            if (attribute.getName() != null && attribute.getName().equalsIgnoreCase(name)) {
                return attribute;
            }
        }
        return null;
    }

    /** Adds the attribute; values of an attribute already present (name case ignored) are added to it. */
    public void addAttribute(Attribute attribute) {
        Attribute existing = getAttribute(attribute.getName());
        if (existing == null) {
            attributes.add(attribute);
        } else {
            existing.getValues().addAll(attribute.getValues());
        }
    }

    public String toString() {
        return "dn: " + dn + " objectclass: " + objectClasses + " " + attributes;
    }
}
