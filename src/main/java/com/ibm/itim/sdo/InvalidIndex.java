package com.ibm.itim.sdo;

/**
 * Runtime exception describing an invalid index on the List/Sequence.
 */
public class InvalidIndex extends SDORuntimeException {
	
	/**
	 * Thrown unchecked, so callers indexing a List or Sequence need not declare it.
	 */
	public InvalidIndex(String message) {
		super(message);
	}
	
	public InvalidIndex(String message, Throwable cause) {
		super(message, cause);
	}


}
