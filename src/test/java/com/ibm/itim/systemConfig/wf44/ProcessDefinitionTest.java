/*
 * Parses a small 4.4 process definition with the JDK's DOM parser, converts it to 4.5 and checks
 * that its escalation participant survives.
 */
package com.ibm.itim.systemConfig.wf44;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * An entitlement process converted from release 4.4.
 */
public class ProcessDefinitionTest {

	@Test
	public void escalationParticipantIsKept() throws Exception {
		// The root element, not the document, is what ProcessDefinition.parse takes.
		ProcessDefinition pd = ProcessDefinition.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<PROCESSDEFINITION WORKFLOWID=\"W\" NAME=\"N\">"
						+ "<ESCALATION_PARTICIPANT PARTICIPANTID=\"P\" TYPE=\"SA\"/></PROCESSDEFINITION>")))
				.getDocumentElement());
		pd.convertTo45();
		// The serialized XML is the assertion message, so a failure shows what the conversion
		// produced.
		assertTrue(pd.toXML(), pd.toXML().contains("<ESCALATION_PARTICIPANT PARTICIPANTID=\"P\""));
	}
}
