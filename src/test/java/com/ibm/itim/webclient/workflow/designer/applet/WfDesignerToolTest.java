/*
 * Loads a one-activity process definition into a fresh ProcessDefDoc with
 * WfDesignerTool.reflectProcessDefToProcessDefDoc, while a stub takes the place of the designer's
 * communicator. The stub is put into the static m_communicator field by reflection, and each test
 * puts the real one back with resetCommunicator in a finally block. In one test the participant
 * search answers with an ErrorObject, and the approval must keep its participant. In the other it
 * answers with one name and DN pair, and a participant saved without a description must take that
 * name.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualApproval;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;

/**
 * The workflow designer's loading of a definition into its document.
 */
public class WfDesignerToolTest {

	/** A participant search that the server answers with an error keeps the approval's participant. */
	@Test
	public void failedParticipantSearchKeepsTheParticipant() throws Exception {
		// The communicator is held in a static field, so writing the private field is how the stub
		// reaches the tool, and it stays in place for later tests until it is reset below.
		Field communicator = WfDesignerCommunicator.class.getDeclaredField("m_communicator");
		communicator.setAccessible(true);
		communicator.set(null, new WfDesignerCommunicator() {
			// Only the participant search is overridden; the signature must match the inherited
			// method exactly, or Java treats it as a new method and the stub is never called.
			Object searchAndGetParticipants(String type, String objectProfileName, String filter, boolean forWorkOrder) {
				return new ErrorObject("RemoteException", false);
			}
		});
		AppletUtil.setLocale(Locale.ENGLISH);
		try {
			ProcessDefinition pd = ProcessDefinition.create("ID1");
			ActivityDefinitionManual approval = ActivityDefinitionManualApproval.create("APPROVAL1", pd, "Approve");
			Participant person = Participant.create(null, "erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com",
					"System Administrator", Participant.TYPE_PERSON, false);
			approval.setParticipant(person);
			pd.addActivity(approval);
			// The tool is built with a null argument and loads the definition into an empty
			// document, and the approval's participant lookup goes through the stubbed
			// communicator.
			new WfDesignerTool(null).reflectProcessDefToProcessDefDoc(pd, new ProcessDefDoc());
			// assertSame asks for the very same object, so even a participant rebuilt with equal
			// values after the failed search would fail.
			assertSame(person, approval.getParticipant());
		} finally {
			// Runs even when the load or the check throws, so the stub does not answer searches in
			// other tests.
			WfDesignerCommunicator.resetCommunicator();
		}
	}

	/** A saved participant without a description gets the name that the search finds. */
	@Test
	public void participantWithoutDescriptionGetsTheFoundName() throws Exception {
		// The saved participant and the search hit share this DN, so the one row returned matches
		// the participant.
		final String dn = "erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=enrole,dc=com";
		Field communicator = WfDesignerCommunicator.class.getDeclaredField("m_communicator");
		communicator.setAccessible(true);
		communicator.set(null, new WfDesignerCommunicator() {
			Object searchAndGetParticipants(String type, String objectProfileName, String filter, boolean forWorkOrder) {
				// Each hit is a String pair with the display name first and the DN second.
				return Collections.singletonList(new String[] {"System Administrator", dn});
			}
		});
		AppletUtil.setLocale(Locale.ENGLISH);
		try {
			ProcessDefinition pd = ProcessDefinition.create("ID1");
			ActivityDefinitionManual approval = ActivityDefinitionManualApproval.create("APPROVAL1", pd, "Approve");
			// The description is null here, and that empty description is what the found name is
			// expected to fill.
			approval.setParticipant(Participant.create(null, dn, null, Participant.TYPE_PERSON, false));
			pd.addActivity(approval);
			new WfDesignerTool(null).reflectProcessDefToProcessDefDoc(pd, new ProcessDefDoc());
			assertEquals("System Administrator", approval.getParticipant().getDescription());
		} finally {
			WfDesignerCommunicator.resetCommunicator();
		}
	}
}
