/*
 * Holds one LDAP entry in memory as a suffix, a relative name and a table of AttributeValue
 * objects keyed by lower-cased attribute name, and joins the suffix and relative name into a DN on
 * demand. The add, replace and remove methods merge values into, overwrite or strip values from
 * that table, and getAttribute looks entries up by the same lower-case keys. Every public method
 * first builds a JoinPoint from its static part and calls LDAPObjectEntryExit's before advice.
 * Then, if the matching ajc$if check passes, it calls that aspect's after-returning advice; an
 * exception thrown inside the method skips that second call. The static block fills every static
 * part before any method can run.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LDAPObject
{
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$__TRC;
    /**
     * Attribute name read by getObjectClasses; it is already lower case, so it matches the
     * lower-cased keys without conversion.
     */
    public static final String ATTRDEF_OBJCLASS = "objectclass";
    protected String suffix;
    protected String rdn;
    /**
     * Maps a lower-cased attribute name to its AttributeValue; the add, replace and
     * collection-based set methods all store under value.getName().toLowerCase().
     */
    protected Hashtable attributes;
    private String enRoleClass;

    /**
     * Joins rdn and suffix with ", " only when both are non-empty, and otherwise takes whichever
     * one is set, then lets ITIMDN render the RFC form. For example, rdn "cn=a" and suffix
     * "dc=com" give "cn=a, dc=com" before ITIMDN sees it. If suffix is empty, rdn is passed on as
     * is, even when it is null or empty.
     */
    public String getDN() {
        String tempDN;
        JoinPoint thisJoinPoint = Factory.makeJP(jpGetDN, this, this);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        if (this.suffix == null || this.suffix.length() == 0) {
            tempDN = this.rdn;
        } else if (this.rdn == null || this.rdn.length() == 0) {
            tempDN = this.suffix;
        } else {
            tempDN = new StringBuffer().append(this.rdn).append(", ").append(this.suffix).toString();
        }
        ITIMDN dn = new ITIMDN(tempDN);
        String retValue = dn.toRFCString();
        String result = retValue;
        // Value-returning methods are guarded by ajc$if_1710 and hand their result to the
        // after-returning advice. Void methods use ajc$if_1719 and a different advice that takes
        // no result.
        if (LDAPObjectEntryExit.ajc$if_1710()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(result, jpGetDN);
        }
        return retValue;
    }

    public String getSuffix() {
        JoinPoint thisJoinPoint = Factory.makeJP(jpGetSuffix, this, this);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        String result = this.suffix;
        if (LDAPObjectEntryExit.ajc$if_1710()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(result, jpGetSuffix);
        }
        return this.suffix;
    }

    public void setSuffix(String aSuffix) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpSetSuffix, this, this, aSuffix);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        this.suffix = aSuffix;
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpSetSuffix);
        }
    }

    public String getRDN() {
        JoinPoint thisJoinPoint = Factory.makeJP(jpGetRDN, this, this);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        String result = this.rdn;
        if (LDAPObjectEntryExit.ajc$if_1710()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(result, jpGetRDN);
        }
        return this.rdn;
    }

    public void setRDN(String aRdn) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpSetRDN, this, this, aRdn);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        this.rdn = aRdn;
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpSetRDN);
        }
    }

    /**
     * Returns the live table rather than a copy, so changes a caller makes to the map change this
     * object's attributes.
     */
    public Map getAttributes() {
        JoinPoint thisJoinPoint = Factory.makeJP(jpGetAttributes, this, this);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        Hashtable result = this.attributes;
        if (LDAPObjectEntryExit.ajc$if_1710()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(result, jpGetAttributes);
        }
        return this.attributes;
    }

    public AttributeValues getAttributeValues() {
        JoinPoint thisJoinPoint = Factory.makeJP(jpGetAttributeValues, this, this);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        // Wraps the current table in a new AttributeValues on each call, so each caller gets a
        // fresh wrapper object.
        AttributeValues result = new AttributeValues(this.attributes);
        if (LDAPObjectEntryExit.ajc$if_1710()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(result, jpGetAttributeValues);
        }
        return result;
    }

    /**
     * Rejects null. Otherwise it copies the entries into a new Hashtable with their keys exactly
     * as given, so getAttribute finds only entries whose keys are already lower case.
     */
    public void setAttributes(Map newAttrs) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpSetAttributesMap, this, this, newAttrs);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        if (newAttrs == null) {
            throw new IllegalArgumentException();
        }
        this.attributes = new Hashtable(newAttrs);
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpSetAttributesMap);
        }
    }

    public AttributeValue getAttribute(String name) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpGetAttribute, this, this, name);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        // The name is lower-cased before lookup, so "ObjectClass" and "objectclass" reach the same
        // entry; a null name or a null table yields null rather than an exception.
        AttributeValue result = (attributes != null && name != null) ? (AttributeValue) attributes.get(name.toLowerCase()) : null;
        if (LDAPObjectEntryExit.ajc$if_1710()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(result, jpGetAttribute);
        }
        return result;
    }

    /**
     * Merges a value into the table. A null value is rejected, and a value with no entries changes
     * nothing.
     */
    public void addAttribute(AttributeValue value) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpAddAttribute, this, this, value);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        if (value == null) {
            throw new IllegalArgumentException();
        }
        Collection newValues = value.getValues();
        if (newValues == null || newValues.size() == 0) {
            // This early return gets its own after-returning call, so the advice still runs when
            // nothing is added.
            if (LDAPObjectEntryExit.ajc$if_1719()) {
                LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpAddAttribute);
            }
            return;
        }
        AttributeValue curValue = getAttribute(value.getName());
        // When the name already exists, only values not yet present are appended to the stored
        // object, so adding "x, y" to an entry holding "x" leaves "x, y". The stored object itself
        // is changed in place.
        if (curValue != null) {
            Iterator e = newValues.iterator();
            while (e.hasNext()) {
                Object v = e.next();
                if (!curValue.isValueExist(v)) {
                    curValue.addValue(v);
                }
            }
        } else {
            // A new name stores the caller's own AttributeValue object, so later merges into this
            // name also change that object.
            attributes.put(value.getName().toLowerCase(), value);
        }
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpAddAttribute);
        }
    }

    public void addAttributes(Map newAttrs) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpAddAttributes, this, this, newAttrs);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        // The loop body is empty: the update clause passes each map value to addAttribute. A null
        // value makes addAttribute throw, and attributes added before it stay in place.
        for (Iterator e = newAttrs.keySet().iterator(); e.hasNext(); addAttribute((AttributeValue) newAttrs.get(e.next()))) {
        }
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpAddAttributes);
        }
    }

    /**
     * Overwrites the whole entry for the lower-cased name. A value with no entries deletes that
     * name instead of storing an empty attribute.
     */
    public void replaceAttribute(AttributeValue value) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpReplaceAttribute, this, this, value);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        if (value == null) {
            throw new IllegalArgumentException();
        }
        String key = value.getName().toLowerCase();
        Collection newValues = value.getValues();
        if (newValues == null || newValues.size() == 0) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpReplaceAttribute);
        }
    }

    public void replaceAttributes(Map attrs) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpReplaceAttributes, this, this, attrs);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        // Each map value goes through replaceAttribute, so the map keys are ignored and only each
        // value's own name decides which entry changes; a null value throws partway through.
        Iterator e = attrs.keySet().iterator();
        while (e.hasNext()) {
            AttributeValue value = (AttributeValue) attrs.get(e.next());
            replaceAttribute(value);
        }
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpReplaceAttributes);
        }
    }

    /**
     * The value must be non-null, since its name is read before any check. A value with no entries
     * removes the whole attribute; otherwise only the listed values that are present are removed.
     */
    public void removeAttribute(AttributeValue value) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpRemoveAttribute, this, this, value);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        AttributeValue curValue = getAttribute(value.getName());
        String attrName = value.getName().toLowerCase();
        if (curValue != null) {
            Collection newValues = value.getValues();
            if (newValues == null || newValues.size() == 0) {
                attributes.remove(attrName);
            } else {
                Iterator e = newValues.iterator();
                // Removing every listed value can leave the name in the table with an empty value
                // list; only the no-values case deletes the key.
                while (e.hasNext()) {
                    Object v = e.next();
                    if (curValue.isValueExist(v)) {
                        curValue.removeValue(v);
                    }
                }
            }
        }
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpRemoveAttribute);
        }
    }

    public void removeAttributes(Map attrs) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpRemoveAttributes, this, this, attrs);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        // Delegates each map value to removeAttribute, in the map's iteration order, with the same
        // per-value rules.
        Iterator e = attrs.keySet().iterator();
        while (e.hasNext()) {
            removeAttribute((AttributeValue) attrs.get(e.next()));
        }
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpRemoveAttributes);
        }
    }

    public Collection getObjectClasses() {
        JoinPoint thisJoinPoint = Factory.makeJP(jpGetObjectClasses, this, this);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        // Falls back to a new empty Vector when no objectclass attribute exists, so callers get a
        // collection rather than null; otherwise it returns what getValues supplies.
        Collection objClasses = null;
        AttributeValue value = getAttribute(ATTRDEF_OBJCLASS);
        if (value == null) {
            objClasses = new Vector();
        } else {
            objClasses = value.getValues();
        }
        Collection result = objClasses;
        if (LDAPObjectEntryExit.ajc$if_1710()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(result, jpGetObjectClasses);
        }
        return objClasses;
    }

    /**
     * Starts from a fresh table, so earlier attributes are discarded, and a null collection leaves
     * the table empty.
     */
    public void setAttributes(Collection attrs) {
        JoinPoint thisJoinPoint = Factory.makeJP(jpSetAttributesCollection, this, this, attrs);
        LDAPObjectEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(thisJoinPoint);
        attributes = new Hashtable();
        if (attrs != null) {
            Iterator e = attrs.iterator();
            while (e.hasNext()) {
                AttributeValue value = (AttributeValue) e.next();
                // Null items and items whose isValueEmpty is true are skipped, so the table holds
                // no empty attributes.
                if (value == null) {
                    continue;
                }
                if (value.isValueEmpty()) {
                    continue;
                }
                // When two items share a lower-cased name, the first one is kept and later ones
                // are ignored; for example, "CN" followed by "cn" keeps "CN".
                if (attributes.containsKey(value.getName().toLowerCase())) {
                    continue;
                }
                attributes.put(value.getName().toLowerCase(), value);
            }
        }
        if (LDAPObjectEntryExit.ajc$if_1719()) {
            LDAPObjectEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(jpSetAttributesCollection);
        }
    }

    /**
     * Starts with empty suffix and rdn, so getDN on a new object passes an empty string to ITIMDN.
     */
    public LDAPObject() {
        this.suffix = "";
        this.rdn = "";
        this.attributes = new Hashtable();
        this.enRoleClass = "";
    }

    public LDAPObject(String suffix, String rdn, Collection attrs) {
        this.suffix = "";
        this.rdn = "";
        this.attributes = new Hashtable();
        this.enRoleClass = "";
        // The defaults set above are overwritten, so a null suffix or rdn passed here is stored as
        // null; the attributes then go through the same filtering as setAttributes(Collection).
        this.suffix = suffix;
        this.rdn = rdn;
        setAttributes(attrs);
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and has no effect at runtime, so any
        // throwable, checked or not, leaves unchanged. The RuntimeException return type lets
        // callers write "throw rethrow(x)", which the language accepts as a throw statement.
        throw (T) thrown;
    }

    /**
     * One static part per instrumented method; each method passes its own part to Factory.makeJP
     * and to the after-returning advice, so the wrong field would file events under another
     * method's signature.
     */
    private static final JoinPoint.StaticPart jpGetDN;
    private static final JoinPoint.StaticPart jpGetSuffix;
    private static final JoinPoint.StaticPart jpSetSuffix;
    private static final JoinPoint.StaticPart jpGetRDN;
    private static final JoinPoint.StaticPart jpSetRDN;
    private static final JoinPoint.StaticPart jpGetAttributes;
    private static final JoinPoint.StaticPart jpGetAttributeValues;
    private static final JoinPoint.StaticPart jpSetAttributesMap;
    private static final JoinPoint.StaticPart jpGetAttribute;
    private static final JoinPoint.StaticPart jpAddAttribute;
    private static final JoinPoint.StaticPart jpAddAttributes;
    private static final JoinPoint.StaticPart jpReplaceAttribute;
    private static final JoinPoint.StaticPart jpReplaceAttributes;
    private static final JoinPoint.StaticPart jpRemoveAttribute;
    private static final JoinPoint.StaticPart jpRemoveAttributes;
    private static final JoinPoint.StaticPart jpGetObjectClasses;
    private static final JoinPoint.StaticPart jpSetAttributesCollection;

    static {
        try {
            // Factory takes the source file name and the class, and each signature string lists
            // modifiers, method name, declaring type, parameter types and names, and return type,
            // separated by dashes.
            Factory factory = new Factory("LDAPObject.java", Class.forName("com.ibm.itim.dataservices.ldap.LDAPObject"));
            jpGetDN = factory.makeSJP("method-execution", factory.makeMethodSig("1-getDN-com.ibm.itim.dataservices.ldap.LDAPObject----java.lang.String-"), 84);
            jpGetSuffix = factory.makeSJP("method-execution", factory.makeMethodSig("1-getSuffix-com.ibm.itim.dataservices.ldap.LDAPObject----java.lang.String-"), 100);
            jpReplaceAttribute = factory.makeSJP("method-execution", factory.makeMethodSig("1-replaceAttribute-com.ibm.itim.dataservices.ldap.LDAPObject-com.ibm.itim.common.AttributeValue:-value:--void-"), 229);
            jpReplaceAttributes = factory.makeSJP("method-execution", factory.makeMethodSig("1-replaceAttributes-com.ibm.itim.dataservices.ldap.LDAPObject-java.util.Map:-attrs:--void-"), 247);
            jpRemoveAttribute = factory.makeSJP("method-execution", factory.makeMethodSig("1-removeAttribute-com.ibm.itim.dataservices.ldap.LDAPObject-com.ibm.itim.common.AttributeValue:-value:--void-"), 267);
            jpRemoveAttributes = factory.makeSJP("method-execution", factory.makeMethodSig("1-removeAttributes-com.ibm.itim.dataservices.ldap.LDAPObject-java.util.Map:-attrs:--void-"), 290);
            jpGetObjectClasses = factory.makeSJP("method-execution", factory.makeMethodSig("1-getObjectClasses-com.ibm.itim.dataservices.ldap.LDAPObject----java.util.Collection-"), 301);
            jpSetAttributesCollection = factory.makeSJP("method-execution", factory.makeMethodSig("1-setAttributes-com.ibm.itim.dataservices.ldap.LDAPObject-java.util.Collection:-attrs:--void-"), 312);
            jpSetSuffix = factory.makeSJP("method-execution", factory.makeMethodSig("1-setSuffix-com.ibm.itim.dataservices.ldap.LDAPObject-java.lang.String:-aSuffix:--void-"), 107);
            jpGetRDN = factory.makeSJP("method-execution", factory.makeMethodSig("1-getRDN-com.ibm.itim.dataservices.ldap.LDAPObject----java.lang.String-"), 115);
            jpSetRDN = factory.makeSJP("method-execution", factory.makeMethodSig("1-setRDN-com.ibm.itim.dataservices.ldap.LDAPObject-java.lang.String:-aRdn:--void-"), 122);
            jpGetAttributes = factory.makeSJP("method-execution", factory.makeMethodSig("1-getAttributes-com.ibm.itim.dataservices.ldap.LDAPObject----java.util.Map-"), 130);
            jpGetAttributeValues = factory.makeSJP("method-execution", factory.makeMethodSig("1-getAttributeValues-com.ibm.itim.dataservices.ldap.LDAPObject----com.ibm.itim.common.AttributeValues-"), 140);
            jpSetAttributesMap = factory.makeSJP("method-execution", factory.makeMethodSig("1-setAttributes-com.ibm.itim.dataservices.ldap.LDAPObject-java.util.Map:-newAttrs:--void-"), 148);
            jpGetAttribute = factory.makeSJP("method-execution", factory.makeMethodSig("1-getAttribute-com.ibm.itim.dataservices.ldap.LDAPObject-java.lang.String:-name:--com.ibm.itim.common.AttributeValue-"), 158);
            jpAddAttribute = factory.makeSJP("method-execution", factory.makeMethodSig("1-addAttribute-com.ibm.itim.dataservices.ldap.LDAPObject-com.ibm.itim.common.AttributeValue:-value:--void-"), 178);
            jpAddAttributes = factory.makeSJP("method-execution", factory.makeMethodSig("1-addAttributes-com.ibm.itim.dataservices.ldap.LDAPObject-java.util.Map:-newAttrs:--void-"), 204);
            // Runs only after every static part has been assigned, and calls LDAPObjectEntryExit's
            // ajc$interFieldInit method whose name ends with this class's __TRC field name.
            LDAPObjectEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC();
        } catch (Throwable x) {
            // Any failure here, including a ClassNotFoundException from Class.forName, propagates
            // out of class initialization unwrapped, so the class cannot be used afterwards.
            throw rethrow(x);
        }
    }
}
