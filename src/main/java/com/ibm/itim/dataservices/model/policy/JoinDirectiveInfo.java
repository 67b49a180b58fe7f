package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Value object used to convey information on a join directive.
 */
public class JoinDirectiveInfo
        implements Serializable {

    //Define constants for the directive types
    /**
     * The attribute can have its value derived from more than one service. The
     * precedence of the value is determined by the join precedence of the service
     * profile. If there is a tie in the join precedence, the value is derived from
     * the first service to be found with the given join precedence.
     */
    public static final int PRIORITY = 0;

    /**
     * The result value of the attribute will be TRUE if the value is TRUE as
     * defined by any one service profile service. Otherwise, the value of the
     * attribute will be FALSE.
     */
    public static final int OR = 1;

    /**
     * The result value of the attribute will be TRUE if the value is TRUE as
     * defined by all service profile services. Otherwise, the value of the
     * attribute will be FALSE.
     */
    public static final int AND = 2;

    /**
     * The result value set of the attribute is a union of all values defined in
     * the service profile services.
     */
    public static final int UNION = 3;

    /**
     * The result value set of the attribute is an intersection of all values
     * defined in the service profile services.
     */
    public static final int INTERSECTION = 4;

    /**
     * The result value of the attribute will be the highest value defined in the
     * service profile services.
     */
    public static final int HIGHEST = 5;

    /**
     * The result value of the attribute will be the lowest value defined in the
     * service profile services.
     */
    public static final int LOWEST = 6;

    /**
     * The result value of the attribute will be the average value of all values
     * defined in the service profile services.
     */
    public static final int AVERAGE = 7;

    /**
     * The attribute can have its value derived from more than one service. The
     * determination of the value precedence is defined by a list that orders the
     * service profiles.
     */
    public static final int PRECEDENCE_SEQUENCE = 8;

    /**
     * The result value of the attribute will be the bitwise OR result of the
     * values in all service profiles.
     */
    public static final int BITWISE_OR = 9;

    /**
     * The result value of the attribute will be the bitwise AND result of the
     * values in all service profiles.
     */
    public static final int BITWISE_AND = 10;

    /**
     * The result value set of the attribute will be an append of all the values in
     * the service profiles. There will be no de-duplication in the case of
     * multi-valued attributes. For single-valued data, the order of values are
     * based on the membership list for the role association.
     */
    public static final int APPEND = 11;

    /**
     * Specifies a custom joining algorithm specified in the join directive.
     */
    public static final int CUSTOM = 12;

    /**
     * Schema type names that act as the keys of ALLOWABLE_JOIN_TYPES. attributeSchemaType is
     * expected to hold one of these strings. Any other value, including the default empty string,
     * finds no entry in the map.
     */
    public static final String MULTIVALUED = "MULTIVALUED";
    public static final String SINGLEVALUED_NUMERIC = "SINGLEVALUED_NUMERIC";
    public static final String SINGLEVALUED_NUMERIC_STRING = "SINGLEVALUED_NUMERIC_STRING";
    public static final String SINGLEVALUED_STRING = "SINGLEVALUED_STRING";
    public static final String SINGLEVALUED_BOOLEAN = "SINGLEVALUED_BOOLEAN";
    public static final String SINGLEVALUED_BITSTRING = "SINGLEVALUED_BITSTRING";

    //Allowable Join Types:
    //MULTIVALUED: PRIORITY, UNION, INTERSECTION, CUSTOM
    public static ArrayList MULTIVALUED_JOIN_TYPES = null;

    //SINGLEVALUED_NUMERIC: PRIORITY, HIGHEST, LOWEST, AVERAGE, PRECEDENCE_SEQ, CUSTOM
    public static ArrayList SINGLEVALUED_JOIN_TYPES_NUMERIC = null;

    //SINGLEVALUED_NUMERIC_STRING: PRIORITY, HIGHEST, LOWEST, AVERAGE, PRECEDENCE_SEQ, CUSTOM
    public static ArrayList SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING = null;

    //SINGLEVALUED_STRING: PRIORITY, OR, AND, BITWISE_OR, BITWISE_AND, HIGHEST, LOWEST,
    //AVERAGE, PRECEDENCE_SEQ, APPEND, CUSTOM
    public static ArrayList SINGLEVALUED_JOIN_TYPES_STRING = null;

    //SINGLEVALUED_BOOLEAN: PRIORITY, OR, AND, CUSTOM
    public static ArrayList SINGLEVALUED_JOIN_TYPES_BOOLEAN = null;

    //SINGLEVALUED_BITSTRING: PRIORITY, BITWISE_OR, BITWISE_AND, CUSTOM
    public static ArrayList SINGLEVALUED_JOIN_TYPES_BITSTRING = null;

    /**
     * Maps each schema type string to its list of allowed directive types, as Integer objects. The
     * lists are shared static instances, so anything a caller adds to or removes from a returned
     * list shows up for every JoinDirectiveInfo.
     */
    public static HashMap ALLOWABLE_JOIN_TYPES = null;

    static {
        // Each list holds boxed Integer values of the directive constants. The order of entries
        // has no meaning in the shown code, and PRIORITY is simply appended last here.
        MULTIVALUED_JOIN_TYPES = new ArrayList();
        MULTIVALUED_JOIN_TYPES.add(new Integer(UNION));
        MULTIVALUED_JOIN_TYPES.add(new Integer(INTERSECTION));
        MULTIVALUED_JOIN_TYPES.add(new Integer(CUSTOM));
        MULTIVALUED_JOIN_TYPES.add(new Integer(PRIORITY));

        // The numeric and numeric-string schema types allow the same six directive types. Keep the
        // two lists in step when one of them changes.
        SINGLEVALUED_JOIN_TYPES_NUMERIC = new ArrayList();
        SINGLEVALUED_JOIN_TYPES_NUMERIC.add(new Integer(HIGHEST));
        SINGLEVALUED_JOIN_TYPES_NUMERIC.add(new Integer(LOWEST));
        SINGLEVALUED_JOIN_TYPES_NUMERIC.add(new Integer(AVERAGE));
        SINGLEVALUED_JOIN_TYPES_NUMERIC.add(new Integer(CUSTOM));
        SINGLEVALUED_JOIN_TYPES_NUMERIC.add(new Integer(PRIORITY));
        SINGLEVALUED_JOIN_TYPES_NUMERIC.add(new Integer(PRECEDENCE_SEQUENCE));

        SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING = new ArrayList();
        SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING.add(new Integer(HIGHEST));
        SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING.add(new Integer(LOWEST));
        SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING.add(new Integer(AVERAGE));
        SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING.add(new Integer(CUSTOM));
        SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING.add(new Integer(PRIORITY));
        SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING.add(new Integer(PRECEDENCE_SEQUENCE));

        // The string type is the most permissive and allows every directive type except UNION and
        // INTERSECTION.
        SINGLEVALUED_JOIN_TYPES_STRING = new ArrayList();
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(PRIORITY));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(OR));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(AND));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(BITWISE_OR));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(BITWISE_AND));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(HIGHEST));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(LOWEST));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(AVERAGE));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(PRECEDENCE_SEQUENCE));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(APPEND));
        SINGLEVALUED_JOIN_TYPES_STRING.add(new Integer(CUSTOM));

        SINGLEVALUED_JOIN_TYPES_BOOLEAN = new ArrayList();
        SINGLEVALUED_JOIN_TYPES_BOOLEAN.add(new Integer(OR));
        SINGLEVALUED_JOIN_TYPES_BOOLEAN.add(new Integer(AND));
        SINGLEVALUED_JOIN_TYPES_BOOLEAN.add(new Integer(CUSTOM));
        SINGLEVALUED_JOIN_TYPES_BOOLEAN.add(new Integer(PRIORITY));

        SINGLEVALUED_JOIN_TYPES_BITSTRING = new ArrayList();
        SINGLEVALUED_JOIN_TYPES_BITSTRING.add(new Integer(BITWISE_OR));
        SINGLEVALUED_JOIN_TYPES_BITSTRING.add(new Integer(BITWISE_AND));
        SINGLEVALUED_JOIN_TYPES_BITSTRING.add(new Integer(CUSTOM));
        SINGLEVALUED_JOIN_TYPES_BITSTRING.add(new Integer(PRIORITY));

        // The map is filled last because put stores references to the lists built above. This
        // block runs once, when the class loads.
        ALLOWABLE_JOIN_TYPES = new HashMap();
        ALLOWABLE_JOIN_TYPES.put(MULTIVALUED, MULTIVALUED_JOIN_TYPES);
        ALLOWABLE_JOIN_TYPES.put(SINGLEVALUED_NUMERIC, SINGLEVALUED_JOIN_TYPES_NUMERIC);
        ALLOWABLE_JOIN_TYPES.put(SINGLEVALUED_NUMERIC_STRING, SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING);
        ALLOWABLE_JOIN_TYPES.put(SINGLEVALUED_STRING, SINGLEVALUED_JOIN_TYPES_STRING);
        ALLOWABLE_JOIN_TYPES.put(SINGLEVALUED_BOOLEAN, SINGLEVALUED_JOIN_TYPES_BOOLEAN);
        ALLOWABLE_JOIN_TYPES.put(SINGLEVALUED_BITSTRING, SINGLEVALUED_JOIN_TYPES_BITSTRING);
    }

    public static String PREFIX_JAVA = "java$";
    public static String PREFIX_JAVASCRIPT = "javascript$";

    /**
     * String fields start as empty strings, so a no-arg instance returns "" from its getters
     * rather than null. dn and precedenceSequence stay null until set. directiveType defaults to
     * PRIORITY.
     */
    private String attributeName = "";
    private String attributeSchemaType = "";
    private String attributeSyntax = "";
    private int directiveType = PRIORITY;
    private Collection precedenceSequence = null;
    private String serviceProfileName = "";
    private String customData = "";
    private String description = "";
    private String tenantDN = "";
    private DistinguishedName dn;

    /**
     * Construct empty JoinDirectiveInfo
     */
    public JoinDirectiveInfo() {
    }

    /**
     * Construct JoinDirectiveInfo from inputs
     *
     * @param tenantDN
     * @param attributeName
     * @param attributeSyntax
     * @param attributeSchemaType
     * @param serviceName
     * @param description
     * @param directiveType
     * @param precedenceSequence
     * @param customData
     */
    public JoinDirectiveInfo(String tenantDN, String attributeName, String attributeSyntax, String attributeSchemaType, String serviceName,
                             String description, int directiveType, Collection precedenceSequence, String customData) {
        // Inputs are stored as given, with no check that directiveType appears in the allowed list
        // for attributeSchemaType. The precedenceSequence collection is kept by reference, so
        // later changes the caller makes to it are visible here. serviceName is stored as
        // serviceProfileName.
        this.tenantDN = tenantDN;
        this.attributeName = attributeName;
        this.attributeSyntax = attributeSyntax;
        this.attributeSchemaType = attributeSchemaType;
        this.serviceProfileName = serviceName;
        this.description = description;
        this.directiveType = directiveType;
        this.precedenceSequence = precedenceSequence;
        this.customData = customData;
    }

    /**
     * Get the distinguished name for this join directive. Default is null for A
     * newly created join directive. Set when join directive is returned from
     * lookup.
     *
     * @return the dn for this join directive.
     */
    public DistinguishedName getDN() {
        return this.dn;
    }

    /**
     * Set the dn for this join directive.
     *
     * @param DN for this join directive
     */
    public void setDN(DistinguishedName DN) {
        this.dn = DN;
    }

    /**
     * Get the attribute name to which this join directive applies.
     *
     * @return the attribute name to which this join directive applies
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Get the syntax of the attribute to which this join directive applies.
     *
     * @return the syntax of the attribute to which this join directive applies
     */
    public String getAttributeSyntax() {
        return attributeSyntax;
    }

    /**
     * Get the type of the attribute to which this join directive applies. Valid
     * values include: MULTIVALUED SINGLEVALUED_NUMERIC SINGLEVALUED_NUMERIC_STRING
     * SINGLEVALUED_STRING SINGLEVALUED_BOOLEAN SINGLEVALUED_BITSTRING
     *
     * @return the type of the attribute to which this join directive applies.
     */
    public String getAttributeSchemaType() {
        return attributeSchemaType;
    }

    /**
     * Return the directive types that are allowable for this attribute schema type.
     *
     * @return the allowable directive types for this attribute schema type.
     */
    public Collection getAllowableDirectiveTypes() {
        // Returns null when attributeSchemaType is not a key, which includes the default "" of a
        // no-arg instance. Otherwise it returns the shared static list itself, not a copy.
        return (Collection) ALLOWABLE_JOIN_TYPES.get(attributeSchemaType);
    }

    //================ PRIORITY BETWEEN 2 OR MORE SERVICE PROFILES
    /**
     * Get the type of directive Valid values include: PRIORITY Priority is defined
     * by service join precedence
     *
     * @return the type of directive
     */
    public int getDirectiveType() {
        return directiveType;
    }

    /**
     * Set the type of directive Valid values include: PRIORITY Priority is defined
     * by service join precedence
     *
     * @param directiveType type of directive
     */
    public void setDirectiveType(int directiveType) {
        this.directiveType = directiveType;
    }

    /**
     * Returns the name of the service profile from which to get a priority value.
     *
     * @return the name of the service profile from which to get a priority value
     */
    public String getServiceProfileName() {
        return this.serviceProfileName;
    }

    //================ PRECEDENCE SEQUENCE BETWEEN 2 OR MORE SERVICE
    //                 PROFILES
    /**
     * Set the precedence sequence for this join directive.
     *
     * @param sequence precedenceSequence for this join directive
     */
    public void setPrecedenceSequence(Collection sequence) {
        // Stored by reference, and null is accepted.
        this.precedenceSequence = sequence;
    }

    /**
     * Get the precedence sequence for this join directive
     *
     * @return precedenceSequence for this join directive
     */
    public Collection getPrecedenceSequence() {
        return this.precedenceSequence;
    }

    //================ CUSTOM DATA BETWEEN 2 OR MORE SERVICE PROFILES
    /**
     * Get the custom data for the appropriate join type
     *
     * @return the custom data for the appropriate join type
     */
    public String getCustomData() {
        return this.customData;
    }

    /**
     * Sets the custom data for this join directive
     *
     * @param customData custom data for this join directive
     */
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    //============================ ENTRY CONFIGURATION DATA
    /**
     * Get the description for this join directive.
     *
     * @return the description for this join directive
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description for this join directive
     *
     * @param description description for this join directive
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the tenant for this join directive.
     *
     * @return the tenant for this join directive
     */
    public String getTenant() {
        return this.tenantDN;
    }

    /**
     * Given a schema type, return a collection of allowable join directive types
     *
     * @param attributeSchemaType MULTIVALUED, SINGLEVALUED_NUMERIC,
     * SINGLEVALUED_NUMERIC_STRING, SINGLEVALUED_STRING, SINGLEVALUED_BOOLEAN,
     * SINGLEVALUED_BITSTRING
     * @return a collection of allowable join directive types
     */
    public static Collection getAllowableDirectiveTypes(String attributeSchemaType) {
        // Same lookup as the instance method but for any schema type. An unknown or null type
        // yields null, and a match yields the shared static list.
        return (Collection) ALLOWABLE_JOIN_TYPES.get(attributeSchemaType);
    }

    /**
     * Returns the String representation of this join directive.
     *
     * @return a String representation of this join directive.
     */
    public String toString() {
        // Emits one "name: value" line per field, each ending in a newline. Null fields such as dn
        // or precedenceSequence print as "null".
        StringBuffer buff = new StringBuffer();
        buff.append("attributeName: " + attributeName + "\n");
        buff.append("attributeSchemaType: " + attributeSchemaType + "\n");
        buff.append("attributeSyntax: " + attributeSyntax + "\n");
        buff.append("directiveType: " + directiveType + "\n");
        buff.append("precedenceSequence: " + precedenceSequence + "\n");
        buff.append("serviceProfileName: " + serviceProfileName + "\n");
        buff.append("customData: " + customData + "\n");
        buff.append("description: " + description + "\n");
        buff.append("tenantDN: " + tenantDN + "\n");
        buff.append("dn: " + dn + "\n");

        return buff.toString();
    }

}
