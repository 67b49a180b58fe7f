package com.ibm.jvm.findroots;

/**
 * Names the vertices of a graph when it is printed.
 */
public interface PrintClient {

	String getName(int id);
}
