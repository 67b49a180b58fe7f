package com.ibm.itim.sdo.xpath;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Paths over a plain object graph (maps of maps).
 */
public class IntrospectorXPathContextTest {

	/** An absolute path sets the last step on the object its parent path names. */
	@Test
	public void absolutePathSetsThePropertyOfItsParent() throws Exception {
		Map root = new HashMap();
		Map person = new HashMap();
		root.put("person", person);
		XPathContext.createContext(root).setValue("/person/name", "Joe");
		assertEquals("Joe", person.get("name"));
	}
}
