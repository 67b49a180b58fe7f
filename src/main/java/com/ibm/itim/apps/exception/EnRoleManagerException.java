package com.ibm.itim.apps.exception;

import com.ibm.itim.apps.ApplicationException;

/**
 * Checked application exception for enRole manager errors.
 */
public class EnRoleManagerException extends ApplicationException {

    /**
     * The keys use this class's fully qualified name as prefix, so moving the class does not
     * require changing them.
     */
    public static final String CANNOT_DELETE = 
        "com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_DELETE";
    public static final String CANNOT_SUSPEND = 
        "com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_SUSPEND";
    public static final String CANNOT_MODIFY_UID_NOR_ADMINISTRATOR_GROUP =
        "com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_MODIFY_UID_NOR_ADMINISTRATOR_GROUP";

    /**
     * This is the constructor.
     * 
     * @param errorKey    error message key.
     */
    public EnRoleManagerException(String errorKey) {
        // The key is passed without token values, so the message must not need placeholders.
        super(errorKey);
    }
    
}
