package com.ibm.di.dispatcher.remote;

import java.util.Vector;

public class AdapterSearchStatus extends AdapterExecStatus {

	/**
	 * The given list is stored as-is and replaces the default empty Vector, so the caller's later
	 * changes show through.
	 */
	public AdapterSearchStatus(String statusCode, String reasonCode, Vector entryList) {
		setStatusCode(statusCode);
		setReasonCode(reasonCode);
		setEntryList(entryList);
		this.searchFinished	= false;
		this.assemblyLineHandle = null;
		this.errorOccured 	= false;
	}
	
	/**
	 * Leaves the handle null and the error flag false by default, the same state the other
	 * constructor sets explicitly.
	 */
	public AdapterSearchStatus() {
		this.searchFinished	= false;
	}
	
	public boolean didErrorOccur() {
		return this.errorOccured;
	}
	public void setErrorOccured(boolean errorOccured) {
		this.errorOccured=errorOccured;
	}	
	private boolean errorOccured;
	
	
	
	/**
	 * Returns the searchFinished.
	 * @return boolean
	 */
	public boolean isSearchFinished() {
		return searchFinished;
	}

	/**
	 * Sets the searchFinished.
	 * @param searchFinished The searchFinished to set
	 */
	public void setSearchFinished(boolean searchFinished) {
		this.searchFinished = searchFinished;
	}

	/**
	 * Returns the assemblyLineHandle.
	 * @return String
	 */
	public String getAssemblyLineHandle() {
		return assemblyLineHandle;
	}

	/**
	 * Sets the assemblyLineHandle.
	 * @param assemblyLineHandle The assemblyLineHandle to set
	 */
	public void setAssemblyLineHandle(String assemblyLineHandle) {
		this.assemblyLineHandle = assemblyLineHandle;
	}

	private boolean searchFinished;
	private String assemblyLineHandle;	
}
