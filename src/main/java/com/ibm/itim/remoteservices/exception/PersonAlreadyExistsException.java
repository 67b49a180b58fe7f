package com.ibm.itim.remoteservices.exception;

public class PersonAlreadyExistsException extends RemoteServicesException {

    /** Exception message to display when a person being added already exists */
    public static final String PERSON_ALREADY_EXISTS_ERROR = 
        "com.ibm.itim.remoteservices.exception.PersonAlreadyExistsException.PERSON_ALREADY_EXISTS_ERROR";
    
    public PersonAlreadyExistsException(String exMsg) {        
        // Passes exMsg through as given; PERSON_ALREADY_EXISTS_ERROR is not applied here.
        super(exMsg);
    }

    /**
     * Use this with PERSON_ALREADY_EXISTS_ERROR as messageId to get the standard message.
     */
    public PersonAlreadyExistsException(String messageId, Object[] options) {
        super(messageId, options);
    }    
    
}
