package com.ibm.itim.dataservices.ldap;

import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * A basic representation of LDAP Search parameters Specifies maximum number of entries to return, number of levels and a only return a limited set of the attributes. Default is 0 for size limit (no
 * size limit) and ONE_LEVEL for scope. Scope may be set to OBJECT_SCOPE (retrieve attributes Only from object referred by starting search DN), ONE_LEVEL_SCOPE (retrieve attributes only for objects
 * on the level directly below the starting search DN), or SUBTREE_SCOPE (retrieve attributes from all objects subordinated to the starting search DN). The search may be restricted to a portion of the
 * attributes of an object. If the attributes vector is empty, attributes of objects are returned. Otherwise, attributes in the vector are retrieved.
 */
public class LDAPParameters implements Serializable
{
    /** Scope for accessing an object entry. */
    public static int OBJECT_SCOPE = 0x00;

    /** Scope for accessing one level of objects in the tree. */
    public static int ONELEVEL_SCOPE = 0x01;

    /** Scope for accessing object at all levels of the tree. */
    public static int SUBTREE_SCOPE = 0x02;

    /** The upper limit of number of entries to return; default is 0. */
    private long sizeLimit;

    /** Whether the search scope is OBJECT, ONE LEVEL, or SUBTREE */
    private int scope = ONELEVEL_SCOPE;

    /** The name of the attributes an entry may have. */
    private Vector attributes = new Vector();

    /** Tracing and logging services. */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$__TRC;

    /** Join point descriptors passed to the tracing aspect. */
    private static final JoinPoint.StaticPart getSizeLimitJoinPoint;
    /**
     * Built once in the static initializer; each method reuses its part to create a per-call
     * JoinPoint for the tracing aspect.
     */
    private static final JoinPoint.StaticPart setSizeLimitJoinPoint;
    private static final JoinPoint.StaticPart getScopeJoinPoint;
    private static final JoinPoint.StaticPart setScopeJoinPoint;
    private static final JoinPoint.StaticPart getAttributesJoinPoint;
    private static final JoinPoint.StaticPart setAttributesJoinPoint;

    static
    {
        try
        {
            // The trailing numbers passed to makeSJP are source line positions recorded in the
            // signature for trace output.
            Factory factory = new Factory("LDAPParameters.java", Class.forName("com.ibm.itim.dataservices.ldap.LDAPParameters"));
            getSizeLimitJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getSizeLimit-com.ibm.itim.dataservices.ldap.LDAPParameters----long-"), 66);
            setSizeLimitJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-setSizeLimit-com.ibm.itim.dataservices.ldap.LDAPParameters-long:-sizeLimit:--void-"), 71);
            getScopeJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getScope-com.ibm.itim.dataservices.ldap.LDAPParameters----int-"), 76);
            setScopeJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-setScope-com.ibm.itim.dataservices.ldap.LDAPParameters-int:-scope:--void-"), 81);
            getAttributesJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getAttributes-com.ibm.itim.dataservices.ldap.LDAPParameters----java.util.Collection-"), 86);
            setAttributesJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-setAttributes-com.ibm.itim.dataservices.ldap.LDAPParameters-java.util.Collection:-attributes:--void-"), 91);
            // Must follow the join point setup and run before any instance method, since the
            // advice dereferences the trace logger.
            LDAPParametersEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC();
        }
        catch(Throwable e)
        {
            // Rethrows the original throwable without wrapping, so a failure here surfaces as an
            // initialization error of this class.
            throw rethrow(e);
        }
    }

    /**
     * Returns the upper limit of number of entries to return.
     * 
     * @return The upper limit of the number of entries to return from a search operation
     */
    public long getSizeLimit()
    {
        // The JoinPoint is built and the entry advice called on every call even when tracing is
        // off; only the exit advice is guarded.
        JoinPoint joinpoint = Factory.makeJP(getSizeLimitJoinPoint, this, this);
        LDAPParametersEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$1$cd102c33(joinpoint);
        // The value is read into a local before the exit advice, so the traced value matches the
        // returned one.
        long limit = sizeLimit;
        if(LDAPParametersEntryExit.ajc$if_1665())
        {
            LDAPParametersEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$7$7da11117(limit, getSizeLimitJoinPoint);
        }
        return limit;
    }

    /**
     * Sets the upper limit of number of entries to return. A value of 0 means there is no limit on the number of entries to return.
     * 
     * @param sizeLimit
     *            The upper limit of the number of entries to return from a search operation
     */
    public void setSizeLimit(long sizeLimit)
    {
        JoinPoint joinpoint = Factory.makeJP(setSizeLimitJoinPoint, this, this, Conversions.longObject(sizeLimit));
        LDAPParametersEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$1$cd102c33(joinpoint);
        // No range check: negative limits are stored as given; 0 means no limit.
        this.sizeLimit = sizeLimit;
        // Setter exits share the void guard and log no value.
        if(LDAPParametersEntryExit.ajc$if_1669())
        {
            LDAPParametersEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$11$96b80ff(
                    setSizeLimitJoinPoint);
        }
    }

    /**
     * Returns the search scope.
     * 
     * @return The search scope
     */
    public int getScope()
    {
        JoinPoint joinpoint = Factory.makeJP(getScopeJoinPoint, this, this);
        LDAPParametersEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$1$cd102c33(joinpoint);
        int currentScope = scope;
        if(LDAPParametersEntryExit.ajc$if_1666())
        {
            LDAPParametersEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$8$17eb3104(currentScope, getScopeJoinPoint);
        }
        return currentScope;
    }

    /**
     * Sets the search scope to be used.
     * <p>
     * The default scope is ONE_LEVEL.
     * </p>
     * 
     * @param scope
     *            The search scope (OBJECT_SCOPE, ONELEVEL_SCOPE, or SUBTREE_SCOPE)
     */
    public void setScope(int scope)
    {
        JoinPoint joinpoint = Factory.makeJP(setScopeJoinPoint, this, this, Conversions.intObject(scope));
        LDAPParametersEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$1$cd102c33(joinpoint);
        // Any int is accepted; values other than OBJECT_SCOPE, ONELEVEL_SCOPE and SUBTREE_SCOPE
        // (0, 1, 2) are stored as given.
        this.scope = scope;
        if(LDAPParametersEntryExit.ajc$if_1669())
        {
            LDAPParametersEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$11$96b80ff(
                    setScopeJoinPoint);
        }
    }

    /**
     * Returns the set of attribute names that an object is to have. If the collection is empty, all attributes are returned.
     * 
     * @return The collection of attribute names that an object is to have.
     */
    public Collection getAttributes()
    {
        JoinPoint joinpoint = Factory.makeJP(getAttributesJoinPoint, this, this);
        LDAPParametersEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$1$cd102c33(joinpoint);
        // Returns the internal Vector itself, so changes made by the caller alter these
        // parameters.
        Vector names = attributes;
        if(LDAPParametersEntryExit.ajc$if_1660())
        {
            LDAPParametersEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$2$c29bdfb4(
                    names, getAttributesJoinPoint);
        }
        return names;
    }

    /**
     * Sets the set of of attribute names to be retrieved from the special object referred to by the location. If the collection is empty (the default), all entry attributes are returned.
     * 
     * @param col
     *            The collection of attribute names to set.
     */
    public void setAttributes(Collection col)
    {
        JoinPoint joinpoint = Factory.makeJP(setAttributesJoinPoint, this, this, col);
        LDAPParametersEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$1$cd102c33(joinpoint);
        // Replaces the contents in place rather than the reference, so a collection returned
        // earlier by getAttributes sees the new names. A null argument throws from addAll after
        // the list is cleared, leaving it empty.
        attributes.clear();
        // Duplicates in the argument are kept; the Vector does not remove them.
        attributes.addAll(col);
        if(LDAPParametersEntryExit.ajc$if_1669())
        {
            LDAPParametersEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$11$96b80ff(
                    setAttributesJoinPoint);
        }
    }

    /** Rethrows any throwable without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked throwable escape without a throws clause; the declared
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
