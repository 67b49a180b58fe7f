/*
 * Common type for dispatcher requests: serializable, and tagged by a type string.
 */
package com.ibm.di.dispatcher.remote;

public interface DispatcherRequestInt extends java.io.Serializable {
	String getRequestType();
}
