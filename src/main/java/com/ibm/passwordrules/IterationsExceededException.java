package com.ibm.passwordrules;

import com.ibm.itim.exception.ITIMException;

/**
 * IterationsExceededException is thrown by the PasswordGenerator when it is generating
 * a password and has exceeded the iterations limit specified by the user.
 */
public class IterationsExceededException extends ITIMException {

	private static final long serialVersionUID = 7805683749358008223L;
	/**
	 * This key is passed as the superclass message; the iteration count is only available through
	 * getCount().
	 */
	public static final String ITERATIONS_EXCEEDED =
		"com.ibm.passwordrules.ITERATIONS_EXCEEDED";
	private int count = 0;

	public IterationsExceededException(int count) {
		// The count is stored as given, with no check against any limit.
		super(ITERATIONS_EXCEEDED, null);
		this.count = count;
	}
	/**
	 * This method returns the number of iterations that the PasswordGenerator tried
	 * before that limit it was given.
	 */
	public int getCount() {
		return count;
	}
}
