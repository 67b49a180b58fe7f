package com.ibm.di.dispatcher.remote;

import com.ibm.di.entry.Entry;

import java.util.Vector;

public class AdapterExecStatus implements java.io.Serializable {
	private String reasonCode;
	private String statusCode;
	private String reasonMessage;
	private Vector reasonMessageArgs;
	
	/**
	 * Builds nested angle-bracket text such as "<<...AdapterExecStatus><statusCode=1>>". The
	 * reason fields are added only when the status is null or is not "1", compared ignoring case.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("<");
			sb.append("<"+this.getClass().getName()+">");
			sb.append("<"+"statusCode="+statusCode+">");
			// reason details are only shown when the status is not success (1)
			if (statusCode==null || !statusCode.equalsIgnoreCase(new Integer(1).toString())){
				sb.append("<"+"reasonCode="+reasonCode+">");
				sb.append(" "+"<"+reasonMessage+">");
				sb.append(" "+"<"+reasonMessageArgs+">");						
			}
		sb.append(">");
		return sb.toString();
	}

	/**
	 * Entries come back in order; getEntry reads index 0 and setEntry appends, so a single-entry
	 * status keeps its entry at the front.
	 */
	protected Vector entryList = new Vector();
	/**
	 * Returns the first entry only. Vector.get(0) throws ArrayIndexOutOfBoundsException when the
	 * list is empty.
	 */
	public Entry getEntry() {
		Entry entry;
		entry = (Entry) this.entryList.get(0);
		return entry;
	}

	/**
	 * Sets the entry.
	 * @param entry The entry to set
	 */
	public void setEntry(Entry entry) {
		// Appends rather than replaces, so calling it twice leaves two entries and getEntry still
		// returns the first.
		this.entryList.add(entry);
	}

	public Vector getEntryList() {
		return entryList;
	}

	public void setEntryList(Vector vec) {
		// Replaces the whole list, null included, in which case getEntry throws a
		// NullPointerException.
		this.entryList = vec;
	}


	/**
	 * Returns the reasonMessage.
	 * @return String
	 */
	public String getReasonMessage() {
		return reasonMessage;
	}

	/**
	 * Sets the reasonMessage.
	 * @param reasonMessage The reasonMessage to set
	 */
	public void setReasonMessage(String reasonMessage) {
		this.reasonMessage = reasonMessage;
	}

	public Vector getReasonMessageArgs() {
		return reasonMessageArgs;
	}

	public void setReasonMessageArgs(Vector vec) {
		this.reasonMessageArgs = vec;
	}

	/**
	 * Returns the reasonCode.
	 * @return String
	 */
	public String getReasonCode() {
		return reasonCode;
	}

	/**
	 * Sets the reasonCode.
	 * @param reasonCode The reasonCode to set
	 */
	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	/**
	 * Returns the statusCode.
	 * @return String
	 */
	public String getStatusCode() {
		return statusCode;
	}

	/**
	 * Sets the statusCode.
	 * @param statusCode The statusCode to set
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	/**
	 * Index 0 of the stack trace is this method and 1 is its caller, so index 2 is whoever called
	 * that caller.
	 */
	public static java.lang.StackTraceElement calledFrom() {
		 Exception e = new Exception();
		 StackTraceElement[] ste = e.getStackTrace();
		 StackTraceElement caller = ste[2];
		 return caller;
	}	
}
