/*
 * Fills a given LifecycleRule from the Rule XML that objectToXML writes. The Rule start tag
 * supplies the name and id, and at each matching end tag the text gathered since the latest start
 * tag becomes the operation, filter or description. Tags are compared against the local-name
 * argument, so the parser must report local names, as a namespace-aware SAX parser does.
 */
package com.ibm.itim.dataservices.model;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class LifecycleRuleContentHandler  extends DefaultHandler {
	
	LifecycleRule rule=null;
	private CharArrayWriter contents = new CharArrayWriter();
	private String operationName;
	private String filter;
	private String description;

	LifecycleRuleContentHandler(LifecycleRule rule) {
		this.rule=rule;
	}
	/*
    <Rule id="lifecycle rule id (long)" name="lifecycle rule name">
    	<OperationName> lifecycle rule operation name (string) </OperationName>
        <Filter> search filter (string)</Filter>
        <description>lifecycle rule description (string)</description>
    </Rule>
    */

	public void startElement(String namespaceURI, String elementName, String qName,
			Attributes atts) throws SAXException {
		
		if (elementName.equals(LifecycleRule.RULE_TAG)){
			int totalAttributes=atts.getLength();
			// Exactly two attributes are required, so a Rule with an extra or missing attribute is
			// rejected before any field is set.
			if (totalAttributes!=2){
				throw new SAXException("Rule requires 2 attributes.");
			}
			String name=atts.getValue(LifecycleRule.NAME_ATTR);
			String id=atts.getValue(LifecycleRule.ID_ATTR);
			rule.setName(name);
			rule.setID(id);
		}		
		// Cleared on every start tag, so collected text belongs only to the most recently opened
		// element.
		contents.reset();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		contents.write(ch, start, length);
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals(LifecycleRule.OPERATION_NAME_TAG)){
			// The text is stored untrimmed, so <OperationName> op </OperationName> sets " op ",
			// spaces included.
			rule.setOperation(contents.toString());
		}
		if (localName.equals(LifecycleRule.FILTER_TAG)){
			rule.setFilter(contents.toString());
		}
		if (localName.equals(LifecycleRule.DESCRIPTION_TAG)){
			rule.setDescription(contents.toString());
		}
	}
}
