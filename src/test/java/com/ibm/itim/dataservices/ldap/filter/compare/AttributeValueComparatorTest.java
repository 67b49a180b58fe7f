/*
 * Checks the order AttributeValueComparator gives two byte-array values when it is built with an
 * empty syntax string.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.itim.common.AttributeValue;

import org.junit.Test;

public class AttributeValueComparatorTest {

	/** binary values with no syntax compare as their UTF-8 text */
	@Test
	public void binaryValuesCompareAsText() throws Exception {
		AttributeValueComparator comp = new AttributeValueComparator("");
		AttributeValue abc = new AttributeValue("erpassword", "abc".getBytes("UTF-8"));
		// A separate array with the same bytes compares as 0, so the result rests on the content,
		// not on array identity.
		assertEquals(0, comp.compare(abc, new AttributeValue("erpassword", "abc".getBytes("UTF-8"))));
		assertTrue(comp.compare(abc, new AttributeValue("erpassword", "abd".getBytes("UTF-8"))) < 0);
	}
}
