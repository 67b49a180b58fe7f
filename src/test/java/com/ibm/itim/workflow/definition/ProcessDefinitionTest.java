/*
 * Parses a process definition with an escalation participant of type SA, writes it out again with
 * toXML, parses that text and checks that the type survives the round trip.
 */
package com.ibm.itim.workflow.definition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProcessDefinitionTest {

	@Test
	public void escalationParticipantIsWrittenBack() throws Exception {
		ProcessDefinition pd = ProcessDefinitionParser.parse("<PROCESSDEFINITION WORKFLOWID=\"EP\" NAME=\"p\">"
				+ "<ESCALATION_PARTICIPANT PARTICIPANTID=\"ADMIN\" NAME=\"\" TYPE=\"SA\"/></PROCESSDEFINITION>");

		assertEquals("SA", ProcessDefinitionParser.parse(pd.toXML()).getEscalationParticipant().getType());
	}
}
