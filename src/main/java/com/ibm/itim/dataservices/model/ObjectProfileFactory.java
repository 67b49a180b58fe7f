/*
 * Creates an object profile entry in the directory and returns it wrapped as an
 * ObjectProfileEntity. The two-argument create unpacks an ObjectProfile and passes its fields to
 * the seven-argument create. That method asks the DIT layout's naming authority for the entry's
 * DN, builds the attribute list including the flattened map, inserts it through LdapDao and closes
 * the connection. Directory failures are logged and turned into ModelCommunicationException or
 * ModelCreationException. Each method calls ObjectProfileFactoryEntryExit on entry and exit, using
 * join point descriptions built once in the static initializer.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 *
 * This factory creates an Object Profile in LDAP and returns it as an
 * ObjectProfileEntity. It throws a ModelCreationException if the object profile
 * could not be created, and a ModelCommunicationException if the LDAP server
 * reported a failure.
 *
 */

public class ObjectProfileFactory {
    /**
     * Per-instance logger used only for exception details in create; entry and exit tracing goes
     * through the static field below instead.
     */
    private PDLogger trace = JLogUtil.getTraceLogger(this);
    /**
     * Static logger slot named for ObjectProfileFactoryEntryExit; nothing in this class assigns
     * it.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$__TRC;
    /**
     * Fixed descriptions of the two-argument create, the seven-argument create and
     * getMapAttribute. Each is paired with a call's target and arguments to form a JoinPoint.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;

    // Join point descriptions used for entry/exit tracing.
    static {
        try {
            // Each description records the method's name, parameter types and names, declared
            // exceptions and return type.
            Factory factory = new Factory("ObjectProfileFactory.java",
                    Class.forName("com.ibm.itim.dataservices.model.ObjectProfileFactory"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.ObjectProfileFactory-com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.dataservices.model.ObjectProfile:-tenantDN:profile:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.ObjectProfileEntity-"),
                    59);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("0-create-com.ibm.itim.dataservices.model.ObjectProfileFactory-com.ibm.itim.dataservices.model.DistinguishedName:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.util.Map:java.lang.String:-tenantDN:category:name:customClass:nameAttr:attrMap:searchAttr:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.ObjectProfileEntity-"),
                    94);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-getMapAttribute-com.ibm.itim.dataservices.model.ObjectProfileFactory-java.util.Map:-mapAttr:--com.ibm.itim.common.AttributeValue-"),
                    149);
            // Sets up the tracing logger only after the join point descriptions exist, so tracing
            // is ready before any method of this class can run.
            ObjectProfileFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileFactory$__TRC();
        } catch (Throwable t) {
            // Any failure is rethrown unchanged. Because it escapes a static initializer, the JVM
            // wraps any non-Error throwable in ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
    }

    /**
     * Overload that takes a value object; it returns whatever the seven-argument create returns.
     */
    public ObjectProfileEntity create(DistinguishedName tenantDN, ObjectProfile objProfile)
            throws ModelCommunicationException, ModelCreationException {
        // trace entry
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, tenantDN, objProfile);
        // Entry advice is called unconditionally before the body, with a join point that carries
        // both arguments for the trace.
        ObjectProfileFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$1$cd102c33(joinPoint);
        // Delegating means the entry is traced twice, once here and once by the inner create. A
        // null objProfile fails here with a NullPointerException before anything is written.
        ObjectProfileEntity entity = create(tenantDN, objProfile.getCategory(), objProfile.getName(),
                objProfile.getCustomClass(), objProfile.getNameAttribute(), objProfile
                        .getAttributeMap(), objProfile.getSearchAttribute());
        // trace exit
        if (ObjectProfileFactoryEntryExit.ajc$if_1280()) {
            // Exit is traced only on a normal return and only when the guard allows it; an
            // exception from the inner create skips it.
            ObjectProfileFactoryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$2$c29bdfb4(entity,
                    ajc$tjp_0);
        }
        return entity;
    }

    /**
     * Creates an Object Profile with the name, category and customClass parameters.
     * The physical context is determined by the DIT layout.
     *
     * @param tenantDN  The DN of the tenant to which the object profile belongs.
     * @param category  Category of the custom entity
     * @param name The name of the custom Entity
     * @param customClass  The class name of the custom entity implementation
     *
     * @return the created Object Profile entity
     * @throws ModelCommunicationException  -- if the LDAP server reports a failure
     * @throws ModelCreationException       -- if the object profile could not be created
     */
    ObjectProfileEntity create(DistinguishedName tenantDN,
                               String category,
                               String name,
                               String customClass,
                               String nameAttr,
                               Map mapAttr,
                               String searchAttr)
            throws ModelCommunicationException, ModelCreationException {
        // trace entry
        Object[] args = {tenantDN, category, name, customClass, nameAttr, mapAttr, searchAttr};
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, args);
        ObjectProfileFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$1$cd102c33(joinPoint);

        // The tenant DN, wrapped as a compound DN, is the logical context under which the new
        // entry is named.
        CompoundDN logicalContext = new CompoundDN(tenantDN);
        DITLayoutManager ldh = DITLayoutManager.getInstance();
        ldh.getLayout().getPhysicalContext(logicalContext, "ObjectProfile");

        AttributeValue profileName =
                new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_NAME, name);
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        // The naming authority combines the profile-name attribute with the logical context, for
        // the ObjectProfile type, to form the DN of the new entry.
        DistinguishedName dn =
                namer.createDN(profileName, logicalContext, "ObjectProfile");
        // A capacity of 8 holds the seven attributes added below without the Vector growing.
        Collection attrList = new Vector(8);
        // Add objectclasses to the attribute list of the Objectprofile

        Collection oc = LDAPSchemaHelper.getClassForAdd("erObjectProfile", true);
        // The object class attribute comes first; its classes come from the schema helper for
        // erObjectProfile.
        attrList.add(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, oc));
        attrList.add(profileName);
        attrList.add(new AttributeValue(
                ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, category));
        attrList.add(new AttributeValue(
                ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, customClass));

        attrList.add(new AttributeValue(
                ObjectProfile.OBJ_PROFILE_ATTR_RDN, nameAttr));
        // The map becomes one multi-valued attribute of key=value strings, so a null map fails
        // here, before the insert.
        attrList.add(getMapAttribute(mapAttr));
        attrList.add(new AttributeValue(
                ObjectProfile.OBJ_PROFILE_ATTR_SEARCH, searchAttr));

        LdapDao ldap = null;
        ObjectProfileEntity objProfEntity;
        try {
            // The connection is created inside the try so that finally can close it. If the
            // constructor itself throws, ldap stays null and close is skipped.
            ldap = new LdapDao();
            // The entry is written before the value objects are built, so an entity exists only
            // once the insert has succeeded.
            ldap.insert(dn.toString(), attrList);
            ObjectProfile newObjProfile =
                    new ObjectProfile(dn, category, name, customClass, nameAttr, mapAttr, searchAttr);
            objProfEntity = new ObjectProfileEntity(newObjProfile);
        } catch (LDAPServerException se) {
            // A server-side failure is reported as a communication problem, using the message id
            // and tokens taken from the root exception.
            trace.exception(Level.DEBUG_MIN, this, "create()", se);
            StandardExceptionParameters sep =
                    new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (InvalidAttributesException iaEx) {
            // InvalidAttributesException is itself a NamingException, so this catch must stay
            // ahead of the general NamingException catch or it would never be reached.
            trace.exception(Level.DEBUG_MIN, this, "create()", iaEx);
            // The tokens for the schema-violation message are the exception's explanation and its
            // root cause.
            Object[] tokens = new Object[] {iaEx.getExplanation(), iaEx.getRootCause()};
            throw new ModelCreationException("standardException.jndiSchemaViolation",
                    tokens);
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, "create()", ne);
            // Any other naming failure becomes a creation error, with message parameters derived
            // from the exception.
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelCreationException(sep.getMessageId(), sep.getTokens());
        } finally {
            try {
                // Close runs on success and on every failure path. A close error is only logged,
                // so it cannot replace the exception already being thrown or the result about to
                // be returned.
                if (ldap != null) {
                    ldap.close();
                }
            } catch (NamingException ex) {
                trace.exception(Level.DEBUG_MIN, this, "create()", ex);
            }
        }
        // trace exit
        if (ObjectProfileFactoryEntryExit.ajc$if_1280()) {
            ObjectProfileFactoryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$2$c29bdfb4(objProfEntity,
                    ajc$tjp_1);
        }
        // This is never null here: each catch above ends by throwing, so reaching this point means
        // the insert and construction succeeded.
        return objProfEntity;
    }

    /**
     * Get AttributeValue for mapAttr, holding one "key=value" string per entry.
     *
     * @param mapAttr map of attribute names to values
     * @return  AttributeValue
     */
    private AttributeValue getMapAttribute(Map mapAttr) {
        // trace entry
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, mapAttr);
        ObjectProfileFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$1$cd102c33(joinPoint);
    	// An empty map yields an attribute with no values.
    	Collection mapAttrKeyValuePairs = new Vector();
    	Collection keys = mapAttr.keySet();
    	Iterator iter = keys.iterator();
    	while (iter.hasNext()) {
    		// Keys and values are cast to String, so a non-String entry throws ClassCastException.
    		// A null value is appended as the text null, so a key a mapped to null gives a=null.
    		String key = (String)iter.next();
    		// For example, a map holding a mapped to b contributes the single value a=b. Pairs
    		// follow the map's iteration order.
    		String keyValuePair = key + "=" + (String)mapAttr.get(key);
            mapAttrKeyValuePairs.add(keyValuePair);
    	}
    	AttributeValue mapAttrValue = new AttributeValue(ObjectProfile.OBJ_PROFILE_ATTR_MAP, mapAttrKeyValuePairs);
        // trace exit
        if (ObjectProfileFactoryEntryExit.ajc$if_1280()) {
            // As in both creates, exit tracing is skipped when the guard returns false.
            ObjectProfileFactoryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileFactoryEntryExit$2$c29bdfb4(mapAttrValue,
                    ajc$tjp_2);
        }
    	return mapAttrValue;
	}

    /**
     * Rethrows any throwable unchanged, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at runtime, so the original throwable, checked
        // or not, leaves unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), so the compiler sees that the path ends there.
        throw (T) thrown;
    }

}
