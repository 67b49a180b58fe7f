/*
 * Caches an LDAP directory schema read through JNDI: object class definitions, attribute
 * definitions and attribute constraint entries, held in one process-wide instance that is rebuilt
 * once a configurable timeout has passed. getInstance creates the table on first use, which reads
 * every class definition, and calls refresh when the interval has elapsed; refresh clears all
 * three maps and reads the schema again. Class and attribute lookups check the lowercase-keyed
 * maps first and, on a miss, open a new schema context and load the entry under the instance lock.
 * Loading a class merges its MUST and MAY attributes with those of its superior chain, and each
 * attribute gets the constraint whose key matches its NUMERICOID.
 */
package com.ibm.itim.dataservices.schema;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Raw Hashtable, Vector and NamingEnumeration types are used throughout, hence the unchecked
 * suppression; the class and attribute maps are keyed by lowercase names, while the constraint map
 * is keyed by each constraint entry's name value.
 */
@SuppressWarnings({"unchecked"})
class SchemaTable {

    private static final String SCHEMA_KEY = "schema";
    //map. holds SchemaClass instances, not class definitions
    private Hashtable classSchemas = new Hashtable();

    //map. holds SchemaAttribute instances, not attribute definitions
    private Hashtable attributes = new Hashtable();

    //map. holds AttributeConstraint instances
    private Hashtable attributeConstraints = new Hashtable();

    // Created once by getInstance and afterwards refreshed in place rather than replaced, so
    // references callers already hold see the reloaded data.
    private static SchemaTable gInstance = null;

    // 10 * 60 * 1000 = 600000 ms, i.e. ten minutes; stays in effect when the timeout property is
    // absent, unreadable or not a whole number.
    private static final long DEFAULT_INTERVAL = 10 * 60 * 1000;
    // Read from the "enrole" property set; the value counts minutes and is converted to
    // milliseconds in the static initializer.
    private static final String CACHE_TIMEOUT_KEY = "enrole.schema.timeout";
    private static final String CLASS_NAME = "com.ibm.itim.dataservices.schema.SchemaTable";

    //cache refresh interval in milliseconds
    private static long ms_refreshInterval = 0L;

    /**
     * used to hold the time that the cache is first accessed. When the cache
     * is refreshed, this attribute will only contain last refresh time.
     */
    private long ms_lastRefreshTime = 0L;

    static {
        // Assigned before the property is read so that either caught exception below leaves this
        // default in place.
        ms_refreshInterval = DEFAULT_INTERVAL;
        SystemLog log = SystemLog.getInstance();
        try {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            String strTimeout = propertiesManager.getProperty(
                    "enrole", CACHE_TIMEOUT_KEY);
            // The property is in minutes; for example "10" gives 10 * 1000 * 60 = 600000 ms. An
            // absent or non-numeric value throws NumberFormatException, which is caught below so
            // the default interval stays.
            ms_refreshInterval = Long.parseLong(strTimeout) * 1000 * 60;
        } catch (IOException e) {
            log.logWarning(CLASS_NAME,
                    "Error reading property file (Default of 10 minutes being used): "
                    + e.getMessage());
        } catch (NumberFormatException e) {
            log.logWarning(CLASS_NAME,
                    "Invalid schema timeout value (Default of 10 minutes being used): "
                    + e.getMessage());
        }
    }

    // Double-checked creation, followed by a staleness check against the shared timestamp. With
    // the default interval, an instance created at t=0 is refreshed by the first call at or after
    // t=600000. A configured value of "0" gives an interval of 0, so now - last >= 0 holds and
    // every call refreshes. If the constructor throws, gInstance stays null and the
    // SchemaException reaches the caller.
    public static SchemaTable getInstance() throws SchemaException {
        long now = System.currentTimeMillis();
        if (gInstance == null) {
            synchronized (SchemaTable.class) {
                if (gInstance == null) {
                    gInstance = new SchemaTable();
                    // The constructor has already read the full schema, so the clock starts at
                    // creation time.
                    gInstance.setLastRefreshTime(now);
                }
            }
        }

        // Read outside the lock as a cheap test; the condition is checked again inside the lock
        // before any refresh happens.
        long lastRefreshTime = gInstance.getLastRefreshTime();
        if ((now - lastRefreshTime) >= ms_refreshInterval) {
            synchronized (SchemaTable.class) {
                if ((now - gInstance.getLastRefreshTime()) >= ms_refreshInterval) {
                    // The timestamp is advanced before refresh runs, so another thread that was
                    // waiting on the lock fails the recheck and does not refresh a second time.
                    gInstance.setLastRefreshTime(now);
                    gInstance.refresh();
                }
            }
        }

        return gInstance;
    }

    // Reads the entire schema eagerly, so creating an instance needs a reachable directory and
    // costs one read per class definition.
    private SchemaTable() throws SchemaException {
        SystemLog.getInstance().logDebug(this, "SchemaTable Constructor!!!");
        readSchema();
    }

    // Opens its own initial context from the LDAP configuration, loads constraints, then loads
    // every listed class by its lowercase name. Both contexts are closed in finally, and errors
    // raised while closing are ignored.
    private void readSchema() throws SchemaException {
        InitialDirContext initialContext = null;
        DirContext schema = null;

        try {
            initialContext = new InitialDirContext(
                    (Hashtable) LdapConfig.getEnvironment());
            if (initialContext == null) {
                throw new SchemaException("Fail to create initial context");
            }
            schema = initialContext.getSchema("");
            // Constraints must be loaded before any class, because getAttributeDefinition looks
            // them up while class attributes are built; without them, attributes would be cached
            // without their constraints.
            loadAttributeContraints(initialContext);
            NamingEnumeration ne = schema.list("ClassDefinition");
            while (ne.hasMore()) {
                NameClassPair nameClass = (NameClassPair) ne.next();
                String className = nameClass.getName();
                loadSchemaClass(schema, className.toLowerCase());
            }
        } catch (CommunicationException e) {
            SystemLog.getInstance().logWarning(this, "Server Connection Error");
            throw new SchemaException(
                    "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", e);
        } catch (NamingException e) {
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS",
                    e);
        } finally {
            try {
                if (schema != null) {
                    schema.close();
                }
                if (initialContext != null) {
                    initialContext.close();
                }
            } catch (NamingException ne) {
            }
        }
    }

    private String printTable(Hashtable table) {
        StringBuffer sb = new StringBuffer();
        sb.append("Total=" + table.size());
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            sb.append("\n" + table.get(key));
        }
        return sb.toString();
    }

    // Read and written by getInstance to decide when the cache is stale.
    public long getLastRefreshTime() {
        return ms_lastRefreshTime;
    }

    public void setLastRefreshTime(long time) {
        ms_lastRefreshTime = time;
    }

    // Other threads that look up a class or attribute while the maps are empty fall back to
    // on-demand loading. If readSchema throws, the maps stay partly filled and later misses load
    // entries one at a time.
    public void refresh() throws SchemaException {
        SystemLog.getInstance().logInformation(this, "Refreshing schema cache...");
        classSchemas.clear();
        attributes.clear();
        attributeConstraints.clear();
        readSchema();
    }

    // Null or blank names throw InvalidParameterException, which is unchecked. Names are matched
    // case-insensitively through their lowercase form. Because loadSchemaClass skips "top" without
    // storing it, a request for "top" returns null. Only CommunicationException is wrapped; other
    // NamingExceptions from loading propagate unchanged.
    public SchemaClass getSchemaClass(String className) throws SchemaException,
            NamingException {
        SystemLog.getInstance().logDebug(this, "Getting Schema Class...: " + className);
        SchemaClass sc = null;
        if (className == null || className.trim().length() == 0) {
            throw new InvalidParameterException(
                    "Invalid class name");
        }

        String clsName = className.toLowerCase();
        if (classSchemas.containsKey(clsName)) {
            sc = (SchemaClass) classSchemas.get(clsName);
        } else {
            DirContext schema = null;
            try {
                SystemLog.getInstance().logDebug(this, "CLASS NOT FOUND IN CACHE..: " + clsName);
                // The lock on this, together with the recheck, makes concurrent misses on the same
                // name load the class once; cache hits never take the lock.
                synchronized (this) {
                    if (!classSchemas.containsKey(clsName)) {
                        // The caller owns the returned schema context, and it is closed in the
                        // finally block below.
                        schema = getSchemaCtx();
                        loadSchemaClass(schema, clsName);
                        sc = (SchemaClass) classSchemas.get(clsName);
                    } else {
                        //another thread has loaded the class while we are waiting for the lock
                        sc = (SchemaClass) classSchemas.get(clsName);
                    }
                }
            } catch (CommunicationException nef) {
                SystemLog.getInstance().logWarning(this, "Server Connection Error!! Class Name: " + clsName);
                throw new SchemaException("com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", nef);
            } finally {
                try {
                    if (schema != null) {
                        schema.close();
                    }
                } catch (NamingException ne) {
                }
            }
        }
        return sc;
    }

    // Returns the class name exactly as passed, then each superior named by SUP, as stored,
    // walking upward until the superior is null, empty or "top". For a chain inetOrgPerson ->
    // organizationalPerson -> person -> top the result is [inetOrgPerson, organizationalPerson,
    // person]. Each step goes through getSchemaClass, so superiors not yet cached are loaded and
    // cached.
    public Collection getParentClasses(String className)
            throws SchemaException, NamingException {
        SystemLog.getInstance().logDebug(this, "Getting Parent Classes: " + className);
        Vector parentClasses = new Vector(6);
        parentClasses.add(className); //add the class itself
        SchemaClass sClass = getSchemaClass(className);

        String supClass = sClass.getSuperior();
        while (supClass != null && !supClass.equalsIgnoreCase("top")
                && supClass.length() != 0) {
            parentClasses.add(supClass);
            sClass = getSchemaClass(supClass);
            supClass = sClass.getSuperior();
        }

        return parentClasses;
    }

    // Finds direct subclasses only, meaning classes whose superior equals className ignoring case,
    // and only among classes already cached; it returns their lowercase keys. Results depend on
    // what readSchema or earlier lookups have loaded.
    public Collection getInheritedClasses(String className)
            throws SchemaException, NamingException {

        Vector subClasses = new Vector(5);

        Enumeration keys = classSchemas.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key != null) {
                SchemaClass schemaClass = (SchemaClass) classSchemas.get(key);

                if (schemaClass != null) {
                    if (className != null
                            && className.equalsIgnoreCase(schemaClass.getSuperior())) {
                        subClasses.add(key);
                    }
                }
            }
        }

        return subClasses;
    }

    // Same caching pattern as getSchemaClass. A miss fetches the definition with the required flag
    // set to false, caches it and returns from inside the lock, so the final return is reached
    // only on a cache hit. Every entry stored in the shared attribute map carries required=false;
    // required-ness is recorded only in the per-class attribute maps.
    public SchemaAttribute getSchemaAttribute(String attributeName)
            throws SchemaException, NamingException {
        SystemLog.getInstance().logDebug(this,
                "Getting Schema Attribute: " + attributeName);
        SchemaAttribute attribute = null;

        if (attributeName == null || attributeName.trim().length() == 0) {
            throw new InvalidParameterException(
                    "Invalid attribute name");
        }

        String attrName = attributeName.toLowerCase();
        if (attributes.containsKey(attrName)) {
            attribute = (SchemaAttribute) attributes.get(attrName);
        } else {
            SystemLog.getInstance().logDebug(this, "ATTRIBUTE NOT FOUND IN CACHE...: " + attrName);
            DirContext schema = null;
            try {
                synchronized (this) {
                    if (!attributes.containsKey(attrName)) {

                        schema = getSchemaCtx();
                        SchemaAttribute schemaAttr = getAttributeDefinition(schema, attrName, false);
                        attributes.put(attrName, schemaAttr);
                        return schemaAttr;
                    } else {
                        //another thread has loaded the attribute while we are waiting for the lock
                        return (SchemaAttribute) attributes.get(attrName);
                    }
                }
            } catch (CommunicationException nef) {
                SystemLog.getInstance().logWarning(this, "Server Connection Error!! Attribute Name: " + attributeName);
                throw new SchemaException("com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", nef);
            } finally {
                try {
                    if (schema != null) {
                        schema.close();
                    }
                } catch (NamingException ne) {
                }

            }
        }

        return attribute;
    }

    // Unlike the other lookups, this reads the directory on every call and uses no cache. Names
    // are returned as the server lists them, not lowercased.
    public Collection getClassNames() throws SchemaException, NamingException {
        InitialDirContext initialContext = null;
        DirContext schema = null;
        try {
            initialContext = new InitialDirContext(
                    (Hashtable) LdapConfig.getEnvironment());
            if (initialContext == null) {
                throw new SchemaException("Fail to create initial context");
            }

            schema = initialContext.getSchema("");
            if (schema == null) {
                throw new SchemaException("SCHEMA IS NULL");
            }

            NamingEnumeration ne = schema.list("ClassDefinition");
            Vector v = new Vector(50);
            while (ne.hasMore()) {
                NameClassPair nameClass = (NameClassPair) ne.next();
                v.add(nameClass.getName());
            }
            ne.close();
            return v;
        } catch (CommunicationException e) {
            SystemLog.getInstance().logWarning(this, "Server Connection Error");
            throw new SchemaException(
                    "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", e);
        } catch (NamingException e) {
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS",
                    e);
        } finally {
            try {
                if (schema != null) {
                    schema.close();
                }
                if (initialContext != null) {
                    initialContext.close();
                }
            } catch (NamingException ne) {
            }
        }
    }

    private void loadSchemaAttribute(DirContext schema, String attrName)
            throws NamingException {
        SystemLog.getInstance().logDebug(this,
                "Loading Schema Attribute: " + attrName);
        SchemaAttribute schemaAttr = getAttributeDefinition(schema,
                attrName.toLowerCase(), false);
        synchronized (attributes) {
            attributes.put(attrName.toLowerCase(), schemaAttr);
        }
    }

    // Collects the superior chain by following the first SUP value of each definition, lowercased,
    // until SUP is missing or "top". The class's own attributes are merged first and each
    // superior's after, so when an attribute name appears in both, the superior's entry and its
    // required flag replace the class's. Only the requested class is stored; superiors are not put
    // into the class map here.
    private void loadSchemaClass(DirContext schema, String className)
            throws NamingException, CommunicationException {

        // "top" is never loaded or cached, so its attributes never enter any merged class.
        if (className.equalsIgnoreCase("top")) {
            return;
        }

        String clsName = className.toLowerCase();
        // Each class is loaded at most once per cache lifetime; refresh clears the maps first,
        // so every class is read again on refresh.
        if (classSchemas.containsKey(clsName)) {
            return;
        }

        SystemLog.getInstance().logDebug(this, "Loading Schema Class...: " + className);

        SchemaClass schemaClass = null;
        HashMap attrs = new HashMap();
        ArrayList classes = new ArrayList(5);
        //get the superior class
        String parentClass = "";
        Attributes p_attrs = schema.getAttributes("ClassDefinition/" + clsName);
        Attribute attr = null;
        while (true) {
            attr = p_attrs.get("SUP");
            if (attr == null) {
                break;
            } else {
                parentClass = (String) attr.get();
                parentClass = parentClass.toLowerCase();
                if (parentClass.equals("top")) {
                    break;
                } else {
                    classes.add(parentClass);
                    p_attrs = schema.getAttributes("ClassDefinition/" + parentClass);
                }
            }
        }

        if (classes.size() == 0) {
            schemaClass = getClassDefinition(schema, className);
        } else {
            //compose must and may attributes schema for the class, and store it in to the hashtable
            schemaClass = getClassDefinition(schema, className);
            attrs.putAll(schemaClass.getAttributeDefinitions());

            Iterator e = classes.iterator();
            String cls = "";
            while (e.hasNext()) {
                cls = (String) e.next();
                if (!cls.equals(clsName)) {
                    SchemaClass sClass = getClassDefinition(schema, cls);
                    attrs.putAll(sClass.getAttributeDefinitions());
                }
            }
            // The merged class keeps the class's own type and direct superior; only its attribute
            // map is combined.
            schemaClass = new SchemaClass(className, schemaClass.getType(), schemaClass.getSuperior(), attrs);
        }
        synchronized (classSchemas) {
            classSchemas.put(clsName, schemaClass);
        }
    }

    // Reads the ClassDefinition entry for the name and hands its attributes to the three-argument
    // overload.
    private SchemaClass getClassDefinition(DirContext schema, String className)
            throws CommunicationException, NamingException {

        Attributes attrs = schema.getAttributes("ClassDefinition/" + className);
        return getClassDefinition(schema, className, attrs);

    }

    // The initial context is closed in finally while the schema context obtained from it is
    // returned; the caller must close that schema context.
    private DirContext getSchemaCtx() throws NamingException {
        SystemLog.getInstance().logDebug(this, "Getting New Schema Context.... ");
        InitialDirContext initialContext = null;
        try {
            initialContext = new InitialDirContext(
                    (Hashtable) LdapConfig.getEnvironment());
            return initialContext.getSchema("");
        } finally {
            try {
                if (initialContext != null) {
                    initialContext.close();
                }
            } catch (NamingException ne) {
            }
        }
    }

    // MUST attributes already in the shared map are copied with required=true. Uncached ones are
    // fetched as required, and the shared map receives a copy with required=false. MAY attributes
    // are put after MUST ones, so an attribute listed in both ends up with its MAY entry. Type is
    // the first of STRUCTURAL, AUXILIARY or ABSTRACT that is present, otherwise "". The superior
    // is the first SUP value, otherwise "".
    private SchemaClass getClassDefinition(DirContext schema, String className,
            Attributes attrs) throws NamingException {
        Attribute attr = null;
        Hashtable attributeSchemas = new Hashtable();

        SchemaAttribute attrSchema = null;
        attr = attrs.get("MUST");
        if (attr != null) {
            String attrName = "";
            NamingEnumeration ne = attr.getAll();
            while (ne.hasMore()) {
                attrName = (String) ne.next();
                attrName = attrName.toLowerCase();

                attrSchema = (SchemaAttribute) attributes.get(attrName);
                if (attrSchema == null) {
                    attrSchema = getAttributeDefinition(schema, attrName, true);
                    attributeSchemas.put(attrName, attrSchema);

                    synchronized (attributes) {
                        attributes.put(attrName, copyAttributeSchema(attrSchema, false));
                    }
                } else {
                    attrSchema = copyAttributeSchema(attrSchema, true);
                    attributeSchemas.put(attrName, attrSchema);
                }
            }
        }

        //"l" (Locality) is treated as required for the residentialPerson class
        boolean isResidentialPersonClass = false;

        // The comparison is case-sensitive; the shown callers pass lowercase class names.
        if (className.equals("residentialperson")) {
            isResidentialPersonClass = true;
        }

        attr = attrs.get("MAY");
        if (attr != null) {
            String attrName = "";
            NamingEnumeration ne = attr.getAll();

            // For this class every MAY attribute is fetched from the directory again, even when
            // cached, and "l" is marked required in the class while the shared map gets a
            // non-required copy.
            if (isResidentialPersonClass) {
                while (ne.hasMore()) {
                    attrName = (String) ne.next();
                    attrName = attrName.toLowerCase();

                    if (attrName.equals("l")) {
                        attrSchema = getAttributeDefinition(schema, attrName, true);
                        synchronized (attributes) {
                            attributes.put(attrName, copyAttributeSchema(attrSchema, false));
                        }
                    } else {
                        attrSchema = getAttributeDefinition(schema, attrName, false);
                        synchronized (attributes) {
                            attributes.put(attrName, attrSchema);
                        }
                    }
                    attributeSchemas.put(attrName, attrSchema);
                }

            } else {
                while (ne.hasMore()) {
                    attrName = (String) ne.next();
                    attrName = attrName.toLowerCase();

                    attrSchema = (SchemaAttribute) attributes.get(attrName);
                    if (attrSchema == null) {
                        attrSchema = getAttributeDefinition(schema, attrName, false);
                        synchronized (attributes) {
                            attributes.put(attrName, attrSchema);
                        }
                    }
                    attributeSchemas.put(attrName, attrSchema);
                }
            }
        }

        //get class type
        String type = "";
        if (attrs.get("STRUCTURAL") != null) {
            type = "structural";
        } else if (attrs.get("AUXILIARY") != null) {
            type = "auxiliary";
        } else if (attrs.get("ABSTRACT") != null) {
            type = "abstract";
        }
        //get superior class
        String supClass = "";
        attr = attrs.get("SUP");
        if (attr != null) {
            supClass = (String) attr.get();
        }
        return new SchemaClass(className, type, supClass, attributeSchemas);
    }

    // Copies name, syntax, single-valued flag, constraint and equality unchanged and sets only the
    // required flag.
    private SchemaAttribute copyAttributeSchema(SchemaAttribute attrSchema, boolean isRequired) {
        return new SchemaAttribute(
                attrSchema.getName(),
                attrSchema.getSyntax(),
                attrSchema.isSingleValued(),
                isRequired,
                attrSchema.getConstraint(),
                attrSchema.getEquality());
    }

    // Looks up the definition by name; on NameNotFoundException it searches for a definition whose
    // NAME matches, treating the requested name as an alias. If there are no matches, the original
    // exception is rethrown. The result keeps the requested name even when an alias matched. The
    // syntax comes from SYNTAX or, if that is absent, from walking the SUP chain. SINGLE-VALUE
    // counts only when its value is "true" ignoring case, and EQUALITY defaults to "".
    private SchemaAttribute getAttributeDefinition(DirContext schema,
            String attrName, boolean isRequired) throws NamingException {
        Attributes attrs = null;
        Attribute attr = null;
        AttributeConstraint attrConstraint = null;

        try {
            SystemLog.getInstance().logDebug(this,
                    "Getting definition of attribute:" + attrName);
            attrs = schema.getAttributes("AttributeDefinition/" + attrName);
        } catch (NameNotFoundException nnfe) {
            SystemLog.getInstance().logDebug(this,
                    "Searching for alias attribute:" + attrName);
            // try to find attribute as alias
            SearchControls cons = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);
            // The name is passed as a filter argument for {0} rather than concatenated, so JNDI
            // encodes any filter special characters it contains; only the first match is used.
            NamingEnumeration ne = schema.search("AttributeDefinition", "(name={0})", new Object[] {attrName}, cons);
            if (ne.hasMore()) {
                SearchResult sr = (SearchResult) ne.next();
                SystemLog.getInstance().logDebug(this, attrName + " is an alias of " + sr.getName());
                attrs = sr.getAttributes();
            } else {
                throw nnfe; // attribute alias does not exist
            }
        }

        attr = attrs.get("NUMERICOID");
        // The constraint key is built as ATTRIBUTE_CONSTRAINT_ATTR_OID + "=" + OID value, so a
        // constraint applies only when its stored name equals exactly that string.
        if (attr != null && attributeConstraints.containsKey(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_OID + "=" + attr.get())) {
            attrConstraint = (AttributeConstraint) attributeConstraints.get(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_OID + "=" + attr.get());
        }

        //get the attribute syntax oid
        String syntaxOid = "";
        attr = attrs.get("SYNTAX");
        if (attr != null) {
            syntaxOid = (String) attr.get();
        } else {
            Attribute pOID = attrs.get("SUP");
            String parentOID = (String) pOID.get();
            syntaxOid = getParentSyntax(schema, parentOID);
        }
        //get the attribute type
        boolean singleValue = false;
        attr = attrs.get("SINGLE-VALUE");
        if (attr != null) {
            String value = (String) attr.get();
            if (value.equalsIgnoreCase("true")) {
                singleValue = true;
            }
        }
        // get attribute equality
        String equality = "";
        attr = attrs.get("EQUALITY");
        if (attr != null) {
            equality = (String) attr.get();
        }

        return new SchemaAttribute(attrName, syntaxOid, singleValue,
                isRequired, attrConstraint,equality);
    }

    // Searches the constraint container with default SearchControls, which cover one level below
    // it, for entries of the constraint object class. Each entry is wrapped in an LDAPObject to
    // read its values. A missing name or type becomes "", missing value lists become empty
    // Vectors, and a missing read-only flag becomes false. Entries sharing a name overwrite each
    // other, so the last one returned wins.
    private void loadAttributeContraints(DirContext initialContext)
            throws SchemaException {
        try {
            SearchControls srchCtrl = new SearchControls();
            srchCtrl.setDerefLinkFlag(false);
            NamingEnumeration ne = initialContext.search(LdapMapping.ATTRIBUTE_CONSTRAINT_SUFFIX,
                    "(objectclass=" + AttributeConstraint.ATTRIBUTE_CONSTRAINT_ENROLE_CLASS + ")", srchCtrl);
            AttributeValue value = null;
            while (ne.hasMore()) {
                SearchResult sr = (SearchResult) ne.next();
                String rdn = sr.getName();
                Attributes attributes = sr.getAttributes();
                Collection erAttributes = LdapUtil.getObjectAttributes(attributes);
                LDAPObject ldapObject = new LDAPObject(LdapMapping.ATTRIBUTE_CONSTRAINT_SUFFIX, rdn, erAttributes);
                value = ldapObject.getAttribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_NAME);
                String name = (value == null) ? "" : value.getString();

                value = ldapObject.getAttribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_TYPE);
                String dataType = (value == null) ? "" : value.getString();
                value = ldapObject.getAttribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_DEFAULT_VALUES);
                Collection defaultValues = (value == null) ? new Vector(0) : value.getValues();
                value = ldapObject.getAttribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_CUSTOM_CONSTRAINT);
                Collection customConstraint = (value == null) ? new Vector(0) : value.getValues();
                value = ldapObject.getAttribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_IS_READONLY);
                boolean isReadOnly = (value == null) ? false : value.getBoolean();
                synchronized (attributeConstraints) {
                	attributeConstraints.put(name, new AttributeConstraint(name, dataType, defaultValues, customConstraint, isReadOnly));
                }
            }

        } catch (CommunicationException e) {
            throw new SchemaException(
                    "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", e);
        } catch (NamingException e) {
            throw new SchemaException("com.ibm.itim.dataservices.JNDI_ACCESS",
                    e);
        }
    }

    // Each step searches for a definition whose NUMERICOID or NAME equals the current OID. For
    // example, if A has SUP B, B has no SYNTAX but SUP C, and C has SYNTAX S, the first pass (oid
    // B) moves to C and the second pass finds S and stops. When several definitions match, any
    // SYNTAX found is kept and the last result's SUP decides the next step.
    private String getParentSyntax(DirContext schema, String parentOID)
            throws NamingException {
        String syntaxOid = null;
        SearchControls searchControls =
                SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);
        String oid = parentOID;
        // Follows SUP links (by OID or name) until a SYNTAX is found, the chain ends, or no
        // definition matches; returns null in the last two cases.
        while ((syntaxOid == null) && (oid != null)) {
            // The OID is concatenated into the filter unescaped, so it has to be a plain OID or
            // attribute name.
            String filter = "(|(NUMERICOID=" + oid + ")(NAME=" + oid + "))";
            // search for attribute definition with desired NUMERICOID
            NamingEnumeration ne =
                    schema.search("AttributeDefinition", filter, searchControls);
            boolean found = false;
            while ((ne != null) && (ne.hasMore())) {
                found = true;
                SearchResult searchResult = (SearchResult) ne.next();
                Attributes attributes = searchResult.getAttributes();
                // get the SYNTAX attribute value, if it exists
                Attribute attribute = attributes.get("SYNTAX");
                if (attribute != null) {
                    syntaxOid = (String) attribute.get();
                }
                // get the SUP (superior/parent) attribute, if it exists
                attribute = attributes.get("SUP");
                if (attribute != null) {
                    oid = (String) attribute.get();
                } else {
                    oid = null;
                }
            }
            // no definition with this OID, stop walking up
            if (!found) {
                oid = null;
            }
        }
        return syntaxOid;
    }

}
