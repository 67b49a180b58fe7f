/*
 * Maps between constraint type codes, type names and constraint objects. create turns a code into
 * a new ConstraintType instance, getTypeCode turns a name or one of three syntax OIDs into a code,
 * and getTypeName turns a code back into its name. create and getTypeName throw
 * IllegalArgumentException for an unknown code, while getTypeCode returns 0 instead, so callers
 * such as ConstraintList test for 0 before calling create. The two switches and the if chain have
 * to be kept in step when a type is added.
 */
package com.ibm.itim.common.formModel.constraints;

/**
 * This class is responsible for creating Constraints
 */
public class ConstraintFactory extends ConstraintCodes{

    /**
     * Default Constructor
     */
    public ConstraintFactory() {
    }

    /**
     * Creates a new Constraint
     *
     * @param constraint_type the code of the constraint type
     * @return Constraint
     */
    public static ConstraintType create(int constraint_type) {

        // Each call builds a fresh instance, so the parameter, value and message fields declared
        // in ConstraintType are never shared between results; create(106), for example, returns a
        // new EMail.
        switch (constraint_type) {
        case REQUIRED:
            return (new Required());

        case ASCII_ONLY:
            return (new ASCIIOnly());

        case ASCII7:
            return (new ASCII7());

        case ASCII8:
            return (new ASCII8());

        // The class names do not always match the type names: NUMERIC creates NumericOnly and
        // INTEGER_ONLY creates IntegerOnly.
        case NUMERIC:
            return (new NumericOnly());

        case INTEGER_ONLY:
            return (new IntegerOnly());

        case EMAIL:
            return (new EMail());

        case IPV4:
            return (new IPV4());

        case IPV6:
            return (new IPV6());

        case DOMAIN_NAME:
            return (new DomainName());

        case INVALID_CHARS:
            return (new InvalidChars());

        case MAX_LENGTH:
            return (new MaxLength());

        case MIN_LENGTH:
            return (new MinLength());

        case MAX_VALUE:
            return (new MaxValue());

        case MIN_VALUE:
            return (new MinValue());

        case MAX_LINES:
            return (new MaxLines());

        case NO_WHITE_SPACE:
            return (new NoWhiteSpace());

        case DATE_RANGE:
            return (new DateRange());

        case BOOLEAN:
        	return (new BooleanType());

        case BIT_STRING:
        	return (new BitStringType());

        default:
            // Any code outside 100 to 119 ends here, including the 0 that getTypeCode returns for
            // an unknown name.
            throw new IllegalArgumentException(new StringBuffer().append("Invalid constraint code: ").append(constraint_type).toString());
        }
    }

    /**
     * Provides the code for a given constraint type.
     *
     * @param newType       The constraint type
     * @return the type code, or 0 if the type is unknown
     */
    public static int getTypeCode(String newType) {

        // Comparison ignores case here, so "ascii7" gives 102; a null name throws
        // NullPointerException at this first comparison rather than returning 0.
        if (newType.equalsIgnoreCase(TYPE_REQUIRED)) {
            return REQUIRED;
        } else if (newType.equalsIgnoreCase(TYPE_ASCII_ONLY)) {
            return ASCII_ONLY;
        } else if (newType.equalsIgnoreCase(TYPE_ASCII7)) {
            return ASCII7;
        } else if (newType.equalsIgnoreCase(TYPE_ASCII8)) {
            return ASCII8;
        } else if (newType.equalsIgnoreCase(TYPE_NUMERIC)) {
            return NUMERIC;
        } else if (newType.equalsIgnoreCase(TYPE_INTEGER_ONLY)) {
            return INTEGER_ONLY;
        } else if (newType.equalsIgnoreCase(TYPE_EMAIL)) {
            return EMAIL;
        } else if (newType.equalsIgnoreCase(TYPE_IPV4)) {
            return IPV4;
        } else if (newType.equalsIgnoreCase(TYPE_IPV6)) {
            return IPV6;
        } else if (newType.equalsIgnoreCase(TYPE_DOMAIN_NAME)) {
            return DOMAIN_NAME;
        } else if (newType.equalsIgnoreCase(TYPE_INVALID_CHARS)) {
            return INVALID_CHARS;
        } else if (newType.equalsIgnoreCase(TYPE_MAX_LENGTH)) {
            return MAX_LENGTH;
        } else if (newType.equalsIgnoreCase(TYPE_MIN_LENGTH)) {
            return MIN_LENGTH;
        } else if (newType.equalsIgnoreCase(TYPE_MAX_VALUE)) {
            return MAX_VALUE;
        } else if (newType.equalsIgnoreCase(TYPE_MIN_VALUE)) {
            return MIN_VALUE;
        } else if (newType.equalsIgnoreCase(TYPE_MAX_LINES)) {
            return MAX_LINES;
        } else if (newType.equalsIgnoreCase(TYPE_NO_WHITE_SPACE)) {
            return NO_WHITE_SPACE;
        } else if (newType.equals(TYPE_DATE_RANGE)) {
            return DATE_RANGE;
        } else if (newType.equals(TYPE_BOOLEAN)) {
            return BOOLEAN;
        } else if (newType.equals(TYPE_BIT_STRING)) {
            return BIT_STRING;
        } else if (newType.equalsIgnoreCase(OID_INTEGER)) {
        	// this is used for syntax OID constraints
            return INTEGER_ONLY;
        } else if (newType.equalsIgnoreCase(OID_BIT_STRING)) {
        	// this is used for syntax OID constraints
            return BIT_STRING;
        } else if (newType.equalsIgnoreCase(OID_BOOLEAN)) {
        	// this is used for syntax OID constraints
            return BOOLEAN;
        } else {
            // 0 marks an unknown name and is not a code that create accepts.
            return 0;
        }
    }

    /**
     * @param typeCode int
     * @return String
     */
    public static String getTypeName(int typeCode) {

        // Inverse of the name constants, so getTypeName(getTypeCode(n)) yields the canonical
        // upper-case name, for example "ascii7" gives 102 and then "ASCII7"; an OID alias comes
        // back as its type name, never as the OID.
        switch (typeCode) {
        case REQUIRED:
            return TYPE_REQUIRED;

        case ASCII_ONLY:
            return TYPE_ASCII_ONLY;

        case ASCII7:
            return TYPE_ASCII7;

        case ASCII8:
            return TYPE_ASCII8;

        case NUMERIC:
            return TYPE_NUMERIC;

        case INTEGER_ONLY:
            return TYPE_INTEGER_ONLY;

        case EMAIL:
            return TYPE_EMAIL;

        case IPV4:
            return TYPE_IPV4;

        case IPV6:
            return TYPE_IPV6;

        case DOMAIN_NAME:
            return TYPE_DOMAIN_NAME;

        case INVALID_CHARS:
            return TYPE_INVALID_CHARS;

        case MAX_LENGTH:
            return TYPE_MAX_LENGTH;

        case MIN_LENGTH:
            return TYPE_MIN_LENGTH;

        case MAX_VALUE:
            return TYPE_MAX_VALUE;

        case MIN_VALUE:
            return TYPE_MIN_VALUE;

        case MAX_LINES:
            return TYPE_MAX_LINES;

        case NO_WHITE_SPACE:
            return TYPE_NO_WHITE_SPACE;

        case DATE_RANGE:
            return TYPE_DATE_RANGE;

        case BOOLEAN:
        	return TYPE_BOOLEAN;

        case BIT_STRING:
        	return TYPE_BIT_STRING;

        default:
            throw new IllegalArgumentException(new StringBuffer().append("Invalid constraint code: ").append(typeCode).toString());
        }
    }
}
