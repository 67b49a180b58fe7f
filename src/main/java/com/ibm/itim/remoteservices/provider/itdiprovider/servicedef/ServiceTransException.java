package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

public class ServiceTransException extends Exception {
	public static final String CLASS_NAME = ServiceTransException.class.getName();
	public static final String version = "$Id: ServiceTransException.java,v 1.2 2005/05/14 11:26:47 devuser1 Exp $"; //$NON-NLS-1$
	
	/**
	 * Held only here and not set as the cause, so getCause and the printed stack trace don't show
	 * it.
	 */
	Exception nestedException = null;
	/**
	 * Not set by the constructor; holds one of the constants below or null.
	 */
	String type=null;
	public static final String OPERATION_NOT_LOADED = "OPERATION_NOT_LOADED"; //$NON-NLS-1$
	public static final String OPERATION_TABLE_INCONSISTENT = "OPERATION_TABLE_INCONSISTENT"; //$NON-NLS-1$
    public static final String POOLID_NOT_SPECIFIED_FOR_CONNECTOR = "POOLID_NOT_SPECIFIED_FOR_CONNECTOR"; //$NON-NLS-1$
    /**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @param msg The message.
	 * @param nestedException The nested exception, may be null.
	 */
	public ServiceTransException (String msg,Exception nestedException) {
		super(msg);
		this.nestedException = nestedException;
	}
	/**
	 * @return Returns the nestedException.
	 */
	public Exception getNestedException() {
		return nestedException;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString()+"::");
		sb.append("nestedException="+nestedException);
		sb.append("type="+type);
		return sb.toString();
	}
}
