package com.ibm.itim.apps;

import java.util.Collection;

/**
 * Used when the schema violations are encountered when performing updates to entire object or
 * certain attributes of the identity.
 *
 */
public class SchemaViolationException extends ApplicationException {
        
    /**
     * This is null unless the collection constructor was used.
     */
    private Collection collection;
    
    /**
     * Indicates a required attribute is missing.  This exception is thrown when 
     * a required attribute is not specified, particularly during the add operation.
     */
    
    public static final String REQUIRED_ATTR_MISSING =
        "com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING"; //$NON-NLS-1$    

    /**
     * Indicates a schema violation.  This exception is thrown when an attribute 
     * value violates schema.
     */
    public static final String SCHEMA_VIOLATION =
        "com.ibm.itim.apps.identity.SCHEMA_VIOLATION"; //$NON-NLS-1$    
            
    /**
     * Constructs an SchemaViolationException with a specific message code.  
     * 
     * @param errCode message code to describe the exception situation
     */
    public SchemaViolationException(String errCode) {
        // No violation collection is set, so getViolationAttrs returns null.
        super(errCode);      
    }
    
    /**
     * Constructs a new exception with the given message code and root cause.  
     * 
     * @param errCode message code to describe the exception situation
     * @param cause root cause of the exception
     */
    public SchemaViolationException(String errCode, Throwable cause) {
        // The cause is chained, and getViolationAttrs returns null.
        super(errCode, cause);      
    }

    /**
     * Constructs a new exception with the given message code, arguments and root cause.  
     * 
     * @param errCode message code to describe the exception situation
     * @param tokens arguments used to fill place holders in the 
     * message associated with the message code
     * @param cause root cause of the exception
     */
    public SchemaViolationException(String errCode, Object[] tokens, Throwable cause) {
        // The tokens are kept by the base class, and no violation collection is set.
        super(errCode, tokens, cause);      
    }
    
    /**
     * Constructs an SchemaViolationException with a specific message code 
     * and list of violation attributes.  
     * 
     * @param errCode message code to describe the exception situation
     * @param collection a collection of violation attributes
     */
    public SchemaViolationException(String errCode,
        Collection collection) {
        
        super(errCode);
        // The collection is stored as given, without a copy. It may be null.
        this.collection = collection;
    }
    
    /**
     * Retrieves violation attributes in the form of ModifyAttributes that failed schema 
     * validation. 
     * @return A collection of ModifyAttributes that failed to pass the schema validation.
     * The method may return null if the exception is not related to schema violation.
     */
    public Collection getViolationAttrs() {
        // This returns the exact collection passed in, or null.
        return this.collection;
    }
 
}
