/*
 * Checks that an unterminated service definition makes the transformer's constructor fail.
 */
package com.ibm.itim.remoteservices.transformation;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * Reading a service definition.
 */
public class ServiceDefTransformerTest {

	@Test(expected = SAXException.class)
	public void malformedDefinitionFails() throws Exception {
		// The type element is never closed, so the input ends inside a tag.
		new ServiceDefTransformer(new StringReader("<service name=\"Profile\"><type category=\"Service\""));
	}
}
