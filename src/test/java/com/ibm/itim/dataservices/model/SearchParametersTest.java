/*
 * Checks that copying SearchParameters gives the copy its own attribute set, so that setting
 * attributes on one leaves the other unchanged.
 */
package com.ibm.itim.dataservices.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SearchParametersTest {

	/** a copy keeps its own return attributes */
	@Test
	public void copyKeepsOwnAttributes() {
		SearchParameters params = new SearchParameters();
		params.setAttributes(Arrays.asList(new String[] { "cn" }));
		SearchParameters copy = new SearchParameters(params);
		copy.setAttributes(Arrays.asList(new String[] { "sn" }));
		// getAttributes also holds erparent, though neither call to setAttributes named it.
		assertEquals(new HashSet(Arrays.asList(new String[] { "cn", "erparent" })), params.getAttributes());
		assertEquals(new HashSet(Arrays.asList(new String[] { "sn", "erparent" })), copy.getAttributes());
	}
}
