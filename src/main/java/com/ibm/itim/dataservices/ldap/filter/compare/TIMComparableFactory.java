/*
 * Maps LDAP attribute syntaxes to a Java class, given a syntax OID, a syntax name, or an OID
 * together with an equality matching rule. The constructor fills a per-instance map that links
 * five syntax OIDs, each built from a shared prefix, to name-and-class pairs. The lookup methods
 * read this map and fall back to java.lang.String for anything they do not know. getSyntaxFromName
 * and getEqualityFromName read an attribute's syntax and equality rule from the LDAP schema, so a
 * caller can pass their results into getComparableFromOIDAndEquality. Classes are loaded once
 * through loadClass and cached in static fields that all instances share.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.log.PDLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TIMComparableFactory
implements ComparableFactory {
    /**
     * Keyed by the full syntax OID string, with a NameClassPair as each value; the constructor
     * puts five entries into it, within its initial capacity of 6.
     */
    private Map map = new HashMap(6);
    /**
     * Shared prefix of every map key; each key is this prefix plus a dot and a number, for example
     * prefix + ".15" for DirectoryString.
     */
    private String oidPrefix = "1.3.6.1.4.1.1466.115.121.1";
    /**
     * Lazy class caches that stay null until first needed; each is filled through loadClass by the
     * null-check-then-assign pattern used in the constructor and lookups, and because they are
     * static, later instances reuse the loaded classes.
     */
    static Class bitStringClass;
    static Class dnClass;
    static Class stringClass;
    static Class attributeDateValueClass;
    static Class integerClass;
    static Class directoryStringCaseIgnoreClass;
    static Class directoryStringCaseExactClass;
    /**
     * Logger field for the tracing aspect, set up by the init call at the end of the static block.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC;
    private static final JoinPoint.StaticPart jpGetComparableFromName;
    private static final JoinPoint.StaticPart jpGetComparableFromOID;
    private static final JoinPoint.StaticPart jpGetComparableFromOIDAndEquality;
    private static final JoinPoint.StaticPart jpGetSyntaxFromName;
    private static final JoinPoint.StaticPart jpGetEqualityFromName;
    private static final JoinPoint.StaticPart jpLoadClass;

    // Join point metadata used by the tracing aspect
    static {
        try {
            Factory factory = new Factory("TIMComparableFactory.java", Class.forName("com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory"));
            jpGetComparableFromName = factory.makeSJP("method-execution", factory.makeMethodSig("1-getComparableFromName-com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory-java.lang.String:-syntaxName:--java.lang.Class-"), 58);
            jpGetComparableFromOID = factory.makeSJP("method-execution", factory.makeMethodSig("1-getComparableFromOID-com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory-java.lang.String:-syntaxOID:--java.lang.Class-"), 72);
            jpGetComparableFromOIDAndEquality = factory.makeSJP("method-execution", factory.makeMethodSig("1-getComparableFromOIDAndEquality-com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory-java.lang.String:java.lang.String:-syntaxOID:equality:--java.lang.Class-"), 83);
            jpGetSyntaxFromName = factory.makeSJP("method-execution", factory.makeMethodSig("1-getSyntaxFromName-com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory-java.lang.String:-attributeName:--java.lang.String-"), 110);
            jpGetEqualityFromName = factory.makeSJP("method-execution", factory.makeMethodSig("1-getEqualityFromName-com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory-java.lang.String:-attributeName:--java.lang.String-"), 126);
            jpLoadClass = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory-java.lang.String:-x0:--java.lang.Class-"), 43);
            TIMComparableFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactory$__TRC();
        }
        catch (Throwable t) {
            // rethrow throws t itself, so a checked exception from Class.forName leaves the static
            // block unwrapped and undeclared and class initialization fails; the outer throw only
            // lets the block end in a throw statement.
            throw rethrow(t);
        }
    }

    /**
     * Registers .6 as BitString, .12 as DN, .15 as DirectoryString mapped to String, .24 as
     * GeneralizedTime mapped to AttributeDateValue and .27 as Integer; if a class cannot be
     * loaded, loadClass throws NoClassDefFoundError and construction fails.
     */
    public TIMComparableFactory() {
        this.map.put(new StringBuffer().append(this.oidPrefix).append(".6").toString(), new NameClassPair("BitString", bitStringClass == null ? (TIMComparableFactory.bitStringClass = TIMComparableFactory.loadClass("com.ibm.itim.dataservices.ldap.filter.compare.BitString")) : TIMComparableFactory.bitStringClass));
        this.map.put(new StringBuffer().append(this.oidPrefix).append(".12").toString(), new NameClassPair("DN", dnClass == null ? (TIMComparableFactory.dnClass = TIMComparableFactory.loadClass("com.ibm.itim.dataservices.ldap.filter.compare.DN")) : TIMComparableFactory.dnClass));
        this.map.put(new StringBuffer().append(this.oidPrefix).append(".15").toString(), new NameClassPair("DirectoryString", stringClass == null ? (TIMComparableFactory.stringClass = TIMComparableFactory.loadClass("java.lang.String")) : TIMComparableFactory.stringClass));
        this.map.put(new StringBuffer().append(this.oidPrefix).append(".24").toString(), new NameClassPair("GeneralizedTime", attributeDateValueClass == null ? (TIMComparableFactory.attributeDateValueClass = TIMComparableFactory.loadClass("com.ibm.itim.common.AttributeDateValue")) : TIMComparableFactory.attributeDateValueClass));
        this.map.put(new StringBuffer().append(this.oidPrefix).append(".27").toString(), new NameClassPair("Integer", TIMComparableFactory.integerClass == null ? (TIMComparableFactory.integerClass = TIMComparableFactory.loadClass("java.lang.Integer")) : TIMComparableFactory.integerClass));
    }

    /**
     * Scans the map values for a pair whose name equals syntaxName ignoring case, so "dn" or "DN"
     * both give the DN class; the five names are distinct, so at most one pair matches and HashMap
     * iteration order does not change the result.
     */
    public Class getComparableFromName(String syntaxName) {
        JoinPoint jP = Factory.makeJP(jpGetComparableFromName, this, this, syntaxName);
        // The before-advice runs on every call; the after-returning trace further down runs only
        // when ajc$if_1600 returns true.
        TIMComparableFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$1$cd102c33(jP);
        Class cls = null;
        Iterator it = this.map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            NameClassPair nacp = (NameClassPair)this.map.get(key);
            if (nacp.name.equalsIgnoreCase(syntaxName)) {
                cls = nacp.cls;
                break;
            }
        }
        // Any unregistered name, including null, because equalsIgnoreCase(null) is false, falls
        // back to String.
        if (cls == null) {
            cls = stringClass == null ? (TIMComparableFactory.stringClass = TIMComparableFactory.loadClass("java.lang.String")) : TIMComparableFactory.stringClass;
        }
        Class result = cls;
        if (TIMComparableFactoryEntryExit.ajc$if_1600()) {
            TIMComparableFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$2$c29bdfb4(result, jpGetComparableFromName);
        }
        return result;
    }

    /**
     * Exact map lookup with no trimming or case folding: prefix + ".27" gives Integer, while an
     * unregistered OID such as prefix + ".99", or null, gives String.
     */
    public Class getComparableFromOID(String syntaxOID) {
        JoinPoint jP = Factory.makeJP(jpGetComparableFromOID, this, this, syntaxOID);
        TIMComparableFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$1$cd102c33(jP);
        Class cls = null;
        NameClassPair nacp = (NameClassPair)this.map.get(syntaxOID);
        if (nacp != null) {
            cls = nacp.cls;
        } else {
            cls = stringClass == null ? (TIMComparableFactory.stringClass = TIMComparableFactory.loadClass("java.lang.String")) : TIMComparableFactory.stringClass;
        }
        Class result = cls;
        if (TIMComparableFactoryEntryExit.ajc$if_1600()) {
            TIMComparableFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$2$c29bdfb4(result, jpGetComparableFromOID);
        }
        return result;
    }

    /**
     * Only the DirectoryString syntax OID (prefix + ".15") is refined by the equality rule, and
     * every other OID goes to getComparableFromOID; syntaxOID must be non-null, and so must
     * equality when the OID is DirectoryString, since methods are called on both.
     */
    public Class getComparableFromOIDAndEquality(String syntaxOID, String equality) {
        JoinPoint jP = Factory.makeJP(jpGetComparableFromOIDAndEquality, this, this, syntaxOID, equality);
        TIMComparableFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$1$cd102c33(jP);
        Class cls = null;
        if (syntaxOID.equals(new StringBuffer().append(this.oidPrefix).append(".15").toString())) {
            // Four case-ignore forms: the two names are compared ignoring case and the two dotted
            // values exactly, so "CaseIgnoreMatch" selects DirectoryStringCaseIgnore.
            if (!equality.equalsIgnoreCase("caseIgnoreMatch") && !equality.equals("2.5.13.2") && !equality.equalsIgnoreCase("caseIgnoreIA5Match") && !equality.equals("1.3.6.1.4.1.1466.109.114.2")) {
                // Same test for the four case-exact forms; a rule that matches neither set, such
                // as "octetStringMatch", falls through to getComparableFromOID, which gives String
                // for this OID.
                if (!equality.equalsIgnoreCase("caseExactMatch") && !equality.equals("2.5.13.5") && !equality.equalsIgnoreCase("caseExactIA5Match") && !equality.equals("1.3.6.1.4.1.1466.109.114.1")) {
                    cls = this.getComparableFromOID(syntaxOID);
                } else {
                    cls = directoryStringCaseExactClass == null ? (TIMComparableFactory.directoryStringCaseExactClass = TIMComparableFactory.loadClass("com.ibm.itim.dataservices.ldap.filter.compare.DirectoryStringCaseExact")) : TIMComparableFactory.directoryStringCaseExactClass;
                }
            } else {
                cls = directoryStringCaseIgnoreClass == null ? (TIMComparableFactory.directoryStringCaseIgnoreClass = TIMComparableFactory.loadClass("com.ibm.itim.dataservices.ldap.filter.compare.DirectoryStringCaseIgnore")) : TIMComparableFactory.directoryStringCaseIgnoreClass;
            }
        } else {
            cls = this.getComparableFromOID(syntaxOID);
        }
        Class result = cls;
        if (TIMComparableFactoryEntryExit.ajc$if_1600()) {
            TIMComparableFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$2$c29bdfb4(result, jpGetComparableFromOIDAndEquality);
        }
        return result;
    }

    public String getSyntaxFromName(String attributeName) {
        JoinPoint jP = Factory.makeJP(jpGetSyntaxFromName, this, this, attributeName);
        TIMComparableFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$1$cd102c33(jP);
        // A new LDAPSchema is built on every call, and nothing is cached here, so repeated calls
        // query the schema again.
        LDAPSchema schema = new LDAPSchema();
        String syntax;
        try {
            syntax = schema.getAttributeSchema(attributeName).getSyntax();
        }
        catch (SchemaException se) {
            // Any SchemaException yields the DirectoryString OID, which getComparableFromOID then
            // maps to String, so unknown attributes are compared as plain strings.
            syntax = new StringBuffer().append(this.oidPrefix).append(".15").toString();
        }
        String result = syntax;
        if (TIMComparableFactoryEntryExit.ajc$if_1600()) {
            TIMComparableFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$2$c29bdfb4(result, jpGetSyntaxFromName);
        }
        return result;
    }

    public String getEqualityFromName(String attributeName) {
        JoinPoint jP = Factory.makeJP(jpGetEqualityFromName, this, this, attributeName);
        TIMComparableFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$1$cd102c33(jP);
        LDAPSchema schema = new LDAPSchema();
        String equality;
        try {
            equality = schema.getAttributeSchema(attributeName).getEquality();
        }
        catch (SchemaException se) {
            // Schema failure yields an empty equality, which getComparableFromOIDAndEquality
            // treats like any unmatched rule and sends on to getComparableFromOID.
            equality = "";
        }
        String result = equality;
        if (TIMComparableFactoryEntryExit.ajc$if_1600()) {
            TIMComparableFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$2$c29bdfb4(result, jpGetEqualityFromName);
        }
        return result;
    }

    /**
     * Shared loader for every lazy class cache; it wraps ClassNotFoundException in the unchecked
     * NoClassDefFoundError with the same message, so callers such as the constructor need no
     * throws clause.
     */
    static Class loadClass(String className) {
        JoinPoint jP = Factory.makeJP(jpLoadClass, null, null, className);
        TIMComparableFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$1$cd102c33(jP);
        Class cls;
        try {
            cls = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        Class result = cls;
        if (TIMComparableFactoryEntryExit.ajc$if_1600()) {
            TIMComparableFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$2$c29bdfb4(result, jpLoadClass);
        }
        return result;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Non-static inner pair of a syntax name and its class; the lookup methods read both fields
     * directly.
     */
    private class NameClassPair {
        String name;
        Class cls;

        public NameClassPair(String name, Class cls) {
            this.name = name;
            this.cls = cls;
        }
    }

}
