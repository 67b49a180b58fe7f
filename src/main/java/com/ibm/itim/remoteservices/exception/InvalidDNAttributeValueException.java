package com.ibm.itim.remoteservices.exception;

public class InvalidDNAttributeValueException extends RemoteServicesException {
    /**
	 * Constructs an InvalidDNAttributeValueException with a detailed message
	 */
	public InvalidDNAttributeValueException(String detailMessage) {
		
		// The message is passed through as it is and is not used as a message key.
		super(detailMessage);
	}
}
