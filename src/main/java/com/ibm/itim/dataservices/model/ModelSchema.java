/*
 * Builds schema views for object profiles and LDAP classes. A profile's category is resolved to
 * one or more LDAP class definitions, taken from a per-instance LDAPSchema and merged into a
 * DirectoryObjectSchema. Attribute lists are then trimmed of names marked hidden in property sets
 * loaded through PropertiesManager. getObjectSchemaAttributes finds the profile, builds its schema
 * through the private getObjectProfileSchema overload, and filters the merged attributes; the
 * getClassSchemaAttributes overloads filter a single class and return the rest sorted. Each method
 * except the rethrow helper runs the ModelSchemaEntryExit aspect's before advice on entry and,
 * when the aspect's condition holds, its after-returning advice with the result.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.schema.DirectoryObjectSchema;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ModelSchema {

    /**
     * Per-instance schema source behind every class lookup in this class, so separate ModelSchema
     * objects each hold their own LDAPSchema.
     */
    private LDAPSchema ldapschema = new LDAPSchema();

    final static String CLASSNAME = ModelSchema.class.getName();

    /**
     * Shared trace logger; getObjectSchemaAttributes and the two-argument getClassSchemaAttributes
     * use it to record property-file failures at DEBUG_MIN.
     */
    private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASSNAME);

    /**
     * Gets a list of attributes for an object profile.
     *
     * @param tenantDN
     *            tenantDN
     * @param objProfileName
     *            objProfileName
     * @return java.util.Collection the list of attributes
     * @throws SchemaException
     *             SchemaException
     */
    public Collection getObjectSchemaAttributes(DistinguishedName tenantDN, String objProfileName)
                                                                                                  throws SchemaException {
        // Builds the runtime join point from the static part for this method plus the receiver and
        // arguments, and hands it to the aspect's before advice ahead of any work.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, tenantDN, objProfileName);
        ModelSchemaEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(point);
        String thisMethod = "getObjectSchemaAttributes";

        Collection col = null;

        try {
            Iterator e = null;

            // Get Hidden Attribute 1. Static Hidden Atttribute(in the Property
            // File)
            // 2. Dynamic Hidden Attribute
            // Add those attributes in a hidden attribute table
            ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, objProfileName);
            // Calls the private overload with the already-resolved profile, so the profile is
            // looked up once and its category picks the class definitions.
            DirectoryObjectSchema schema = getObjectProfileSchema(tenantDN, objProfile);

            PropertiesManager pm = PropertiesManager.gInstance();
            // Loads the static hidden-attribute set. Later matching is against the property
            // values, not the keys, so a property only hides an attribute whose name appears on
            // its right-hand side.
            Properties env = pm.getProperties("enrole.hiddenattributes");
            Vector hiddenAttrNames = new Vector();

            Map attrMap = objProfile.getAttributeMap();
            Set attrNames = attrMap.keySet();
            e = attrNames.iterator();
            // Marks an attribute hidden when its profile mapping renames it. For example,
            // "title"→"Title" stays visible because the comparison ignores case, while
            // "title"→"jobTitle" adds "title" to hiddenAttrNames.
            while (e.hasNext()) {
                String attrName = (String) e.next();
                String attrValue = (String) attrMap.get(attrName);
                // If the values of Key and value pair of profile.attr.map are
                // not
                // same, then add them to the list of hidden attributes
                if (!attrName.equalsIgnoreCase(attrValue)) {
                    hiddenAttrNames.add(attrName);
                }
            }

            // Now, remove all the hidden attributes from the list of schema
            // attributes
            Map attrs = schema.getAllAttributes();
            col = attrs.values();

            e = col.iterator();
            while (e.hasNext()) {
                SchemaAttribute schemaAttr = (SchemaAttribute) e.next();
                // An attribute is dropped if its name is any value of the hidden-attributes
                // properties or a renamed profile attribute. Vector.contains compares
                // case-sensitively, so the name must match the map key exactly.
                if (env.containsValue(schemaAttr.getName()) || hiddenAttrNames.contains(schemaAttr.getName())) {
                    // Removes through the iterator, so no ConcurrentModificationException is
                    // raised while walking the collection.
                    e.remove();
                }
            }

            // Copies the remaining attributes into a new Vector, so the caller gets its own list
            // and not the values view of the schema's attribute map.
            col = new Vector(col);
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first.
            // Either way the failure is traced and an empty list is returned, while
            // SchemaException still propagates.
            traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, thisMethod, ex);
            col = new Vector(0);
        } catch (IOException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, thisMethod, ex);
            col = new Vector(0);
        }
        // Runs the after-returning advice with the result only when the aspect's condition test
        // passes; the method returns col either way.
        if (ModelSchemaEntryExit.ajc$if_1430()) ModelSchemaEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(col, ajc$tjp_0);
        return col;
    }

    /**
     * Public entry that takes a profile name, looks the profile up, and repeats the same category
     * rules as the private overload. The Service check here uses the name passed in, not the name
     * stored on the profile.
     */
    public DirectoryObjectSchema getObjectProfileSchema(DistinguishedName tenantDN, String objProfileName)
                                                                                                          throws SchemaException {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, tenantDN, objProfileName);
        ModelSchemaEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(point);
        ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, objProfileName);

        String cat = objProfile.getCategory();

        DirectoryObjectSchema schema;
        // A SystemUser schema is built from three class definitions: the class mapped to
        // SystemUser, the class mapped to Account, and the profile's custom class unless it equals
        // the SystemUser class ignoring case.
        if ((cat).equalsIgnoreCase("SystemUser")) {

            String auxAccountClassName = LDAPSchemaHelper.getEnroleClassByCategory("Account");
            String auxClassName = LDAPSchemaHelper.getEnroleClassByCategory(cat);
            String customClassName = objProfile.getCustomClass();

            schema = new DirectoryObjectSchema();
            // accountCls is fetched in the declaration and cls on the next line; both come from
            // the same LDAPSchema before either is added.
            SchemaClass cls, accountCls = ldapschema.getClassSchema(auxAccountClassName);
            cls = ldapschema.getClassSchema(auxClassName);

            schema.setClassDef(cls);
            schema.setClassDef(accountCls);

            if (!auxClassName.equalsIgnoreCase(customClassName)) {
                cls = ldapschema.getClassSchema(customClassName);
                schema.setClassDef(cls);
            }
        } else {
            if ((cat).equalsIgnoreCase("Service")) {
                SchemaClass cls;
                String auxClass = null;
                String customClass = objProfile.getCustomClass();

                // Only the profile names ITIMService and HostedService (any case) use
                // erServiceItem; every other Service profile uses erRemoteServiceItem. For
                // example, HostedService with custom class erHostedService ends with two
                // definitions, erServiceItem and erHostedService.
                if (objProfileName.equalsIgnoreCase("ITIMService")
                        || objProfileName.equalsIgnoreCase("HostedService")) {
                    auxClass = "erServiceItem";
                } else {
                    auxClass = "erRemoteServiceItem";
                }

                schema = new DirectoryObjectSchema();
                if (auxClass != null) {
                    cls = ldapschema.getClassSchema(auxClass);
                    schema.setClassDef(cls);

                    // The custom class is added only when it differs from the base class, so a
                    // profile whose custom class is the base class itself gets a single
                    // definition.
                    if (!auxClass.equalsIgnoreCase(customClass)) {
                        cls = ldapschema.getClassSchema(customClass);
                        schema.setClassDef(cls);
                    }
                }
            } else {
                // Any other category maps to a class through LDAPSchemaHelper, plus the custom
                // class when it differs. A category with no mapping is passed to getClassSchema as
                // returned.
                SchemaClass cls;
                String auxClassName = LDAPSchemaHelper.getEnroleClassByCategory(cat);
                String customClassName = objProfile.getCustomClass();

                schema = new DirectoryObjectSchema();
                cls = ldapschema.getClassSchema(auxClassName);
                schema.setClassDef(cls);

                if (!auxClassName.equalsIgnoreCase(customClassName)) {
                    cls = ldapschema.getClassSchema(customClassName);
                    schema.setClassDef(cls);
                }
            }
        }
        if (ModelSchemaEntryExit.ajc$if_1430()) ModelSchemaEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(schema, ajc$tjp_1);
        return schema;
    }

    /**
     * Returns the directory object schema for the object profile. The object profile schema
     * includes the class definitions for the structural, auxillary and custom classes associated
     * with the object profile
     *
     * @param tenantDN
     *            tenantDN
     * @param objProfile
     *            the object profile
     * @return directory object schema associated with the object profile
     * @throws SchemaException
     *             if an error occures while retreiving schema for each of the class definitions
     *             associated with the profile.
     */
    private DirectoryObjectSchema getObjectProfileSchema(DistinguishedName tenantDN, ObjectProfile objProfile)
                                                                                                              throws SchemaException {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, tenantDN, objProfile);
        ModelSchemaEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(point);
        String cat = objProfile.getCategory();
        // Unlike the public overload, the Service branch tests the profile's own stored name.
        String objProfileName = objProfile.getName();

        DirectoryObjectSchema schema;
        if ((cat).equalsIgnoreCase("SystemUser")) {

            String auxAccountClassName = LDAPSchemaHelper.getEnroleClassByCategory("Account");
            String auxClassName = LDAPSchemaHelper.getEnroleClassByCategory(cat);
            String customClassName = objProfile.getCustomClass();
            schema = new DirectoryObjectSchema();

            SchemaClass cls, accountCls = ldapschema.getClassSchema(auxAccountClassName);
            cls = ldapschema.getClassSchema(auxClassName);

            schema.setClassDef(cls);
            schema.setClassDef(accountCls);

            if (!auxClassName.equalsIgnoreCase(customClassName)) {
                cls = ldapschema.getClassSchema(customClassName);
                schema.setClassDef(cls);
            }
        } else {
            if ((cat).equalsIgnoreCase("Service")) {
                String auxClass = null;
                String customClass = objProfile.getCustomClass();

                // Same name test as the public overload: ITIMService or HostedService, ignoring
                // case, selects erServiceItem.
                if (objProfileName.equalsIgnoreCase("ITIMService")
                        || objProfileName.equalsIgnoreCase("HostedService")) {
                    auxClass = "erServiceItem";
                } else {
                    auxClass = "erRemoteServiceItem";
                }

                schema = new DirectoryObjectSchema();
                if (auxClass != null) {
                    SchemaClass cls;
                    cls = ldapschema.getClassSchema(auxClass);
                    schema.setClassDef(cls);

                    if (!auxClass.equalsIgnoreCase(customClass)) {
                        cls = ldapschema.getClassSchema(customClass);
                        schema.setClassDef(cls);
                    }
                }
            } else {
                String auxClassName = LDAPSchemaHelper.getEnroleClassByCategory(cat);
                String customClassName = objProfile.getCustomClass();

                schema = new DirectoryObjectSchema();
                SchemaClass cls;
                cls = ldapschema.getClassSchema(auxClassName);
                schema.setClassDef(cls);

                if (!auxClassName.equalsIgnoreCase(customClassName)) {
                    cls = ldapschema.getClassSchema(customClassName);
                    schema.setClassDef(cls);
                }
            }
        }
        if (ModelSchemaEntryExit.ajc$if_1430()) ModelSchemaEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(schema, ajc$tjp_2);
        return schema;
    }

    /**
     * Returns one LDAP class's attributes minus the values in the enrole.hiddenattributes
     * properties, sorted by natural ordering. For example, attributes cn, sn and a hidden one come
     * back as the TreeSet [cn, sn].
     */
    public Collection getClassSchemaAttributes(String className) throws SchemaException {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, className);
        ModelSchemaEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(point);
        Collection col;
        try {
            PropertiesManager pm = PropertiesManager.gInstance();
            // An I/O failure here, before the class lookup, sends control to the catch blocks,
            // which log through SystemLog and return an empty Vector.
            Properties env = pm.getProperties("enrole.hiddenattributes");
            SchemaClass schemaClass = ldapschema.getClassSchema(className);

            Collection attrs = schemaClass.getAttributes();
            Iterator e = attrs.iterator();
            while (e.hasNext()) {
                // Each attribute element is compared with the property values using equals, so an
                // element is removed only when it equals one of those values.
                if (env.containsValue(e.next())) {
                    e.remove();
                }
            }
            if (attrs != null) {
                // TreeSet sorts the remaining elements and drops duplicates, which needs the
                // elements to be mutually comparable.
                TreeSet ts = new TreeSet();
                ts.addAll(attrs);
                col = ts;
            } else {
                col = attrs;
            }
        } catch (FileNotFoundException ex) {
            SystemLog.getInstance().logError(this, ex.getMessage(), ex);
            col = new Vector(0);
        } catch (IOException ex) {
            SystemLog.getInstance().logError(this, ex.getMessage(), ex);
            col = new Vector(0);
        }
        if (ModelSchemaEntryExit.ajc$if_1430()) ModelSchemaEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(col, ajc$tjp_3);
        return col;
    }

    /**
     * Same filtering as the one-argument overload, but the caller names the properties set to
     * apply through propKey. Its two failure cases are logged differently.
     */
    public Collection getClassSchemaAttributes(String className, String propKey) throws SchemaException {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, className, propKey);
        ModelSchemaEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(point);
        String thisMethod = "getClassSchemaAttributes";

        Collection col;
        try {
            PropertiesManager pm = PropertiesManager.gInstance();
            // propKey picks the set of names to hide; a different key hides a different list for
            // the same class.
            Properties env = pm.getProperties(propKey);
            SchemaClass schemaClass = ldapschema.getClassSchema(className);
            Collection attrs = schemaClass.getAttributes();

            Iterator e = attrs.iterator();
            while (e.hasNext()) {
                if (env.containsValue(e.next())) {
                    e.remove();
                }
            }

            if (attrs != null) {
                TreeSet ts = new TreeSet();
                ts.addAll(attrs);
                col = ts;
            } else {
                col = attrs;
            }
        } catch (FileNotFoundException ex) {
            // A missing properties file is only traced at DEBUG_MIN, and the method returns an
            // empty Vector.
            traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, thisMethod, ex);
            col = new Vector(0);
        } catch (IOException ex) {
            // Any other I/O failure is logged as fatal through SystemLog, but the method still
            // returns an empty Vector and does not throw.
            SystemLog.getInstance().logFatal(this, ex.getMessage(), ex);
            col = new Vector(0);
        }
        if (ModelSchemaEntryExit.ajc$if_1430()) ModelSchemaEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(col, ajc$tjp_4);
        return col;
    }

    /**
     * Returns the corresponding Identity Manager class for a given category
     *
     * @param category
     *            category
     * @return String -> Returns the Identity Manager class mapped to the category.
     */
    public String getModelClass(String category) {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, category);
        ModelSchemaEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(point);
        String enroleClassByCategory;
        // Both locals hold the same string; one is passed to the advice and the other is returned.
        String s = enroleClassByCategory = LDAPSchemaHelper.getEnroleClassByCategory(category);
        if (ModelSchemaEntryExit.ajc$if_1430()) ModelSchemaEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(enroleClassByCategory, ajc$tjp_5);
        return s;
    }
    
    /**
     * Static helper that loads a class by name. A missing class is rethrown as
     * NoClassDefFoundError keeping the original message, so callers need not handle a checked
     * exception.
     */
    static Class class$(String className) {
        // There is no receiver here because the method is static, so null is passed for both this
        // and target.
        JoinPoint point = Factory.makeJP(ajc$tjp_6, null, null, className);
        ModelSchemaEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(point);
        Class c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        if (ModelSchemaEntryExit.ajc$if_1430()) ModelSchemaEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(c, ajc$tjp_6);
        return c;
    }
    
    /**
     * Logger field declared on this class for the ModelSchemaEntryExit aspect; the aspect's init
     * call at the end of the static initializer sets it.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$__TRC;
    
    /**
     * Static join point parts, one per advised method, built once in the static initializer and
     * reused by every makeJP call on entry.
     */
    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_0;
    
    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_1;
    
    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_2;
    
    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_3;
    
    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_4;
    
    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_5;
    
    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_6;
    
    static {
        try {
            // The factory is tied to this class's file name and Class object; each makeSJP call
            // below describes one method execution from its signature string.
            org.aspectj.runtime.reflect.Factory jPFactory = new org.aspectj.runtime.reflect.Factory("ModelSchema.java", Class
                    .forName("com.ibm.itim.dataservices.model.ModelSchema"));
            ajc$tjp_0 = jPFactory.makeSJP("method-execution", jPFactory.makeMethodSig(
                    "1-getObjectSchemaAttributes-com.ibm.itim.dataservices.model.ModelSchema-com.ibm.itim.dataservices.model.DistinguishedName:java.lang.String:-tenantDN:objProfileName:-com.ibm.itim.dataservices.schema.SchemaException:-java.util.Collection-"), 66);
            ajc$tjp_1 = jPFactory.makeSJP("method-execution", jPFactory.makeMethodSig(
                    "1-getObjectProfileSchema-com.ibm.itim.dataservices.model.ModelSchema-com.ibm.itim.dataservices.model.DistinguishedName:java.lang.String:-tenantDN:objProfileName:-com.ibm.itim.dataservices.schema.SchemaException:-com.ibm.itim.dataservices.schema.DirectoryObjectSchema-"), 124);
            ajc$tjp_2 = jPFactory.makeSJP("method-execution", jPFactory.makeMethodSig(
                    "2-getObjectProfileSchema-com.ibm.itim.dataservices.model.ModelSchema-com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.dataservices.model.ObjectProfile:-tenantDN:objProfile:-com.ibm.itim.dataservices.schema.SchemaException:-com.ibm.itim.dataservices.schema.DirectoryObjectSchema-"), 187);
            ajc$tjp_3 = jPFactory.makeSJP("method-execution", jPFactory.makeMethodSig(
                    "1-getClassSchemaAttributes-com.ibm.itim.dataservices.model.ModelSchema-java.lang.String:-className:-com.ibm.itim.dataservices.schema.SchemaException:-java.util.Collection-"), 251);
            ajc$tjp_4 = jPFactory.makeSJP("method-execution", jPFactory.makeMethodSig(
                    "1-getClassSchemaAttributes-com.ibm.itim.dataservices.model.ModelSchema-java.lang.String:java.lang.String:-className:propKey:-com.ibm.itim.dataservices.schema.SchemaException:-java.util.Collection-"), 291);
            ajc$tjp_5 = jPFactory.makeSJP("method-execution", jPFactory.makeMethodSig(
                    "1-getModelClass-com.ibm.itim.dataservices.model.ModelSchema-java.lang.String:-category:--java.lang.String-"), 329);
            ajc$tjp_6 = jPFactory.makeSJP("method-execution", jPFactory.makeMethodSig(
                    "8-class$-com.ibm.itim.dataservices.model.ModelSchema-java.lang.String:-x0:--java.lang.Class-"), 47);
            // Lets the aspect set up its logger field on this class after all static parts exist.
            com.ibm.itim.dataservices.model.ModelSchemaEntryExit
                    .ajc$interFieldInit$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$com_ibm_itim_dataservices_model_ModelSchema$__TRC();
        } catch (Throwable th) {
            // Any failure while building the join point parts is rethrown unchanged, so class
            // initialization fails with the original throwable.
            throw rethrow(th);
        }
    }

    // Rethrows the given throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails at runtime and checked
        // throwables pass through. The RuntimeException return type lets callers write throw
        // rethrow(th) so the compiler sees the block end.
        throw (T) thrown;
    }
}
