package com.ibm.itim.policy.dynanalysis;

/**
 * This class represents an enforcement action that needs to be taken for an account
 * of interest.
 *
 */
public class AccountEnforcement {

	private IAccountAction action = null;	
	private AnalysisError error = null;
	
	/**
	 * Returns <code>true</code> if an error occurred, <code>false</code> otherwise.
	 * @return <code>true</code> if an error occurred, <code>false</code> otherwise.
	 */
	public boolean isError() {
		return error != null;
	}

	/**
	 * Returns this object's account action.
	 * @return this object's account action.
	 */
	public IAccountAction getAction() {
		return action;
	}

	/**
	 * Sets this object's account action.
	 */
	public void setAction(IAccountAction action) {
		this.action = action;
	}

	/**
	 * Returns this object's error, or null if it has none.
	 * @return this object's error, or null if it has none.
	 */
	public AnalysisError getError() {
		return error;
	}

	/**
	 * Sets this object's error.
	 */
	public void setError(AnalysisError error) {
		this.error = error;
	}

	/**
	 * Returns a string representation of this object.
	 * @return a string representation of this object. 
	 */
	public String toString() {
		// Like AccountDescription, omits null parts; an object with neither part prints as "".
		StringBuffer buff = new StringBuffer();
		if (action != null) {
			buff.append("\naccount action: ");
			buff.append(action);
		}
		
		if (error != null) {
			buff.append("\naccount error: ");
			buff.append(error);
		}
		
		return buff.toString();
	}
}
