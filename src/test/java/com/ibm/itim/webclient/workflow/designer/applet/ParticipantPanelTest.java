package com.ibm.itim.webclient.workflow.designer.applet;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.ibm.itim.workflow.definition.Participant;

/**
 * The participant panel of the workflow designer's activity properties.
 */
public class ParticipantPanelTest {

	/** The person that the search dialog hands to the panel is the participant the activity gets. */
	@Test
	public void chosenPersonIsTheParticipant() {
		// Built with no window around it, as the test needs only the participant's getter and
		// setter.
		ParticipantPanel panel = new ParticipantPanel(null, false);
		Participant person = Participant.create(null, "erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com",
				"System Administrator", Participant.TYPE_PERSON, false);
		panel.setParticipant(person);
		// assertSame requires the very instance handed in, not an equal copy.
		assertSame(person, panel.getParticipant());
	}
}
