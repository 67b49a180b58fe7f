/*
 * An account action that reports DEPROVISION as its type and prints a fixed one-line description.
 */
package com.ibm.itim.policy.dynanalysis;

import java.io.Serializable;

public class DeprovisionAccount implements IAccountAction, Serializable {

	public DeprovisionAccount() {
	}

	public int getActionType() {
		return DEPROVISION;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nDeprovision account action");
		return buff.toString();
	}
}
