// Stand-in for com.crystaldecisions.sdk.exception.SDKException of the report server's SDK (the server is not rebuilt): the server's error.
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {

	public SDKException(String message) {
		super(message);
	}
}
