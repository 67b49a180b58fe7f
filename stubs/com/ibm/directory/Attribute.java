// Stand-in for the directory SDK's com.ibm.directory.Attribute: one named directory attribute with
// its values (in the order given), convertible to a JNDI attribute.
package com.ibm.directory;

import java.util.Collection;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;

public class Attribute implements java.io.Serializable {

    private String name;

    private Vector values = new Vector();

    public Attribute() {
    }

    public Attribute(String name) {
        this.name = name;
    }

    public Attribute(String name, String value) {
        this.name = name;
        values.add(value);
    }

    /** A copy of another attribute (its own list of the same values). */
    public Attribute(Attribute other) {
        this.name = other.name;
        this.values = new Vector(other.values);
    }

    /** The attribute read from a JNDI attribute. */
    public Attribute(javax.naming.directory.Attribute attribute) {
        this.name = attribute.getID();
        try {
            for (NamingEnumeration e = attribute.getAll(); e.hasMore();) {
                values.add(e.next());
            }
        } catch (NamingException e) {
            throw new IllegalArgumentException("Cannot read attribute " + name + ": " + e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection getValues() {
        return values;
    }

    /** The first value, or null when there is none. */
    public Object getSingleValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    /** Replaces the values with this one. */
    public void setValue(Object value) {
        values = new Vector();
        values.add(value);
    }

    public void setValues(Collection newValues) {
        values = newValues == null ? new Vector() : new Vector(newValues);
    }

    /** The attribute as a JNDI attribute. */
    public javax.naming.directory.Attribute getAttribute() {
        BasicAttribute attribute = new BasicAttribute(name);
        for (int i = 0; i < values.size(); i++) {
            attribute.add(values.get(i));
        }
        return attribute;
    }

    public String toString() {
        return name + ": " + values;
    }
}
