package com.ibm.itim.dataservices.model;

import com.ibm.itim.exception.ITIMException;

/**
 * Model objects throw this exception.
 */
public class ModelException extends ITIMException
{

	/**
	 * Constructor
	 * @param message
	 */
	public ModelException(String message) {
		// Passes null for the substitution values, so a message given here gets no tokens and no
		// cause.
		super(message, null);
	}

	/**
	 * Constructor
	 * @param msg
	 * @param throwable
	 */
	public ModelException(String msg, Throwable throwable) {
		// Keeps the cause but passes null substitution values; use the three-argument form when
		// the message ID needs tokens filled in.
		super(msg, null, throwable);
	}

    /**
     * Constructor for use by subclasses of ModelException.
     * 
     * @param msg the exception message ID
     * @param tokenValues string substitution values
     * @param throwable the causull exception, if any.
     */
    public ModelException(String msg, Object[] tokenValues, Throwable throwable) {
        // Full form that the subclasses' three-argument constructors forward to. msg is a message
        // ID such as OBJECT_NOT_FOUND, and tokenValues and throwable are handed to ITIMException
        // unchanged.
        super(msg, tokenValues, throwable);
    }
	
    /** The attribute is already in use */
    public static final String ATTR_IN_USE = "com.ibm.itim.dataservices.ATTR_IN_USE";

    /** The server is not available.  */
    public static final String SERVER_NOT_AVAILABLE = "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE";
    
    /** The parameters passed to the method were invalid */
    public static final String INVALID_ARG            = "com.ibm.itim.dataservices.INVALID_ARG";
    
    /** The object does not exist */
    public static final String OBJECT_NOT_FOUND        = "com.ibm.itim.dataservices.OBJECT_NOT_FOUND";

    /** The object cannot be created */
    public static final String CREATE_ERROR            = "com.ibm.itim.dataservices.CREATE_ERROR";

    /** Attributes are invalid */
    public static final String INVALID_ATTRIBUTES    = "com.ibm.itim.dataservices.INVALID_ATTRIBUTES";

    /** The relationship does not exist */
    public static final String RELATIONSHIP_NOT_FOUND    = "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND";

    /** The entry cannot be removed */
    public static final String REMOVE_ERROR            = "com.ibm.itim.dataservices.REMOVE_ERROR";

    /** The profile could not be found */
    public static final String PROFILE_NOT_FOUND    = "com.ibm.itim.dataservices.PROFILE_NOT_FOUND";

    /** The DN is invalid */
    public static final String INVALID_DN            = "com.ibm.itim.dataservices.INVALID_DN";
    
    /** The category is incorrect */
    public static final String INVALID_CATEGORY        = "com.ibm.itim.dataservices.INVALID_CATEGORY";

    /** The JNDI operation failed */
    public static final String JNDI_OPERATION_ERROR = "com.ibm.itim.dataservices.JNDI_OPERATION_ERROR";
    
    /** Multiple entries with the same DN were found */
    public static final String DUPLICATE_ENTRY        = "com.ibm.itim.dataservices.DUPLICATE_ENTRY";
    
    /** The entry already exists */
    public static final String ENTRY_ALREADY_EXIST    = "com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST";
    
    /** The attribute is in use */
    public static final String ATTRIBUTE_IN_USE        = "com.ibm.itim.dataservices.ATTRIBUTE_IN_USE";
	
	/** The user id of the login user is null */
	public static final String NULL_USER_ID = "com.ibm.itim.dataservices.system.NULL_USER_ID";
	
	/** The profile was not found */
	public static final String META_DATA_NOT_FOUND = "com.ibm.itim.dataservices.model.METADATA_NOT_FOUND";
	
	/** the profile could not be instantiated. */
	public static final String META_DATA_INSTANTIATION_ERROR = "com.ibm.itim.dataservices.model.METADATA_INSTANTIATION_ERROR";
	
	/** The profile data is corrupt. */
	public static final String META_DATA_CORRUPT = "com.ibm.itim.dataservices.model.METADATA_CORRUPT";

}
