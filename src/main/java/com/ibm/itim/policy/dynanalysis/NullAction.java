package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

/**
 * The account action that leaves the account as it is. The reason tells why nothing is
 * done: 0 when there are no allowed changes, 2 after an analysis error; -1 when none is set.
 */
public class NullAction implements IAccountAction, Serializable {

	/**
	 * This is -1 until setReason is called. The class comment lists the values 0 and 2.
	 */
	private int reason = -1;

	public NullAction() {
	}

	public int getActionType() {
		return NULL;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public String toString() {
		return "\nNull account action:\nreason: " + reason;
	}
}
