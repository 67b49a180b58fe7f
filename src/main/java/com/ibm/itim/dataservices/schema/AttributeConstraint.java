/*
 * Holds one attribute's constraint data: its data type, default values, custom constraint strings
 * and read-only flag. It also parses the custom constraint strings into a map of allowed values to
 * label keys. The string constants name constraint kinds, plus the LDAP class and attribute names
 * used for stored constraint entries.
 */
package com.ibm.itim.dataservices.schema;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents the constraints on an attribute.
 */
public class AttributeConstraint implements Serializable {
    public static final String CODE_SET_8_BIT = "code.set.8.bit";
    public static final String CODE_SET_7_BIT = "code.set.7.bit";
    public static final String NUMERIC = "numeric";
    public static final String INTEGER_ONLY = "integer.only";
    public static final String EMAIL = "email";
    public static final String IPV4 = "ipv4";
    public static final String IPV6 = "ipv6";
    public static final String ENUM = "enum";
    public static final String TIME_GRID = "timeGrid";
    public static final String UMASK = "uMask";
    public static final String MAX_LENGTH = "max.length";
    public static final String MIN_LENGTH = "min.length";
    public static final String MAX_VALUE = "max.value";
    public static final String MIN_VALUE = "min.value";

    //LDAPConstants
    public static String ATTRIBUTE_CONSTRAINT_ENROLE_CLASS = "erAttributeConstraint";
    public static String ATTRIBUTE_CONSTRAINT_ATTR_OID = "eroid";
    public static String ATTRIBUTE_CONSTRAINT_ATTR_NAME = "cn";
    public static String ATTRIBUTE_CONSTRAINT_ATTR_TYPE = "ertype";
    public static String ATTRIBUTE_CONSTRAINT_ATTR_IS_READONLY = "erisreadonly";
    public static String ATTRIBUTE_CONSTRAINT_ATTR_DEFAULT_VALUES = "erdefaultvalue";
    public static String ATTRIBUTE_CONSTRAINT_ATTR_CUSTOM_CONSTRAINT = "ercustomconstraint";

    /**
     * Separator between tokens inside one custom constraint string, as in "enum$lbl.red$R".
     */
    private static final String ENUM_DELIMITER = "$";

    private String nameAttr = "";
    private String dataType = "";
    private Vector defaultValues = new Vector();
    private Vector customConstraint = new Vector();
    private boolean isReadOnly = false;

    public AttributeConstraint(String nameAttr, String dataType, Collection defaultValues, Collection customConstraint, boolean isReadOnly) {
        this.nameAttr = nameAttr;
        this.dataType = dataType;
        // Both collections are copied into new Vectors, so later changes to the caller's
        // collections do not show here; passing null for either makes the Vector constructor throw
        // NullPointerException.
        this.defaultValues = new Vector(defaultValues);
        this.customConstraint = new Vector(customConstraint);
        this.isReadOnly = isReadOnly;
    }

    public String getDataType() {
        return dataType;
    }

    public Collection getDefaultValues() {
        return defaultValues;
    }

    public Collection getCustomConstraint() {
        return customConstraint;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public Map getEnumerations() {
        Collection col = this.customConstraint;
        HashMap map = null;

        // With no constraint strings the result is null, not an empty map.
        if (col != null && col.size() > 0) {
            map = new HashMap();
            for (Iterator iterator = col.iterator(); iterator.hasNext();) {
                String tokens = (String) iterator.next();
                // Each constraint string is scanned token by token; only a token equal to ENUM
                // starts an entry, and any other token is skipped.
                StringTokenizer tokenizer = new StringTokenizer(tokens, ENUM_DELIMITER);
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (token.equals(ENUM)) {
                        // The two tokens after the ENUM marker are consumed here, so they must be
                        // present or nextToken throws NoSuchElementException; they are never
                        // checked again as a possible marker.
                        String labelKey = tokenizer.nextToken();
                        String value = tokenizer.nextToken();
                        // The map is keyed by value, not label: "enum$lbl.red$R" yields R ->
                        // lbl.red, and a repeated value keeps the label from its last occurrence.
                        map.put(value, labelKey);
                    }
                }
            }
        }
        return map;
    }

}
