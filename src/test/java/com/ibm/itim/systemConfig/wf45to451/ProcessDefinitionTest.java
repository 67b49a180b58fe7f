/*
 * Parses a small process definition from text, converts it to 4.5.1 and checks that the escalation
 * participant remains in its XML.
 */
package com.ibm.itim.systemConfig.wf45to451;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A workflow definition converted from the earlier release.
 */
public class ProcessDefinitionTest {

	@Test
	public void escalationParticipantIsKept() throws Exception {
		// This parser takes the XML text directly, unlike the 4.4 converter, which needs a DOM
		// element.
		ProcessDefinition pd = ProcessDefinitionParser.parse("<PROCESSDEFINITION WORKFLOWID=\"W\" NAME=\"N\">"
				+ "<ESCALATION_PARTICIPANT PARTICIPANTID=\"P\" TYPE=\"SA\"/></PROCESSDEFINITION>");
		pd.convertTo451();
		assertTrue(pd.toXML(), pd.toXML().contains("<ESCALATION_PARTICIPANT PARTICIPANTID=\"P\""));
	}
}
