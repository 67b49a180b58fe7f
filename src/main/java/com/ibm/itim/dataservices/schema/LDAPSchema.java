package com.ibm.itim.dataservices.schema;

import java.util.Collection;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Read access to the directory schema: object class and attribute type definitions, served
 * from the shared, periodically refreshed SchemaTable cache, which is read on first use.
 */
public class LDAPSchema {

    /**
     * Returns the definition of an object class, with the MUST and MAY attributes of all its
     * superior classes merged in.
     */
    public SchemaClass getClassSchema(String className) throws SchemaException {
        SchemaClass schemaClass = null;
        try {
            // NameNotFoundException is a NamingException and must be caught first; swapping the
            // clauses does not compile.
            schemaClass = SchemaTable.getInstance().getSchemaClass(className);
        } catch (NameNotFoundException e) {
            throw new SchemaEntryNotFoundException(className, e);
        } catch (NamingException e) {
            // The message id is resolved to text by ITIMException.
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS", e);
        }
        // A null result counts as not found too, but with no cause attached.
        if (schemaClass == null) {
            throw new SchemaEntryNotFoundException(className);
        }
        return schemaClass;
    }

    /**
     * Returns the definition of an attribute type, looked up by name or alias.
     */
    public SchemaAttribute getAttributeSchema(String attributeName) throws SchemaException {
        SchemaAttribute schemaAttr = null;
        try {
            schemaAttr = SchemaTable.getInstance().getSchemaAttribute(attributeName);
        } catch (NameNotFoundException e) {
            throw new SchemaEntryNotFoundException(attributeName, e);
        } catch (NamingException e) {
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS", e);
        }
        if (schemaAttr == null) {
            throw new SchemaEntryNotFoundException(attributeName);
        }
        return schemaAttr;
    }

    /**
     * Returns the names of all attributes, required and optional, of an object class.
     */
    public Collection getClassSchemaAttributes(String className) throws SchemaException {
        // These are the lower-case map keys, not the names as the schema spells them.
        return getClassSchema(className).getAttributes();
    }

    /**
     * Returns the class itself followed by its superior classes, up to but not including "top".
     */
    public Collection getParentClasses(String className) throws SchemaException {
        // Unlike getClassSchema, an unknown name is not told apart: every NamingException becomes
        // the JNDI access error.
        try {
            return SchemaTable.getInstance().getParentClasses(className);
        } catch (NamingException e) {
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS", e);
        }
    }

    /**
     * Returns the names of the classes whose direct superior is the given class.
     */
    public Collection getInheritedClasses(String className) throws SchemaException {
        try {
            return SchemaTable.getInstance().getInheritedClasses(className);
        } catch (NamingException e) {
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS", e);
        }
    }

    /**
     * Returns the names of all object classes defined in the directory schema.
     */
    public Collection getClassNames() throws SchemaException {
        try {
            return SchemaTable.getInstance().getClassNames();
        } catch (NamingException e) {
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS", e);
        }
    }
}
