/*
 * Signals that a directory object being created already exists, and can carry the
 * DirectoryObjectEntity involved. The entity stays null unless one of the last two constructors or
 * setEntity supplies it.
 */
package com.ibm.itim.dataservices.model;

/** 
 * thrown when the DirectoryObject that the model try to create already existed in the directory
 */


public class DuplicateEntryException extends ModelCreationException {

    private DirectoryObjectEntity entity = null;
    
	public DuplicateEntryException(String message) {
		super(message);
	}

	public DuplicateEntryException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public DuplicateEntryException(String message, Throwable cause, DirectoryObjectEntity entity){
	    super(message,cause);
	    this.entity = entity;
	}

    /**
     * tokenValues are forwarded with the message to the superclass constructor, alongside the
     * cause.
     */
    public DuplicateEntryException(String msg, Object[] tokenValues, Throwable cause, DirectoryObjectEntity entity){
        super(msg,tokenValues,cause); 
        this.entity = entity;
    }
    
    public DirectoryObjectEntity getEntity(){
        return this.entity;
    }
    
    public void setEntity(DirectoryObjectEntity entity){
        this.entity = entity;
    }
}
