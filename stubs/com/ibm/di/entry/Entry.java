// Stand-in for the integration engine's com.ibm.di.entry.Entry: the data an assembly line works
// on, named attributes (com.ibm.di.entry.Attribute, in the order set; names compared without case)
// plus named properties.
package com.ibm.di.entry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Entry implements java.io.Serializable {

    private final Map attributes = new LinkedHashMap();
    private final Map properties = new LinkedHashMap();

    public Attribute getAttribute(String name) {
        return (Attribute) attributes.get(name.toLowerCase());
    }

    public String[] getAttributeNames() {
        String[] names = new String[attributes.size()];
        int i = 0;
        for (Iterator it = attributes.values().iterator(); it.hasNext();) {
            names[i++] = ((Attribute) it.next()).getName();
        }
        return names;
    }

    /** Sets (replaces) the attribute of that name. */
    public void setAttribute(Attribute attribute) {
        attributes.put(attribute.getName().toLowerCase(), attribute);
    }

    public void set(Attribute attribute) {
        setAttribute(attribute);
    }

    /** Sets the named attribute to this single value. */
    public void setAttribute(String name, Object value) {
        Attribute attribute = new Attribute(name);
        attribute.setValue(value);
        setAttribute(attribute);
    }

    public void removeAllAttributes() {
        attributes.clear();
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public String[] getPropertyNames() {
        return (String[]) properties.keySet().toArray(new String[properties.size()]);
    }

    public String toString() {
        return "Entry " + attributes.values() + " " + properties;
    }
}
