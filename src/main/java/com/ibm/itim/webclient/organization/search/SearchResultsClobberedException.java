/*
 * Checked exception type with no added fields, methods or constructors.
 */
package com.ibm.itim.webclient.organization.search;

public class SearchResultsClobberedException extends Exception {

}
