package com.ibm.itim.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for interfaces that need a shorthand way of identifying the syntax of attributes.
 *
 */
public final class AttributeSyntaxIdFactory
{
    /**
     * Filled once in the static block and only read afterwards; keys are syntax OID strings,
     * values are boxed syntax ids.
     */
    private static Map s_syntaxIds     = new HashMap();      // maps LDAP syntax oids to
                                                             // our syntax ids


    //
    // Ids for all of the supported syntaxes from RFC2252
    //
    /**
     * Value for unknown syntax
     */
    public static final int UNKNOWN_SYNTAX_ID = -1;
    
    /**
     * Syntax id for 1.3.6.1.4.1.1466.115.121.1.5 (Binary)
     */
    public static final int BINARY_SYNTAX_ID = 0;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.6 (Bit String)
     */
    public static final int BIT_STRING_SYNTAX_ID = 1;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.7 (Boolean)
     */
    public static final int BOOLEAN_SYNTAX_ID = 2;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.8 (Certificate)
     */
    public static final int CERTIFICATE_SYNTAX_ID = 3;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.12 (DN)
     */
    public static final int DN_SYNTAX_ID = 4;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.15 (Directory String)
     */
    public static final int DIRECTORY_STRING_SYNTAX_ID = 5;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.23 (Fax)
     */
    public static final int FAX_SYNTAX_ID = 6;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.24 (Generalized Time)
     */
    public static final int GENERALIZED_TIME_SYNTAX_ID = 7;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.26 (IA5 String)
     */
    public static final int IA5_STRING_SYNTAX_ID = 8;

    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.27 (Integer)
     */
    public static final int INTEGER_SYNTAX_ID = 9;    
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.38 (OID)
     */
    public static final int OID_SYNTAX_ID = 10;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.41 (Postal Address)
     */
    public static final int POSTAL_ADDRESS_SYNTAX_ID = 11;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.50 (Telephone)
     */
    public static final int PHONE_NUMBER_SYNTAX_ID = 12;
    
    /**
     * Syntax for 1.3.6.1.4.1.1466.115.121.1.53 (UTC Time)
     */
    public static final int UTC_TIME_SYNTAX_ID = 13;
    
    /**
     * Syntax for NumericString
     */
    public static final int NUMERIC_STRING_SYNTAX_ID = 14;

    
    /**
     * NUMERIC_STRING_SYNTAX_ID has no entry here, so no OID lookup ever yields 14; it can only be
     * used directly by callers.
     */
    static
    {
        //
        // construct the map of syntax oids to syntax ids
        //    
           
        // binary
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.5", new Integer(BINARY_SYNTAX_ID));
        
        // bit string
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.6", new Integer(BIT_STRING_SYNTAX_ID));
        
        // boolean
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.7", new Integer(BOOLEAN_SYNTAX_ID));    
        
        // certificate
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.8", new Integer(CERTIFICATE_SYNTAX_ID));
        
        // dn
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.12", new Integer(DN_SYNTAX_ID));

        // Directory String
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.15", new Integer(DIRECTORY_STRING_SYNTAX_ID));
        
        // fax
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.23", new Integer(FAX_SYNTAX_ID));
        
        // generalized time
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.24", new Integer(GENERALIZED_TIME_SYNTAX_ID));

        // ia5 string
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.26", new Integer(IA5_STRING_SYNTAX_ID));

        // integer
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.27", new Integer(INTEGER_SYNTAX_ID));    
        
        // oid
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.38", new Integer(OID_SYNTAX_ID));

        // postal address
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.41", new Integer(POSTAL_ADDRESS_SYNTAX_ID));

        // phone number
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.50", new Integer(PHONE_NUMBER_SYNTAX_ID));    
        
        // utc time
        s_syntaxIds.put("1.3.6.1.4.1.1466.115.121.1.53", new Integer(UTC_TIME_SYNTAX_ID));
    }
    
    
    
    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------    
    /**
     * Returns the syntax id associated with the given LDAP attribute syntax oid. The syntax
     * id is a non-standard identifier that is used by this class to identify built-in attribute
     * syntaxes that exist in some interfaces.
     * 
     * @param attrSyntaxOID An LDAP attribute syntax OID.
     * @return The syntax id associated with the given attribute syntax oid or <code>
     * UNKNOWN_SYNTAX_ID</code> if no syntax id is found for the given attribute syntax
     * OID.
     */
    public static int getSyntaxId(String attrSyntaxOID)
    {
        // A null OID finds no entry in a HashMap and falls through to UNKNOWN_SYNTAX_ID, so null
        // input does not throw.
        Integer syntaxId = (Integer)s_syntaxIds.get(attrSyntaxOID);
        if(syntaxId != null)
            return syntaxId.intValue();
        
        // if we get here, the attrSyntaxOID is null or a syntax that we don't recognize
        return UNKNOWN_SYNTAX_ID;
    }
    
}
