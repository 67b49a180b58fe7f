/*
 * Holds one serializable history entry made of two byte arrays: a password hash and a
 * reversed-password hash, each readable and replaceable through its own getter and setter.
 */
package com.ibm.passwordrules.standard;

import java.io.Serializable;

public class PasswordHistoryItem implements Serializable {

    // SerialVersionUID
	private static final long serialVersionUID = 8059325492176485938L;

	// Members
	private byte[] passwordHash = null;
	private byte[] reversedPasswordHash = null;

	// Constructor
	public PasswordHistoryItem(byte[] pw, byte[] rev_pw) {
		// Both arrays are stored by reference, so a caller that later changes its array also
		// changes what this item returns.
		this.passwordHash = pw;
		this.reversedPasswordHash = rev_pw;
	}


	/**
	 * Method getPasswordHash.
	 * @return byte[]
	 */
	public byte[] getPasswordHash() {
		return passwordHash;
	}

	/**
	 * Method setPasswordHash.
	 * @param passwordHash
	 */
	public void setPasswordHash(byte[] passwordHash) {
		this.passwordHash = passwordHash;
	}

	/**
	 * Method getReversedPasswordHash.
	 * @return byte[]
	 */
	public byte[] getReversedPasswordHash() {
		return reversedPasswordHash;
	}

	/**
	 * Method setReversedPasswordHash.
	 * @param reversedPasswordHash
	 */
	public void setReversedPasswordHash(byte[] reversedPasswordHash) {
		this.reversedPasswordHash = reversedPasswordHash;
	}

}
