/*
 * Checks that DOMElement, given a package name, builds each child element as an instance of the
 * class its tag names in that package.
 */
package com.ibm.dom.wrappers;

import static org.junit.Assert.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.Test;

import com.ibm.itim.systemConfig.was.WasComponent;

public class DOMElementTest {

	@Test
	public void childrenTakeTheGivenCategory() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		root.appendChild(doc.createElement("WasComponent"));
		DOMElement element = new DOMElement("com.ibm.itim.systemConfig.was", root);
		// The root holds a single child, so the first child returned is the WasComponent built
		// from it.
		assertEquals(WasComponent.class, element.getChildren().iterator().next().getClass());
	}
}
