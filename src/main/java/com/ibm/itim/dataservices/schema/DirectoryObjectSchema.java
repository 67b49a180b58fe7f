/*
 * Keeps a table of schema class definitions keyed by class name and merges their attribute
 * definitions into one map for the whole object. Maps passed in are copied into a new Hashtable,
 * which rejects null keys and values.
 */
package com.ibm.itim.dataservices.schema;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DirectoryObjectSchema implements Serializable {

    protected Hashtable objectDef;

    public DirectoryObjectSchema() {
        objectDef = new Hashtable();
    }

    public DirectoryObjectSchema(Map def) {
        objectDef = new Hashtable(def);
    }

    public Map getObjectDef() {
        return objectDef;
    }

    public SchemaClass getClassDef(String className) {
        return (SchemaClass) objectDef.get(className);
    }

    public Collection getObjectClasses() {
        // Returns the live key set of the table, so removing a name from it also removes that
        // class.
        return objectDef.keySet();
    }

    public Map getAllAttributes() {
        Hashtable attrs = new Hashtable();
        Set keys = objectDef.keySet();
        Iterator ek = keys.iterator();
        while (ek.hasNext()) {
            SchemaClass classDef = (SchemaClass) objectDef.get(ek.next());
            Map classAttrDef = classDef.getAttributeDefinitions();
            Set attrKeys = classAttrDef.keySet();
            Iterator eAttr = attrKeys.iterator();
            while (eAttr.hasNext()) {
                Object attrKey = eAttr.next();
                if (attrs.containsKey(attrKey)) {
                    SchemaAttribute schemaAttr = (SchemaAttribute) attrs.get(attrKey);
                    // When an attribute occurs in several classes, a stored definition that is
                    // required is kept; otherwise the later class's definition replaces it, so
                    // which non-required one wins depends on Hashtable iteration order.
                    if (schemaAttr.isRequired() != true) {
                        attrs.put(attrKey, classAttrDef.get(attrKey));
                    }
                } else {
                    attrs.put(attrKey, classAttrDef.get(attrKey));
                }
            }
        }
        return (attrs);
    }

    public void setClassDef(SchemaClass classDef) {
        // A class whose name matches one already stored replaces it.
        objectDef.put(classDef.getName(), classDef);
    }

    public void removeClass(String className) {
        objectDef.remove(className);
    }

    public void setObjectDef(Map def) {
        objectDef = new Hashtable(def);
    }

}
